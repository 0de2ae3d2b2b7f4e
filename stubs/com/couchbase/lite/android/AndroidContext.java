/*
 * Replacement for the Android edition's com.couchbase.lite.android.AndroidContext, written for
 * this project. It runs Couchbase Lite 1.4's own SQLite store (couchbase-lite-java-core) on
 * sqlite-jdbc instead of Couchbase's native Android SQLite libraries, so the app runs on the JVM
 * (Robolectric) on Arm and x86. Only what Couchbase calls is implemented.
 */
package com.couchbase.lite.android;

import com.couchbase.lite.Context;
import com.couchbase.lite.NetworkReachabilityManager;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;
import com.couchbase.lite.support.Version;

import java.io.File;

public class AndroidContext implements Context {
    private final android.content.Context wrappedContext;
    private NetworkReachabilityManager networkReachabilityManager;

    public AndroidContext(android.content.Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    @Override
    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }

    @Override
    public File getTempDir() {
        File dir = wrappedContext.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("Cannot create temp dir " + dir);
        }
        return dir;
    }

    @Override
    public synchronized void setNetworkReachabilityManager(NetworkReachabilityManager manager) {
        this.networkReachabilityManager = manager;
    }

    @Override
    public synchronized NetworkReachabilityManager getNetworkReachabilityManager() {
        if (networkReachabilityManager == null) {
            // A manager that was never set becomes AlwaysOnline, which reports the network
            // reachable at all times; the Android edition follows the device's connectivity
            // instead.
            networkReachabilityManager = new AlwaysOnline();
        }
        return networkReachabilityManager;
    }

    @Override
    public SQLiteStorageEngineFactory getSQLiteStorageEngineFactory() {
        return JdbcSQLiteStorageEngine::new;
    }

    @Override
    public String getUserAgent() {
        return "CouchbaseLite/" + Version.getVersionName() + " (JVM "
                + System.getProperty("os.name") + "/" + System.getProperty("os.arch") + ")";
    }

    /** There is no connectivity broadcast on the JVM: the network is always reported reachable. */
    static final class AlwaysOnline extends NetworkReachabilityManager {
        @Override
        public void startListening() {
        }

        @Override
        public void stopListening() {
        }

        @Override
        public boolean isOnline() {
            return true;
        }
    }
}
