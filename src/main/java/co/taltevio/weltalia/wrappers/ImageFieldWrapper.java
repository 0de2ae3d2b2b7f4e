/*
 * Exposes an ImageField's properties to scripts as get/set pairs. Every setter converts its
 * argument with JsHelper.jsToJava and calls the field at once on the calling thread; none of them
 * goes through runOnUiThread. Getters return the field's values unconverted.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.ImageField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.Badge;
import co.taltevio.weltalia.resource.FileResource;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class ImageFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    /**
     * getWrappedClass returns this class; being static, it is shared by every instance.
     */
    public static final Class WRAPPED_CLASS = ImageField.class;
    
    /**
     * This is the object passed to the FieldWrapper constructor, kept with its ImageField type.
     */
    private ImageField javaObject;

    public ImageFieldWrapper(ImageField wrappedField){
        super(wrappedField);

        this.javaObject = wrappedField;
    }

    public Object getAction() {
        return javaObject.getAction();
    }

    public Badge getBadge() {
        return javaObject.getBadge();
    }

    public Object getHeightLines() {
        return javaObject.getHeightLines();
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public Object getScaleType() {
        return javaObject.getScaleType();
    }

    public String getStyle() {
        return javaObject.getStyle();
    }

    public FileResource getValue() {
        return javaObject.getValue();
    }

    public void setAction(Object action) {
        // Converting to Object.class leaves the target type open, so ImageField.setAction receives
        // whatever Java value jsToJava produces for an untyped target.
        final Object converted = JsHelper.jsToJava(action, Object.class);

        javaObject.setAction(converted);
    }

    public void setBadge(Object badge) {
        // This is a typed conversion to Badge, the same type getBadge returns.
        final Badge _badge = (Badge)JsHelper.jsToJava(badge, Badge.class);

        javaObject.setBadge(_badge);
    }

    public void setHeightLines(Object heightLines) {
        final Object converted = JsHelper.jsToJava(heightLines, Object.class);

        javaObject.setHeightLines(converted);
    }

    public void setLabel(Object label) {
        final Object converted = JsHelper.jsToJava(label, Object.class);

        javaObject.setLabel(converted);
    }

    public void setScaleType(Object scaleType) {
        final Object converted = JsHelper.jsToJava(scaleType, Object.class);

        javaObject.setScaleType(converted);
    }

    /**
     * getStyle returns a String, but this setter passes an untyped Object to ImageField.setStyle.
     */
    public void setStyle(Object style) {
        final Object converted = JsHelper.jsToJava(style, Object.class);

        javaObject.setStyle(converted);
    }

    public void setValue(Object value) {
        // The value is converted to FileResource, the type getValue returns.
        final FileResource _value = (FileResource)JsHelper.jsToJava(value, FileResource.class);

        javaObject.setValue(_value);
    }

    /**
     * Gives Java callers the ImageField itself rather than this wrapper.
     */
    @Override
    public ImageField unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
