/*
 * Exposes a GroupField to scripts so they can add, remove or set its child fields and set its
 * label and read-only state. Field and List arguments are converted with JsHelper.jsToJava before
 * use. The field-list changes and setReadOnly are handed to JsHelper.runOnUiThread. setLabel and
 * the getters act on the field directly on the caller's thread.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fields.GroupField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class GroupFieldWrapper extends FieldWrapper implements ExtendedWrapper {

    /**
     * getWrappedClass returns this class; being static, it is shared by every instance.
     */
    public static final Class WRAPPED_CLASS = GroupField.class;
    
    /**
     * This is the object passed to the FieldWrapper constructor, kept with its GroupField type so
     * the group methods need no cast.
     */
    private GroupField javaObject;

    public GroupFieldWrapper(GroupField wrappedField){
        super(wrappedField);
        this.javaObject = wrappedField;
    }

    public void addField(Object field, int position) {

        // Both arguments are converted before the Runnable is built, because the anonymous class
        // can only capture final locals.
        final Field _field = (Field)JsHelper.jsToJava(field, Field.class);
        // The int is boxed to pass through jsToJava with Integer.class, and the cast unboxes it
        // again, so the Runnable captures a plain int.
        final int _position = (Integer)JsHelper.jsToJava(position, Integer.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.addField(_field, _position);
            }
        });
    }

    /**
     * This overload has no position, so placement is left to GroupField.addField(Field).
     */
    public void addField(Object field) {

        final Field _field = (Field)JsHelper.jsToJava(field, Field.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.addField(_field);
            }
        });
    }

    public void addFields(Object fields, int position) {

        // Only the outer value is converted to a List here, and the position is boxed and unboxed
        // the same way as in addField.
        final List _fields = (List)JsHelper.jsToJava(fields, List.class);
        final int _position = (Integer)JsHelper.jsToJava(position, Integer.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.addFields(_fields, _position);
            }
        });
    }

    public boolean isLayoutReady() {
        return javaObject.isLayoutReady();
    }

    public Object getLabel() {
        return javaObject.getLabel();
    }

    public void removeField(Object field) {

        final Field _field = (Field)JsHelper.jsToJava(field, Field.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.removeField(_field);
            }
        });

    }

    public void removeFields(Object fields) {

        // Several fields are removed in one posted call, rather than one Runnable per field.
        final List _fields = (List)JsHelper.jsToJava(fields, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.removeFields(_fields);
            }
        });

    }

    public void setFields(Object fields) {

        final List _fieldList = (List)JsHelper.jsToJava(fields, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setFields(_fieldList);
            }
        });

    }

    /**
     * Unlike the field-list setters, this one applies the label at once on the calling thread, not
     * through runOnUiThread.
     */
    public void setLabel(Object label) {

        final Object converted = JsHelper.jsToJava(label, Object.class);

        javaObject.setLabel(converted);
    }

    /**
     * Overrides the inherited setReadOnly so that the call reaches the GroupField through
     * runOnUiThread. The converted value keeps whatever runtime type jsToJava produced.
     */
    @Override
    public void setReadOnly(Object readOnly){

        final Object _readOnly = (Object)JsHelper.jsToJava(readOnly, Object.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setReadOnly(_readOnly);
            }
        });
    }

    @Override
    public GroupField unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
