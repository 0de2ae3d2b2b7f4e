/*
 * A round button: a layout holding an image view, drawn over an optional filled circle and an
 * optional stroked ring. init reads colors, image, tint, stroke width and a size type from XML
 * attributes. A paint is created only for a color that is set, and onDraw skips any missing paint.
 * setFillColor changes the fill only if a fill paint already exists.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;

public class MediaButton extends RelativeLayout {

    private Paint bgPaint;
    private Paint strokePaint;
    private int strokeWidth;

    @BindView(R.id.image_view)
    PresenterImageView imageView;

    public MediaButton(Context context) {
        this(context, null);
    }

    public MediaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void setImageSrc(@DrawableRes int res) {
        imageView.setImageResource(res);
    }

    public void setTintColor(@ColorRes int color) {
        // Zero means no color resource, so the current tint is kept.
        if (color != 0) {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), color));
        }
    }

    public void setImageSrc(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setFillColor(@ColorInt int color) {
        // Without a fill color from XML there is no fill paint, and this call does nothing.
        if (bgPaint != null) {
            bgPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = (float) getWidth() / 2;
        // The radius is the width minus a fixed offset and the stroke width, halved: width 100,
        // offset 4 and stroke 6 give a radius of 45.
        float radius = ((float) getWidth() - getResources().getDimension(R.dimen.circle_offset) - strokeWidth) / 2;

        if (bgPaint != null) {
            // The center uses half the width for both x and y.
            canvas.drawCircle(cx, cx, radius, bgPaint);
        }

        if (strokePaint != null) {
            canvas.drawCircle(cx, cx, radius, strokePaint);
        }
    }

    private void init(AttributeSet attrs) {
        //View groups skip onDraw unless setWillNotDraw(false) is specified.
        setWillNotDraw(false);

        LayoutInflater.from(getContext()).inflate(R.layout.media_button, this, true);

        //ButterKnife.bind doesn't work in Xml layout preview, so in Edit mode we need to find image_view manually
        if (!isInEditMode()){
            ButterKnife.bind(this);
        }else{
            imageView = (PresenterImageView) findViewById(R.id.image_view);
        }

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MediaButton);
            // Attributes are read by index within the MediaButton styleable, so the indices must
            // match its declared order.
            int imageSrc = a.getResourceId(3, 0);
            int fillColor = a.getResourceId(0, 0);
            int strokeColor = a.getResourceId(4, 0);
            // The stroke width is read even without a stroke color, because onDraw subtracts it
            // from the radius.
            strokeWidth = (int) a.getDimension(5, 0);
            int tintColor = a.getResourceId(2, 0);
            // The size type defaults to 1; only 0 shrinks the image view to the small size,
            // centered in the button.
            int sizeType = a.getInt(1, 1);

            if(fillColor != 0) {
                bgPaint = new Paint();
                bgPaint.setStyle(Paint.Style.FILL);
                bgPaint.setColor(ContextCompat.getColor(getContext(), fillColor));
                bgPaint.setAntiAlias(true);
                bgPaint.setDither(true);
            }

            if (strokeColor != 0) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setDither(true);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setColor(ContextCompat.getColor(getContext(), strokeColor));
            }

            if(imageSrc != 0) {
                imageView.setImageResource(imageSrc);
            }

            if(tintColor != 0) {
                setTintColor(tintColor);
            }

            if(sizeType == 0) {
                int size = (int) getResources().getDimension(R.dimen.media_button_image_view_small);
                RelativeLayout.LayoutParams params = new LayoutParams(size, size);
                params.addRule(CENTER_IN_PARENT);
                imageView.setLayoutParams(params);
            }

            // Recycles the TypedArray once the last attribute has been read.
            a.recycle();
        }
    }
}
