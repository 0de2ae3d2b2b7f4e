/*
 * Exposes a SelectField to script code by direct delegation on the calling thread, with no
 * runOnUiThread step. Getters return the field's values unchanged. setIcon, setIconPadding,
 * setLabel, setOptions, setPlaceholder, setValue and showError convert their argument with
 * JsHelper.jsToJava first: the icon becomes a FileResource, the options a List, and the rest plain
 * Objects.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.SelectField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.resource.FileResource;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class SelectFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = SelectField.class;
    /**
     * Typed reference kept beside FieldWrapper's, so SelectField methods need no cast.
     */
    private SelectField javaObject;

    public SelectFieldWrapper(SelectField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public FileResource getIcon() {
        return javaObject.getIcon();
    }

    public Object getIconPadding() {
        return javaObject.getIconPadding();
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public List getOptions() {
        return javaObject.getOptions();
    }

    public Object getPlaceholder() {
        return javaObject.getPlaceholder();
    }

    public Object getValue() {
        return javaObject.getValue();
    }

    public void hideError() {
        javaObject.hideError();
    }

    public void setIcon(Object jsValue) {
        // jsToJava targets FileResource, which is the type setIcon takes and getIcon returns.
        FileResource resource = (FileResource) JsHelper.jsToJava(jsValue, co.taltevio.weltalia.resource.FileResource.class);
        javaObject.setIcon(resource);
    }

    public void setIconPadding(Object jsValue) {
        // The padding is passed on as an Object, so this wrapper checks neither its unit nor its
        // range.
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setIconPadding(javaValue);
    }

    public void setLabel(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setLabel(javaValue);
    }

    public void setOptions(Object jsValue) {
        // Options arrive as a raw List and are cast and passed on exactly as converted.
        List list = (List) JsHelper.jsToJava(jsValue, java.util.List.class);
        javaObject.setOptions(list);
    }

    public void setPlaceholder(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setPlaceholder(javaValue);
    }

    public void setValue(Object jsValue) {
        // The wrapper does not check whether the value is among the options; it is only converted
        // to an Object.
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setValue(javaValue);
    }

    public void showError(Object jsValue) {
        // Converted like the setters, while hideError takes no argument and needs no conversion.
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.showError(javaValue);
    }

    @Override
    public SelectField unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
