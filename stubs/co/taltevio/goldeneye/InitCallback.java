/*
 * Stand-in for the camera library co.taltevio.goldeneye (the maker's own, not served), written
 * for this project so the app builds and runs here.
 */
package co.taltevio.goldeneye;

import co.taltevio.goldeneye.config.CameraConfig;

public abstract class InitCallback {
    /** The camera is open; config can be read and changed. */
    public void onReady(CameraConfig config) {
    }

    public abstract void onError(Throwable throwable);
}
