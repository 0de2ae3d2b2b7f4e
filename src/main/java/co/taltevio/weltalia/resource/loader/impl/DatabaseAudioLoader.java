/*
 * Resolves a database attachment to a local file path for audio playback, synchronously on the
 * calling thread. The presenter data must be a DatabasePresenterData: its database name selects
 * the read module, and its two ids select the attachment.
 */
package co.taltevio.weltalia.resource.loader.impl;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.database.DatabaseReadModule;
import co.taltevio.weltalia.resource.AudioLoadListener;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.loader.AudioLoader;

import com.couchbase.lite.Attachment;

import timber.log.Timber;

public class DatabaseAudioLoader implements AudioLoader {

    @Override
    public void loadAudio(PresenterData presenterData, AudioLoadListener loadListener) {
        DatabasePresenterData databasePresenterData = (DatabasePresenterData) presenterData;

        // The cast and the module lookup sit outside the try, so failures there reach the caller
        // instead of onError.
        DatabaseReadModule readModule = DatabaseConfigurable.INSTANCE.getDbModule(databasePresenterData.databaseName());
        try {
            Attachment attachment = readModule.getAttachment(databasePresenterData.documentId(), databasePresenterData.attachmentId());
            // Passes the file part of the attachment's content URL; any exception during the
            // lookup or URL access is logged and reported through onError.
            loadListener.onAudioLoaded(attachment.getContentURL().getFile());
        } catch (Exception e) {
            Timber.e(e);
            loadListener.onError();
        }

    }
}
