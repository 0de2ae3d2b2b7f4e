package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Always square: the side is the height spec's size whatever the display type, and
 * super.onMeasure is skipped unless the height is unspecified, where it gives the side.
 */
public class SquarePresenterImageView extends PresenterImageView {

    public SquarePresenterImageView(Context context) {
        super(context);
    }

    public SquarePresenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec's size sets the side length.
        int side = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            side = getMeasuredHeight();
        }
        setMeasuredDimension(side, side);
    }
}
