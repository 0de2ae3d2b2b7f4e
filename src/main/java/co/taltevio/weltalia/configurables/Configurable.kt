package co.taltevio.weltalia.configurables

import android.content.Context

/**
 * Each implementation is run once with the application context at startup.
 */
interface Configurable {

    /**
     * Write the code that needs to run the first time an instance of [Application] context is needed.
     * Use it to configure the application part.
     * @param context The application context.
     */
    fun configure(context: Context)
}
