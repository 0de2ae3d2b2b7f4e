package co.taltevio.weltalia.interfaces;

import android.support.v7.widget.RecyclerView;

/**
 * Listener for manipulating {@link android.support.v7.widget.helper.ItemTouchHelper}s
 * in {@link android.support.v7.widget.RecyclerView.Adapter}s.
 */
public interface OnDragStartListener {
    /**
     * Called when the user starts dragging the given row.
     */
    void onDragStarted(RecyclerView.ViewHolder viewHolder);
}
