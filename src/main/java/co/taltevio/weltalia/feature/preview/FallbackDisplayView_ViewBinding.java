/*
 * Binds the four child views of a FallbackDisplayView into its fields by resource id, and clears
 * them again on unbind. The one-argument constructor looks the views up inside the target itself,
 * while the two-argument one searches a given root view. unbind works only once per binding,
 * because it nulls its own target before clearing the fields.
 */
package co.taltevio.weltalia.feature.preview;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.ProgressWheel;

public final class FallbackDisplayView_ViewBinding implements Unbinder {
  private FallbackDisplayView target;

  @UiThread
  public FallbackDisplayView_ViewBinding(FallbackDisplayView target) {
    this(target, target);
  }

  @UiThread
  public FallbackDisplayView_ViewBinding(FallbackDisplayView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not of the given class,
    // and the text names the field in that error.
    target.fileNameView = Utils.findRequiredViewAsType(source, R.id.fileNameView, "field 'fileNameView'", TextView.class);
    target.openButton = Utils.findRequiredViewAsType(source, R.id.open_button, "field 'openButton'", FrameLayout.class);
    target.openButtonText = Utils.findRequiredViewAsType(source, R.id.open_button_text, "field 'openButtonText'", TextView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    FallbackDisplayView target = this.target;
    // A second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileNameView = null;
    target.openButton = null;
    target.openButtonText = null;
    target.progressWheel = null;
  }
}
