/*
 * Exposes a Badge's style and value to script code. Setters convert the script value to a plain
 * Object with JsHelper.jsToJava and pass it on, so reading it is left to Badge, and getters return
 * the badge's own values.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.Badge;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class BadgeWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = Badge.class;
    private Badge javaObject;

    public BadgeWrapper(Badge javaObject) {
        this.javaObject = javaObject;

    }

    public Badge.Style getStyle() {
        return javaObject.getStyle();
    }

    public Object getValue() {
        return javaObject.getValue();
    }

    /**
     * Accepts any converted value, while getStyle reads back a typed Badge.Style.
     */
    public void setStyle(Object _style) {
        Object style = JsHelper.jsToJava(_style, Object.class);
        javaObject.setStyle(style);
    }

    public void setValue(Object _value) {
        Object value = JsHelper.jsToJava(_value, Object.class);
        javaObject.setValue(value);
    }

    public Badge unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
