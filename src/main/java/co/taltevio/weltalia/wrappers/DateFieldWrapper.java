/*
 * Exposes a DateField to Rhino scripts. Each getter returns the field's property as it is. Each
 * setter first passes the raw script value through JsHelper.jsToJava with a target class, then
 * hands the result to the field. No call in this class is posted with runOnUiThread, so all of
 * them run on the caller's thread. The shared field properties, including the two FieldWrapper
 * setters that do post to the UI thread, come from the superclass, which holds the same object.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.DateField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.resource.FileResource;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class DateFieldWrapper  extends FieldWrapper implements ExtendedWrapper{
     /**
      * Hides FieldWrapper.WRAPPED_CLASS, and getWrappedClass below returns this one, so the
      * wrapper reports DateField rather than Field.
      */
     public static final Class WRAPPED_CLASS = DateField.class;

     /**
      * The same object the superclass stores, kept again with its narrower type so date-specific
      * calls such as getShowTime need no cast.
      */
     private DateField javaObject;

     public DateFieldWrapper(DateField javaObject){
	    // Java requires the superclass call first; the superclass keeps its own private reference
	    // for the shared Field accessors.
	    super(javaObject);
            this.javaObject = javaObject;
     }

      public FileResource getIcon(){
           return javaObject.getIcon();
      }

      public Object getIconPadding(){
           return javaObject.getIconPadding();
      }

      public Object getLabel(){
           return javaObject.getLabel();
      }

      public Object getMax(){
           return javaObject.getMax();
      }

      public Object getMin(){
           return javaObject.getMin();
      }

      public Object getPlaceholder(){
           return javaObject.getPlaceholder();
      }

      public Object getRequired(){
           return javaObject.getRequired();
      }

      public Object getShowTime(){
           return javaObject.getShowTime();
      }

      public Object getValue(){
           return javaObject.getValue();
      }

      public void hideError(){
            javaObject.hideError();
      }

      public void setIcon(Object rawJsValue){
           // The icon is the only setter here that converts to a concrete class, and the cast to
           // FileResource matches the class passed to jsToJava.
           FileResource jsValue = (FileResource)JsHelper.jsToJava(rawJsValue, FileResource.class);
           javaObject.setIcon(jsValue);
      }

      public void setIconPadding(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setIconPadding(jsValue);
      }

      public void setLabel(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setLabel(jsValue);
      }

      public void setMax(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setMax(jsValue);
      }

      public void setMin(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setMin(jsValue);
      }

      public void setPlaceholder(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setPlaceholder(jsValue);
      }

      public void setRequired(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setRequired(jsValue);
      }

      public void setShowTime(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setShowTime(jsValue);
      }

      public void setValue(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setValue(jsValue);
      }

      /**
       * Unlike hideError, which takes nothing, this takes an argument, and the converted value
       * goes to the field unchanged.
       */
      public void showError(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.showError(jsValue);
      }

      @Override
      public DateField unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
