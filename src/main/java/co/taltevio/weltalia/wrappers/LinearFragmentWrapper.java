/*
 * Lets scripts change the Field objects a LinearFragment holds: add one at a position or without
 * one, add a list at a position, remove one or a list, or set the list. Each call converts its
 * arguments with JsHelper.jsToJava on the calling thread, then applies them inside a Runnable
 * handed to JsHelper.runOnUiThread. Apart from unwrap and getWrappedClass, nothing reads from the
 * fragment.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fragments.LinearFragment;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class LinearFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    public static final Class WRAPPED_CLASS = LinearFragment.class;
    
    /**
     * This is the object given to the superclass constructor, kept with its LinearFragment type.
     */
    private LinearFragment javaObject;

    public LinearFragmentWrapper(LinearFragment wrappedFragment){
        super(wrappedFragment);

        this.javaObject = wrappedFragment;
    }

    public void addField(Object field, int position) {
        final Field _field = (Field)JsHelper.jsToJava(field, Field.class);
        // The int is boxed to pass through jsToJava with Integer.class and unboxed by the cast, so
        // the Runnable captures a plain int.
        final int _position = (Integer)JsHelper.jsToJava(position, Integer.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.addField(_field, _position);
            }
        });
    }

    /**
     * This overload has no position, so placement is left to LinearFragment.addField(Field).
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
        // The value is converted to a List before the Runnable is built, because the anonymous
        // class captures only final locals.
        final List _fields = (List)JsHelper.jsToJava(fields, List.class);
        final int _position = (Integer)JsHelper.jsToJava(position, Integer.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.addFields(_fields, _position);
            }
        });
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
        // Several fields are removed in a single Runnable rather than one per field.
        final List _fields = (List)JsHelper.jsToJava(fields, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.removeFields(_fields);
            }
        });
    }

    public void setFields(Object fields) {
        // The whole list goes to setFields in one Runnable.
        final List _fieldList = (List)JsHelper.jsToJava(fields, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setFields(_fieldList);
            }
        });
    }


    /**
     * Gives Java callers the LinearFragment itself rather than this wrapper.
     */
    @Override
    public LinearFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
