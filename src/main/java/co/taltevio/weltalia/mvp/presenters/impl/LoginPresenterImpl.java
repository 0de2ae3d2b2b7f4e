/*
 * Runs the login flow for a script-side callback. On init it makes sure the app database exists,
 * importing it from a zipped JSON file on a single background thread when it is absent, and then
 * lets the view show the login form. validateCredentials records the credentials and the user
 * database name, then asks the interactor to log in with this presenter as listener. On success,
 * the "userdb" database is opened or created, seeded from the app database and given the login
 * response, and 200 is reported. On failure, the failure type and any remembered login are mapped
 * to a status code. Progress changes are posted to the main thread because the background import
 * can trigger them.
 */
package co.taltevio.weltalia.mvp.presenters.impl;

import android.os.Handler;
import android.os.Looper;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.custom.SharedPrefs;
import co.taltevio.weltalia.database.DatabaseAdminModule;
import co.taltevio.weltalia.helpers.CblImporter;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.mvp.interactors.LoginInteractor;
import co.taltevio.weltalia.mvp.listeners.LoginListener;
import co.taltevio.weltalia.mvp.presenters.LoginPresenter;
import co.taltevio.weltalia.mvp.views.LoginView;
import co.taltevio.weltalia.network.HttpModule;

import com.couchbase.lite.CouchbaseLiteException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class LoginPresenterImpl implements LoginPresenter, LoginListener {

    public static final String JSON_DB_FILE_NAME = "appdb.json.zip";
    /**
     * The import runs on executorService, so any UI work it triggers is handed back to the main
     * thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, imports never overlap; cancel shuts it down, and any import submitted
     * afterwards would be rejected.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private DatabaseAdminModule userDatabaseAdminModule;
    private LoginResponse loginResponse;
    private boolean rememberMe = false;
    /**
     * Set only once the user database holds the login response; cancel checks it to decide whether
     * to keep the user database module.
     */
    private boolean successfulLogin = false;
    private String username;
    private String password;
    private LoginView loginView;
    private LoginInteractor loginInteractor;
    /**
     * Set by cancel and checked by the import, so no navigation or callback follows a cancel.
     */
    private boolean isCanceled;
    /**
     * When the import fails, the app database is deleted, so the next init, which only checks that
     * the database exists, imports it again.
     */
    private Runnable importAppDbRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                CblImporter.importDatabase(JSON_DB_FILE_NAME, ConfigurationManager.getAppDatabaseName());
                if (!isCanceled) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAppDbReady();
                        }
                    });
                }
            } catch (IOException | CouchbaseLiteException e) {
                deleteAppDb();
                Timber.d(e, "Error while importing appdb");
                if (!isCanceled) {
                    hideProgress();
                    // A failed import is reported to the callback as status 500 from the
                    // background thread.
                    JsHelper.failCallback(callback, 500);
                }
            }
        }
    };
    private Callback callback;

    public LoginPresenterImpl(LoginView loginView, LoginInteractor loginInteractor) {
        this.loginView = loginView;
        this.loginInteractor = loginInteractor;
    }

    @Override
    public void cancel() {
        hideProgress();
        isCanceled = true;
        loginInteractor.cancel();
        executorService.shutdown();
        // A module opened during a login that did not complete is dropped.
        if (userDatabaseAdminModule != null && !successfulLogin) {
            userDatabaseAdminModule = null;
        }
    }

    @Override
    public void init() {
        // Only a missing app database triggers the import; otherwise the login form is shown at
        // once on the calling thread.
        if (!DatabaseAdminModule.existsDatabase(ConfigurationManager.getAppDatabaseName())) {
            loginView.showProgress();
            executorService.execute(importAppDbRunnable);
        } else {
            onAppDbReady();
        }
    }

    @Override
    public void onFailure(String error, HttpModule.FailureType failureType) {
        int statusCode;
        LoginResponse cachedLoginResponse = null;
        // A cached login is consulted only when userdb exists and remember me was stored by an
        // earlier successful login.
        if (DatabaseAdminModule.existsDatabase("userdb") && SharedPrefs.INSTANCE.getRememberMe()) {
            userDatabaseAdminModule = new DatabaseAdminModule("userdb");
            cachedLoginResponse = userDatabaseAdminModule.getLoginResponse();
        }

        // A rejected login gives 403, and if the rejected credentials match the cached login, that
        // stored login is cleared.
        if (failureType == HttpModule.FailureType.UNAUTHORIZED) {
            statusCode = 403;
            if (cachedLoginResponse != null
                    && username.equals(cachedLoginResponse.getName())
                    && cachedLoginResponse.isPasswordValid(password)) {
                if (userDatabaseAdminModule != null) {
                    userDatabaseAdminModule.clearLoginResponse();
                }
            }
        } else if (failureType == HttpModule.FailureType.SERVER_UNREACHABLE) {
            if (cachedLoginResponse == null) {
                statusCode = 412;
            } else {
                if (!username.equals(cachedLoginResponse.getName())
                        || !cachedLoginResponse.isPasswordValid(password)) {
                    statusCode = 419;
                } else {
                    statusCode = 200;
                }
            }
        } else {
            statusCode = 400;
        }

        // On 200 the user database name is derived from the cached name and the current
        // environment before the user module is created. Every other code clears the user database
        // name and calls clearUserDataBase before failing the callback.
        if (statusCode == 200) {
            ConfigurationManager.setUserDatabaseName(StringUtils.transformIntoValidDatabaseName(cachedLoginResponse.getName(), ConfigurationManager.getEnvironment()));
            DatabaseConfigurable.INSTANCE.createUserDbModule();
            JsHelper.successCallback(callback, statusCode,
                    cachedLoginResponse.toString());
        } else {
            ConfigurationManager.clearUserDatabaseName();
            DatabaseConfigurable.INSTANCE.clearUserDataBase();
            JsHelper.failCallback(callback, statusCode);
        }
        hideProgress();
    }

    @Override
    public void onSuccess(LoginResponse response) {
        this.loginResponse = response;
        // The response and the remember-me flag are stored before the user database is set up, so
        // they persist even if that setup fails.
        SharedPrefs.INSTANCE.setLoginResponse(response.toString());
        SharedPrefs.INSTANCE.setRememberMe(rememberMe);
        onUserDbReady();
    }

    @Override
    public void validateCredentials(String serverUrl, String username, String password, boolean rememberMe, String environment, Callback callback) {
        this.username = username;
        this.password = password;
        this.rememberMe = rememberMe;
        showProgress();
        // Reset on each attempt, so an earlier success does not stop cancel from dropping the
        // module of a new attempt.
        successfulLogin = false;
        ConfigurationManager.setEnvironment(environment);
        // The name is set up front from the typed username; the failure paths clear it again.
        ConfigurationManager.setUserDatabaseName(StringUtils.transformIntoValidDatabaseName(username, environment));
        this.callback = callback;
        loginInteractor.login(serverUrl, username, password, rememberMe, this);
    }

    /**
     * Opens an existing userdb or creates one, leaving userDatabaseAdminModule set whenever it
     * returns normally.
     */
    private void createUserDatabase() {
        if (DatabaseAdminModule.existsDatabase("userdb")) {
            userDatabaseAdminModule = new DatabaseAdminModule("userdb");
        } else {
            try {
                userDatabaseAdminModule = DatabaseAdminModule.createDatabase("userdb");
            } catch (CouchbaseLiteException e) {
                // A creation failure is rethrown unchecked and is handled by onUserDbReady's try,
                // which reports the failure.
                throw new RuntimeException(e);
            }
        }
        // Seeds the user database with every document from the app database; a failed copy fails
        // the login like a failed creation.
        if (!userDatabaseAdminModule.copyAllDocumentsFrom(ConfigurationManager.getAppDatabaseName())) {
            throw new RuntimeException("Copying the app database failed");
        }
    }

    private void deleteAppDb() {
        try {
            DatabaseConfigurable.INSTANCE.getAppDbModule().delete();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void deleteUserDb() {
        try {
            DatabaseConfigurable.INSTANCE.getUserDbModule().delete();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Posted rather than called directly because it is also reached from the import thread.
     */
    private void hideProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginView.hideProgress();
            }
        });
    }

    /**
     * Calls the view directly, so it must run on the main thread; the import posts it there.
     */
    private void onAppDbReady() {
        loginView.hideProgress();
        loginView.navigateToLogin();
    }

    private void onUserDbReady() {
        try {
            createUserDatabase();
            if (userDatabaseAdminModule == null) {
                userDatabaseAdminModule = new DatabaseAdminModule("userdb");
            }
            // The response is saved and successfulLogin is set before the user module is created
            // and 200 is reported, so a cancel after this point keeps the module.
            userDatabaseAdminModule.saveLoginResponse(loginResponse);
            successfulLogin = true;
            DatabaseConfigurable.INSTANCE.createUserDbModule();
            JsHelper.successCallback(callback, 200, loginResponse.toString());
        } catch (Exception e) {
            Timber.e(e);
            ConfigurationManager.clearUserDatabaseName();
            DatabaseConfigurable.INSTANCE.clearUserDataBase();
            hideProgress();
            JsHelper.failCallback(callback, 420);
        }

    }

    private void showProgress() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginView.showProgress();
            }
        });
    }
}
