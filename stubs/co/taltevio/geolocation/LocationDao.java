/*
 * Part of a small replacement for the location library co.taltevio.geolocation (the maker's own,
 * not served), written for this project so the app builds and runs here.
 * The store of location entries: in memory, one per process (see LocationDaoManager).
 */
package co.taltevio.geolocation;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {
    private final List<LocationEntity> entities = new ArrayList<>();

    LocationDao() {
    }

    public synchronized void insert(LocationEntity entity) {
        entities.add(entity);
    }

    /** Every entry, in the order stored. */
    public synchronized List<LocationEntity> getAll() {
        return new ArrayList<>(entities);
    }

    public synchronized void clear() {
        entities.clear();
    }
}
