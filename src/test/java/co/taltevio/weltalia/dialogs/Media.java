package co.taltevio.weltalia.dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;

import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.helpers.ConfigurationManager;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.Database;
import com.couchbase.lite.UnsavedRevision;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

/**
 * Media the previews show: files in the app, attachments in the app database, and what the device
 * knows about them (the length of a video or a recording, an app that opens documents).
 */
public final class Media {

    /**
     * The database and document that attachment() writes into.
     */
    public static final String DB = "appdb";
    public static final String DOC = "media";

    private Media() {
    }

    /**
     * A PNG image of that size.
     */
    public static byte[] png(int width, int height) throws Exception {
        // An all-black image; only its size matters.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A PNG image of a QR code holding the text, black on a white margin.
     */
    public static byte[] qr(String text, int size) throws Exception {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // A set module is dark and every other pixel white, including the margin the
                // writer adds.
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A file in the app's files folder.
     */
    public static File file(Context context, String name, byte[] content) throws Exception {
        // Overwrites any file of that name.
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * An attachment of the document "media" in the app database; returns the file the database
     * keeps it in.
     */
    public static String attachment(String name, String contentType, byte[] content) throws Exception {
        Database database = DatabaseConfigurable.INSTANCE.getDbModule(DB).getDatabase();
        // Each revision is based on the current one, so earlier attachments and properties are
        // kept and repeated calls add attachments.
        UnsavedRevision revision = database.getDocument(DOC).createRevision();
        // Only the first revision sets the kind property; later revisions inherit it.
        if (revision.getUserProperties().isEmpty()) {
            revision.setUserProperties(Collections.<String, Object>singletonMap("kind", "media"));
        }
        revision.setAttachment(name, contentType, new ByteArrayInputStream(content));
        revision.save();
        // Read back from the revision the save just made, whose attachment has a location in the
        // database's store.
        Attachment attachment = database.getDocument(DOC).getCurrentRevision().getAttachment(name);
        return attachment.getContentURL().getFile();
    }

    /**
     * A file the backend stand-in serves to a logged-in user; returns its path there, to which the
     * app adds the backend's scheme and host.
     */
    public static String remote(String name, String contentType, byte[] content) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(ConfigurationManager.BACKEND_URL + "/_test/files/media/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = put.getOutputStream()) {
            out.write(content);
        }
        // Any status other than 201 fails, including 200.
        if (put.getResponseCode() != 201) {
            throw new AssertionError("the backend stand-in took no file: " + put.getResponseCode());
        }
        return "/api/public/files/media/" + name;
    }

    /**
     * The device's media framework knows the video at that path and its length.
     */
    public static void video(String path, long durationMs) {
        // The duration is stored as a string, the form in which MediaMetadataRetriever returns it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
    }

    /**
     * The device's media player can play the recording at that path, of that length.
     */
    public static void audio(String path, int durationMs) {
        // The player knows the length too, with no preparation delay, since a recording's length
        // may be read through either the player or the retriever.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
    }

    /**
     * An app on the device that opens documents of any type.
     */
    public static void documentViewer(Context context) throws Exception {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("content");
        view.addDataScheme("http"); // a document at its URL
        view.addDataType("*/*");
        // Adds the activity only if it is absent, so repeated calls do not register it twice.
        packageManager.addActivityIfNotPresent(viewer);
        packageManager.addIntentFilterForActivity(viewer, view);
    }

    /**
     * What the drawable shows, as the legacy graphics record it: a bitmap's description and size,
     * or the text drawn.
     */
    public static String describe(Drawable drawable) {
        if (drawable == null) {
            return "nothing";
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null) {
                return "nothing";
            }
            return bitmap.getWidth() + "x" + bitmap.getHeight() + " " + shadowOf(bitmap).getDescription();
        }
        // Any other drawable is drawn on a 100x100 canvas, whose legacy record describes the
        // drawing calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(canvas);
        return drawable.getClass().getSimpleName() + " " + shadowOf(canvas).getDescription();
    }

    /**
     * What the image view asked Glide to show: the drawable resource's name, or a bitmap's size.
     * Glide's output under the legacy graphics no longer tells its source, so the request Glide
     * keeps on the view (its tag) is read.
     */
    public static String glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        if (request == null) {
            return "nothing";
        }
        // Reads the private field "model" of the request Glide keeps; a request class without it
        // throws NoSuchFieldException.
        java.lang.reflect.Field field = request.getClass().getDeclaredField("model");
        field.setAccessible(true);
        Object model = field.get(request);
        // An Integer model is a drawable resource id.
        if (model instanceof Integer) {
            return view.getResources().getResourceEntryName((Integer) model);
        }
        if (model instanceof Bitmap) {
            return "bitmap " + ((Bitmap) model).getWidth() + "x" + ((Bitmap) model).getHeight();
        }
        return String.valueOf(model);
    }

    /**
     * Draws the view as the screen would and returns the legacy canvas record.
     */
    public static ShadowLegacyCanvas draw(View view) {
        // A view that is not laid out has zero size, and createBitmap rejects zero dimensions,
        // hence the minimum of 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The cast to the legacy canvas holds only while the legacy graphics mode is active;
        // otherwise it throws ClassCastException.
        return (ShadowLegacyCanvas) (ShadowCanvas) shadowOf(canvas);
    }
}
