/*
 * Starts and stops database replication as the whole app process moves between foreground and
 * background. init stores the module and registers this object with ProcessLifecycleOwner;
 * ON_START restarts every replication listed in DatabaseAdminModule.activeReplicationStates, and
 * ON_STOP stops them. Before init, both callbacks do nothing.
 */
package co.taltevio.weltalia.custom

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import co.taltevio.weltalia.database.DatabaseAdminModule
import timber.log.Timber

class ReplicationHandler : LifecycleObserver {

    private var activeDbModule: DatabaseAdminModule? = null

    fun init(activeDbModule: DatabaseAdminModule) {
        this.activeDbModule = activeDbModule
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun appInForeground() {
        Timber.tag("ProcessLog").v("APP IS ON FOREGROUND")
        activeDbModule?.let {
            // The list is copied first so the loop is unaffected if startReplication changes
            // activeReplicationStates.
            ArrayList(DatabaseAdminModule.activeReplicationStates).forEach { offerType ->
                it.startReplication(offerType)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun appInBackground() {
        Timber.tag("ProcessLog").v("APP IS IN BACKGROUND")
        activeDbModule?.stopReplications()
    }
}
