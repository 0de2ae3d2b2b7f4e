/*
 * Backs a chart field, pie or vertical bar, whose data and colors can be set from configuration or
 * from script. Setting colors stores the raw script list alongside a parallel list of color
 * resource ids. When the list is absent or any entry fails to resolve, a fixed six-entry default
 * is used instead. Setting the value wraps the list in a GraphConfig, and each setter then emits
 * its property on propertySubject. createView picks the chart view by type and passes this field,
 * so the view can read getJavaColors and getJavaValue.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.PieChartView;
import co.taltevio.weltalia.fields.views.VerticalBarChartsView;
import co.taltevio.weltalia.helpers.ResourceHelper;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.models.GraphConfig;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class GraphField extends Field {

    /**
     * Raw list as given by script or config and returned unchanged by getColors; it is null
     * whenever the defaults are in use.
     */
    private List jsColors;
    /**
     * Holds color resource ids, not ARGB values, and is reassigned on every setColors call, so it
     * is never null after construction.
     */
    private List<Integer> colors;

    private List value;
    private GraphConfig graphConfig;

    private final Type type;

    /**
     * Colors are always set here, so the defaults apply when the config has none; the value is set
     * only when present, which leaves graphConfig null otherwise.
     */
    GraphField(Context context, Configuration config, Type type) {
        super(context, config);
        this.type = type;
        setColors((List) config.get(FieldProperty.COLORS));
        List configValue = (List) config.get(FieldProperty.VALUE);
        if (configValue != null) setValue(configValue);
    }

    @ExposeToJs
    public List getColors() {
        return jsColors;
    }

    public List<Integer> getJavaColors() {
        return colors;
    }

    public GraphConfig getJavaValue() {
        return graphConfig;
    }

    @ExposeToJs
    public List getValue() {
        return value;
    }

    @ExposeToJs
    public void setColors(List colors) {
        jsColors = colors;
        if (colors != null) this.colors = parseJsColors(colors);
        else this.colors = getDefaultColors();
        propertySubject.onNext(FieldProperty.COLORS);
    }

    @ExposeToJs
    public void setValue(List value) {
        this.value = value;
        graphConfig = new GraphConfig(value);
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override
    protected double getAutoPercentage(int fieldHeight, double percentage) {
        return 1 - percentage;
    }

    @Override
    protected void addEvents(List<Event> events) {
        // No events
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // No interfaces
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.COLORS);
        properties.add(FieldProperty.VALUE);
    }

    protected View createView(Context context) {
        // Any type other than PIE, which is only BAR, gets the bar chart view.
        if (type == Type.PIE) return new PieChartView(context, this);
        return new VerticalBarChartsView(context, this);
    }

    @Override
    public void requestFieldFocus() {
        // No focus
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    private List<Integer> getDefaultColors() {
        List<Integer> defaultColors = new ArrayList<>();
        defaultColors.add(R.color.field_graph_1);
        defaultColors.add(R.color.field_graph_2);
        defaultColors.add(R.color.field_graph_3);
        defaultColors.add(R.color.field_graph_4);
        defaultColors.add(R.color.field_graph_5);
        defaultColors.add(R.color.field_graph_6);
        return defaultColors;
    }

    /**
     * Converts each entry to a string, with "" as fallback, and looks it up by name as a color
     * resource. A result of 0 counts as unresolved and replaces the whole result with the
     * defaults, so ["a", "missing"] yields all six defaults rather than one color. An empty list
     * yields an empty list, not the defaults.
     */
    private List<Integer> parseJsColors(List list) {
        List<Integer> javaColors = new ArrayList<>();

        for (Object colorObject : list) {

            String colorString = ConversionUtils.jsObjectToString(colorObject, "");

            int color = ResourceHelper.getResourceId(colorString, "color");
            javaColors.add(color);

            if (color == 0) {
                timber.log.Timber.e("Graph color [%s] invalid.", colorString);
                return getDefaultColors();
            }
        }

        return javaColors;
    }

    enum Type {PIE, BAR}

}
