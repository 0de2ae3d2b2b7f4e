/*
 * Single-choice field with a label, a list of option strings, a selected index and an error
 * message, drawn by RadioView. Each script-facing setter normalises its input and then emits the
 * matching property on propertySubject. A choice made in the view comes back through the listener
 * passed to RadioView, which writes the index straight into value. Options are kept twice: the
 * list exactly as the script passed it, for getOptions, and a converted string list, for the view
 * through getJavaOptions.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.RadioView;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;

@CustomWrap(inherit = true)
public class RadioField extends Field {

    /**
     * The list object the script passed, which getOptions hands back unchanged.
     */
    private List jsOptions;
    /**
     * Rebuilt on each setOptions call and never null after construction. It is empty when null is
     * passed.
     */
    private List<String> options;
    private String label;
    /**
     * Index into the options, stored as converted with a fallback of 0 and not checked against the
     * options' size.
     */
    private int value;
    /**
     * Null until showError or hideError is first called.
     */
    private String error;

    RadioField(Context context, Configuration config) {
        super(context, config);
        // Each setter emits its property even during construction. Options are set last.
        setValue(config.get(FieldProperty.VALUE));
        setLabel(config.get(FieldProperty.LABEL));
        setOptions((List) config.get(FieldProperty.OPTIONS));
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.ERROR);
        properties.add(FieldProperty.OPTIONS);
        properties.add(FieldProperty.LABEL);
        properties.add(FieldProperty.VALUE);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // Blank implementation
    }

    @Override
    protected void addEvents(List<Event> events) {
        events.add(Event.CHANGE_VALUE);
    }

    @Override
    protected View createView(Context context) {
        return new RadioView(context, this, new OnValueChangeListener<Integer>() {
            @Override
            public void onValueChange(Integer newValue) {
                // Writes the view's choice directly, without emitting VALUE on propertySubject.
                value = newValue;
            }
        });
    }

    @ExposeToJs
    public List getOptions() {
        return jsOptions;
    }

    public List<String> getJavaOptions() {
        return options;
    }

    @ExposeToJs
    public Object getLabel() {
        return label;
    }

    public String getJavaLabel() {
        return label;
    }

    @ExposeToJs
    public Object getValue() {
        // Boxes the int, so script code receives a number.
        return value;
    }

    public int getJavaValue() {
        return value;
    }

    public String getError() {
        return error;
    }

    @ExposeToJs
    public void showError(Object error) {
        this.error = ConversionUtils.jsObjectToString(error, "");
        propertySubject.onNext(FieldProperty.ERROR);
    }

    @ExposeToJs
    public void hideError() {
        // Clearing stores an empty string rather than null.
        error = "";
        propertySubject.onNext(FieldProperty.ERROR);
    }

    @ExposeToJs
    public void setOptions(List options) {
        this.jsOptions = options;
        // A fresh list each call, so anyone holding the list from an earlier getJavaOptions keeps
        // the old contents.
        this.options = new ArrayList<>();

        if (options != null) {
            for (Object object : options) {
                // Non-string entries are converted too, with an empty-string fallback, so the
                // string list always has as many entries as the script list.
                String option = ConversionUtils.jsObjectToString(object, "");
                this.options.add(option);
            }
        }
        propertySubject.onNext(FieldProperty.OPTIONS);
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setValue(Object value) {
        this.value = ConversionUtils.jsObjectToInt(value, 0);
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override
    protected double getAutoPercentage(int orientation, double paddingPercent) {
        // Fills the width left after padding; for example, padding 0.1 gives 0.9.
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
