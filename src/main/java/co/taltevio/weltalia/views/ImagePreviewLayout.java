/*
 * A black preview frame that shows one FilePresenter in a PresenterImageView, with an
 * accept/cancel container that can be toggled. init inflates the layout into this frame, binds the
 * views and then wires the two buttons. Clicks reach a ConfirmationListener only between
 * showConfirmationView and hideConfirmationView; at other times they do nothing.
 */
package co.taltevio.weltalia.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.interfaces.ConfirmationListener;
import co.taltevio.weltalia.resource.FilePresenter;

public class ImagePreviewLayout extends FrameLayout {

    @BindView(R.id.previewImageView)
    PresenterImageView previewImageView;

    @BindView(R.id.confirmationContainer)
    View confirmationContainer;

    @BindView(R.id.cancelButton)
    View cancelButton;

    @BindView(R.id.acceptButton)
    View acceptButton;

    private ConfirmationListener confirmationListener;

    public ImagePreviewLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public ImagePreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_image_preview, this, true);
        // Binding has to follow the inflate because the bound ids live in the inflated children.
        // The button wiring below depends on the bound fields.
        ButterKnife.bind(this);

        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));

        cancelButton.setOnClickListener(cancelClickListener);
        acceptButton.setOnClickListener(acceptClickListener);
    }

    /**
     * Both click listeners read confirmationListener when the click happens. A listener later
     * replaced by showConfirmationView therefore takes effect without rewiring the buttons.
     */
    private OnClickListener acceptClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmationListener != null) {
                confirmationListener.onAcceptClicked();
            }
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmationListener != null) {
                confirmationListener.onCancelClicked();
            }
        }
    };

    public void displayImage(FilePresenter recordingData) {
        // Loading and drawing the image are left to PresenterImageView.setPresenter.
        previewImageView.setPresenter(recordingData);
    }

    public void showConfirmationView(ConfirmationListener confirmationListener) {
        this.confirmationListener = confirmationListener;
        confirmationContainer.setVisibility(VISIBLE);
    }

    public void hideConfirmationView() {
        confirmationListener = null;
        // GONE rather than INVISIBLE, so the container takes no layout space while hidden.
        confirmationContainer.setVisibility(GONE);
    }
}
