/*
 * Lets scripts register, remove and fire named event functions on a FunctionsHandler. Each method
 * converts the event name to String before delegating on the calling thread. on also converts the
 * listener to a Rhino Function. Every method hands back the FunctionsHandler that the wrapped call
 * returns.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.jsexposed.FunctionsHandler;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import org.mozilla.javascript.Function;

@CustomWrapGen
public class FunctionsHandlerWrapper  implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = FunctionsHandler.class;

     private FunctionsHandler javaObject;

     public FunctionsHandlerWrapper(FunctionsHandler javaObject){
            this.javaObject = javaObject;
     }

      public FunctionsHandler off(Object rawJsEventName){
           String eventName = (String) JsHelper.jsToJava(rawJsEventName, String.class);
           return javaObject.off(eventName);
      }

      public FunctionsHandler on(Object rawJsEventName, Object rawJsFunction){
           String eventName = (String) JsHelper.jsToJava(rawJsEventName, String.class);
           Function function = (Function) JsHelper.jsToJava(rawJsFunction, Function.class);
           return javaObject.on(eventName, function);
      }

      public FunctionsHandler trigger(Object rawJsEventName, Object rawJsData){
           String eventName = (String) JsHelper.jsToJava(rawJsEventName, String.class);
           // The event data is converted with Object as its target, so trigger places no type
           // limit of its own on it.
           Object data =  JsHelper.jsToJava(rawJsData, Object.class);
           return javaObject.trigger(eventName, data);
      }

      @Override
      public FunctionsHandler unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
