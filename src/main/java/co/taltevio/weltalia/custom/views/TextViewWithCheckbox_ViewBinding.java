/*
 * Fills TextViewWithCheckbox's text and checkbox fields from views found by id, and sets both to
 * null on unbind. The one-argument constructor searches the view itself.
 */
package co.taltevio.weltalia.custom.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltalia.rational.appstore.R;

public class TextViewWithCheckbox_ViewBinding implements Unbinder {
  private TextViewWithCheckbox target;

  @UiThread
  public TextViewWithCheckbox_ViewBinding(TextViewWithCheckbox target) {
    this(target, target);
  }

  @UiThread
  public TextViewWithCheckbox_ViewBinding(TextViewWithCheckbox target, View source) {
    this.target = target;

    // The text view id comes from the imported R class, while the checkbox id comes from the app's
    // own R class.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, co.taltevio.weltalia.R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextViewWithCheckbox target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.checkbox = null;
  }
}
