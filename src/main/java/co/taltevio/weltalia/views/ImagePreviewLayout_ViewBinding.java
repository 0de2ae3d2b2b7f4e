/*
 * Assigns and clears the four bound view fields of ImagePreviewLayout for ButterKnife. The
 * constructor resolves each id under the source view. unbind nulls the fields and the target, and
 * it throws IllegalStateException if it is called a second time.
 */
package co.taltevio.weltalia.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class ImagePreviewLayout_ViewBinding implements Unbinder {
  private ImagePreviewLayout target;

  @UiThread
  public ImagePreviewLayout_ViewBinding(ImagePreviewLayout target) {
    // The layout passes itself as the source because its children are inflated into it.
    this(target, target);
  }

  @UiThread
  public ImagePreviewLayout_ViewBinding(ImagePreviewLayout target, View source) {
    this.target = target;

    // The typed lookup also checks that the view found is a PresenterImageView.
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.previewImageView, "field 'previewImageView'", PresenterImageView.class);
    target.confirmationContainer = Utils.findRequiredView(source, R.id.confirmationContainer, "field 'confirmationContainer'");
    target.cancelButton = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.acceptButton = Utils.findRequiredView(source, R.id.acceptButton, "field 'acceptButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePreviewLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so any repeat call fails at the check
    // above.
    this.target = null;

    target.previewImageView = null;
    target.confirmationContainer = null;
    target.cancelButton = null;
    target.acceptButton = null;
  }
}
