/*
 * Finds a remote resource's MIME type by sending a HEAD request for its url on the io scheduler
 * and reading the Content-Type header. The private helper adds the language header only for
 * presenter data that uses auth, before the request is built. Any failure, including network
 * errors, emits an empty string instead of an error.
 */
package co.taltevio.weltalia.resource.extractors

import co.taltevio.weltalia.extensions.safeOnSuccess
import co.taltevio.weltalia.network.HttpModule
import co.taltevio.weltalia.network.addHeaders
import co.taltevio.weltalia.network.addLanguageHeader
import co.taltevio.weltalia.resource.data.RemotePresenterData
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.Request

class RemoteMimeTypeExtractor : MimeTypeExtractor<RemotePresenterData> {
    // Issues a HEAD request and reads the Content-Type header
    override fun extractMimeType(presenterData: RemotePresenterData): Single<String> =
        Single.create<String> {
            val okHttpClient = HttpModule.okHttpClient
            try {
                val requestBuilder = Request.Builder()
                    .head()
                    .url(presenterData.url())

                // Runs before build() so the header is part of the request; addHeaders replaces
                // any headers already on the builder.
                addLanguageHeader(requestBuilder, presenterData)

                // The response is closed once read, and a missing Content-Type header yields an empty
                // string.
                val mimeType: String =
                    okHttpClient.newCall(requestBuilder.build()).execute()
                        ?.use { response -> response.header("Content-Type") }.orEmpty()

                it.safeOnSuccess(mimeType)
            } catch (t: Throwable) {
                it.safeOnSuccess("")
            }
        }.subscribeOn(Schedulers.io())

    private fun addLanguageHeader(
        requestBuilder: Request.Builder,
        presenterData: RemotePresenterData,
    ) {
        if (presenterData.useAuth()) {
            requestBuilder.addHeaders { addLanguageHeader() }
        }
    }
}
