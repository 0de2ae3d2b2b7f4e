package co.taltevio.weltalia.network

import okhttp3.Cookie

/**
 * Interface for those who wish to implement simple [okhttp3.CookieJar] persistence
 */
interface PersistentCookieStorage {
    /**
     * Get all cookies from storage
     */
    val cookies: List<Cookie>

    /**
     * Get saved cookie by its name
     */
    fun getCookie(name: String): Cookie?

    /**
     * Save cookies to persistent storage
     */
    fun saveCookies(cookies: List<Cookie>)


    /**
     * Clear all cookies from storage
     */
    fun clearStorage()
}
