/*
 * Receives change notifications from an item source: the whole set changed, or one or several
 * positions were added, updated or deleted.
 */
package co.taltevio.weltalia.interfaces;

public interface ItemAdapterConsumer {
    void notifyDataChanged();
    void notifyItemAdded(int itemPosition);
    void notifyItemUpdated(int itemPosition);
    void notifyItemsUpdated(int[] itemsPositions);
    void notifyItemDeleted(int itemPosition);
    void notifyItemsDeleted(int[] itemPosition);
}
