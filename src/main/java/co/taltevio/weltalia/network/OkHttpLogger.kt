/*
 * Forwards each OkHttp logging interceptor message to Timber at debug level under the "OkHttp"
 * tag.
 */
package co.taltevio.weltalia.network

import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

internal object OkHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Timber.tag("OkHttp").d(message)
    }
}
