/*
 * Module-internal Context shortcuts for color, drawable and dimension resources; color and
 * drawable go through ContextCompat, while dimensions read the context's resources directly.
 */
package co.taltevio.weltalia.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat

internal fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

internal fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? =
    ContextCompat.getDrawable(this, drawableRes)

/**
 * Returns whole pixels, unlike getDimensCompat below, which keeps the fractional value.
 */
internal fun Context.getDimensPixelSizeCompat(@DimenRes dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

internal fun Context.getDimensCompat(@DimenRes dimenRes: Int): Float = resources.getDimension(dimenRes)
