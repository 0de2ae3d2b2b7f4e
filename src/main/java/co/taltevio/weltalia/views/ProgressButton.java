/*
 * Draws a filled circular button inside a ring and, while running, a progress arc that fills
 * clockwise from the top over maxDuration milliseconds. start records the start time, computes the
 * arc bounds and drives a main-thread loop that redraws every 16 ms. Once the elapsed time passes
 * maxDuration, the loop notifies the Listener and calls stop, which ends the loop and hides the
 * arc. onSizeChanged sizes the button so the ring fits the view width.
 */
package co.taltevio.weltalia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import co.taltevio.weltalia.R;

public class ProgressButton extends View {

    public interface Listener {
        void onFinished();
    }

    private int progressWidth;
    private int progressSpacing;
    private int buttonRadius;
    private int inactiveColor;
    private int activeColor;
    /**
     * Wall-clock milliseconds at the latest start; both the finish check and the arc sweep measure
     * from it.
     */
    private long startTime;
    private long maxDuration = 0;
    private boolean animationEnabled = false;
    private boolean progressActive = false;

    private Paint progressPaint;
    private Paint buttonPaint;
    private Listener progressButtonListener;
    /**
     * Bound to the main looper so the loop runs on the UI thread; stop clears every callback
     * posted to this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private RectF progressRectangle;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public ProgressButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ProgressButton(@NonNull Context context) {
        this(context, null);
    }

    public ProgressButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Leaves room for the spacing and the ring. With width 200, progressWidth 8 and spacing 4,
        // the radius is 88 and the ring is drawn at 96 with an 8px stroke covering 92 to 100, so
        // it reaches the edge. Only the width is used.
        buttonRadius = w / 2 - progressWidth - progressSpacing;
    }

    private void init() {
        progressWidth = (int) getResources().getDimension(R.dimen.progress_button_progress_width);
        progressSpacing = (int) getResources().getDimension(R.dimen.progress_button_spacing);
        initPaint();
        invalidate();
    }

    public void start() {
        progressActive = true;
        startTime = System.currentTimeMillis();
        // The arc bounds come from the current size and must exist before onDraw sees
        // progressActive as true, since the arc is drawn only in that state.
        calculateProgressRectangle();
        invalidate();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener fires before stop, and the invalidate below then redraws a final
                // frame without the arc.
                if (isProgressFinished()) {
                    if (progressButtonListener != null) {
                        progressButtonListener.onFinished();
                    }
                    stop();
                } else {
                    mainHandler.postDelayed(this, 16); // 60 FPS
                }
                invalidate();
            }
        }, 16);
    }

    private boolean isProgressFinished() {
        // Strictly greater, so the finish comes on the first tick after maxDuration has fully
        // passed.
        return System.currentTimeMillis() - startTime > maxDuration;
    }

    public void stop() {
        progressActive = false;
        // Removes every pending tick, so this also ends any extra loop started by calling start
        // more than once.
        mainHandler.removeCallbacksAndMessages(null);
        invalidate();
    }

    private void initPaint() {
        inactiveColor = ContextCompat.getColor(getContext(), R.color.error);
        activeColor = ContextCompat.getColor(getContext(), android.R.color.white);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
        buttonPaint.setDither(true);
        buttonPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgressButtonListener(Listener progressButtonListener) {
        this.progressButtonListener = progressButtonListener;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Custom View
    ///////////////////////////////////////////////////////////////////////////

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With animation enabled the button takes the error colour, otherwise white; the outer
        // ring is always white.
        if (animationEnabled) {
            buttonPaint.setColor(inactiveColor);
        } else {
            buttonPaint.setColor(activeColor);
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, buttonRadius, buttonPaint);
        progressPaint.setColor(activeColor);
        canvas.drawCircle(
            getWidth() / 2,
            getHeight() / 2,
            buttonRadius + progressSpacing + progressWidth / 2,
            progressPaint
        );

        if (progressActive) {
            progressPaint.setColor(inactiveColor);
            // Starts at -90 degrees, the top of the circle, and sweeps clockwise.
            canvas.drawArc(progressRectangle, -90, calculateSweepAngle(), false, progressPaint);
        }
    }

    private float calculateSweepAngle() {
        return calculateProgressPercentage() * 360;
    }

    private float calculateProgressPercentage() {
        // Elapsed time over maxDuration, capped at 1. For example, 1500 ms into a 3000 ms run
        // gives 0.5, which is a 180-degree arc.
        return Math.min(1, (float) (System.currentTimeMillis() - startTime) / maxDuration);
    }

    private void calculateProgressRectangle() {
        // Inset by half the stroke so the stroke stays inside the view. On a 200px square with an
        // 8px stroke, the bounds run from 4 to 196 (radius 96), matching the ring.
        progressRectangle = new RectF(
            progressWidth / 2,
            progressWidth / 2,
            getWidth() - progressWidth / 2,
            getHeight() - progressWidth / 2
        );
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        invalidate();
    }
}
