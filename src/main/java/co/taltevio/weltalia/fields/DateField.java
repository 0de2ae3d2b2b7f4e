/*
 * A date-picker form field whose settings are read from a configuration at construction and can
 * later be changed from script through its ExposeToJs setters. Each setter converts the raw script
 * value with ConversionUtils, and most publish the matching FieldProperty on propertySubject so
 * that observers of getObservable can refresh the view. setMin, setMax and setRequired publish
 * nothing. Script getters turn dates into strings, while the getJava* accessors give the view raw
 * OffsetDateTime and primitive values. When the user picks a date in the view built by createView,
 * the date is written straight into value.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.view.View;

import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.DateView;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.FileResource;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.OffsetDateTime;

@CustomWrap(inherit = true)
public class DateField extends Field {

    private boolean iconPaddingEnabled;
    private String placeholder;
    private boolean showTime;
    private OffsetDateTime min;
    private OffsetDateTime max;
    private FilePresenter icon;
    private OffsetDateTime value;
    private String label;
    /**
     * Starts empty, and hideError resets it to the same empty string; showError stores the
     * converted text and uses "" as the conversion default.
     */
    private String error = "";
    /**
     * Within this class only requestFieldFocus writes this flag, and it only sets it to true.
     */
    private boolean fieldFocusRequested = false;

    DateField(Context context, Configuration loader) {
        super(context, loader);
        // Each setter here fires its property event while no one can be subscribed yet; a
        // PublishSubject does not replay, so a view must read the initial state through the
        // getters.
        setLabel(config.get(FieldProperty.LABEL));
        setIconPadding(config.get(FieldProperty.ICON_PADDING));
        setMin(config.get(FieldProperty.MIN));
        setMax(config.get(FieldProperty.MAX));
        setPlaceholder(config.get(FieldProperty.PLACEHOLDER));
        setShowTime(config.get(FieldProperty.SHOW_TIME));
        setValue(config.get(FieldProperty.VALUE));
        setRequired(config.get(FieldProperty.REQUIRED));
        // A non-map ICON value would throw ClassCastException at this cast. When no icon is
        // configured, icon stays null and no ICON event is sent.
        Map iconMap = (Map) config.get(FieldProperty.ICON);
        if (iconMap != null) {
            setIcon(new FileResource(new Configuration(iconMap)));
        }
    }

    @ExposeToJs
    public Object getLabel() {
        return label;
    }

    @ExposeToJs
    public Object getIconPadding() {
        // Boxed for script; getJavaIconPadding returns the same flag as a primitive for Java
        // callers.
        return iconPaddingEnabled;
    }

    public boolean getJavaIconPadding() {
        return iconPaddingEnabled;
    }

    @ExposeToJs
    public Object getMin() {
        // Script sees the bound as OffsetDateTime.toString text in ISO-8601 form, or null when no
        // bound is set.
        return min != null ? min.toString() : null;
    }

    @ExposeToJs
    public Object getMax() {
        return max != null ? max.toString() : null;
    }

    @ExposeToJs
    public Object getPlaceholder() {
        return placeholder;
    }

    @ExposeToJs
    public Object getShowTime() {
        return showTime;
    }

    @ExposeToJs
    public Object getValue() {
        return value != null ? value.toString() : null;
    }

    @ExposeToJs
    public FileResource getIcon() {
        // Script receives the presenter's FileResource, not the presenter itself, which only
        // getJavaIcon exposes.
        return icon != null ? icon.getResource() : null;
    }

    @Nullable
    public FilePresenter getJavaIcon() {
        return icon;
    }

    @ExposeToJs
    public Object getRequired() {
        return required;
    }

    @Override
    public boolean isFieldFocusable() {
        return true;
    }

    public String getError() {
        return error;
    }

    @ExposeToJs
    public void showError(Object error) {
        // Any script value is turned into text, with "" as the fallback, and ERROR is published so
        // the view can redraw. ERROR is not in addProperties, so getJsProperties does not list it.
        this.error = ConversionUtils.jsObjectToString(error, "");
        propertySubject.onNext(FieldProperty.ERROR);
    }

    @ExposeToJs
    public void hideError() {
        this.error = "";
        propertySubject.onNext(FieldProperty.ERROR);
    }

    @ExposeToJs
    public void setIconPadding(Object field) {
        this.iconPaddingEnabled = ConversionUtils.jsObjectToBoolean(field, false);
        propertySubject.onNext(FieldProperty.ICON_PADDING);
    }

    @ExposeToJs
    public void setLabel(Object field) {
        this.label = ConversionUtils.jsObjectToString(field, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setMin(Object field) {
        // Unlike most setters, this sends no event, so observers see the new bound only when they
        // next read getJavaMin; setMax works the same way.
        this.min = ConversionUtils.jsObjectToDateTime(field);
    }

    @ExposeToJs
    public void setMax(Object field) {
        this.max = ConversionUtils.jsObjectToDateTime(field);
    }

    @ExposeToJs
    public void setPlaceholder(Object field) {
        this.placeholder = ConversionUtils.jsObjectToString(field, "");
        propertySubject.onNext(FieldProperty.PLACEHOLDER);
    }

    @ExposeToJs
    public void setShowTime(Object field) {
        this.showTime = ConversionUtils.jsObjectToBoolean(field, false);
        propertySubject.onNext(FieldProperty.SHOW_TIME);
    }

    @ExposeToJs
    public void setValue(Object field) {
        this.value = ConversionUtils.jsObjectToDateTime(field);
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @ExposeToJs
    public void setIcon(FileResource field) {
        if (field != null) {
            // A presenter is rebuilt from the resource's config. A null argument clears the icon,
            // and ICON is published in both cases.
            this.icon = FilePresenterFactory.create(field.getConfig());
        } else this.icon = null;
        propertySubject.onNext(FieldProperty.ICON);
    }

    @ExposeToJs
    public void setRequired(Object field) {
        this.required = ConversionUtils.jsObjectToBoolean(field, false);
    }

    /**
     * Defaults to false. setRequired publishes nothing, so the value is read on demand.
     */
    private boolean required;

    public String getJavaLabel() {
        return label;
    }

    public boolean getJavaShowTime() {
        return showTime;
    }

    public OffsetDateTime getJavaMin() {
        return min;
    }

    public OffsetDateTime getJavaMax() {
        return max;
    }

    public String getJavaPlaceholder() {
        return placeholder;
    }

    @Nullable
    public OffsetDateTime getJavaValue() {
        return value;
    }

    public boolean isFieldFocusRequested() {
        return fieldFocusRequested;
    }

    @Override
    public void requestFieldFocus() {
        // The flag is set before FOCUS is published, so an observer that handles FOCUS can read
        // isFieldFocusRequested as true.
        fieldFocusRequested = true;
        propertySubject.onNext(FieldProperty.FOCUS);
    }

    @Override
    protected void addEvents(List<Event> list) {
        // Only the value-change event is declared; the base method is abstract, so nothing is
        // inherited here.
        list.add(Event.CHANGE_VALUE);
    }

    @Override
    protected void addProperties(List<FieldProperty> list) {
        // The base properties are added first, so getJsProperties lists the common names before
        // the date-specific ones.
        super.addProperties(list);
        list.add(FieldProperty.LABEL);
        list.add(FieldProperty.ICON);
        list.add(FieldProperty.ICON_PADDING);
        list.add(FieldProperty.MIN);
        list.add(FieldProperty.MAX);
        list.add(FieldProperty.PLACEHOLDER);
        list.add(FieldProperty.SHOW_TIME);
        list.add(FieldProperty.VALUE);
        list.add(FieldProperty.REQUIRED);
    }

    @Override
    protected View createView(Context context) {
        return new DateView(context, this, new OnValueChangeListener<OffsetDateTime>() {
            @Override
            public void onValueChange(OffsetDateTime newValue) {
                // The picked date is assigned directly instead of going through setValue, so no
                // VALUE event is sent back to observers when the user chooses a date.
                value = newValue;
            }
        });
    }

    @Override
    protected void addInterfaces(List<JsInterface> list) {

    }

    @Override
    protected double getAutoPercentage(int leftPercentage, double rightPercentage) {
        // The first argument is ignored, and the field takes the rest of the row: for example,
        // rightPercentage 0.3 gives 0.7.
        return 1 - rightPercentage;
    }

}
