/*
 * Base wrapper giving scripts the properties every Field has: id, type, hidden, read-only, weight,
 * progress, display options and event handling. Getters return the field's values directly, and
 * setters convert the raw script value with JsHelper.jsToJava and pass it on. Most setters act on
 * the calling thread, but setProgress and setReadOnly post their change through
 * JsHelper.runOnUiThread. DateFieldWrapper and GraphFieldWrapper extend this class and keep their
 * own narrower reference to the same field.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.EventHandler;

import com.weltalia.rhino.ExtendedWrapper;

import java.util.List;
import java.util.Map;

public class FieldWrapper implements ExtendedWrapper{
     /**
      * Subclasses declare their own WRAPPED_CLASS and override getWrappedClass, so this value is
      * reported only for a plain FieldWrapper.
      */
     public static final Class WRAPPED_CLASS = Field.class;

     /**
      * Private, so subclasses cannot read it; they store the same object again under their own
      * type.
      */
     private Field javaObject;

     public FieldWrapper(Field javaObject){
            this.javaObject = javaObject;
     }

/**
 * Returns a primitive boolean, while the other property getters return Object.
 */
public boolean isFieldFocusable(){
           return javaObject.isFieldFocusable();
      }

      public Map getDisplayOptions(){
           return javaObject.getDisplayOptions();
      }

      public EventHandler getEventHandler(){
           return javaObject.getEventHandler();
      }

      public Object getHidden(){
           return javaObject.getHidden();
      }

      public Object getId(){
           return javaObject.getId();
      }

      public List<String> getJsEvents(){
           return javaObject.getJsEvents();
      }

      public List getJsInterfaces(){
           return javaObject.getJsInterfaces();
      }

      public List<String> getJsProperties(){
           return javaObject.getJsProperties();
      }

      public Object getProgress(){
           return javaObject.getProgress();
      }

      public Object getReadOnly(){
           return javaObject.getReadOnly();
      }

      public Object getType(){
           return javaObject.getType();
      }

      public Object getWeight(){
           return javaObject.getWeight();
      }

      public void setDisplayOptions(Object rawJsValue){
           // Display options are the only base property converted to Map; the others stay Object.
           Map jsValue = (Map)JsHelper.jsToJava(rawJsValue, Map.class);
           javaObject.setDisplayOptions(jsValue);
      }

      public void setEventHandler(Object rawJsValue){
           // The handler is converted only to Object here, while getEventHandler returns it typed
           // as EventHandler.
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setEventHandler(jsValue);
      }

      public void setHidden(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setHidden(jsValue);
      }

      public void setId(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setId(jsValue);
      }

      public void setProgress(Object rawJsValue){
           // Final so the Runnable can capture it; the conversion happens before posting, on the
           // caller's thread.
           final Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           JsHelper.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              javaObject.setProgress(jsValue);
                          }
                      });
      }

      /**
       * Like setProgress, which shows the progress on the field's view, this setter posts to the UI
       * thread; the others apply immediately on the calling thread. It does not wait, so
       * getReadOnly may return the old value briefly.
       */
      public void setReadOnly(Object rawJsValue){
       final Object _readOnly = (Object)JsHelper.jsToJava(rawJsValue, Object.class);

       JsHelper.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          javaObject.setReadOnly(_readOnly);
                      }
                  });

      }

      public void setWeight(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setWeight(jsValue);
      }
      /**
       * Returns the field typed as Field; the subclasses override this with their narrower types.
       */
      @Override
      public Field unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
