/*
 * Tests the script's location object against Robolectric's shadow LocationManager in three cases:
 * last known fixes, fixes simulated while tracking runs, and a refused permission. setUp empties
 * the process-wide LocationDao and initialises the JS scope. events runs location.getEvents, waits
 * for its callback, and formats each entry as its status, adding lat and lng for OK entries.
 */
package co.taltevio.weltalia.jsexposed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import co.taltevio.geolocation.LocationDaoManager;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scope's location object on Robolectric's location manager. location.start asks for the
 * permission through PermissionsDelegate, which hands the request to the started BaseActivity
 * (here the login screen) and drops it when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {

    private Application app;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
        // the store is one per process, so it outlives a test
        LocationDaoManager.getInstance(app).clear();
        TestApp.initJs();
    }

    @Test
    public void getGeoPositionGivesTheNewestFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS fix is at time 2000 and the network fix at 1000; the expected 48.1 11.5 is the
        // later GPS fix, even though it was set first.
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 2000, 48.1, 11.5));
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1000, 52.5, 13.4));
        assertEquals("48.1 11.5", TestApp.js("var position = location.getGeoPosition(); position.lat + ' ' + position.lng"));
    }

    @Test
    public void startAndStopTrackAndGetEventsReturnsTheStoredPoints() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is already granted, so start can register for updates without a
        // permission dialog answering it.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestApp.js("location.start()");
        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1000, 48.1, 11.5));
        // Delivers the simulated fix to the listener, which is registered on the main looper.
        ShadowLooper.idleMainLooper();
        TestApp.js("location.stop()");
        // This fix arrives after stop, so the expected events list only the first point.
        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 2000, 52.5, 13.4));
        ShadowLooper.idleMainLooper();
        assertEquals("OK 48.1 11.5", events());
    }

    @Test
    public void aRefusedPermissionIsStoredAsTheErrorEntity() {
        BaseActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.js("location.start()");
        // 128 is the request code of the location permission request; the test answers with the
        // same code.
        assertEquals(128, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No permission was granted in this test, so start asked for it, and the denial is stored
        // as a PERMISSION_DENIED entry without lat or lng.
        activity.onRequestPermissionsResult(128, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("PERMISSION_DENIED", events());
    }

    private static Location fix(String provider, long time, double lat, double lng) {
        Location location = new Location(provider);
        // The time is set explicitly, and it is the value the newest-fix choice compares.
        location.setTime(time);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** What location.getEvents hands its callback, one entry a point. */
    private static String events() {
        TestApp.js("var events = null;"
                + "location.getEvents(false, {onSuccess: function (e) { events = e; }, onFail: function () {}});");
        // getEvents answers through a callback that may run later, so waitUntil polls until events
        // is filled.
        TestApp.waitUntil(() -> (Boolean) TestApp.js("events !== null"));
        return (String) TestApp.js("events.map(function (e) {"
                + "  return e.status + (e.status === 'OK' ? ' ' + e.lat + ' ' + e.lng : ''); }).join(', ')");
    }
}
