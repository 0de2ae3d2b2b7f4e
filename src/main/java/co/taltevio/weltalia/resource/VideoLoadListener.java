/*
 * Receives a video loader's result: a playable path, or a failure.
 */
package co.taltevio.weltalia.resource;

public interface VideoLoadListener {

    void onVideoLoaded(String videoPath);

    void onError();
}
