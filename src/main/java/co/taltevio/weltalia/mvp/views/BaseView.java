/*
 * Shared view contract for showing and hiding progress and reporting an error message.
 */
package co.taltevio.weltalia.mvp.views;

public interface BaseView {

    void showProgress();

    void hideProgress();

    void showError(String message);
}
