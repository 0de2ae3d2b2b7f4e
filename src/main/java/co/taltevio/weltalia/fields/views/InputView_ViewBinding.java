/*
 * Binds InputView's annotated fields by finding four required child views by id in the source view
 * and assigning them to the target. unbind clears those fields.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class InputView_ViewBinding implements Unbinder {
  private InputView target;

  @UiThread
  public InputView_ViewBinding(InputView target) {
    // The target view itself is the source searched for the children.
    this(target, target);
  }

  @UiThread
  public InputView_ViewBinding(InputView target, View source) {
    this.target = target;

    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.iconView, "field 'iconView'", PresenterImageView.class);
    target.inputEditText = Utils.findRequiredViewAsType(source, R.id.inputEditText, "field 'inputEditText'", TextInputEditText.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.inputLayout, "field 'inputLayout'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputView target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorView = null;
    target.iconView = null;
    target.inputEditText = null;
    target.inputLayout = null;
  }
}
