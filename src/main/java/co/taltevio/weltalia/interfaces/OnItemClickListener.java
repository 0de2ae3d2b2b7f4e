/*
 * Generic callback that receives the clicked item of type T.
 */
package co.taltevio.weltalia.interfaces;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
