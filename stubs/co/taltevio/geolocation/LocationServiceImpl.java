/*
 * Part of a small replacement for the location library co.taltevio.geolocation (the maker's own,
 * not served), written for this project so the app builds and runs here.
 * Registers with Android's LocationManager for GPS and network fixes (on the main looper) and
 * stores each fix through LocationDao; a missing location permission is stored as a
 * PERMISSION_DENIED entry. The notification icon of the original's tracking service is not used.
 */
package co.taltevio.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LocationServiceImpl implements LocationServiceApi {
    private static final long MIN_TIME_MS = 1000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final LocationDao locationDao;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationDao.insert(LocationEntity.fromLocation(location));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private boolean started;

    public LocationServiceImpl(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        this.locationDao = LocationDaoManager.getInstance(appContext);
    }

    @Override
    public Single<List<Map<String, Object>>> getLocations(final boolean vectorPath) {
        return Single.fromCallable(new Callable<List<Map<String, Object>>>() {
            @Override
            public List<Map<String, Object>> call() {
                List<LocationEntity> entities = locationDao.getAll();
                if (vectorPath) {
                    List<LocationEntity> points = new ArrayList<>();
                    for (LocationEntity entity : entities) {
                        if (entity.isLocation()) points.add(entity);
                    }
                    Collections.sort(points, new Comparator<LocationEntity>() {
                        @Override
                        public int compare(LocationEntity a, LocationEntity b) {
                            return Long.compare(a.getTime(), b.getTime());
                        }
                    });
                    entities = points;
                }
                List<Map<String, Object>> result = new ArrayList<>();
                for (LocationEntity entity : entities) {
                    result.add(entity.toMap());
                }
                return result;
            }
        });
    }

    @Override
    public synchronized void start(double distance, int iconRes) {
        stop();
        float minDistance = (float) Math.max(0, distance);
        List<String> available = locationManager.getAllProviders();
        try {
            for (String provider : PROVIDERS) {
                if (available.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, minDistance, listener,
                            Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (SecurityException e) {
            stop();
            locationDao.insert(LocationEntity.createErrorEntity(LocationStatus.PERMISSION_DENIED));
        }
    }

    @Override
    public synchronized void stop() {
        if (started) {
            locationManager.removeUpdates(listener);
            started = false;
        }
    }
}
