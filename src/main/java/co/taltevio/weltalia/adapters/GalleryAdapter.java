package co.taltevio.weltalia.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.SimpleItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.js.ListAble;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.models.ListItem;
import co.taltevio.weltalia.models.PresenterItem;
import co.taltevio.weltalia.resource.FilePresenter;

import timber.log.Timber;

/**
 * Grid of the gallery's files: one cell per item of a ListItemAdapter, showing the item's
 * FilePresenter. The adapter's data changes refresh the whole grid.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Told which presenter was tapped and its position in the ListItemAdapter.
     */
    public interface ItemClickListener {
        void onItemSelected(FilePresenter filePresenter, int position);
    }

    /**
     * The count and items are read from this adapter on every bind; the grid keeps no copy.
     */
    private final ListItemAdapter adapter;
    private ItemClickListener itemClickListener;

    /**
     * Data-change callbacks can arrive off the main thread, so the refresh runs inside
     * JsHelper.runOnUiThread. setAdapterConsumer replaces any consumer set before.
     */
    public GalleryAdapter(ListItemAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setAdapterConsumer(new SimpleItemAdapterConsumer() {
            @Override
            public void notifyDataChanged() {
                JsHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The presenter may be null for an item of another type; the tap handler below then
        // ignores the cell.
        final FilePresenter presenter = getPresenter(adapter.getItem(position));
        holder.bindItem(presenter);

        // A new listener is set on each bind, capturing this item's presenter; the reported
        // position is read from the holder at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is used, since rows may shift after binding.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION means the item was removed or the data reloaded since binding, so
                // such a tap is dropped.
                if (itemClickListener != null && presenter != null && adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemSelected(presenter, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    /**
     * The gallery's items are FilePresenters; a PresenterItem gives its image and a ListItem its
     * primary icon.
     */
    @Nullable
    private FilePresenter getPresenter(ListAble item) {
        // Checked first, since an item may itself be the presenter.
        if (item instanceof FilePresenter) {
            return (FilePresenter) item;
        } else if (item instanceof PresenterItem) {
            return ((PresenterItem) item).getImage();
        } else if (item instanceof ListItem) {
            return ((ListItem) item).getPrimaryIcon();
        }
        Timber.e("GalleryAdapter: item without a FilePresenter: %s", item);
        return null;
    }

    /**
     * Uses the grid_item cell: the presenter in contentImageView, without overlay or multiselect.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final PresenterImageView contentImageView;
        private final View overlayImageView;
        private final View overlayMultiSelect;

        ViewHolder(View itemView) {
            super(itemView);
            contentImageView = itemView.findViewById(R.id.contentImageView);
            overlayImageView = itemView.findViewById(R.id.overlayImageView);
            overlayMultiSelect = itemView.findViewById(R.id.overlayMultiSelect);
        }

        void bindItem(@Nullable FilePresenter presenter) {
            // grid_item's overlays are hidden on every bind; this grid never shows them.
            overlayImageView.setVisibility(View.GONE);
            overlayMultiSelect.setVisibility(View.GONE);
            if (presenter != null) {
                contentImageView.setPresenter(presenter);
            }
        }
    }
}
