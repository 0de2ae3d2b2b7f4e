/*
 * Connects AudioRecorderFragment's view fields to its layout and later disconnects them. The
 * constructor first runs the superclass binding, then finds each view by id in the source view and
 * assigns it to the fragment's package-private fields, checking the type where one is given.
 * unbind clears those fields before calling the superclass unbind.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.AmplitudeView;
import co.taltevio.weltalia.views.AudioPreviewLayout;

public class AudioRecorderFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AudioRecorderFragment target;

    @UiThread
    public AudioRecorderFragment_ViewBinding(AudioRecorderFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView throws if the id is missing from the inflated layout, so a layout
        // change that drops one of these views fails at bind time.
        target.addFileButton = Utils.findRequiredView(source, R.id.addFileButton, "field 'addFileButton'");
        target.audioPreviewLayout = Utils.findRequiredViewAsType(source, R.id.audioPreviewLayout, "field 'audioPreviewLayout'", AudioPreviewLayout.class);
        target.audioRecordingLayout = Utils.findRequiredViewAsType(source, R.id.audioRecordingLayout, "field 'audioRecordingLayout'", ViewGroup.class);
        target.recordActionButton = Utils.findRequiredView(source, R.id.recordActionButton, "field 'recordActionButton'");
        target.recordActionView = Utils.findRequiredViewAsType(source, R.id.recordActionView, "field 'recordActionView'", TextView.class);
        target.recordTimerView = Utils.findRequiredViewAsType(source, R.id.recordTimerView, "field 'recordTimerView'", TextView.class);
        target.soundNoiseView = Utils.findRequiredViewAsType(source, R.id.soundNoiseView, "field 'soundNoiseView'", AmplitudeView.class);
    }

    @Override
    public void unbind() {
        AudioRecorderFragment target = this.target;
        // A second unbind call throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before its fields are nulled, so any later unbind call reaches the
        // check above.
        this.target = null;

        target.addFileButton = null;
        target.audioPreviewLayout = null;
        target.audioRecordingLayout = null;
        target.recordActionButton = null;
        target.recordActionView = null;
        target.recordTimerView = null;
        target.soundNoiseView = null;

        super.unbind();
    }
}
