/*
 * Callbacks for the two outcomes of a confirmation: accept or cancel.
 */
package co.taltevio.weltalia.interfaces;

public interface ConfirmationListener {
    void onAcceptClicked();

    void onCancelClicked();
}
