/*
 * Inflates a layout into this ViewGroup, attaching it by default; when attached, LayoutInflater
 * returns this ViewGroup rather than the root of the inflated layout.
 */
@file:JvmName("ViewGroupKt")

package co.taltevio.weltalia.extensions

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(@LayoutRes res: Int, attachToRoot: Boolean = true): View {
    return LayoutInflater.from(context)
            .inflate(res, this, attachToRoot)
}
