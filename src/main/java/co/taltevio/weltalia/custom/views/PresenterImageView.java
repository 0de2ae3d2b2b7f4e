/*
 * Shows the image for a FilePresenter, with an optional filled circle behind it and a count badge
 * drawn over its top-right corner. setPresenter passes the presenter to updateImage and its badge
 * to updateBadge. Each one skips the work when the same cache key or an equal badge is already
 * shown; otherwise it subscribes to that object's change stream so later changes redisplay it.
 * displayPresenter clears the current image and sends image MIME types to a cache lookup, or on a
 * miss to an origin-specific ImageLoader; every other type gets a local placeholder. Results are
 * drawn through Glide, and the load, badge and presenter subscriptions sit in fields so a newer
 * request can dispose an older one.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.CenterCropTransformation;
import co.taltevio.weltalia.database.ImageCache;
import co.taltevio.weltalia.enums.DisplayType;
import co.taltevio.weltalia.fields.ImageField;
import co.taltevio.weltalia.models.Badge;
import co.taltevio.weltalia.models.ChangeEvent;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.Origin;
import co.taltevio.weltalia.resource.data.ImageResource;
import co.taltevio.weltalia.resource.loader.ImageLoader;
import co.taltevio.weltalia.resource.loader.impl.DatabaseImageLoader;
import co.taltevio.weltalia.resource.loader.impl.FileImageLoader;
import co.taltevio.weltalia.resource.loader.impl.FontImageLoader;
import co.taltevio.weltalia.resource.loader.impl.LocalImageLoader;
import co.taltevio.weltalia.resource.loader.impl.RemoteImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import timber.log.Timber;

public class PresenterImageView extends AppCompatImageView {

    private Paint badgeBackgroundPaint;
    private Paint badgeTextPaint;
    private Paint backgroundPaint;

    /**
     * Holds the value returned by badge.copy() in updateBadge, and is compared by equals to skip
     * repeat updates; null means no badge is drawn.
     */
    private Badge badge;
    /**
     * Set only from styled attributes, where it defaults to true, so a view built in code without
     * attributes never draws a badge.
     */
    private boolean badgeEnabled;
    /**
     * When true, displayPresenter keeps the current background and 9-patch results are logged
     * instead of being applied.
     */
    private boolean ignore9Patch;
    /**
     * Diameter of the badge circle; badgeInset is the distance of its centre from the right and
     * top padding edges. Both are pixel dimensions truncated to int.
     */
    private int badgeSize;
    private int badgeInset;

    /**
     * Read from attribute index 1, falling back to text_size_regular, and zero when there are no
     * attributes; setFontSize reloads only font-origin presenters.
     */
    private int fontSize;
    private DisplayType displayType = DisplayType.DEFAULT;

    /**
     * The presenter last accepted by updateImage, and null until then; showImage reads it, so
     * images must only be shown once it is set.
     */
    private FilePresenter filePresenter;
    private DisposableSingleObserver<ImageResource> imageLoadObserver;
    private DisposableObserver<ChangeEvent> badgeObserver;
    private DisposableObserver<ChangeEvent> presenterObserver;
    /**
     * Bounds of the current badge text, measured in updateBadge and used to centre the text
     * vertically; it is set whenever badge is non-null, which is the only case where it is read.
     */
    private Rect textBounds;

    public PresenterImageView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public PresenterImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PresenterImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Equality is by cache key, so a different presenter object with the same key counts as
     * displayed; the argument must be non-null while a presenter is held.
     */
    public boolean isAlreadyDisplayed(FilePresenter filePresenter) {
        return this.filePresenter != null && this.filePresenter.getCacheKey().equals(filePresenter.getCacheKey());
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);

        if (!badgeEnabled) {
            return;
        }

        if (badge != null && !badge.getFormattedValue().isEmpty()) {
            // The badge centre is badgeInset inside the right and top padding edges; for example,
            // width 100, right padding 8 and inset 10 put it at x = 82. The radius is badgeSize /
            // 2 in integer division.
            canvas.drawCircle(getWidth() - badgeInset - getPaddingRight(), badgeInset + getPaddingTop(), badgeSize / 2,
                    badgeBackgroundPaint);
            // CENTER alignment centres the text on x. exactCenterY is negative for text above the
            // baseline, so subtracting it moves the baseline down; bounds from -20 to 0 give -10,
            // placing the baseline 10 px below the circle centre.
            canvas.drawText(badge.getFormattedValue(), getWidth() - badgeInset - getPaddingRight(),
                    badgeInset + getPaddingTop() - textBounds.exactCenterY(), badgeTextPaint);
        }
    }

    /**
     * This colour is used only when the presenter asks for a circle.
     */
    public void setCircleBackgroundColor(@ColorRes int res) {
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), res));
    }

    public void setDisplayType(DisplayType displayType) {
        // The current presenter is shown again so showImage can choose the transform for the new
        // type.
        this.displayType = displayType;
        if (filePresenter != null) {
            displayPresenter(filePresenter);
        }
        if(displayType == DisplayType.SQUARE){
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        invalidate();
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        // Only font-origin presenters are reloaded; any other origin keeps its current image.
        if (filePresenter != null && filePresenter.getOrigin() == Origin.FONT) {
            displayPresenter(filePresenter);
        }
    }

    public void setPresenter(FilePresenter filePresenter) {
        // A null presenter is logged and ignored, and the image and badge already shown stay in
        // place.
        if (filePresenter == null) {
            Timber.e("PresenterImageView = [NULL] FilePresenter");
            return;
        }

        // Both updates always run, and a single invalidate covers either change.
        boolean willUpdateBitmap = updateImage(filePresenter);
        boolean willUpdateBadge = updateBadge(filePresenter.getJavaBadge());

        if (willUpdateBadge || willUpdateBitmap) {
            invalidate();
        }
    }

    public void setScaleType(ImageField.ScaleType scaleType) {
        // Any other value, including null, leaves FIT_CENTER.
        ImageView.ScaleType type = ImageView.ScaleType.FIT_CENTER;

        if (scaleType == ImageField.ScaleType.CENTER) {
            type = ImageView.ScaleType.CENTER_INSIDE;
        } else if (scaleType == ImageField.ScaleType.FILL) {
            type = ImageView.ScaleType.CENTER_CROP;
        } else if (scaleType == ImageField.ScaleType.STRETCH) {
            type = ImageView.ScaleType.FIT_XY;
        }

        setScaleType(type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (filePresenter != null && filePresenter.getCircle()) {
            // The circle uses half the smaller side and is drawn before super.onDraw, so the image
            // sits on top; a 120x80 view gets radius 40 centred at (60, 40).
            int radius = Math.min(getWidth(), getHeight()) / 2;
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            canvas.drawCircle(cx, cy, radius, backgroundPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any non-default display type forces the width to equal the measured height, giving a
        // square whose side is the height spec's size; an unspecified height has no size of its
        // own, so there the image's own measured height is the side.
        if (displayType != DisplayType.DEFAULT) {
            int side = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                side = getMeasuredHeight();
            }
            setMeasuredDimension(side, side);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The circle and badge positions depend on the size, so the view is redrawn.
        invalidate();
    }

    private void displayImage(FilePresenter filePresenter) {
        // Any pending load is disposed first, so its callbacks no longer reach this view.
        resetLoadObserver();

        Bitmap bitmap = ImageCache.INSTANCE.get(filePresenter.getCacheKey());
        // A cache hit is shown at once through Glide; a miss goes to the origin's loader.
        if (bitmap != null) {
            showBitmap(bitmap);
        } else {
            loadImage(filePresenter);
        }
    }

    private void displayPlaceholderImage(String mimeType) {
        // The placeholder is a local presenter named by getPlaceholderName; it is displayed but
        // not stored in filePresenter.
        FilePresenter filePresenter = FilePresenterFactory.createFromLocal(getPlaceholderName(mimeType));
        displayImage(filePresenter);
    }

    private void displayPresenter(final FilePresenter filePresenter) {
        // Clears the old image before the new one arrives, and clears the background as well
        // unless ignore9Patch is set, because a 9-patch result is applied as the background.
        setImageBitmap(null);

        if (!ignore9Patch) {
            setBackgroundDrawable(null);
        }

        String mimeType = filePresenter.getMimeType();
        // getMimeType must be non-null. For example, "image/png" is loaded, while "video/mp4" gets
        // the video placeholder.
        if (mimeType.startsWith("image")) {
            displayImage(filePresenter);
        } else {
            displayPlaceholderImage(mimeType);
        }
    }

    @Nullable
    private ImageLoader getImageLoader(Origin origin) {
        // A new loader is made for each call; null is returned only for an origin that matches
        // none of the cases.
        ImageLoader imageLoader = null;
        switch (origin) {
            case DATABASE:
                imageLoader = new DatabaseImageLoader();
                break;

            case LOCAL:
                imageLoader = new LocalImageLoader();
                break;

            case REMOTE:
                imageLoader = new RemoteImageLoader();
                break;

            case FONT:
                imageLoader = new FontImageLoader();
                break;

            case FILE:
                imageLoader = new FileImageLoader();
                break;
        }
        return imageLoader;
    }

    private String getPlaceholderName(String mimeType) {
        // Image types reach this method only through a failed load, so they get the
        // corrupt-document placeholder. For example, "audio/mpeg" gives placeholder_audio and
        // "application/pdf" keeps placeholder_document.
        String name = "placeholder_document";
        if (mimeType.startsWith("image")) {
            name = "placeholder_document_corrupt";
        } else if (mimeType.startsWith("video")) {
            name = "placeholder_video";
        } else if (mimeType.startsWith("audio")) {
            name = "placeholder_audio";
        }
        return name;
    }

    private void init(AttributeSet attrs) {
        // The two badge dimensions are read in every constructor. The styled attributes are read
        // by index: 0 enables the badge, 1 is the font size and 2 ignores 9-patches. The
        // TypedArray is recycled after the reads.
        badgeSize = (int) getResources().getDimension(R.dimen.badge_size);
        badgeInset = (int) getResources().getDimension(R.dimen.badge_inset);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PresenterImageView);
            fontSize = (int) a.getDimension(1, getResources().getDimension(R.dimen.text_size_regular));
            badgeEnabled = a.getBoolean(0, true);
            ignore9Patch = a.getBoolean(2, false);
            a.recycle();
        }

        initCircleBackgroundPaint();
        initBadgeBackgroundPaint();
        initBadgeTextPaint();
    }

    private void initBadgeBackgroundPaint() {
        // Its colour is set for each badge in updateBadge.
        badgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgeBackgroundPaint.setDither(true);
        badgeBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void initBadgeTextPaint() {
        badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgeTextPaint.setDither(true);
        badgeTextPaint.setTextSize(getResources().getDimension(R.dimen.badge_text_size));
        // Centre alignment makes the x passed to drawText the centre of the text; the colour is
        // set for each badge.
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void initCircleBackgroundPaint() {
        // Fills the circle drawn in onDraw; setCircleBackgroundColor sets its colour.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private boolean isBadgeDisplayed(Badge newBadge) {
        return this.badge != null && this.badge.equals(newBadge);
    }

    private void loadImage(final FilePresenter filePresenter) {
        ImageLoader imageLoader = getImageLoader(filePresenter.getOrigin());
        if (imageLoader != null) {
            // Kept in a field so that a later displayImage can dispose it before it delivers.
            imageLoadObserver = new DisposableSingleObserver<ImageResource>() {
                @Override
                public void onError(Throwable e) {
                    Timber.e(e.getMessage());
                    // A failed load falls back to the placeholder for the same MIME type, which
                    // for images is the corrupt-document one.
                    displayPlaceholderImage(filePresenter.getMimeType());
                }

                @Override
                public void onSuccess(ImageResource value) {
                    // Uses the first non-null result, in this order: bitmap, then drawable, and
                    // otherwise a drawable resource id.
                    if (value.bitmap() != null) {
                        showBitmap(value.bitmap());
                    } else if (value.drawable() != null) {
                        showFont(value.drawable());
                    } else {
                        showLocal(value.resourceId(), value.is9Patch());
                    }
                }

                private void showLocal(@DrawableRes int resource, boolean is9Patch) {
                    if (is9Patch) {
                        if (ignore9Patch) {
                            Timber.d("PresenterImageView icon not set. Ignoring 9patch icon.");
                        } else {
                            // Setting a background resource can replace the view's padding with
                            // the drawable's own, so the padding is saved first and restored
                            // afterwards.
                            Padding padding = Padding.fromView(PresenterImageView.this);
                            setBackgroundResource(resource);
                            setPadding(padding.left, padding.top, padding.right, padding.bottom);
                        }
                    } else {
                        showImage(Glide.with(getContext()).load(resource));
                    }
                }
            };

            imageLoader.loadImage(this, filePresenter).subscribe(imageLoadObserver);
        } else {
            Timber.e("ImageLoader = [NULL]");
        }
    }

    private void resetLoadObserver() {
        // Only a live observer is disposed and cleared; an already disposed one stays in the
        // field.
        if (imageLoadObserver != null && !imageLoadObserver.isDisposed()) {
            imageLoadObserver.dispose();
            imageLoadObserver = null;
        }
    }

    private void showBitmap(Bitmap bitmap) {
        showImage(Glide.with(getContext()).load(bitmap));
    }

    private void showFont(Drawable drawable) {
        setImageDrawable(drawable);
    }

    private void showImage(RequestBuilder<Drawable> requestBuilder) {
        // Circle crop wins when either the presenter or the display type asks for it; otherwise a
        // CENTER_CROP scale type applies CenterCropTransformation. Any other case loads without a
        // transform. For placeholders the circle flag comes from the held presenter.
        if (filePresenter.getCircle() || displayType == DisplayType.CIRCLE) {
            requestBuilder = requestBuilder.apply(RequestOptions.circleCropTransform());
        } else if (getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new CenterCropTransformation());
            requestBuilder = requestBuilder.apply(requestOptions);
        }
        requestBuilder.into(this);
    }

    private boolean updateBadge(Badge badge) {
        // Returns false when an equal badge is already shown; otherwise it returns true and leaves
        // the redraw to the caller.
        if (isBadgeDisplayed(badge)) {
            return false;
        }

        // A null badge clears the stored value and the old subscription, and nothing is drawn
        // afterwards.
        this.badge = badge != null ? badge.copy() : null;
        if (badgeObserver != null) {
            badgeObserver.dispose();
            badgeObserver = null;
        }
        if (badge != null) {
            badgeBackgroundPaint.setColor(ContextCompat.getColor(getContext(), badge.getStyle().backgroundColor()));
            badgeTextPaint.setColor(ContextCompat.getColor(getContext(), badge.getStyle().textColor()));

            textBounds = new Rect();
            // Measured once per update, so the draw pass does not measure the text each frame.
            String value = String.valueOf(badge.getFormattedValue());
            badgeTextPaint.getTextBounds(value, 0, value.length(), textBounds);

            // Each call subscribes again; the previous subscription was disposed above.
            badgeObserver = badge.getObservable().subscribeWith(new DisposableObserver<ChangeEvent>() {
                @Override
                public void onNext(ChangeEvent value) {
                    // The original badge object is passed back in, so a redraw happens only when
                    // it no longer equals the stored copy.
                    if (updateBadge(badge)) {
                        invalidate();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only logged, and the stream sends no further events after one.
                    Timber.e(e);
                }

                @Override
                public void onComplete() {

                }
            });
        }

        return true;
    }

    private boolean updateImage(final FilePresenter filePresenter) {
        // The same cache key means no redisplay and no new subscription.
        if (isAlreadyDisplayed(filePresenter)) {
            return false;
        }

        this.filePresenter = filePresenter;
        // The presenter is displayed before its change stream is subscribed.
        displayPresenter(filePresenter);
        // The change handler redisplays the current presenter; earlier subscriptions are disposed.
        if (presenterObserver != null) {
            presenterObserver.dispose();
        }
        presenterObserver = filePresenter.getObservable().subscribeWith(new DisposableObserver<ChangeEvent>() {
            @Override
            public void onNext(ChangeEvent value) {
                // Reads the field when the event arrives, so it redisplays whichever presenter is
                // current at that time.
                displayPresenter(PresenterImageView.this.filePresenter);
            }

            @Override
            public void onError(Throwable e) {
                Timber.d(e);
            }

            @Override
            public void onComplete() {

            }
        });
        return true;
    }

    /**
     * Snapshot of a view's four paddings, so they can be restored after setting a 9-patch
     * background.
     */
    static class Padding {
        int bottom;
        int left;
        int right;
        int top;

        private Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        static Padding fromView(View view) {
            return new Padding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }
}
