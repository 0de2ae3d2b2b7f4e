/*
 * Wraps a Couchbase Lite push or pull replication against a remote URL taken from the login
 * response, and forwards its progress as events. run creates and configures the replication,
 * copies stored cookies and headers, attaches a replication listener and a database listener, and
 * arms a timeout on the main looper. Each replication change re-arms the timeout. If no change
 * arrives within the timeout, timeoutRunnable tears everything down and later has retryRunnable
 * call run again directly on the main thread. A one-shot replication finishes itself when it
 * completes or goes offline, and cancel waits for the thread before finishing.
 */
package co.taltevio.weltalia.database;

import android.os.Handler;
import android.os.Looper;

import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.network.FileCookieStorage;
import co.taltevio.weltalia.network.HeadersUtil;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.replicator.Replication;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import timber.log.Timber;

public class CblReplication extends DatabaseReplication {

    /**
     * The retry delay is 9 s times the step squared, and the step stops growing at 10. Successive
     * restarts wait 0, 9, 36, 81 s and so on, up to 900 s.
     */
    private static final int MAX_RETRY_STEP = 10;
    private static final long INITIAL_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(9);
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);

    private final HttpUrl remoteDbUrl;
    private final boolean isContinuous;
    private final String filterName;
    private final Map<String, Object> filterParams;

    private boolean isPushReplication;
    private Database database;
    private Replication replication;
    /**
     * Cleared on each start, so the first caught-up change after a start sets it instead of firing
     * "catchup".
     */
    private boolean seenStartup;

    /**
     * Timeouts and retries are all posted to the main thread's handler, and cleanup can clear them
     * in one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Grows with each timeout and is not reset in this class, so the delays keep their current
     * size across restarts.
     */
    private int retryStep = 0;

    private Database.ChangeListener dbChangeListener;

    // restarts the replication with a quadratically growing delay
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // stop again
            cleanup();
            long delay = INITIAL_RETRY_DELAY_MS * retryStep * retryStep;
            retryStep = (retryStep < MAX_RETRY_STEP) ? (retryStep + 1) : retryStep;
            Timber.d("Replication restart [%d ms]", delay);

            mainHandler.postDelayed(retryRunnable, delay);
        }
    };
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("Replication restarting.");
            CblReplication.this.run();
            Timber.d("Replication restarted.");
        }
    };

    public CblReplication(Database database, String remoteDbUrlKey, LoginResponse loginResponse,
                          boolean isPushReplication, boolean isContinuous, String filterName,
                          Map<String, Object> filterParams) {
        this.database = database;
        // The remote URL is looked up by key in the login response's map and cast to a String.
        this.remoteDbUrl = HttpUrl.parse((String) loginResponse.getDbUrlMap().get(remoteDbUrlKey));
        this.isPushReplication = isPushReplication;
        this.isContinuous = isContinuous;
        this.filterName = filterName;
        this.filterParams = filterParams;
    }

    @Override
    public void cancel() {
        // run() makes and starts the replication on this thread: wait for it, so that the stop
        // does not come before the start.
        try {
            // If interrupted, the interrupt flag is restored and the replication is still
            // finished.
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        finish();
    }

    @Override
    public String getStatus() {
        // Delegates to the replication that run created.
        return replication.getStatus().toString();
    }

    @Override
    public String getType() {
        return isContinuous ? Type.CONTINUOUS.toString() :
                Type.ONESHOT.toString();
    }

    @Override
    public void run() {
        if (isPushReplication) {
            replication = database.createPushReplication(remoteDbUrl.url());
        } else {
            replication = database.createPullReplication(remoteDbUrl.url());
        }

        seenStartup = false;

        // The timeout is armed before the start, so a replication that never reports any change is
        // still restarted after 10 s.
        mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);

        replication.setContinuous(isContinuous);
        replication.setHeaders(HeadersUtil.getCblHeaders());

        for (Cookie cookie : FileCookieStorage.INSTANCE.getCookies()) {
            // The cookie's absolute expiry, in epoch milliseconds, becomes the time left. A cookie
            // expiring 60000 ms from now is passed 60000.
            replication.setCookie(cookie.name(), cookie.value(), cookie.path(), cookie.expiresAt() - System.currentTimeMillis(),
                    cookie.secure(), cookie.httpOnly());
        }

        // apply filter stuff
        if (filterName != null) {
            replication.setFilter(filterName);
            if (filterParams != null) {
                replication.setFilterParams(filterParams);
            }
        }
        replication.addChangeListener(changeListener);

        // A new listener is made on each run and stored, so cleanup removes the same instance that
        // was added. Only external changes whose source equals the remote URL fire "change" with
        // the new revision's properties.
        dbChangeListener = new Database.ChangeListener() {
            @Override
            public void changed(Database.ChangeEvent event) {
                if (event.isExternal()) {
                    List<DocumentChange> changes = event.getChanges();
                    for (DocumentChange change : changes) {
                        URL source = change.getSource();
                        if (source.toString().equals(remoteDbUrl.toString())) {
                            Map<String, Object> props = change.getAddedRevision().getProperties();
                            triggerEvent("change", props);
                        }
                    }
                }
            }
        };
        database.addChangeListener(dbChangeListener);

        replication.start();
        triggerEvent("started", "start");
    }

    private void cleanup() {
        Timber.d("CblReplication cleaned up.");
        // Passing null removes every pending callback on this handler, both the timeout and any
        // queued retry.
        mainHandler.removeCallbacksAndMessages(null);

        replication.stop();
        replication.removeChangeListener(changeListener);
        database.removeChangeListener(dbChangeListener);
    }

    private void finish() {
        cleanup();
        // Takes this replication out of the active registry for its database, so that cancel and a
        // one-shot ending both unregister it.
        DatabaseAdminModule.removeActiveReplication(database.getName(), this);
        triggerEvent("stopped", "stopped");
    }

    private final Replication.ChangeListener changeListener = new Replication.ChangeListener() {
        @Override
        public void changed(Replication.ChangeEvent event) {
            Replication replication = event.getSource();
            Timber.d("Replication {name=[%s]; status=[%s]; changes=[%d/%d]; running=[%b]}",
                    replication.getLocalDatabase().getName(),
                    replication.getStatus().name(),
                    replication.getCompletedChangesCount(),
                    replication.getChangesCount(),
                    replication.isRunning()
            );

            // Any event, progress or error, resets the 10 s countdown. The restart therefore only
            // follows 10 s of silence.
            mainHandler.removeCallbacks(timeoutRunnable);
            mainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);

            boolean unknownHost = false;
            if (replication.getLastError() != null) {
                Timber.d(replication.getLastError());
                unknownHost = replication.getLastError() instanceof UnknownHostException;
            }

            // No internet connection: report it and finish a one-shot replication
            if (unknownHost || replication.getStatus() == Replication.ReplicationStatus.REPLICATION_OFFLINE) {
                triggerEvent("connectionchanged", "replicationOffline");
                if (!isContinuous) {
                    finish();
                    triggerEvent("completed", replication.getCompletedChangesCount());
                }
            } else if (!replication.isRunning() && replication.getChangesCount() == replication.getCompletedChangesCount()) {
                // Replication finished
                if (!isContinuous) {
                    finish();
                    triggerEvent("completed", replication.getCompletedChangesCount());
                }
            } else if (replication.isRunning() && replication.getChangesCount() == replication.getCompletedChangesCount()) {
                // avoid triggering catchup if the replication hasn't yet started.
                if (seenStartup) {
                    triggerEvent("catchup", replication.getLastError());
                }

                seenStartup = true;
            }

            // if a continuous replication caught up and is now waiting for new changes, stop the
            // infrequent time check
            if (isContinuous && replication.getChangesCount() == replication.getCompletedChangesCount()) {
                Timber.d("Replication caught up. Waiting for new changes.");
                mainHandler.removeCallbacks(timeoutRunnable);
            }
        }
    };

}
