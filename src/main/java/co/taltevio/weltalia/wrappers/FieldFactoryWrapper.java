/*
 * Builds a Field from a script configuration object. createInstance converts the argument to a
 * Rhino NativeObject and runs FieldFactory.createInstance inside JsHelper.runOnUiThread. It then
 * returns the Field that the Runnable placed in a ResultWaiter.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fields.FieldFactory;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;
import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

import org.mozilla.javascript.NativeObject;

@CustomWrapGen
public class FieldFactoryWrapper  implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = FieldFactory.class;

     private FieldFactory javaObject;

     public FieldFactoryWrapper(FieldFactory javaObject){
            this.javaObject = javaObject;
     }

     public Field createInstance(Object rawJsConfig) {

         // The factory receives the script object as a NativeObject, not as a Java Map.
         final NativeObject _jsConfig = (NativeObject) JsHelper.jsToJava(rawJsConfig, NativeObject.class);
         final ResultWaiter resultWaiter = new ResultWaiter<Field>();
         JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.createInstance(_jsConfig));
            }
        });
        // The cast is needed because the waiter is declared raw.
        return (Field) resultWaiter.getResult();
    }

   @Override
      public FieldFactory unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
