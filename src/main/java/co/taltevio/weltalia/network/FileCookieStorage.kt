/*
 * Keeps an in-memory list of cookies and mirrors it to a JSON file in the app's files directory.
 * On first access, the object creates the file if it is absent and reads it. It then drops expired
 * or non-persistent cookies and rewrites the file with what remains. saveCookies replaces cached
 * cookies that share a name with incoming ones and rewrites the whole file. getCookie searches
 * only the in-memory list. File writes are serialized on a private lock, but the cookies field
 * itself is assigned outside that lock.
 */
package co.taltevio.weltalia.network

import co.taltevio.weltalia.configurables.FileManagerConfigurable
import co.taltevio.weltalia.utils.Serializers
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Cookie
import okio.Okio
import timber.log.Timber

object FileCookieStorage : PersistentCookieStorage {

    private val lock: Any = Any()

    override var cookies: List<Cookie> = emptyList()

    private val cookieStorage by lazy {
         File(FileManagerConfigurable.fileManager.getFilesDir(), "PersistentCookieStorage-release")
    }

    private val gson by lazy { Gson() }

    private val cookiesType: Type by lazy { object : TypeToken<List<Cookie>>() {}.type }

    init {
        createFile()
        // For example, a cookie whose expiresAt is earlier than now, or a session cookie, is
        // dropped here and is not written back to the file.
        cookies = readCookies().filter { cookie ->
            cookie.expiresAt() > System.currentTimeMillis()
                    && cookie.persistent()
        }
        val serializedCookies = Serializers.GSON.toJson(cookies, cookiesType)
        writeToFile(serializedCookies)
    }

    private fun createFile() {
        try {
            if (!cookieStorage.exists()) {
                if (!cookieStorage.createNewFile()) {
                    throw RuntimeException("Cookie file not created")
                }
            }
        } catch (e: IOException) {
            throw RuntimeException("Cookie file not created")
        }
    }

    override fun saveCookies(cookies: List<Cookie>) {
        // Merges by name: a cached cookie survives only if no incoming cookie has its name, and
        // then all incoming cookies are appended. Cached [a, b] with incoming [b', c] gives [a,
        // b', c]. Duplicate names within the incoming list are all kept.
        this.cookies = this.cookies
            .asSequence()
            .filter { cachedCookie -> cookies.firstOrNull { it.name() == cachedCookie.name() } == null }
            .toMutableList()
            .also { it.addAll(cookies) }
        val serializedCookies = Serializers.GSON.toJson(this@FileCookieStorage.cookies, cookiesType)
        writeToFile(serializedCookies)
    }

    private fun readCookies(): List<Cookie> {
        return try {
            // A null parse result or any read or parse exception is logged where thrown and yields
            // an empty list, so startup never fails on a bad file.
            fromJson(gson, cookieStorage.readText()) ?: listOf()
        } catch (e: Exception) {
            Timber.e(e)
            listOf()
        }
    }

    override fun getCookie(name: String): Cookie? {
        return cookies.find { it.name() == name }
    }

    /**
     * Each call overwrites the whole file rather than appending. Write errors are only logged, so
     * the in-memory list can end up differing from the file.
     */
    private fun writeToFile(serializedCookies: String) = synchronized(lock) {
        try {
            Okio.buffer(Okio.sink(cookieStorage)).apply {
                writeUtf8(serializedCookies)
                flush()
                close()
            }
        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    override fun clearStorage() {
        // The in-memory list is cleared even when the file cannot be deleted.
        cookies = emptyList()
        if (!cookieStorage.exists()) {
            return
        }

        if (!cookieStorage.delete()) {
            Timber.e("Cookie storage was not cleared")
        } else {
            // Recreates the empty file so later reads and writes find it.
            createFile()
        }
    }

    private fun fromJson(gson: Gson, json: String?): List<Cookie>? {
        return gson.fromJson<List<Cookie>>(json, cookiesType)
    }
}
