/*
 * Rhino Scriptable with success and failure handlers, each given one data object.
 */
package co.taltevio.weltalia.interfaces.js;

import org.mozilla.javascript.Scriptable;

public interface Callback extends Scriptable {
    void onSuccess(Object data);
    void onFail(Object data);
}
