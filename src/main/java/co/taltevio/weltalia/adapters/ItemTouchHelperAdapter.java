/*
 * Declares callbacks for moving rows between positions, deciding and applying a merge of one view
 * holder into another, and clearing merge state.
 */
package co.taltevio.weltalia.adapters;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
    void onItemMoved(int fromPosition, int toPosition);
    void onMove(int fromPosition, int toPosition);
    void onItemMerged(int fromPosition, int toPosition);
    boolean onMerge(RecyclerView.ViewHolder touchedHolder, RecyclerView.ViewHolder targetHolder);

    void resetMergeState();
}
