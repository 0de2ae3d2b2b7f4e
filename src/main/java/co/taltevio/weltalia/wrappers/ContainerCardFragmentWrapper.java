/*
 * Adds adapter, split ratio and refresh control for a ContainerCardFragment to the base fragment
 * wrapper. The adapter and split ratio are set and read on the caller's thread, while
 * notifyDataSetChanged posts its call through JsHelper.runOnUiThread; the other fragment members
 * come from BaseFragmentWrapper.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.ContainerCardFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.ContainerCardAdapter;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;

@CustomWrapGen
public class ContainerCardFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    public final static Class WRAPPED_CLASS = ContainerCardFragment.class;
    private ContainerCardFragment javaObject;

    public ContainerCardFragmentWrapper(ContainerCardFragment javaObject) {
        super(javaObject);
        this.javaObject = javaObject;
    }

    public void setAdapter(Object _adapter) {


        final ContainerCardAdapter adapter = (ContainerCardAdapter) JsHelper.jsToJava(_adapter, ContainerCardAdapter.class);


            javaObject.setAdapter(adapter);
    }

    public ContainerCardAdapter getAdapter() {


        return javaObject.getAdapter();
    }

    public void setSplitRatio(Object _splitRatio) {


        // The ratio passes as a String, and this wrapper does not check its format.
        final String splitRatio = (String) JsHelper.jsToJava(_splitRatio, String.class);


            javaObject.setSplitRatio(splitRatio);
    }

    public String getSplitRatio() {


        return javaObject.getSplitRatio();
    }

    public void notifyDataSetChanged(int _animStyle) {


        // The int is boxed, passed through jsToJava and unboxed again; a null result would throw
        // NullPointerException at the unboxing.
        final int animStyle = (Integer) JsHelper.jsToJava(Integer.valueOf(_animStyle), Integer.class);


        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    javaObject.notifyDataSetChanged(animStyle);
            }
        });
    }

    public ContainerCardFragment unwrap() {
        return javaObject;
    }

    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }

}
