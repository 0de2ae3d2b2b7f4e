package co.taltevio.weltalia.models;

import org.mozilla.javascript.ScriptableObject;

/**
 * A gallery photo, exposed to Rhino scripts as the class PhotoItem; scripts keep its data in its
 * own properties.
 */
public class PhotoItem extends ScriptableObject {

    /**
     * Rhino builds instances for scripts through a public no-argument constructor.
     */
    public PhotoItem() {
    }

    @Override
    public String getClassName() {
        // The name scripts use for this class.
        return "PhotoItem";
    }
}
