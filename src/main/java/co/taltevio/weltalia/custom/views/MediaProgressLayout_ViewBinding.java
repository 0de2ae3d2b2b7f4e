/*
 * Wires the two child views of a MediaProgressLayout to its fields and clears them again on
 * unbind.
 */
package co.taltevio.weltalia.custom.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class MediaProgressLayout_ViewBinding implements Unbinder {
  private MediaProgressLayout target;

  @UiThread
  public MediaProgressLayout_ViewBinding(MediaProgressLayout target) {
    this(target, target);
  }

  @UiThread
  public MediaProgressLayout_ViewBinding(MediaProgressLayout target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", AppCompatSeekBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", MediaProgressTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaProgressLayout target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvProgress = null;
  }
}
