/*
 * Shows a file's name with an open button and, on a press, loads the document through a loader
 * chosen by the file's origin, then offers the resulting Uri to external apps through a chooser.
 * The button switches between an idle state, where its click listener starts a load, and a busy
 * state with a progress wheel and no listener. The load listener returns the button to idle on
 * both success and error.
 */
package co.taltevio.weltalia.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.resource.FallbackLoadListener;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.loader.FallbackLoader;
import co.taltevio.weltalia.resource.loader.impl.DatabaseFallbackLoader;
import co.taltevio.weltalia.resource.loader.impl.FileFallbackLoader;
import co.taltevio.weltalia.resource.loader.impl.RemoteFallbackLoader;

import timber.log.Timber;

/**
 * Never clears the inherited isUnsuccessfulDismiss flag, so any dismissal of this dialog reports
 * failure to the script callback.
 */
@SuppressLint("ValidFragment")
public class FallbackPresenterPreviewDialog extends PresenterPreviewDialog {

    @BindView(R.id.openButton)
    View openButton;
    @BindView(R.id.openButtonTextView)
    View openButtonTextView;
    @BindView(R.id.openButtonProgressWheel)
    View openButtonProgressWheel;
    @BindView(R.id.placeholderView)
    ImageView placeholderView;
    @BindView(R.id.fileNameView)
    TextView fileNameView;

    public FallbackPresenterPreviewDialog(final FragmentManager fragmentManager, final Callback callback, final FilePresenter filePresenter) {
        super(fragmentManager, callback, filePresenter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fallback_presenter_preview, container, false);
        // Binding here, before onViewCreated, is what lets onViewCreated write into fileNameView
        // and switch the button views.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fileNameView.setText(filePresenter.getFileName());
        // Starts in the idle state, which also installs the button's first click listener; without
        // this call the button does nothing.
        hideProgress();
    }


    /**
     * Idle state: the label is shown, the wheel is removed from layout with GONE, and a new
     * listener is attached. It runs at start and after both load outcomes.
     */
    private void hideProgress() {
        openButtonTextView.setVisibility(View.VISIBLE);
        openButtonProgressWheel.setVisibility(View.GONE);

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The busy state is entered before loading, which removes the listener so repeated
                // taps cannot start overlapping loads.
                showProgress();
                loadFile();
            }
        });
    }

    /**
     * If no loader matches the origin, only an error is logged, and the button stays in the busy
     * state that the click set.
     */
    private void loadFile() {
        final FallbackLoader fallbackLoader = getFallbackLoader();
        if (fallbackLoader != null) {
            fallbackLoader.loadDocument(filePresenter.getPresenterData(), new FallbackLoadListener() {
                @Override
                public void onDocumentLoaded(final Uri documentUri) {
                    // The viewer is launched before the button is reset, but the reset happens
                    // whether or not a viewer was found.
                    openFileInExternalApp(documentUri);
                    hideProgress();
                }

                @Override
                public void onError() {
                    Timber.e("Fallback loading error!");
                    hideProgress();
                }
            });
        } else {
            Timber.e("Fallback file failed due to unsupported Origin {%s}", filePresenter.getOrigin());
        }
    }

    /**
     * Rejects both null and Uri.EMPTY before building any intent, and logs instead of opening.
     */
    private void openFileInExternalApp(@Nullable final Uri uri) {
        if (uri != null && !Uri.EMPTY.equals(uri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Grants the receiving app read access to the Uri; setFlags replaces any flags set
            // earlier on this intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the presenter, so only apps registered for that type, such
            // as application/pdf, are offered.
            intent.setDataAndType(uri, filePresenter.getMimeType());

            PackageManager packageManager = getActivity().getPackageManager();
            // Checking resolution first avoids the ActivityNotFoundException that startActivity
            // throws when nothing can handle the intent.
            if (intent.resolveActivity(packageManager) != null) {
                // Passing a null title leaves the chooser with the system's default title.
                startActivity(Intent.createChooser(intent, null));
            } else {
                Timber.e("Unable to open File. Device doesn't have app to handle %s", filePresenter.getMimeType());
            }
        } else {
            Timber.e("Unable to open file in external app. Can't fetch Uri!");
        }
    }

    @Nullable
    private FallbackLoader getFallbackLoader() {
        // Each call builds a new loader for one of the three supported origins; any other origin
        // yields null, which loadFile treats as unsupported.
        switch (filePresenter.getOrigin()) {
            case DATABASE:
                return new DatabaseFallbackLoader();
            case REMOTE:
                return new RemoteFallbackLoader();
            case FILE:
                return new FileFallbackLoader();
            default:
                return null;
        }
    }


    private void showProgress() {
        openButtonTextView.setVisibility(View.GONE);
        openButtonProgressWheel.setVisibility(View.VISIBLE);
        // Clearing the listener makes the button inert until hideProgress attaches a new one.
        openButton.setOnClickListener(null);
    }

}
