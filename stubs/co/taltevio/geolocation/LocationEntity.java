/*
 * Part of a small replacement for the location library co.taltevio.geolocation (the maker's own,
 * not served), written for this project so the app builds and runs here.
 * One stored entry: a location fix, or an error with its status.
 */
package co.taltevio.geolocation;

import android.location.Location;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocationEntity {
    private final LocationStatus status;
    private final long time;
    private final Location location;

    private LocationEntity(LocationStatus status, long time, Location location) {
        this.status = status;
        this.time = time;
        this.location = location;
    }

    public static LocationEntity createErrorEntity(LocationStatus status) {
        return new LocationEntity(status, System.currentTimeMillis(), null);
    }

    public static LocationEntity fromLocation(Location location) {
        Location copy = new Location(location);
        return new LocationEntity(LocationStatus.OK,
                copy.getTime() != 0 ? copy.getTime() : System.currentTimeMillis(), copy);
    }

    public long getTime() {
        return time;
    }

    public boolean isLocation() {
        return location != null;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status.name());
        map.put("time", time);
        if (location != null) {
            map.put("lat", location.getLatitude());
            map.put("lng", location.getLongitude());
            if (location.hasAccuracy()) map.put("accuracy", (double) location.getAccuracy());
            if (location.hasAltitude()) map.put("altitude", location.getAltitude());
            if (location.hasSpeed()) map.put("speed", (double) location.getSpeed());
            if (location.hasBearing()) map.put("bearing", (double) location.getBearing());
            if (location.getProvider() != null) map.put("provider", location.getProvider());
        }
        return map;
    }
}
