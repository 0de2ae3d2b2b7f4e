/*
 * One table cell read from a JS configuration map. The value, style, column span and alignment are
 * parsed once in the constructor and do not change after that. The original configuration is kept
 * and is available through getConfig.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.enums.Alignment;
import co.taltevio.weltalia.extensions.ConversionUtils;

import java.util.Map;

public class Cell {

    private final String value;
    private final Configuration config;
    private final Style style;
    private final int columnSpan;
    private final Alignment alignment;

    public Cell(Configuration config) {
        this.config = config;
        // The value is read from key "val", not "value", and is an empty string when absent.
        this.value = ConversionUtils.jsObjectToString(config.get(PROPERTY_VALUE), "");
        this.style = Style.fromString(ConversionUtils.jsObjectToString(config.get(PROPERTY_STYLE), ""));
        // The span defaults to 1 when colspan is missing or cannot be converted.
        this.columnSpan = ConversionUtils.jsObjectToInt(config.get(PROPERTY_COLUMN_SPAN), 1);
        this.alignment =  Alignment.fromString(ConversionUtils.jsObjectToString(config.get(PROPERTY_ALIGNMENT), ""));
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    /**
     * Returns a new empty NativeObject when the cell was built from a null map.
     */
    public Map getConfig() {
        return config.getJsConfig();
    }

    /**
     * Converts the alignment to a gravity value.
     */
    public int getGravity() {
        return alignment.gravity();
    }

    public Style getStyle() {
        return style;
    }

    public String getValue() {
        return value;
    }

    private static final String PROPERTY_VALUE = "val";
    private static final String PROPERTY_STYLE = "style";
    private static final String PROPERTY_COLUMN_SPAN = "colspan";
    private static final String PROPERTY_ALIGNMENT = "align";

    public enum Style {
        WHITE("white-box"),
        DEFAULT("default");

        private final String key;

        Style(String key) {
            this.key = key;
        }

        /**
         * Matching uses the dashed key, not the enum name. "white-box" gives WHITE, while "white"
         * falls back to DEFAULT.
         */
        static Style fromString(String from) {
            for (Style type : values()) {
                if (type.key.equalsIgnoreCase(from)) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

}
