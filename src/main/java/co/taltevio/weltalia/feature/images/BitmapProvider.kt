/*
 * Loads a bitmap for a URL as a single-value asynchronous result.
 */
package co.taltevio.weltalia.feature.images

import android.graphics.Bitmap
import io.reactivex.Single

interface BitmapProvider {

    fun get(url: String) : Single<Bitmap>
}
