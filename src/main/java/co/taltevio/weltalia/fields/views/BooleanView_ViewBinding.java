/*
 * Binds the views of BooleanView: the constructor looks up each required child by id in the source
 * view and stores it in the matching field of BooleanView. unbind clears those fields and the
 * target, and rejects a second call with IllegalStateException.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class BooleanView_ViewBinding implements Unbinder {
  private BooleanView target;

  @UiThread
  public BooleanView_ViewBinding(BooleanView target) {
    // Searches the BooleanView's own view tree.
    this(target, target);
  }

  @UiThread
  public BooleanView_ViewBinding(BooleanView target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has the wrong type.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
    target.checkboxRootView = Utils.findRequiredView(source, R.id.checkboxRootView, "field 'checkboxRootView'");
    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", android.widget.TextView.class);
    target.labelView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.labelView, "field 'labelView'", android.widget.TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooleanView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
    target.checkboxRootView = null;
    target.errorView = null;
    target.labelView = null;
  }
}
