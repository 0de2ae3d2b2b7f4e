/*
 * Part of a small replacement for the location library co.taltevio.geolocation (the maker's own,
 * not served), written for this project so the app builds and runs here.
 */
package co.taltevio.geolocation;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

public interface LocationServiceApi {
    /** Minimum distance in metres between two stored fixes. */
    double DEFAULT_DISTANCE = 10.0;

    /**
     * The stored entries as maps: a fix as {status "OK", lat, lng, time, accuracy, altitude,
     * speed, bearing, provider} (keys present when the fix has them), an error as {status, time}.
     * All entries in the order stored, or with vectorPath only the fixes, in time order.
     */
    Single<List<Map<String, Object>>> getLocations(boolean vectorPath);

    /** Starts storing GPS and network fixes at least distance metres apart. */
    void start(double distance, int iconRes);

    void stop();
}
