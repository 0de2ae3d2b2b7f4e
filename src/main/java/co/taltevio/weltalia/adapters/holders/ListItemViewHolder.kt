/*
 * Binds a ListItem into a card with optional icons, preheading, heading, content, footer and a
 * table of cells. Each view is shown or hidden by whether the item has that part, and each field
 * is reset on every bind because holders are recycled. setDragListener is separate from binding
 * and ties the drag handle to an OnDragStartListener.
 */
package co.taltevio.weltalia.adapters.holders

import android.support.v7.widget.AppCompatTextView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TableLayout
import android.widget.TextView
import co.taltevio.weltalia.R
import co.taltevio.weltalia.custom.views.PresenterImageView
import co.taltevio.weltalia.enums.ListViewType
import co.taltevio.weltalia.extensions.asHtml
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.interfaces.OnDragStartListener
import co.taltevio.weltalia.models.ListItem

internal class ListItemViewHolder(view: View) :
        ListCardViewHolder<ListItem>(view, true) {

    override fun bindItem(item: ListItem, isMultiselected: Boolean) {
        itemView.findViewById<TableLayout>(R.id.tableContainer).removeAllViews()
        // The overlay marks the card as part of a multiselection.
        itemView.findViewById<FrameLayout>(R.id.overlayMultiSelect).isVisible = isMultiselected

        itemView.findViewById<PresenterImageView>(R.id.primaryIconView).apply {
            isVisible = item.hasPrimaryIcon()
            setPresenter(item.primaryIcon)
            // applyTintColor clears any earlier filter when this item's icon is not a tinted font
            // icon.
            applyTintColor(item)
            applyIconSize(item.primaryIcon)
            setCircleBackgroundColor(R.color.listItem_default_primaryIconBackground)
        }

        itemView.findViewById<PresenterImageView>(R.id.secondaryIconView).apply {
            isVisible = item.hasSecondaryIcon()
            setPresenter(item.secondaryIcon)
            applyIconSize(item.secondaryIcon)
            setCircleBackgroundColor(R.color.listItem_default_secondaryBackground)
        }

        itemView.findViewById<AppCompatTextView>(R.id.footerView).apply {
            val footerContent = item.joinFooterContent(itemView.context)
            // The footer is hidden whenever the joined footer text is empty.
            isVisible = footerContent.isNotEmpty()
            text = footerContent
        }

        itemView.findViewById<AppCompatTextView>(R.id.preheadingView).apply {
            isVisible = item.hasPreheading()
            text = item.preheading.asHtml()
            updateStyle(item.listViewType.preheadingTextStyle)
        }

        itemView.findViewById<AppCompatTextView>(R.id.headingView).apply {
            isVisible = item.hasHeading()
            text = item.heading.asHtml()
            updateStyle(item.listViewType.headingTextStyle)
        }

        itemView.findViewById<TextView>(R.id.contentView).apply {
            isVisible = item.hasContent()
            text = item.content.asHtml()
            updateStyle(item.listViewType.contentTextStyle)
            // Content is capped at five lines, whatever its text style.
            maxLines = 5
        }

        itemView.findViewById<TableLayout>(R.id.tableContainer).apply {
            removeAllViews()
            isVisible = item.hasTable()
            // Rows are bold when the item type matches either the BOLD or the BOLD2 view type.
            // Each row becomes a TableRow of single-line cells.
            item.table.forEach { row ->
                addView(row.toTableRowView(context, item.itemType == ListViewType.BOLD.viewType() ||
                                                    item.itemType == ListViewType.BOLD2.viewType()))
            }
        }
    }

    /**
     * The handle shows only when a listener is given. With null it is hidden, and the touch
     * listener does nothing.
     */
    fun setDragListener(onDragStartListener: OnDragStartListener?) {
        itemView.findViewById<PresenterImageView>(R.id.dragHandleView).apply {
            isVisible = onDragStartListener != null
            setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    // Fires on the first finger down, so a drag starts as soon as the handle is
                    // pressed.
                    onDragStartListener?.onDragStarted(this@ListItemViewHolder)
                }
                // Returning false leaves the touch unconsumed.
                false
            }
        }
    }
}
