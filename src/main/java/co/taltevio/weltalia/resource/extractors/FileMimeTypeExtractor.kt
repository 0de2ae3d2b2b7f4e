/*
 * Derives the MIME type from the file path at call time, on the caller's thread, and wraps it in a
 * Single.
 */
package co.taltevio.weltalia.resource.extractors

import co.taltevio.weltalia.helpers.StringUtils
import co.taltevio.weltalia.resource.data.FilePresenterData
import io.reactivex.Single

class FileMimeTypeExtractor : MimeTypeExtractor<FilePresenterData> {
    override fun extractMimeType(presenterData: FilePresenterData): Single<String> =
        StringUtils.getMimeType(presenterData.filePath()).let { Single.just(it) }
}
