package co.taltevio.weltalia.jsexposed;

import android.content.Context;

import co.taltevio.weltalia.annotations.JsInterface;

/**
 * Facts about the device, for JS as the global "device".
 */
@JsInterface
public class DeviceModule {

    /**
     * The context argument is neither used nor stored.
     */
    public DeviceModule(Context context) {
    }
}
