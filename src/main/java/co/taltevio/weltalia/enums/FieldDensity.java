/*
 * Maps density keys to field spacing levels. The keys equal the lowercase constant names, and
 * toString returns the key.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum FieldDensity {
    COMFORTABLE("comfortable"),
    COSY("cosy"),
    COMPACT("compact"),;

    private String mKey;

    FieldDensity(final String text) {
        mKey = text;
    }

    /**
     * Falls back to COSY when the key is null or matches no level, such as "dense". Case is
     * ignored, so "COMPACT" still gives COMPACT.
     */
    public static FieldDensity fromKey(String key) {
        if (key != null) {
            for (FieldDensity t : FieldDensity.values()) {
                if (key.equalsIgnoreCase(t.mKey)) {
                    return t;
                }
            }
        }

        return COSY;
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
