/*
 * Lets a card supply the View that hosts its local progress indicator.
 */
package co.taltevio.weltalia.interfaces

import android.view.View

interface LocalCardProgressProvider {

    val progressContainer: View
}
