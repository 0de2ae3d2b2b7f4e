/*
 * Callback receiving the presenter and the Uri a fallback load produced.
 */
package co.taltevio.weltalia.feature.preview

import android.net.Uri
import co.taltevio.weltalia.resource.FilePresenter

internal interface OnDocumentLoaded {

    fun invoke(presenter: FilePresenter?, uri: Uri?)
}
