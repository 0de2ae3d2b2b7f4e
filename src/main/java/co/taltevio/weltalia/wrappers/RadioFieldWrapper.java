/*
 * Exposes a RadioField to script code by direct delegation. Each method calls the field on the
 * calling thread, with no runOnUiThread step. setLabel, setOptions, setValue and showError first
 * convert their script argument with JsHelper.jsToJava: the options become a List, and everything
 * else becomes a plain Object.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.RadioField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class RadioFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = RadioField.class;
    /**
     * Typed reference kept beside the one given to FieldWrapper, so RadioField methods need no
     * cast.
     */
    private RadioField javaObject;

    public RadioFieldWrapper(RadioField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public List getOptions() {
        return javaObject.getOptions();
    }

    public Object getValue() {
        return javaObject.getValue();
    }

    public void hideError() {
        // Takes no argument, so unlike showError nothing is converted first.
        javaObject.hideError();
    }

    public void setLabel(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setLabel(javaValue);
    }

    public void setOptions(Object jsValue) {
        // The cast is to the raw List type named in the jsToJava call. This method does not copy
        // the list before passing it on.
        List list = (List) JsHelper.jsToJava(jsValue, java.util.List.class);
        javaObject.setOptions(list);
    }

    public void setValue(Object jsValue) {
        // Converted to a plain Object, so the wrapper itself does not check whether the value is
        // one of the options.
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setValue(javaValue);
    }

    public void showError(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.showError(javaValue);
    }

    @Override
    public RadioField unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
