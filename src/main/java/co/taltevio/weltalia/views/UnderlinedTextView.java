/*
 * A text view that draws a solid line across its full width near the bottom edge, on top of the
 * text, in a colour taken from a colour resource.
 */
package co.taltevio.weltalia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import co.taltevio.weltalia.R;

public class UnderlinedTextView extends AppCompatTextView {

    private Paint linePaint;

    public UnderlinedTextView(Context context) {
        this(context, null);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Takes a colour resource id, which ContextCompat resolves; it does not take a colour value.
     */
    public void setLineColor(@ColorRes int color) {
        linePaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on y, so moving y up by the stroke width keeps the line inside the
        // canvas. A 2px stroke on a 50px canvas gives y = 48, covering 47 to 49.
        int y = (int) (canvas.getHeight() - linePaint.getStrokeWidth());
        canvas.drawLine(0, y, canvas.getWidth(), y, linePaint);
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.underline));
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.dialog_button_divider_height));
    }
}
