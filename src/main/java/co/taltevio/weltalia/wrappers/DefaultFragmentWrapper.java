/*
 * Lets scripts change the fields of a DefaultFragment. Each mutator converts its script arguments
 * with JsHelper.jsToJava on the calling thread. It then posts the actual change to the fragment
 * through JsHelper.runOnUiThread and returns no result. getFields instead reads the fragment's
 * list directly on the calling thread. The superclass BaseFragmentWrapper receives the same
 * fragment.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fragments.DefaultFragment;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class DefaultFragmentWrapper  extends BaseFragmentWrapper implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = DefaultFragment.class;

     /**
      * Typed as DefaultFragment so the field-list calls need no cast; it is the same object handed
      * to the superclass.
      */
     private DefaultFragment javaObject;

     public DefaultFragmentWrapper(final DefaultFragment javaObject){
	    super(javaObject);

this.javaObject = javaObject;
}

public void addField(final Object rawJsField) {
	// Converted before posting, so a conversion error reaches the script caller rather than the UI
	// thread; it is final so the anonymous Runnable can capture it.
	final Field _field = (Field) JsHelper.jsToJava(rawJsField, Field.class);
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		javaObject.addField(_field);
            }
        });
}

public void addField(final Object rawJsField, final int position) {
	final Field _field = (Field) JsHelper.jsToJava(rawJsField, Field.class);
         // The position already arrives as a Java int, but it still goes through jsToJava with
         // Integer as the target and is unboxed back to int.
         final int _position = (int) JsHelper.jsToJava(position, Integer.class);
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		javaObject.addField(_field,_position);
            }
        });
}

public void addFields(final Object rawJsFields, final int position) {
	final List _fields = (List) JsHelper.jsToJava(rawJsFields, List.class);
         final int _position = (int) JsHelper.jsToJava(position, Integer.class);
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		javaObject.addFields(_fields,_position);
            }
        });
}

public List<Field> getFields(){
           return javaObject.getFields();
      }

public void removeField(final Object rawJsField) {
	final Field _field = (Field) JsHelper.jsToJava(rawJsField, Field.class);
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		javaObject.removeField(_field);
            }
        });
}

public void removeFields(final Object rawJsFields) {
	// The argument is converted only to a raw List, and that list is what the fragment receives.
	final List _fields = (List) JsHelper.jsToJava(rawJsFields, List.class);
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		javaObject.removeFields(_fields);
            }
        });
}

public void setFields(final Object rawJsFields){
	final List _fieldList = (List) JsHelper.jsToJava(rawJsFields, List.class);
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		javaObject.setFields(_fieldList);
            }
        });
}

   @Override
public DefaultFragment unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
