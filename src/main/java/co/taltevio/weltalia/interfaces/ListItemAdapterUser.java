/*
 * Accepts an adapter typed only as Object, so implementers must cast it.
 */
package co.taltevio.weltalia.interfaces;

public interface ListItemAdapterUser {
    public void setAdapter(Object adapter);
}
