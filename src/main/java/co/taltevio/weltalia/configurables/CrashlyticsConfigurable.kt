/*
 * Starts Fabric with a Crashlytics kit whose core is built with disabled set to false, so crash
 * reporting is switched on whenever this runs.
 */
package co.taltevio.weltalia.configurables

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore

import io.fabric.sdk.android.Fabric

class CrashlyticsConfigurable : Configurable {

    override fun configure(context: Context) {
        val core = CrashlyticsCore.Builder()
                .disabled(false)
                .build()
        val crashlytics = Crashlytics.Builder()
                .core(core)
                .build()
        Fabric.with(context, crashlytics)
    }
}
