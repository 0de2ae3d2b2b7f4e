/*
 * Keeps the context as the shared ColorProvider only when it implements that interface; otherwise
 * colorProvider stays unset and reading it throws.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import android.support.annotation.ColorRes

object ColorConfigurable : Configurable {

    lateinit var colorProvider: ColorProvider

    override fun configure(context: Context) {
        if (context is ColorProvider) {
            colorProvider = context
        }
    }

    interface ColorProvider {

        fun getColor(@ColorRes resource: Int): Int
    }
}
