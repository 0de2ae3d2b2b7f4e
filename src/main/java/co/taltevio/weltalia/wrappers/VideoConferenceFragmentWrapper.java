/*
 * Gives Rhino scripts control of a VideoConferenceFragment. Each setter converts its script
 * arguments on the calling thread, then posts the fragment call to the UI thread with
 * JsHelper.runOnUiThread and returns at once.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.VideoConferenceFragment;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import org.mozilla.javascript.NativeObject;

@CustomWrapGen
public class VideoConferenceFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {
    public static final Class WRAPPED_CLASS = VideoConferenceFragment.class;

    private VideoConferenceFragment javaObject;

    public VideoConferenceFragmentWrapper(VideoConferenceFragment javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public void setConfig(Object jsConfig) {
        // If jsToJava yields a non-null value that is not a NativeObject, this cast throws
        // ClassCastException on the caller's thread and nothing is queued.
        final NativeObject nativeObject = (NativeObject)JsHelper.jsToJava(jsConfig, NativeObject.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setConfig(nativeObject);
            }
        });
    }

    public void setSessionData(Object jsApiKey, Object jsSessionId, Object jsToken) {
        // All three strings are converted before posting. The fragment then receives them together
        // in a single setSessionData call on the UI thread, never one at a time.
        final String apiKey = (String) JsHelper.jsToJava(jsApiKey, String.class);
        final String sessionId = (String) JsHelper.jsToJava(jsSessionId, String.class);
        final String token = (String) JsHelper.jsToJava(jsToken, String.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setSessionData(apiKey, sessionId, token);
            }
        });
    }

    @Override
    public VideoConferenceFragment unwrap() {
        // Returns the fragment itself, so direct calls on it skip the UI-thread posting done by
        // the setters above.
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
