/*
 * Static helpers that copy data from files, content URIs, HTTP responses and bitmaps into the
 * cache or files directory of FileManagerConfigurable.fileManager. Generated names combine a
 * MIME-based prefix, a second-resolution timestamp and a MIME-based extension. Every stream copy
 * goes through copySinkToSource, which closes both ends. Failures are logged with Timber and then
 * turned into a null, a possibly absent file, or a Single error, depending on the method.
 */
package co.taltevio.weltalia.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import co.taltevio.weltalia.configurables.FileManagerConfigurable;
import co.taltevio.weltalia.extensions.SingleEmitterUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import timber.log.Timber;

public class FileHelper {

    /**
     * Names have one-second resolution, so two names made in the same second for the same MIME
     * family are identical; saveFile adds numeric suffixes to cope with that.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private FileHelper() {
    }

    /**
     * Errors are only logged, so the caller cannot tell whether the copy succeeded.
     */
    public static void copyFileContent(File srcFile, File destFile) {
        try {
            Source source = Okio.source(srcFile);
            Sink sink = Okio.sink(destFile);
            copySinkToSource(sink, source);
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * The result of mkdirs is ignored, so the returned directory may not exist if creation failed.
     */
    public static File createDir(File parent, String child) {
        File dir = new File(parent, child);
        dir.mkdirs();
        return dir;
    }

    /**
     * The File is returned even when createNewFile fails or throws, for example when a file with
     * the same-second name already exists.
     */
    public static File createNewTmpFile(String mimeType) {

        File destination = new File(
                FileManagerConfigurable.fileManager.getCacheDir(),
                generateFileName(mimeType)
        );

        try {
            if (!destination.createNewFile()) {
                Timber.w("Unable to create file = %s.", destination.getPath());
            }

        } catch (IOException e) {
            Timber.e(e);
        }

        return destination;
    }

    public static String generateFileName(String mimeType) {
        String date = DATE_TIME_FORMATTER.format(OffsetDateTime.now());
        String extension = getFileExtension(mimeType);
        // Example: "image/png" gives prefix IMG_ and extension .jpg, so IMG_<timestamp>.jpg;
        // "application/pdf" gives DOC_ and no extension at all.
        String prefix = mimeType.startsWith("image") ? "IMG_" :
                mimeType.startsWith("video") ? "VID_" :
                        mimeType.startsWith("audio") ? "AUD_" :
                                "DOC_";

        return String.format(Locale.US, "%s%s%s", prefix, date, extension);
    }

    public static String readAssetsFile(Context context, String assetFileName) {
        String data = "";
        try {
            // Reads the whole asset as UTF-8; on failure the empty string set above is returned.
            data = Okio.buffer(Okio.source(context.getAssets().open(assetFileName))).readUtf8();
        } catch (IOException e) {
            Timber.e(e);
        }
        return data;
    }

    @Nullable
    public static File saveContentFile(ContentResolver contentResolver, Uri fileUri) {
        // A null projection asks the provider for all columns, which the name, type and
        // last-modified lookups below rely on.
        Cursor documentCursor = contentResolver.query(fileUri, null, null, null, null);
        if (documentCursor == null) {
            Timber.e("Failed to open cursor on System file.");
            return null;
        }

        // Needs at least one row and a display-name column.
        int nameColumn = documentCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (!documentCursor.moveToFirst() || nameColumn == -1) {
            Timber.e("System file has no row or display name.");
            documentCursor.close();
            return null;
        }
        String documentName = documentCursor.getString(nameColumn);
        // When the display name has no recognizable type, the extension for the cursor's MIME type
        // is appended; for example, "report" with type application/pdf becomes "report.pdf".
        if (StringUtils.getMimeType(documentName).isEmpty()) {
            String extension = getExtensionFromCursor(documentCursor);
            if (!extension.isEmpty()) {
                documentName = String.format("%s.%s", documentName, extension);
            }
        }
        // Keep only the last path segment so the provider's name cannot leave the files dir
        if (documentName != null) {
            documentName = new File(documentName).getName();
        }
        // An existing file with the same name in the files directory is overwritten, because the
        // sink truncates it.
        File destination = new File(FileManagerConfigurable.fileManager.getFilesDir(), documentName);

        try {
            InputStream source = contentResolver.openInputStream(fileUri);
            Sink sink = Okio.sink(destination);
            copySinkToSource(sink, Okio.source(source));
            // Copies the provider's last-modified time onto the new file when that column exists.
            setLastModified(documentCursor, destination);
        } catch (Exception e) {
            Timber.e(e);
            destination = null;
        } finally {
            // The cursor is closed on both the success and the failure path.
            documentCursor.close();
        }

        return destination;
    }

    /**
     * The map runs lazily, so the file is written only when the Single is subscribed, on the
     * subscriber's scheduler. Exceptions thrown while copying arrive as the Single's error, and
     * fileName is used as-is inside the cache directory.
     */
    public static Single<File> saveDownloadedFile(Response response, String fileName) {
        return Single.just(response)
                .map(new Function<Response, File>() {
                    @Override
                    public File apply(@NonNull Response response) throws Exception {
                        File destination = new File(FileManagerConfigurable.fileManager.getCacheDir(), fileName);
                        Sink sink = Okio.sink(destination);
                        copySinkToSource(sink, Okio.source(response.body().byteStream()));
                        return destination;
                    }
                });
    }

    /**
     * Picks a fresh name from the source path's MIME type and never overwrites: if IMG_<ts>.jpg
     * exists, it tries IMG_<ts>_1.jpg, then IMG_<ts>_2.jpg, and so on.
     */
    public static File saveFile(File srcFile) {
        String mimeType = StringUtils.getMimeType(srcFile.getAbsolutePath());

        String fileName = generateFileName(mimeType);
        File destination = new File(
                FileManagerConfigurable.fileManager.getFilesDir(),
                fileName
        );
        String extension = getFileExtension(mimeType);
        // For DOC_ names the extension is empty, so the base name is the whole file name and
        // suffixes go at the end.
        String baseName = fileName.substring(0, fileName.length() - extension.length());
        int copy = 1;
        while (destination.exists()) {
            destination = new File(FileManagerConfigurable.fileManager.getFilesDir(),
                    String.format(Locale.US, "%s_%d%s", baseName, copy++, extension));
        }

        try {
            Source source = Okio.source(srcFile);
            Sink sink = Okio.sink(destination);
            copySinkToSource(sink, source);
        } catch (Exception e) {
            Timber.e(e);
            destination = null;
        }
        return destination;
    }

    /**
     * Writes the whole source into the sink, flushes it, then closes both, so callers must not
     * reuse either one afterwards.
     */
    private static void copySinkToSource(Sink sink, Source source) throws IOException {
        BufferedSink destinationBuffer = Okio.buffer(sink);
        destinationBuffer.writeAll(source);
        destinationBuffer.flush();
        destinationBuffer.close();
        source.close();
    }

    /**
     * Returns "" when the cursor has no MIME column or the type has no known extension.
     */
    private static String getExtensionFromCursor(Cursor cursor) {
        int typeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

        if (typeColumn == -1) {
            return "";
        }

        String fileType = cursor.getString(typeColumn);
        //noinspection ConstantConditions
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);
        return extension == null ? "" : extension;
    }

    private static String getFileExtension(String mimeType) {
        return mimeType.startsWith("image") ? ".jpg" :
                mimeType.startsWith("video") ? ".mp4" :
                        mimeType.startsWith("audio") ?  ".aac" :
                                "";
    }

    /**
     * The column holds milliseconds since the epoch, which File.setLastModified expects; its
     * boolean result is ignored.
     */
    private static void setLastModified(Cursor cursor, File file) {
        int lastModColumn = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
        if (lastModColumn != -1) {
            long lastModTime = cursor.getLong(lastModColumn);
            file.setLastModified(lastModTime);
        }
    }

    /**
     * The file is created only on subscription, in the cache directory with a timestamp prefix and
     * ".image" suffix, as JPEG at quality 100. The result or the IOException is delivered through
     * SingleEmitterUtil.
     */
    public static Single<File> saveImageToTempFile(final Bitmap bitmap) {
        return Single.create(new SingleOnSubscribe<File>() {
            @Override
            public void subscribe(SingleEmitter<File> e) {
                try {
                    File tmpImageFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".image", FileManagerConfigurable.fileManager.getCacheDir());
                    FileOutputStream fos = new FileOutputStream(tmpImageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    SingleEmitterUtil.safeOnSuccess(e, tmpImageFile);
                } catch (IOException exception) {
                    Timber.e(exception, "Error while creating temporary image file");
                    SingleEmitterUtil.safeOnError(e, exception);
                }
            }
        });

    }
}
