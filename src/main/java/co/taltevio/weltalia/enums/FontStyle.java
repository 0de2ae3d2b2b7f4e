/*
 * Names icon color styles, each bound to one color resource. Several styles share a resource, for
 * example LIST_ITEM_PRIMARY_DEFAULT, LIST_ITEM_PRIMARY_CIRCULAR and IMAGE_FIELD, so the color
 * alone does not identify a style. Lookup works on the constant name, and toString lowercases that
 * name, so the two stay inverse.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.ColorRes;

import co.taltevio.weltalia.R;

import java.util.Locale;

import timber.log.Timber;

public enum FontStyle {
    ACTION_DEFAULT(R.color.action_default_text),
    ACTION_SECONDARY(R.color.action_secondary_text),
    ACTION_FLAT(R.color.action_flat_text),
    ACTION_FLAT_CTA(R.color.action_flatCta_text),
    ACTION_FLAT_INVERTED(R.color.action_flatInverted_text),
    ACTION_ERROR(R.color.action_error_text),

    HOME_ACTION(R.color.home_action_icon),

    LIST_ITEM_PRIMARY_DEFAULT(R.color.listItem_default_primaryIcon),
    LIST_ITEM_PRIMARY_CIRCULAR(R.color.listItem_default_primaryIcon),

    LIST_ITEM_SECONDARY_DEFAULT(R.color.listItem_default_secondaryIcon),
    LIST_ITEM_SECONDARY_CIRCULAR(R.color.listItem_default_secondaryIcon),

    IMAGE_FIELD(R.color.listItem_default_primaryIcon),

    DRAWER(R.color.drawer_icon),
    DRAWER_SELECTED(R.color.drawer_iconSelected),

    TOOLBAR(R.color.toolbar_icon),
    TOOLBAR_INVERTED(R.color.toolbar_invertedIcon),

    DEFAULT(R.color.text_regular),

    ACTION_IMAGE_FIELD(R.color.image_default_actionIcon),

    FAB(R.color.toolbar_fabIcon),;

    @ColorRes
    private final int iconColor;

    FontStyle(@ColorRes int iconColor) {
        this.iconColor = iconColor;
    }

    /**
     * Matches names ignoring case, so "action_flat_cta" yields ACTION_FLAT_CTA. A null or unknown
     * key logs a warning and returns DEFAULT.
     */
    public static FontStyle fromKey(String key) {
        for (FontStyle style : FontStyle.values()) {
            if (style.name().equalsIgnoreCase(key)) {
                return style;
            }
        }

        Timber.w("FontStyle key [%s] invalid!", key);
        return DEFAULT;
    }

    public int iconColor() {
        return iconColor;
    }

    /**
     * Locale.US keeps the lowercased name the same whatever the device locale.
     */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
