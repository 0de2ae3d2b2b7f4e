/*
 * Grid layout manager that fits as many fixed-size columns as the width allows. It centers the
 * grid by splitting the leftover width into equal side padding on the RecyclerView.
 */
package co.taltevio.weltalia.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.taltevio.weltalia.R;

/**
 * Extended GridLayoutManager which calculates the span count
 * size will be static, width will be calculated
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {

    private final RecyclerView recyclerView;
    private final Context context;
    private int gridItemSize = 0;
    private boolean isFirst = true;

    public AutoFitGridLayoutManager(Context context, RecyclerView recyclerView) {
        super(context, 1);
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        // Keeps at least one column even when the width is smaller than an item. Example: width
        // 1080 and item size 300 give 3 spans and excess 180, so 90 padding on each side.
        int spanCount = Math.max(1, width / getGridItemSize());
        int excess = width - spanCount * getGridItemSize();
        recyclerView.setPadding(excess / 2, recyclerView.getPaddingTop(),
            excess / 2, recyclerView.getPaddingBottom());

        // Set before super.onMeasure so that this layout pass uses the new count.
        setSpanCount(spanCount);

        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    public int getGridItemSize() {
        // 0 marks the size as not yet loaded; the dimension is read once and then cached.
        if (gridItemSize == 0) {
            gridItemSize = (int) context.getResources().getDimension(R.dimen.grid_item_size);
        }
        return gridItemSize;
    }
}
