/*
 * Binds the views of ActionView: the constructor looks up each required child by id in the source
 * view and stores it in the matching field of ActionView. unbind clears those fields and the
 * stored target, so a second call is rejected with IllegalStateException.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class ActionView_ViewBinding implements Unbinder {
  private ActionView target;

  @UiThread
  public ActionView_ViewBinding(ActionView target) {
    // Uses the ActionView itself as the view tree to search.
    this(target, target);
  }

  @UiThread
  public ActionView_ViewBinding(ActionView target, View source) {
    this.target = target;

    // Each lookup throws if its view is missing or of the wrong type, so a layout lacking any of
    // these ids fails here.
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.contentContainer, "field 'contentContainer'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.iconView, "field 'iconView'", PresenterImageView.class);
    target.labelView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.labelView, "field 'labelView'", android.widget.TextView.class);
    target.localProgressContainer = Utils.findRequiredView(source, R.id.localCardProgressContainer, "field 'localProgressContainer'");
    target.fieldContent = Utils.findRequiredViewAsType(source, R.id.fieldContent, "field 'fieldContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionView target = this.target;
    // The target is dropped on the first unbind, which is what makes the second one fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentContainer = null;
    target.iconView = null;
    target.labelView = null;
    target.localProgressContainer = null;
    target.fieldContent = null;
  }
}
