/*
 * Assigns ProgressWheel's two view fields from views found by id, and sets them back to null on
 * unbind. The one-argument constructor uses the view itself as the place to search.
 */
package co.taltevio.weltalia.custom.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class ProgressWheel_ViewBinding implements Unbinder {
  private ProgressWheel target;

  @UiThread
  public ProgressWheel_ViewBinding(ProgressWheel target) {
    this(target, target);
  }

  @UiThread
  public ProgressWheel_ViewBinding(ProgressWheel target, View source) {
    this.target = target;

    // Required lookups fail when the id is absent or the view has the wrong type; the string names
    // the field in that error.
    target.customProgressWheel = Utils.findRequiredViewAsType(source, R.id.custom_progress_wheel, "field 'customProgressWheel'", ImageView.class);
    target.nativeProgressWheel = Utils.findRequiredView(source, R.id.native_progress_wheel, "field 'nativeProgressWheel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgressWheel target = this.target;
    // Bindings can be cleared once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customProgressWheel = null;
    target.nativeProgressWheel = null;
  }
}
