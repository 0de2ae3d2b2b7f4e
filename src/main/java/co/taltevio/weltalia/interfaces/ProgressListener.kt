/*
 * Callbacks for when a progress indicator is shown or hidden.
 */
package co.taltevio.weltalia.interfaces

interface ProgressListener {

    fun onHide()

    fun onShow()
}
