/*
 * Abstract RecyclerView holder that binds one item of type T with a multiselect flag, and carries
 * a fixed selectable flag that each subclass passes in.
 */
package co.taltevio.weltalia.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ListCardViewHolder<in T>(view: View, val selectable: Boolean) : RecyclerView.ViewHolder(view) {
    abstract fun bindItem(item: T, isMultiselected: Boolean = false)
}
