/*
 * Base script-facing wrapper for a BaseFragment, extended here by the container-card and
 * audio-recorder fragment wrappers. Setters convert script values with JsHelper.jsToJava on the
 * caller's thread, then either call the fragment directly or post the call through
 * JsHelper.runOnUiThread. Header and footer reads post a runnable and return the value it stores
 * in a ResultWaiter. The event, property and interface lists come straight from the fragment, so
 * the fragment type decides what script code can see.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fragments.BaseFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.DestroyHandler;
import co.taltevio.weltalia.interfaces.js.EventHandler;
import co.taltevio.weltalia.models.CardAction;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

import java.util.List;

public class BaseFragmentWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = BaseFragment.class;
    /**
     * Used by every accessor here; subclass wrappers pass the same fragment to this constructor
     * and keep a narrowed reference of their own.
     */
    private BaseFragment javaObject;

    public BaseFragmentWrapper(BaseFragment javaObject) {
        this.javaObject = javaObject;
    }

    /**
     * Handler, progress and event-handler getters run on the caller's thread, while title, theme,
     * actions, header, footer and progress changes are posted to the UI thread.
     */
    public void setDestroyHandler(Object _handler) {
        DestroyHandler handler = (DestroyHandler) JsHelper.jsToJava(_handler, DestroyHandler.class);
        javaObject.setDestroyHandler(handler);

    }

    public void setProgress(Object _value) {
        // final so the anonymous Runnable can capture it, and conversion happens before posting,
        // so the UI thread gets an already converted value.
        final Object value = JsHelper.jsToJava(_value, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setProgress(value);
            }
        });
    }

    /**
     * Read on the caller's thread, so right after setProgress it can still return the old value if
     * the posted update has not run yet.
     */
    public Object getProgress() {
        return javaObject.getProgress();
    }

    public DestroyHandler getDestroyHandler() {
        return javaObject.getDestroyHandler();
    }

    public void setTitle(Object _title) {
        // The cast throws ClassCastException unless jsToJava returns a String or null.
        final String title = (String) JsHelper.jsToJava(_title, String.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setTitle(title);
            }
        });

    }

    public String getTitle() {
        return javaObject.getTitle();
    }

    public void setCardTheme(Object _theme) {
        final String theme = (String) JsHelper.jsToJava(_theme, String.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setCardTheme(theme);
            }
        });
    }

    public String getCardTheme() {
        return javaObject.getCardTheme();
    }

    public void setActions(Object _actions) {
        // Converted as a raw List, while getActions exposes the fragment's list typed as
        // CardAction.
        final List actions = (List) JsHelper.jsToJava(_actions, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setActions(actions);
            }
        });
    }

    public List<CardAction> getActions() {
        return javaObject.getActions();
    }

    public void setHeader(Object _header) {
        final Field header = (Field) JsHelper.jsToJava(_header, Field.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setHeader(header);
            }
        });
    }

    public Field getHeader() {
        // Reads the header on the UI thread: the runnable stores the fragment's header in the
        // ResultWaiter and the method returns what getResult yields, unlike getTitle, which reads
        // on the caller's thread.
        final ResultWaiter<Field> resultWaiter = new ResultWaiter<Field>();

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getHeader());
            }
        });

        return resultWaiter.getResult();
    }

    public void setFooter(Object _footer) {
        final Field footer = (Field) JsHelper.jsToJava(_footer, Field.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setFooter(footer);
            }
        });

    }

    public Field getFooter() {
        // Same pattern as getHeader, applied to the footer.
        final ResultWaiter<Field> resultWaiter = new ResultWaiter<Field>();

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getFooter());
            }
        });

        return resultWaiter.getResult();
    }

    public void setEventHandler(Object _eventHandler) {

        // Stored through the UI thread, while getEventHandler and triggerEvent act on the caller's
        // thread.
        final EventHandler eventHandler = (EventHandler) JsHelper.jsToJava(_eventHandler, EventHandler.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    javaObject.setEventHandler(eventHandler);

            }
        });
    }

    public EventHandler getEventHandler() {
        return javaObject.getEventHandler();
    }

    public void triggerEvent(Object _eventName, Object _args) {
        String eventName = (String) JsHelper.jsToJava(_eventName, String.class);
        // Script arguments become an Object array, and the event fires on the caller's thread
        // rather than through runOnUiThread.
        Object[] args = (Object[]) JsHelper.jsToJava(_args, Object[].class);


        javaObject.triggerEvent(eventName, args);
    }

    public List getJsEvents() {
        return javaObject.getJsEvents();
    }

    public List getJsProperties() {
        return javaObject.getJsProperties();
    }

    public List getJsInterfaces() {
        return javaObject.getJsInterfaces();
    }

    public BaseFragment unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
