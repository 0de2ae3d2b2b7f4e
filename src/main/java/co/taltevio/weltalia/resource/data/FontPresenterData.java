/*
 * Describes an icon drawn from the icon font. The key property of the Configuration is read once
 * in the constructor, while the FontStyle is supplied by the caller rather than read from the
 * configuration. FontImageLoader uses the key to find an ic_ string resource and uses the style
 * for the default icon color.
 */
package co.taltevio.weltalia.resource.data;

import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.models.Configuration;

import java.util.Map;

public class FontPresenterData implements PresenterData{
    public static final String PROPERTY_KEY = "key";
    public static final String PROPERTY_STYLE = "style";

    private final Configuration config;
    private final String key;
    private final FontStyle style;

    public FontPresenterData(Configuration config, FontStyle style) {
        this.config = config;
        key  = ConversionUtils.jsObjectToString(config.get(PROPERTY_KEY), "");
        this.style = style;
    }

    @Override
    public String getCacheKey() {
        // Only the key enters the cache key, so two styles with the same key both produce
        // font::key.
        return String.format("font::%s", key);
    }

    @Override
    public Map getConfig() {
        return config.getJsConfig();
    }

    public String key() {
        return key;
    }

    public FontStyle style() {
        return style;
    }
}
