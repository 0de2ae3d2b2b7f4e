/*
 * Builds OkHttp request headers through a Headers.Builder lambda and applies them to request
 * builders.
 */
@file:JvmName("RequestUtil")

package co.taltevio.weltalia.network

import okhttp3.Headers
import okhttp3.Request

/*
 * [Request.Builder] utilities
 */

fun Request.Builder.addStandardHeaders(): Request.Builder =
    apply {
        addHeaders { addStandardHeaders() }
    }

fun Request.Builder.addHeaders(
    build: Headers.Builder.() -> Unit,
): Request.Builder =
    apply {
        // Request.Builder.headers replaces every header set earlier, so calls to addHeaders do not
        // accumulate.
        headers(Headers.Builder().apply(build).build())
    }

fun basicOkHttpRequest(url: String): Request =
    Request.Builder()
        .get()
        .url(url)
        .addHeaders { addStandardHeaders() }
        .build()
