/*
 * Assigns the crop dialog's accept button, cancel button and crop view from the layout by id,
 * casting the crop view to CropImageView, and nulls all three on unbind. They must be set before
 * the dialog's onViewCreated, which wires listeners to both buttons and loads the image into the
 * crop view.
 */
package co.taltevio.weltalia.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

import com.isseiaoki.simplecropview.CropImageView;

public class PresenterCropDialog_ViewBinding implements Unbinder {
  private PresenterCropDialog target;

  @UiThread
  public PresenterCropDialog_ViewBinding(PresenterCropDialog target, View source) {
    this.target = target;

    target.acceptButton = Utils.findRequiredView(source, R.id.acceptButton, "field 'acceptButton'");
    target.cancelButton = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PresenterCropDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acceptButton = null;
    target.cancelButton = null;
    target.cropImageView = null;
  }
}
