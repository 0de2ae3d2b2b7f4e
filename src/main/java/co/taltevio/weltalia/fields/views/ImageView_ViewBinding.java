/*
 * Binds the image field view's action icon, main image and label to views found by id, and clears
 * them on unbind. The one-argument form searches the view itself.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class ImageView_ViewBinding implements Unbinder {
  private ImageView target;

  @UiThread
  public ImageView_ViewBinding(ImageView target) {
    this(target, target);
  }

  @UiThread
  public ImageView_ViewBinding(ImageView target, View source) {
    this.target = target;

    // Each required lookup throws, naming its field, if the id is missing or the view has another
    // type, so the layout must contain all three views.
    target.actionView = Utils.findRequiredViewAsType(source, R.id.actionView, "field 'actionView'", PresenterImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.imageView, "field 'imageView'", PresenterImageView.class);
    target.labelView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.labelView, "field 'labelView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageView target = this.target;
    // Unbinding a second time throws because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionView = null;
    target.imageView = null;
    target.labelView = null;
  }
}
