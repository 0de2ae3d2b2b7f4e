package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Always square: the width is set to the height spec's size whatever the display type, and
 * super.onMeasure is skipped.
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
        // The height spec is passed unchanged, so its size sets the side length.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
