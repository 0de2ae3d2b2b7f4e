package co.taltevio.weltalia.interfaces;

/**
 * Interface declaring that object is Playable.
 */

public interface Playable {

    /**
     * Playback controls; release should free the resources once playing is over.
     */
    void start();

    void pause();

    void stop();

    void release();
}
