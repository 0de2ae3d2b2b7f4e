/*
 * Runs the attachments features through scripts passed to TestApp.js, with OnScreen starting the
 * activity, tapping views and returning the strings the script callbacks record. start registers
 * three things in Robolectric: an activity matching ACTION_OPEN_DOCUMENT, one matching ACTION_SEND
 * and ACTION_SEND_MULTIPLE, and the PickedDocuments provider, so the picker and share intents find
 * a target. Each test reads the intents the activity started from its shadow, answers them with
 * receiveResult, and compares the callback string that follows. The document helper serves a
 * picked file: it registers the file's bytes on the shadow content resolver, and PickedDocuments
 * reports its display name.
 */
package co.taltevio.weltalia.jsexposed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.custom.views.AttachmentsPopupContainer;
import co.taltevio.weltalia.dialogs.Media;
import co.taltevio.weltalia.dialogs.OnScreen;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Attaching files from a script: the attachments popup, the system picker through getFiles, and
 * sharing the files (picked ones, or ones the backend serves) to another app.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsModuleTest {

    /**
     * Authority of the test provider; document Uris are built on it so that name queries reach
     * PickedDocuments.
     */
    private static final String PICKED = "picked.documents";

    private BaseActivity activity;

    @Before
    public void start() throws Exception {
        activity = OnScreen.start();
        // the device's document picker and an app that takes shared files
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // The picker and share tests need an installed activity matching each intent; this filter
        // matches an openable document request of any type in the default category.
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.PickActivity");
        IntentFilter pick = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("*/*");
        packageManager.addActivityIfNotPresent(picker);
        packageManager.addIntentFilterForActivity(picker, pick);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addAction(Intent.ACTION_SEND_MULTIPLE);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("*/*");
        packageManager.addActivityIfNotPresent(mail);
        packageManager.addIntentFilterForActivity(mail, share);
        // Registers PickedDocuments under PICKED so queries on the Uris made by document are
        // answered by it.
        Robolectric.setupContentProvider(PickedDocuments.class, PICKED);
    }

    @Test
    public void popupOffersCameraAudioAndPickerByMimeType() {
        // The script defines a global attach function that stays in the JS scope, so the later
        // one-line calls reuse it with other MIME types.
        TestApp.js("function attach(types) { dialogFactory.createAttachmentsDialogInstance(types, cb('attach')).show(); }"
                + "attach(['image/*']);");
        assertEquals(Arrays.asList("Camera", "File"), OnScreen.texts(popup()));
        OnScreen.tap(popup(), "Camera");
        assertEquals("attach:ok:OWN_CAMERA", OnScreen.got());
        // Choosing an option removes the popup view from the window.
        assertNull(activity.getWindow().getDecorView().findViewById(AttachmentsPopupContainer.ID));

        TestApp.js("attach(['audio/*']);");
        assertEquals(Arrays.asList("Audio", "File"), OnScreen.texts(popup()));
        OnScreen.tap(popup(), "Audio");
        assertEquals("attach:ok:OWN_AUDIO", OnScreen.got());

        TestApp.js("attach(['application/pdf']);");
        assertEquals(Arrays.asList("File"), OnScreen.texts(popup()));
        OnScreen.tap(popup(), "File");
        // The File option starts an activity for result whose intent carries the open-document
        // intent in EXTRA_INTENT; a single requested type becomes its type.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent open = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("application/pdf", open.getType());
        // the user backs out of the picker
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("attach:fail:null", OnScreen.got());

        TestApp.js("attach(['*/*']);");
        assertEquals(Arrays.asList("Camera", "Audio", "File"), OnScreen.texts(popup()));
        // a tap on the dimmed area above the options
        OnScreen.tap(popup().findViewById(co.taltevio.weltalia.R.id.emptyView));
        assertEquals("attach:fail:null", OnScreen.got());
    }

    @Test
    public void pickedFilesAreCopiedFilteredByTypeAndShared() throws Exception {
        // The files are kept in the global picked so the later shareFiles call can share them; the
        // success callback records each file's name and MIME type.
        TestApp.js("var picked = null;"
                + "attachmentsModule.getFiles(['image/*', 'application/pdf'], {"
                + "  onSuccess: function (files) {"
                + "    picked = files; var names = [];"
                + "    for (var i = 0; i < files.length; i++) names.push(files[i].getFileName() + ' ' + files[i].getMimeType());"
                + "    got.push('files:ok:' + names.join(','));"
                + "  },"
                + "  onFail: function () { got.push('files:fail'); }"
                + "});");
        // Idling lets the picker start before the test reads the started activity.
        OnScreen.idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent open = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // the picker offers only files of the asked types
        assertArrayEquals(new String[]{"image/*", "application/pdf"}, open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // the user picks a photo, a song and a document
        ClipData clip = ClipData.newRawUri(null, document("photo.jpg", "JPEG bytes"));
        clip.addItem(new ClipData.Item(document("song.mp3", "MP3 bytes")));
        clip.addItem(new ClipData.Item(document("notes.pdf", "PDF bytes")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);

        // song.mp3 is left out because its type matches neither requested type; the other two keep
        // the order in which they were picked.
        assertEquals("files:ok:photo.jpg image/jpeg,notes.pdf application/pdf", OnScreen.got());
        // Copies land in the app's files directory under the display name that PickedDocuments
        // gave.
        assertEquals("JPEG bytes", read(new File(activity.getFilesDir(), "photo.jpg")));
        assertEquals("PDF bytes", read(new File(activity.getFilesDir(), "notes.pdf")));

        TestApp.js("attachmentsModule.shareFiles(picked, cb('share'));");
        // The test waits for the chooser instead of reading the next started activity right away.
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chooserShown();
            }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Two files go out as ACTION_SEND_MULTIPLE with a list of content Uris under the files
        // path; a single file uses ACTION_SEND, as the next test shows.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(
                Uri.parse("content://com.weltalia.rational.appstore/files/photo.jpg"),
                Uri.parse("content://com.weltalia.rational.appstore/files/notes.pdf")), streams);

        // A chooser result of OK reaches the script as ok with an empty value.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("share:ok:", OnScreen.got());
    }

    @Test
    public void sharesFileDownloadedFromTheBackend() throws Exception {
        // Logging in replaces the activity; the remote file is fetched with useAuth set.
        activity = OnScreen.logIn();
        // Media.remote yields a URL that serves these bytes as notes.pdf with the PDF type.
        String notes = Media.remote("notes.pdf", "application/pdf", Media.bytes("PDF bytes"));
        TestApp.js("var it = new PresenterItem(); it.image = {origin: 'remote', src: {url: '" + notes + "', useAuth: true}};"
                + "attachmentsModule.shareFiles([it.image], cb('share'));");
        TestApp.waitUntil(this::chooserShown);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A downloaded file is written to the cache directory, so its Uri is under the cache path
        // instead of the files path.
        assertEquals(Uri.parse("content://com.weltalia.rational.appstore/cache/notes.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("PDF bytes", read(new File(activity.getCacheDir(), "notes.pdf")));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("share:ok:", OnScreen.got());

        // a file the backend does not have
        TestApp.js("it.image = {origin: 'remote', src: {url: '" + notes + ".gone', useAuth: true}};"
                + "attachmentsModule.shareFiles([it.image], cb('share'));");
        assertEquals("share:fail:null", OnScreen.got());
    }

    /**
     * The share chooser was started (the last activity started; the app's own starts stay listed).
     */
    private boolean chooserShown() {
        // Peeking leaves the entry for the test to take with getNextStartedActivityForResult; null
        // means nothing has been started for result yet.
        ShadowActivity.IntentForResult last = shadowOf(activity).peekNextStartedActivityForResult();
        return last != null && Intent.ACTION_CHOOSER.equals(last.intent.getAction());
    }

    private View popup() {
        // Idle first so that a popup shown by the script is attached before the lookup.
        OnScreen.idle();
        View popup = activity.getWindow().getDecorView().findViewById(AttachmentsPopupContainer.ID);
        if (popup == null) {
            // A clear failure instead of a NullPointerException further on in the test.
            throw new AssertionError("no attachments popup");
        }
        return popup;
    }

    /**
     * A document the picker hands back: its name through the provider, its content as a stream.
     */
    private Uri document(String name, String content) {
        // The Uri's last segment is the name PickedDocuments reports for it.
        Uri uri = Uri.parse("content://" + PICKED + "/" + name);
        // Opening this Uri through the content resolver yields the given bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The document provider behind the picker: one row per document, named by the Uri's last
     * segment.
     */
    public static class PickedDocuments extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only DISPLAY_NAME is returned, whatever projection is asked for, so no size column
            // is available.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider gives no MIME type for a Uri.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write operations change nothing; the tests only read names from this provider.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
