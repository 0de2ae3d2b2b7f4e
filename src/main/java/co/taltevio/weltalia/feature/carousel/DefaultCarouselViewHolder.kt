/*
 * Binds a PresenterItem's main image and optional overlay image into two PresenterImageViews that
 * ButterKnife injects on construction. Scroll binding also marks the row as activated when it is
 * selected, while snap binding fits the image to the view. In both modes the overlay is shown only
 * when the item has one and is hidden otherwise, so a recycled view does not keep an earlier
 * overlay.
 */
package co.taltevio.weltalia.feature.carousel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import co.taltevio.weltalia.R
import co.taltevio.weltalia.custom.views.PresenterImageView
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.models.PresenterItem

class DefaultCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.carouselImageView)
    lateinit var carouselImageView: PresenterImageView
    @BindView(R.id.overlayImageView)
    lateinit var overlayImageView: PresenterImageView

    init {
        // Must run before any bind call, because the lateinit views are read there.
        ButterKnife.bind(this, itemView)
    }

    fun bindScrollItem(presenterItem: PresenterItem, isSelected: Boolean) {

        // The activated state is set only when the item has an image; otherwise the view keeps its
        // earlier state.
        presenterItem.image?.run {
            itemView.isActivated = isSelected
            carouselImageView.setPresenter(this)
        }
        presenterItem.overlayImage?.let { image ->
            overlayImageView.setPresenter(image)
            overlayImageView.isVisible = true
        } ?: run { overlayImageView.isVisible = false }
    }

    fun bindSnapItem(presenterItem: PresenterItem) {

        presenterItem.image?.run {
            carouselImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            carouselImageView.setPresenter(this)
        }
        presenterItem.overlayImage?.let { image ->
            overlayImageView.setPresenter(image)
            overlayImageView.isVisible = true
        } ?: run { overlayImageView.isVisible = false }
    }

}
