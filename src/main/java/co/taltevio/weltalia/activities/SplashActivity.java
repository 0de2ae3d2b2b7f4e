package co.taltevio.weltalia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.JsScopeConfigurable;

/**
 * Launcher: builds the JS scope, then opens the login screen, or the main screen while a user is
 * logged in. Extras (e.g. from restartApp) are handed on.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JsScopeConfigurable.INSTANCE.initJsBaseContext(getApplicationContext());

        Intent intent = new Intent(this, DatabaseConfigurable.INSTANCE.isUserLoggedIn()
                ? MainActivity.class : LoginActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
