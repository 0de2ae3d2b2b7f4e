package co.taltevio.weltalia.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import co.taltevio.weltalia.helpers.BarcodeHelper;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Decodes a barcode from an image: the image Uri is the intent's data, or, without one, an image
 * the user picks through the system (ACTION_GET_CONTENT image/*). The first barcode's display value
 * is returned as the {@link BaseActivity#RESULT_BARCODE_SCANNER} extra with RESULT_OK; no barcode,
 * an unreadable image or a cancelled pick give RESULT_CANCELED. No layout: the activity only
 * decodes and finishes.
 */
public class BarcodeScannerActivity extends AppCompatActivity {

    /**
     * This is the request code of the image picker; onActivityResult passes other codes on to
     * super.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final String KEY_IMAGE_REQUESTED = "image_requested";
    /**
     * Larger images are sampled down before decoding, to keep the bitmap's memory bounded.
     */
    private static final int MAX_IMAGE_SIDE = 2048;

    /**
     * True from a successful picker launch until its result arrives. It is saved across recreation
     * so that onCreate does not open a second picker.
     */
    private boolean imageRequested;
    private Disposable scanDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation while the picker is open, its result still arrives here, so the
        // picker is not opened again.
        imageRequested = savedInstanceState != null && savedInstanceState.getBoolean(KEY_IMAGE_REQUESTED, false);
        if (imageRequested) {
            return;
        }

        Uri imageUri = getIntent().getData();
        if (imageUri != null) {
            scan(imageUri);
        } else {
            requestImage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IMAGE_REQUESTED, imageRequested);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            // Cleared before the result is handled, so a later save no longer marks a pick as
            // pending.
            imageRequested = false;
            // A cancelled pick, or one that returns no Uri, ends with RESULT_CANCELED.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                scan(data.getData());
            } else {
                finishWithResult(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps a late scan result from reaching finishWithResult after the activity is
        // destroyed.
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        super.onDestroy();
    }

    private void requestImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_IMAGE);
            // Set only once the launch succeeds; without a picker app the activity finishes
            // cancelled instead.
            imageRequested = true;
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "No app available to pick an image for barcode scanning.");
            finishWithResult(null);
        }
    }

    /**
     * Loading and decoding run off the main thread; the result is delivered on it. An empty
     * string stands for "no barcode", since a Single cannot emit null.
     */
    private void scan(final Uri imageUri) {
        scanDisposable = Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String value = detectBarcode(loadBitmap(imageUri));
                return value != null ? value : "";
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String value) {
                        finishWithResult(value.isEmpty() ? null : value);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Timber.e(throwable, "Barcode scan of %s failed.", imageUri);
                        finishWithResult(null);
                    }
                });
    }

    @Nullable
    private String detectBarcode(@NonNull Bitmap bitmap) {
        // A new detector is built for each scan, limited to the formats the app allows for
        // scanning.
        BarcodeDetector detector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(BarcodeHelper.getBarcodeScannerFormats(this)).build();
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();

        SparseArray<Barcode> barcodes = detector.detect(frame);
        // Only the first detected barcode is reported.
        if (barcodes.size() > 0) {
            // SparseArray keys are not positions, so the first entry is reached through keyAt(0).
            Barcode barcode = barcodes.get(barcodes.keyAt(0));
            Timber.d("Barcode: %s", barcode.displayValue);
            return barcode.displayValue;
        }
        Timber.w("No barcode detected!");
        return null;
    }

    /**
     * The stream is read twice: once for the bounds only, then reopened for the sampled decode.
     */
    @NonNull
    private Bitmap loadBitmap(@NonNull Uri imageUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = openImage(imageUri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            boundsStream.close();
        }

        // The sample size doubles until both sides fit. A 5000x3000 image gives 4 (1250x750); a
        // 4096x4096 image gives 2, since 2048 is not over the limit. An unreadable size leaves
        // outWidth and outHeight at -1, and the sample size stays 1.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_IMAGE_SIDE || options.outHeight / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options turn inJustDecodeBounds off, so the second pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        InputStream imageStream = openImage(imageUri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            // decodeStream gives null for data it cannot decode. As an IOException, that failure
            // reaches the error consumer and ends with RESULT_CANCELED.
            if (bitmap == null) {
                throw new IOException("Not a decodable image: " + imageUri);
            }
            return bitmap;
        } finally {
            imageStream.close();
        }
    }

    @NonNull
    private InputStream openImage(@NonNull Uri imageUri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(imageUri);
        // A null stream from the resolver is treated like any other open failure.
        if (inputStream == null) {
            throw new IOException("Cannot open " + imageUri);
        }
        return inputStream;
    }

    /**
     * null means no result: RESULT_CANCELED without data.
     */
    private void finishWithResult(@Nullable String barcodeValue) {
        if (barcodeValue != null) {
            Intent result = new Intent();
            result.putExtra(BaseActivity.RESULT_BARCODE_SCANNER, barcodeValue);
            setResult(Activity.RESULT_OK, result);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
