/*
 * Captures a context that can show toasts, so other code can reach it through toastManager.
 */
package co.taltevio.weltalia.configurables

import android.content.Context

object ToastConfigurable: Configurable {

    /**
     * Stays unset if configure got a context that is not a ToastManager, and reading it then
     * throws.
     */
    lateinit var toastManager: ToastManager

    override fun configure(context: Context) {
        if (context is ToastManager) {
            toastManager = context
        }
    }

    interface ToastManager {
        fun makeToast(title: String, duration: Int)
    }
}
