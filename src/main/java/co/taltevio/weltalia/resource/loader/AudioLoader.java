/*
 * Contract for turning presenter data into an audio path, which is delivered through the listener
 * rather than returned.
 */
package co.taltevio.weltalia.resource.loader;

import co.taltevio.weltalia.resource.AudioLoadListener;
import co.taltevio.weltalia.resource.data.PresenterData;

public interface AudioLoader {
    void loadAudio(PresenterData presenterData, AudioLoadListener loadListener);
}
