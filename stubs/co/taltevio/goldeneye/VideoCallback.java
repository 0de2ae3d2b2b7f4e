/*
 * Stand-in for the camera library co.taltevio.goldeneye (the maker's own, not served), written
 * for this project so the app builds and runs here.
 */
package co.taltevio.goldeneye;

import java.io.File;

public interface VideoCallback {
    void onVideoRecorded(File file);

    void onError(Throwable throwable);
}
