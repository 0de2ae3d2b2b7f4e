/*
 * Binds LinearFragment's linearContainer to the layout's LinearLayout by id and throws if that
 * view is missing or of another type. unbind sets the field back to null, which makes
 * isLayoutReady return false.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class LinearFragment_ViewBinding extends BaseFragment_ViewBinding {
  private LinearFragment target;

  @UiThread
  public LinearFragment_ViewBinding(LinearFragment target, View source) {
    super(target, source);

    this.target = target;

    target.linearContainer = Utils.findRequiredViewAsType(source, R.id.linearContainer, "field 'linearContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LinearFragment target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearContainer = null;

    super.unbind();
  }
}
