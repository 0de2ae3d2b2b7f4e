/*
 * Binds a ListItem into a MessageView bubble, choosing its side, text, media and footer from the
 * item.
 */
package co.taltevio.weltalia.adapters.holders

import android.view.View
import android.widget.FrameLayout
import co.taltevio.weltalia.R
import co.taltevio.weltalia.custom.views.MessageBubbleDrawable
import co.taltevio.weltalia.enums.ListViewType
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.models.ListItem
import co.taltevio.weltalia.views.MessageView

internal class MessageViewHolder(view: View) :
        ListCardViewHolder<ListItem>(view, true) {

    override fun bindItem(item: ListItem, isMultiselected: Boolean) {
        itemView.findViewById<FrameLayout>(R.id.overlayMultiSelect).isVisible = isMultiselected

        itemView.findViewById<MessageView>(R.id.messageViewContainer).apply {
            // Only the two left bubble types draw on the left. Every other item type gets a right
            // bubble.
            setGravity(if (item.itemType == ListViewType.MESSAGE_BUBBLE_LEFT.viewType() ||
                    item.itemType == ListViewType.MEDIA_BUBBLE_LEFT.viewType())
                MessageBubbleDrawable.MessageBubbleGravity.LEFT else MessageBubbleDrawable.MessageBubbleGravity.RIGHT)
            setMessageVisibility(item.hasContent())
            setContent(item.content)
            setMediaVisibility(item.hasPrimaryIcon())
            setMedia(item.primaryIcon)
            // The footer shows when the item has its own footer, or has both a preheading and a
            // heading to build one from.
            setFooterVisibility(item.hasFooter() || (item.hasPreheading() && item.hasHeading()))
            if (item.hasFooter()) {
                setFooter(item.footer)
            } else {
                // Joins the preheading, the message_by_text string and the heading with spaces.
                // This text is set even when the footer is hidden.
                setFooter(item.preheading + " " +
                        context.getString(R.string.message_by_text) + " " + item.heading)
            }
        }
    }
}
