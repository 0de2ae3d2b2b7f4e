/*
 * Extends BaseView with the two navigation targets a login flow can switch to.
 */
package co.taltevio.weltalia.mvp.views;

public interface LoginView extends BaseView {

    void navigateToHome();

    void navigateToLogin();

}
