/*
 * Connects VideoPreviewLayout's eight bound fields to views found under a source view and clears
 * them again in unbind. Each lookup is required: a missing id or a view of the wrong type throws
 * with the field name in the message, so after construction none of the fields is null.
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

import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class VideoPreviewLayout_ViewBinding implements Unbinder {
  private VideoPreviewLayout target;

  @UiThread
  public VideoPreviewLayout_ViewBinding(VideoPreviewLayout target) {
    // The layout searches its own children, matching ButterKnife.bind(this) in its init after
    // inflating layout_video_preview.
    this(target, target);
  }

  @UiThread
  public VideoPreviewLayout_ViewBinding(VideoPreviewLayout target, View source) {
    this.target = target;

    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.videoPlayer, "field 'videoPlayer'", VideoView.class);
    target.confirmationContainer = Utils.findRequiredView(source, R.id.confirmationContainer, "field 'confirmationContainer'");
    target.cancelButton = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.acceptButton = Utils.findRequiredView(source, R.id.acceptButton, "field 'acceptButton'");
    target.controlsContainer = Utils.findRequiredView(source, R.id.controlsContainer, "field 'controlsContainer'");
    target.playButton = Utils.findRequiredView(source, R.id.playButton, "field 'playButton'");
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.timerView = Utils.findRequiredViewAsType(source, R.id.timerView, "field 'timerView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPreviewLayout target = this.target;
    // The target is nulled before the fields, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the layout's fields are null, and its null checks, as in release and
    // updateTimerView, then skip the player or the timer.
    target.videoPlayer = null;
    target.confirmationContainer = null;
    target.cancelButton = null;
    target.acceptButton = null;
    target.controlsContainer = null;
    target.playButton = null;
    target.seekBar = null;
    target.timerView = null;
  }
}
