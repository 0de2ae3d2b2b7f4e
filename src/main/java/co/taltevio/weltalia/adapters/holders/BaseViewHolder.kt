/*
 * Abstract RecyclerView holder whose subclasses fill their view from one item of type T.
 */
package co.taltevio.weltalia.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder<in T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindItem(item: T)
}
