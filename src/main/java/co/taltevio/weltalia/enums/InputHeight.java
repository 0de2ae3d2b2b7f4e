/*
 * Maps height keys to input field sizes, from a single line up to large, and toString returns the
 * key.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum InputHeight {
    SINGLE_LINE("singleline"),
    SMALL("small"),
    MEDIUM("medium"),
    LARGE("large");

    private String mKey;

    InputHeight(final String text) {
        mKey = text;
    }

    /**
     * A null or unmatched key, such as "huge", defaults to SINGLE_LINE. Matching ignores case.
     */
    public static InputHeight fromKey(String key) {
        if (key != null) {
            for (InputHeight t : InputHeight.values()) {
                if (key.equalsIgnoreCase(t.mKey)) {
                    return t;
                }
            }
        }

        return SINGLE_LINE;
    }

    @NonNull
    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
