package co.taltevio.weltalia.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.taltevio.weltalia.R;

/**
 * Adds the same margin on every side of each item, so neighbouring items are twice the margin
 * apart.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public MarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_cell_horizontal);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With a 4px margin, for example, neighbours sit 8px apart and the outer items sit 4px
        // from the RecyclerView's edges.
        outRect.set(margin, margin, margin, margin);
    }
}
