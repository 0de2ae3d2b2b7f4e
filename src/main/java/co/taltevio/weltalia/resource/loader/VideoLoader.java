/*
 * Contract for turning presenter data into a video path, which is reported through the listener
 * rather than returned.
 */
package co.taltevio.weltalia.resource.loader;

import co.taltevio.weltalia.resource.VideoLoadListener;
import co.taltevio.weltalia.resource.data.PresenterData;

public interface VideoLoader {
    void loadVideo(PresenterData presenterData, VideoLoadListener loadListener);
}
