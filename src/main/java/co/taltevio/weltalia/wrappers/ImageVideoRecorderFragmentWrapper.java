/*
 * Lets scripts configure an ImageVideoRecorderFragment. Each setter converts its argument with
 * JsHelper.jsToJava on the calling thread, then applies it inside a Runnable handed to
 * JsHelper.runOnUiThread. The adapter and config are converted to PresenterItemAdapter and Map.
 * The three quality setters take an untyped value. Apart from unwrap and getWrappedClass, nothing
 * here reads from the fragment.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.ImageVideoRecorderFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.Map;

@CustomWrapGen
public class ImageVideoRecorderFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    public static final Class WRAPPED_CLASS = ImageVideoRecorderFragment.class;
    
    /**
     * This is the object given to the superclass constructor, kept with its concrete type so the
     * recorder methods need no cast.
     */
    private ImageVideoRecorderFragment javaObject;

    public ImageVideoRecorderFragmentWrapper(ImageVideoRecorderFragment wrappedFragment){
        super(wrappedFragment);

        this.javaObject = wrappedFragment;
    }

    public void setAdapter(Object adapter) {
        // The value is converted to PresenterItemAdapter before the Runnable is built, so the
        // captured local is already the Java adapter type.
        final PresenterItemAdapter _adapter = (PresenterItemAdapter) JsHelper.jsToJava(adapter, PresenterItemAdapter.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setAdapter(_adapter);
            }
        });
    }

    public void setConfig(Object config){
        // The fragment receives a Java Map, not the script object.
        final Map _map = (Map)JsHelper.jsToJava(config, Map.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setConfig(_map);
            }
        });
    }

    public void setQuality(Object quality){

        // setQuality, setImageQuality and setVideoQuality each pass the same kind of untyped
        // value, but to separate fragment methods.
        final Object _quality = (Object)JsHelper.jsToJava(quality, Object.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setQuality(_quality);
            }
        });

    }

    public void setImageQuality(Object quality){

        final Object _quality = (Object)JsHelper.jsToJava(quality, Object.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setImageQuality(_quality);
            }
        });

    }

    public void setVideoQuality(Object quality){

        final Object _quality = (Object)JsHelper.jsToJava(quality, Object.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setVideoQuality(_quality);
            }
        });

    }

    /**
     * Gives Java callers the recorder fragment itself rather than this wrapper.
     */
    @Override
    public ImageVideoRecorderFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
