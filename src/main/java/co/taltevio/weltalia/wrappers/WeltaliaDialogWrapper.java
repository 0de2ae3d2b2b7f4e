/*
 * Lets script code fill, show and dismiss a WeltaliaDialog. Setters convert the title to a String,
 * the view to a Field and the actions to a raw List with JsHelper.jsToJava on the caller's thread,
 * then hand the dialog call to JsHelper.runOnUiThread. show and dismiss take no arguments and only
 * forward the call.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.dialogs.WeltaliaDialog;
import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

/**
 * Script-facing wrapper for WeltaliaDialog; every call is posted to the UI thread and returns
 * before it runs.
 */
@CustomWrapGen
public class WeltaliaDialogWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = WeltaliaDialog.class;
    private WeltaliaDialog javaObject;

    public WeltaliaDialogWrapper(WeltaliaDialog javaObject) {
        this.javaObject = javaObject;

    }

    public void dismiss() {

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.dismiss();
            }
        });
    }

    public void setActions(Object _actions) {


        // final lets the anonymous Runnable capture the converted list, and conversion errors such
        // as a failed cast surface here on the caller's thread, not on the UI thread.
        final List actions = (List) JsHelper.jsToJava(_actions, List.class);


        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setActions(actions);
            }
        });
    }

    public void setTitle(Object _title) {


        final String title = (String) JsHelper.jsToJava(_title, String.class);


        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setTitle(title);
            }
        });
    }

    public void setView(Object _view) {


        // The dialog content is a Field, the same type used for fragment headers and footers.
        final Field view = (Field) JsHelper.jsToJava(_view, Field.class);


        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setView(view);
            }
        });
    }

    public void show() {

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.show();
            }
        });
    }

    public WeltaliaDialog unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
