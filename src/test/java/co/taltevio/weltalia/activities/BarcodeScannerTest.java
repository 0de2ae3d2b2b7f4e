package co.taltevio.weltalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.dialogs.Media;
import co.taltevio.weltalia.dialogs.OnScreen;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * _scanBarcode(cb) from a script: BarcodeScannerActivity reads the barcode in the image the user
 * picks and the script receives its text; a cancelled pick or an image without a code fail.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    /**
     * Runs after every test, a failed one too, so the next test starts its app afresh.
     */
    @After
    public void stop() {
        TestApp.stop();
    }

    @Test
    public void scriptReceivesTheBarcodeOfThePickedImageOrFails() throws Exception {
        BaseActivity app = OnScreen.start();
        File code = Media.file(app, "code.png", Media.qr("W-4711", 120));
        File blank = Media.file(app, "blank.png", Media.png(60, 60));

        // The scanner hands back the text encoded in the picked image.
        assertEquals("scan:ok:W-4711", scan(app, Activity.RESULT_OK, code));
        // A cancelled pick returns no data intent, and the script gets a failure with empty text.
        assertEquals("scan:fail:", scan(app, Activity.RESULT_CANCELED, null));
        // An image without a code fails exactly as a cancelled pick does.
        assertEquals("scan:fail:", scan(app, Activity.RESULT_OK, blank));
    }

    /**
     * The script asks for a scan; the scanner asks the system for an image, which the user picks
     * (or not); the scanner's result goes back to the app.
     */
    private static String scan(BaseActivity app, int pickResult, File image) {
        TestApp.js("_scanBarcode(cb('scan'))");
        OnScreen.idle();
        // Robolectric does not run started activities, so the scanner is built from the very
        // intent the app sent.
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A null data intent is what a cancelled pick delivers.
        shadowOf(scanner).receiveResult(pick.intent, pickResult, image == null ? null : new Intent().setData(Uri.fromFile(image)));
        TestApp.waitUntil(scanner::isFinishing);
        // The scanner's result is passed back under the app's original request intent, so it
        // reaches the request that started it.
        shadowOf(app).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return OnScreen.got();
    }
}
