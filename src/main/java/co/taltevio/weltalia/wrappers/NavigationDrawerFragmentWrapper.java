/*
 * Exposes a NavigationDrawerFragment to script code and posts every call except unwrap and
 * getWrappedClass through JsHelper.runOnUiThread. The two queries, getActiveItem and isDrawerOpen,
 * store their answer in a ResultWaiter from inside the runnable and return it as a primitive. The
 * drawer actions and setAdapter return no value.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.NavigationDrawerFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.JsMenuAdapter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;
import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

@CustomWrapGen
public class NavigationDrawerFragmentWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = NavigationDrawerFragment.class;
    /**
     * The fragment is held directly, since this wrapper extends no base wrapper.
     */
    private NavigationDrawerFragment javaObject;

    public NavigationDrawerFragmentWrapper(NavigationDrawerFragment javaObject) {
        this.javaObject = javaObject;
    }

    public void closeDrawer() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.closeDrawer();
            }
        });
    }

    public long getActiveItem() {
        final ResultWaiter resultWaiter = new ResultWaiter();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getActiveItem's result is boxed when stored in resultWaiter and unboxed again by
                // the cast below.
                resultWaiter.setResult(javaObject.getActiveItem());
            }
        });
        // The cast unboxes the stored value, so it must be a Long; a null stored result throws
        // NullPointerException here.
        return (long) resultWaiter.getResult();
    }

    public boolean isDrawerOpen() {
        final ResultWaiter resultWaiter = new ResultWaiter();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.isDrawerOpen());
            }
        });
        // Follows the same unboxing rule as getActiveItem, with a Boolean result.
        return (boolean) resultWaiter.getResult();
    }

    public void notifyDatasetChanged() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes no argument, so it only posts the call to the fragment.
                javaObject.notifyDatasetChanged();
            }
        });
    }

    public void openDrawer() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.openDrawer();
            }
        });
    }

    public void setAdapter(Object jsValue) {
        // Converted to JsMenuAdapter before posting, so only the converted adapter enters the
        // runnable.
        final JsMenuAdapter _jsMenuAdapter = JsHelper.jsToJava(jsValue, JsMenuAdapter.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setAdapter(_jsMenuAdapter);
            }
        });
    }

    @Override
    public NavigationDrawerFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
