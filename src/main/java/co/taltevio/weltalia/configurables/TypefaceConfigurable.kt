/*
 * Loads the icon font from the app's assets into ICON when configure runs; reading ICON before
 * that throws.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import android.graphics.Typeface

object TypefaceConfigurable: Configurable {
    lateinit var ICON: Typeface

    override fun configure(context: Context) {
        ICON = Typeface.createFromAsset(context.assets, "fonts/appro-icons.ttf")
    }
}
