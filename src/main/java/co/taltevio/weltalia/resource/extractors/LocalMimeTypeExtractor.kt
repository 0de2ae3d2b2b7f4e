package co.taltevio.weltalia.resource.extractors

import co.taltevio.weltalia.resource.data.LocalPresenterData
import io.reactivex.Single

/**
 * Local resources are reported with a fixed type, the same as fonts.
 */
class LocalMimeTypeExtractor : MimeTypeExtractor<LocalPresenterData> {
    // Always reports a fixed type; the actual type is not detected
    override fun extractMimeType(presenterData: LocalPresenterData): Single<String> =
        Single.just("image/png")
}
