/*
 * Exposes a BooleanField's label, required flag, style, value and error display to script code.
 * Every setter converts its argument to a plain Object with JsHelper.jsToJava and calls the field
 * on the caller's thread, so type checks are left to BooleanField, and getters return the field's
 * values as Object.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.BooleanField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class BooleanFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = BooleanField.class;
    private BooleanField javaObject;

    public BooleanFieldWrapper(BooleanField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public Object getRequired() {
        return javaObject.getRequired();
    }

    public Object getStyle() {
        return javaObject.getStyle();
    }

    public Object getValue() {
        return javaObject.getValue();
    }

    /**
     * Unlike the setters, hideError takes no script argument and only forwards the call; showError
     * is its counterpart with a converted error value.
     */
    public void hideError() {
        javaObject.hideError();
    }

    public void setLabel(Object _label) {
        Object label = JsHelper.jsToJava(_label, Object.class);
        javaObject.setLabel(label);
    }

    /**
     * Passed as an untyped Object, so BooleanField decides how to read the required flag.
     */
    public void setRequired(Object _required) {
        Object required = JsHelper.jsToJava(_required, Object.class);
        javaObject.setRequired(required);
    }

    public void setStyle(Object _style) {
        Object style = JsHelper.jsToJava(_style, Object.class);
        javaObject.setStyle(style);
    }

    public void setValue(Object _value) {
        Object value = JsHelper.jsToJava(_value, Object.class);
        javaObject.setValue(value);
    }

    public void showError(Object _error) {
        Object error = JsHelper.jsToJava(_error, Object.class);
        javaObject.showError(error);
    }

    public BooleanField unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
