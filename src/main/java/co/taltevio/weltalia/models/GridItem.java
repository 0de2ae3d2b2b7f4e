/*
 * Identifies one grid cell by its view type plus an adapter index and an item index. Each view
 * type carries the layout resource to inflate for it.
 */
package co.taltevio.weltalia.models;

import co.taltevio.weltalia.R;

public class GridItem {

    private final ViewType type;
    private final int adapterIndex;
    private final int itemIndex;

    public GridItem(ViewType type, int adapterIndex, int itemIndex) {
        this.type = type;
        this.adapterIndex = adapterIndex;
        this.itemIndex = itemIndex;
    }

    public ViewType getType() {
        return type;
    }

    public int getAdapterIndex() {
        return adapterIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public enum ViewType {
        HEADER(R.layout.grid_header),
        ITEM(R.layout.grid_item);

        private final int layoutResId;

        ViewType(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        /**
         * Layout to inflate for cells of this type.
         */
        public int getLayoutResId() {
            return layoutResId;
        }
    }
}
