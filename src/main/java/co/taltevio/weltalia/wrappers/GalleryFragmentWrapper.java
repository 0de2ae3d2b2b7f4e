/*
 * Exposes a GalleryFragment's adapter, configuration and gallery actions to scripts, on top of the
 * fragment calls from BaseFragmentWrapper. The setters convert script values with
 * JsHelper.jsToJava: the adapter to ListItemAdapter, the config to a Rhino NativeObject and the
 * actions to a List. They apply them on the calling thread. Unlike in DefaultFragmentWrapper,
 * nothing here is posted with runOnUiThread.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.GalleryFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

import org.mozilla.javascript.NativeObject;

@CustomWrapGen
public class GalleryFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper{
     public static final Class WRAPPED_CLASS = GalleryFragment.class;

     /**
      * The same fragment the superclass holds, kept under its own type for the gallery-specific
      * calls.
      */
     private GalleryFragment javaObject;

     public GalleryFragmentWrapper(GalleryFragment javaObject){
	    super(javaObject);

            this.javaObject = javaObject;
     }

     public ListItemAdapter getAdapter(){
           return javaObject.getAdapter();
      }

     public void setAdapter(Object rawJsAdapter){
         ListItemAdapter adapter = (ListItemAdapter) JsHelper.jsToJava(rawJsAdapter, ListItemAdapter.class);
          javaObject.setAdapter(adapter);
     }

     public NativeObject getConfig(){
           return javaObject.getConfig();
     }

     public void setConfig(Object rawJsConfig){
         NativeObject config = (NativeObject) JsHelper.jsToJava(rawJsConfig, NativeObject.class);
          javaObject.setConfig(config);
     }

     public void setGalleryActions(Object rawJsActions){
         List actions = (List) JsHelper.jsToJava(rawJsActions, List.class);
          javaObject.setGalleryActions(actions);

     }

     @Override
      public GalleryFragment unwrap(){
          return javaObject;
      }

      @Override
      public Class getWrappedClass() {
          return WRAPPED_CLASS;
      }

}
