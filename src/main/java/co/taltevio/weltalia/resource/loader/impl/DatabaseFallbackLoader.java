/*
 * Copies a database attachment into the file manager's cache directory and reports a Uri for that
 * copy, synchronously on the calling thread. loadDocument finds the attachment by database name,
 * document id and attachment id, calls saveFileToCache, and then asks the file manager for a Uri
 * to the cached file.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.net.Uri;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.FileManagerConfigurable;
import co.taltevio.weltalia.database.DatabaseReadModule;
import co.taltevio.weltalia.resource.FallbackLoadListener;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.loader.FallbackLoader;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import timber.log.Timber;

public class DatabaseFallbackLoader implements FallbackLoader {

    @Override
    public void loadDocument(PresenterData presenterData, FallbackLoadListener listener) {
        DatabasePresenterData databasePresenterData = (DatabasePresenterData) presenterData;

        DatabaseReadModule readModule = DatabaseConfigurable.INSTANCE.getDbModule(databasePresenterData.databaseName());

        try {

            Attachment attachment = readModule.getAttachment(databasePresenterData.documentId(), databasePresenterData.attachmentId());
            // The cache file is named after the attachment, so attachments that share a name map
            // to the same file, and a later copy replaces the earlier one.
            File cacheFile = new File(FileManagerConfigurable.INSTANCE.getFileManager().getCacheDir(), attachment.getName());

            saveFileToCache(attachment, cacheFile);

            Uri fileUri = FileManagerConfigurable.INSTANCE.getFileManager().getUriForFile(cacheFile);
            // Any exception from the lookup, the copy or the Uri creation is logged and turned
            // into onError.
            listener.onDocumentLoaded(fileUri);

        } catch (Exception e) {
            Timber.e(e);
            listener.onError();
        }

    }

    /**
     * Streams the attachment content into the file, flushing and closing the sink before closing
     * the source; exceptions propagate up to loadDocument.
     */
    public void saveFileToCache(Attachment attachment, File cacheFile) throws CouchbaseLiteException, IOException {
        Source source = Okio.source(attachment.getContent());
        BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));

        sink.writeAll(source);
        sink.flush();
        sink.close();

        source.close();
    }
}
