/*
 * Gives scripts access to a HomeFragment's actions. setHomeActions converts the script value to a
 * List and applies it through JsHelper.runOnUiThread. getHomeActions also reads inside a Runnable
 * on that path and passes the value back through a ResultWaiter.
 */
package co.taltevio.weltalia.wrappers;

import co.taltevio.weltalia.fragments.HomeFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.models.CardAction;

import com.weltalia.rhino.ExtendedWrapper;

import in.lannorel.st.rhinowrappers.annotations.CustomWrapGen;
import in.lannorel.st.rhinowrappers.threading.ResultWaiter;

import java.util.List;

@CustomWrapGen
public class HomeFragmentWrapper extends BaseFragmentWrapper implements ExtendedWrapper {

    public static final Class WRAPPED_CLASS = HomeFragment.class;
    
    private HomeFragment javaObject;

    public HomeFragmentWrapper(HomeFragment wrappedFragment){
        super(wrappedFragment);

        this.javaObject = wrappedFragment;
    }

    public void setHomeActions(Object actions) {
        final List _homeActions = (List)JsHelper.jsToJava(actions, List.class);

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javaObject.setHomeActions(_homeActions);
            }
        });
    }

    public List<CardAction> getHomeActions() {

        // The Runnable fills the waiter and getResult reads it on the calling thread. This is how
        // a value produced inside the Runnable gets back to the script.
        final ResultWaiter resultWaiter = new ResultWaiter<>();

        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultWaiter.setResult(javaObject.getHomeActions());
            }
        });

        // The waiter is raw, so its result comes back as Object and is cast to List<CardAction>
        // only here.
        return (List<CardAction>)resultWaiter.getResult();
    }

    @Override
    public HomeFragment unwrap() {
        return javaObject;
    }

    @Override
    public Class getWrappedClass() {
        return WRAPPED_CLASS;
    }
}
