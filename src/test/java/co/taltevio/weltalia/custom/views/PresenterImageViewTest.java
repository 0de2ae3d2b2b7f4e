/*
 * Opens the presenter preview dialog from a script and inspects the PresenterImageView it shows,
 * both through what the view gave its image loader and through what it draws onto a canvas. start
 * defines a script function preview that opens the dialog for a presenter with the callback tag
 * 'preview'. shown finds that dialog and waits for its image, and close backs out of it and checks
 * the script's fail callback. Each case opens and closes its own preview in turn.
 */
package co.taltevio.weltalia.custom.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.configurables.TypefaceConfigurable;
import co.taltevio.weltalia.custom.TextDrawable;
import co.taltevio.weltalia.dialogs.ImagePresenterPreviewDialog;
import co.taltevio.weltalia.dialogs.Media;
import co.taltevio.weltalia.dialogs.OnScreen;
import co.taltevio.weltalia.dialogs.WeltaliaDialog;
import co.taltevio.weltalia.helpers.ConfigurationManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * What PresenterImageView shows for a presenter, as the screen draws it: the image of each origin
 * (database and file images are in PresenterPreviewTest), placeholders and the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterImageViewTest {

    /**
     * The activity that shown, close and color work on; showsRemoteImageOfTheBackend replaces it
     * with the one from OnScreen.logIn.
     */
    private BaseActivity activity;

    @Before
    public void start() {
        activity = OnScreen.start();
        TestApp.js("function preview(presenter) {"
                + "  dialogFactory.createPresenterPreviewInstance(cb('preview'), presenter).show();"
                + "}");
    }

    @Test
    public void showsLocalDrawableFontGlyphCorruptPlaceholderAndBadge() throws Exception {
        TestApp.js("preview({origin: 'local', src: {name: 'mic'}, badge: {value: 120, style: 'error'}});");
        PresenterImageView view = shown();
        // A local presenter names its drawable by a short name: 'mic' becomes the resource ic_mic
        // handed to Glide.
        assertEquals("ic_mic", Media.glideModel(view));
        // the badge: a circle in the badge style's colour at the top right corner, with the count
        ShadowLegacyCanvas screen = Media.draw(view);
        assertEquals(1, screen.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent circle = screen.getDrawnCircle(0);
        assertEquals(color(R.color.badge_error_background), circle.paint.getColor());
        int inset = view.getResources().getDimensionPixelSize(R.dimen.badge_inset);
        // The circle's centre sits badge_inset pixels in from the right and top edges, compared
        // within half a pixel.
        assertEquals(view.getWidth() - inset, circle.centerX, 0.5f);
        assertEquals(inset, circle.centerY, 0.5f);
        // The count is the last text drawn. The badge value 120 is written as "99+", in the error
        // style's text colour.
        ShadowCanvas.TextHistoryEvent count = screen.getDrawnTextEvent(screen.getTextHistoryCount() - 1);
        assertEquals("99+", count.text);
        assertEquals(color(R.color.badge_error_text), count.paint.getColor());
        close();

        TestApp.js("preview({origin: 'font', color: 'accent', src: {key: 'star'}});");
        view = shown();
        // A font presenter gets a TextDrawable, and drawing it onto a bitmap-backed canvas records
        // one glyph for key 'star' in the accent colour and the icon typeface.
        assertTrue(view.getDrawable() instanceof TextDrawable);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.getDrawable().draw(canvas);
        ShadowCanvas.TextHistoryEvent glyph = ((ShadowLegacyCanvas) (ShadowCanvas) shadowOf(canvas)).getDrawnTextEvent(0);
        assertEquals("\u2605", glyph.text);
        assertEquals(color(R.color.accent), glyph.paint.getColor());
        assertEquals(TypefaceConfigurable.INSTANCE.getICON(), glyph.paint.getTypeface());
        close();

        // an image file that is no longer there
        TestApp.js("preview({origin: 'file', src: {reference: '" + new File(activity.getFilesDir(), "gone.png") + "'}});");
        view = shown();
        // A file reference to a file that does not exist gets the corrupt-document placeholder.
        assertEquals("ic_placeholder_document_corrupt", Media.glideModel(view));
        close();
    }

    @Test
    public void showsDocumentPlaceholderForOtherFiles() throws Exception {
        File report = Media.file(activity, "report.pdf", Media.bytes("PDF"));
        TestApp.js("var d = dialogFactory.createInstance(cb('report'));"
                + "d.setView(fieldFactory.createInstance({type: 'image', id: 'report',"
                + "  value: {origin: 'file', src: {reference: '" + report.getPath() + "'}}}));"
                + "d.setActions([]); d.show();");
        WeltaliaDialog dialog = OnScreen.dialog(activity, WeltaliaDialog.class);
        // The file sits in an image field inside a generic WeltaliaDialog, not the preview, so the
        // view is found under imageView.
        PresenterImageView view = dialog.getView().findViewById(R.id.imageView);
        TestApp.waitUntil(() -> !"nothing".equals(Media.describe(view.getDrawable())));
        // A PDF that exists but is not an image gets the plain document placeholder, not the
        // corrupt one.
        assertEquals("ic_placeholder_document", Media.glideModel(view));
    }

    @Test
    public void showsRemoteImageOfTheBackend() throws Exception {
        activity = OnScreen.logIn();
        String photo = Media.remote("photo.png", "image/png", Media.png(40, 30));
        // a full URL is taken as it is
        TestApp.js("preview({origin: 'remote', src: {url: '" + ConfigurationManager.BACKEND_URL + photo + "'}});");
        // The image fetched from the backend keeps its 40 by 30 pixel size.
        assertEquals("bitmap 40x30", Media.glideModel(shown()));
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    /**
     * Waits until the view holds some drawable, because the image arrives after the dialog is
     * shown and the view starts with none.
     */
    private PresenterImageView shown() {
        ImagePresenterPreviewDialog dialog = OnScreen.dialog(activity, ImagePresenterPreviewDialog.class);
        PresenterImageView view = dialog.getView().findViewById(R.id.previewImageView);
        TestApp.waitUntil(() -> !"nothing".equals(Media.describe(view.getDrawable())));
        return view;
    }

    private void close() {
        // Backing out of the preview ends it through the script's fail callback with null, which
        // OnScreen reports as preview:fail:null.
        OnScreen.find(activity, ImagePresenterPreviewDialog.class).getDialog().onBackPressed();
        assertEquals("preview:fail:null", OnScreen.got());
    }
}
