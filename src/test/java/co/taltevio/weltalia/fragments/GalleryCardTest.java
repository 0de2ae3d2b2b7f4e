/*
 * Runs the gallery card from a script over four file presenters and checks what a user can do with
 * it. This covers the grid, paged details, delete, crop and OCR through CropActivity, the barcode
 * action, a picked file, the audio and video players, and camera capture. Setup stores the files
 * and defines a script function show(config). It creates the card with its actions, a fixed
 * adapter, and an event handler that pushes the key and the file name. The Java show calls it and
 * keeps the top fragment. As the assertions show, each Cards.events() call lists only the events
 * since the previous call.
 */
package co.taltevio.weltalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.CropActivity;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.dialogs.Media;
import co.taltevio.weltalia.dialogs.OnScreen;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * The gallery card over a script's adapter of file presenters: the overview grid, details with
 * paging, delete, crop and OCR through CropActivity, the barcode action, a picked file; the audio
 * and video players and the camera adding recordings and photos.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryCardTest {

    /**
     * Set by the ShadowMediaPlayer create listener to each new MediaPlayer, so it holds the last
     * one made. It is static so the static playing() can read it.
     */
    private static MediaPlayer player;
    private LoginActivity activity;
    private GalleryFragment gallery;

    @Before
    public void start() throws Exception {
        // Every media source reports a 3000 ms duration, which leaves room for the seek to 2000
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
        activity = Cards.start();
        // The items keep this order in the adapter: 0 photo, 1 QR image, 2 PDF, 3 audio. The tests
        // tap rows and pass indexes by these numbers.
        File photo = Media.file(activity, "photo.png", Media.png(40, 30));
        File code = Media.file(activity, "code.png", Media.qr("W-4711", 120));
        File report = Media.file(activity, "report.pdf", Media.bytes("PDF"));
        File voice = Media.file(activity, "voice.m4a", Media.bytes("audio"));
        // Each FilePresenter takes its name from the last path segment. The event handler writes
        // just the key when there is no data, and turns every digit of a file name into 9. Names
        // with changing numbers, such as AUD_9999-99-99_99-99-99.aac, therefore compare the same
        // on every run.
        TestApp.js("function fp(path) { return new Packages.co.taltevio.weltalia.resource.FilePresenter("
                + "  {origin: 'file', fileName: path.split('/').pop(), src: {reference: path}}); }"
                + "var files = [fp('" + photo + "'), fp('" + code + "'), fp('" + report + "'), fp('" + voice + "')];"
                + "function show(config) {"
                + "var gallery = createCard('gallery');"
                + "gallery.setConfig(config);"
                + "gallery.setGalleryActions(['add', 'delete:image/*', 'crop:image/*', 'ocr:image/*', 'barcode:image/*']);"
                + "gallery.setAdapter({getCount: function () { return files.length; },"
                + "  getItem: function (i) { return files[i]; }, getItems: function () { return files; },"
                + "  setAdapterConsumer: function (c) {}, filter: function (k) {}, nextPage: function () {}});"
                + "gallery.setEventHandler({onEvent: function (key, data) {"
                + "  var p = data && data[0];"
                + "  events.push(key + (p === null || p === undefined ? '' : ':' + (p.getFileName ? p.getFileName().replace(/[0-9]/g, '9') : p)));"
                + "}});"
                + "_display({card: gallery}); }");
    }

    private void show(String config) {
        // Cards.idle runs before the top fragment is read, so gallery is the card this call just
        // showed and not the previous one.
        TestApp.js("show(" + config + ")");
        Cards.idle();
        gallery = (GalleryFragment) Cards.top(activity);
    }

    @After
    public void stop() {
        TestApp.stop();
    }

    @Test
    public void browsesPagesDeletesCropsAndReadsBarcodes() throws Exception {
        // gallery mode opens the grid over all four adapter items.
        show("{mode: 'gallery'}");
        RecyclerView grid = gallery.getView().findViewById(R.id.gallery_recycler);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("cardVisible"), Cards.events());

        // details of the document, then paged back to the photo; deleting it
        OnScreen.tap(Cards.row(grid, 2));
        // Tapping a row opens a ViewPager of details starting at that item, here the report.
        ViewPager pager = gallery.getView().findViewById(R.id.view_pager);
        assertTrue(OnScreen.texts(pager).contains("report.pdf"));
        // Pages without animation and then idles, so the page at index 0 exists before its delete
        // button is looked up.
        pager.setCurrentItem(0, false);
        Cards.idle();
        // Delete reports item:delete with the file name. The script's list stays as it is, so row
        // 0 is still the photo afterwards.
        OnScreen.tap(page(pager).getView().findViewById(R.id.btn_delete));
        assertEquals(Arrays.asList("item:delete:photo.png"), Cards.events());

        // cropping the photo: CropActivity crops, shows the result, and save brings it back
        OnScreen.tap(Cards.row(grid, 0));
        pager = gallery.getView().findViewById(R.id.view_pager);
        OnScreen.tap(page(pager).getView().findViewById(R.id.btn_crop));
        // The crop is started for a result. The test builds CropActivity from that same intent and
        // later hands its result back itself.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // the crop view loads its image off the main thread; cropping before that has nothing to cut
        Cards.waitUntil(() -> ((ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        OnScreen.tap(crop.findViewById(R.id.crop_done_button));
        // Save shows only after the crop is done, so the test polls for it.
        Cards.waitUntil(() -> crop.findViewById(R.id.btn_save) != null && crop.findViewById(R.id.btn_save).isShown());
        OnScreen.tap(crop.findViewById(R.id.btn_save));
        assertTrue(crop.isFinishing());
        // Passes CropActivity's result code and intent back to the gallery's activity, and that
        // delivery produces the crop event.
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        List<String> events = Cards.events();
        // The cropped file gets a new name. With its digits turned to 9, it matches cropped_, then
        // nines, then .jpg.
        assertTrue(events.toString(), events.size() == 1 && events.get(0).matches("item:crop:cropped_9+\\.jpg"));

        // the barcode action on the code image
        gallery.onBackPressed();
        OnScreen.tap(Cards.row(grid, 1));
        pager = gallery.getView().findViewById(R.id.view_pager);
        OnScreen.tap(page(pager).getView().findViewById(R.id.btn_barcode));
        // The barcode result does not arrive at once, so the test polls the script's event list
        // until a barcode event is there.
        Cards.waitUntil(() -> TestApp.js("events.join('|')").toString().contains("barcode"));
        // Two events come: selected with the tapped file's name, then result with the decoded
        // text.
        assertEquals(Arrays.asList("item:barcode:selected:code.png", "item:barcode:result:W-4711"), Cards.events());
        // OCR goes through the crop screen too, which reports as add:ocr
        OnScreen.tap(page(pager).getView().findViewById(R.id.btn_ocr));
        // The extra carries the action CropActivity will report back, here add:ocr.
        assertEquals("add:ocr", shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra(CropActivity.EXTRA_LAST_ACTION));

        // a file from the system picker
        gallery.onBackPressed();
        OnScreen.tap(gallery.getView().findViewById(R.id.btn_add_file));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker asks for any type.
        assertEquals("*/*", pick.intent.getType());
        Uri notes = Uri.parse("content://com.example.files/documents/7");
        // The content resolver shadow answers the picked URI with a cursor holding its display
        // name and a stream with its bytes. The name in the add event comes from that cursor.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][]{{"notes.txt"}});
        shadowOf(activity.getContentResolver()).setCursor(notes, row);
        shadowOf(activity.getContentResolver()).registerInputStream(notes, new ByteArrayInputStream(Media.bytes("notes")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(notes));
        assertEquals(Arrays.asList("item:add:notes.txt"), Cards.events());
    }

    @Test
    public void playersAndCameraRecordPlayPauseAndAdd() throws Exception {
        // The camera permission is granted before any card starts, so the video and photo steps
        // below can use the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // a stored recording plays, seeks and pauses
        // (the card takes the index as a Java Integer only)
        show("{mode: 'show_item', index: new java.lang.Integer(3)}");
        View main = gallery.getView().findViewById(R.id.btn_main);
        // btn_main switches the shown recording between playing and paused.
        OnScreen.tap(main);
        assertTrue(playing());
        // the user drags the progress bar to 0:02
        SeekBar bar = gallery.getView().findViewById(R.id.progress_bar);
        // The listener is called in the order a finger on the bar makes: start tracking, progress
        // change, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(2000);
        drag.onStopTrackingTouch(bar);
        OnScreen.idle();
        // At least 2000, since playback may move past the seek point. The message shows the actual
        // position.
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 2000);
        assertTrue(playing());
        OnScreen.tap(main);
        assertFalse(playing());
        // Playing, seeking and pausing send no events to the script.
        assertEquals(Arrays.asList("cardVisible"), Cards.events());

        // a new recording, each time leaving the app and coming back: record (leaving stops it),
        // play, pause, save; while recording the looper runs one task, the button's re-enabling
        // (the amplitude view's animation keeps idling busy)
        show("{mode: 'add_item', mime_types: ['audio/*']}");
        main = gallery.getView().findViewById(R.id.btn_main);
        // One cardVisible in the later check comes from show and one from each return, three in
        // all.
        TestApp.leaveAndReturn();
        main.performClick();
        ((ShadowPausedLooper) (Object) shadowOf(Looper.getMainLooper())).runOneTask();
        TestApp.leaveAndReturn();
        OnScreen.tap(main);
        assertTrue(playing());
        OnScreen.tap(main);
        assertFalse(playing());
        OnScreen.tap(gallery.getView().findViewById(R.id.btn_save));
        // Save reports back first, then item:add with the new recording's name.
        assertEquals(Arrays.asList("cardVisible", "cardVisible", "cardVisible", "back", "item:add:AUD_9999-99-99_99-99-99.aac"),
                Cards.events());

        // a video from the camera stand-in: record, stop, play once the screen has its surface,
        // pause, save
        show("{mode: 'add_item', mime_types: ['video/*']}");
        // The video player is a child fragment of the gallery, found by its tag.
        VideoPlayerFragment video = (VideoPlayerFragment) gallery.getChildFragmentManager().findFragmentByTag("video player tag");
        View screen = video.getView();
        // The first tap on record starts a recording and the second stops it.
        OnScreen.tap(screen.findViewById(R.id.btn_record));
        OnScreen.tap(screen.findViewById(R.id.btn_record));
        TextureView surface = screen.findViewById(R.id.texture_view_player);
        // The test sets a SurfaceTexture on the view and calls its listener directly with a 320 by
        // 240 size, which gives playback its surface.
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
        OnScreen.tap(screen.findViewById(R.id.btn_play));
        assertTrue(playing());
        OnScreen.tap(screen.findViewById(R.id.btn_play));
        assertFalse(playing());
        OnScreen.tap(screen.findViewById(R.id.btn_save));
        // The saved file is video.mp4, written as video.mp9 because digits become 9.
        assertEquals(Arrays.asList("cardVisible", "back", "item:add:video.mp9"), Cards.events());

        // a photo from the camera stand-in, shown and saved
        show("{mode: 'add_item', mime_types: ['image/*']}");
        // The camera is also a child fragment, found by its own tag.
        CameraFragment camera = (CameraFragment) gallery.getChildFragmentManager().findFragmentByTag("camera tag");
        OnScreen.tap(camera.getView().findViewById(R.id.take_photo_button));
        // Save appears only after the photo is taken, so the test polls for it.
        Cards.waitUntil(() -> gallery.getView().findViewById(R.id.btn_save) != null);
        OnScreen.tap(gallery.getView().findViewById(R.id.btn_save));
        assertEquals(Arrays.asList("cardVisible", "item:add:IMG_9999-99-99_99-99-99.jpg"), Cards.events());
    }

    /**
     * Whether the last media player made plays.
     */
    private static boolean playing() {
        // False while no player has been made yet.
        return player != null && player.isPlaying();
    }

    /**
     * The pager's page shown now.
     */
    private static Fragment page(ViewPager pager) {
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment it already holds
        // for the current index rather than making a new one.
        return (Fragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter())
                .instantiateItem(pager, pager.getCurrentItem());
    }
}
