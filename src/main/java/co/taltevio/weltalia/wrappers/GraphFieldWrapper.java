/*
 * Adds a GraphField's colors and value to the shared field properties of FieldWrapper. Both
 * setters convert the script argument to a List with JsHelper.jsToJava and apply it on the calling
 * thread. Both getters return the field's lists directly.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.GraphField;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class GraphFieldWrapper  extends FieldWrapper implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = GraphField.class;

     private GraphField javaObject;

     public GraphFieldWrapper(GraphField javaObject){
	    super(javaObject);

this.javaObject = javaObject;
}

public List getColors(){
           return javaObject.getColors();
      }

/**
 * Returns List, while DateFieldWrapper's getValue returns Object; FieldWrapper has no getValue of
 * its own.
 */
public List getValue(){
           return javaObject.getValue();
      }

public void setColors(Object rawJsColors){
	List colors = (List) JsHelper.jsToJava(rawJsColors, List.class);
         javaObject.setColors(colors);
}

public void setValue(Object rawJsValue){
	List rawValue = (List) JsHelper.jsToJava(rawJsValue, List.class);
         javaObject.setValue(rawValue);
}

   @Override
public GraphField unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
