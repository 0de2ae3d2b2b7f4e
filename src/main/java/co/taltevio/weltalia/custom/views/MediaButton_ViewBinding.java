/*
 * Binds a MediaButton's image view field by id, checking that it is a PresenterImageView, and
 * clears it on unbind; a second unbind throws IllegalStateException. In edit mode MediaButton
 * skips this binding and looks the view up itself.
 */
package co.taltevio.weltalia.custom.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class MediaButton_ViewBinding implements Unbinder {
  private MediaButton target;

  @UiThread
  public MediaButton_ViewBinding(MediaButton target) {
    this(target, target);
  }

  @UiThread
  public MediaButton_ViewBinding(MediaButton target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", PresenterImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
