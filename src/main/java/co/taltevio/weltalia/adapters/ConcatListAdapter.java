/*
 * A JavaScript-visible adapter that merges the items of several sub-adapters into one sorted list.
 * Each sub-adapter receives the shared internal consumer, which turns its change notifications
 * into events on a subject. Throttled events rebuild the merged list from every sub-adapter, sort
 * it and swap it in, then notify the consumer set from script. getItem, getItems and getCount read
 * the current list without locks.
 */
package co.taltevio.weltalia.adapters;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.ItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.SimpleItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.js.ListAble;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.models.ChangeEvent;
import co.taltevio.weltalia.models.ListItem;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;

import timber.log.Timber;

public class ConcatListAdapter extends ScriptableObject implements ListItemAdapter {

    /**
     * Carries change signals only; the ChangeEvent payload is never read.
     */
    private PublishSubject<ChangeEvent> changeSubject = PublishSubject.create();

    /**
     * Set from script and notified after each rebuild; null until setAdapterConsumer is called.
     */
    private ItemAdapterConsumer itemAdapterConsumer;

    private boolean reverseSortOrder;

    /**
     * The list is replaced whole and never changed after it is published. Volatile makes a list
     * built on the timer thread visible to readers on other threads.
     */
    private volatile List<ListItem> items = new ArrayList<>();

    private final List<ListItemAdapter> subAdapters = new ArrayList<>();

    /**
     * The single consumer handed to every sub-adapter; any sub-adapter's change feeds the same
     * throttled stream.
     */
    private ItemAdapterConsumer consumer = new SimpleItemAdapterConsumer() {
        @Override
        public void notifyDataChanged() {
            changeSubject.onNext(ChangeEvent.getInstance());
        }
    };

    public ConcatListAdapter() {
        // throttleLatest with an integer period of 16 ms (1000 / 60) rebuilds at most about 60
        // times a second: the first change at once on the caller's thread, then only the last
        // change in each window on the timer thread. Its timer runs only while changes come, so an
        // adapter that is no longer used keeps no timer.
        changeSubject.throttleLatest(1000 / 60, TimeUnit.MILLISECONDS).subscribe(new DisposableObserver<ChangeEvent>() {
            @Override
            public void onNext(ChangeEvent value) {
                // Builds a fresh list so a reader holding the old one never sees a half-built
                // list.
                List<ListItem> newItems = new ArrayList<>();
                synchronized (subAdapters) {
                    for (ListItemAdapter adapter : subAdapters) {
                        List<ListAble> subItems = adapter.getItems();
                        // The raw cast requires each sub-adapter's items to be ListItem objects;
                        // sorting then uses ListItem's natural order.
                        newItems.addAll((List) subItems);
                    }
                }

                // Sub-adapters yielding c, a and b merge in that order, then sort to a, b, c, or
                // to c, b, a when reverse sort is set.
                if (reverseSortOrder) {
                    Collections.sort(newItems, Collections.<ListItem>reverseOrder());
                } else {
                    Collections.sort(newItems);
                }
                items = newItems;
                // The consumer is notified only after the swap, so it reads the new list.
                if (itemAdapterConsumer != null) {
                    itemAdapterConsumer.notifyDataChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @SuppressWarnings("unused")
    @Override
    @JSFunction
    public void setAdapterConsumer(Object consumer) {
        // Throws ClassCastException if the script passes an object that does not implement
        // ItemAdapterConsumer.
        this.itemAdapterConsumer = (ItemAdapterConsumer) consumer;
    }

    @Override
    public void nextPage() {
        // nop
    }

    @Override
    public ListItem getItem(int index) {
        List<ListItem> current = items;
        // The list is read once, so the bounds check and get use the same snapshot. An
        // out-of-range index logs an error and returns a new empty ListItem instead of throwing.
        if (index >= 0 && index < current.size()) {
            return current.get(index);
        } else {
            Timber.e("Returning Dummy item.");
            return new ListItem();
        }
    }

    @SuppressWarnings("unused")
    @Override
    @JSFunction
    public List getItems() {
        // Returns the current list; the next rebuild replaces it with a new one.
        return items;
    }

    @SuppressWarnings("unused")
    @Override
    @JSFunction
    public int getCount() {
        return items.size();
    }

    @SuppressWarnings("unused")
    @Override
    @JSFunction
    public void filter(String str) {
        // Filtering is delegated; any change to the merged list arrives later through the
        // sub-adapters' notifications.
        for (ListItemAdapter adapter : subAdapters) {
            adapter.filter(str);
        }
    }

    @SuppressWarnings("unused")
    @JSFunction
    public void addSubAdapter(Object adapter) {
        // Script calls convert the argument to a ListItemAdapter and always request a rebuild.
        addSubAdapter((ListItemAdapter) JsHelper.jsToJava(adapter, ListItemAdapter.class), true);
    }

    public void addSubAdapter(ListItemAdapter adapter, boolean triggerChanges) {
        // Adding under the same lock as the rebuild keeps a rebuild from iterating a list that is
        // changing.
        synchronized (subAdapters) {
            subAdapters.add(adapter);
        }
        // With triggerChanges false, the new sub-adapter's items appear only after the next change
        // from any sub-adapter.
        adapter.setAdapterConsumer(consumer);
        if (triggerChanges) {
            consumer.notifyDataChanged();
        }
    }

    @SuppressWarnings("unused")
    @JSFunction
    public void setReverseSort(boolean reverseSortOrder) {
        this.reverseSortOrder = reverseSortOrder;
        // An empty merged list requests no rebuild; the new order then takes effect at the next
        // change.
        if (!items.isEmpty()) {
            consumer.notifyDataChanged();
        }
    }

    @Override
    public String getClassName() {
        // Rhino uses this as the script-visible class name.
        return "_ConcatListAdapter";
    }
}
