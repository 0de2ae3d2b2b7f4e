/*
 * Routes every per-item update, deletion and addition notice from ItemAdapterConsumer into one
 * notifyDataChanged call. Subclasses then only need a full refresh, and indices, including null
 * arrays, are ignored.
 */
package co.taltevio.weltalia.interfaces

abstract class SimpleItemAdapterConsumer : ItemAdapterConsumer {

    override fun notifyItemUpdated(index: Int) {
        notifyDataChanged()
    }

    override fun notifyItemsUpdated(indices: IntArray?) {
        notifyDataChanged()
    }

    override fun notifyItemDeleted(index: Int) {
        notifyDataChanged()
    }

    override fun notifyItemsDeleted(indices: IntArray?) {
        notifyDataChanged()
    }

    override fun notifyItemAdded(index: Int) {
        notifyDataChanged()
    }
}
