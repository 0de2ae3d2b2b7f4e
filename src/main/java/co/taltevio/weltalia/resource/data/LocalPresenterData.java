/*
 * Names a bundled drawable. The name property of the Configuration is read once in the
 * constructor, and LocalImageLoader prefixes it with ic_ to find the resource.
 */
package co.taltevio.weltalia.resource.data;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.models.Configuration;

import java.util.Map;

public class LocalPresenterData implements PresenterData{

    public static final String PROPERTY_NAME = "name";

    private final Configuration config;
    private final String name;

    public LocalPresenterData(Configuration config) {
        this.config = config;
        name = ConversionUtils.jsObjectToString(config.get(PROPERTY_NAME), "");
    }

    @Override
    public String getCacheKey() {
        // For the name arrow the key is local::arrow; the ic_ prefix is not part of the key.
        return String.format("local::%s", name);
    }

    @Override
    public Map getConfig() {
        return config.getJsConfig();
    }

    public String name() {
        return name;
    }
}
