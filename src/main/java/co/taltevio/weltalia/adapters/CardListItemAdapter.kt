/*
 * Shows the items of a ListItemAdapter supplied from the JS side as RecyclerView cards, with
 * multiselect, drag-to-reorder and drag-to-merge. Setting jsAdapter registers an AdapterConsumer.
 * Its notifyDataChanged caches the item count on the UI thread and refreshes the list, while items
 * themselves are fetched lazily through getItem. Each bound item's observable is subscribed so
 * that a change redraws its row, and that subscription is disposed on rebind or recycle. Touch
 * callbacks go through itemTouchHelperAdapter, which shares targetViewHolder to highlight a merge
 * target and reports moves and merges by item id.
 */
package co.taltevio.weltalia.adapters

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.taltevio.weltalia.R
import co.taltevio.weltalia.adapters.holders.ListCardViewHolder
import co.taltevio.weltalia.adapters.holders.ListItemViewHolder
import co.taltevio.weltalia.adapters.holders.MessageViewHolder
import co.taltevio.weltalia.adapters.holders.SeparatorViewHolder
import co.taltevio.weltalia.adapters.holders.StatusViewHolder
import co.taltevio.weltalia.exceptions.UnknownException
import co.taltevio.weltalia.extensions.getColorCompat
import co.taltevio.weltalia.extensions.isVisible
import co.taltevio.weltalia.feature.multiselect.MultiselectAdapter
import co.taltevio.weltalia.helpers.JsHelper
import co.taltevio.weltalia.interfaces.OnDragStartListener
import co.taltevio.weltalia.interfaces.OnItemClickListener
import co.taltevio.weltalia.interfaces.OnItemLongClickListener
import co.taltevio.weltalia.interfaces.SimpleItemAdapterConsumer
import co.taltevio.weltalia.interfaces.js.ListItemAdapter
import co.taltevio.weltalia.models.ChangeEvent
import co.taltevio.weltalia.models.ListItem
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import timber.log.Timber
import java.util.ArrayList

class CardListItemAdapter(
        dragStartListener: OnDragStartListener? = null,
        private val multiselectAdapter: MultiselectAdapter<ListItem>
) : RecyclerView.Adapter<ListCardViewHolder<ListItem>>(), ItemAdapter {

    /**
     * Setting this registers the consumer with the new adapter and refreshes right away; setting
     * null also refreshes, which leaves the cached count at 0.
     */
    var jsAdapter: ListItemAdapter? = null
        set(value) {
            field = value
            field?.setAdapterConsumer(consumer)
            consumer.notifyDataChanged()
        }
    var dataSetChangedListener: DataSetChangedListener? = null
    var mergeListener: MergeListener? = null
    var reorderListener: ReorderListener? = null
    var dragStartListener: OnDragStartListener? = null
    var onItemClickListener: OnItemClickListener<ListItem>? = null
    var onItemLongClickListener: OnItemLongClickListener<ListItem>? = null
    /**
     * Every bound item is appended here, and the list is cleared whenever the JS data reports a
     * change.
     */
    private val multiselectItems = ArrayList<ListItem>()
    /**
     * Keyed by holder so that a rebind or recycle can find and dispose that holder's earlier
     * subscription.
     */
    private val itemSubscriptions = HashMap<RecyclerView.ViewHolder, Disposable>()
    val itemTouchHelperAdapter: ItemTouchHelperAdapter
    /**
     * Read once from multiselectAdapter when this adapter is constructed, not on each access.
     */
    val selectedItems: List<ListItem>? = multiselectAdapter.selectedItems

    private val onMultiselectResetListener = MultiselectAdapter.ResetListener {
        notifyDataSetChanged()
    }

    /**
     * Walks jsAdapter.count directly rather than the cached count; if jsAdapter is null an empty
     * list is passed as the selection.
     */
    private val onSelectAllListener = MultiselectAdapter.OnSelectAllListener {
        val allItems = ArrayList<ListItem>()
        jsAdapter?.let { adapter ->
            for (i in 0 until adapter.count) {
                allItems.add(adapter.getItem(i) as ListItem)
            }
        }

        multiselectAdapter.itemsSelected(allItems)
        notifyDataSetChanged()
    }

    init {
        this.dragStartListener = dragStartListener
        multiselectAdapter.setOnResetListener(onMultiselectResetListener)
        multiselectAdapter.setOnSelectAllListener(onSelectAllListener)
        itemTouchHelperAdapter = object : ItemTouchHelperAdapter {

            // Reports only the final position of a drag; onMove has already animated the
            // intermediate steps.
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                resetMergeState()
                // This adapter never reorders the JS data itself, so getItem(fromPosition) still
                // returns the dragged item.
                reorderListener?.onItemMoved(getItem(fromPosition).getId(), fromPosition, toPosition)
            }

            override fun onMove(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onMerge(srcViewHolder: RecyclerView.ViewHolder, destViewHolder: RecyclerView.ViewHolder): Boolean {
                val mergeItem = getItem(srcViewHolder.adapterPosition)
                val targetItem = getItem(destViewHolder.adapterPosition)
                // Only a target whose acceptsMerge returns true is highlighted and remembered for
                // resetMergeState.
                if (targetItem.acceptsMerge(mergeItem)) {
                    // Highlight the item that would receive the merge
                    targetViewHolder = destViewHolder
                    destViewHolder.itemView.setBackgroundColor(Color.GREEN)
                    return true
                }

                return false
            }

            override fun onItemMerged(draggedItemPosition: Int, targetItemPosition: Int) {
                resetMergeState()
                mergeListener?.onItemMerge(getItem(draggedItemPosition).getId(), getItem(targetItemPosition).getId())
            }

            override fun resetMergeState() {
                // Does nothing when no target is highlighted; otherwise it restores the default
                // list background colour.
                targetViewHolder?.itemView?.let { itemView ->
                    itemView.setBackgroundColor(itemView.context.getColorCompat(R.color.listItem_default_background))
                }

                targetViewHolder = null
            }
        }
    }

    /**
     * Returns a blank ListItem when jsAdapter is null or the entry is not a ListItem, so callers
     * never get null; for example, before jsAdapter is set, getItem(0) is an empty item.
     */
    override fun getItem(position: Int): ListItem {
        return (jsAdapter?.getItem(position) as? ListItem) ?: ListItem()
    }

    /**
     * Linear equality scan over 0 until itemCount; a miss returns 0, which cannot be told apart
     * from the first position.
     */
    fun getItemPosition(listItem: ListItem): Int {
        return (0 until itemCount).firstOrNull { position ->
            jsAdapter?.getItem(position) == listItem
        } ?: 0
    }

    override fun getItemCount(): Int {
        // Uses the count cached on the UI thread, so RecyclerView sees a new count only together
        // with the matching notifyDataSetChanged.
        return cachedAdapterItemCount
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the layout resource id, so onCreateViewHolder inflates it directly and
        // maps it to a holder class.
        return getItem(position).listViewType.layoutResourceId()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListCardViewHolder<ListItem> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.list_item_default -> ListItemViewHolder(view)
            R.layout.list_item_message -> MessageViewHolder(view)
            R.layout.list_item_separator -> SeparatorViewHolder(view)
            R.layout.list_item_status -> StatusViewHolder(view)
            else -> throw IllegalStateException("Unknown viewType.")
        }
    }

    override fun onBindViewHolder(holder: ListCardViewHolder<ListItem>, position: Int) {
        val item = getItem(position)
        multiselectItems.add(item)

        // A new subscription is made on each bind; the holder's previous one is disposed first.
        itemSubscriptions.remove(holder)?.dispose()
        itemSubscriptions[holder] = item.observable.subscribeWith(object : DisposableObserver<ChangeEvent>() {
            override fun onNext(event: ChangeEvent) {
                // Uses the holder's current adapterPosition, not the bind-time position, since the
                // row may have moved since binding.
                notifyItemChanged(holder.adapterPosition)
            }

            override fun onError(e: Throwable?) {
                Timber.i(e ?: UnknownException("onError"))
            }

            override fun onComplete() {
                Timber.i("onComplete")
            }
        })

        holder.bindItem(item, multiselectAdapter.isItemSelected(item))

        if (holder is ListItemViewHolder) {
            // The drag handle is live only while merge or reorder is enabled; the setters rebind
            // every row so this is reapplied.
            holder.setDragListener(if (isMergeEnabled || isReorderEnabled) dragStartListener else null)
        }

        val view = holder.itemView

        view.setOnClickListener {
            // In multiselect mode a tap on a selectable row updates the selection and the overlay
            // in place, without a rebind; otherwise it is an ordinary click.
            if (multiselectAdapter.isMultiselectModeActive && holder.selectable) {
                multiselectAdapter.itemSelected(item)

                val overlay = view.findViewById<FrameLayout>(R.id.overlayMultiSelect)
                if (overlay != null) {
                    overlay.isVisible = multiselectAdapter.isItemSelected(item)
                }
            } else {
                onItemClickListener?.onItemClick(item)
            }
        }

        view.setOnLongClickListener {
            // A long press starts a selection only outside multiselect mode, on a selectable row,
            // and when actions exist; otherwise it goes to the long-click listener and returns
            // false, so the press is not consumed.
            if (multiselectAdapter.isMultiselectModeActive || !holder.selectable || multiselectAdapter.multiselectActions.isEmpty()) {
                onItemLongClickListener?.onItemLongClick(item)

                return@setOnLongClickListener false
            }

            multiselectAdapter.itemSelected(item)
            // Shown directly because the item was just selected.
            view.findViewById<FrameLayout>(R.id.overlayMultiSelect)?.visibility = View.VISIBLE

            return@setOnLongClickListener true
        }

        // Records the position at bind time, which a later move does not update.
        view.tag = position
    }

    override fun onViewRecycled(holder: ListCardViewHolder<ListItem>) {
        // Disposing here stops a recycled holder from being redrawn by its old item's events.
        itemSubscriptions.remove(holder)?.dispose()
        super.onViewRecycled(holder)
    }

    fun getIdsInOrder(): List<String> {
        // Ids follow display order, positions 0 until itemCount, and blank items contribute their
        // ids too.
        return List<String>(itemCount, { i ->
            getItem(i).getId()
        })
    }


    /**
     * Triggers a full rebind so each ListItemViewHolder gets or loses its drag listener.
     */
    fun setMergeEnabled(mergeEnabled: Boolean) {
        isMergeEnabled = mergeEnabled
        notifyDataSetChanged()
    }

    fun setReorderEnabled(reorderEnabled: Boolean) {
        isReorderEnabled = reorderEnabled
        notifyDataSetChanged()
    }

    private var targetViewHolder: RecyclerView.ViewHolder? = null
    private var isMergeEnabled: Boolean = false
    private var isReorderEnabled: Boolean = false
    /**
     * Written only inside the runnable posted by notifyDataChanged.
     */
    private var cachedAdapterItemCount = 0
    private val consumer = AdapterConsumer()

    private inner class AdapterConsumer : SimpleItemAdapterConsumer() {

        override fun notifyDataChanged() {
            // The list is cleared on the calling thread, while the count update and list refresh
            // are posted through JsHelper.runOnUiThread, because RecyclerView must be notified on
            // the main thread.
            multiselectItems.clear()
            JsHelper.runOnUiThread(Runnable {
                cachedAdapterItemCount = jsAdapter?.count ?: 0
                dataSetChangedListener?.onDataSetChanged(cachedAdapterItemCount)
                notifyDataSetChanged()
            })
        }
    }

    interface DataSetChangedListener {
        /**
         * Called with the new cached count after each refresh, before the list is redrawn.
         */
        fun onDataSetChanged(count: Int)
    }

    interface ReorderListener {
        /**
         * Carries the moved item's id with the drag's start and end positions.
         */
        fun onItemMoved(movedItemId: String, fromPosition: Int, toPosition: Int)
    }

    interface MergeListener {
        /**
         * Carries the ids of the dragged item and of the item that accepted it.
         */
        fun onItemMerge(draggedItemId: String, targetItemId: String)
    }
}
