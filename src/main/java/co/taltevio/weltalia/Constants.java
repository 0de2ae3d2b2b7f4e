package co.taltevio.weltalia;

import android.graphics.Typeface;

/**
 * App-wide constants. The typefaces are the system sans-serif families used for list text styles.
 */
public final class Constants {

    /**
     * These are created once when the class loads and shared by every list that uses them.
     */
    public static final Typeface TYPEFACE_NORMAL = Typeface.create("sans-serif", Typeface.NORMAL);
    public static final Typeface TYPEFACE_MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    private Constants() {
    }
}
