/*
 * Keeps one script function per string key and calls it on the JS thread when that key is
 * triggered, converting the arguments to a JS value in the shared scope. on registers or replaces
 * a function, off removes it and trigger dispatches; each returns the handler so calls chain.
 */
package co.taltevio.weltalia.jsexposed;

import co.taltevio.weltalia.configurables.JsScopeConfigurable;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;

@CustomWrap
public class FunctionsHandler {

    private Map<String, Function> functionsMap = new HashMap<>();

    @ExposeToJs
    public FunctionsHandler off(String key) {
        // Removing a key that is absent does nothing.
        if (functionsMap.containsKey(key)) {
            functionsMap.remove(key);
        }
        return this;
    }

    @ExposeToJs
    public FunctionsHandler on(String key, Function function) {
        functionsMap.put(key, function);
        return this;
    }

    @ExposeToJs
    public FunctionsHandler trigger(final String key, final Object arguments) {
        // When a function was registered at call time, it still runs even if off removes it before
        // the queued runnable executes; a key with no function at either time does nothing.
        final Function registered = functionsMap.get(key);

        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(Context cx) {
                // Looked up again here, so the function a running script registers right after
                // starting the source (replication.on('started', ...)) still gets the event.
                Function function = registered != null ? registered : functionsMap.get(key);
                if (function != null) {
                    Object jsArguments = Context.javaToJS(arguments, JsScopeConfigurable.INSTANCE.getJsScope());
                    // The shared scope serves as both scope and this, and the function receives
                    // exactly one argument.
                    function.call(cx, JsScopeConfigurable.INSTANCE.getJsScope(), JsScopeConfigurable.INSTANCE.getJsScope(), new Object[]{jsArguments});
                }
            }
        });
        return this;
    }
}
