/*
 * Exposes an InputField to scripts. Most calls act on the field directly on the calling thread:
 * getters return its values unchanged, and setters first convert their argument with
 * JsHelper.jsToJava. requestFieldFocus is the only method that goes through
 * JsHelper.runOnUiThread.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.InputField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FileResource;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import org.mozilla.javascript.NativeObject;

@CustomWrapGen
public class InputFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    /**
     * This is the object passed to the FieldWrapper constructor, kept with its InputField type so
     * the input methods need no cast.
     */
    private InputField javaObject;

    /**
     * getWrappedClass returns this class; being static, it is shared by every instance.
     */
    public static final Class WRAPPED_CLASS = InputField.class;

    public InputFieldWrapper(InputField wrappedField){
        super(wrappedField);

        this.javaObject = wrappedField;
    }

    /**
     * Getters return the field's own typed values (adapter, FileResource icon, Strings, booleans)
     * without any conversion back to script form.
     */
    public ListItemAdapter getAdapter() {
        return javaObject.getAdapter();
    }

    public boolean getAllowCustomInput() {
        return javaObject.getAllowCustomInput();
    }

    public FileResource getIcon() {
        return javaObject.getIcon();
    }

    public boolean getIconPadding() {
        return javaObject.getIconPadding();
    }

    public String getKeyboardAction() {
        return javaObject.getKeyboardAction();
    }

    public String getLabel() {
        return javaObject.getLabel();
    }

    public String getPlaceholder() {
        return javaObject.getPlaceholder();
    }

    public boolean getRequired() {
        return javaObject.getRequired();
    }

    public String getSelectedKey() {
        return javaObject.getSelectedKey();
    }

    public String getValue() {
        return javaObject.getValue();
    }

    /**
     * Runs on the calling thread, like showError, unlike requestFieldFocus.
     */
    public void hideError() {
        javaObject.hideError();
    }

    /**
     * The one call here that is handed to runOnUiThread; the focus request runs inside the
     * Runnable.
     */
    public void requestFieldFocus() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.requestFieldFocus();
            }
        });
    }

    public void setAdapter(Object adapter) {
        // The adapter is converted to ListItemAdapter, the type getAdapter returns.
        final ListItemAdapter _adapter = (ListItemAdapter) JsHelper.jsToJava(adapter, ListItemAdapter.class);

        javaObject.setAdapter(_adapter);
    }

    public void setAllowCustomInput(Object allow) {
        final Object converted = JsHelper.jsToJava(allow, Object.class);

        javaObject.setAllowCustomInput(converted);
    }

    public void setIcon(Object icon) {
        // The icon is passed on as a Rhino NativeObject, a JavaScript object, while getIcon
        // returns a FileResource. setIcon and getIcon therefore use different types.
        final NativeObject _icon = (NativeObject)JsHelper.jsToJava(icon, NativeObject.class);

        javaObject.setIcon(_icon);
    }

    public void setIconPadding(Object iconPadding) {
        final Object converted = JsHelper.jsToJava(iconPadding, Object.class);

        javaObject.setIconPadding(converted);
    }

    public void setKeyboardAction(Object keyboardAction) {
        // The value is converted to String, matching getKeyboardAction. Most other setters here
        // pass an untyped Object.
        final String _keyboardAction = (String) JsHelper.jsToJava(keyboardAction, String.class);

        javaObject.setKeyboardAction(_keyboardAction);
    }

    public void setLabel(Object label) {
        final Object converted = JsHelper.jsToJava(label, Object.class);

        javaObject.setLabel(converted);
    }

    public void setPlaceholder(Object placeholder) {
        final Object converted = JsHelper.jsToJava(placeholder, Object.class);

        javaObject.setPlaceholder(converted);
    }

    /**
     * getRequired returns a boolean, but the converted value passed here is an untyped Object.
     */
    public void setRequired(Object required) {
        final Object converted = JsHelper.jsToJava(required, Object.class);

        javaObject.setRequired(converted);
    }

    public void setSelectedKey(Object selectedKey) {
        final Object converted = JsHelper.jsToJava(selectedKey, Object.class);

        javaObject.setSelectedKey(converted);
    }

    public void setValue(Object value) {
        final Object converted = JsHelper.jsToJava(value, Object.class);

        javaObject.setValue(converted);
    }

    public void showError(Object error) {
        // Shown at once on the calling thread; hideError clears it the same way.
        final Object converted = JsHelper.jsToJava(error, Object.class);

        javaObject.showError(converted);
    }

    /**
     * Gives Java callers the InputField itself rather than this wrapper.
     */
    @Override
    public InputField unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
