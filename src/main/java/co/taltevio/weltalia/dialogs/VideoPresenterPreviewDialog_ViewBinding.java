/*
 * Assigns the video dialog's preview layout field from the view with the matching id, casting it
 * to VideoPreviewLayout, and nulls it on unbind. The first unbind clears target, so a second call
 * throws IllegalStateException.
 */
package co.taltevio.weltalia.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.views.VideoPreviewLayout;

public class VideoPresenterPreviewDialog_ViewBinding implements Unbinder {
  private VideoPresenterPreviewDialog target;

  @UiThread
  public VideoPresenterPreviewDialog_ViewBinding(VideoPresenterPreviewDialog target,
      View source) {
    this.target = target;

    target.videoPreviewLayout = Utils.findRequiredViewAsType(source, R.id.videoPreviewLayout, "field 'videoPreviewLayout'", VideoPreviewLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPresenterPreviewDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoPreviewLayout = null;
  }
}
