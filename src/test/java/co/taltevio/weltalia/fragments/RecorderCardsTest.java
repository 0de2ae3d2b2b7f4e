/*
 * Shows the recorder cards from a script and drives them by taps, checking the flash icon cycle,
 * the photo, video and audio previews, and the events the script records. start() grants camera
 * and microphone permissions before the activity starts, then defines the script function show().
 * show() creates a card of the given type and config and records each event key, followed by the
 * MIME type and file name when the event carries a file. Every digit in a file name is replaced by
 * 9, so names that vary from run to run still match a fixed expected string.
 */
package co.taltevio.weltalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.dialogs.Media;
import co.taltevio.weltalia.dialogs.OnScreen;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The recorder cards a script shows: photo and video with the camera stand-in (recordImageVideo),
 * audio from the microphone or a picked file (recordAudio); accepted files reach the script as
 * item:add with their file presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderCardsTest {

    /**
     * Started in start() and used by both tests to find the shown card.
     */
    private LoginActivity activity;

    @Before
    public void start() {
        // Granted before Cards.start, so the cards find both permissions already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        activity = Cards.start();
        // events, item:add with the added file's type and name (digits as 9)
        TestApp.js("function show(type, config) {"
                + "  var card = createCard(type); card.setConfig(config);"
                + "  card.setEventHandler({onEvent: function (key, data) {"
                + "    var p = data && data[0];"
                + "    events.push(key + (p ? ':' + p.getMimeType() + ':' + p.getFileName().replace(/[0-9]/g, '9') : ''));"
                + "  }});"
                + "  _display({card: card}); }");
    }

    @After
    public void stop() {
        TestApp.stop();
    }

    @Test
    public void photoAndVideoArePreviewedAcceptedAndAdded() {
        // With confirmEach set, the test expects each capture to open a preview that has to be
        // accepted before item:add arrives.
        TestApp.js("show('recordImageVideo', {confirmEach: true})");
        Cards.idle();
        View card = Cards.top(activity).getView();
        ImageView flash = card.findViewById(R.id.flashButton);
        // Each tap moves the flash through auto, on, torch and off, then back to auto. icon()
        // reads the resource name of the drawable currently shown.
        assertEquals("ic_flash_auto", icon(flash));
        OnScreen.tap(flash);
        assertEquals("ic_flash_on", icon(flash));
        OnScreen.tap(flash);
        assertEquals("ic_flash_torch", icon(flash));
        OnScreen.tap(flash);
        assertEquals("ic_flash_off", icon(flash));
        OnScreen.tap(flash);
        assertEquals("ic_flash_auto", icon(flash));

        OnScreen.tap(card.findViewById(R.id.recordButton));
        View photoPreview = card.findViewById(R.id.imagePreviewLayout);
        // The capture completes later, so the test polls until the preview is shown instead of
        // idling a fixed time.
        Cards.waitUntil(() -> photoPreview.isShown());
        OnScreen.tap(photoPreview.findViewById(R.id.acceptButton));
        // The photo arrives as image/jpeg under an IMG_ name, and accepting it hides the preview.
        assertEquals(Arrays.asList("cardVisible", "item:add:image/jpeg:IMG_9999-99-99_99-99-99.jpg"), Cards.events());
        assertEquals(View.GONE, photoPreview.getVisibility());

        // video: flash starts off; recording starts and ends on the button, then the preview
        OnScreen.tap(card.findViewById(R.id.videoTypeView));
        assertEquals("ic_flash_off", icon(flash));
        OnScreen.tap(card.findViewById(R.id.recordButton));
        OnScreen.tap(card.findViewById(R.id.recordButton));
        View videoPreview = card.findViewById(R.id.videoPreviewLayout);
        Cards.waitUntil(() -> videoPreview.isShown());
        OnScreen.tap(videoPreview.findViewById(R.id.acceptButton));
        // The digit in mp4 also becomes 9, so the expected name ends in .mp9.
        assertEquals(Arrays.asList("video:start", "video:end", "item:add:video/mp4:VID_9999-99-99_99-99-99.mp9"),
                Cards.events());
    }

    @Test
    public void audioIsRecordedPreviewedAcceptedOrPickedAndAdded() throws Exception {
        // Every source the media player opens reports a duration of 3000 ms and a preparation
        // delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        TestApp.js("show('recordAudio', {confirmEach: true})");
        Cards.idle();
        View card = Cards.top(activity).getView();
        View record = card.findViewById(R.id.recordActionButton);
        // (no idling while recording: the amplitude view's animation keeps the looper busy)
        record.performClick();
        assertTrue(record.isActivated());
        // The second tap stops the recording, and the audio preview is shown straight away.
        OnScreen.tap(record);
        View preview = card.findViewById(R.id.audioPreviewLayout);
        assertTrue(preview.isShown());
        OnScreen.tap(preview.findViewById(R.id.saveButton));
        assertEquals(Arrays.asList("cardVisible", "item:add:audio/aac:AUD_9999-99-99_99-99-99.aac"), Cards.events());
        assertFalse(preview.isShown());

        // a file picked instead
        Uri song = Uri.parse("content://com.example.music/tracks/7");
        // The content resolver gets a one-row cursor carrying the display name and an input stream
        // of mp3 bytes for the same uri, so the card can read both the picked file's name and its
        // contents.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        row.setResults(new Object[][]{{"song.mp3"}});
        shadowOf(activity.getContentResolver()).setCursor(song, row);
        shadowOf(activity.getContentResolver()).registerInputStream(song, new ByteArrayInputStream(Media.bytes("mp3")));
        OnScreen.tap(card.findViewById(R.id.addFileButton));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("audio/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song));
        assertTrue(preview.isShown());
        OnScreen.tap(preview.findViewById(R.id.saveButton));
        // song.mp3 comes back as audio/mpeg, and the 3 in its extension becomes 9.
        assertEquals(Arrays.asList("item:add:audio/mpeg:song.mp9"), Cards.events());
    }

    /**
     * Returns the resource entry name of the drawable the view shows, for example ic_flash_auto,
     * using the id Robolectric recorded when the drawable was created.
     */
    private static String icon(ImageView view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
