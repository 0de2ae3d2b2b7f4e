/*
 * Subscribes to an Observable with plain lambdas by wrapping them in a DisposableObserver; when no
 * handlers are passed, errors and completion are logged through Timber.
 */
@file:JvmName("ObservableKt")

package co.taltevio.weltalia.extensions

import co.taltevio.weltalia.exceptions.UnknownException
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import timber.log.Timber

fun <T> Observable<T>.subscribeLoggingDefault(onNext: (T) -> Unit,
                                               onError: (Throwable) -> Unit = { Timber.i(it) },
                                               onComplete: () -> Unit = { Timber.i("onComplete") }) {

    subscribe(object : DisposableObserver<T>() {
        override fun onComplete() {
            onComplete.invoke()
        }

        override fun onNext(t: T) {
            onNext.invoke(t)
        }

        override fun onError(e: Throwable?) {
            // A null throwable is replaced with an UnknownException, so the onError lambda is
            // always given a non-null value.
            onError.invoke(e ?: UnknownException("onError"))
        }
    })
}
