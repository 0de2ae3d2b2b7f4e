/*
 * Holds a file reference taken from the reference property of a Configuration. The path is read
 * once at construction and stays final, and the file loaders cast their input to this type to read
 * it.
 */
package co.taltevio.weltalia.resource.data;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.models.Configuration;

import java.util.Map;

public class FilePresenterData implements PresenterData {

    public static final String PROPERTY_REFERENCE = "reference";


    private final Configuration config;
    private final String filePath;

    public FilePresenterData(Configuration config) {
        this.config = config;
        filePath  = ConversionUtils.jsObjectToString(config.get(PROPERTY_REFERENCE), "");
    }

    public String filePath() {
        return filePath;
    }

    @Override
    public String getCacheKey() {
        // For reference /sdcard/a.mp3 the key is file::/sdcard/a.mp3, and an empty path yields
        // file:: on its own.
        return String.format("file::%s", filePath);
    }

    @Override
    public Map getConfig() {
        return config.getJsConfig();
    }
}
