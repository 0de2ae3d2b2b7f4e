/*
 * Drives the app under Robolectric the way a user would, starting from its launcher. It covers the
 * first start, logins with good and wrong credentials and with the server down, offline login with
 * remembered credentials, logout, the script calls _restart and _exit, and script-driven progress
 * dialogs, notifications and input and choice dialogs. The screen is read as text through
 * TestApp.screen and waitForScreen, where a checkbox appears as "[ ]" or "[x]". logIn relies on
 * that text to tick "Remember me" only when needed. Server-side effects are checked through
 * TestApp.get against the backend's /_test endpoints.
 */
package co.taltevio.weltalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.custom.LoadingDialog;
import co.taltevio.weltalia.custom.SharedPrefs;
import co.taltevio.weltalia.database.DatabaseAdminModule;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.network.FileCookieStorage;

import com.couchbase.lite.Database;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start, login and logout, each from the launcher as a user does it, against the backend
 * stand-in (stubs/backend, -Dweltalia.backend).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @After
    public void stop() {
        TestApp.stop();
    }

    @Test
    public void firstRunImportsTheAppDatabaseAndShowsTheLoginScreen() throws Exception {
        // On a first run the launcher lands on LoginActivity.
        assertTrue(TestApp.launch() instanceof LoginActivity);

        // The app database already holds _design/app with exactly these two attachment names, in
        // this order, since assertEquals on lists compares order.
        Database appdb = DatabaseConfigurable.INSTANCE.getAppDbModule().getDatabase();
        assertEquals(Arrays.asList("commonjs/preloginSession.js", "commonjs/session.js"),
                appdb.getExistingDocument("_design/app").getCurrentRevision().getAttachmentNames());
        // Before login the screen ends with the empty form: two blank fields, an unticked checkbox
        // and the button, and the drawer offers "Log in" as its only entry.
        assertTrue(TestApp.waitForScreen("Remember me").endsWith("Name: \nPassword: \n[ ]\nRemember me\nLog in"));
        assertEquals(Arrays.asList("Log in"), TestApp.drawer());

        // The header's item and the drawer's reach the controller (menuItemSelected).
        TestApp.press("About");
        assertTrue(TestApp.waitForScreen("Version 3.0.0").contains("Weltalia"));
        // Picking the drawer's entry must bring the form back, which waitForScreen recognises by
        // its "Remember me" label.
        TestApp.pickFromDrawer("Log in");
        TestApp.waitForScreen("Remember me");
    }

    @Test
    public void logInWithGoodCredentials() throws Exception {
        // Taken before launch so the ping check below only accepts a ping from this test; the 1000
        // ms slack allows for small timing differences against the server's receivedAt timestamp.
        final long started = System.currentTimeMillis();
        TestApp.launch();

        logIn("demo", "demo", false);

        assertTrue(TestApp.next() instanceof MainActivity);
        assertTrue(TestApp.waitForScreen("Log out").contains("Logged in as\ndemo"));
        // A successful login opens the user's database, named udb_demo_prod for user demo, with
        // its own _design/app, and keeps the login response naming the user.
        DatabaseAdminModule userdb = DatabaseConfigurable.INSTANCE.getUserDbModule();
        assertEquals("udb_demo_prod", userdb.getDatabase().getName());
        assertNotNull(userdb.getDatabase().getExistingDocument("_design/app"));
        assertEquals("demo", userdb.getLoginResponse().getName());
        // Polls the backend's record of the last ping until it names demo and was received no
        // earlier than one second before the test started, which shows the logged-in app reached
        // the server.
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject ping = new JSONObject(TestApp.get("/_test/pings")).optJSONObject("last");
                return ping != null && "demo".equals(ping.getString("user"))
                        && java.time.Instant.parse(ping.getString("receivedAt")).toEpochMilli() >= started - 1000;
            }
        });
    }

    @Test
    public void failedLoginsShowWhy() {
        TestApp.launch();

        // A wrong password is reported with code 403, while good credentials with the server down
        // give 412, and the app stays on LoginActivity.
        logIn("demo", "wrong", false);
        TestApp.waitForScreen("Login failed (403)");

        TestApp.serverDown();
        logIn("demo", "demo", false);
        TestApp.waitForScreen("Login failed (412)");
        assertTrue(TestApp.current() instanceof LoginActivity);
    }

    @Test
    public void offlineLoginWithRememberMe() {
        TestApp.launch();
        logIn("demo", "demo", true);
        TestApp.next();
        TestApp.waitForScreen("Log out");

        // The app starts again (its process had ended), with the server down.
        TestApp.restartProcess();
        // The server goes down only after the restart, so the logins below run with no server. A
        // wrong password is then refused with 419, and the right one, remembered from the first
        // login, still opens MainActivity.
        TestApp.serverDown();
        TestApp.waitForScreen("Remember me");

        logIn("demo", "wrong", true);
        TestApp.waitForScreen("Login failed (419)");
        logIn("demo", "demo", true);
        assertTrue(TestApp.next() instanceof MainActivity);
        assertTrue(TestApp.waitForScreen("Log out").contains("Logged in as\ndemo"));
    }

    @Test
    public void logOutClearsTheDataAndShowsTheLoginScreen() throws Exception {
        TestApp.launch();
        logIn("demo", "demo", true);
        TestApp.next();
        TestApp.waitForScreen("Log out");
        // The handle is kept before logout because afterwards getUserDbModule returns null, and
        // this handle is the only way left to check the owner document.
        Database userdb = DatabaseConfigurable.INSTANCE.getUserDbModule().getDatabase();

        TestApp.press("Log out");

        assertTrue(TestApp.next() instanceof LoginActivity);
        TestApp.waitForScreen("Remember me");
        // Logout removes the database's _local/owner document, drops the user database module and
        // its name, empties the stored login response, clears Remember me and discards every
        // cookie.
        assertNull(userdb.getExistingLocalDocument("_local/owner"));
        assertNull(DatabaseConfigurable.INSTANCE.getUserDbModule());
        assertNull(ConfigurationManager.getUserDatabaseName());
        assertEquals("", SharedPrefs.INSTANCE.getLoginResponse());
        assertFalse(SharedPrefs.INSTANCE.getRememberMe());
        assertTrue(FileCookieStorage.INSTANCE.getCookies().isEmpty());
    }

    @Test
    public void restartAndExit() {
        TestApp.launch();
        logIn("demo", "demo", false);
        TestApp.next();
        TestApp.waitForScreen("Log out");

        // _restart: MainActivity again, with the arguments added to its extras, which it reads
        // once at its start.
        TestApp.js("_restart({page: 'home'})");
        // peekNextStartedActivity shows the intent without consuming it, so its "page" extra can
        // be checked before TestApp.next takes it and creates the activity.
        TestApp.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("home", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("page"));
        Activity restarted = TestApp.next();
        assertTrue(restarted instanceof MainActivity);
        // Once the restarted activity is running its intent carries no extras, so the arguments
        // are not there to be read a second time.
        assertNull(restarted.getIntent().getExtras());
        TestApp.waitForScreen("Logged in as");

        // _exit(true) in MainActivity: the login screen; _exit(false): it finishes.
        TestApp.js("_exit(true)");
        assertTrue(TestApp.next() instanceof LoginActivity);
        TestApp.waitForScreen("Remember me");
        // _exit(true) in LoginActivity restarts the app through the launcher.
        TestApp.js("_exit(true)");
        assertTrue(TestApp.next() instanceof LoginActivity);
        TestApp.waitForScreen("Remember me");
        TestApp.js("_exit(false)");
        // _exit(false) opens no other activity; it only finishes the current one.
        assertTrue(TestApp.current().isFinishing());
    }

    @Test
    public void progressNotificationsAndDialogsFromAScript() {
        TestApp.launch();
        TestApp.waitForScreen("Remember me");

        // The LoadingDialog is the latest dialog Robolectric recorded, and hideProgressDialog must
        // dismiss that same instance.
        TestApp.js("showProgressDialog()");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof LoadingDialog && progress.isShowing());
        TestApp.js("hideProgressDialog()");
        assertFalse(progress.isShowing());

        ShadowNotificationManager notifications = shadowOf(
                TestApp.current().getSystemService(NotificationManager.class));
        // The last argument true marks notification 7 as ongoing. Cancelling it with the tag
        // 'other' leaves it in place, because a tagged cancel matches both tag and id, while
        // dismissNotification(7) removes it.
        TestApp.js("showNotification(7, 'Upload', 'Sending 3 photos', true)");
        Notification upload = notifications.getNotification(7);
        assertEquals("Upload", upload.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sending 3 photos", upload.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((upload.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        TestApp.js("dismissTaggedNotification(7, 'other')");
        assertEquals(1, notifications.size());
        TestApp.js("dismissNotification(7)");
        assertEquals(0, notifications.size());
        // Two notifications with different ids coexist, and dismissAllNotifications removes both.
        TestApp.js("showNotification(1, 'A', 'a', false); showNotification(2, 'B', 'b', false)");
        assertEquals(2, notifications.size());
        TestApp.js("dismissAllNotifications()");
        assertEquals(0, notifications.size());

        // The input dialog is prefilled with its first argument, and the edited text reaches
        // onSuccess after the positive button. waitForJs polls for it because the callback need
        // not run before performClick returns.
        TestApp.js("var answer; _showInputDialog('Anna', {"
                + "onSuccess: function (text) { answer = text; }, onFail: function () { answer = 'cancelled'; }})");
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = findEditText(input.getWindow().getDecorView());
        assertEquals("Anna", text.getText().toString());
        text.setText("Anna Muster");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForJs("answer", "Anna Muster");

        TestApp.js("var choice; _showChoiceDialog(JSON.stringify(["
                + "{name: 'photo', title: 'Take a photo'}, {name: 'file', title: 'Pick a file'}]), {"
                + "onSuccess: function (id) { choice = id; }, onFail: function () { choice = 'cancelled'; }})");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Pick a file", choices.getAdapter().getItem(1).toString());
        // Clicking position 1 picks the second entry, and onSuccess receives its name 'file', not
        // its title.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, choices.getItemIdAtPosition(1));
        waitForJs("choice", "file");
    }

    /**
     * Types the credentials into the login form, ticks "Remember me" if asked and presses
     * "Log in".
     */
    private static void logIn(String name, String password, boolean rememberMe) {
        TestApp.backend();
        TestApp.waitForScreen("Remember me");
        TestApp.type("Name", name);
        TestApp.type("Password", password);
        // Presses the checkbox only when its state on screen differs from the one asked for. For
        // example, with rememberMe true and the screen showing "[ ]", true != false, so it is
        // pressed once; with "[x]" already ticked it is left alone.
        if (rememberMe != TestApp.screen().contains("[x]\nRemember me")) {
            TestApp.press("Remember me");
        }
        TestApp.press("Log in");
    }

    /**
     * Polls the script expression until it equals the expected value. equals is called on the
     * expected side, so a null result from the script just means not yet.
     */
    private static void waitForJs(final String expression, final Object value) {
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(TestApp.js(expression));
            }
        });
    }

    /**
     * Searches the view tree depth-first for the first EditText and returns null if there is none.
     * The loop condition fails at once for a view that is not a ViewGroup, so any other leaf
     * yields null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
