/*
 * Contract for a login that reports to a LoginListener, with a call to cancel it.
 */
package co.taltevio.weltalia.mvp.interactors;

import co.taltevio.weltalia.mvp.listeners.LoginListener;

public interface LoginInteractor {

    void login(String serverUrl, String user, String pass, boolean rememberMe, LoginListener listener);

    void cancel();
}
