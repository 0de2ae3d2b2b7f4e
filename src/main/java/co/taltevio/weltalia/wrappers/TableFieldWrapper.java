/*
 * Exposes a TableField's label, style and list value to script code through direct calls on the
 * calling thread. setValue converts the script value to a raw List, which matches the List that
 * getValue returns. Label and style pass through JsHelper.jsToJava as plain Objects.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.TableField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class TableFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = TableField.class;
    /**
     * Typed reference kept beside FieldWrapper's, used for the TableField calls.
     */
    private TableField javaObject;

    public TableFieldWrapper(TableField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public Object getStyle() {
        return javaObject.getStyle();
    }

    public List getValue() {
        return javaObject.getValue();
    }

    public void setLabel(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setLabel(javaValue);
    }

    public void setStyle(Object jsValue) {
        Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        javaObject.setStyle(javaValue);
    }

    public void setValue(Object jsValue) {
        // The cast targets the raw List named in the jsToJava call, and the list goes to the field
        // exactly as converted.
        List list = (List) JsHelper.jsToJava(jsValue, java.util.List.class);
        javaObject.setValue(list);
    }

    @Override
    public TableField unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
