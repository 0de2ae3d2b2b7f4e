package co.taltevio.weltalia.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Persistent [CookieJar] which keeps its cookies in a [PersistentCookieStorage].
 * Only cookies matching the request url are loaded for a request.
 *
 * @see PersistentCookieStorage - cookie storage
 */
class PersistentCookieJar(private val persistentCookieStorage: PersistentCookieStorage) : CookieJar {
    /**
     * The request url is ignored here; every cookie received is passed to storage as is.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        persistentCookieStorage.saveCookies(cookies)
    }

    /**
     * Expired or non-matching cookies stay in storage and are only filtered out per request.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        persistentCookieStorage.cookies.filter { it.matches(url) }
}
