/*
 * Binds the overlay's view fields to their child views by id and clears them again on unbind. The
 * one-argument constructor looks the children up in the target itself, and findRequiredView fails
 * if an id is missing. unbind may run only once: a second call throws IllegalStateException.
 */
package co.taltevio.weltalia.custom.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class AttachmentsPopupContainer_ViewBinding implements Unbinder {
  private AttachmentsPopupContainer target;

  @UiThread
  public AttachmentsPopupContainer_ViewBinding(AttachmentsPopupContainer target) {
    this(target, target);
  }

  @UiThread
  public AttachmentsPopupContainer_ViewBinding(AttachmentsPopupContainer target, View source) {
    this.target = target;

    target.audioRecorderView = Utils.findRequiredView(source, R.id.audioRecorderView, "field 'audioRecorderView'");
    target.contentContainer = Utils.findRequiredView(source, R.id.contentContainer, "field 'contentContainer'");
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.imageVideoRecorderView = Utils.findRequiredView(source, R.id.imageVideoRecorderView, "field 'imageVideoRecorderView'");
    target.systemView = Utils.findRequiredView(source, R.id.systemView, "field 'systemView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentsPopupContainer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what lets a repeated unbind be detected.
    this.target = null;

    target.audioRecorderView = null;
    target.contentContainer = null;
    target.emptyView = null;
    target.imageVideoRecorderView = null;
    target.systemView = null;
  }
}
