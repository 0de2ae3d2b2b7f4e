/*
 * Models a checkbox-style field that holds a boolean value, a label, a style, a required flag and
 * an error text, all reachable from JavaScript. The setters convert script values, and all of them
 * except setRequired announce the changed property on propertySubject. User toggles in the
 * BooleanView come back through the listener built in createView and update value directly.
 * CHANGE_VALUE is the field's only event, and the field never takes focus.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.BooleanView;
import co.taltevio.weltalia.models.Configuration;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;
import java.util.Locale;

@CustomWrap(inherit = true)
public class BooleanField extends Field {

    private boolean required;
    private boolean value;
    private String label;
    /**
     * Stays null until showError or hideError runs, and hideError leaves an empty string rather
     * than null.
     */
    private String error;
    private Style style;


    BooleanField(Context context, Configuration config) {
        super(context, config);
        this.setLabel(config.get(FieldProperty.LABEL));
        this.setValue(config.get(FieldProperty.VALUE));
        this.setStyle(config.get(FieldProperty.STYLE));
        // required has no entry in addProperties and its setter sends no notification, so it is
        // only read back through getRequired.
        this.setRequired(config.get(FieldProperty.REQUIRED));
    }

    public String getError() {
        return  error;
    }

    public String getJavaLabel() {
        return label;
    }

    public Style getJavaStyle() {
        return style;
    }

    public boolean getJavaValue() {
        return value;
    }

    @ExposeToJs
    public Object getLabel() {
        return label;
    }

    @ExposeToJs
    public Object getRequired() {
        // The Java boolean is boxed as a Boolean for the script.
        return required;
    }

    @ExposeToJs
    public Object getStyle() {
        return style.toString();
    }

    @ExposeToJs
    public Object getValue() {
        return value;
    }

    @ExposeToJs
    public void hideError() {
        error = "";
        propertySubject.onNext(FieldProperty.ERROR);
    }

    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setRequired(Object required) {
        this.required = ConversionUtils.jsObjectToBoolean(required, false);
    }

    @ExposeToJs
    public void setStyle(Object style) {
        // Enum names are matched ignoring case, so "inverted" gives INVERTED and an unknown word
        // such as "dark" gives DEFAULT.
        this.style = Style.fromString(ConversionUtils.jsObjectToString(style, ""));
        propertySubject.onNext(FieldProperty.STYLE);
    }

    @ExposeToJs
    public void setValue(Object value) {
        this.value = ConversionUtils.jsObjectToBoolean(value, false);
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @ExposeToJs
    public void showError(Object error) {
        // An error of "" is also what hideError stores, so both paths leave a string for readers
        // of getError.
        this.error = ConversionUtils.jsObjectToString(error, "");
        propertySubject.onNext(FieldProperty.ERROR);
    }

    @Override protected void addInterfaces(List<JsInterface> jsInterfaces) {}

    @Override protected void addEvents(List<Event> events) {
        events.add(Event.CHANGE_VALUE);
    }

    @Override protected double getAutoPercentage(int type, double freeSpace) {
        // Takes the whole remainder, so a freeSpace of 0.4 gives 0.6; type is ignored.
        return 1 - freeSpace;
    }

    @Override protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.VALUE);
        properties.add(FieldProperty.LABEL);
        properties.add(FieldProperty.STYLE);
    }


    @Override protected View createView(Context context) {
        return new BooleanView(context, this, new OnValueChangeListener<Boolean>() {

            @Override public void onValueChange(Boolean value) {
                // Writes the field directly instead of calling setValue, so a toggle from the view
                // sends no VALUE notification back to it.
                BooleanField.this.value = value;
            }

        });
    }

    @Override public boolean isFieldFocusable() {
        return false;
    }

    @Override public void requestFieldFocus() {
        // Do nothing
    }

    /**
     * Each style pairs a label colour with a checkbox tint, and INVERTED uses the inverted text
     * colour for both.
     */
    public enum Style {
        DEFAULT(R.color.text_regular, R.color.secondary),
        INVERTED(R.color.text_inverted, R.color.text_inverted);

        private final @ColorRes int labelColorRes, checkboxTintRes;

        Style(@ColorRes int labelColorRes, @ColorRes int checkboxTintRes) {
            this.labelColorRes = labelColorRes;
            this.checkboxTintRes = checkboxTintRes;
        }

        static Style fromString(String style) {
            for (Style s : Style.values()) {
                if (s.name().equalsIgnoreCase(style)) {
                    return s;
                }
            }
            return Style.DEFAULT;
        }

        public int getLabelColorRes() {
            return labelColorRes;
        }

        public int getCheckboxTintRes() {
            return checkboxTintRes;
        }

        @Override public String toString() {
            // Lowercases under Locale.US, so getStyle returns "default" or "inverted" whatever the
            // device locale.
            return super.name().toLowerCase(Locale.US);
        }
    }
}
