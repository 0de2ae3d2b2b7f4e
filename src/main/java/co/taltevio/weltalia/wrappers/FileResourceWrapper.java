/*
 * Exposes a FileResource's origin and source to scripts. Both getters return the resource's values
 * directly. Both setters convert the script value with JsHelper.jsToJava, origin to Object and
 * source to Map, and apply it on the calling thread.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.resource.FileResource;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.Map;

@CustomWrapGen
public class FileResourceWrapper  implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = FileResource.class;

     private FileResource javaObject;

     public FileResourceWrapper(FileResource javaObject){
            this.javaObject = javaObject;
     }

      public Object getOrigin(){
           return javaObject.getOrigin();
      }

      public Map getSource(){
           return javaObject.getSource();
      }

      public void setOrigin(Object rawJsValue){
           Object jsValue = JsHelper.jsToJava(rawJsValue, Object.class);
           javaObject.setOrigin(jsValue);
      }

      public void setSource(Object rawJsValue){
           // The source must convert to a Map, and the cast follows the class given to jsToJava.
           Map jsValue = (Map)JsHelper.jsToJava(rawJsValue, Map.class);
           javaObject.setSource(jsValue);
      }
      @Override
      public FileResource unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
