/*
 * Binds the collapsed-row holder's underlined text view to its inflated row and releases it on
 * unbind, one binding per holder.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.views.UnderlinedTextView;

import com.weltalia.rational.appstore.R;

public class DropdownAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DropdownAdapter.ViewHolder target;

  @UiThread
  public DropdownAdapter$ViewHolder_ViewBinding(DropdownAdapter.ViewHolder target, View source) {
    this.target = target;

    // This requires an UnderlinedTextView with id textView under source. Otherwise ButterKnife
    // throws, naming field 'textView'.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", UnderlinedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DropdownAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, since the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
