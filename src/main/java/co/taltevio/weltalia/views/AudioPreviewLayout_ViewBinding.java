/*
 * Assigns and clears the six bound view fields of AudioPreviewLayout for ButterKnife. The
 * constructor looks up each id under the source view; the typed lookups also check for SeekBar and
 * TextView. unbind nulls every field and drops the target. A binding can be cleared only once; a
 * second unbind throws IllegalStateException.
 */
package co.taltevio.weltalia.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class AudioPreviewLayout_ViewBinding implements Unbinder {
  private AudioPreviewLayout target;

  @UiThread
  public AudioPreviewLayout_ViewBinding(AudioPreviewLayout target) {
    // The layout serves as its own source because it inflates its children into itself.
    this(target, target);
  }

  @UiThread
  public AudioPreviewLayout_ViewBinding(AudioPreviewLayout target, View source) {
    this.target = target;

    // A required lookup fails when the id is missing under the source, and the quoted field name
    // appears in the error message.
    target.playButton = Utils.findRequiredView(source, R.id.playButton, "field 'playButton'");
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.timerView = Utils.findRequiredViewAsType(source, R.id.timerView, "field 'timerView'", TextView.class);
    target.fileNameView = Utils.findRequiredViewAsType(source, R.id.fileNameView, "field 'fileNameView'", TextView.class);
    target.retryButton = Utils.findRequiredView(source, R.id.retryButton, "field 'retryButton'");
    target.saveButton = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioPreviewLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a later unbind hits the check above even though
    // this one has finished.
    this.target = null;

    target.playButton = null;
    target.seekBar = null;
    target.timerView = null;
    target.fileNameView = null;
    target.retryButton = null;
    target.saveButton = null;
  }
}
