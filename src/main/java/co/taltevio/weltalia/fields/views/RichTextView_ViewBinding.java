/*
 * Assigns RichTextView's labelView and textView by looking up their ids in a source view with a
 * type check, and nulls them on unbind.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltalia.rational.appstore.R;

public class RichTextView_ViewBinding implements Unbinder {
  private RichTextView target;

  @UiThread
  public RichTextView_ViewBinding(RichTextView target) {
    // The target view is its own source of child views.
    this(target, target);
  }

  @UiThread
  public RichTextView_ViewBinding(RichTextView target, View source) {
    this.target = target;

    target.labelView = Utils.findRequiredViewAsType(source, R.id.labelView, "field 'labelView'", AppCompatTextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RichTextView target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelView = null;
    target.textView = null;
  }
}
