package co.taltevio.weltalia.database;

import android.support.annotation.StringDef;

import co.taltevio.weltalia.jsexposed.FunctionsHandler;

import org.mozilla.javascript.Function;

/**
 * Common class for connecting JS with database replications.
 */
public abstract class DatabaseReplication extends Thread {

    /* Events exposed to JS functions.
                          e.g. replication.on('stopped', function () {});
                          */
    @StringDef({EVENT_COMPLETED, EVENT_ERROR, EVENT_CHANGE, EVENT_CATCHUP, EVENT_STOPPED, EVENT_STARTED,
            EVENT_CONNECTION_CHANGED})
    @interface EventName {}

    /**
     * These string values are the event names JS passes to on(), so changing one breaks existing
     * scripts.
     */
    public static final String EVENT_CONNECTION_CHANGED = "connectionchanged";
    public static final String EVENT_STARTED = "started";
    public static final String EVENT_STOPPED = "stopped";
    public static final String EVENT_CATCHUP = "catchup";
    public static final String EVENT_CHANGE = "change";
    public static final String EVENT_ERROR = "error";
    public static final String EVENT_COMPLETED = "completed";

    /**
     * Supported types of replications.
     */
    enum Type { CONTINUOUS, ONESHOT, BATCH }

    /**
     * {@link #on(String, Function)} handler.
     */
    protected FunctionsHandler functionsHandler = new FunctionsHandler();

    /**
     * Register callback for event.
     *
     * @param event    Event name.
     * @param callback Callback.
     * @return {@code this} for chaining.
     */
    public DatabaseReplication on(@EventName String event, Function callback) {
        // Registering is delegated to functionsHandler; triggerEvent later calls back through the
        // same handler.
        functionsHandler.on(event, callback);

        return this;
    }

    @Override public void start() {
        super.start();
    }

    /**
     * Subclasses call this to send an event and its payload to every JS function registered for
     * it.
     */
    protected void triggerEvent(@EventName String event, Object object) {
        functionsHandler.trigger(event, object);
    }

    public abstract String getType();

    public abstract String getStatus();

    public abstract void cancel();
}
