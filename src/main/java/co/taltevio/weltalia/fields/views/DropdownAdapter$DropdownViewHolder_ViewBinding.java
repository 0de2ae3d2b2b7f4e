/*
 * Binds the dropdown row holder's checked text view from an inflated row and clears that field
 * again on unbind.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltalia.rational.appstore.R;

public class DropdownAdapter$DropdownViewHolder_ViewBinding implements Unbinder {
  private DropdownAdapter.DropdownViewHolder target;

  @UiThread
  public DropdownAdapter$DropdownViewHolder_ViewBinding(DropdownAdapter.DropdownViewHolder target,
      View source) {
    this.target = target;

    // Looks up R.id.textView under source. ButterKnife throws, quoting "field 'textView'", if the
    // view is absent or is not an AppCompatCheckedTextView.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", AppCompatCheckedTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DropdownAdapter.DropdownViewHolder target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
