/*
 * WebView-callable trigger that takes an event key and a JSON string.
 */
package co.taltevio.weltalia.interfaces.js;

import android.webkit.JavascriptInterface;

public interface EventProxy {

    @JavascriptInterface
    void trigger(String key, String jsonString);
}
