/*
 * Backs a text input field that can also act as a picker over a script-supplied item adapter, with
 * label, placeholder, icon, error text, required and custom-input flags. The constructor applies
 * each configured property through its setter. It then derives the multi-line flag and the Android
 * input type from the configured field type, preferring INPUT_TYPE over the older TYPE key.
 * Setters convert script values with fallbacks and most emit properties on propertySubject. The
 * view writes typed text back through the listener given in createView, and script focus requests
 * set a flag and emit FOCUS.
 */
package co.taltevio.weltalia.fields;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import co.taltevio.weltalia.enums.FieldType;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.fields.views.InputView;
import co.taltevio.weltalia.interfaces.SimpleItemAdapterConsumer;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.FileResource;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class InputField extends Field {

    /**
     * Set true by requestFieldFocus and read through isFieldFocusRequested.
     */
    private boolean fieldFocusRequested;
    private String placeholder;
    private String value;
    /**
     * Empty until showError sets text; hideError puts the empty string back.
     */
    private String error = "";
    private String label;
    private String selectedKey;
    private ListItemAdapter adapter;
    private FilePresenter icon;
    private boolean required;
    private boolean allowCustomInput;
    private boolean iconPaddingEnabled;

    private boolean multiLine;

    /**
     * Android InputType bit flags, fixed at construction from the configured field type.
     */
    private final int inputType;

    InputField(Context context, Configuration config) {
        super(context, config);

        setValue(config.get(FieldProperty.VALUE));
        setLabel(config.get(FieldProperty.LABEL));
        setAdapter((ListItemAdapter) config.get(FieldProperty.ADAPTER));
        setPlaceholder(config.get(FieldProperty.PLACEHOLDER));
        setIconPadding(config.get(FieldProperty.ICON_PADDING));
        setIcon((NativeObject) config.get(FieldProperty.ICON));
        setRequired(config.get(FieldProperty.REQUIRED));
        setAllowCustomInput(config.get(FieldProperty.ALLOW_CUSTOM_INPUT));
        setSelectedKey(config.get(FieldProperty.SELECTED_KEY));

        // multiLine must be computed before inputType because getStringInputType reads it; in the
        // opposite order a multi-line string field would get a single-line input type.
        multiLine = isInputMultiLine(config);
        inputType = getInputType(config);
    }

    @ExposeToJs
    public ListItemAdapter getAdapter() { return adapter;}

    @ExposeToJs
    public boolean getAllowCustomInput() { return allowCustomInput;}

    public String getError() {
        return error;
    }

    @ExposeToJs
    public FileResource getIcon() {
        return icon != null ? icon.getResource() : null;
    }

    @ExposeToJs
    public boolean getIconPadding() {
        return iconPaddingEnabled;
    }

    @ExposeToJs
    public String getKeyboardAction() {
        return "";
    }

    public int getInputType() { return inputType; }

    public FilePresenter getJavaIcon() {
        return icon;
    }

    @ExposeToJs
    public String getLabel() {
        return label;
    }

    @ExposeToJs
    public String getPlaceholder() {
        return placeholder;
    }

    @ExposeToJs
    public boolean getRequired() {
        return required;
    }

    @ExposeToJs
    public String getSelectedKey() {
        return selectedKey;
    }

    @ExposeToJs
    public String getValue() {
        return value;
    }

    @ExposeToJs
    public void hideError() {
        error = "";
        propertySubject.onNext(FieldProperty.ERROR);
    }

    public boolean isAutocompleteField() {
        return FieldType.AUTOCOMPLETE.getKey().equalsIgnoreCase(type);
    }

    public boolean isFieldFocusRequested() { return fieldFocusRequested; }

    public boolean isMultiLine() { return multiLine; }

    /**
     * Recomputes the field type from the config on each call instead of caching it.
     */
    public boolean isPasswordFieldType() { return getBackwardsCompatibleFieldType(config) == FieldType.PASSWORD; }

    @ExposeToJs
    public void setKeyboardAction(String action) {}

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void requestFieldFocus() {
        // The flag stays set after the event, so it can still be read later through
        // isFieldFocusRequested.
        fieldFocusRequested = true;
        propertySubject.onNext(FieldProperty.FOCUS);
    }

    @ExposeToJs
    public void setAdapter(ListItemAdapter value) {
        if (value == null) {
            adapter = null;
        } else {
            adapter = value;
            // Data changes inside the adapter are relayed as ADAPTER property changes.
            adapter.setAdapterConsumer(new SimpleItemAdapterConsumer() {
                @Override
                public void notifyDataChanged() {
                    InputField.this.propertySubject.onNext(FieldProperty.ADAPTER);
                }
            });
        }
        // ADAPTER is emitted both when clearing and when setting.
        propertySubject.onNext(FieldProperty.ADAPTER);
    }

    @ExposeToJs
    public void setAllowCustomInput(Object value) {
        allowCustomInput = ConversionUtils.jsObjectToBoolean(value, false);
    }

    @ExposeToJs
    public void setIcon(NativeObject resourceJsObject) {
        if (resourceJsObject != null) {
            // The script object goes straight to the presenter factory; null clears the icon.
            icon = FilePresenterFactory.create(resourceJsObject);
        } else {
            icon = null;
        }

        propertySubject.onNext(FieldProperty.ICON);
    }

    @ExposeToJs
    public void setIconPadding(Object iconPadding) {
        iconPaddingEnabled = ConversionUtils.jsObjectToBoolean(iconPadding, false);
        propertySubject.onNext(FieldProperty.ICON_PADDING);
    }


    @ExposeToJs
    public void setLabel(Object label) {
        this.label = ConversionUtils.jsObjectToString(label, "");
        propertySubject.onNext(FieldProperty.LABEL);
    }

    @ExposeToJs
    public void setPlaceholder(Object placeholder) {
        this.placeholder = ConversionUtils.jsObjectToString(placeholder, "");
        propertySubject.onNext(FieldProperty.PLACEHOLDER);
    }

    @ExposeToJs
    public void setRequired(Object required) {
        // Stored without emitting a property change, as allowCustomInput and selectedKey also are.
        this.required = ConversionUtils.jsObjectToBoolean(required, false);
    }

    @ExposeToJs
    public void setSelectedKey(Object value) {
        selectedKey = ConversionUtils.jsObjectToString(value, "");
    }

    @ExposeToJs
    public void setValue(Object value) {
        this.value = ConversionUtils.jsObjectToString(value, "");
        propertySubject.onNext(FieldProperty.VALUE);
    }

    @ExposeToJs
    public void showError(Object error) {
        this.error = ConversionUtils.jsObjectToString(error, "");
        propertySubject.onNext(FieldProperty.ERROR);
    }

    @Override
    protected double getAutoPercentage(int fieldHeight, double percentage) {
        // For example, a percentage of 0.4 returns 0.6.
        return 1 - percentage;
    }

    @Override
    protected void addEvents(List<Event> events) {
        events.add(Event.BLUR);
        events.add(Event.FOCUS);
        events.add(Event.CHANGE_VALUE);
        events.add(Event.ITEM_SELECTED);
        events.add(Event.KEYBOARD_ACTION);
    }

    @Override
    protected void addInterfaces(List<JsInterface> interfaces) {
        // No interfaces
    }

    @Override
    protected void addProperties(List<FieldProperty> properties) {
        super.addProperties(properties);
        properties.add(FieldProperty.VALUE);
        properties.add(FieldProperty.LABEL);
        properties.add(FieldProperty.PLACEHOLDER);
        properties.add(FieldProperty.ADAPTER);
        properties.add(FieldProperty.REQUIRED);
        properties.add(FieldProperty.ALLOW_CUSTOM_INPUT);
        properties.add(FieldProperty.SELECTED_KEY);
    }

    @Override
    protected View createView(Context context) {
        return new InputView(context, this, new OnValueChangeListener<String>() {
            @Override
            public void onValueChange(String changedValue) {
                // Text typed in the view updates the stored value directly, without emitting
                // VALUE.
                value = changedValue;
            }
        });
    }

    @Override
    public boolean isFieldFocusable() {
        return true;
    }

    private FieldType getBackwardsCompatibleFieldType(Configuration forConfig) {
        // INPUT_TYPE wins whenever it is present, even if TYPE is also set; otherwise TYPE is
        // used, with "" as fallback in either case.
        String typeString = forConfig.contains(FieldProperty.INPUT_TYPE) ?
                ConversionUtils.jsObjectToString(forConfig.get(FieldProperty.INPUT_TYPE), "") :
                ConversionUtils.jsObjectToString(forConfig.get(FieldProperty.TYPE), "");

        return FieldType.fromString(typeString);
    }

    private int getInputType(Configuration forConfig) {
        FieldType fieldType = getBackwardsCompatibleFieldType(forConfig);

        // FAX and PHONE share the phone class; any type not listed logs an error and falls back to
        // the string input type.
        switch (fieldType) {
            case STRING:
                return getStringInputType();
            case TEXTAREA:
                return getTextAreaInputType();
            case EMAIL:
                return getEmailInputType();
            case PASSWORD:
                return getPasswordInputType();
            case NUMBER:
                return getNumberInputType();
            case URI:
                return getUriInputType();
            case FAX:
            case PHONE:
                return getPhoneInputType();
            default:
                timber.log.Timber.e("Invalid InputType [%s]", fieldType);
                return getStringInputType();
        }
    }

    private int getStringInputType() {
        // Example: a STRING field with multiLine true gives TYPE_CLASS_TEXT |
        // TYPE_TEXT_FLAG_MULTI_LINE, and otherwise plain TYPE_CLASS_TEXT.
        return multiLine ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT;
    }

    private boolean isInputMultiLine(Configuration forConfig) {
        FieldType fieldType = getBackwardsCompatibleFieldType(forConfig);
        String inputHeight = ConversionUtils.jsObjectToString(forConfig.get(FieldProperty.INPUT_HEIGHT), "singleLine");
        // TEXTAREA is always multi-line. STRING is multi-line unless INPUT_HEIGHT equals
        // "singleLine" ignoring case, and a missing height defaults to "singleLine". So STRING
        // with height "auto" is multi-line, while EMAIL is never multi-line whatever its height.
        return fieldType == FieldType.TEXTAREA || (fieldType == FieldType.STRING && !"singleLine".equalsIgnoreCase(inputHeight));
    }

    private int getEmailInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    private int getNumberInputType() {
        // Allows signed decimal numbers, such as -2.5.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    private int getPasswordInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    private int getPhoneInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    private int getTextAreaInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    private int getUriInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
    }

}
