/*
 * Draws one horizontal stacked bar per graph, splitting each bar into segments sized by item value
 * over the graph total, with a centred label in the left quarter, value text inside segments wide
 * enough to hold it, and evenly spaced vertical grid lines. Data comes from a GraphField: it is
 * read at construction and on re-attach, and again whenever the field's observable reports VALUE
 * or COLORS, while HIDDEN toggles visibility. setData and onSizeChanged both rebuild the cached
 * label points, rectangles and value points in calculatePositions. onDraw then reads those lists,
 * with drawBars and drawValues walking one running index across all items of all graphs. The
 * subscription is disposed on detach and renewed on the next attach.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.GraphField;
import co.taltevio.weltalia.models.GraphConfig;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class VerticalBarChartsView extends View {
    /**
     * Fraction of the width kept on the left for labels; bars and grid fill the rest, e.g. width
     * 400 puts bars at x 100 to 400.
     */
    public static final float BAR_START_POSITION_PERCENT = 0.25f;
    /**
     * Counts intervals, so drawLines draws NUMBER_OF_LINES + 1 lines, covering both edges of the
     * bar area.
     */
    public static final int NUMBER_OF_LINES = 5;
    private final GraphField graphField;
    /**
     * Set in init(), so it is non-null after construction; a disposed observer is what makes
     * onAttachedToWindow resubscribe.
     */
    private DisposableObserver<FieldProperty> observer;

    private Paint linePaint, labelPaint, valuePaint, graphPaint;
    private int barMargin, barWidth;
    private List<Integer> colors;
    /**
     * labelPositions holds one entry per graph, while rectangles and valuePositions hold one per
     * item in graph-then-item order.
     */
    private List<GraphConfig.Graph> graphSet = new ArrayList<>();
    private List<PointF> labelPositions = new ArrayList<>();
    private List<RectF> rectangles = new ArrayList<>();
    private List<PointF> valuePositions = new ArrayList<>();
    /**
     * Stays 0 until the first onSizeChanged, which recomputes positions with the real width.
     */
    private float barStartPosition;


    public VerticalBarChartsView(Context context, GraphField graphField) {
        super(context);
        this.graphField = graphField;
        init();
    }

    public void setData(GraphConfig graphConfig, List<Integer> colorIds) {
        // Null input keeps the previous data and colours.
        if (graphConfig == null || colorIds == null) {
            return;
        }

        destroyDrawingCache();
        graphSet = graphConfig.getGraphList();
        // Turns colour resource ids into colour ints; the Observable is built from a list, so
        // blockingGet returns at once.
        colors = Observable.fromIterable(colorIds).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return ContextCompat.getColor(getContext(), integer);
            }
        }).toList().blockingGet();

        calculatePositions();
        // Height depends on the number of graphs, so a new data set needs a new layout pass.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLines(canvas);
        drawBars(canvas);
        drawLabels(canvas);
        drawValues(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init() already subscribed, so the first attach skips this; after a detach, the disposed
        // observer triggers a resubscribe and a reload of values that may have changed meanwhile.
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Desired height is rows × (2·barMargin + barWidth), e.g. 3 graphs, margin 8, width 20
        // give 108.
        int desiredHeight = graphSet.size() * getSingleBarHeight();

        // EXACTLY takes the parent's height, AT_MOST caps the desired height at it, and
        // UNSPECIFIED keeps the desired height; width always takes the spec size.
        if (heightMeasureMode != MeasureSpec.EXACTLY) {
            if (heightMeasureMode == MeasureSpec.AT_MOST) {
                desiredHeight = heightSize >= desiredHeight ? desiredHeight : heightSize;
            }
        } else {
            desiredHeight = heightSize;
        }

        setMeasuredDimension(widthSize, desiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every cached position depends on the width, so they are rebuilt here.
        barStartPosition = BAR_START_POSITION_PERCENT * getWidth();

        calculatePositions();
    }

    private void calculatePositions() {
        labelPositions.clear();
        valuePositions.clear();
        rectangles.clear();

        for (int i = 0; i < graphSet.size(); i++) {

            GraphConfig.Graph graph = graphSet.get(i);

            // labelPaint is centre-aligned, so the label is centred in the left area; y is the
            // row's vertical centre.
            float x = barStartPosition / 2;
            float y = i * getSingleBarHeight() + getSingleBarHeight() / 2;

            // The baseline offset puts the text's vertical middle on y.
            labelPositions.add(new PointF(x, y + getTextBaselinePosition(labelPaint)));

            float startBarWidth = barStartPosition;
            for (int j = 0; j < graphSet.get(i).graphItems().size(); j++) {

                // Segment length is 0.75·width·value/total, e.g. width 400, value 30, total 120
                // give 75 px; segments fill the bar area when the values sum to the total.
                float endBarWidth = (float) (startBarWidth + ((1 - VerticalBarChartsView.BAR_START_POSITION_PERCENT) * getWidth() * graph.graphItems().get(j).value()) / graph.totalValue());
                // Each row is margin, then a bar barWidth thick, then margin.
                float top = barMargin + i * getSingleBarHeight();

                rectangles.add(new RectF(startBarWidth, top, endBarWidth, top + barWidth));
                // Value text is centred horizontally in its segment and vertically on the row
                // centre.
                valuePositions.add(new PointF(startBarWidth + (endBarWidth - startBarWidth) / 2, y + getTextBaselinePosition(valuePaint)));

                // The next segment starts where this one ends, which stacks the items.
                startBarWidth = endBarWidth;
            }
        }
    }

    private void drawBars(Canvas canvas) {
        int index = 0;
        for (GraphConfig.Graph graph : graphSet) {
            for (int i = 0; i < graph.graphItems().size(); i++) {
                RectF rectangle = rectangles.get(index);
                // Colour is chosen by item position within its graph, so item j of every graph
                // shares a colour, wrapping when there are fewer colours than items.
                graphPaint.setColor(colors.get(i % colors.size()));
                canvas.drawRect(rectangle, graphPaint);
                index++;
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < graphSet.size(); i++) {
            GraphConfig.Graph graph = graphSet.get(i);
            PointF pointF = labelPositions.get(i);
            canvas.drawText(graph.label(), pointF.x, pointF.y, labelPaint);
        }
    }

    private void drawLines(Canvas canvas) {
        // Runs six times for five intervals, e.g. width 400 gives x = 100, 160, 220, 280, 340,
        // 400.
        for (int i = 0; i <= NUMBER_OF_LINES; i++) {
            float startX = barStartPosition + getWidth() * (1 - BAR_START_POSITION_PERCENT) / NUMBER_OF_LINES * i;
            canvas.drawLine(startX, 0, startX, getHeight(), linePaint);
        }
    }

    private void drawValues(Canvas canvas) {
        int index = 0;
        for (int i = 0; i < graphSet.size(); i++) {
            GraphConfig.Graph graph = graphSet.get(i);
            for (int j = 0; j < graph.graphItems().size(); j++) {
                GraphConfig.GraphItem item = graph.graphItems().get(j);
                PointF pointF = valuePositions.get(index);
                RectF rectangle = rectangles.get(index);
                Rect textBounds = new Rect();
                valuePaint.getTextBounds(item.formattedValue(), 0, item.formattedValue().length(), textBounds);
                // Values wider than their segment are not drawn at all.
                if (textBounds.width() < (int) rectangle.width()) {
                    canvas.drawText(item.formattedValue(), pointF.x, pointF.y, valuePaint);
                }
                index++;
            }
        }
    }

    private int getSingleBarHeight() {
        return 2 * barMargin + barWidth;
    }

    private float getTextBaselinePosition(Paint textPaint) {
        // Ascent is negative, so e.g. ascent −12 and descent 4 give (16)/2 − 4 = 4, truncated to
        // an int.
        return (int) ((textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent());
    }

    private void init() {
        subscribe();
        barMargin = (int) getResources().getDimension(R.dimen.bar_chart_margin);
        barWidth = (int) getResources().getDimension(R.dimen.bar_chart_width);

        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.bar_chart_line));
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.bar_chart_line_width));

        labelPaint = new Paint();
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_regular));
        labelPaint.setTextSize(getResources().getDimension(R.dimen.bar_chart_label));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new Paint();
        valuePaint.setColor(ContextCompat.getColor(getContext(), R.color.text_inverted));
        valuePaint.setTextSize(getResources().getDimension(R.dimen.bar_chart_value));
        valuePaint.setTextAlign(Paint.Align.CENTER);

        graphPaint = new Paint();
        graphPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        graphPaint.setAntiAlias(true);
        graphPaint.setDither(true);

        // Runs before any size is known, so these positions use barStartPosition 0 and are redone
        // in onSizeChanged.
        setData(graphField.getJavaValue(), graphField.getJavaColors());
        setVisibility(graphField.getVisibility());
    }

    private void subscribe() {
        observer = graphField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onNext(FieldProperty fieldProperty) {
                // VALUE and COLORS both reload the value and the colours together.
                switch (fieldProperty) {
                    case VALUE:
                    case COLORS:
                        setData(graphField.getJavaValue(), graphField.getJavaColors());
                        break;
                    case HIDDEN:
                        setVisibility(graphField.getVisibility());
                        break;
                    default:
                        // Any other property is only logged.
                        Timber.w("[%s] property update not handled.", fieldProperty);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the view keeps its last data.
                Timber.e(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
