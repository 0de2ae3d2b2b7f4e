/*
 * Maps alignment names to Android Gravity flags. fromString matches the constant name ignoring
 * case, so "Center" gives CENTER, and toString returns the lowercase name, so the two round-trip.
 */
package co.taltevio.weltalia.enums;

import android.view.Gravity;

import java.util.Locale;

import timber.log.Timber;

public enum Alignment {
    LEFT(Gravity.LEFT),
    RIGHT(Gravity.RIGHT),
    TOP(Gravity.TOP),
    BOTTOM(Gravity.BOTTOM),
    CENTER(Gravity.CENTER),
    NONE(Gravity.NO_GRAVITY);

    private int gravity;

    public int gravity() {
        return gravity;
    }

    Alignment(int gravity) {
        this.gravity = gravity;
    }

    /**
     * A null or unknown key logs a warning and yields NONE, whose gravity is Gravity.NO_GRAVITY.
     */
    public static Alignment fromString(String key) {
        for (Alignment alignment : Alignment.values()) {
            if (alignment.name().equalsIgnoreCase(key)) {
                return alignment;
            }
        }
        Timber.w("Alignment [%s] invalid", key);
        return NONE;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
