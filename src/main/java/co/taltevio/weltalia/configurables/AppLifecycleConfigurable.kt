/*
 * Reports whether the app is running by asking an AppLifecycleHandler that configure creates and
 * initialises, so configure must run first.
 */
package co.taltevio.weltalia.configurables

import android.app.Application
import android.content.Context

import co.taltevio.weltalia.custom.AppLifecycleHandler
import co.taltevio.geolocation.AppLifecycleTracker

class AppLifecycleConfigurable : Configurable, AppLifecycleTracker {

    lateinit var appLifecycleHandler: AppLifecycleHandler
    override fun isAppRunning(): Boolean {
        return appLifecycleHandler.isAppActive()
    }

    override fun configure(context: Context) {
        appLifecycleHandler = AppLifecycleHandler()
        // Needs an Application context; any other context makes this cast throw.
        appLifecycleHandler.init(context as Application)
    }
}
