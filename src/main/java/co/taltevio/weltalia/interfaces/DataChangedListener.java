package co.taltevio.weltalia.interfaces;

/**
 * Listener for adjusting UI on data changed. Typically on {@link android.support.v7.widget.RecyclerView.Adapter}'s
 * {@link android.support.v7.widget.RecyclerView.Adapter#notifyDataSetChanged()}
 */
public interface DataChangedListener {

    /**
     * Called after the underlying data changed so the UI can refresh.
     */
    void onDataChanged();

}
