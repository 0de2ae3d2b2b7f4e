/*
 * Lets script code ask an AttachmentsModule whether it handles a list of MIME types, and start
 * file sharing or file picking. The MIME-type check runs and returns on the caller's thread.
 * Sharing and picking convert their arguments first and then hand the module call to
 * JsHelper.runOnUiThread, so results reach the script only through the converted Callback.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.jsexposed.AttachmentsModule;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class AttachmentsModuleWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = AttachmentsModule.class;
    private AttachmentsModule javaObject;

    public AttachmentsModuleWrapper(AttachmentsModule javaObject) {
        this.javaObject = javaObject;

    }

    public boolean canHandleMimeTypes(Object _mimeTypes) {

        // The cast throws ClassCastException if jsToJava yields anything other than a List.
        List mimeTypes = (List) JsHelper.jsToJava(_mimeTypes, List.class);

        boolean booleanResult = javaObject.canHandleMimeTypes(mimeTypes);

        return booleanResult;
    }

    public void shareFiles(Object _content, Object _callback) {


        // Converted before posting so the runnable captures ready Java values, and final is
        // required for the anonymous Runnable to read them.
        final List content = (List) JsHelper.jsToJava(_content, List.class);


        final Callback callback = (Callback) JsHelper.jsToJava(_callback, Callback.class);


        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.shareFiles(content, callback);
            }
        });
    }

    public void getFiles(Object _mimeTypes, Object _callback) {


        final List mimeTypes = (List) JsHelper.jsToJava(_mimeTypes, List.class);


        final Callback callback = (Callback) JsHelper.jsToJava(_callback, Callback.class);


        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.getFiles(mimeTypes, callback);
            }
        });
    }

    public AttachmentsModule unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
