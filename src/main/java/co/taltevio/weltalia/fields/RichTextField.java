/*
 * Clickable field showing a label and a rich-text value through RichTextView. Both values are
 * converted to strings with an empty-string fallback when set. Each setter then emits its property
 * on propertySubject, so the view can refresh.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.RichTextView;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

@CustomWrap(inherit = true)
public class RichTextField extends Field {

    private String value;

    private String label;

    RichTextField(Context context, Configuration config) {
        super(context, config);
        // Value is set before label, and each call emits its property during construction.
        setValue(config.get(FieldProperty.VALUE));
        setLabel(config.get(FieldProperty.LABEL));
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.VALUE);
        properties.add(FieldProperty.LABEL);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // Blank implementation
    }

    @Override
    protected void addEvents(List<Event> events) {
        // CLICK is the only event this field declares.
        events.add(Event.CLICK);
    }

    @Override
    protected View createView(Context context) {
        return new RichTextView(context, this);
    }

    @ExposeToJs
    public Object getValue() {
        // Returns the converted string, not the object the script passed.
        return value;
    }

    public String getJavaValue() {
        return value;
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
    public void setValue(Object value) {
        // Stored as a string whatever type the script passes.
        this.value = ConversionUtils.jsObjectToString(value, "");
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override
    protected double getAutoPercentage(int orientation, double paddingPercent) {
        // Takes the width left after padding; for example, padding 0.2 gives 0.8.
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
