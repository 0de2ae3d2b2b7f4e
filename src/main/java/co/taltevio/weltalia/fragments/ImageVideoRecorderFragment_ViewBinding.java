/*
 * Binds twelve view fields of ImageVideoRecorderFragment to views in its layout by id and clears
 * them again on unbind. Some fields are looked up as plain View. Others are checked against a
 * specific type such as TextureView, ProgressButton or one of the preview layouts. A missing view,
 * or one of the wrong type, makes the constructor throw. No click listeners are attached here, so
 * unbind only nulls the fields before the base cleanup.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.views.ImagePreviewLayout;
import co.taltevio.weltalia.views.ProgressButton;
import co.taltevio.weltalia.views.VideoPreviewLayout;

public class ImageVideoRecorderFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind, when clearing it marks the binding as released.
   */
  private ImageVideoRecorderFragment target;

  @UiThread
  public ImageVideoRecorderFragment_ViewBinding(ImageVideoRecorderFragment target, View source) {
    super(target, source);

    this.target = target;

    target.adapterImageView = Utils.findRequiredViewAsType(source, R.id.adapterImageView, "field 'adapterImageView'", PresenterImageView.class);
    // Fields bound with findRequiredView keep the plain View type, so no type check is made for
    // them.
    target.cameraTypePicker = Utils.findRequiredView(source, R.id.cameraTypePicker, "field 'cameraTypePicker'");
    target.controlsContainer = Utils.findRequiredView(source, R.id.controlsContainer, "field 'controlsContainer'");
    target.flashButton = Utils.findRequiredViewAsType(source, R.id.flashButton, "field 'flashButton'", ImageView.class);
    target.imagePreviewLayout = Utils.findRequiredViewAsType(source, R.id.imagePreviewLayout, "field 'imagePreviewLayout'", ImagePreviewLayout.class);
    target.noCameraView = Utils.findRequiredView(source, R.id.noCameraView, "field 'noCameraView'");
    target.photoTypeView = Utils.findRequiredView(source, R.id.photoTypeView, "field 'photoTypeView'");
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'recordButton'", ProgressButton.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", TextureView.class);
    target.videoPreviewLayout = Utils.findRequiredViewAsType(source, R.id.videoPreviewLayout, "field 'videoPreviewLayout'", VideoPreviewLayout.class);
    target.videoTypeView = Utils.findRequiredView(source, R.id.videoTypeView, "field 'videoTypeView'");
  }

  @Override
  public void unbind() {
    ImageVideoRecorderFragment target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adapterImageView = null;
    target.cameraTypePicker = null;
    target.controlsContainer = null;
    target.flashButton = null;
    target.imagePreviewLayout = null;
    target.noCameraView = null;
    target.photoTypeView = null;
    target.progressView = null;
    target.recordButton = null;
    target.textureView = null;
    target.videoPreviewLayout = null;
    // All twelve fields bound in the constructor are cleared, so the fragment holds no views after
    // unbind.
    target.videoTypeView = null;

    super.unbind();
  }
}
