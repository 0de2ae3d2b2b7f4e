/*
 * Turns a Glide bitmap load into an RxJava Single. The Glide target's ready callback completes the
 * Single with the bitmap, and its failure callback fails the Single with a generic error. The
 * Single is subscribed on the IO scheduler.
 */
package co.taltevio.weltalia.feature.images

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import co.taltevio.weltalia.extensions.safeOnError
import co.taltevio.weltalia.extensions.safeOnSuccess
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class BitmapProviderImpl(
    val context: Context
) : BitmapProvider {

    /**
     * Single.create is lazy, so each subscription starts a separate Glide request and nothing
     * loads until something subscribes.
     */
    override fun get(url: String) : Single<Bitmap> = Single.create<Bitmap> { emitter ->
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    emitter.safeOnSuccess(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)

                    // Glide's error drawable is discarded, so subscribers receive only this fixed
                    // message.
                    emitter.safeOnError(Throwable("Loading image failed"))
                }
            })
    }.subscribeOn(Schedulers.io())

}
