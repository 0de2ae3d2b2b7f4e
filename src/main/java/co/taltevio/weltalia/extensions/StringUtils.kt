/*
 * Converts strings for display: HTML markup into styled text through HtmlUtil, and relative paths
 * into absolute URLs on the backend host.
 */
@file:JvmName("StringUtils")

package co.taltevio.weltalia.extensions

import android.net.Uri
import co.taltevio.weltalia.custom.html.HtmlUtil
import co.taltevio.weltalia.helpers.ConfigurationManager

fun String?.asHtml(): CharSequence {
    return HtmlUtil.fromHtml(this)
}

// Prefixes paths that lack the API's scheme with the API host.
fun String.toFullPath(): String {
    // The appended "/api/public/" does not change the scheme or host read from this URI.
    val baseUrl = Uri.parse(ConfigurationManager.BACKEND_URL + "/api/public/")
    val baseUrlHost = baseUrl.encodedAuthority
                ?: return this

    return if (!contains(baseUrl.scheme + "://")) "${baseUrl.scheme}://$baseUrlHost$this" else this
}
