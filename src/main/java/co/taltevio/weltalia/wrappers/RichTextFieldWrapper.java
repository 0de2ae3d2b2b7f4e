/*
 * Exposes a RichTextField's label and value to script code by calling the field directly on the
 * calling thread. Both setters convert their argument with JsHelper.jsToJava to a plain Object,
 * and the wrapper itself checks no type.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.RichTextField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class RichTextFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = RichTextField.class;
    /**
     * Typed reference kept beside the one given to FieldWrapper, used for the RichTextField calls.
     */
    private RichTextField javaObject;

    public RichTextFieldWrapper(RichTextField javaObject) {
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
        // The value goes in as an Object, and getValue returns whatever the field holds, also as
        // an Object.
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setValue(javaValue);
    }

    @Override
    public RichTextField unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
