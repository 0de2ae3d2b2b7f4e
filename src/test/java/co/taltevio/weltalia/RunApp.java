package co.taltevio.weltalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test (surefire runs it only when named: -Dtest=RunApp): runs
 * the app from its launcher under Robolectric against the backend stand-in (-Dweltalia.backend),
 * does the host's part - types the credentials it is given (-Dlogin.name, -Dlogin.password;
 * demo/demo by default) into the login form and presses "Log in" - and prints what each screen
 * shows; with Robolectric's native graphics it also saves each screen as target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @After
    public void stop() {
        // Runs even when run() fails, so the app's static state does not reach later tests.
        TestApp.stop();
    }

    @Test
    public void run() {
        // backend() fails at once, with start instructions, when the backend does not answer.
        System.out.println("backend: " + TestApp.backend());
        Activity activity = TestApp.launch();
        TestApp.waitForScreen("Log in");
        print(activity, "1-login");

        String name = System.getProperty("login.name", "demo");
        TestApp.type("Name", name);
        TestApp.type("Password", System.getProperty("login.password", "demo"));
        TestApp.press("Log in");
        System.out.println("(typed the name \"" + name + "\" and the password, pressed \"Log in\")");
        // A login ends either with a new activity started or with "Login failed" on the form;
        // waiting for both keeps a rejected login from running into the timeout. peek leaves the
        // intent queued for next().
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                        || TestApp.screen().contains("Login failed");
            }
        });
        if (TestApp.screen().contains("Login failed")) {
            // A failed login stays on the same activity, so next() is not called.
            print(activity, "2-login-failed");
        } else {
            activity = TestApp.next();
            TestApp.waitForScreen("Log out");
            print(activity, "2-home");
        }
    }

    private static void print(Activity activity, String name) {
        System.out.println("\n=== " + activity.getClass().getSimpleName() + " ===\n" + TestApp.screen()
                + "\n--- drawer: " + TestApp.drawer());
        View root = activity.getWindow().getDecorView();
        File file = new File("target/screens", name + ".png");
        // The decor view has to be laid out by now; with a width or height of 0, createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked; if the folder cannot be made, the IOException below
        // reports it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("--- saved as " + file + "\n");
        } catch (IOException e) {
            System.out.println("--- not saved: " + e + "\n");
        }
    }
}
