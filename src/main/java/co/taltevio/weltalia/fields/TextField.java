/*
 * Read-only text field showing a label and a value through TextView, with no events. Both values
 * are converted to strings with an empty-string fallback, then emitted as property updates on
 * propertySubject.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.TextView;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

@CustomWrap(inherit = true)
public class TextField extends Field {

    private String value;

    private String label;

    TextField(Context context, Configuration config) {
        super(context, config);
        // Label is set before value, and each setter emits its property during construction.
        setLabel(config.get(FieldProperty.LABEL));
        setValue(config.get(FieldProperty.VALUE));
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.LABEL);
        properties.add(FieldProperty.VALUE);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // Blank implementation
    }

    @Override
    protected void addEvents(List<Event> events) {
        // Blank implementation
    }

    @Override
    protected View createView(Context context) {
        return new TextView(context, this);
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
        // Returns the converted string, not the script's original object.
        return value;
    }

    public String getJavaValue() {
        return value;
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setValue(Object value) {
        // Stored as a string whatever type the script passes.
        this.value = ConversionUtils.jsObjectToString(value, "");
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override
    protected double getAutoPercentage(int orientation, double paddingPercent) {
        // Takes the width left after padding; for example, padding 0.3 gives 0.7.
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
