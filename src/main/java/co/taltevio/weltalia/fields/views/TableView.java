/*
 * Renders a TableField as a vertical block: an optional label above a container that holds one
 * horizontal row per inner list of cells, each cell a text view. Construction inflates the layout,
 * binds the views, reads the spacing dimensions, subscribes to the field's property events and
 * draws everything once. Each later event redraws only the matching part from the field's current
 * state. The subscription is disposed on detach; a later attach that finds it disposed recreates
 * it and redraws everything, so changes made while detached appear.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.custom.html.HtmlUtil;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.TableField;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.models.Cell;

import com.weltalia.rational.appstore.R;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import timber.log.Timber;

/**
 * The only constructor needs a TableField, so this view cannot be inflated from XML, and the lint
 * warning about the missing standard constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class TableView extends LinearLayout {

    @BindView(R.id.labelView)
    AppCompatTextView labelView;
    @BindView(R.id.tableContainer)
    ViewGroup tableContainer;

    /**
     * Source of all displayed state; every redraw reads it again instead of caching values.
     */
    private final TableField tableField;
    /**
     * Cell padding and margins in pixels, read in init before the first displayTable call; the int
     * cast truncates getDimension's float result.
     */
    private int horizontalPadding;
    private int verticalPadding;
    private int horizontalMargin;
    private int verticalMargin;
    /**
     * Current subscription to the field's property events; onAttachedToWindow checks whether it is
     * disposed to decide on resubscribing.
     */
    private DisposableObserver<FieldProperty> observer;

    /**
     * Measured in scaled pixels (sp), so cell text follows the user's font-size setting.
     */
    private static final int CELL_TEXT_SIZE = 16;

    public TableView(Context context, TableField tableField) {
        super(context);
        this.tableField = tableField;
        init();
    }

    /**
     * Colours follow a precedence: a WHITE cell gets the white box colours whatever the table
     * style, otherwise a NAMEPLATE table gives nameplate colours, and every other combination
     * falls back to the defaults.
     */
    private void applyCellStyle(AppCompatTextView cellView, TableField.Style tableStyle, Cell.Style cellStyle) {
        int backgroundColorId;
        int textColorId;

        if (cellStyle == Cell.Style.WHITE) {
            backgroundColorId = co.taltevio.weltalia.R.color.tableFieldCell_white_box_background;
            textColorId = co.taltevio.weltalia.R.color.tableFieldCell_white_box_text;

        } else if (tableStyle == TableField.Style.NAMEPLATE) {
            backgroundColorId = co.taltevio.weltalia.R.color.tableField_nameplate_background;
            textColorId = co.taltevio.weltalia.R.color.tableField_nameplate_text;

        } else {
            //default from TableFieldStyle or any other TableFieldStyle
            backgroundColorId = co.taltevio.weltalia.R.color.tableField_default_background;
            textColorId = co.taltevio.weltalia.R.color.tableField_default_text;
        }

        int textColor = ContextCompat.getColor(getContext(), textColorId);
        int backgroundColor = ContextCompat.getColor(getContext(), backgroundColorId);
        cellView.setTextColor(textColor);
        cellView.setBackgroundColor(backgroundColor);
    }

    /**
     * A background resource of 0 clears the container background, so switching styles through
     * STYLE events never keeps an earlier style's drawable.
     */
    private void applyStyle(TableField.Style style) {
        int background = style.getBackgroundRes();
        if (background != 0) {
            tableContainer.setBackground(ContextCompat.getDrawable(getContext(), background));
        } else {
            tableContainer.setBackground(null);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a table whose label StringUtils.isNotEmpty rejects takes no
     * vertical space for it.
     */
    private void displayLabel(String text) {
        labelView.setVisibility(StringUtils.isNotEmpty(text) ? VISIBLE : GONE);
        labelView.setText(text);
    }

    private void displayTable(List<List<Cell>> table) {
        // Clearing first makes each call a full rebuild, so a VALUE event replaces the rows
        // instead of appending a second copy.
        tableContainer.removeAllViews();

        for (List<Cell> rowList : table) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Row margins add to each cell's own margins, so the first cell sits two horizontal
            // margins in from the container edge, and adjacent cells are also two margins apart.
            rowLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

            for (Cell cell : rowList) {
                AppCompatTextView cellView = new AppCompatTextView(getContext());
                cellView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CELL_TEXT_SIZE);
                cellView.setGravity(cell.getGravity());
                cellView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                cellView.setText(HtmlUtil.fromHtml(cell.getValue()));
                applyCellStyle(cellView, tableField.getJavaStyle(), cell.getStyle());

                // Width 0 with the column span as weight shares the row's width by span: cells
                // spanning 1 and 2 get about one third and two thirds of the width left after
                // margins.
                LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, cell.getColumnSpan());
                cellLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
                row.addView(cellView, cellLayoutParams);
            }

            tableContainer.addView(row, rowLayoutParams);
        }
    }

    /**
     * Views must be inflated and bound before labelView or tableContainer are touched, and the
     * spacing fields must be set before displayTable reads them. Subscribing before the first draw
     * leaves a live observer, so the first onAttachedToWindow does not redraw again.
     */
    private void init() {
        inflate(getContext(), co.taltevio.weltalia.R.layout.field_table, this);
        ButterKnife.bind(this);
        initLayoutParams();
        setOrientation(VERTICAL);

        horizontalPadding = (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.padding_cell_horizontal);
        verticalPadding = (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.padding_cell_vertical);
        horizontalMargin = (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.margin_cell_horizontal);
        verticalMargin = (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.margin_cell_vertical);

        subscribe();

        setVisibility(tableField.getVisibility());
        applyStyle(tableField.getJavaStyle());
        displayTable(tableField.getTable());
        displayLabel(tableField.getJavaLabel());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // True only after a detach disposed the observer; the redraw then catches up on changes
        // made while detached.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setVisibility(tableField.getVisibility());
            applyStyle(tableField.getJavaStyle());
            displayTable(tableField.getTable());
            displayLabel(tableField.getJavaLabel());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observer != null) {
            // Ends delivery of property events while the view is off the window; the disposed
            // state is what onAttachedToWindow tests.
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // getDimensionPixelSize rounds to whole pixels, unlike the truncating casts used for cell
        // spacing.
        int verticalMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.separator_height_small);
        int horizontalMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.field_margin);

        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(layoutParams);
    }

    private void subscribe() {
        // Each event names one changed property, and the matching branch reads only that part from
        // the field again. Other properties are only logged as unhandled, errors are logged, and
        // completion does nothing.
        observer = tableField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onNext(FieldProperty event) {
                switch (event){
                    case HIDDEN:
                        setVisibility(tableField.getVisibility());
                        break;
                    case LABEL:
                        displayLabel(tableField.getJavaLabel());
                        break;
                    case STYLE:
                        applyStyle(tableField.getJavaStyle());
                        break;
                    case VALUE:
                        displayTable(tableField.getTable());
                        break;
                    default:
                        Timber.w("[%s] property update not handled.", event);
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
