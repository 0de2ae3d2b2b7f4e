/*
 * Previews an audio file presenter. It inflates its layout and binds the preview view, then picks
 * a loader by the presenter's origin and hands the loaded file path to the preview layout. Loading
 * reports back asynchronously through AudioLoadListener. A missing presenter, an unsupported
 * origin or a load error is only logged and leaves the preview unprepared.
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
import co.taltevio.weltalia.resource.AudioLoadListener;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.loader.AudioLoader;
import co.taltevio.weltalia.resource.loader.impl.DatabaseAudioLoader;
import co.taltevio.weltalia.resource.loader.impl.FileAudioLoader;
import co.taltevio.weltalia.resource.loader.impl.RemoteAudioLoader;
import co.taltevio.weltalia.views.AudioPreviewLayout;

import java.io.File;

import timber.log.Timber;

/**
 * Silences the lint check for fragments without a no-argument constructor, since the fragment
 * manager, callback and presenter arrive through this constructor.
 */
@SuppressLint("ValidFragment")
public class AudioPresenterPreviewDialog extends PresenterPreviewDialog {

    @BindView(R.id.audioPreviewLayout)
    AudioPreviewLayout audioPreviewLayout;

    public AudioPresenterPreviewDialog(final FragmentManager fragmentManager, final Callback callback, final FilePresenter filePresenter) {
        super(fragmentManager, callback, filePresenter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_audio_presenter_preview, container, false);
        // Binding here fills audioPreviewLayout before onViewCreated starts the load whose
        // callback uses it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // filePresenter is held by the superclass; without it there is nothing to load, so the
        // method logs and returns.
        if (filePresenter == null) {
            Timber.e("AudioPresenterPreviewDialog error - FilePresenter is null!");
            return;
        }
        final AudioLoader audioLoader = getAudioLoader();
        if (audioLoader != null) {
            audioLoader.loadAudio(filePresenter.getPresenterData(), new AudioLoadListener() {
                @Override
                public void onAudioLoaded(final String path) {
                    // The loader reports a file system path, and the presenter's file name is
                    // passed alongside it.
                    audioPreviewLayout.preparePreview(new File(path), filePresenter.getFileName());
                }

                @Override
                public void onError() {
                    Timber.e("Audio loading error!");
                }
            });
        } else {
            Timber.e("Audio loading failed because of unsupported Origin {%s}", filePresenter.getOrigin());
        }
    }

    /**
     * Maps each supported origin to a new loader instance; any other origin leaves the result
     * null, which onViewCreated logs.
     */
    @Nullable
    private AudioLoader getAudioLoader() {
        AudioLoader audioLoader = null;
        switch (filePresenter.getOrigin()) {
            case DATABASE: {
                audioLoader = new DatabaseAudioLoader();
                break;
            }
            case FILE: {
                audioLoader = new FileAudioLoader();
                break;
            }
            case REMOTE: {
                audioLoader = new RemoteAudioLoader();
                break;
            }
        }
        return audioLoader;
    }
}
