/*
 * Checks whether text centred on (x, y) fits strictly inside the bitmap and whether the four
 * corners of its bounding box all match the background colour. Only those corners are sampled, not
 * the whole area.
 */
package co.taltevio.weltalia.helpers;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;

public class CanvasHelper {

    // Shared by every call instead of allocating a new Rect each time
    private static Rect rect = new Rect();

    public static boolean canDrawContent(final Bitmap bitmap, final String text, final Paint paint, final int x, final int y, @ColorInt final int backgroundColor) {

        final int length = text.length();
        boolean result = false;
        paint.getTextBounds(text, 0, length, rect);
        // Text bounds of 40x10 at (100, 50) give the corners (80, 45) and (120, 55). The
        // comparisons are strict, so touching row or column 0, or the far edge, fails.
        int height2 = Math.abs(rect.bottom - rect.top) / 2;
        int width2 = Math.abs(rect.left - rect.right) / 2;

        int upX = x - width2;
        int upY = y - height2;
        int downX = x + width2;
        int downY = y + height2;
        if (upX > 0 && downX < bitmap.getWidth() && upY > 0 && downY < bitmap.getHeight()) {
            if (bitmap.getPixel(upX, upY) == backgroundColor && bitmap.getPixel(upX, downY) == backgroundColor && bitmap.getPixel(downX, upY) == backgroundColor && bitmap.getPixel(downX, downY) == backgroundColor) {
                result = true;
            }
        }

        return result;
    }
}
