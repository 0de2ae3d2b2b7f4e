/*
 * Fills RadioView's radioGroup and labelView by looking up their ids and casting each to its
 * widget type, and clears both fields again on unbind.
 */
package co.taltevio.weltalia.fields.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class RadioView_ViewBinding implements Unbinder {
  private RadioView target;

  @UiThread
  public RadioView_ViewBinding(RadioView target) {
    // With no separate source, the view itself is searched for the child ids.
    this(target, target);
  }

  @UiThread
  public RadioView_ViewBinding(RadioView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.labelView = Utils.findRequiredViewAsType(source, com.weltalia.rational.appstore.R.id.labelView, "field 'labelView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadioView target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.labelView = null;
  }
}
