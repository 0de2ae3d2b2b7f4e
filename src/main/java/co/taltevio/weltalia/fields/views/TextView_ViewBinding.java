/*
 * Assigns a TextView's labelView and textView fields from the children with matching ids in the
 * source view, using required lookups that check both presence and type. unbind nulls both fields
 * and the target reference.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltalia.rational.appstore.R;

public class TextView_ViewBinding implements Unbinder {
  private TextView target;

  @UiThread
  public TextView_ViewBinding(TextView target) {
    this(target, target);
  }

  @UiThread
  public TextView_ViewBinding(TextView target, View source) {
    this.target = target;

    target.labelView = Utils.findRequiredViewAsType(source, R.id.labelView, "field 'labelView'", AppCompatTextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextView target = this.target;
    // Calling unbind twice throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelView = null;
    target.textView = null;
  }
}
