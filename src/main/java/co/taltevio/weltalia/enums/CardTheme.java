/*
 * Names card color themes, each holding three color resource ids: card background, toolbar
 * background and toolbar title. fromString resolves a theme name ignoring case, and toString
 * lowercases it.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.ColorRes;

import co.taltevio.weltalia.R;

import timber.log.Timber;

public enum CardTheme {
    LIGHT(R.color.card_default_background, R.color.primary, R.color.text_inverted),
    DARK(R.color.dark_theme_background, R.color.dark_theme_background, R.color.text_inverted),
    /**
     * All three themes use text_inverted for the title, and DARK and INVERTED reuse their
     * background color for the toolbar.
     */
    INVERTED(R.color.primary, R.color.primary, R.color.text_inverted),;

    private final int backgroundColor;
    private final int toolbarBackgroundColor;
    private final int toolbarTitleColor;

    CardTheme(@ColorRes int backgroundColor, @ColorRes int toolbarBackgroundColor, @ColorRes int toolbarTitleColor) {
        this.backgroundColor = backgroundColor;
        this.toolbarBackgroundColor = toolbarBackgroundColor;
        this.toolbarTitleColor = toolbarTitleColor;
    }

    /**
     * A null or unmatched key, such as "night", logs a warning and falls back to LIGHT instead of
     * failing.
     */
    public static CardTheme fromString(String key) {
        for (CardTheme theme : CardTheme.values()) {
            if (theme.name().equalsIgnoreCase(key)) {
                return theme;
            }
        }
        Timber.w("Theme key not recognized = {%s}, using Light instead.", key);
        return LIGHT;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    public int getToolbarTitleColor() {
        return toolbarTitleColor;
    }

    @Override
    public String toString() {
        return this.name().toLowerCase();
    }
}
