/*
 * Extension functions that fill an OkHttp Headers.Builder with language, environment and
 * Accept-Language headers, plus per-request headers from RequestOptions. addStandardHeaders chains
 * the three standard adders. Each one sets its header only when the builder lacks it, so values
 * added earlier win. getCblHeaders returns the Accept-Language and environment values as a plain
 * map without using a builder.
 */
@file:JvmName("HeadersUtil")

package co.taltevio.weltalia.network

import co.taltevio.weltalia.configurables.LanguageConfigurable
import co.taltevio.weltalia.helpers.ConfigurationManager
import co.taltevio.weltalia.models.RequestOptions
import okhttp3.Headers
import java.util.Locale

internal fun Headers.Builder.addRequestOptionsHeaders(requestOptions: RequestOptions) {
    // A null map adds nothing. add keeps any existing value for the key and appends another one
    // instead of replacing it.
    requestOptions.headers?.let {
        for ((key, value) in it) {
            add(key, value)
        }
    }
}

internal fun Headers.Builder.addStandardHeaders(): Headers.Builder {
    addAcceptLanguageHeader()
    addEnvironmentHeader()
    addLanguageHeader()
    return this
}

internal fun Headers.Builder.addLanguageHeader(): Headers.Builder {
    // A missing user language is sent as an empty header value instead of being omitted.
    if (get(HEADER_LANG) == null) {
        set(HEADER_LANG, LanguageConfigurable.userLanguage.getLanguage() ?: "")
    }

    return this
}

internal fun Headers.Builder.addEnvironmentHeader(): Headers.Builder {
    if (get(HEADER_ENV) == null) {
        set(HEADER_ENV, ConfigurationManager.getEnvironment() ?: "")
    }

    return this
}

internal fun Headers.Builder.addAcceptLanguageHeader(): Headers.Builder {
    if (get(HEADER_ACCEPT_LANGUAGE) == null) {
        // Only the language code is sent, such as "en" for the en_US locale, with no region or
        // quality weights.
        val locale = Locale.getDefault()
        set(HEADER_ACCEPT_LANGUAGE, locale.language ?: "")
    }

    return this
}

internal fun getCblHeaders(): Map<String, Any?> {
    val locale = Locale.getDefault()
    // Unlike the builder functions, this map can hold a null environment value because no
    // empty-string fallback is applied.
    return mapOf(
        HEADER_ACCEPT_LANGUAGE to locale.language,
        HEADER_ENV to ConfigurationManager.getEnvironment()
    )
}

private const val HEADER_LANG = "X-PSH-LANG"
private const val HEADER_ENV = "X-PSH-ENV"
private const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
