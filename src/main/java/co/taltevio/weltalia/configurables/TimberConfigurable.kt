/*
 * Sets up logging: standard error is redirected into Timber, a crash reporting tree is planted,
 * and a list of Couchbase Lite log tags all get the same level constant.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import com.couchbase.lite.util.Log
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import timber.log.Timber

private const val DISABLE_COUCH_DB_LOG = 100

class TimberConfigurable: Configurable {
    override fun configure(context: Context) {
        initDefaultSystemLogger()
        Timber.plant(CrashReportingTree())

        //disable couchbase logs
        Log.enableLogging("CBLite", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("Batcher", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("BlobStore", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("ChangeTracker", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("Database", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("Listener", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("MultistreamWriter", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("Query", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("RemoteRequest", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("Router", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("Sync", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("SyncAsyncTask", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("View", DISABLE_COUCH_DB_LOG)
        Log.enableLogging("json", DISABLE_COUCH_DB_LOG)
    }

    // Timber tagger for system errors
    private fun initDefaultSystemLogger() {
        // Each chunk written through this stream is decoded as UTF-8 and logged as a Timber error
        // tagged System; since super.write is never called, the byte buffer does not grow from
        // these writes.
        System.setErr(PrintStream(object : ByteArrayOutputStream() {
            // Synchronized so concurrent writes to standard error each log as one whole message.
            @Synchronized
            override fun write(b: ByteArray, off: Int, len: Int) {
                Timber.tag("System")
                        .e(String(b, off, len, Charsets.UTF_8))
            }
        }))
    }
}

/**
 * Returns at once for every priority other than Log.ERROR.
 */
private class CrashReportingTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        when (priority) {
            Log.ERROR -> {
                //TODO: Handle with crashlytics.
            }
            else -> return
        }
    }
}
