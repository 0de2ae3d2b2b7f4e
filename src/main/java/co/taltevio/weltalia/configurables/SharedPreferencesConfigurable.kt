/*
 * Stores the context as preferences provider when it implements the interface, initializes
 * SharedPrefs, and clears stored cookies unless remember-me is set.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import android.content.SharedPreferences
import co.taltevio.weltalia.custom.SharedPrefs
import co.taltevio.weltalia.network.FileCookieStorage

object SharedPreferencesConfigurable : Configurable {
    interface SharedPreferencesProvider {
        fun getSharedPreferences(name: String?, mode: Int): SharedPreferences?
    }

    lateinit var sharedPreferencesProvider: SharedPreferencesProvider

    override fun configure(context: Context) {
        if (context is SharedPreferencesProvider) {
            sharedPreferencesProvider = context as SharedPreferencesProvider
        }
        // Initialized before the remember-me check reads from it.
        SharedPrefs.init(context)
        if (!SharedPrefs.getRememberMe()) {
            FileCookieStorage.clearStorage()
        }
    }
}
