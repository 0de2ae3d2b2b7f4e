/*
 * Draws a divider under a list row when both its adapter item and the following item allow one,
 * reading item types from an ItemAdapter. getItemOffsets reserves the divider's height below every
 * row, whether or not a divider is drawn there. onDraw paints only between adjacent visible
 * children, so the last visible child gets none.
 */
package co.taltevio.weltalia.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.ItemAdapter;
import co.taltevio.weltalia.enums.ListViewType;

/**
 * Placing dividers below the item except for the last one.
 */
public class DividerItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * Loaded from R.drawable.list_divider; its intrinsic height sets both the reserved gap and the
     * drawn height.
     */
    private Drawable divider;
    private int dividerPadding;

    public DividerItemDecorator(Context context) {
        this(context, true);
    }

    public DividerItemDecorator(Context context, boolean useDividerPadding) {
        divider = ContextCompat.getDrawable(context, R.drawable.list_divider);
        if (useDividerPadding) {
            // The inset is applied only on the left edge; the right edge follows the parent's
            // padding.
            dividerPadding = context.getResources().getDimensionPixelSize(R.dimen.divider_inset);
        } else {
            dividerPadding = 0;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no adapter yet, there is nothing to draw.
        if (parent.getAdapter() == null) {
            return;
        }

        if (!(parent.getAdapter() instanceof ItemAdapter)) {
            throw new RuntimeException("DividerItemDecorator Adapter must implement ItemAdapter interface.");
        }

        ItemAdapter adapter = (ItemAdapter) parent.getAdapter();
        final int dividerLeft = parent.getPaddingLeft() + dividerPadding;
        final int dividerRight = parent.getWidth() - parent.getPaddingRight();

        // Stops one short of the child count, since each divider needs a next child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            // Maps each child to its adapter position, so the item types follow the scrolled list.
            int position = parent.getChildAdapterPosition(parent.getChildAt(i));
            int nextPosition = parent.getChildAdapterPosition(parent.getChildAt(i + 1));
            if (position == RecyclerView.NO_POSITION || nextPosition == RecyclerView.NO_POSITION) {
                // Children without an adapter position, such as ones being removed, are skipped.
                continue;
            }
            ListViewType typeCurrent = adapter.getItem(position).getListViewType();
            ListViewType typeNext = adapter.getItem(nextPosition).getListViewType();

            if (!typeCurrent.hasDivider() || !typeNext.hasDivider()) {
                continue;
            }

            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just under the child's bottom margin, inside the gap reserved by
            // getItemOffsets.
            final int dividerTop = child.getBottom() + params.bottomMargin;
            final int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }
}
