/*
 * Binds a ListItem as a non-selectable separator that shows only the item's content through asHtml
 * and ignores the multiselect flag.
 */
package co.taltevio.weltalia.adapters.holders

import android.view.View
import android.widget.TextView
import co.taltevio.weltalia.R
import co.taltevio.weltalia.extensions.asHtml
import co.taltevio.weltalia.models.ListItem

internal class SeparatorViewHolder(view: View) :
        ListCardViewHolder<ListItem>(view, false) {

    override fun bindItem(item: ListItem, isMultiselected: Boolean) {
        itemView.findViewById<TextView>(R.id.contentView).apply {
            text = item.content.asHtml()
        }
    }
}
