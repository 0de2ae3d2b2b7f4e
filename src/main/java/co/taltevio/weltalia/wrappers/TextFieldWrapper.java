/*
 * Exposes a TextField's label and value to script code by calling the field directly on the
 * calling thread. Each setter converts its argument with JsHelper.jsToJava to a plain Object
 * before passing it on, and getters return the field's values unchanged.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.TextField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class TextFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = TextField.class;
    /**
     * Typed reference kept beside the one passed to FieldWrapper, used for the TextField calls.
     */
    private TextField javaObject;

    public TextFieldWrapper(TextField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public Object getValue() {
        return javaObject.getValue();
    }

    public void setLabel(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setLabel(javaValue);
    }

    public void setValue(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setValue(javaValue);
    }

    @Override
    public TextField unwrap() {
        // The narrowed return type gives callers the TextField without a cast.
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
