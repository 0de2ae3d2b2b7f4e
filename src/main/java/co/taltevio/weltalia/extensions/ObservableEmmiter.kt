/*
 * RxJava emitter helpers that skip onNext, onComplete and onError once the downstream has
 * disposed.
 */
package co.taltevio.weltalia.extensions

import io.reactivex.ObservableEmitter

internal fun <T> ObservableEmitter<T>.safeOnComplete() {
    if (!isDisposed) onComplete()
}

internal fun <T> ObservableEmitter<T>.safeOnNext(value: T) {
    if (!isDisposed) onNext(value)
}

internal fun <T> ObservableEmitter<T>.safeOnError(t: Throwable) {
    if (!isDisposed) onError(t)
}
