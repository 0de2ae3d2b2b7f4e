/*
 * Success-or-failure callback; `in T` lets a SimpleCallback<Any> accept any data.
 */
package co.taltevio.weltalia.interfaces

interface SimpleCallback<in T> {

    fun onSuccess(data: T)

    fun onError()
}
