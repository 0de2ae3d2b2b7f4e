package co.taltevio.weltalia;

import static org.junit.Assert.fail;

import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.mozilla.javascript.Context;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The test's side of the running program: scripts run on the JS thread in the scope the app
 * builds, while the test thread (Robolectric's main thread) keeps the main looper going, since
 * scripts hand UI work to it and wait.
 */
public final class TestApp {

    private static final long TIMEOUT_MS = 20000;

    private TestApp() {
    }

    /**
     * Builds the JS scope as the launcher does.
     */
    public static void initJs() {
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
}
