/*
 * Displays a file presenter's image in a preview dialog. onCreateView inflates the dialog layout
 * and binds imagePreviewLayout; onViewCreated then runs the parent's setup and passes the
 * inherited filePresenter to that layout. The binding has to happen first, because onViewCreated
 * reads the bound field.
 */
package co.taltevio.weltalia.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.views.ImagePreviewLayout;

import timber.log.Timber;

/**
 * Preview dialog for images. The image view picks its own loader by the presenter's origin, so
 * the presenter is handed to the preview layout as it is; the confirmation bar stays hidden.
 */
@SuppressLint("ValidFragment")
public class ImagePresenterPreviewDialog extends PresenterPreviewDialog {

    @BindView(R.id.imagePreviewLayout)
    ImagePreviewLayout imagePreviewLayout;

    public ImagePresenterPreviewDialog(final FragmentManager fragmentManager, final Callback callback, final FilePresenter filePresenter) {
        // All three arguments go to PresenterPreviewDialog unchanged; this class stores none of
        // them itself.
        super(fragmentManager, callback, filePresenter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_image_presenter_preview, container, false);
        // Fills imagePreviewLayout from the inflated view; without this the field would still be
        // null when onViewCreated uses it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null presenter is only logged, and the method returns without asking the layout to
        // display anything.
        if (filePresenter == null) {
            Timber.e("ImagePresenterPreviewDialog error - FilePresenter is null!");
            return;
        }
        imagePreviewLayout.displayImage(filePresenter);
    }
}
