package co.taltevio.weltalia.interfaces.js;

import java.util.List;

/**
 * The interface that should be implemented by all data sources
 */
public interface ListItemAdapter {
    /**
     * filter narrows items by a key and nextPage loads more; consumers are typed as Object.
     */
    int getCount();

    ListAble getItem(int position);

    List<ListAble> getItems();

    void filter(String key);

    void nextPage();

    void setAdapterConsumer(Object itemAdapterConsumer);
}
