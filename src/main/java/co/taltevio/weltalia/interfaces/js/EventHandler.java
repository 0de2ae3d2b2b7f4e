/*
 * Receives an event as a string key and an arbitrary data object.
 */
package co.taltevio.weltalia.interfaces.js;

public interface EventHandler {
    void onEvent(String key, Object data);
}
