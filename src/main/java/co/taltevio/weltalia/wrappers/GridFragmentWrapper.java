/*
 * Exposes a GridFragment to scripts. Each mutating call converts its script arguments with
 * JsHelper.jsToJava on the calling thread, then calls the fragment inside a Runnable handed to
 * JsHelper.runOnUiThread. getAdapters and the ExtendedWrapper methods read the fragment directly
 * on the caller's thread instead.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.GridFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class GridFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    /**
     * getWrappedClass returns this class; being static, it is shared by every instance.
     */
    public static final Class WRAPPED_CLASS = GridFragment.class;
    
    /**
     * This is the object also given to the superclass constructor. It is kept here with its
     * concrete type so that GridFragment-only methods need no cast.
     */
    private GridFragment javaObject;

    public GridFragmentWrapper(GridFragment wrappedFragment){
        super(wrappedFragment);

        this.javaObject = wrappedFragment;
    }

    /**
     * Takes no argument, so nothing is converted before the Runnable is handed over.
     */
    public void updateData() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.updateData();
            }
        });
    }

    public void setMultiselectActions(Object actions){
        // The value is converted before the Runnable is built, so the anonymous class captures a
        // final Java List rather than the script value.
        final List _multiselectActions = (List)JsHelper.jsToJava(actions, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setMultiselectActions(_multiselectActions);
            }
        });
    }

    public void setAdapters(Object adapters) {

        // Through an array, so each element becomes a PresenterItemAdapter; a List conversion
        // leaves the script's adapter objects as they are.
        final List _adapters = (List)JsHelper.jsToJava(JsHelper.jsToJava(adapters, PresenterItemAdapter[].class), List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setAdapters(_adapters);
            }
        });

    }

    /**
     * Reads directly on the calling thread, not through runOnUiThread.
     */
    public java.util.List<co.taltevio.weltalia.interfaces.js.PresenterItemAdapter> getAdapters() {
        return javaObject.getAdapters();
    }

    /**
     * Like updateData and clearSelection, both scroll calls are posted to the UI thread, after
     * earlier posted changes such as setAdapters.
     */
    public void scrollToStart() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.scrollToStart();
            }
        });
    }

    public void scrollToEnd() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.scrollToEnd();
            }
        });
    }

    public void clearSelection() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.clearSelection();
            }
        });
    }

    /**
     * Gives Java callers the GridFragment itself rather than this wrapper.
     */
    @Override
    public GridFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
