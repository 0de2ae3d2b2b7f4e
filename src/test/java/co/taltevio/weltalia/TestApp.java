package co.taltevio.weltalia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.taltevio.weltalia.activities.SplashActivity;
import co.taltevio.weltalia.configurables.Configurable;
import co.taltevio.weltalia.configurables.ConfigurablesModule;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.database.DatabaseAdminModule;
import co.taltevio.weltalia.database.DatabaseReadModule;
import co.taltevio.weltalia.helpers.ConfigurationManager;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.network.FileCookieStorage;

import com.weltalia.rhino.AppGlobalJs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cookie;

import org.mozilla.javascript.Context;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import timber.log.Timber;

/**
 * The test's side of the running program: scripts run on the JS thread in the scope the app
 * builds, while the test thread (Robolectric's main thread) keeps the main looper going, since
 * scripts hand UI work to it and wait.
 * <p>
 * The app runs as a user runs it: {@link #launch()} starts the launcher and follows the
 * activities the app starts ({@link #next()}); {@link #screen()}, {@link #drawer()} read what is
 * shown, {@link #type}, {@link #press} and {@link #pickFromDrawer} do the user's part. With
 * {@code -Dweltalia.log=true} the app's log goes to stdout.
 */
public final class TestApp {

    private static final long TIMEOUT_MS = 20000;

    private static ActivityController<? extends Activity> current;

    private TestApp() {
    }

    /**
     * Builds the JS scope as the launcher does, for this test's application: statics outlive a
     * test, so the scope an earlier test left (its objects hold that test's application), the
     * required modules and the active controller are dropped first.
     */
    public static void initJs() {
        awaitJsThread();
        JsScopeConfigurable.INSTANCE.setJsScope(null);
        AppGlobalJs.reset();
        JsScopeConfigurable.INSTANCE.initJsBaseContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the script in the app's JS scope on the JS thread and returns its value as Java.
     */
    public static Object js(final String script) {
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final boolean[] done = {false};
        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(Context cx) {
                try {
                    Object value = cx.evaluateString(JsScopeConfigurable.INSTANCE.getJsScope(), script, "test", 1, null);
                    result.set(JsHelper.jsToJava(value, Object.class));
                } catch (Throwable t) {
                    error.set(t);
                } finally {
                    synchronized (done) {
                        done[0] = true;
                    }
                }
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (done) {
                    return done[0];
                }
            }
        });
        if (error.get() != null) {
            throw new AssertionError("script failed: " + error.get(), error.get());
        }
        return result.get();
    }

    /**
     * Keeps the main looper running until the condition holds; fails after a timeout.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
            ShadowLooper.idleMainLooper();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the JS thread has run everything queued so far (and the UI work it handed on).
     */
    public static void settle() {
        js("0");
    }

    //region the app as a user runs it

    /**
     * Starts the app from its launcher as on a fresh install (Robolectric gives each test a new
     * application and data folder; what the app keeps in static fields is dropped here), follows
     * the activities it starts and returns the one shown.
     */
    public static Activity launch() {
        logIfAsked();
        resetProcessState(false);
        return startLauncher();
    }

    /**
     * Starts the app again as after its process ended: the data and the persistent cookies stay,
     * the application's configurables run again.
     */
    public static Activity restartProcess() {
        resetProcessState(true);
        Application app = RuntimeEnvironment.getApplication();
        for (Configurable configurable : new ConfigurablesModule().getConfigurables()) {
            configurable.configure(app);
        }
        return startLauncher();
    }

    /**
     * Drops the state a launched app leaves in static fields (the modules required, the session
     * controller, the database modules, the cookies); a test that launched the app calls it when
     * done, so that tests which build their activities themselves do not meet it.
     */
    public static void stop() {
        AppGlobalJs.reset();
        dropDatabasesAndCookies(false);
        current = null;
    }

    /**
     * Waits until the app starts another activity, shows it (and any it starts at once) and
     * returns the one shown; the activities that finished meanwhile are destroyed.
     */
    public static Activity next() {
        final AtomicReference<Intent> started = new AtomicReference<>();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started.set(nextStartedActivity());
                return started.get() != null;
            }
        });
        for (Intent intent = started.get(); intent != null; intent = nextStartedActivity()) {
            show(intent);
        }
        return current();
    }

    /**
     * Sends the app to the background and brings it back: the activity shown last is stopped and
     * started again.
     */
    public static void leaveAndReturn() {
        current.pause().stop();
        current.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The activity shown last.
     */
    public static Activity current() {
        return current == null ? null : current.get();
    }

    /**
     * The texts shown in the current activity's window, one per line: a labelled input as
     * "label: text" (a password as dots), a check box as "[x]" or "[ ]".
     */
    public static String screen() {
        List<String> lines = new ArrayList<>();
        collectTexts(current().getWindow().getDecorView(), lines);
        return String.join("\n", lines);
    }

    /**
     * Waits until the screen shows the text (and the JS thread is idle), and returns the screen.
     */
    public static String waitForScreen(final String text) {
        try {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return current() != null && screen().contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; the screen shows:\n"
                    + (current() == null ? "(no activity)" : screen()), e);
        }
        settle();
        return screen();
    }

    /**
     * The labels of the drawer's menu.
     */
    public static List<String> drawer() {
        List<String> labels = new ArrayList<>();
        ListView list = drawerList();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(String.join(" ", textsOf(adapter.getView(i, null, list))));
        }
        return labels;
    }

    /**
     * Picks the drawer's menu item with this label.
     */
    public static void pickFromDrawer(String label) {
        ListView list = drawerList();
        int position = drawer().indexOf(label);
        if (position < 0) {
            fail("no drawer item \"" + label + "\" in " + drawer());
        }
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Types the text into the input labelled so.
     */
    public static void type(String label, String text) {
        List<View> found = new ArrayList<>();
        find(current().getWindow().getDecorView(), label, true, found);
        assertFalse("no input \"" + label + "\" on the screen:\n" + screen(), found.isEmpty());
        EditText editText = ((TextInputLayout) found.get(0)).getEditText();
        editText.setText(text);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses what shows this text (an action, a check box's label, a header item): the nearest
     * view that takes clicks.
     */
    public static void press(String text) {
        List<View> found = new ArrayList<>();
        find(current().getWindow().getDecorView(), text, false, found);
        for (View view : found) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        fail("nothing to press shows \"" + text + "\"; the screen shows:\n" + screen());
    }

    /**
     * The login URL points at a port where nothing listens, as when the server is down.
     */
    public static void serverDown() {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("weltalia_configuration_preference", android.content.Context.MODE_PRIVATE)
                .edit().putString("weltalia_configuration_user_logon_url", "http://127.0.0.1:" + port + "/api/public/login")
                .commit();
    }

    /**
     * The backend stand-in (stubs/backend) the app's login and API URLs point at
     * (-Dweltalia.backend); fails when it does not answer.
     */
    public static String backend() {
        String url = ConfigurationManager.BACKEND_URL;
        try {
            get("/_test/users");
        } catch (IOException e) {
            throw new AssertionError("The backend stand-in does not answer at " + url + ": start it"
                    + " (cd stubs/backend && npm ci && PORT=0 node server.js) and pass its URL as"
                    + " -Dweltalia.backend, as .ci/run does.", e);
        }
        return url;
    }

    /**
     * GETs a path of the backend stand-in, e.g. "/_test/pings", and returns the body.
     */
    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ConfigurationManager.BACKEND_URL + path).openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static Activity startLauncher() {
        current = null;
        while (nextStartedActivity() != null) {
            // drops what earlier tests left
        }
        show(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return next();
    }

    @SuppressWarnings("unchecked")
    private static void show(Intent intent) {
        ActivityController<? extends Activity> previous = current;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName(), true, TestApp.class.getClassLoader());
            current = Robolectric.buildActivity(type, intent).create();
            // An activity that finishes in onCreate goes no further (as on Android).
            if (!current.get().isFinishing()) {
                current.start().postCreate(null).resume().visible();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (previous != null && previous.get().isFinishing()) {
            previous.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Drops what the app keeps in static fields beyond one run of its process (one test here):
     * the JS scope and globals, the database modules and manager, the cookies (or, as a new
     * process loads them, only the persistent ones).
     */
    private static void resetProcessState(boolean keepPersistentCookies) {
        awaitJsThread();
        AppGlobalJs.reset();
        setStatic(AppGlobalJs.class, "instance", null);
        JsScopeConfigurable.INSTANCE.setJsScope(null);
        DatabaseAdminModule.activeReplicationStates.clear();
        dropDatabasesAndCookies(keepPersistentCookies);
    }

    private static void dropDatabasesAndCookies(boolean keepPersistentCookies) {
        DatabaseConfigurable.INSTANCE.resetDbReferences();
        setStatic(DatabaseReadModule.class, "readWriteManager", null);
        ConfigurationManager.clearEnvironment();
        List<Cookie> cookies = new ArrayList<>();
        if (keepPersistentCookies) {
            for (Cookie cookie : FileCookieStorage.INSTANCE.getCookies()) {
                if (cookie.persistent() && cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
        }
        FileCookieStorage.INSTANCE.setCookies(cookies);
    }

    /**
     * Waits until the JS thread is free; fails (rather than blocking the main thread for good in
     * initJsBaseContext) when it is stuck, e.g. waiting for UI work that an earlier test left
     * undone when it ended.
     */
    private static void awaitJsThread() {
        final CountDownLatch free = new CountDownLatch(1);
        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(Context cx) {
                free.countDown();
            }
        });
        try {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return free.getCount() == 0;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("The JS thread is stuck (an earlier test may have left it waiting for the UI)", e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void logIfAsked() {
        if (Boolean.getBoolean("weltalia.log") && ShadowLog.stream == null) {
            ShadowLog.stream = System.out;
            Timber.plant(new Timber.DebugTree());
        }
    }

    private static ListView drawerList() {
        View drawer = current().findViewById(R.id.drawerFragment);
        assertNotNull("no drawer", drawer);
        // The drawer fragment's view is its list, which takes the <fragment> tag's id.
        return drawer instanceof ListView ? (ListView) drawer : (ListView) drawer.findViewById(R.id.list_view);
    }

    private static void collectTexts(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == R.id.drawerFragment) {
            return; // the drawer's menu: drawer()
        }
        if (view instanceof TextInputLayout) {
            EditText editText = ((TextInputLayout) view).getEditText();
            String text = editText == null ? "" : editText.getText().toString();
            if (editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.replaceAll(".", "•");
            }
            lines.add(((TextInputLayout) view).getHint() + ": " + text);
            return;
        }
        if (view instanceof CompoundButton) {
            lines.add(((CompoundButton) view).isChecked() ? "[x]" : "[ ]");
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                lines.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), lines);
            }
        }
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The shown views with this text (or, for an input, this label), outside the drawer.
     */
    private static void find(View view, String text, boolean input, List<View> found) {
        if (!view.isShown() || view.getId() == R.id.drawerFragment) {
            return;
        }
        if (input && view instanceof TextInputLayout && text.equals(String.valueOf(((TextInputLayout) view).getHint()))) {
            found.add(view);
        }
        if (!input && !(view instanceof EditText) && view instanceof TextView
                && text.equals(((TextView) view).getText().toString().trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, input, found);
            }
        }
    }

    //endregion
}
