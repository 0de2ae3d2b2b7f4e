/*
 * Stand-in for the camera library co.taltevio.goldeneye (the maker's own, not served), written
 * for this project so the app builds and runs here.
 */
package co.taltevio.goldeneye.config;

import co.taltevio.goldeneye.models.Facing;

public class CameraInfo {
    private final String id;
    private final Facing facing;

    public CameraInfo(String id, Facing facing) {
        this.id = id;
        this.facing = facing;
    }

    public String getId() {
        return id;
    }

    public Facing getFacing() {
        return facing;
    }
}
