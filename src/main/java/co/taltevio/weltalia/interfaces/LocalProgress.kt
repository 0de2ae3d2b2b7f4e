/*
 * Contract for a progress indicator with target, text, colours, show and hide.
 */
package co.taltevio.weltalia.interfaces

interface LocalProgress {

    var shownOn: Any?

    var text: Any?

    var loaderTextColor: Int

    var loaderColor: Int

    fun show()
    fun hide()
}
