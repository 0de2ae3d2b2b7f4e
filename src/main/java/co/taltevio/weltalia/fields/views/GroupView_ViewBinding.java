/*
 * Binds the group view's container and label fields by id and clears them on unbind. The
 * one-argument constructor searches the view itself, since the group inflates its layout into
 * itself.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class GroupView_ViewBinding implements Unbinder {
  private GroupView target;

  @UiThread
  public GroupView_ViewBinding(GroupView target) {
    this(target, target);
  }

  @UiThread
  public GroupView_ViewBinding(GroupView target, View source) {
    this.target = target;

    // Each lookup throws, naming its field, if the id is missing under source or the view has
    // another type.
    target.groupContainer = Utils.findRequiredViewAsType(source, R.id.groupContainer, "field 'groupContainer'", ViewGroup.class);
    target.labelView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.labelView, "field 'labelView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupView target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupContainer = null;
    target.labelView = null;
  }
}
