package co.taltevio.weltalia.dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The user's side of the dialogs tests: a running activity whose JS globals the scripts use, the
 * dialog on screen, its views by text, and what a script's callback received.
 */
public final class OnScreen {

    /**
     * JS: cb(tag) gives a callback object that records "tag:ok:args" or "tag:fail:args" in got.
     */
    private static final String RECORDER = ""
            + "var got = [];"
            + "function str(x) {"
            + "  if (x === null || x === undefined) return 'null';"
            + "  if (x instanceof Array) return '[' + x.map(str).join(',') + ']';"
            + "  return String(x);"
            + "}"
            + "function cb(tag) {"
            + "  return {"
            + "    onSuccess: function () { got.push(tag + ':ok:' + Array.prototype.map.call(arguments, str).join(',')); },"
            + "    onFail: function () { got.push(tag + ':fail:' + Array.prototype.map.call(arguments, str).join(',')); }"
            + "  };"
            + "}";

    private OnScreen() {
    }

    /**
     * The app started from its launcher (the login screen, whose activity the JS globals use), with
     * the recorder defined in the app's scope.
     */
    public static BaseActivity start() {
        // FileProvider's static cache must be cleared before the launch, or content URIs would be
        // built against the previous test's data folder.
        forgetFileProviderRoots();
        BaseActivity activity = (BaseActivity) TestApp.launch();
        TestApp.settle();
        TestApp.js(RECORDER);
        idle();
        return activity;
    }

    /**
     * Logs in as demo from the login screen shown (against the backend stand-in) and returns the
     * home screen's activity, which the JS globals then use.
     */
    public static BaseActivity logIn() {
        TestApp.backend();
        TestApp.waitForScreen("Remember me");
        TestApp.type("Name", "demo");
        TestApp.type("Password", "demo");
        TestApp.press("Log in");
        BaseActivity home = (BaseActivity) TestApp.next();
        TestApp.waitForScreen("Log out");
        idle();
        return home;
    }

    /**
     * FileProvider keeps the folders it serves in a static cache, made from the first test's data
     * folder; each test (a new install here) has its own.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving the old roots
            // behind.
            throw new AssertionError(e);
        }
    }

    /**
     * Lets queued work run: the main looper (with 500 ms of its clock) and the JS thread.
     */
    public static void idle() {
        // Five 100 ms steps move the main looper's clock 500 ms in all. Work posted with a delay
        // runs as its time comes, along with anything it posts inside the same window.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TestApp.settle();
        // The JS thread may post results back to the main thread while it settles, so the main
        // looper runs once more.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the script's callbacks have recorded something, and returns it (then cleared).
     */
    public static String got() {
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The JS engine may return any Number subtype for the length, so it is compared
                // through intValue.
                return ((Number) TestApp.js("got.length")).intValue() > 0;
            }
        });
        // Lets work that follows a callback, such as a dialog closing, finish before the caller
        // asserts.
        idle();
        // Reads and clears in one script. Two records come back as, e.g., "a:ok:1|b:fail:null".
        return (String) TestApp.js("var out = got.join('|'); got = []; out");
    }

    /**
     * The shown dialog fragment of that class.
     */
    public static <T extends DialogFragment> T dialog(final AppCompatActivity activity, final Class<T> type) {
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(activity, type) != null;
            }
        });
        // The dialog is found before its queued work has run, so the looper is drained before it
        // is returned.
        idle();
        return find(activity, type);
    }

    public static <T extends DialogFragment> T find(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only while its dialog exists and is showing. The first such
            // fragment in the manager's order wins.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        // Null when none is showing, which callers assert after a dialog should have closed.
        return null;
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * Taps the view as a finger would: the tap lands on the view or on the nearest clickable view
     * around it.
     */
    public static void tap(View view) {
        View target = view;
        // Climbs to a clickable view or to the top of the hierarchy. If nothing is clickable, the
        // topmost view gets the click.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    /**
     * Taps the visible view showing exactly that text.
     */
    public static void tap(View root, String text) {
        tap(withText(root, text));
    }

    /**
     * The visible view showing exactly that text.
     */
    public static View withText(View root, String text) {
        View found = findText(root, text);
        if (found == null) {
            throw new AssertionError("no view with text [" + text + "] in " + texts(root));
        }
        return found;
    }

    private static View findText(View view, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the full text only, with styling dropped by toString. The search is depth-first,
        // so the first match in child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Texts of the visible TextViews under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only what a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
