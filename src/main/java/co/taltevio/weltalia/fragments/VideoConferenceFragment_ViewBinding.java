/*
 * Wires VideoConferenceFragment's seven view fields to the views with matching ids; the superclass
 * binding handles the base fragment's fields. The constructor fills them from the inflated view
 * and fails when a required id is missing or has the wrong type. unbind sets each field to null,
 * then hands on to the superclass.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;

public class VideoConferenceFragment_ViewBinding extends BaseFragment_ViewBinding {
    private VideoConferenceFragment target;

    @UiThread
    public VideoConferenceFragment_ViewBinding(VideoConferenceFragment target, View view) {
        super(target, view);
        this.target = target;

        target.callTimeView = Utils.findRequiredView(view, R.id.callTimeView, "field 'callTimeView'");
        target.cameraControlButton = Utils.findRequiredViewAsType(view, R.id.cameraControlButton, "field 'cameraControlButton'", PresenterImageView.class);
        target.endCallButton = Utils.findRequiredView(view, R.id.endCallButton, "field 'endCallButton'");
        target.micControlButton = Utils.findRequiredViewAsType(view, R.id.micControlButton, "field 'micControlButton'", PresenterImageView.class);
        target.switchCameraButton = Utils.findRequiredView(view, R.id.switchCameraButton, "field 'switchCameraButton'");
        target.videoContainer = Utils.findRequiredViewAsType(view, R.id.videoContainer, "field 'videoContainer'", ViewGroup.class);
        target.videoControlTray = Utils.findRequiredView(view, R.id.videoControlTray, "field 'videoControlTray'");
    }

    @Override
    public void unbind() {
        VideoConferenceFragment target = this.target;
        // Clearing target makes a second unbind throw instead of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops this fragment's references to the views once they are unbound.
        target.callTimeView = null;
        target.cameraControlButton = null;
        target.endCallButton = null;
        target.micControlButton = null;
        target.switchCameraButton = null;
        target.videoContainer = null;
        target.videoControlTray = null;

        super.unbind();
    }
}
