/*
 * Forwards permission requests to the started activity that implements PermissionHandler, tracked
 * through lifecycle callbacks that init registers on the application. A start records the
 * activity, and a stop clears it only if it is the recorded one. With nothing recorded,
 * requestPermission drops the request silently.
 */
package co.taltevio.weltalia.delegates;

import android.app.Activity;
import android.app.Application;

import co.taltevio.weltalia.interfaces.PermissionConsumer;
import co.taltevio.weltalia.interfaces.PermissionHandler;
import co.taltevio.weltalia.interfaces.SimpleActivityLifecycleCallbacks;

public class PermissionsDelegate
        extends SimpleActivityLifecycleCallbacks
        implements PermissionHandler, Application.ActivityLifecycleCallbacks {

    private PermissionHandler permissionHandler;

    public void init(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof PermissionHandler) {
            permissionHandler = (PermissionHandler) activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On Android, the next activity starts before the previous one stops, so the equality
        // check keeps the new handler when the old activity stops afterwards.
        if (permissionHandler != null && permissionHandler.equals(activity)) {
            permissionHandler = null;
        }
    }

    @Override
    public void requestPermission(String permission, PermissionConsumer permissionConsumer) {
        if (permissionHandler != null) {
            permissionHandler.requestPermission(permission, permissionConsumer);
        }
    }

}
