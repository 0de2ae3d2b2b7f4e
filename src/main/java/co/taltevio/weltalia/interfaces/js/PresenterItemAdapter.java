/*
 * Data source of presenter items that can add, remove and replace its data. It registers and
 * unregisters consumers typed as Object. It may stand for a section, which has a header string.
 */
package co.taltevio.weltalia.interfaces.js;

import co.taltevio.weltalia.models.PresenterItem;

import java.util.ArrayList;

public interface PresenterItemAdapter {

    int getCount();

    ListAble getItem(int position);

    void removeItem(int position);

    void addAdapterConsumer(Object itemAdapterConsumer);

    void addItem(Object presenterItem);

    ArrayList<PresenterItem> getItems();

    void setData(Object data);

    void removeAdapterConsumer(Object itemAdapterConsumer);

    boolean getIsSection();

    String getSectionHeader();
}
