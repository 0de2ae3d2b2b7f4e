/*
 * Exposes a MessagingFragment to script code through two different paths. Getters read the
 * fragment directly on the calling thread and return its values unconverted, mostly as plain
 * Objects. Setters convert the script value with JsHelper.jsToJava on the calling thread and then
 * post the write to the fragment through JsHelper.runOnUiThread. The captured value is held in a
 * final local because the anonymous Runnables can only capture final variables.
 * BaseFragmentWrapper receives the same fragment in the constructor.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.MessagingFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FilePresenter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

import java.util.List;

@CustomWrapGen
public class MessagingFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = MessagingFragment.class;
    /**
     * Typed reference kept beside the one passed to BaseFragmentWrapper, so fragment-specific
     * methods need no cast.
     */
    private MessagingFragment javaObject;

    public MessagingFragmentWrapper(MessagingFragment javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    /**
     * Returns the fragment's adapter as it is held, without conversion and without a runOnUiThread
     * post. Every getter below follows the same pattern.
     */
    public ListItemAdapter getAdapter() {
        return javaObject.getAdapter();
    }

    public Object getFooterAction() {
        return javaObject.getFooterAction();
    }

    public Object getFooterHidden() {
        return javaObject.getFooterHidden();
    }

    public FilePresenter getHelpIcon() {
        return javaObject.getHelpIcon();
    }

    /**
     * The only getter typed as String, while setHelpText passes in whatever Object jsToJava
     * produces.
     */
    public String getHelpText() {
        return javaObject.getHelpText();
    }

    public Object getMessage() {
        return javaObject.getMessage();
    }

    public Object getMessageHint() {
        return javaObject.getMessageHint();
    }

    public Object getSuggestionActions() {
        return javaObject.getSuggestionActions();
    }

    public Object getSuggestionRequired() {
        return javaObject.getSuggestionRequired();
    }

    public Object getSuggestions() {
        return javaObject.getSuggestions();
    }

    /**
     * Read on the calling thread, although setCustomFooterBehavior writes the same property
     * through runOnUiThread.
     */
    public Object getCustomFooterBehavior() {
        return javaObject.getCustomFooterBehavior();
    }

    public void setAdapter(Object jsValue) {
        // Converted to ListItemAdapter on the calling thread, the same type getAdapter returns,
        // before the write is posted.
        final ListItemAdapter _jsAdapter = JsHelper.jsToJava(jsValue, ListItemAdapter.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setAdapter(_jsAdapter);
            }
        });
    }

    public void setMultiselectActions(Object jsValue) {
        // Arrives as a raw List with no element type, and this wrapper has no matching getter for
        // it.
        final List _multiselectActions = JsHelper.jsToJava(jsValue, List.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setMultiselectActions(_multiselectActions);
            }
        });
    }

    public void setCustomFooterBehavior(Object jsValue) {
        // Converted to a plain Object, so this wrapper does no type check; the fragment receives
        // whatever jsToJava returns.
        final Object _customFooterBehavior = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setCustomFooterBehavior(_customFooterBehavior);
            }
        });
    }

    public void setFooterAction(Object jsValue) {
        // Same convert-then-post pattern as setCustomFooterBehavior: only the converted value
        // crosses into the runnable.
        final Object _footerAction = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setFooterAction(_footerAction);
            }
        });
    }


    public void setFooterHidden(Object jsValue) {
        // The footer flag is passed on as an Object, and getFooterHidden returns it as an Object
        // too.
        final Object _footerHidden = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setFooterHidden(_footerHidden);
            }
        });
    }

    public void setHelpIcon(Object jsValue) {
        // Converted to FilePresenter, the type that getHelpIcon returns.
        final FilePresenter _helpImage = JsHelper.jsToJava(jsValue, FilePresenter.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setHelpIcon(_helpImage);
            }
        });
    }

    public void setHelpText(Object jsValue) {
        // Passed on as an Object, even though getHelpText hands back a String.
        final Object _jsHelpText = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setHelpText(_jsHelpText);
            }
        });
    }

    public void setMessage(Object jsValue) {
        // The message and its hint, below, both use the same Object conversion and UI-thread post.
        final Object _message = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setMessage(_message);
            }
        });
    }

    public void setMessageHint(Object jsValue) {
        final Object _messageHint = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setMessageHint(_messageHint);
            }
        });
    }

    /**
     * Like the other setters, this one is posted to the UI thread, after any setters posted
     * earlier.
     */
    public void setSuggestionActions(Object jsValue) {
        final Object javaValue = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setSuggestionActions(javaValue);
            }
        });
    }

    public void setSuggestionRequired(Object jsValue) {
        // Converted to a plain Object like the other suggestion setters, so any stricter typing is
        // left to the fragment.
        final Object _suggestionRequired = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setSuggestionRequired(_suggestionRequired);
            }
        });
    }

    public void setSuggestions(Object jsValue) {
        // The suggestions are converted as a whole to one Object and are not turned into a List
        // here.
        final Object _jsSuggestions = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setSuggestions(_jsSuggestions);
            }
        });
    }

    /**
     * The return type is narrowed to MessagingFragment, so callers get the fragment without a
     * cast.
     */
    @Override
    public MessagingFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        // Returns the static WRAPPED_CLASS constant, which is MessagingFragment.class.
        return WRAPPED_CLASS;
    }


}
