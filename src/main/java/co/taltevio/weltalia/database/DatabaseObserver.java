/*
 * Callback that DatabaseChangeCounter invokes on each database change event.
 */
package co.taltevio.weltalia.database;

public interface DatabaseObserver {
    void refreshViews();
}
