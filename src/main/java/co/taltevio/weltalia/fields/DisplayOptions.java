/*
 * Holds a field's layout settings: width fraction, offset, auto-width flag, break mode and
 * vertical alignment. The map constructor reads them from a script configuration and fills in
 * defaults for missing keys. The no-argument constructor supplies a fixed set of defaults, used
 * when a field has no displayOptions. Field.getWidthPercentage combines width and offset, or
 * defers to the field when auto is set.
 */
package co.taltevio.weltalia.fields;

import co.taltevio.weltalia.enums.Alignment;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.models.Configuration;

import java.util.Map;

public class DisplayOptions {

    private double width;
    private double offset;
    private boolean auto;
    private BreakMode breakMode;
    private Configuration config;
    private Alignment alignment;

    DisplayOptions(Map jsConfig) {
        config = new Configuration(jsConfig);
        // The "width" key is read twice. The text "auto", in any case, sets the auto flag, and the
        // same value is also parsed as a number with 1 as the default. Field ignores that number
        // while auto is true.
        auto = "auto".equalsIgnoreCase(ConversionUtils
                .jsObjectToString(config.get("width"), ""));
        width = ConversionUtils.jsObjectToDouble(config.get("width"), 1);
        offset = ConversionUtils.jsObjectToDouble(config.get("offset"), 0);
        String breaks = ConversionUtils.jsObjectToString(config.get("breakMode"), "none");
        // If breakMode is missing, "none" is used; any unknown text also becomes NONE through
        // fromString.
        breakMode = BreakMode.fromString(breaks);
        String align = ConversionUtils.jsObjectToString(config.get("verticalAlignment"), "top");
        alignment = Alignment.fromString(align);
    }

    public BreakMode getBreakMode() {
        return breakMode;
    }

    /**
     * These defaults differ from the map constructor's: BOTH instead of NONE, and CENTER instead
     * of top. config stays null here, so getConfig returns null.
     */
    DisplayOptions() {
        offset = 0;
        width = 1;
        this.auto = false;
        breakMode = BreakMode.BOTH;
        alignment = Alignment.CENTER;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public Map getConfig() {
        return config == null ? null : config.getJsConfig();
    }

    public double getWidth() {
        return width;
    }

    public double getOffset() {
        return offset;
    }

    public boolean isAuto() {
        return auto;
    }

    public enum BreakMode {
        LEFT("left"),
        RIGHT("right"),
        BOTH("both"),
        NONE("none");

        private String mKey;

        BreakMode(String key) {
            mKey = key;
        }

        public static BreakMode fromString(String text) {
            for (BreakMode b : BreakMode.values()) {
                // Matching ignores case, and null or unmatched text falls through to NONE, so this
                // never returns null.
                if (text != null && text.equalsIgnoreCase(b.mKey)) {
                    return b;
                }
            }
            return NONE;
        }

        @Override
        public String toString() {
            // Returns the lower-case key, so fromString(b.toString()) gives back b.
            return mKey;
        }
    }
}
