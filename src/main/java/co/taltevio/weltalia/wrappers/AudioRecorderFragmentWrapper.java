/*
 * Adds recording configuration to the fragment wrapper: setConfig converts the script object on
 * the caller's thread and passes it to AudioRecorderFragment.setConfig through
 * JsHelper.runOnUiThread, while title, actions and other fragment members come from
 * BaseFragmentWrapper.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.AudioRecorderFragment;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import org.mozilla.javascript.NativeObject;

@CustomWrapGen
public class AudioRecorderFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = AudioRecorderFragment.class;
    private AudioRecorderFragment javaObject;

    public AudioRecorderFragmentWrapper(AudioRecorderFragment javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public void setConfig(Object _map) {
        // The configuration is requested as a Rhino NativeObject, not a java.util.Map, so the
        // fragment receives a script object type.
        final NativeObject map = (NativeObject) JsHelper.jsToJava(_map, NativeObject.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setConfig(map);
            }
        });

    }


    public AudioRecorderFragment unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
