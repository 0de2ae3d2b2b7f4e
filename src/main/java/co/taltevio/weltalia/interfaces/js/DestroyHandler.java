/*
 * Exposes a handled flag and an action to trigger.
 */
package co.taltevio.weltalia.interfaces.js;

public interface DestroyHandler {

    boolean isHandled();
    void trigger();
}
