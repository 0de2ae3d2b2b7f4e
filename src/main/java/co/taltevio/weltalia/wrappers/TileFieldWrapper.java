/*
 * Exposes a TileField to Rhino scripts so that each getter and setter reaches the tile on the UI
 * thread. Each setter converts its script argument with JsHelper.jsToJava on the calling thread.
 * It then posts the real set call through JsHelper.runOnUiThread and returns without waiting. Each
 * getter posts a task that stores the tile's value in a ResultWaiter and returns what the waiter
 * hands back. Reads and writes therefore share the one TileField held by the wrapper.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fields.TileField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.Label;
import co.taltevio.weltalia.resource.FilePresenter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;
import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

import java.util.List;

@CustomWrapGen
public class TileFieldWrapper extends FieldWrapper implements ExtendedWrapper {
    /**
     * Returned by getWrappedClass. It names TileField itself, so a wrapped subclass instance still
     * reports TileField.
     */
    public static final Class WRAPPED_CLASS = TileField.class;

    /**
     * Same object handed to the superclass constructor, kept here with its TileField type so the
     * tile-specific calls below need no cast.
     */
    private TileField javaObject;

    public TileFieldWrapper(TileField javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public void setIcon(Object jsIcon) {
        // Conversion runs on the caller's thread before posting, so the Runnable captures only
        // this final Java value. A non-null result that is not a FilePresenter throws
        // ClassCastException here, before anything is queued.
        final FilePresenter filePresenter = (FilePresenter) JsHelper.jsToJava(jsIcon, FilePresenter.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setIcon(filePresenter);
            }
        });
    }

    public void setFabIcon(Object jsIcon) {
        final FilePresenter filePresenter = (FilePresenter) JsHelper.jsToJava(jsIcon, FilePresenter.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setFabIcon(filePresenter);
            }
        });
    }

    public FilePresenter getIcon() {
        // The waiter carries the value between threads: the UI-thread task fills it, and this
        // thread reads it after posting.
        final ResultWaiter<FilePresenter> resultWaiter = new ResultWaiter<>();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getIcon());
            }
        });
        // A fresh waiter per call keeps concurrent getIcon calls from reading each other's
        // results.
        return resultWaiter.getResult();
    }

    public FilePresenter getFabIcon() {
        final ResultWaiter<FilePresenter> resultWaiter = new ResultWaiter<>();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getFabIcon());
            }
        });
        return resultWaiter.getResult();
    }

    @Override
    public TileField unwrap() {
        // Returns the live tile itself. Calls made on it directly do not go through the UI-thread
        // posting used by this wrapper's getters and setters.
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

    public boolean getInverted() {
        final ResultWaiter<Boolean> resultWaiter = new ResultWaiter<>();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getInverted());
            }
        });
        // The stored Boolean is unboxed to the boolean return type here, so the tile's getInverted
        // result must not be null or this line throws NullPointerException.
        return resultWaiter.getResult();
    }

    public List<Label> getLabels() {
        final ResultWaiter<List<Label>> resultWaiter = new ResultWaiter<>();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getLabels());
            }
        });
        return resultWaiter.getResult();
    }

    public List<Field> getFields() {
        final ResultWaiter<List<Field>> resultWaiter = new ResultWaiter<>();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getFields());
            }
        });
        return resultWaiter.getResult();
    }

    public Object getTitle() {
        final ResultWaiter<Object> resultWaiter = new ResultWaiter<>();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getTitle());
            }
        });
        return resultWaiter.getResult();
    }

    public void setInverted(Object jsInverted) {
        // Converted to a plain Object, so setInverted gets whatever type jsToJava produced, with
        // no cast checking it here.
        final Object inverted = JsHelper.jsToJava(jsInverted, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setInverted(inverted);
            }
        });
    }

    public void setBackground(Object jsBackground) {
        final Object background = JsHelper.jsToJava(jsBackground, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setBackground(background);
            }
        });
    }

    public void setTitle(Object jsTitle) {
        final Object title = JsHelper.jsToJava(jsTitle, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setTitle(title);
            }
        });
    }

    public void setFields(Object jsFields) {
        // The unchecked cast checks only that the result is a List. Element types are erased, so a
        // non-Field element would surface only when the tile later uses it.
        final List<Field> fields = (List<Field>) JsHelper.jsToJava(jsFields, List.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setFields(fields);
            }
        });
    }

}
