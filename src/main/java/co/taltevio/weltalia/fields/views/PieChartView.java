/*
 * Draws a pie chart for a GraphField. setData resolves colour resources and, through
 * calculatePieChartValues, turns the first item value of each graph into a rounded slice angle and
 * a label point. onDraw then paints the slices, white separator lines and labels; when the total
 * is zero it paints a plain circle outline instead. Radius and padding from dimension resources
 * set the wanted height in onMeasure. Angles and label points are recomputed on size changes
 * because they depend on the view's centre. A field subscription re-runs setData on VALUE or
 * COLORS and updates visibility on HIDDEN; it is dropped on detach and rebuilt on a later attach.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.GraphField;
import co.taltevio.weltalia.helpers.CanvasHelper;
import co.taltevio.weltalia.models.GraphConfig;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class PieChartView extends View {

    /**
     * Labels sit on a ring at three quarters of the radius, so a 100 px radius puts them 75 px
     * from the centre.
     */
    private static final float RADIUS_MULTIPLIER = 0.75f;

    private Paint graphPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint circlePaint;

    /**
     * graphSet, sweepAngles and textPositions are parallel lists indexed by slice, and they are
     * rebuilt together.
     */
    private List<GraphConfig.Graph> graphSet = new ArrayList<>();
    private List<Float> sweepAngles = new ArrayList<>();
    private List<PointF> textPositions = new ArrayList<>();

    /**
     * These are resolved colour ints, cycled by slice index: with 3 colours, slice 3 reuses colour
     * 0. onDraw reads them only when totalValue is nonzero, and only setData sets both.
     */
    private List<Integer> colors;

    private float totalValue;

    private int radius;
    private int padding;

    private final GraphField graphField;

    private Disposable observer;

    public PieChartView(Context context, GraphField graphField) {
        super(context);
        this.graphField = graphField;
        init();
    }

    /**
     * Set graph data and if needed, refresh the view
     *
     * @param value {@link GraphConfig}
     */
    public void setData(GraphConfig value, List<Integer> colors) {
        // A null config or colour list is ignored, and the previous data stays drawn.
        if (value == null || colors == null) {
            return;
        }
        // The cached bitmap is dropped, so the next draw builds a new one with the new slices for
        // the label check.
        destroyDrawingCache();
        graphSet = value.getGraphList();
        totalValue = value.totalValue();
        // This maps resource ids to colour ints synchronously on the calling thread.
        this.colors = Observable.fromIterable(colors)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return ContextCompat.getColor(getContext(), integer);
                    }
                })
                .toList()
                .blockingGet();
        // The label points use the current width and height, which are zero before layout, so
        // onSizeChanged computes them again.
        calculatePieChartValues();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setData(graphField.getJavaValue(), graphField.getJavaColors());
            setVisibility(graphField.getVisibility());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The slices come first, then the separator lines over them, then the labels on top.
        if (totalValue != 0) {
            drawGraph(canvas);
            drawWhiteLines(canvas);
            drawLabels(canvas);
        } else {
            drawOutline(canvas);
        }
    }

    /**
     * The width is taken as given. The height is exact when fixed; otherwise it is the diameter
     * plus padding, capped by any AT_MOST limit. For example, a 100 px radius and 16 px padding
     * want 232 px, so AT_MOST 200 yields 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chartHeight;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                chartHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                if (heightSize >= radius * 2 + padding * 2) {
                    chartHeight = radius * 2 + padding * 2;
                } else {
                    chartHeight = heightSize;
                }
                break;
            default:
                chartHeight = radius * 2 + padding * 2;
                break;
        }
        setMeasuredDimension(widthSize, chartHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculatePieChartValues();
    }

    /**
     * Every slice except the last gets its rounded share of 360 degrees. The last gets the
     * remainder, so the angles sum to exactly 360. With totalValue 7 and values 1, 3 and 3, this
     * gives 51, 154 and 360 − 51 − 154 = 155.
     */
    private void calculatePieChartValues() {
        sweepAngles.clear();
        textPositions.clear();

        float value;
        float total = 360;
        float current = 0;

        for (int index = 0; index < graphSet.size(); index++) {
            value = getSweepAngle(index, total);
            sweepAngles.add(value);
            total -= value;

            // The label sits at the slice's middle angle, counted counterclockwise from 3 o'clock.
            // The y offset uses −sin because screen y grows downward. The first slice above lands
            // at 25.5°.
            double angle = value / 2 + current;
            textPositions.add(new PointF(
                    (float) (Math.cos(Math.toRadians(angle)) * radius * RADIUS_MULTIPLIER + getWidth() / 2),
                    (float) (-Math.sin(Math.toRadians(angle)) * radius * RADIUS_MULTIPLIER + getHeight() / 2)
            ));
            current = current + value;
        }
    }

    /**
     * Start angles walk down from 360 in the canvas's clockwise degrees. Slice 0 of 51° spans
     * 309–360, which is 0–51° counterclockwise and matches its label angle.
     */
    private void drawGraph(Canvas canvas) {
        float sweepAngle;
        float total = 360;

        for (int i = 0; i < graphSet.size(); i++) {
            graphPaint.setColor(colors.get(i % colors.size()));
            sweepAngle = sweepAngles.get(i);
            total -= sweepAngle;
            canvas.drawArc(new RectF(
                            getWidth() / 2 - radius,
                            getHeight() / 2 - radius,
                            getWidth() / 2 + radius,
                            getHeight() / 2 + radius),
                    total, sweepAngle, true, graphPaint);
        }
    }

    /**
     * Each label is the first item's formatted value, centred on its point. It is drawn only when
     * the check against the cached bitmap and the slice colour passes; otherwise it is skipped.
     */
    private void drawLabels(Canvas canvas) {
        String text;
        PointF position;
        float textBaseline;
        Bitmap sourceBitmap = getDrawingCache();

        for (int i = 0; i < graphSet.size(); i++) {
            text = graphSet.get(i).graphItems().get(0).formattedValue();
            position = textPositions.get(i);
            textBaseline = getTextBaselinePosition(textPaint);
            // check if text would not exceed graph view color
            if (CanvasHelper.canDrawContent(
                    sourceBitmap, text, textPaint, (int) position.x, (int) (position.y + textBaseline),
                    (colors.get(i % colors.size())))) {
                canvas.drawText(
                        text, position.x, position.y + textBaseline, textPaint);
            }
        }
    }

    private void drawOutline(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
    }

    /**
     * Each line marks a slice's starting edge at the same clockwise angle drawArc uses. The last
     * slice starts at 0, which is the 3 o'clock line.
     */
    private void drawWhiteLines(Canvas canvas) {
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        float stopX;
        float stopY;
        float total = 360;
        for (float angle : sweepAngles) {
            total -= angle;
            stopX = (float) (x + Math.cos(Math.toRadians(total)) * radius);
            stopY = (float) (y + Math.sin(Math.toRadians(total)) * radius);
            canvas.drawLine(x, y, stopX, stopY, linePaint);
        }
    }

    /**
     * For the last index, the remainder passed in is returned unchanged.
     */
    private float getSweepAngle(int position, float total) {
        if (position != graphSet.size() - 1) {
            total = (float) Math.round(
                    (graphSet.get(position).graphItems()
                            .get(0).value() / totalValue) * 360);
        }
        return total;
    }

    /**
     * This gives the offset from a point to the baseline that centres text vertically, truncated
     * to whole pixels. With ascent −30 and descent 8, it is 38 / 2 − 8 = 11 px below the point.
     */
    private float getTextBaselinePosition(Paint paint) {
        return (int) (((paint.descent() - paint.ascent()) / 2) - paint.descent());
    }

    private void init() {
        subscribe();
        // The cache must be enabled for getDrawingCache in drawLabels to return the rendered
        // bitmap. With a software layer, building the cache marks it valid before drawing into it,
        // so the call from drawLabels during that drawing returns it instead of building it again
        // and again (as it does under hardware acceleration without a layer).
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.pie_chart_label));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));

        graphPaint = new Paint();
        graphPaint.setDither(true);
        graphPaint.setAntiAlias(true);
        graphPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.pie_chart_line_width));
        linePaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));

        circlePaint = new Paint();
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(getResources().getDimension(R.dimen.pie_chart_line_width));
        circlePaint.setColor(Color.BLACK);
        circlePaint.setStyle(Paint.Style.STROKE);

        // Radius and padding are truncated to whole pixels. They must be read before setData runs
        // below, because the label points use them.
        radius = (int) getResources().getDimension(R.dimen.pie_chart_radius);
        padding = (int) getResources().getDimension(R.dimen.pie_chart_padding);

        setData(graphField.getJavaValue(), graphField.getJavaColors());
        setVisibility(graphField.getVisibility());
    }

    /**
     * VALUE and COLORS both trigger a full setData, which recomputes the angles and colours and
     * redraws.
     */
    private void subscribe() {
        observer = graphField.getObservable()
                .subscribeWith(new DisposableObserver<FieldProperty>() {
                    @Override
                    public void onNext(FieldProperty property) {
                        switch (property) {
                            case VALUE:
                            case COLORS:
                                setData(graphField.getJavaValue(), graphField.getJavaColors());
                                break;
                            case HIDDEN:
                                setVisibility(graphField.getVisibility());
                                break;
                            default:
                                Timber.w("[%s] property update not handled.", property);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
