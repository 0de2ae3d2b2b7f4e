/*
 * Tests that a script's preview call opens the right full-screen dialog for image, video, audio
 * and other files, whether the file is in the app's storage, is a database attachment or is served
 * remotely. Setup opens the activity and defines script helpers that build presenter objects. Each
 * test first seeds the media, then runs preview once per type. After each preview an assert helper
 * checks the dialog it expects, plays or opens the content, and closes it with Back before the
 * next preview is opened.
 */
package co.taltevio.weltalia.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.helpers.ConfigurationManager;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Full-screen previews a script opens with dialogFactory.createPresenterPreviewInstance, chosen by
 * the presenter's MIME type, for files in the app, attachments in the app database and files the
 * backend serves to the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterPreviewTest {

    /**
     * Shared by the assert helpers, which look up dialogs and started activities on it; the remote
     * test replaces it with a logged-in activity before any of them run.
     */
    private BaseActivity activity;

    @Before
    public void start() throws Exception {
        activity = OnScreen.start();
        Media.documentViewer(activity);
        // preview hands cb('preview') as the callback whose outcome close() reads back. file(path)
        // names the presenter after the last path segment, so '/x/y/photo.png' gives 'photo.png'.
        // attachment(name) points at attachment name of document 'media' in 'appdb'.
        TestApp.js("function preview(presenter) {"
                + "  dialogFactory.createPresenterPreviewInstance(cb('preview'), presenter).show();"
                + "}"
                + "function file(path) { return {origin: 'file', fileName: path.split('/').pop(), src: {reference: path}}; }"
                + "function attachment(name) { return {origin: 'database', fileName: name, src: {db: 'appdb', docid: 'media', attachment: name}}; }");
    }

    @Test
    public void previewsEachTypeOfFile() throws Exception {
        // The 40x30 size is what assertImage's 4:3 proportion check relies on.
        File photo = Media.file(activity, "photo.png", Media.png(40, 30));
        File clip = Media.file(activity, "clip.mp4", Media.bytes("video"));
        // The 6000 ms given here is what the video timer shows as 0:06.
        Media.video(clip.getPath(), 6000);
        File voice = Media.file(activity, "voice.m4a", Media.bytes("audio"));
        Media.audio(voice.getPath(), 4000);
        Media.file(activity, "report.pdf", Media.bytes("PDF"));

        TestApp.js("preview(file('" + photo.getPath() + "'));");
        assertImage();

        TestApp.js("preview(file('" + clip.getPath() + "'));");
        assertVideo();

        TestApp.js("preview(file('" + voice.getPath() + "'));");
        assertAudio("voice.m4a");

        // The path is rebuilt from the activity's files directory, and the expected content URI
        // ends in files/report.pdf.
        TestApp.js("preview(file('" + new File(activity.getFilesDir(), "report.pdf").getPath() + "'));");
        assertDocumentOpens("report.pdf", "content://com.weltalia.rational.appstore/files/report.pdf");
    }

    @Test
    public void previewsEachTypeOfDatabaseAttachment() throws Exception {
        Media.attachment("scan.png", "image/png", Media.png(40, 30));
        // Media.attachment returns the path that Media.video then gives the 6000 ms duration to.
        Media.video(Media.attachment("clip.mp4", "video/mp4", Media.bytes("video")), 6000);
        Media.audio(Media.attachment("voice.m4a", "audio/mp4", Media.bytes("audio")), 4000);
        Media.attachment("memo.pdf", "application/pdf", Media.bytes("PDF"));

        TestApp.js("preview(attachment('scan.png'));");
        assertImage();

        TestApp.js("preview(attachment('clip.mp4'));");
        assertVideo();

        TestApp.js("preview(attachment('voice.m4a'));");
        assertAudio("voice.m4a");

        TestApp.js("preview(attachment('memo.pdf'));");
        // For attachments the document is expected under cache/, not files/ as for app files.
        assertDocumentOpens("memo.pdf", "content://com.weltalia.rational.appstore/cache/memo.pdf");
    }

    @Test
    public void previewsEachTypeOfRemoteFile() throws Exception {
        // Remote presenters are tested on a logged-in activity; the assert helpers use this new
        // one from here on.
        activity = OnScreen.logIn();
        // remote(path) builds a presenter whose url is the path Media.remote returned, with
        // useAuth on.
        TestApp.js("function remote(path) { return {origin: 'remote', fileName: path.split('/').pop(), src: {url: path, useAuth: true}}; }");
        String photo = Media.remote("photo.png", "image/png", Media.png(40, 30));
        String clip = Media.remote("clip.mp4", "video/mp4", Media.bytes("video"));
        // The duration is registered at the cache path where the downloaded clip is expected to
        // land, not at the remote path.
        Media.video(new File(activity.getCacheDir(), "clip.mp4").getPath(), 6000);
        String voice = Media.remote("voice.m4a", "audio/mp4", Media.bytes("audio"));
        Media.audio(new File(activity.getCacheDir(), "voice.m4a").getPath(), 4000);
        String memo = Media.remote("memo.pdf", "application/pdf", Media.bytes("PDF"));

        TestApp.js("preview(remote('" + photo + "'));");
        assertImage();

        TestApp.js("preview(remote('" + clip + "'));");
        assertVideo();

        TestApp.js("preview(remote('" + voice + "'));");
        assertAudio("voice.m4a");

        TestApp.js("preview(remote('" + memo + "'));");
        assertDocumentOpens("memo.pdf", "content://com.weltalia.rational.appstore/cache/memo.pdf");
        // without useAuth the viewer gets the file's URL
        TestApp.js("var m = remote('" + memo + "'); m.src.useAuth = false; preview(m);");
        // Expected data is the backend base URL followed by the path Media.remote returned.
        assertDocumentOpens("memo.pdf", ConfigurationManager.BACKEND_URL + memo);
    }

    /**
     * The 40x30 image fills the preview's width, at its own 4:3 proportions.
     */
    private void assertImage() {
        ImagePresenterPreviewDialog dialog = OnScreen.dialog(activity, ImagePresenterPreviewDialog.class);
        ImageView image = dialog.getView().findViewById(R.id.previewImageView);
        // The image loads asynchronously, so the test waits until Media.describe reports something
        // other than "nothing" before reading the bitmap.
        TestApp.waitUntil(() -> !"nothing".equals(Media.describe(image.getDrawable())));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(image.getWidth(), shown.getWidth());
        // Cross-multiplies so the 4:3 check stays in integers: a 400x300 bitmap gives 1200 on both
        // sides.
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
        close(dialog);
    }

    private void assertVideo() {
        VideoPresenterPreviewDialog dialog = OnScreen.dialog(activity, VideoPresenterPreviewDialog.class);
        View view = dialog.getView();
        TextView timer = view.findViewById(R.id.timerView);
        TestApp.waitUntil(() -> timer.length() > 0); // a remote file is downloaded first
        // The timer reads position / length in m:ss, so 6000 ms shows as 0:06.
        assertEquals("0:00 / 0:06", timer.getText().toString());
        View play = view.findViewById(R.id.playButton);
        OnScreen.tap(play);
        // The play button's activated state marks playback in progress.
        assertTrue(play.isActivated());
        // Idling the main looper for 2000 ms advances the fake clock, so the timer must read 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("0:02 / 0:06", timer.getText().toString());
        // the video plays to its end and stops there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // By now 7 s have passed against a 6 s clip, so the button is no longer activated and the
        // timer is back at 0:00.
        assertFalse(play.isActivated());
        assertEquals("0:00 / 0:06", timer.getText().toString());
        close(dialog);
    }

    /**
     * name is the file name the audio dialog is expected to show.
     */
    private void assertAudio(String name) {
        AudioPresenterPreviewDialog dialog = OnScreen.dialog(activity, AudioPresenterPreviewDialog.class);
        View view = dialog.getView();
        TextView timer = view.findViewById(R.id.timerView);
        TestApp.waitUntil(() -> timer.length() > 0); // a remote file is downloaded first
        assertEquals(name, ((TextView) view.findViewById(R.id.fileNameView)).getText().toString());
        assertEquals("0:00 / 0:04", timer.getText().toString());
        View play = view.findViewById(R.id.playButton);
        OnScreen.tap(play);
        assertTrue(play.isActivated());
        // After 1 s of a 4 s clip the timer reads 0:01 / 0:04.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("0:01 / 0:04", timer.getText().toString());
        // A second tap pauses, which clears the activated state.
        OnScreen.tap(play);
        assertFalse(play.isActivated());
        close(dialog);
    }

    /**
     * name is the expected file name label; uri is the exact data URI the viewer intent must
     * carry.
     */
    private void assertDocumentOpens(String name, String uri) {
        FallbackPresenterPreviewDialog dialog = OnScreen.dialog(activity, FallbackPresenterPreviewDialog.class);
        View view = dialog.getView();
        assertEquals(name, ((TextView) view.findViewById(R.id.fileNameView)).getText().toString());
        OnScreen.tap(view, "Open");
        // The activity may be started after some delay, such as a download, so the test waits
        // until one is queued.
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser; the real view intent travels inside it as
        // EXTRA_INTENT.
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(uri), open.getData());
        assertEquals("application/pdf", open.getType());
        // Without the read-grant flag the chosen app could not read a content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        close(dialog);
    }

    /**
     * Back closes the preview; the script hears a failure, as for every preview.
     */
    private void close(DialogFragment dialog) {
        dialog.getDialog().onBackPressed();
        // OnScreen.got returns the callback result recorded as name:outcome:value.
        assertEquals("preview:fail:null", OnScreen.got());
    }
}
