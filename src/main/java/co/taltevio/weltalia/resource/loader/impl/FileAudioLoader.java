/*
 * Hands the stored file path straight to the listener, synchronously and without checking that the
 * file exists; the presenter data must be a FilePresenterData, or the cast throws.
 */
package co.taltevio.weltalia.resource.loader.impl;

import co.taltevio.weltalia.resource.AudioLoadListener;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.loader.AudioLoader;

public class FileAudioLoader implements AudioLoader {

    @Override
    public void loadAudio(PresenterData presenterData, AudioLoadListener loadListener) {
        FilePresenterData filePresenterData = (FilePresenterData) presenterData;
        loadListener.onAudioLoaded(filePresenterData.filePath());
    }
}
