/*
 * Assigns the image preview dialog's single layout field from the view with the matching id,
 * casting it to ImagePreviewLayout, and nulls it on unbind.
 */
package co.taltevio.weltalia.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.views.ImagePreviewLayout;

public class ImagePresenterPreviewDialog_ViewBinding implements Unbinder {
  private ImagePresenterPreviewDialog target;

  @UiThread
  public ImagePresenterPreviewDialog_ViewBinding(ImagePresenterPreviewDialog target,
      View source) {
    this.target = target;

    target.imagePreviewLayout = Utils.findRequiredViewAsType(source, R.id.imagePreviewLayout, "field 'imagePreviewLayout'", ImagePreviewLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePresenterPreviewDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first lets the null check above reject repeated unbind calls with
    // IllegalStateException.
    this.target = null;

    target.imagePreviewLayout = null;
  }
}
