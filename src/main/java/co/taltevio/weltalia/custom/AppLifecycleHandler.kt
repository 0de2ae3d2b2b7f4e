/*
 * Tracks whether an activity is started by remembering the last started one. Tracking begins only
 * after init registers it with the Application.
 */
package co.taltevio.weltalia.custom

import android.app.Activity
import android.app.Application

import co.taltevio.weltalia.interfaces.SimpleActivityLifecycleCallbacks

open class AppLifecycleHandler: SimpleActivityLifecycleCallbacks() {

    private var activeActivity: Activity? = null

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    fun isAppActive(): Boolean = activeActivity != null

    override fun onActivityStarted(activity: Activity?) {
        activeActivity = activity
    }

    override fun onActivityStopped(activity: Activity?) {
        // Checking identity keeps the app active when a new activity starts before the old one
        // stops.
        if (activeActivity == activity) {
            activeActivity = null
        }
    }
}
