/*
 * Holds a remote resource reference read from a Configuration. The url and useAuth properties are
 * read once at construction, with false passed as the default for useAuth. RemoteAudioLoader uses
 * useAuth to choose between downloading through HttpModule and passing the url straight on.
 */
package co.taltevio.weltalia.resource.data;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.extensions.StringUtils;
import co.taltevio.weltalia.models.Configuration;

import java.util.Map;

public class RemotePresenterData implements PresenterData {

    private static final String PROPERTY_URL = "url";
    private static final String PROPERTY_USE_AUTH = "useAuth";

    private final Configuration config;
    private final String url;
    private final boolean useAuth;

    public RemotePresenterData(Configuration config) {
        this.config = config;
        // The url is stored after StringUtils.toFullPath, so both url() and the cache key carry
        // the converted form rather than the raw property.
        url = StringUtils.toFullPath(ConversionUtils.jsObjectToString(config.get(PROPERTY_URL), ""));
        useAuth  = ConversionUtils.jsObjectToBoolean(config.get(PROPERTY_USE_AUTH), false);
    }

    @Override
    public String getCacheKey(){
        return String.format("remote::%s", url);
    }

    @Override
    public Map getConfig() {
        return config.getJsConfig();
    }

    public String url() {
        return url;
    }

    public boolean useAuth() {
        return useAuth;
    }
}
