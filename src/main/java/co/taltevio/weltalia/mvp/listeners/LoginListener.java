/*
 * Callback pair for login: the parsed LoginResponse on success, or error text with a failure type.
 */
package co.taltevio.weltalia.mvp.listeners;

import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.network.HttpModule;

public interface LoginListener {

    void onSuccess(LoginResponse response);

    void onFailure(String error, HttpModule.FailureType failureType);
}
