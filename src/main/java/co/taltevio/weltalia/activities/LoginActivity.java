/*
 * Hosts the pre-login screen. It sets up the toolbar, navigation drawer and header, starts a
 * pre-login session, and lets script code log a user in. userLogin passes the credentials and the
 * JS callback to a LoginPresenterImpl, which reports back through the LoginView methods.
 * navigateToHome replaces this activity with MainActivity and carries over the launch extras.
 * navigateToLogin resets the database module and the stored user database name, then reinitialises
 * the session, and onStop cancels the presenter's work.
 */
package co.taltevio.weltalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.interfaces.NavigationDrawer;
import co.taltevio.weltalia.interfaces.ToolbarProvider;
import co.taltevio.weltalia.interfaces.VoidFunction;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.mvp.interactors.impl.LoginInteractorImpl;
import co.taltevio.weltalia.mvp.presenters.LoginPresenter;
import co.taltevio.weltalia.mvp.presenters.impl.LoginPresenterImpl;
import co.taltevio.weltalia.mvp.views.LoginView;
import co.taltevio.weltalia.toolbar.HeaderManager;
import co.taltevio.weltalia.toolbar.ToolbarHandler;
import co.taltevio.weltalia.views.AppInfoBar;

import com.weltalia.rhino.AppGlobalJs;
import com.weltalia.rhino.SessionController;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements LoginView, ToolbarProvider {
    @BindView(R.id.appInfoBar)
    AppInfoBar appInfoBar;

    @BindView(R.id.drawerLayout)
    View drawerLayout;

    @BindView(R.id.container)
    View fragmentContainer;

    @BindView(R.id.headerItemsContainer)
    ViewGroup headerItemsContainer;

    @BindView(R.id.drawerFragment)
    View navigationDrawerContainer;

    private LoginPresenter loginPresenter;
    private NavigationDrawer navigationDrawer;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }

    @Override
    @JsInterface
    public void navigateToHome() {
        // The activity finishes first and overridePendingTransition(0, 0) turns off the animation,
        // so the switch to MainActivity shows no transition.
        finish();
        AppGlobalJs.reset();
        overridePendingTransition(0, 0);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // All launch extras are copied, so whatever was passed to the login screen reaches
        // MainActivity.
        intent.putExtras(getIntent());

        String entry = getIntent().getStringExtra("menuentry");
        if (entry != null) {
            intent.putExtra("menuentry", entry);
        }
        startActivity(intent);
    }

    @Override
    public void navigateToLogin() {
        // Points db back at the app database module and clears the stored user database name
        // before the pre-login session is set up again.
        initQueryHelper();
        ConfigurationManager.clearUserDatabaseName();
        loadSessionController();
    }

    @Override
    public void showError(String message) {
        showMessage(message);
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @JsInterface
    public void userLogin(String username, String password, boolean rememberUser, String environment, final Callback callback) {
        // Only the username and environment are logged, not the password.
        Timber.d("Trying login with user: " + username + " on environment " + environment);
        // The logon URL is read from ConfigurationManager at call time, and the JS callback is
        // passed to the presenter along with the credentials.
        loginPresenter.validateCredentials(ConfigurationManager.getUserLogonUrl(), username, password, rememberUser, environment, callback);
    }

    @Override
    protected void initQueryHelper() {
        // Login uses the app-level database module, not the active one.
        db = DatabaseConfigurable.INSTANCE.getAppDbModule();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class flags an orientation change request, all setup is skipped.
        // loginPresenter and navigationDrawer then stay null, which onStop and
        // loadSessionController check for.
        if (orientationChangeRequested) {
            return;
        }

        setContentView(R.layout.activity_base);
        ButterKnife.bind(this);

        loginPresenter = new LoginPresenterImpl(this, new LoginInteractorImpl());
        loginPresenter.init();

        toolbar.setTitle(R.string.application_name);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // When the back stack empties, the title goes back to the application name, replacing any
        // title set while fragments were pushed.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    toolbar.setTitle(getString(R.string.application_name));
                }
            }
        });

        // The drawer fragment comes from the layout and must implement NavigationDrawer. It is
        // switched to pre-login mode before the header and toolbar handler receive it.
        navigationDrawer = (NavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.drawerFragment);
        navigationDrawer.setDrawerLayout((DrawerLayout) drawerLayout);
        navigationDrawer.setNavigationDrawerContext(NavigationDrawer.Context.PRE_LOGIN);
        // HeaderManager and ToolbarHandler are built only for their setup effects, and no
        // reference to either is kept.
        new HeaderManager(headerItemsContainer, navigationDrawer);

        // Toolbar close and back actions are routed to this activity's onClosePressed and
        // onBackPressed.
        new ToolbarHandler(this,
                toolbar,
                navigationDrawer,
                getSupportFragmentManager(),
                getNavigationController(),
                new VoidFunction() {
            @Override
            public void invoke() {
                onClosePressed();
            }
        }, new VoidFunction() {
            @Override
            public void invoke() {
                onBackPressed();
            }
        });

        // Runs last because loadSessionController does nothing until navigationDrawer is set.
        loadSessionController();
    }

    @Override
    protected void onStop() {
        if (loginPresenter != null) {
            // Cancels any login in progress when the screen stops. The null check covers an early
            // return from onCreate.
            loginPresenter.cancel();
        }
        super.onStop();
    }

    @Override
    SessionController createSessionController() {
        // Supplies the session controller for the pre-login state, named "preloginSession".
        return new SessionController("preloginSession");
    }

    private void loadSessionController() {
        // Either sessionController or the drawer may be null, for example after an early return
        // from onCreate, and then the session is left uninitialised.
        if (null != sessionController && null != navigationDrawer) {
            sessionController.init(navigationDrawer, appInfoBar, null);
        }
    }
}
