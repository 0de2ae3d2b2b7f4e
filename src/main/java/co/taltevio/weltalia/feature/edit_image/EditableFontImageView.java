/*
 * Lets the user draw freehand coloured strokes over the shown image and export the image area
 * together with the strokes as a bitmap. Touch points go through addLineTo, which grows the active
 * stroke only while points stay inside the image's on-screen rectangle. Leaving that rectangle,
 * lifting the finger or changing colour moves the stroke into the finished list. onDraw paints
 * finished strokes and then the active one, undo removes the newest, and getImage crops the
 * drawing cache to the same rectangle.
 */
package co.taltevio.weltalia.feature.edit_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EditableFontImageView extends PresenterImageView {

    /**
     * Resolved colour for strokes started from now on; it is 0 until setColor is first called.
     */
    @ColorInt
    private int selectedColor;
    /**
     * Finished strokes, oldest first; undo removes from the end.
     */
    private List<Line> lines = new ArrayList<>();
    /**
     * Stroke under the finger, or null between strokes.
     */
    private Line currentActiveLine;
    private Paint pen = new Paint();
    /**
     * Previous touch event; its point is merged into the next dirty rectangle.
     */
    private MotionEvent lastEvent;
    /**
     * Set lazily on the first touch that finds a drawable and never recomputed afterwards.
     */
    private Rect bitmapRect;

    public EditableFontImageView(Context context) {
        super(context);
        init();
    }

    public EditableFontImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setColor(@ColorRes int color) {
        selectedColor = ContextCompat.getColor(getContext(), color);
        // Closing the current stroke keeps it in its old colour; the next stroke starts in the new
        // one.
        finishPath();
    }

    public void undo() {
        // An unfinished stroke is discarded first; only when none is active is the newest finished
        // stroke removed.
        if (currentActiveLine != null) {
            currentActiveLine = null;
            invalidate();
        } else if (!lines.isEmpty()) {
            lines.remove(lines.size() - 1);
            invalidate();
        }
    }

    /**
     * Relies on bitmapRect having been set by an earlier touch; before any touch it is null and
     * the crop fails, which arrives through onError. The crop covers bitmapRect, the image's
     * on-screen area.
     */
    public void getImage(final ImageCallback callback) {
        // The drawing cache is read on the calling thread when getImage runs. Only the crop runs
        // on the io scheduler, and both callbacks arrive on the main thread.
        Single.just(getDrawingCache()).map(new Function<Bitmap, Bitmap>() {
            @Override
            public Bitmap apply(Bitmap drawingCache) throws Exception {
                return Bitmap.createBitmap(drawingCache, bitmapRect.left, bitmapRect.top, bitmapRect.width(), bitmapRect.height());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        callback.onImageReady(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Finished strokes are drawn in order, with the active stroke last so it sits on top. The
        // shared pen has its colour reset for every stroke.
        for (Line l : lines) {
            pen.setColor(l.color);
            canvas.drawPath(l.path, pen);
        }

        if (currentActiveLine != null) {
            pen.setColor(currentActiveLine.color);
            canvas.drawPath(currentActiveLine.path, pen);
        }
    }

    private void init() {
        initPen();
        // getImage reads the drawing cache, so caching must be on.
        setDrawingCacheEnabled(true);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no drawable the touch is not consumed and nothing is drawn.
                if (!initializeBitmapRect()) {
                    return false;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Batched intermediate points are added before the current point, so fast
                        // moves still follow the finger's full path.
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            addLineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                        }

                        addLineTo(event.getX(), event.getY());
                        invalidateDirtyRect(event);

                        break;

                    case MotionEvent.ACTION_UP:
                        // Only ACTION_UP ends a stroke here; other actions leave the active stroke
                        // open.
                        finishPath();
                        break;
                }

                lastEvent = event;
                return true;
            }
        });
    }

    private void initPen() {
        pen.setAntiAlias(true);
        pen.setDither(true);
        pen.setStrokeWidth(getResources().getDimension(R.dimen.pen_width));
        pen.setStrokeCap(Paint.Cap.ROUND);
        pen.setStrokeJoin(Paint.Join.ROUND);
        pen.setStyle(Paint.Style.STROKE);
    }

    /**
     * Computes the drawable's area when it is scaled uniformly to fit the view and centred.
     * Example: a 1000x800 view and a 500x200 drawable give ratios 4 and 2; min 2 gives a 1000x400
     * area centred at (500,400), so the rect is (0,200,1000,600).
     */
    private boolean initializeBitmapRect() {
        if (getDrawable() == null) {
            return false;
        }
        if (bitmapRect != null) {
            return true;
        }

        final int drawableHeight = getDrawable().getIntrinsicHeight();
        final int drawableWidth = getDrawable().getIntrinsicWidth();

        final float heightRatio = (float) getHeight() / drawableHeight;
        final float widthRatio = (float) getWidth() / drawableWidth;
        final float minRatio = Math.min(heightRatio, widthRatio);

        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final int halfDrawableWidth = (int) (drawableWidth * minRatio) / 2;
        final int halfDrawableHeight = (int) (drawableHeight * minRatio) / 2;

        bitmapRect = new Rect(centerX - halfDrawableWidth, centerY - halfDrawableHeight,
                centerX + halfDrawableWidth, centerY + halfDrawableHeight);

        return true;
    }

    /**
     * Repaints only the box spanning the previous point, the current point and all historical
     * points, grown by half the pen width. Nothing is invalidated on the first event.
     */
    private void invalidateDirtyRect(MotionEvent event) {
        if (lastEvent == null) {
            return;
        }
        float minX = Math.min(lastEvent.getX(), event.getX());
        float minY = Math.min(lastEvent.getY(), event.getY());
        float maxX = Math.max(lastEvent.getX(), event.getX());
        float maxY = Math.max(lastEvent.getY(), event.getY());

        for (int i = 0; i < event.getHistorySize(); i++) {
            float newHistoricalX = event.getHistoricalX(i);
            if (newHistoricalX < minX) {
                minX = newHistoricalX;
            } else if (newHistoricalX > maxX) {
                maxX = newHistoricalX;
            }

            float newHistoricalY = event.getHistoricalY(i);
            if (newHistoricalY < minY) {
                minY = newHistoricalY;
            } else if (newHistoricalY > maxY) {
                maxY = newHistoricalY;
            }
        }

        float penWidthHalf = pen.getStrokeWidth() / 2;
        // Clamped to the view bounds so the rectangle never extends past the view.
        float left = Math.max(0, minX - penWidthHalf);
        float right = Math.min(getWidth(), maxX + penWidthHalf);
        float top = Math.max(0, minY - penWidthHalf);
        float bottom = Math.min(getHeight(), maxY + penWidthHalf);

        Rect invalidateRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        invalidate(invalidateRect);
    }

    private void addLineTo(float x, float y) {
        float penWidthHalf = pen.getStrokeWidth() / 2;
        // A point counts as outside when its pen circle touches the edge. Example: pen width 10
        // and left edge 0 reject x=5, since 5-5<=0.
        if (x - penWidthHalf <= bitmapRect.left
                || y - penWidthHalf <= bitmapRect.top
                || x + penWidthHalf >= bitmapRect.right
                || y + penWidthHalf >= bitmapRect.bottom) {

            // Leaving the image ends the stroke; the next inside point starts a new path with
            // moveTo instead of drawing a line across the gap.
            if (currentActiveLine != null) {
                finishPath();
            }

            return;
        }

        if (currentActiveLine != null) {
            currentActiveLine.path.lineTo(x, y);
        } else {
            // The colour is fixed when the stroke starts.
            currentActiveLine = new Line(selectedColor);
            currentActiveLine.path.moveTo(x, y);
        }
    }

    private void finishPath() {
        if (currentActiveLine != null) {
            lines.add(currentActiveLine);
            currentActiveLine = null;
        }
    }

    /**
     * One stroke: a path with the colour it was started in.
     */
    private class Line {
        @ColorInt
        final int color;
        final Path path;

        public Line(@ColorInt int color) {
            this.color = color;
            this.path = new Path();
        }
    }

    /**
     * Receives the result of getImage on the main thread.
     */
    public interface ImageCallback {
        void onImageReady(Bitmap bitmap);

        void onError(Throwable e);
    }
}
