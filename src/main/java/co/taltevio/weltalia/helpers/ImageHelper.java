/*
 * Decodes images from Couchbase Lite attachments or files at reduced size, rotates bitmaps, and
 * saves them as JPEG. Loading takes two passes: a bounds-only decode picks a power-of-two sample
 * size that brings each side to at most MAX_IMAGE_SIZE, then a fresh stream is decoded at that
 * size. File images are then turned upright using their EXIF orientation tag. Helpers that return
 * a new bitmap, and saveBitmap, recycle the bitmap they replace or write, so callers must stop
 * using it.
 */
package co.taltevio.weltalia.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import co.taltevio.weltalia.custom.OrientationManager;

import com.couchbase.lite.Attachment;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

import timber.log.Timber;

public class ImageHelper {

    /**
     * Upper bound in pixels for each side after sampling. Integer division applies, so a
     * 2600-pixel side gives 1300 at sample 2 and needs sample 4.
     */
    private static final int MAX_IMAGE_SIZE = 1280;

    private ImageHelper() {
    }

    public static Bitmap loadAttachmentImage(Attachment attachment) throws Exception {
        InputStream imageStream = attachment.getContent();
        // The bounds pass consumes the stream, which is why getContent is called again for the
        // real decode.
        int sampleSize = calculateSampleSize(imageStream);
        imageStream.close();

        Bitmap bitmap = loadImageFromInputStream(attachment.getContent(), sampleSize);
        return bitmap;
    }

    public static Bitmap loadFileImage(File file) throws Exception {
        // This first stream only feeds the bounds pass; the second one is closed by
        // loadImageFromInputStream.
        InputStream imageStream = new FileInputStream(file);
        int sampleSize = calculateSampleSize(imageStream);
        imageStream.close();

        Bitmap bitmap = loadImageFromInputStream(new FileInputStream(file), sampleSize);

        // The orientation is read from the file's EXIF data, not from the decoded bitmap.
        int rotation = getBitmapOrientation(file);
        if (rotation != 0) {
            bitmap = rotateImage(bitmap, rotation);
        }

        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap image, OrientationManager.Orientation orientation) {
        if (orientation == OrientationManager.Orientation.ROTATION_0) {
            return image;
        }

        // ROTATION_90 rotates counter-clockwise by 90; any other non-zero orientation rotates
        // clockwise by 90.
        float rotationDegrees = orientation == OrientationManager.Orientation.ROTATION_90 ? -90 : 90;

        try {
            Bitmap finalImage = rotateImage(image, rotationDegrees);
            // createBitmap may hand back the same instance, and recycling it then would destroy
            // the result.
            if (finalImage != image) {
                image.recycle();
            }

            return finalImage;
        } catch (Throwable throwable) {
            Timber.e(throwable);
            return image;
        }
    }

    public static void saveBitmap(@NonNull Bitmap finalImage, File outputFile) {
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(outputFile));
            finalImage.compress(Bitmap.CompressFormat.JPEG, 100, sink.outputStream());
            sink.flush();
            // The bitmap is recycled once written, so callers must not draw or reuse it
            // afterwards.
            finalImage.recycle();
            sink.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private static int calculateSampleSize(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeStream(inputStream, null, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        int sampleSize = 1;

        // Trace for 4000x3000: 4000/1 and 4000/2 are both above 1280, while 4000/4 = 1000 and
        // 3000/4 = 750 are not, so the result is 4. If the bounds cannot be read, the sizes are
        // -1, the loop never runs, and the result is 1.
        while (originalWidth / sampleSize > MAX_IMAGE_SIZE ||
                originalHeight / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }

        return sampleSize;
    }

    // Clockwise angle to rotate the image upright
    private static int getBitmapOrientation(File file) throws IOException {
        ExifInterface exifInterface = new ExifInterface(file.getPath());
        // Only the three pure rotation tags map to angles; flips, transposes and missing tags all
        // give 0.
        switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Bitmap loadImageFromInputStream(InputStream inputStream, int sampleSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each side is decoded at 1/sampleSize of the original, for example 4000x3000 becomes
        // 1000x750 at sample 4.
        options.inSampleSize = sampleSize;

        // decodeStream returns null when the data cannot be decoded; the stream is closed either
        // way.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        return bitmap;
    }

    private static Bitmap rotateImage(Bitmap image, float rotationDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);

        // Positive degrees rotate clockwise on screen, and the true flag asks for filtered,
        // smoother output.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }
}
