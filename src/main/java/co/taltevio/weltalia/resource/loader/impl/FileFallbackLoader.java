/*
 * Turns a FilePresenterData path into a Uri through the file manager and reports it, synchronously
 * on the calling thread. Unlike the database version, nothing is copied and no exception is
 * caught, so failures reach the caller rather than onError.
 */
package co.taltevio.weltalia.resource.loader.impl;

import android.net.Uri;

import co.taltevio.weltalia.configurables.FileManagerConfigurable;
import co.taltevio.weltalia.resource.FallbackLoadListener;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.loader.FallbackLoader;

import java.io.File;

public class FileFallbackLoader implements FallbackLoader {

    @Override
    public void loadDocument(PresenterData presenterData, FallbackLoadListener listener) {
        FilePresenterData filePresenterData = (FilePresenterData) presenterData;

        File file = new File(filePresenterData.filePath());
        Uri fileUri = FileManagerConfigurable.INSTANCE.getFileManager().getUriForFile(file);
        listener.onDocumentLoaded(fileUri);
    }
}
