/*
 * Holds a business card value and a label for the script layer. setValue wraps the script's Map in
 * a Configuration and then a BusinessCard, and getValue hands back that card's JavaScript config.
 * Both setters announce their change on propertySubject, while getBusinessCard gives Java callers
 * the card object itself. The field declares no events or interfaces and never takes focus.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.BusinessCardView;
import co.taltevio.weltalia.models.BusinessCard;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;
import java.util.Map;

@CustomWrap(inherit = true)
public class BusinessCardField extends Field {

    private BusinessCard value;
    private String label;

    BusinessCardField(Context context, Configuration config) {
        super(context, config);
        this.setLabel(config.get(FieldProperty.LABEL));
        // The value entry is cast to Map, so a non-null value of any other type fails here with a
        // ClassCastException.
        this.setValue((Map) config.get(FieldProperty.VALUE));
    }

    public BusinessCard getBusinessCard() {
        return value;
    }

    @ExposeToJs
    public String getLabel() {
        return label;
    }

    @ExposeToJs
    public Map getValue() {
        // Returns null when no card is set, so scripts see null rather than an empty object.
        return value != null ? value.getConfig().getJsConfig() : null;
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setValue(final Map value) {
        if (value != null) {
            this.value = new BusinessCard(new Configuration(value));
        } else {
            // A null map clears the card, and the VALUE notification still follows.
            this.value = null;
        }
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @Override protected void addEvents(List<Event> events) {}

    @Override protected double getAutoPercentage(int type, double freeSpace) {
        // Takes the remainder of the space, so a freeSpace of 0.3 returns 0.7.
        return 1 - freeSpace;
    }

    @Override protected void addInterfaces(List<JsInterface> jsInterfaces) {}

    @Override protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.LABEL);
        properties.add(FieldProperty.VALUE);
    }

    @Override protected View createView(Context context) {
        return new BusinessCardView(context, this);
    }

    @Override public boolean isFieldFocusable() {
        return false;
    }

    @Override public void requestFieldFocus() {
        // Do nothing
    }
}
