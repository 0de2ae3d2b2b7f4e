/*
 * Reports a MIME type as a Single for one kind of presenter data.
 */
package co.taltevio.weltalia.resource.extractors

import co.taltevio.weltalia.resource.data.PresenterData
import io.reactivex.Single

interface MimeTypeExtractor<T : PresenterData> {
    fun extractMimeType(presenterData: T): Single<String>
}
