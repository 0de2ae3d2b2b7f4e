/*
 * Configuring only calls ConfigurationManager.init(); the context passed in is ignored.
 */
package co.taltevio.weltalia.configurables

import android.content.Context

import co.taltevio.weltalia.helpers.ConfigurationManager

class ConfigurationManagerConfigurable : Configurable {

    override fun configure(context: Context) {
        ConfigurationManager.init()
    }
}
