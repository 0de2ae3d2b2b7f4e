/*
 * Holds the user locale, taken from the system default at load; configure does nothing.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import java.util.Locale

object LanguageConfigurable: Configurable {

    var userLanguage: Locale = Locale.getDefault() // user language

    override fun configure(context: Context) {

    }
}
