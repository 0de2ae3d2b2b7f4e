/*
 * Icon size steps, each tying together the dimension resources for icon size, font size and right
 * margin; fromString maps a lowercase name to its step and falls back to MEDIUM.
 */
package co.taltevio.weltalia.enums

import android.support.annotation.DimenRes

import co.taltevio.weltalia.R

enum class IconSize(@DimenRes val sizeRes: Int, @DimenRes val fontSizeRes: Int, @DimenRes val rightMarginRes: Int) {

    XSMALL(
        R.dimen.icon_size_xsmall,
        R.dimen.icon_font_size_xsmall,
        R.dimen.icon_spacing_xsmall
    ),
    SMALL(
        R.dimen.icon_size_small,
        R.dimen.icon_font_size_small,
        R.dimen.icon_spacing_small
    ),
    MEDIUM(
        R.dimen.icon_size_medium,
        R.dimen.icon_font_size_medium,
        R.dimen.icon_spacing_medium
    ),
    LARGE(
        R.dimen.icon_size_large,
        R.dimen.icon_font_size_large,
        R.dimen.icon_spacing_large
    );

    companion object {

        /**
         * The lowercased constant name is compared with the input as given, so "Large" yields
         * MEDIUM, not LARGE.
         */
        fun fromString(string: String): IconSize =
            IconSize.values().firstOrNull { it.name.toLowerCase() == string } ?: MEDIUM
    }
}
