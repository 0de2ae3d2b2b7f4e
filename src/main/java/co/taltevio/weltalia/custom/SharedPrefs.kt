/*
 * Wraps one private preferences file holding a remember-me flag and a stored login response. init
 * must run before any getter or setter, or reading the lateinit prefs throws. Setters save
 * asynchronously through apply.
 */
package co.taltevio.weltalia.custom

import android.content.Context
import android.content.SharedPreferences

object SharedPrefs {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("ApproSharedPrefs", Context.MODE_PRIVATE)
    }

    fun getRememberMe(): Boolean {
        return prefs.getBoolean("rememberMe", false)
    }

    fun setRememberMe(value: Boolean) {
        prefs.edit().putBoolean("rememberMe", value).apply()
    }

    fun getLoginResponse(): String {
        // Returns the default when no login response has been saved.
        return prefs.getString("loginResponse", "")
    }

    fun setLoginResponse(value: String) {
        prefs.edit().putString("loginResponse", value).apply()
    }
}
