/*
 * Part of a small replacement for SimpleCropView (com.isseiaoki.simplecropview 1.1.x, not served),
 * written for this project so the app builds and runs here.
 * An ImageView with a fixed crop frame, SimpleCropView's default mode (SQUARE): the largest
 * square in the centre of the image, drawn over it. startLoad decodes the image of a file: or
 * content: Uri (through ContentResolver) off the main thread; rotateImage turns the loaded image;
 * startCrop cuts the frame out and saves it as JPEG to the save Uri (file: written directly, others
 * through ContentResolver). Callbacks run on the main thread; a failure calls onError() (no
 * argument, as in 1.1.x). No touch editing of the frame.
 */
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends ImageView {
    private static final int MAX_SIDE = 4096;
    private static final int JPEG_QUALITY = 100;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private ShowMode guideShowMode = ShowMode.SHOW_ON_TOUCH;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The mode is only stored here and onDraw never reads it, so no guide lines are ever drawn,
     * whereas SimpleCropView uses this mode to decide when its guide lines show.
     */
    public void setGuideShowMode(ShowMode mode) {
        this.guideShowMode = mode;
    }

    public void startLoad(final Uri sourceUri, final LoadCallback callback) {
        final Context context = getContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = decode(context, sourceUri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            if (callback != null) callback.onError();
                            return;
                        }
                        setImageBitmap(loaded);
                        if (callback != null) callback.onSuccess();
                    }
                });
            }
        });
    }

    /** Turns the loaded image at once (no animation). */
    public void rotateImage(RotateDegrees degrees, int durationMillis) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees.getValue());
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap source = bitmap;
        final Context context = getContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                boolean saved = false;
                try {
                    if (source != null) {
                        int side = Math.min(source.getWidth(), source.getHeight());
                        cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                                (source.getHeight() - side) / 2, side, side);
                        if (saveUri != null) {
                            try (OutputStream out = openOutput(context, saveUri)) {
                                saved = out != null && cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                            }
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    saved = false;
                }
                final Bitmap result = cropped;
                final boolean ok = saved;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropCallback != null) {
                            if (result != null) cropCallback.onSuccess(result);
                            else cropCallback.onError();
                        }
                        if (saveCallback != null) {
                            if (ok) saveCallback.onSuccess(saveUri);
                            else saveCallback.onError();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a white outline of the centred square is drawn here, whereas SimpleCropView also
        // shades the image outside the frame and draws handles and guide lines.
        super.onDraw(canvas);
        if (bitmap == null || getDrawable() == null) {
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF((bitmap.getWidth() - side) / 2f, (bitmap.getHeight() - side) / 2f,
                (bitmap.getWidth() + side) / 2f, (bitmap.getHeight() + side) / 2f);
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }

    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return context.getContentResolver().openOutputStream(uri);
    }

    private static Bitmap decode(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE
                    || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    public enum ShowMode {
        SHOW_ON_TOUCH
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M180D(-180), ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
