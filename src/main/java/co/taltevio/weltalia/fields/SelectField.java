/*
 * Drop-down choice field drawn by SelectView, with options, a selected index, a label, a
 * placeholder, an error message, an optional icon and an icon-padding flag. Each script-facing
 * setter normalises its input and emits the matching property on propertySubject. The view reports
 * a user's choice back through a listener that writes value directly. Options are kept both as the
 * script's own list and as converted strings. The icon is held as a FilePresenter built by
 * FilePresenterFactory from a resource's configuration, and getIcon returns that presenter's
 * resource rather than the object the script passed.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.SelectView;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.FileResource;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CustomWrap(inherit = true)
public class SelectField extends Field {

    /**
     * Null until showError or hideError is first called.
     */
    private String error;
    /**
     * The list object the script passed, returned unchanged by getOptions.
     */
    private List jsOptions;
    /**
     * String form of the options, rebuilt on each setOptions call and empty when null is passed.
     */
    private List<String> options;
    private String placeholder;
    private String label;
    /**
     * Selected index; a fallback of 0 is passed when converting, and it is not checked against the
     * options' size.
     */
    private int value;
    /**
     * Null when no icon is configured or after setIcon(null).
     */
    private FilePresenter icon;
    private boolean iconPadding;

    SelectField(Context context, Configuration config) {
        super(context, config);
        setValue(config.get(FieldProperty.VALUE));
        // The ICON entry must be a map, or this cast fails. When it is absent, setIcon is not
        // called, so the icon stays null and ICON is not emitted during construction.
        Map iconMap = (Map) config.get(FieldProperty.ICON);
        if (iconMap != null) {
            // The map is wrapped as a FileResource only so setIcon can read its configuration
            // back.
            setIcon(new FileResource(new Configuration(iconMap)));
        }
        setIconPadding(config.get(FieldProperty.ICON_PADDING));
        setLabel(config.get(FieldProperty.LABEL));
        setPlaceholder(config.get(FieldProperty.PLACEHOLDER));
        // Options are set last; every setter above has already emitted its property.
        setOptions((List) config.get(FieldProperty.OPTIONS));
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.ERROR);
        properties.add(FieldProperty.OPTIONS);
        properties.add(FieldProperty.ICON);
        properties.add(FieldProperty.ICON_PADDING);
        properties.add(FieldProperty.PLACEHOLDER);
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
        return new SelectView(context, this, new OnValueChangeListener<Integer>() {
            @Override
            public void onValueChange(Integer newValue) {
                // The view's choice is stored without emitting VALUE on propertySubject.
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
    public Object getPlaceholder() {
        return placeholder;
    }

    public String getJavaPlaceholder() {
        return placeholder;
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
        return value;
    }

    public int getJavaValue() {
        return value;
    }

    @ExposeToJs
    public FileResource getIcon() {
        // Script code gets the presenter's resource, or null when there is no icon.
        return icon != null ? icon.getResource() : null;
    }

    public FilePresenter getJavaIcon() {
        return icon;
    }

    @ExposeToJs
    public Object getIconPadding() {
        return iconPadding;
    }

    public boolean getJavaIconPadding() {
        return iconPadding;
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
        // A fresh list each call, so lists handed out earlier by getJavaOptions keep their old
        // contents.
        this.options = new ArrayList<>();

        if (options != null) {
            for (Object object : options) {
                String option = ConversionUtils.jsObjectToString(object, "");
                this.options.add(option);
            }
        }
        propertySubject.onNext(FieldProperty.OPTIONS);
    }

    @ExposeToJs
    public void setPlaceholder(Object placeholder) {
        this.placeholder = ConversionUtils.jsObjectToString(placeholder, "");
        propertySubject.onNext(FieldProperty.PLACEHOLDER);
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

    @ExposeToJs
    public void setIcon(FileResource resource) {
        if (resource != null) {
            // The presenter is built from the resource's configuration, so the stored object is a
            // new presenter, not the resource passed in.
            this.icon = FilePresenterFactory.create(resource.getConfig());
        } else {
            this.icon = null;
        }
        propertySubject.onNext(FieldProperty.ICON);
    }

    @ExposeToJs
    public void setIconPadding(Object iconPadding) {
        // Converted with false as the fallback.
        this.iconPadding = ConversionUtils.jsObjectToBoolean(iconPadding,false );
        propertySubject.onNext(FieldProperty.ICON_PADDING);
    }

    @Override
    protected double getAutoPercentage(int orientation, double paddingPercent) {
        // Takes the width left after padding; for example, padding 0.25 gives 0.75.
        return 1 - paddingPercent;
    }

    @Override
    public boolean isFieldFocusable() {
        return false;
    }

    @Override
    public void requestFieldFocus() {
        //blank implementation
    }

}
