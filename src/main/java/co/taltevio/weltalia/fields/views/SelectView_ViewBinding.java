/*
 * Binds SelectView's four child widgets (dropdown, error, icon and label) by id lookup with a type
 * check, and clears all of them on unbind.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class SelectView_ViewBinding implements Unbinder {
  private SelectView target;

  @UiThread
  public SelectView_ViewBinding(SelectView target) {
    // Looks up the children in the view itself.
    this(target, target);
  }

  @UiThread
  public SelectView_ViewBinding(SelectView target, View source) {
    this.target = target;

    // The dropdown and error ids come from co.taltevio.weltalia.R, and the icon and label ids from
    // the app's R, matching the annotations on SelectView. A missing id or a wrong widget type
    // throws here.
    target.dropdownView = Utils.findRequiredViewAsType(source, R.id.dropdownView, "field 'dropdownView'", AppCompatSpinner.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", AppCompatTextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.iconView, "field 'iconView'", PresenterImageView.class);
    target.labelView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.labelView, "field 'labelView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectView target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dropdownView = null;
    target.errorView = null;
    target.iconView = null;
    target.labelView = null;
  }
}
