/*
 * Stand-in for the camera library co.taltevio.goldeneye (the maker's own, not served), written
 * for this project so the app builds and runs here.
 */
package co.taltevio.goldeneye;

public interface Logger {
    void log(String message);

    void log(Throwable throwable);
}
