/*
 * Opens the image editors from JS with a file presenter or a database-attachment presenter, then
 * checks the edited image the script gets back. start() adds back(tag), which keeps the returned
 * presenter in the script variable edited and records its origin, MIME type and file name.
 * editedFile() reads that presenter's path so the test can decode the saved image's size. Crop
 * tests tap Accept; the draw test makes strokes with touch events, changes colour with buttons,
 * uses the toolbar's Undo and Save, and reads stroke colours from the canvas record. The gallery's
 * crop screen is also started straight from its intent.
 */
package co.taltevio.weltalia.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.activities.CropActivity;
import co.taltevio.weltalia.activities.EditImageDialog;
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.feature.edit_image.EditableFontImageView;
import co.taltevio.weltalia.resource.FilePresenterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Editing an image from a script: cropping (dialogFactory.createPresenterCropInstance) and drawing
 * on it (dialogFactory.createPresenterDrawInstance); the edited image comes back as a new file
 * presenter. Also the gallery's crop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterEditTest {

    /**
     * Set again by start(); dialogs are looked up in its fragment manager, and colour ids are
     * resolved against it.
     */
    private BaseActivity activity;

    @Before
    public void start() {
        activity = OnScreen.start();
        // Unlike cb, onSuccess here receives a presenter object, which is kept in edited so
        // editedFile() can read src.reference after the callback.
        TestApp.js("var edited = null;"
                + "function back(tag) { return {"
                + "  onSuccess: function (p) {"
                + "    edited = p; got.push(tag + ':ok:' + p.getOrigin() + ' ' + p.getMimeType() + ' ' + p.getFileName());"
                + "  },"
                + "  onFail: function (e) { got.push(tag + ':fail:' + e); }"
                + "}; }"
                + "function editedFile() { return String(edited.getSrc().reference); }");
    }

    @Test
    public void croppedImageComesBackAsNewFile() throws Exception {
        // A 40x30 PNG in the app's files folder; its path becomes src.reference of a presenter
        // with origin file.
        File photo = Media.file(activity, "photo.png", Media.png(40, 30));
        TestApp.js("dialogFactory.createPresenterCropInstance(back('crop'),"
                + "  {origin: 'file', fileName: 'photo.png', src: {reference: '" + photo.getPath() + "'}}).show();");
        assertCropsToCentreSquare();

        // The same 40x30 image stored as an attachment of document media in appdb, which the
        // database presenter below names by db, docid and attachment.
        Media.attachment("scan.png", "image/png", Media.png(40, 30));
        TestApp.js("dialogFactory.createPresenterCropInstance(back('crop'),"
                + "  {origin: 'database', src: {db: 'appdb', docid: 'media', attachment: 'scan.png'}}).show();");
        // The database source must give the same result as the file: a new file whose origin is
        // file.
        assertCropsToCentreSquare();
    }

    /**
     * The gallery's crop screen, started as the gallery card starts it: the image presenter
     * arrives through the launch intent.
     */
    @Test
    public void galleryCropScreenShowsTheImagePresenterItIsGiven() throws Exception {
        File photo = Media.file(activity, "photo.png", Media.png(40, 30));
        // The presenter built from the file on disk and a GalleryActions list holding only crop
        // are packed into the launch intent.
        Intent start = CropActivity.newInstance(activity, FilePresenterFactory.createFromFile(photo),
                new GalleryActions(Arrays.asList("crop")), "add:crop");
        // setup() takes the activity through create, start and resume, so its image starts loading
        // as it would on a device.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, start).setup().get();
        ImageView image = crop.findViewById(R.id.cropImageView);
        // The image loads asynchronously, so the test waits until describe no longer returns
        // "nothing", which means a drawable with a bitmap is present.
        TestApp.waitUntil(() -> !"nothing".equals(Media.describe(image.getDrawable())));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The crop screen shows the source at its full 40x30 size, without cropping it.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void drawsStrokesInChosenColourUndoesAndSaves() throws Exception {
        File photo = Media.file(activity, "photo.png", Media.png(40, 30));
        TestApp.js("dialogFactory.createPresenterDrawInstance(back('draw'),"
                + "  {origin: 'file', fileName: 'photo.png', src: {reference: '" + photo.getPath() + "'}}).show();");
        EditImageDialog dialog = OnScreen.dialog(activity, EditImageDialog.class);
        EditableFontImageView image = dialog.getView().findViewById(R.id.editableFontImageView);
        TestApp.waitUntil(() -> !"nothing".equals(Media.describe(image.getDrawable())));
        // The colour resources are resolved to ARGB ints, the form in which the stroke paints are
        // compared.
        int dark = color(R.color.color_picker_dark);
        int bright = color(R.color.color_picker_bright);
        int light = color(R.color.color_picker_light);

        // The first stroke, 30 px above centre, uses the colour already selected; the assertion
        // below shows that this is dark.
        stroke(image, -30);
        OnScreen.tap(dialog.getView().findViewById(R.id.brightColorButton));
        stroke(image, 0);
        // Each stroke keeps the colour chosen when it was drawn, listed in drawing order.
        assertEquals(Arrays.asList(dark, bright), strokeColours(image));

        tapMenu(dialog.getView().findViewById(com.weltalia.rational.appstore.R.id.toolbar), "Undo");
        // Undo removes only the last stroke, the bright one, and leaves the earlier dark one.
        assertEquals(Arrays.asList(dark), strokeColours(image));

        OnScreen.tap(dialog.getView().findViewById(R.id.lightColorButton));
        stroke(image, 30);
        assertEquals(Arrays.asList(dark, light), strokeColours(image));

        tapMenu(dialog.getView().findViewById(com.weltalia.rational.appstore.R.id.toolbar), "Save");
        String got = OnScreen.got();
        // Save hands a new file presenter to onSuccess: a JPEG named IMG_ followed by digits,
        // dashes or underscores, the same form as the crop result.
        assertTrue(got, got.matches("draw:ok:file image/jpeg IMG_[-0-9_]+\\.jpg"));
        // the saved image is the picture's area of the screen, at the picture's 4:3 proportions
        BitmapFactory.Options size = size(new File((String) TestApp.js("editedFile()")));
        // Checks width:height of 4:3 by cross-multiplying, so no rounding enters; for example
        // 400x300 gives 1200 on each side.
        assertEquals(size.outWidth * 3, size.outHeight * 4);
        // find returns null once the dialog is no longer showing, so this proves that Save closed
        // it.
        assertEquals(null, OnScreen.find(activity, EditImageDialog.class));
    }

    private void assertCropsToCentreSquare() {
        PresenterCropDialog dialog = OnScreen.dialog(activity, PresenterCropDialog.class);
        ImageView crop = dialog.getView().findViewById(R.id.cropImageView);
        // The test waits for the image before tapping Accept, so the crop works on a loaded
        // picture.
        TestApp.waitUntil(() -> !"nothing".equals(Media.describe(crop.getDrawable())));
        OnScreen.tap(dialog.getView(), "Accept");
        String got = OnScreen.got();
        assertTrue(got, got.matches("crop:ok:file image/jpeg IMG_[-0-9_]+\\.jpg"));
        BitmapFactory.Options size = size(new File((String) TestApp.js("editedFile()")));
        // A 40x30 source crops to a 30x30 square, the shorter side in both directions.
        assertEquals(30, size.outWidth);
        assertEquals(30, size.outHeight);
        assertEquals(null, OnScreen.find(activity, PresenterCropDialog.class));
    }

    /**
     * A finger drawn from left to right across the middle of the picture, dy pixels below its centre.
     */
    private static void stroke(View view, int dy) {
        // Coordinates are relative to the view: half its height shifted by dy, so dy of -30 is 30
        // px above the centre.
        float y = view.getHeight() / 2f + dy;
        float x = view.getWidth() / 2f;
        // All four events share one down time, which makes them one gesture; their event times
        // step by 10 ms.
        long down = SystemClock.uptimeMillis();
        // The finger goes down 40 px left of centre, moves to 10 px left and then 20 px right, and
        // lifts where it last moved: a 60 px horizontal line.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x - 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x + 20, y, 0));
        OnScreen.idle();
    }

    /**
     * The colours of the strokes the screen shows, in drawing order.
     */
    private static List<Integer> strokeColours(View view) {
        // Draws the view onto a recording canvas; each path drawn is read as one stroke, with its
        // paint's colour.
        ShadowLegacyCanvas screen = Media.draw(view);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < screen.getPathPaintHistoryCount(); i++) {
            colours.add(screen.getDrawnPathPaint(i).getColor());
        }
        return colours;
    }

    /**
     * Runs the item whose title matches through the MenuBuilder as a tap would, then lets queued
     * work run; fails the test if no title matches.
     */
    private static void tapMenu(Toolbar toolbar, String title) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the text with the title as a CharSequence, which may be
            // styled rather than a String.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                OnScreen.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static BitmapFactory.Options size(File file) {
        // inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
        // allocating a bitmap.
        assertTrue(file + " missing", file.isFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    private int color(int id) {
        // ContextCompat resolves the colour through the activity, as the dialog's buttons would.
        return ContextCompat.getColor(activity, id);
    }
}
