/*
 * Generic callback that receives the long-clicked item of type T.
 */
package co.taltevio.weltalia.interfaces;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(T item);
}
