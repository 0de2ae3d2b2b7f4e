/*
 * Exposes a LocalProgressImpl to script code and routes every method except unwrap and
 * getWrappedClass through JsHelper.runOnUiThread. Getters fill a ResultWaiter inside the posted
 * runnable and return its content as an untyped Object. Setters convert the script value with
 * jsToJava on the calling thread and pass the converted value into the runnable. show and hide
 * take no argument and only post the call. Unlike the field wrappers, it extends no base class.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.LocalProgressImpl;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;
import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

@CustomWrapGen
public class LocalProgressImplWrapper implements ExtendedWrapper {

    /**
     * Class constant that getWrappedClass reports.
     */
    public final static Class WRAPPED_CLASS = LocalProgressImpl.class;
    private LocalProgressImpl javaObject;

    public LocalProgressImplWrapper(LocalProgressImpl javaObject) {
        this.javaObject = javaObject;
    }

    public Object getShownOn() {
        final ResultWaiter resultWaiter = new ResultWaiter();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The read happens inside the runnable given to runOnUiThread, and the value
                // reaches the caller only through resultWaiter.
                resultWaiter.setResult(javaObject.getShownOn());
            }
        });
        return resultWaiter.getResult();
    }

    public Object getText() {
        final ResultWaiter resultWaiter = new ResultWaiter();
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getText());
            }
        });
        return resultWaiter.getResult();
    }

    public void hide() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.hide();
            }
        });
    }

    public void setShownOn(Object jsValue) {
        // The value is converted before posting and kept in a final local, because the anonymous
        // Runnable can only capture final or effectively final variables.
        final Object _jsShownIn = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setShownOn(_jsShownIn);
            }
        });
    }

    public void setText(Object jsValue) {
        // Same pattern as setShownOn: the conversion happens on the calling thread, and only the
        // write to the object runs inside the runnable.
        final Object _jsText = JsHelper.jsToJava(jsValue, Object.class);
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setText(_jsText);
            }
        });
    }

    public void show() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is converted here, so show only hands the call to runOnUiThread.
                javaObject.show();
            }
        });
    }

    @Override
    public LocalProgressImpl unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }


}
