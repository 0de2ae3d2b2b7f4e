/*
 * Binds an item to a fallback view by giving the view the item's image presenter and a
 * document-loaded callback that opens the file in an external app.
 */
package co.taltevio.weltalia.feature.carousel

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View

import co.taltevio.weltalia.configurables.PackageManagerConfigurable
import co.taltevio.weltalia.feature.preview.FallbackDisplayView
import co.taltevio.weltalia.feature.preview.OnDocumentLoaded
import co.taltevio.weltalia.models.PresenterItem
import co.taltevio.weltalia.resource.FilePresenter

class FallbackCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(presenterItem: PresenterItem) {
        (itemView as FallbackDisplayView).run {
            presenter = presenterItem.image
            onDocumentLoaded = object : OnDocumentLoaded {
                override fun invoke(filePresenter: FilePresenter?, uri: Uri?) {
                    PackageManagerConfigurable.openExternalApp(filePresenter, uri)
                }
            }
        }
    }
}
