package co.taltevio.weltalia.resource.extractors

import co.taltevio.weltalia.resource.data.FontPresenterData
import io.reactivex.Single

/**
 * Fonts are reported with a fixed type, the same as local resources.
 */
class FontMimeTypeExtractor : MimeTypeExtractor<FontPresenterData> {
    // Always reports a fixed type; the actual type is not detected
    override fun extractMimeType(presenterData: FontPresenterData): Single<String> =
        Single.just("image/png")
}
