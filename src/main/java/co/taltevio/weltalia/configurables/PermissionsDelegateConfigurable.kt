/*
 * Creates the permissions delegate and initializes it with the application; configure needs an
 * Application context, and any other Context fails the cast.
 */
package co.taltevio.weltalia.configurables

import android.app.Application
import android.content.Context
import co.taltevio.weltalia.delegates.PermissionsDelegate

object PermissionsDelegateConfigurable: Configurable {

    lateinit var permissionsDelegate: PermissionsDelegate

    override fun configure(context: Context) {
        permissionsDelegate = PermissionsDelegate()
        permissionsDelegate.init(context as Application)
    }
}
