/*
 * Decides, while a list row is dragged vertically, whether it is being moved past another row or
 * dropped onto it to merge, and reports the outcome to an ItemTouchHelperAdapter.
 * onSelectedChanged records the start position when a drag begins. chooseDropTarget then updates
 * the target position and mode on each drag step and asks the adapter for live feedback. When the
 * drag ends, one final move or merge is reported. The from, to and dragState fields carry this
 * state between the callbacks.
 */
package co.taltevio.weltalia.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Fraction of a target's height, at its top and at its bottom, that counts as a move band; the
     * middle half left over is the merge band.
     */
    private static final float MERGE_THRESHOLD = 0.25f;
    private final ItemTouchHelperAdapter adapter;
    /**
     * Adapter positions of the dragged row at drag start and of the latest chosen target; if they
     * are equal, nothing is reported at the end.
     */
    private int from;
    private int to;
    private State dragState = State.MOVE;
    private final boolean isMergeEnabled;
    private final boolean isReorderEnabled;

    public SimpleItemTouchHelperCallback(@NonNull ItemTouchHelperAdapter adapter, boolean enableMerge,
                                         boolean enableReorder) {
        this.adapter = adapter;
        isMergeEnabled = enableMerge;
        isReorderEnabled = enableReorder;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, a drag has to be started explicitly through
        // ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView,
                               RecyclerView.ViewHolder current,
                               RecyclerView.ViewHolder target) {
        return true; // allow drop over
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Returning false keeps ItemTouchHelper from treating its own target as a completed move;
        // reordering is driven from chooseDropTarget instead.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        // Merge feedback and mode are reset on every drag step, so only targets matched in this
        // pass count, and a later matching target overwrites an earlier one.
        adapter.resetMergeState();
        dragState = State.MOVE;

        // curY is the dragged view's top, so this is its vertical center. Example: a target at y
        // 100 with height 80 gives mergeTop 120, mergeBottom 160 and bottom 180. A center of 140
        // merges, 110 moves, and 170 moves only when dragging downward. Bounds are strict, so
        // exactly 120 or 160 matches neither.
        int draggedCenterY = curY + selected.itemView.getHeight() / 2;

        for (RecyclerView.ViewHolder target : dropTargets) {
            int targetY = (int) target.itemView.getY();
            int targetHeight = target.itemView.getHeight();
            int targetBottom = targetY + targetHeight;
            int mergeTop = (int) (targetY + MERGE_THRESHOLD * targetHeight);
            int mergeBottom = (int) (targetBottom - MERGE_THRESHOLD * targetHeight);

            boolean movingDown = selected.getAdapterPosition() < target.getAdapterPosition();

            if (isInMergeBounds(draggedCenterY, mergeTop, mergeBottom)) {
                // The adapter may refuse a merge, and then the mode stays MOVE and to is left
                // unchanged.
                if (adapter.onMerge(selected, target)) {
                    dragState = State.MERGE;
                    to = target.getAdapterPosition();
                }
            } else if ((movingDown && isInMoveBounds(draggedCenterY, mergeBottom, targetBottom))
                || isInMoveBounds(draggedCenterY, targetY, mergeTop)) {
                to = target.getAdapterPosition();
                adapter.onMove(selected.getAdapterPosition(), target.getAdapterPosition());
            }

        }
        // The library's own choice is still returned, but it only feeds onMove, which ignores it.
        return super.chooseDropTarget(selected, dropTargets, curX, curY);
    }

    private boolean isInMoveBounds(int value, int top, int bottom) {
        return isReorderEnabled && isInBounds(value, top, bottom);
    }

    private boolean isInMergeBounds(int value, int top, int bottom) {
        return isMergeEnabled && isInBounds(value, top, bottom);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are allowed, and the swipe flags are 0, so onSwiped stays empty.
        return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any state other than dragging, including idle after release, ends the drag; the start
        // position is taken only when a drag begins.
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
            finishDrag();
        } else {
            from = viewHolder.getAdapterPosition();
            to = from;
            dragState = State.MOVE;
        }
    }

    private void finishDrag() {
        // A drag whose target never changed from its start reports nothing.
        if (from == to) {
            return;
        }

        switch (dragState) {
            case MERGE:
                adapter.onItemMerged(from, to);
                break;
            case MOVE:
                adapter.onItemMoved(from, to);
                break;
            default:
                break;
        }
    }

    private boolean isInBounds(int value, int topBound, int bottomBound) {
        return value > topBound && value < bottomBound;
    }

    private enum State {
        MOVE, MERGE
    }

}
