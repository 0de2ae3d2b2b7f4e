/*
 * Rebuilds the header row from the drawer's menu items whenever the drawer reports a data change,
 * and hides the container when the drawer says its header is empty. Each header item gets its own
 * inflated view with its label rendered as HTML. A tap on the view sends a "menuItemSelected"
 * event with that item's position in the drawer's full item list. Nothing is built at
 * construction, so the container keeps its initial content until the first data change.
 */
package co.taltevio.weltalia.toolbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.taltevio.weltalia.R
import co.taltevio.weltalia.extensions.asHtml
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.interfaces.NavigationDrawer
import co.taltevio.weltalia.models.MenuItem

import com.weltalia.rhino.SessionController

class HeaderManager(
    private val headerItemsContainer: ViewGroup,
    private val drawer: NavigationDrawer
) {

    init {
        drawer.addDataChangeListener(fun() {
            inflateHeaderItems(drawer.isHeaderEmpty)
        })
    }

    private fun inflateHeaderItems(isEmpty: Boolean) {
        headerItemsContainer.isVisible = !isEmpty
        // Clearing first keeps repeated data changes from stacking duplicate views.
        headerItemsContainer.removeAllViews()

        val inflater = LayoutInflater.from(headerItemsContainer.context)

        // The index counts every drawer item, not only header ones, so a header item at position 3
        // sends 3 even when it is the first view shown.
        drawer.items.forEachIndexed { index, item ->
            if (item.location != MenuItem.Location.HEADER) return@forEachIndexed

            // Items with an empty label, or whose isNotParent is false, get no view.
            if (item.label.isNotEmpty() && item.isNotParent) {
                headerItemsContainer.addView(inflateHeaderItem(inflater, item, index))
            }
        }
    }

    private fun inflateHeaderItem(
        inflater: LayoutInflater,
        item: MenuItem,
        index: Int
    ): View {
        // Passing false borrows the container's layout params without attaching, because the
        // caller adds the view itself.
        val view = inflater.inflate(
            R.layout.item_header,
            headerItemsContainer,
            false
        )

        val contentView: TextView = view.findViewById(com.weltalia.rational.appstore.R.id.contentView)

        contentView.text = item.label.asHtml()

        view.setOnClickListener {
            // With no active controller the tap does nothing.
            SessionController.activeController?.triggerEvent(
                "menuItemSelected",
                index
            )
        }
        return view
    }
}
