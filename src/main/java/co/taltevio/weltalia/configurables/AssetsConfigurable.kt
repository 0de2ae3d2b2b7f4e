package co.taltevio.weltalia.configurables

import android.content.Context
import android.content.res.AssetManager

import java.io.IOException
import java.io.InputStream

import timber.log.Timber

object AssetsConfigurable : Configurable {

    const val ASSETS_MODULE_ROOT = "modules"

    lateinit var assetManagerProvider: AssetManagerProvider

    override fun configure(context: Context) {
        // A context that isn't a provider leaves the property unset, so later reads throw.
        if (context is AssetManagerProvider) {
            assetManagerProvider = context
        }
    }

    /**
     * Gets raw InputStream for the specified asset.
     *
     * @param path path to get (in assets folder)
     * @return file as InputStream, or null if it can't be opened
     */
    fun getAssetsFile(path: String): InputStream? {
        try {
            // Null is returned both when the provider has no AssetManager and when opening fails.
            return assetManagerProvider.getAssets()?.open(path)
        } catch (e: IOException) {
            Timber.e(e.message)
            return null
        }
    }

    /**
     * Implemented by the context passed to configure.
     */
    interface AssetManagerProvider {
        fun getAssets(): AssetManager?
    }
}
