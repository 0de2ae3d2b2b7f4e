/*
 * Assigns the fallback dialog's five view fields from the inflated layout by id and nulls them
 * again on unbind. ButterKnife.bind(this, view) in the dialog creates this binding, so these ids
 * and field names must match the dialog's BindView annotations.
 */
package co.taltevio.weltalia.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class FallbackPresenterPreviewDialog_ViewBinding implements Unbinder {
  private FallbackPresenterPreviewDialog target;

  @UiThread
  public FallbackPresenterPreviewDialog_ViewBinding(FallbackPresenterPreviewDialog target,
      View source) {
    this.target = target;

    // findRequiredView throws an exception naming the given field when the id is absent from the
    // layout; these three fields are plain Views, so no cast is made.
    target.openButton = Utils.findRequiredView(source, R.id.openButton, "field 'openButton'");
    target.openButtonTextView = Utils.findRequiredView(source, R.id.openButtonTextView, "field 'openButtonTextView'");
    target.openButtonProgressWheel = Utils.findRequiredView(source, R.id.openButtonProgressWheel, "field 'openButtonProgressWheel'");
    // The AsType variant also casts to the given class, so a layout view of the wrong type fails
    // here rather than at first use.
    target.placeholderView = Utils.findRequiredViewAsType(source, R.id.placeholderView, "field 'placeholderView'", ImageView.class);
    target.fileNameView = Utils.findRequiredViewAsType(source, R.id.fileNameView, "field 'fileNameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FallbackPresenterPreviewDialog target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openButton = null;
    target.openButtonTextView = null;
    target.openButtonProgressWheel = null;
    target.placeholderView = null;
    target.fileNameView = null;
  }
}
