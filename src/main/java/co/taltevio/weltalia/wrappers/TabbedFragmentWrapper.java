/*
 * Exposes a TabbedFragment to script code. The adapter is set and read directly on the calling
 * thread. Hiding, showing and activating a tab are posted through JsHelper.runOnUiThread, with the
 * tab index captured in a final local.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.TabbedFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.JsTabFragmentAdapter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class TabbedFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = TabbedFragment.class;
    private TabbedFragment javaObject;

    public TabbedFragmentWrapper(TabbedFragment javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public void setAdapter(Object jsValue) {
        // Converted to JsTabFragmentAdapter, the type getAdapter returns, and set without a
        // UI-thread post.
        JsTabFragmentAdapter adapter = JsHelper.jsToJava(jsValue, JsTabFragmentAdapter.class);
        javaObject.setAdapter(adapter);
    }

    public JsTabFragmentAdapter getAdapter() {
        return javaObject.getAdapter();
    }

    public void hideTab(int index) {
        // The int is boxed for jsToJava, and the Integer it returns is unboxed into a final int
        // that the anonymous Runnable can capture.
        final int _index = JsHelper.jsToJava(index, Integer.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.hideTab(_index);
            }
        });
    }

    public void showTab(int index) {
        // Uses the same conversion and post as hideTab; only the fragment method called differs.
        final int _index = JsHelper.jsToJava(index, Integer.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.showTab(_index);
            }
        });
    }

    public void activateTab(int index) {
        // Uses the same conversion and post as hideTab, this time for activateTab.
        final int _index = JsHelper.jsToJava(index, Integer.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.activateTab(_index);
            }
        });
    }

    @Override
    public TabbedFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
