/*
 * Imports the bundled app database archive on a background thread and reports success on the main
 * thread. On any failure the app database module is deleted and the error is logged.
 * onImportFinished is then never called, so callers get no signal of failure.
 */
package co.taltevio.weltalia.custom

import android.os.Handler
import android.os.Looper

import co.taltevio.weltalia.configurables.DatabaseConfigurable
import co.taltevio.weltalia.helpers.CblImporter
import co.taltevio.weltalia.helpers.ConfigurationManager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import timber.log.Timber

object AppDatabaseImporter {

    /**
     * One thread means overlapping import requests run one after another, in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun importAppDatabase(onImportFinished: () -> Unit) {
        executor.execute {
            try {
                CblImporter.importDatabase("appdb.json.zip", ConfigurationManager.getAppDatabaseName())
                mainHandler.post { onImportFinished() }
            } catch (t: Throwable) {
                deleteAppDb()
                Timber.e(t)
            }
        }
    }

    internal fun deleteAppDb() {
        // Catches its own errors so a failed delete cannot escape the import's catch block. The
        // call is skipped when no app database module exists.
        try {
            DatabaseConfigurable.getAppDbModule()?.delete()
        } catch (t: Throwable) {
            Timber.e(t)
        }
    }
}
