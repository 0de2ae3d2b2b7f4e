/*
 * Connects CameraFragment to its inflated layout. The constructor looks up each required view by
 * id, stores it in the fragment's fields and attaches debouncing click listeners to the two
 * buttons, which call chooseImageFromGallery and takePhoto. unbind reverses all of this exactly
 * once.
 */
package co.taltevio.weltalia.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.taltevio.weltalia.R;

public class CameraFragment_ViewBinding implements Unbinder {
    private CameraFragment target;

    /**
     * Kept so unbind can detach the listeners from these buttons.
     */
    private View chooseImageButton;
    private View takePhotoButton;


    @UiThread
    public CameraFragment_ViewBinding(final CameraFragment target, View source) {
        this.target = target;

        // The description string names the field or method in the error raised when the view with
        // that id is missing.
        target.cameraTextureView = Utils.findRequiredViewAsType(source, R.id.texture_view_camera, "field 'cameraTextureView'", TextureView.class);
        target.actionsContainer = Utils.findRequiredViewAsType(source, R.id.ll_actions, "field 'actionsContainer'", LinearLayout.class);
        target.noCameraView = Utils.findRequiredView(source, R.id.noCameraView, "field 'noCameraView'");

        chooseImageButton = Utils.findRequiredView(source, R.id.choose_image_button, "method 'chooseImageFromGallery'");
        chooseImageButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) { target.chooseImageFromGallery(); }
        });

        takePhotoButton = Utils.findRequiredView(source, R.id.take_photo_button, "method 'takePhoto'");
        takePhotoButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) { target.takePhoto(); }
        });


    }

    @Override
    @CallSuper
    public void unbind() {
        CameraFragment target = this.target;
        // Clearing target first makes any second unbind call throw instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cameraTextureView = null;
        target.actionsContainer = null;
        target.noCameraView = null;


        // Removing the listeners stops the buttons from calling back into the fragment after
        // unbind.
        chooseImageButton.setOnClickListener(null);
        chooseImageButton = null;
        takePhotoButton.setOnClickListener(null);
        takePhotoButton = null;

    }
}
