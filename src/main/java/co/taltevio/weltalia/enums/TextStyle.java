/*
 * Pairs a typeface with a color resource id for styling text. Both values are set only through the
 * constructor and exposed read-only.
 */
package co.taltevio.weltalia.enums;

import android.graphics.Typeface;
import android.support.annotation.ColorRes;

public class TextStyle {
    private Typeface fontFamily;
    private @ColorRes int textColorRes;

    public TextStyle(Typeface fontFamily, @ColorRes int textColorRes) {
        this.fontFamily = fontFamily;
        this.textColorRes = textColorRes;
    }

    public Typeface typeface() {
        return fontFamily;
    }

    public int textColorRes() {
        return textColorRes;
    }
}
