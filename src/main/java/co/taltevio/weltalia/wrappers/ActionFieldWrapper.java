/*
 * Exposes an ActionField's icon, style and value to script code. Each setter converts the script
 * value with JsHelper.jsToJava to the type the field takes and calls the field directly on the
 * caller's thread, and each getter returns the field's value unchanged, while field-level members
 * come from FieldWrapper, which receives the same object.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.ActionField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.resource.FileResource;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class ActionFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = ActionField.class;
    /**
     * Kept with its narrowed type so the accessors below can call ActionField methods, and it is
     * the same object passed to the FieldWrapper constructor.
     */
    private ActionField javaObject;

    public ActionFieldWrapper(ActionField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public FileResource getIcon() {
        return javaObject.getIcon();
    }

    public Object getStyle() {
        return javaObject.getStyle();
    }

    public Object getValue() {
        return javaObject.getValue();
    }

    public void setIcon(Object _icon) {
        // The cast throws ClassCastException if jsToJava returns something other than a
        // FileResource.
        FileResource icon = (FileResource) JsHelper.jsToJava(_icon, FileResource.class);
        javaObject.setIcon(icon);
    }

    public void setStyle(Object _style) {
        Object style = JsHelper.jsToJava(_style, Object.class);
        javaObject.setStyle(style);
    }

    public void setValue(Object _value) {
        Object value = JsHelper.jsToJava(_value, Object.class);
        javaObject.setValue(value);
    }

    public ActionField unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
