/*
 * Clickable table field drawn by TableView, with a style and a label. The script passes the value
 * as a list of rows, where each row is a list of maps. setValue keeps that list for getValue and
 * parses it into a grid of Cell objects that the view reads through getTable. The style string is
 * matched to a Style constant, which carries a background drawable. Each setter emits its property
 * on propertySubject.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.TableView;
import co.taltevio.weltalia.models.Cell;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@CustomWrap(inherit = true)
public class TableField extends Field {

    /**
     * Table looks keyed by name. NAMEPLATE carries a drawable resource and DEFAULT carries 0.
     */
    public enum Style {
        NAMEPLATE(R.drawable.nameplate_bg),
        DEFAULT(0);

        private final int backgroundRes;

        Style(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        /**
         * Convert a case insensitive string to a {@link Style}
         *
         * @param type a string representation of a style
         * @return a {@link Style}, or return the {@link Style#DEFAULT} as a default value
         */
        public static Style fromString(String type) {
            // Matching ignores case, so "Nameplate" gives NAMEPLATE. Null, empty or unknown
            // strings fall through to DEFAULT.
            for (Style style : Style.values()) {
                if (style.name().equalsIgnoreCase(type)) {
                    return style;
                }
            }
            return DEFAULT;
        }

        /**
         * @return a background drawable for this style
         */
        public int getBackgroundRes() {
            return backgroundRes;
        }

        @Override
        public String toString() {
            // Uses Locale.US, so getStyle returns "nameplate" or "default" whatever the device
            // locale.
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * The script's own list, returned unchanged by getValue.
     */
    private List value;
    /**
     * Rebuilt on each setValue call, and empty when the value is null.
     */
    private List<List<Cell>> table;
    /**
     * Never null after construction, because fromString always returns a constant.
     */
    private Style style;
    private String label;

    TableField(Context context, Configuration config) {
        super(context, config);
        // VALUE must be a list or null, or this cast fails. Value is set before style and label.
        setValue((List) config.get(FieldProperty.VALUE));
        setStyle(config.get(FieldProperty.STYLE));
        setLabel(config.get(FieldProperty.LABEL));
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.VALUE);
        properties.add(FieldProperty.STYLE);
        properties.add(FieldProperty.LABEL);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // Blank implementation
    }

    @Override
    protected void addEvents(List<Event> events) {
        events.add(Event.CLICK);
    }

    @Override
    protected View createView(Context context) {
        return new TableView(context, this);
    }

    @ExposeToJs
    public List getValue() {
        return value;
    }

    public List<List<Cell>> getTable() {
        return table;
    }

    @ExposeToJs
    public Object getStyle() {
        return style.toString();
    }

    public Style getJavaStyle() {
        return style;
    }

    @ExposeToJs
    public Object getLabel() {
        return label;
    }

    public String getJavaLabel() {
        return label;
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setStyle(Object style) {
        this.style = Style.fromString(ConversionUtils.jsObjectToString(style, ""));
        propertySubject.onNext(FieldProperty.STYLE);
    }

    @ExposeToJs
    public void setValue(List value) {
        this.value = value;
        // A new table is created before parsing, so rows are never appended to an earlier grid. If
        // parsing throws, this.value has already been replaced and VALUE is not emitted.
        table = new ArrayList<>();

        if (value != null) {
            parseJsValue(value);
        }
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @SuppressWarnings("unchecked")
    private void parseJsValue(List value) {
        // parse JS object into the Java friendly structure
        for (Object cellList : value) {
            List<Cell> row = new ArrayList<>();
            // Each row must be a list of maps, or the cast fails. For example, [[a, b], [c]] with
            // maps a, b and c gives two rows of two cells and one cell.
            for (Map cellMap : (List<Map>) cellList) {
                // Each cell map is wrapped in a Configuration before becoming a Cell.
                row.add(new Cell(new Configuration(cellMap)));
            }
            table.add(row);
        }
    }

    @Override
    protected double getAutoPercentage(int orientation, double paddingPercent) {
        // Takes the width left after padding; for example, padding 0.1 gives 0.9.
        return 1 - paddingPercent;
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    @Override
    public void requestFieldFocus() {
        // blank implementation
    }
}
