/*
 * Forwards a success value or an error to a SingleEmitter only while it is not disposed; anything
 * delivered after disposal is dropped.
 */
@file:JvmName("SingleEmitterUtil")

package co.taltevio.weltalia.extensions

import io.reactivex.SingleEmitter

fun <T> SingleEmitter<T>.safeOnSuccess(value: T) {
    if (!isDisposed) {
        onSuccess(value)
    }
}

fun <T> SingleEmitter<T>.safeOnError(t: Throwable) {
    if (!isDisposed) {
        onError(t)
    }
}
