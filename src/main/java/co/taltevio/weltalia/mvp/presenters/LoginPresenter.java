/*
 * Contract for a login presenter whose validateCredentials takes the server URL, credentials,
 * remember-me flag, an environment string and a JS Callback.
 */
package co.taltevio.weltalia.mvp.presenters;

import co.taltevio.weltalia.interfaces.js.Callback;

public interface LoginPresenter {

    void init();

    void cancel();

    void validateCredentials(String serverUrl, String username, String password, boolean rememberMe,
                             String environment, Callback callback);
}
