/*
 * Stand-in for the camera library co.taltevio.goldeneye (the maker's own, not served), written
 * for this project so the app builds and runs here.
 */
package co.taltevio.goldeneye.models;

public enum FlashMode {
    OFF, ON, AUTO, TORCH
}
