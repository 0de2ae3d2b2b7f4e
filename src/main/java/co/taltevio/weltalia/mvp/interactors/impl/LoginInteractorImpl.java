/*
 * Sends one login request per login call and sorts the answer into the listener's two callbacks.
 * The call started last is kept in a field so that cancel can stop it, and a cancelled call that
 * fails reports nothing. The listener is called from OkHttp's callback thread, not from the
 * caller's thread.
 */
package co.taltevio.weltalia.mvp.interactors.impl;

import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.mvp.interactors.LoginInteractor;
import co.taltevio.weltalia.mvp.listeners.LoginListener;
import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.network.RequestUtil;
import co.taltevio.weltalia.utils.Serializers;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs in over HTTP: the credentials are POSTed as JSON to the logon URL with the shared client,
 * so the session cookie lands in the persistent cookie store. A 2xx answer is the LoginResponse;
 * 401 and 403 are UNAUTHORIZED, no answer at all is SERVER_UNREACHABLE.
 */
public class LoginInteractorImpl implements LoginInteractor {

    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Only the most recent call is held, so after a second login, cancel reaches that call alone.
     */
    private Call call;

    @Override
    public void login(String serverUrl, String user, String pass, boolean rememberMe,
                      final LoginListener listener) {
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("name", user);
        credentials.put("password", pass);
        credentials.put("rememberMe", rememberMe);
        // The body is the Gson JSON of the keys name, password and rememberMe, for example demo,
        // demo and true, and RequestUtil adds the standard headers before the build.
        Request request = RequestUtil.addStandardHeaders(new Request.Builder().url(serverUrl)
                .post(RequestBody.create(JSON, Serializers.INSTANCE.getGSON().toJson(credentials))))
                .build();

        call = HttpModule.INSTANCE.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp reports a cancelled call as an IOException here, so this check keeps
                // cancel() from showing up as SERVER_UNREACHABLE.
                if (!call.isCanceled()) {
                    listener.onFailure(e.getMessage(), HttpModule.FailureType.SERVER_UNREACHABLE);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // The body is read in full and closed first because every branch passes it on,
                // either as error text or for parsing; a null body becomes an empty string.
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                }
                // This runs before isSuccessful so that an auth refusal gets its own type; a 500,
                // for example, falls to OTHER.
                if (response.code() == 401 || response.code() == 403) {
                    listener.onFailure(body, HttpModule.FailureType.UNAUTHORIZED);
                } else if (!response.isSuccessful()) {
                    listener.onFailure(body, HttpModule.FailureType.OTHER);
                } else {
                    LoginResponse loginResponse;
                    // Gson returns null for an empty body, as from a 204, and throws
                    // JsonParseException for malformed JSON; both end in DESERIALIZATION_FAILED
                    // with the raw body.
                    try {
                        loginResponse = Serializers.INSTANCE.getGSON().fromJson(body, LoginResponse.class);
                    } catch (JsonParseException e) {
                        loginResponse = null;
                    }
                    if (loginResponse == null) {
                        listener.onFailure(body, HttpModule.FailureType.DESERIALIZATION_FAILED);
                    } else {
                        listener.onSuccess(loginResponse);
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
