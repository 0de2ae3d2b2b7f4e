/*
 * Listens for connectivity-change broadcasts and collapses bursts of them. Each broadcast is
 * pushed into a subject. The callback then runs on the main thread at most once per second.
 * register must run before any broadcast arrives and before unregister, because it creates the
 * subject and the subscription that both other methods use.
 */
package co.taltevio.weltalia.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class ConnectionReceiver(private val onNetworkChanged: () -> Unit): BroadcastReceiver() {

    private lateinit var subject: PublishSubject<Unit>
    private lateinit var disposable: Disposable

    override fun onReceive(context: Context?, intent: Intent?) {
        subject.onNext(Unit)
    }

    fun register(context: Context) {
        subject = PublishSubject.create()
        // throttleLast emits only the latest event in each one-second window, so three broadcasts
        // within one second trigger a single callback.
        disposable = subject.throttleLast(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onNetworkChanged() }

        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        disposable.dispose()
        context.unregisterReceiver(this)
    }
}
