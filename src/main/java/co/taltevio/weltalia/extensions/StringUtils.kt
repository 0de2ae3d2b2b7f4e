@file:JvmName("StringUtils")

package co.taltevio.weltalia.extensions

import android.net.Uri
import co.taltevio.weltalia.custom.html.HtmlUtil
import co.taltevio.weltalia.helpers.ConfigurationManager

fun String?.asHtml(): CharSequence {
    return HtmlUtil.fromHtml(this)
}

// Prefixes paths that lack "https" with the API host.
fun String.toFullPath(): String {
    // If the host cannot be parsed, the path is returned unchanged.
    val baseUrlHost = Uri.parse(ConfigurationManager.BACKEND_URL + "/api/public/").host
                ?: return this

    return if (!contains("https")) "https://$baseUrlHost$this" else this
}
