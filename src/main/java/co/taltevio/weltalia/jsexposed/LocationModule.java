/*
 * Gives JavaScript access to device location. It reads the network country, fetches stored
 * location events and returns the most recent last-known position. It also starts and stops
 * location tracking. Event results are always passed back to the caller through
 * JsHelper.runOnJsThread. Tracking begins only after the permission handler answers a
 * fine-location request. If permission is denied, no tracking starts; instead an error entity with
 * status PERMISSION_DENIED is written to the location DAO.
 */
package co.taltevio.weltalia.jsexposed;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.interfaces.PermissionConsumer;
import co.taltevio.weltalia.interfaces.PermissionHandler;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.geolocation.LocationDao;
import co.taltevio.geolocation.LocationDaoManager;
import co.taltevio.geolocation.LocationEntity;
import co.taltevio.geolocation.LocationServiceApi;
import co.taltevio.geolocation.LocationServiceImpl;
import co.taltevio.geolocation.LocationStatus;

import io.reactivex.observers.DisposableSingleObserver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationModule implements Serializable {

    /**
     * Asked for fine-location permission each time start is called.
     */
    private final PermissionHandler permissionHandler;
    /**
     * Drawable resource id passed to the location service when tracking starts.
     */
    private final int iconRes;
    private LocationServiceApi locationServiceApi;
    private LocationDao locationDao;
    private Context appContext;

    public LocationModule(Context context, PermissionHandler permissionHandler, @DrawableRes int iconRes) {
        // Only the application context is kept, and system services are looked up from it.
        this.appContext = context.getApplicationContext();
        // The service and the DAO are built from the context passed in, not from appContext.
        this.locationServiceApi = new LocationServiceImpl(context);
        this.locationDao = LocationDaoManager.getInstance(context);
        this.permissionHandler = permissionHandler;
        this.iconRes = iconRes;
    }

    /**
     * Returns the ISO country code of the current network, but only on GSM phones; other phone
     * types get null.
     */
    public String getCountry() {
        final TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            return manager.getNetworkCountryIso();
        }
        return null;
    }

    /**
     * Fetches location events from the service, where vectorPath is passed straight through, and
     * reports them to callback on the JS thread.
     */
    public void getEvents(boolean vectorPath, final Callback callback) {
        locationServiceApi.getLocations(vectorPath).subscribe(new DisposableSingleObserver<List<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(final List<Map<String, Object>> events) {
                        JsHelper.runOnJsThread(new JsRunnable() {
                            @Override
                            public void runInContext(org.mozilla.javascript.Context cx) {
                                // The event list goes to JavaScript unchanged.
                                callback.onSuccess(events);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        JsHelper.runOnJsThread(new JsRunnable() {
                            @Override
                            public void runInContext(org.mozilla.javascript.Context cx) {
                                // Error details are dropped, and JavaScript receives only a null
                                // failure argument.
                                callback.onFail(null);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Returns a map with lat and lng taken from the newer of the GPS and network last-known fixes,
     * or null when fine-location permission is not granted or neither provider has a fix.
     */
    public Map<String, Double> getGeoPosition() {
        // -1 is PackageManager.PERMISSION_DENIED.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
            //not granted
            return null;
        } else {
            LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            Location locationGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationNet = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // The branches below need at least one fix to be present.
            if (locationGPS == null && locationNet == null) return null;

            final Location location;

            if (locationGPS == null) {
                location = locationNet;
            } else {
                if (locationNet != null) {
                    // Fixes are compared by their timestamps. With GPS at 1000 and network at
                    // 2000, the network fix wins. If the timestamps are equal, the network fix is
                    // also chosen.
                    if (locationGPS.getTime() > locationNet.getTime()) {
                        location = locationGPS;
                    } else {
                        location = locationNet;
                    }
                } else {
                    location = locationGPS;
                }

            }

            Map<String, Double> result = new HashMap<>();
            result.put("lat", location.getLatitude());
            result.put("lng", location.getLongitude());

            return result;
        }
    }

    /**
     * Starts tracking with the service's default distance.
     */
    public void start() {
        start(LocationServiceApi.DEFAULT_DISTANCE);
    }

    /**
     * Requests fine-location permission, then either starts tracking with distance converted to a
     * double or records the denial as an error entity in the DAO.
     */
    public void start(final Number distance) {
        permissionHandler.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                new PermissionConsumer() {

                    @Override
                    public void onPermissionResult(boolean wasGranted) {
                        if (wasGranted) {
                            locationServiceApi.start(distance.doubleValue(), iconRes);
                        } else {
                            LocationEntity entity = LocationEntity.createErrorEntity(LocationStatus.PERMISSION_DENIED);
                            locationDao.insert(entity);
                        }
                    }

                    @Override
                    public int getRequestCode() {
                        // Request code handed to the permission handler with this request.
                        return 128;
                    }
                });
    }

    public void stop() {
        locationServiceApi.stop();
    }

}
