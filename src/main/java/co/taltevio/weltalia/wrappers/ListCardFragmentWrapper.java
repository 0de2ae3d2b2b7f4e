/*
 * Exposes a ListCardFragment to scripts. Getters read the fragment directly on the caller's
 * thread. Each setter converts its argument with JsHelper.jsToJava, then calls the fragment inside
 * a Runnable handed to JsHelper.runOnUiThread. The scroll calls and clearSelection also go through
 * runOnUiThread, with nothing to convert. The adapter, help content, multiselect actions and the
 * merge, reorder and reverse-order flags are all set this way.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.ListCardFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FilePresenter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class ListCardFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    /**
     * getWrappedClass returns this class; being static, it is shared by every instance.
     */
    public static final Class WRAPPED_CLASS = ListCardFragment.class;
    
    /**
     * This is the object given to the superclass constructor, kept with its ListCardFragment type
     * so the list methods need no cast.
     */
    private ListCardFragment javaObject;

    public ListCardFragmentWrapper(ListCardFragment wrappedFragment){
        super(wrappedFragment);

        this.javaObject = wrappedFragment;
    }

    /**
     * The getters do not go through runOnUiThread; they return the fragment's current values as
     * they are.
     */
    public ListItemAdapter getAdapter() {
        return javaObject.getAdapter();
    }

    public String getHelpText() {
        return javaObject.getHelpText();
    }

    /**
     * Returns the fragment's List<String> as-is, with no conversion for the script.
     */
    public List<String> getIdsInOrder() {
        return javaObject.getIdsInOrder();
    }

    public boolean getMergeEnabled() {
        return javaObject.getMergeEnabled();
    }

    public boolean getReorderEnabled() {
        return javaObject.getReorderEnabled();
    }

    public boolean getReverseOrder() {
        return javaObject.getReverseOrder();
    }

    /**
     * Takes no argument, so nothing is converted before the Runnable is handed over.
     */
    public void scrollToEnd() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.scrollToEnd();
            }
        });
    }

    public void scrollToStart() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.scrollToStart();
            }
        });
    }

    public void setAdapter(Object adapter) {
        // The value is converted to ListItemAdapter, the type getAdapter returns, before the
        // Runnable captures it.
        final ListItemAdapter _listItemAdapter = (ListItemAdapter)JsHelper.jsToJava(adapter, ListItemAdapter.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setAdapter(_listItemAdapter);
            }
        });
    }

    public void setHelpImage(Object helpImage) {
        // The value is converted to FilePresenter, and this class has no matching getter for it.
        final FilePresenter _image = (FilePresenter)JsHelper.jsToJava(helpImage, FilePresenter.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setHelpImage(_image);
            }
        });
    }

    public void setHelpText(Object helpText) {
        // The value is converted to String, the type getHelpText returns.
        final String _helpText = (String)JsHelper.jsToJava(helpText, String.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setHelpText(_helpText);
            }
        });
    }

    public void setMergeEnabled(boolean isMergeEnabled) {
        // The primitive is boxed to pass through jsToJava with Boolean.class and unboxed by the
        // cast, so the Runnable captures a plain boolean.
        final boolean _isMergeEnabled = (Boolean)JsHelper.jsToJava(isMergeEnabled, Boolean.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setMergeEnabled(_isMergeEnabled);
            }
        });
    }

    public void setMultiselectActions(Object actions) {
        // The value is converted to a List the same way as in
        // GridFragmentWrapper.setMultiselectActions.
        final List _multiselectActions = (List)JsHelper.jsToJava(actions, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setMultiselectActions(_multiselectActions);
            }
        });
    }

    public void setReorderEnabled(boolean isSortable) {
        // The isSortable value goes unchanged to setReorderEnabled, after the same boxing and
        // unboxing as setMergeEnabled.
        final boolean _isSortable = (Boolean)JsHelper.jsToJava(isSortable, Boolean.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setReorderEnabled(_isSortable);
            }
        });
    }

    /**
     * Like the other boolean setters, reverse order is posted to the UI thread, after earlier
     * posted changes such as setAdapter.
     */
    public void setReverseOrder(boolean reverseOrder) {
        final boolean _reverseOrder = (Boolean)JsHelper.jsToJava(reverseOrder, Boolean.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setReverseOrder(_reverseOrder);
            }
        });
    }

    /**
     * Takes no argument; only the clear call itself runs inside the Runnable.
     */
    public void clearSelection() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.clearSelection();
            }
        });
    }

    /**
     * Gives Java callers the ListCardFragment itself rather than this wrapper.
     */
    @Override
    public ListCardFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
