/*
 * Carries one loaded image in one of three forms: a Bitmap, a Drawable, or a resource id with a
 * nine-patch flag. Each constructor sets only its own form and leaves the others at null, zero or
 * false, so a consumer has to check which one is present.
 */
package co.taltevio.weltalia.resource.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageResource {

    private Bitmap bitmap;
    private Drawable drawable;
    private int resourceId;
    private boolean is9Patch;

    public ImageResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageResource(int resourceId, boolean is9Patch) {
        this.resourceId = resourceId;
        this.is9Patch = is9Patch;
    }

    public ImageResource(Drawable drawable) {
        this.drawable = drawable;
    }

    public Bitmap bitmap() {
        return bitmap;
    }

    public Drawable drawable() {
        return drawable;
    }

    public int resourceId() {
        return resourceId;
    }

    public boolean is9Patch() {
        return is9Patch;
    }
}
