/*
 * Sets the dialog's audioPreviewLayout field from the view with that id in the inflated layout,
 * and clears it again on unbind.
 */
package co.taltevio.weltalia.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.views.AudioPreviewLayout;

public class AudioPresenterPreviewDialog_ViewBinding implements Unbinder {
  private AudioPresenterPreviewDialog target;

  @UiThread
  public AudioPresenterPreviewDialog_ViewBinding(AudioPresenterPreviewDialog target, View source) {
    this.target = target;

    // Fails if the view is missing or is not an AudioPreviewLayout.
    target.audioPreviewLayout = Utils.findRequiredViewAsType(source, R.id.audioPreviewLayout, "field 'audioPreviewLayout'", AudioPreviewLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPresenterPreviewDialog target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.audioPreviewLayout = null;
  }
}
