/*
 * Flattens a list of presenter adapters into one RecyclerView grid: a header row before each
 * adapter marked as a section, then one row per item in that adapter. The items list maps each
 * grid position to an adapter index and an item index, and it is rebuilt whenever an adapter
 * reports a change through the shared consumer, which reposts the work to the UI thread. Tapping
 * an item opens it or, in multiselect mode, selects it through the MultiselectAdapter, whose reset
 * and select-all callbacks redraw the whole grid. Each bound item holder keeps one change
 * subscription, which is replaced on rebind and disposed on recycle.
 */
package co.taltevio.weltalia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.extensions.ViewUtils;
import co.taltevio.weltalia.feature.multiselect.MultiselectAdapter;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.ItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.OnItemClickListener;
import co.taltevio.weltalia.interfaces.SimpleItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;
import co.taltevio.weltalia.models.ChangeEvent;
import co.taltevio.weltalia.models.GridItem;
import co.taltevio.weltalia.models.PresenterItem;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class GridCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PresenterItemAdapter> adapters;
    /**
     * Position p maps to items.get(p). Example: adapter A is a section with 2 items and adapter B
     * is not a section with 1 item, giving [HEADER(0,0), ITEM(0,0), ITEM(0,1), ITEM(1,0)], so
     * getItemCount is 4.
     */
    private List<GridItem> items = new ArrayList<>();

    private final OnItemClickListener<PresenterItem> onItemClickListener;
    private MultiselectAdapter<PresenterItem> multiselectAdapter;
    /**
     * After a reset every row is redrawn, so each holder's overlay is recomputed from the
     * selection state.
     */
    private final MultiselectAdapter.ResetListener onMultiselectResetListener = new MultiselectAdapter.ResetListener() {
        @Override
        public void onReset() {
            notifyDataSetChanged();
        }
    };

    /**
     * Collects every item of every adapter, not only the visible rows, and passes them to the
     * multiselect adapter in one call. All rows are then redrawn so their overlays show.
     */
    private final MultiselectAdapter.OnSelectAllListener onSelectAllListener = new MultiselectAdapter.OnSelectAllListener() {
        @Override
        public void onSelectAll() {
            List<PresenterItem> selectedItems = new ArrayList<>();
            for (PresenterItemAdapter adapter : adapters) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    selectedItems.add((PresenterItem) adapter.getItem(i));
                }
            }
            multiselectAdapter.itemsSelected(selectedItems);
            notifyDataSetChanged();
        }
    };

    /**
     * One consumer instance is registered with every adapter. Change notices are posted to the UI
     * thread so the items rebuild and the RecyclerView notification happen together there.
     */
    private ItemAdapterConsumer consumer = new SimpleItemAdapterConsumer() {
        @Override
        public void notifyDataChanged() {
            JsHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeAdapterItems();
                    notifyDataSetChanged();
                }
            });
        }
    };

    public GridCardAdapter(List<PresenterItemAdapter> adapters, MultiselectAdapter<PresenterItem> multiselectAdapter, OnItemClickListener<PresenterItem> onItemClickListener) {
        this.adapters = adapters;
        this.multiselectAdapter = multiselectAdapter;
        // Installing both listeners here replaces any listeners the multiselect adapter held
        // before.
        this.multiselectAdapter.setOnResetListener(onMultiselectResetListener);
        this.multiselectAdapter.setOnSelectAllListener(onSelectAllListener);
        this.onItemClickListener = onItemClickListener;

        // This order is needed: registerConsumer reads the adapters field assigned above, and the
        // rows are built before the first layout asks for a count.
        registerConsumer();
        initializeAdapterItems();
    }

    /**
     * Rebuilds the rows for the new list but does not call notifyDataSetChanged, so the caller
     * must refresh the view.
     */
    public void setAdapters(List<PresenterItemAdapter> adapters) {
        this.adapters = adapters;
        registerConsumer();
        initializeAdapterItems();
    }

    private void registerConsumer() {
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).addAdapterConsumer(consumer);
        }
    }

    private void initializeAdapterItems() {
        // Clearing first lets repeated rebuilds replace the rows instead of appending to them.
        items.clear();
        for (int i = 0; i < adapters.size(); i++) {
            PresenterItemAdapter adapter = adapters.get(i);

            if (adapter.getIsSection()) {
                // A header stores item index 0 only to fill the slot; bindHeaderViewHolder reads
                // just the adapter index.
                items.add(new GridItem(GridItem.ViewType.HEADER, i, 0));
            }

            for (int j = 0; j < adapter.getCount(); j++) {
                items.add(new GridItem(GridItem.ViewType.ITEM, i, j));
            }
        }
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // The view type is the GridItem type's layout resource id, the same value getItemViewType
        // returns, so both methods must keep that mapping. Any other value throws.
        if (GridItem.ViewType.HEADER.getLayoutResId() == viewType) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_header, parent, false));
        } else if (GridItem.ViewType.ITEM.getLayoutResId() == viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false));
        } else {
            throw new RuntimeException("Unknown viewType in GridCardAdapter!");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().getLayoutResId();
    }

    public List<PresenterItem> getSelectedItems() {
        return multiselectAdapter.getSelectedItems();
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder(position, (HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            bindItemViewHolder(position, (ItemViewHolder) holder);
        }
    }

    /**
     * Resolves the flat position to its adapter and item, then casts the item to PresenterItem.
     */
    private void bindItemViewHolder(int position, final ItemViewHolder itemViewHolder) {
        int adapterIndex = items.get(position).getAdapterIndex();
        int itemIndex = items.get(position).getItemIndex();
        final PresenterItem item = (PresenterItem) adapters.get(adapterIndex).getItem(itemIndex);

        itemViewHolder.bindItem(item, multiselectAdapter.isItemSelected(item));

        // The previous subscription is disposed on every bind, so a recycled holder only gets
        // change events for the item it currently shows.
        if (itemViewHolder.itemChangeObserver != null) {
            itemViewHolder.itemChangeObserver.dispose();
        }
        itemViewHolder.itemChangeObserver = new DisposableObserver<ChangeEvent>() {
            @Override
            public void onNext(ChangeEvent itemChanged) {
                // Uses the holder's current adapter position instead of the position it was bound
                // at, since rows can shift after binding.
                notifyItemChanged(itemViewHolder.getAdapterPosition());
            }

            @Override
            public void onError(Throwable throwable) {
                Timber.e(throwable);
            }

            @Override
            public void onComplete() {
                // do nothing
            }
        };
        item.getItemChangeObservable().subscribe(itemViewHolder.itemChangeObserver);

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multiselect mode a tap passes the item to itemSelected and then sets this
                // row's overlay from the resulting selection state, without rebinding the row.
                if (multiselectAdapter.isMultiselectModeActive()) {
                    multiselectAdapter.itemSelected(item);
                    ViewUtils.setVisible(itemViewHolder.overlayMultiSelect, multiselectAdapter.isItemSelected(item));

                } else {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
        itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts selection only outside multiselect mode and only when at
                // least one multiselect action exists; otherwise the event is left unconsumed.
                if (multiselectAdapter.isMultiselectModeActive() || multiselectAdapter.getMultiselectActions().isEmpty()) {
                    return false;
                }
                multiselectAdapter.itemSelected(item);
                itemViewHolder.overlayMultiSelect.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    private void bindHeaderViewHolder(int position, HeaderViewHolder holder) {
        int adapterIndex = items.get(position).getAdapterIndex();
        holder.bindItem(adapters.get(adapterIndex));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(@NotNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Disposing here stops a detached holder from calling notifyItemChanged for an item it no
        // longer shows.
        if (holder instanceof ItemViewHolder && ((ItemViewHolder) holder).itemChangeObserver != null) {
            ((ItemViewHolder) holder).itemChangeObserver.dispose();
            ((ItemViewHolder) holder).itemChangeObserver = null;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.contentImageView)
        PresenterImageView contentImageView;
        @BindView(R.id.overlayImageView)
        PresenterImageView overlayImageView;
        @BindView(com.weltalia.rational.appstore.R.id.overlayMultiSelect)
        View overlayMultiSelect;
        /**
         * The subscription to the bound item's change events. It is null before the first bind and
         * after the holder is recycled.
         */
        DisposableObserver<ChangeEvent> itemChangeObserver;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(PresenterItem item, boolean isItemSelected) {
            // A null item skips the image updates, but the selection overlay is always set from
            // isItemSelected.
            if (item != null) {
                if (item.getImage() != null) {
                    this.contentImageView.setPresenter(item.getImage());
                }
                if (item.getOverlayImage() != null) {
                    this.overlayImageView.setVisibility(View.VISIBLE);
                    this.overlayImageView.setPresenter(item.getOverlayImage());
                } else {
                    this.overlayImageView.setVisibility(View.GONE);
                }
            }
            this.overlayMultiSelect.setVisibility(isItemSelected ? View.VISIBLE : View.GONE);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sectionNameView)
        TextView sectionNameView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(PresenterItemAdapter adapter) {
            // The header text comes from the section adapter itself, not from any of its items.
            sectionNameView.setText(adapter.getSectionHeader());
        }
    }

}
