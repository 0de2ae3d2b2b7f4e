/*
 * Keeps a resource provider from the configuring context and answers isTablet from the is_tablet
 * boolean resource, giving false when resources are null.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import android.content.res.Resources
import co.taltevio.weltalia.R

object ResourcesConfigurable: Configurable {
    interface ResourceProvider {
        fun getResources(): Resources?
    }

    lateinit var resourceProvider: ResourceProvider

    override fun configure(context: Context) {
        if (context is ResourceProvider) {
            resourceProvider = context as ResourceProvider
        }
    }

    fun isTablet(): Boolean {
        return resourceProvider.getResources()?.getBoolean(R.bool.is_tablet) ?: false
    }
}
