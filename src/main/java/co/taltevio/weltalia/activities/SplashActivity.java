package co.taltevio.weltalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.custom.AppDatabaseImporter;
import co.taltevio.weltalia.database.DatabaseAdminModule;
import co.taltevio.weltalia.helpers.ConfigurationManager;

import kotlin.Unit;

/**
 * Launcher: builds the JS scope, imports the app database on the first run, then opens the login
 * screen, or the main screen while a user is logged in. Extras (e.g. from restartApp) are handed
 * on.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The JS scope is built on every launch, before any screen opens.
        JsScopeConfigurable.INSTANCE.initJsBaseContext(getApplicationContext());

        // Imported before a screen opens the app database: opening it (BaseActivity.setActivity)
        // creates it empty, and the session controllers are read from it.
        if (DatabaseAdminModule.existsDatabase(ConfigurationManager.getAppDatabaseName())) {
            openFirstScreen();
        } else {
            // The first screen opens only from the import's callback, so it never sees a
            // half-imported database.
            AppDatabaseImporter.INSTANCE.importAppDatabase(() -> {
                openFirstScreen();
                return Unit.INSTANCE;
            });
        }
    }

    private void openFirstScreen() {
        Intent intent = new Intent(this, DatabaseConfigurable.INSTANCE.isUserLoggedIn()
                ? MainActivity.class : LoginActivity.class);
        // putExtras(Intent) copies only the extras, not the launch intent's action or data.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finished so that Back does not return to the splash screen.
        finish();
    }
}
