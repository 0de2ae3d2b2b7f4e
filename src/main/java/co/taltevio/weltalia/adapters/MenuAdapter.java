/*
 * Lists navigation drawer menu items in a BaseAdapter. It keeps only non-parent items, and in
 * contexts other than POST_LOGIN only items in the DEFAULT location. Each kept item is wrapped
 * with its index in the source list, and that index is also the row id. Each row view subscribes
 * to its current item's change events and redraws the whole list when any of them fires.
 */
package co.taltevio.weltalia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.interfaces.NavigationDrawer;
import co.taltevio.weltalia.models.ChangeEvent;
import co.taltevio.weltalia.models.MenuItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MenuAdapter extends BaseAdapter {

    private NavigationDrawer.Context context;
    private List<ItemWrapper> items;

    public MenuAdapter(List<MenuItem> items, NavigationDrawer.Context context) {
        this.context = context;
        mapItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemWrapper getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's index in the unfiltered source list, so filtered-out items leave
        // gaps. Example: source [parent, A, B] yields rows A and B with ids 1 and 2.
        return items.get(position).jsItemPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_navigation_drawer, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = convertView;
            // The holder comes from the tag that the ViewHolder constructor set, so a recycled
            // view must have been inflated by this adapter.
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = getItem(position).item;
        holder.label.setText(item.getLabel());

        if (item.getIcon() != null) {
            holder.icon.setPresenter(item.getIcon());
        }

        // The view's previous subscription is disposed before subscribing to the item it now shows.
        if (holder.subscription != null) {
            holder.subscription.dispose();
        }
        holder.subscription = item.getObservable().subscribeWith(new DisposableObserver<ChangeEvent>() {
            @Override
            public void onNext(ChangeEvent e) {
                notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onComplete() {
                // do nothing
            }
        });

        return view;
    }

    public void setContext(NavigationDrawer.Context context) {
        // Filtering happens only in mapItems, so a new context redraws the current rows but keeps
        // the old filter until setItems is called.
        this.context = context;
        notifyDataSetChanged();
    }

    public void setItems(List<MenuItem> items) {
        mapItems(items);
        notifyDataSetChanged();
    }

    private void mapItems(List<MenuItem> menuItems) {
        items = new ArrayList<>();
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            // mapItems reads this.context, so the context must be assigned before mapItems runs;
            // the constructor does this.
            if (item.isNotParent() && (this.context == NavigationDrawer.Context.POST_LOGIN || item.getLocation() == MenuItem.Location.DEFAULT)) {
                items.add(new ItemWrapper(item, i));
            }
        }
    }

    private class ItemWrapper {
        MenuItem item;
        int jsItemPosition;

        ItemWrapper(MenuItem item, int jsItemPosition) {
            this.item = item;
            this.jsItemPosition = jsItemPosition;
        }
    }

    protected class ViewHolder {

        @BindView(R.id.image_menu_item)
        PresenterImageView icon;
        @BindView(R.id.text_menu_item)
        TextView label;
        Disposable subscription;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // Storing the holder as the view's tag lets getView reuse it when the view comes back
            // as convertView.
            view.setTag(this);
        }
    }

}
