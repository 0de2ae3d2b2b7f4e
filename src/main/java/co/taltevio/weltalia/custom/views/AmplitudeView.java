/*
 * Shows a radial-gradient circle whose scale follows a MediaRecorder's amplitude. displayAmplitude
 * stores the recorder and posts a runnable. While the recorder is set, the runnable samples the
 * maximum amplitude every SAMPLE_TIME ms and animates the view's scale to match. stop hides the
 * view, removes the runnable and clears the recorder. The paint is built in onSizeChanged once the
 * height is known, and onDraw draws with it.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class AmplitudeView extends View {

    private static final int MAX_LEVEL = 35;
    private static final int AMPLITUDE_SAMPLE_LEVEL = 20;
    private static final long SAMPLE_TIME = 80;
    private static final float MIN_SCALE = 0.65f;
    private static final float SCALE_PART = 0.01f;

    private MediaRecorder mediaRecorder;
    private Paint paint;
    private float halfSize;

    public AmplitudeView(Context context) {
        this(context, null);
    }

    public AmplitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayAmplitude(MediaRecorder mediaRecorder) {
        this.mediaRecorder = mediaRecorder;
        post(drawRunnable);
    }

    public void stop() {
        animate().scaleX(0).scaleY(0).setDuration(0).start();
        removeCallbacks(drawRunnable);
        mediaRecorder = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(halfSize, halfSize, halfSize, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division: a height of 101 gives a half size of 50.
        halfSize = h / 2;
        //init when height is set
        if (halfSize > 0) {
            init();
        }
    }

    //get value based on MediaRecorder amplitude
    private float getAmplitudeScale() {
        int normalized;
        try {
            // An amplitude of 400 gives 20 and a scale of 0.65 + 0.20 = 0.85; the cap of 35 limits
            // the scale to 1.0.
            normalized = mediaRecorder.getMaxAmplitude() / AMPLITUDE_SAMPLE_LEVEL;
            normalized = normalized > MAX_LEVEL ? MAX_LEVEL : normalized;
        } catch (Exception e) {
            // Any exception from the recorder gives scale 0, which hides the circle.
            return 0;
        }
        return MIN_SCALE + normalized * SCALE_PART;
    }

    private void init() {
        // The view starts hidden at scale zero until sampling begins.
        animate().scaleX(0).scaleY(0).setDuration(0).start();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        RadialGradient radialGradient = new RadialGradient(halfSize, halfSize, halfSize,
                ContextCompat.getColor(getContext(), android.R.color.black),
                ContextCompat.getColor(getContext(), android.R.color.white),
                Shader.TileMode.CLAMP);

        paint.setShader(radialGradient);
    }

    Runnable drawRunnable = new Runnable() {

        @Override
        public void run() {
            if (mediaRecorder != null) {
                final float scale = getAmplitudeScale();

                animate().scaleX(scale).scaleY(scale).setDuration(SAMPLE_TIME).start();
                postDelayed(this, SAMPLE_TIME);
            }
        }
    };
}
