/*
 * MainActivity is the signed-in screen. onCreate sends the user back through restartApp when
 * nobody is logged in. Otherwise it empties the fragment back stack, selects the active database,
 * inflates the layout, binds the views and wires up the drawer and toolbar. It then passes the
 * launch extras to the session controller as a JavaScript object and discards them. The activity
 * receives EventBus events only between onStart and onStop, and it pings the API on every resume.
 * The JavaScript-facing exit and logout both end on the login screen.
 */
package co.taltevio.weltalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import co.taltevio.weltalia.custom.KeyboardObserver;
import co.taltevio.weltalia.custom.SharedPrefs;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.helpers.Events;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.NavigationDrawer;
import co.taltevio.weltalia.interfaces.ToolbarProvider;
import co.taltevio.weltalia.interfaces.VoidFunction;
import co.taltevio.weltalia.models.LoginResponse;
import co.taltevio.weltalia.network.FileCookieStorage;
import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.toolbar.ToolbarHandler;
import co.taltevio.weltalia.views.AppInfoBar;

import com.weltalia.rhino.AppGlobalJs;
import com.weltalia.rhino.SessionController;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

public class MainActivity extends BaseActivity implements ToolbarProvider {

    @BindView(R.id.container)
    View fragmentContainer;

    @BindView(R.id.drawerFragment)
    View navigationDrawerContainer;

    @BindView(R.id.drawerLayout)
    View drawerLayout;

    @BindView(R.id.headerItemsContainer)
    ViewGroup headerItemsContainer;

    @BindView(R.id.appInfoBar)
    AppInfoBar appInfoBar;

    private NavigationDrawer navigationDrawer;

    private KeyboardObserver keyboardObserver;

    @SuppressWarnings({"NullableProblems", "ConstantConditions"})
    @Nullable
    @Override
    public Toolbar getToolbar() {
        return this.toolbar;
    }

    @SuppressWarnings("unused")
    @Override
    @JsInterface
    public void exit(boolean showDemo) {
        // The activity finishes first in both cases. With showDemo the login screen also starts,
        // receiving a copy of this activity's intent extras.
        finish();
        if (showDemo) {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtras(getIntent());
            startActivity(i);
        }
    }

    @SuppressWarnings("unused")
    @JsInterface
    public void logout(Object ignored) {
        // Logout clears local data, the stored login response, the remember-me flag and the
        // cookies before the login screen starts. A restored session therefore has nothing left to
        // read.
        DatabaseConfigurable.INSTANCE.clearDataForLogout();

        SharedPrefs.INSTANCE.setLoginResponse("");
        SharedPrefs.INSTANCE.setRememberMe(false);
        FileCookieStorage.INSTANCE.clearStorage();
        AppGlobalJs.getInstance().setActivity(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Returns null until onCreate has run to its end, and also when onCreate took the
     * not-logged-in path.
     */
    public KeyboardObserver getKeyboardObserver() {
        return keyboardObserver;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Events.CardActionTriggered event) {
        // navigationDrawer is only set by setupDrawer, which the not-logged-in path of onCreate
        // skips.
        if (navigationDrawer != null) {
            navigationDrawer.closeDrawer();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void restart(Map<String, String> kwArgs) {
        // Copies every document from the app database into the user database before the base
        // restart runs, so the restarted session starts with that data.
        DatabaseConfigurable.INSTANCE.getUserDbModule().copyAllDocumentsFrom(ConfigurationManager.getAppDatabaseName());
        super.restart(kwArgs);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initQueryHelper() {
        db = DatabaseConfigurable.INSTANCE.getActiveDbModule();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a logged-in user the activity starts a restart and skips all setup.
        // super.onCreate still has to be called, or Android throws when onCreate returns.
        if (!DatabaseConfigurable.INSTANCE.isUserLoggedIn()) {
            restartApp();
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);

        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry. The screen
        // therefore starts from its root even when fragments were restored from saved state.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        initQueryHelper();
        setContentView(R.layout.activity_base);

        // Binding must come after setContentView so the ids exist, and before setupDrawer, which
        // casts the bound drawerLayout.
        ButterKnife.bind(this);

        setupDrawer();

        setupToolbarHandler();

        // The extras are read here, before they are cleared a few lines below.
        NativeObject initObj = nativeObjectFromExtras();

        if (sessionController != null) {
            sessionController.init(navigationDrawer, appInfoBar, initObj);
        }

        if (getIntent().getExtras() != null) {
            // Replacing the extras with null empties the intent, so no later reader sees the
            // launch values again.
            getIntent().replaceExtras((Bundle) null);
        }

        keyboardObserver = new KeyboardObserver(getWindow().getDecorView());
    }

    @Override
    protected void onStart() {
        // Sticky registration immediately delivers the latest sticky event of each subscribed
        // type. The matching unregister in onStop stops delivery while the screen is hidden.
        EventBus.getDefault().registerSticky(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    SessionController createSessionController() {
        return new SessionController("session");
    }

    /**
     * Copies only extras whose value is null, an Integer, Long, Double, String, Boolean, or an
     * int, long, double, String or boolean array. Other types such as Float or Parcelable are
     * skipped. For example, extras {id=5, photo=<Parcelable>} yield an object with just id. With
     * no extras the result is an empty object.
     */
    private NativeObject nativeObjectFromExtras() {
        NativeObject nativeObject = JsHelper.newNativeObject();
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object o = bundle.get(key);
                if (o instanceof Integer || o instanceof Long || o instanceof Double || o instanceof String || o instanceof int[] || o instanceof long[] || o instanceof double[] || o instanceof String[] || o == null || o instanceof Boolean || o instanceof boolean[]) {
                    JsHelper.addProperty(nativeObject, key, bundle.get(key));
                }
            }
        }
        return nativeObject;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every return to the foreground, not just the first.
        sendPing();
    }

    private void sendPing() {
        Timber.d("Sending ping");
        LoginResponse loginResponse = DatabaseConfigurable.INSTANCE.getUserDbModule().getLoginResponse();
        // "api/ping" is appended directly to the stored API URL, so that URL must end with a
        // slash; a base of X/ gives X/api/ping.
        HttpModule.INSTANCE.pingApi(loginResponse.getApiUrl() + "api/ping");
    }

    private void setupDrawer() {
        // The fragment in the drawerFragment slot must implement NavigationDrawer. If it does not,
        // the cast throws; if it is absent, the next line throws.
        navigationDrawer = (NavigationDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.drawerFragment);
        navigationDrawer.setDrawerLayout((DrawerLayout) drawerLayout);
        navigationDrawer.setNavigationDrawerContext(NavigationDrawer.Context.POST_LOGIN);
    }

    private void setupToolbarHandler() {
        // No reference to the handler is kept. Its two callbacks send the toolbar's close and back
        // actions to this activity's own handlers.
        new ToolbarHandler(
                this, toolbar, navigationDrawer, getSupportFragmentManager(), getNavigationController(),
                new VoidFunction() {
                    @Override
                    public void invoke() {
                        MainActivity.this.onClosePressed();
                    }
                },
                new VoidFunction() {
                    @Override
                    public void invoke() {
                        MainActivity.this.onBackPressed();
                    }
                });
    }
}
