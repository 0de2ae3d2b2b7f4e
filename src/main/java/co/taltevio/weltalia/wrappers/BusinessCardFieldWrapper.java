/*
 * Exposes a BusinessCardField's label and value to script code, converting arguments with
 * JsHelper.jsToJava and calling the field on the caller's thread; the value travels as a
 * java.util.Map in both directions.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.BusinessCardField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.Map;

@CustomWrapGen
public class BusinessCardFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = BusinessCardField.class;
    private BusinessCardField javaObject;

    public BusinessCardFieldWrapper(BusinessCardField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public String getLabel() {
        return javaObject.getLabel();
    }

    public Map getValue() {
        return javaObject.getValue();
    }

    /**
     * getLabel returns a String, yet this setter accepts any converted Object.
     */
    public void setLabel(Object _label) {
        Object label = JsHelper.jsToJava(_label, Object.class);
        javaObject.setLabel(label);
    }

    public void setValue(Object _value) {
        // The cast throws ClassCastException if the converted value is not a Map.
        Map value = (Map) JsHelper.jsToJava(_value, Map.class);
        javaObject.setValue(value);
    }

    public BusinessCardField unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
