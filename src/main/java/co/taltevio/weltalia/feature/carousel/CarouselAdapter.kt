/*
 * Adapts a PresenterItemAdapter to a RecyclerView carousel, picking a snap, scroll or fallback
 * item layout for each item and binding each PresenterItem to a matching view holder. The item
 * count is cached and refreshed only when the wrapped adapter reports a change, on the UI thread,
 * followed by a full refresh and the optional data-changed listener. Each bound holder keeps a
 * subscription to its item's change stream that redraws its row. The selected index decides which
 * scroll row is drawn as activated.
 */
package co.taltevio.weltalia.feature.carousel

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import co.taltevio.weltalia.R
import co.taltevio.weltalia.enums.FieldType
import co.taltevio.weltalia.interfaces.DataChangedListener
import co.taltevio.weltalia.interfaces.OnItemClickListener
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter
import co.taltevio.weltalia.models.ChangeEvent
import co.taltevio.weltalia.models.PresenterItem

import io.reactivex.observers.DisposableObserver

import timber.log.Timber

import co.taltevio.weltalia.helpers.JsHelper
import co.taltevio.weltalia.interfaces.SimpleItemAdapterConsumer

class CarouselAdapter(private val presenterItemAdapter: PresenterItemAdapter,
                      private val carouselType: FieldType,
                      private val onItemClickListener: OnItemClickListener<Int>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dataChangedListener: DataChangedListener? = null
    /**
     * Starts at 0, so in scroll mode the first item is drawn as selected until setSelectedIndex
     * picks another.
     */
    private var selectedIndex = 0


    // Item count is cached and only refreshed when the underlying adapter reports a data change
    private var cachedAdapterCount: Int = 0

    /**
     * Holds one change subscription per view holder; an entry is disposed and replaced when that
     * holder is bound again.
     */
    private val itemSubscriptions = mutableMapOf<RecyclerView.ViewHolder, DisposableObserver<ChangeEvent>>()

    init {
        // Read once here so getItemCount has a size before the first change notification arrives.
        cachedAdapterCount = presenterItemAdapter.count

        presenterItemAdapter.addAdapterConsumer(object : SimpleItemAdapterConsumer() {
            override fun notifyDataChanged() {
                // The count is stored on the UI thread together with the refresh so the list reads
                // the new size.
                JsHelper.runOnUiThread(Runnable {
                    this@CarouselAdapter.cachedAdapterCount = presenterItemAdapter.count
                    notifyDataSetChanged()
                    // Called after the refresh so the listener sees the new count; nothing happens
                    // if no listener was set.
                    dataChangedListener?.onDataChanged()
                })
            }
        })
    }

    fun getItem(index: Int): Any {
        return presenterItemAdapter.getItem(index)
    }

    override fun getItemCount(): Int {
        return cachedAdapterCount
    }

    /**
     * The view type is the layout id itself, which onCreateViewHolder inflates directly.
     */
    override fun getItemViewType(position: Int): Int {
        when (carouselType) {
            FieldType.CAROUSEL_SNAP -> {
                val item = presenterItemAdapter.getItem(position) as PresenterItem
                return if (isFallbackItem(item)) R.layout.item_carousel_snap_fallback else R.layout.item_carousel_snap
            }
            FieldType.CAROUSEL_SCROLL -> return R.layout.item_carousel_scroll
            else -> return R.layout.item_carousel_scroll
        }
    }

    // Files that are not image, audio or video are shown with the fallback view
    private fun isFallbackItem(item: PresenterItem?): Boolean =
        item?.image?.let { image ->
            val contentType: String = image.contentType
            // For example, "image/png" keeps the snap layout, "application/pdf" selects the
            // fallback, and an item without an image is never a fallback.
            contentType.run {
                !startsWith("image/") && !startsWith("audio/") && !startsWith("video/")
            }
        } ?: false

    /**
     * Every bind disposes the holder's previous subscription before adding a new one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val presenterItem = presenterItemAdapter.getItem(position) as PresenterItem
        itemSubscriptions.remove(holder)?.dispose()
        itemSubscriptions[holder] = presenterItem.itemChangeObservable.subscribeWith(object : DisposableObserver<ChangeEvent>() {
            override fun onNext(changeEvent: ChangeEvent) {
                // Uses the holder's position when the event arrives, since the holder may have
                // moved after it was bound.
                notifyItemChanged(holder.adapterPosition)
            }

            override fun onError(e: Throwable) {
                Timber.e(e)
            }

            override fun onComplete() {

            }
        })
        holder.itemView.setOnClickListener { onItemClickListener.onItemClick(holder.adapterPosition) }

        // Fallback holders exist only for snap items; for a carousel type other than snap or
        // scroll, a default holder gets the subscription and click listener but no item binding.
        if (holder is DefaultCarouselViewHolder && carouselType === FieldType.CAROUSEL_SNAP) {
            holder.bindSnapItem(presenterItem)
        } else if (holder is DefaultCarouselViewHolder && carouselType === FieldType.CAROUSEL_SCROLL) {
            holder.bindScrollItem(presenterItem, position == selectedIndex)
        } else if (holder is FallbackCarouselViewHolder) {
            holder.bindItem(presenterItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            // Snap and scroll layouts both use DefaultCarouselViewHolder; only the fallback layout
            // gets its own holder.
            R.layout.item_carousel_snap_fallback -> FallbackCarouselViewHolder(view)
            else -> DefaultCarouselViewHolder(view)
        }
    }

    fun setDataChangedListener(dataChangedListener: DataChangedListener) {
        this.dataChangedListener = dataChangedListener
    }

    fun setSelectedIndex(selectedIndex: Int) {
        val oldIndex = this.selectedIndex
        this.selectedIndex = selectedIndex
        // Rows are redrawn only when the index changes; for example, going from 0 to 3 refreshes
        // items 0 and 3.
        if (oldIndex != selectedIndex) {
            notifyItemChanged(oldIndex)
            notifyItemChanged(selectedIndex)
        }
    }

}
