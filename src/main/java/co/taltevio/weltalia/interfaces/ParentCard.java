/*
 * Lets a child tell its parent card that its actions or title changed.
 */
package co.taltevio.weltalia.interfaces;

public interface ParentCard {

    void onChildActionsUpdated();

    void onChildTitleUpdated();
}
