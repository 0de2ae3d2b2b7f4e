/*
 * Glide transformation that scales a bitmap until it covers the requested size and keeps the
 * centered part. The result is drawn into a bitmap taken from Glide's pool.
 */
package co.taltevio.weltalia.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class CenterCropTransformation extends BitmapTransformation {

    private static final String ID = "co.taltevio.weltalia.custom.CenterCropTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));
    private static final Paint DEFAULT_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int originalWidth = toTransform.getWidth();
        int originalHeight = toTransform.getHeight();

        // If the size already matches, the input is returned untouched.
        if (originalWidth == outWidth && originalHeight == outHeight) {
            return toTransform;
        }

        float scale;

        float outWidthFloat = outWidth;
        float outHeightFloat = outHeight;
        float originalWidthFloat = originalWidth;
        float originalHeightFloat = originalHeight;

        float widthRatio = outWidthFloat / originalWidthFloat;
        float heightRatio = outHeightFloat / originalHeightFloat;

        // The larger ratio makes both sides at least as large as the output. Example: 400x200 into
        // 100x100 gives ratios 0.25 and 0.5, so the scale is 0.5.
        scale = widthRatio > heightRatio ? widthRatio : heightRatio;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, originalWidthFloat * 0.5f, originalHeightFloat * 0.5f);

        // Source region that fills the output once scaled. In the example it is 200x200 starting
        // at x 100, y 0: the scaled width of 200 exceeds the output by 100, which is 200 source
        // pixels, split evenly on each side.
        float usedSourceWidth = (outWidth / scale);
        float usedSourceHeight = (outHeight / scale);
        float offsetX = (int) (((int) (originalWidthFloat * scale) - outWidth) / scale / 2.0f);
        float offsetY = ((int) (originalHeightFloat * scale) - outHeight) / scale / 2.f;
        Bitmap toReuse = Bitmap.createBitmap(
            toTransform,
            (int) offsetX,
            (int) offsetY,
            (int) usedSourceWidth,
            (int) usedSourceHeight,
            matrix,
            true);
        // Falls back to ARGB_8888 when the source reports no config.
        Bitmap bitmap = pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(toReuse, 0, 0, DEFAULT_PAINT);
        // The intermediate crop is recycled once it has been drawn into the pooled bitmap.
        toReuse.recycle();
        return bitmap;
    }

    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds only this class's ID, since the transformation takes no parameters.
        messageDigest.update(ID_BYTES);
    }
}
