/*
 * Part of a small replacement for the location library co.taltevio.geolocation (the maker's own,
 * not served), written for this project so the app builds and runs here.
 */
package co.taltevio.geolocation;

public enum LocationStatus {
    OK,
    PERMISSION_DENIED
}
