package co.taltevio.weltalia.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;

/**
 * Drawable that draws a single line of text centred in its bounds, e.g. an icon font glyph. The
 * intrinsic size is the size of the text bounds measured with the current paint.
 */
public class TextDrawable extends Drawable {

    private final Resources resources;
    private final Paint textPaint;
    private final Rect textBounds = new Rect();

    /**
     * Never null, since setText maps null to "". draw and the intrinsic sizes rely on isEmpty().
     */
    private String text = "";

    public TextDrawable(Context context) {
        resources = context.getResources();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        measure();
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * Size in the given {@link TypedValue} unit, e.g. {@link TypedValue#COMPLEX_UNIT_PX}.
     */
    public void setTextSize(int unit, float size) {
        float px = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        // Only a real size change remeasures and invalidates.
        if (px != textPaint.getTextSize()) {
            textPaint.setTextSize(px);
            measure();
        }
    }

    public void setTypeface(Typeface typeface) {
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            measure();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (text.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        // Paint.Align.CENTER centres horizontally on x; the text bounds' exactCenterY (negative
        // above the baseline) moves the baseline so the glyph is centred vertically.
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so a drawable with empty text takes whatever bounds it is
        // given.
        return text.isEmpty() ? -1 : textBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return text.isEmpty() ? -1 : textBounds.height();
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, since antialiased text leaves most of the bounds clear.
        return PixelFormat.TRANSLUCENT;
    }

    private void measure() {
        // Bounds depend on the paint's size and typeface, so every setter that changes either
        // calls this; colour and alpha changes only redraw.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        invalidateSelf();
    }
}
