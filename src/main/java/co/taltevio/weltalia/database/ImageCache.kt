/*
 * Keeps bitmaps by key in one shared map without holding them in memory; put replaces any earlier
 * entry for the same key.
 */
package co.taltevio.weltalia.database

import android.graphics.Bitmap

import java.lang.ref.WeakReference

import timber.log.Timber

object ImageCache {

    private val cache = mutableMapOf<String, WeakReference<Bitmap>>()

    /**
     * A key whose bitmap has since been garbage-collected still returns null and is logged as a
     * miss.
     */
    fun get(key: String): Bitmap? =
        cache[key]
            ?.get()
            .also {
                Timber.i("Cache %s [%s]", if (it != null) "hit" else "miss", key)
            }

    fun put(key: String, bitmap: Bitmap) {
        cache[key] = WeakReference(bitmap)
    }
}
