package co.taltevio.weltalia.helpers;

import org.mozilla.javascript.Context;

/**
 * A unit of JS work. Run by an executor (see {@link JsHelper#runOnJsThread}), it enters a Rhino
 * Context on the running thread, hands it to runInContext and exits it again, also when
 * runInContext throws.
 */
public interface JsRunnable extends Runnable {

    void runInContext(Context cx);

    @Override
    default void run() {
        Context cx = JsHelper.enterContext();
        try {
            runInContext(cx);
        } finally {
            // Exits in finally, so a throwing runInContext never leaves this thread inside a
            // Context.
            Context.exit();
        }
    }
}
