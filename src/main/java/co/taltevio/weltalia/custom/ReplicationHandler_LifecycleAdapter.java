/*
 * Forwards lifecycle events to a ReplicationHandler: ON_START calls appInForeground and ON_STOP
 * calls appInBackground, and other events do nothing. When a logger is passed, each method runs
 * only if the logger approves the call.
 */
package co.taltevio.weltalia.custom;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ReplicationHandler_LifecycleAdapter implements GeneratedAdapter {

    final ReplicationHandler mReceiver;

    ReplicationHandler_LifecycleAdapter(ReplicationHandler receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The receiver has no method for any-event calls, so these return at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("appInForeground", 1)) {
                mReceiver.appInForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("appInBackground", 1)) {
                mReceiver.appInBackground();
            }
            return;
        }
    }
}
