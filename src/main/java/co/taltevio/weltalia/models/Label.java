/*
 * A coloured text label read from a JS object with text and color keys. config writes both back as
 * a new JS object. When the color key is absent, the type stays UNKNOWN.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.helpers.JsHelper;

import java.util.Locale;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

public class Label {

    private String text;

    private Type type = Type.UNKNOWN;

    public Label(NativeObject object) {
        if (object.containsKey(PROPERTY_COLOR)) {
            // The cast requires the color value to be a String.
            type = Type.fromKey((String) object.get(PROPERTY_COLOR));
        }

        if (object.containsKey(PROPERTY_TEXT)) {
            // Text stays null when the key is absent.
            text = (String) object.get(PROPERTY_TEXT);
        }
    }

    public String text() {
        return text;
    }

    public int color() {
        return type.color;
    }

    public NativeObject config() {
        NativeObject jsObject = JsHelper.newNativeObject();
        JsHelper.addProperty(jsObject, PROPERTY_TEXT, text);
        // Writes the lowercase type name, which fromKey maps back to the same type; for example,
        // UNKNOWN is written as "unknown".
        JsHelper.addProperty(jsObject, PROPERTY_COLOR, type.toString());
        return jsObject;
    }

    private static final String PROPERTY_TEXT = "text";
    private static final String PROPERTY_COLOR = "color";
    
    public enum Type {
        ERROR(R.color.error),
        INFO(R.color.info),
        SIGNAL(R.color.signal),
        SUCCESS(R.color.success),
        WARN(R.color.warn),
        UNKNOWN(R.color.text_regular);

        private final int color;

        Type(int color) {
            this.color = color;
        }

        /**
         * Matching ignores case. An unknown key logs a warning and gives UNKNOWN, whose colour is
         * the regular text colour.
         */
        public static Type fromKey(String key) {
            for (Type item : Type.values()) {
                if (item.name().equalsIgnoreCase(key)) {
                    return item;
                }
            }
            Timber.w("Type [%s] invalid", key);
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

}
