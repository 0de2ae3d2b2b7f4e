/*
 * Plays a preview of a video presenter. Once the view exists, a loader chosen by the presenter's
 * origin fetches the video and passes its full file name to the preview layout. Window insets from
 * the base dialog are passed to the same layout. The dialog never clears the base failure flag, so
 * any dismissal fails the script callback.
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
import co.taltevio.weltalia.resource.VideoLoadListener;
import co.taltevio.weltalia.resource.loader.VideoLoader;
import co.taltevio.weltalia.resource.loader.impl.DatabaseVideoLoader;
import co.taltevio.weltalia.resource.loader.impl.FileVideoLoader;
import co.taltevio.weltalia.resource.loader.impl.RemoteVideoLoader;
import co.taltevio.weltalia.views.VideoPreviewLayout;

import timber.log.Timber;

@SuppressLint("ValidFragment")
public class VideoPresenterPreviewDialog extends PresenterPreviewDialog {

    @BindView(R.id.videoPreviewLayout)
    VideoPreviewLayout videoPreviewLayout;


    public VideoPresenterPreviewDialog(final FragmentManager fragmentManager, final Callback callback, final FilePresenter filePresenter) {
        super(fragmentManager, callback, filePresenter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_video_presenter_preview, container, false);
        // Binding in onCreateView sets videoPreviewLayout before the base onViewCreated installs
        // the insets listener.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadResource();
    }

    @Nullable
    private VideoLoader getVideoLoader() {
        // Each call builds a new loader for one of three origins; any other origin gives null.
        switch (filePresenter.getOrigin()) {
            case DATABASE:
                return new DatabaseVideoLoader();
            case REMOTE:
                return new RemoteVideoLoader();
            case FILE:
                return new FileVideoLoader();
            default:
                return null;
        }
    }

    private void loadResource() {
        final VideoLoader videoLoader = getVideoLoader();
        // With no loader, only an error is logged and the preview stays empty.
        if (videoLoader != null) {
            videoLoader.loadVideo(filePresenter.getPresenterData(), new VideoLoadListener() {
                @Override
                public void onError() {
                    // Load errors are only logged; the dialog stays open with nothing to play.
                    Timber.e("VideoLoader failed to load resource.");
                }

                @Override
                public void onVideoLoaded(final String fullFileName) {
                    videoPreviewLayout.preparePreview(fullFileName);

                }
            });
        } else {
            Timber.e("Unsupported Origin {%s}", filePresenter.getOrigin());
        }
    }

    @Override
    protected void updateInsets(final int topInset, final int bottomInset) {
        // Safe to call once insets arrive, because videoPreviewLayout was bound in onCreateView
        // before the base listener was attached.
        videoPreviewLayout.updateInsets(topInset, bottomInset);
    }

}
