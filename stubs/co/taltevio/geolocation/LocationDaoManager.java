/*
 * Part of a small replacement for the location library co.taltevio.geolocation (the maker's own,
 * not served), written for this project so the app builds and runs here.
 */
package co.taltevio.geolocation;

import android.content.Context;

public final class LocationDaoManager {
    private static LocationDao instance;

    private LocationDaoManager() {
    }

    public static synchronized LocationDao getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDao();
        }
        return instance;
    }
}
