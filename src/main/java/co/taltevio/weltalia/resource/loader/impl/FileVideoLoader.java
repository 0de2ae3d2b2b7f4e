/*
 * Hands the stored file path straight to the listener, synchronously and without checking that the
 * file exists; the presenter data must be a FilePresenterData, or the cast throws.
 */
package co.taltevio.weltalia.resource.loader.impl;

import co.taltevio.weltalia.resource.VideoLoadListener;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.PresenterData;
import co.taltevio.weltalia.resource.loader.VideoLoader;

public class FileVideoLoader implements VideoLoader {

    @Override
    public void loadVideo(PresenterData presenterData, VideoLoadListener loadListener) {
        FilePresenterData filePresenterData = (FilePresenterData) presenterData;
        loadListener.onVideoLoaded(filePresenterData.filePath());
    }
}
