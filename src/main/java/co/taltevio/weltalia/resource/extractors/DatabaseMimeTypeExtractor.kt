/*
 * Reads an attachment's MIME type from the database named by the presenter data, on the io
 * scheduler, emitting an empty string when it cannot be found.
 */
package co.taltevio.weltalia.resource.extractors

import co.taltevio.weltalia.configurables.DatabaseConfigurable
import co.taltevio.weltalia.extensions.safeOnSuccess
import co.taltevio.weltalia.resource.data.DatabasePresenterData
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class DatabaseMimeTypeExtractor : MimeTypeExtractor<DatabasePresenterData> {
    override fun extractMimeType(presenterData: DatabasePresenterData): Single<String> =
        Single.create<String> {
            val dbModule = DatabaseConfigurable.getDbModule(presenterData.databaseName())
            try {
                val attachment =
                    dbModule?.getAttachment(presenterData.documentId(), presenterData.attachmentId())

                // A null module, attachment or metadata entry gives an empty string; a non-string
                // value throws and is caught below.
                val mimeType = attachment?.metadata?.get("content_type") as String?

                it.safeOnSuccess(mimeType.orEmpty())
            } catch (e: Exception) {
                it.safeOnSuccess("")
            }
        }.subscribeOn(Schedulers.io())

}
