/*
 * Keeps the configuring context as both package manager source and activity starter, then opens
 * files in an external viewer chosen by MIME type. The fields are set only when the context
 * implements both interfaces; otherwise openExternalApp throws on its first lateinit access.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import co.taltevio.weltalia.resource.FilePresenter
import timber.log.Timber

object PackageManagerConfigurable: Configurable {
    lateinit var packageManagerProvider: PackageManagerProvider
    lateinit var activityStarter: ActivityStarter

    override fun configure(context: Context) {
        if (context is ActivityStarter && context is PackageManagerProvider) {
            packageManagerProvider = context
            activityStarter = context
        }
    }

    fun openExternalApp(filePresenter: FilePresenter?, uri: Uri?) {
        // A null presenter or URI leaves nothing to open, so the call returns silently.
        if(filePresenter == null || uri == null) {
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        // Read permission lets the viewer app open the URI; NEW_TASK lets the start succeed from a
        // non-activity context.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setDataAndType(uri, filePresenter.mimeType)
        val packageManager = packageManagerProvider.getPackageManager()
        if (packageManager != null) {
            // Starts only when some installed app handles this URI and MIME type; a null package
            // manager skips silently.
            if (intent.resolveActivity(packageManager) != null) {
                activityStarter.startActivity(intent)
            } else {
                Timber.e("Unable to open File. Device doesn't have app to handle %s", filePresenter.mimeType)
            }
        }
    }

    interface PackageManagerProvider {
        fun getPackageManager(): PackageManager?
        fun getPackageName(): String?
    }

    interface ActivityStarter {
        fun startActivity(intent: Intent?)
    }
}
