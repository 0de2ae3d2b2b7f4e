/*
 * Lets Rhino scripts drive a WebViewFragment. Document display, URL loading and HTML content are
 * converted from script values first, then applied on the UI thread via JsHelper.runOnUiThread
 * without waiting. The style getter and setter instead call the fragment directly on the thread
 * the script runs on.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.WebViewFragment;
import co.taltevio.weltalia.helpers.JsHelper;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class WebViewFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {
    public static final Class WRAPPED_CLASS = WebViewFragment.class;

    private WebViewFragment javaObject;

    public WebViewFragmentWrapper(WebViewFragment javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public void displayDocument(Object jsDocumentId, Object jsFileName) {
        // Both strings are converted before posting, so the UI-thread call gets the id and the
        // file name as one pair.
        final String documentId = (String) JsHelper.jsToJava(jsDocumentId, String.class);
        final String fileName = (String) JsHelper.jsToJava(jsFileName, String.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.displayDocument(documentId, fileName);
            }
        });
    }

    public String getStyle() {
        // Read straight from the fragment on the calling thread, unlike the posted calls elsewhere
        // in this wrapper.
        return javaObject.getStyle();
    }

    public void loadUrl(Object url) {
        final String javaUrl = (String) JsHelper.jsToJava(url, String.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.loadUrl(javaUrl);
            }
        });
    }

    public void setStyle(Object style) {
        // Unlike the other setters, this one is not posted. setStyle has already run by the time
        // this method returns.
        String javaStyle = (String) JsHelper.jsToJava(style, String.class);
        javaObject.setStyle(javaStyle);
    }

    public void setHtml(Object html) {
        // Passed on as a plain Object, so setHtml receives whatever type jsToJava produced.
        final Object javaHtml = JsHelper.jsToJava(html, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setHtml(javaHtml);
            }
        });
    }

    @Override
    public WebViewFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
