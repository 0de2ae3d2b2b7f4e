/*
 * Binds a ListItem as a non-selectable status row: the primary icon goes into the image view and
 * the content, through asHtml, into the text view, while the multiselect flag is ignored.
 */
package co.taltevio.weltalia.adapters.holders

import android.view.View
import android.widget.TextView
import co.taltevio.weltalia.R
import co.taltevio.weltalia.custom.views.PresenterImageView
import co.taltevio.weltalia.extensions.asHtml
import co.taltevio.weltalia.models.ListItem

internal class StatusViewHolder(view: View) : ListCardViewHolder<ListItem>(view, false) {

    override fun bindItem(item: ListItem, isMultiselected: Boolean) {
        itemView.findViewById<PresenterImageView>(R.id.imageView).setPresenter(item.primaryIcon)
        itemView.findViewById<TextView>(R.id.textView).apply {
            text = item.content.asHtml()
        }
    }
}
