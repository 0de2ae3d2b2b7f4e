/*
 * Hosts one audio page of a gallery pager. It either records a new clip from the microphone or
 * plays an existing file or Uri, and shows controls that match the current State. A presenter
 * drives the flow: clicks and lifecycle events are forwarded to it along with the current state.
 * It calls back into this view to set up, start, pause or stop the shared MediaRecorder and
 * MediaPlayer fields, and to push a new State whose fields decide which labels, icons, colours and
 * views appear. A finished recording or a delete is reported to the GalleryParent obtained from
 * the parent fragment, which must be a GalleryParentProvider by the time onCreate runs.
 */
package co.taltevio.weltalia.fragments;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.custom.views.AmplitudeView;
import co.taltevio.weltalia.custom.views.MediaButton;
import co.taltevio.weltalia.custom.views.MediaProgressLayout;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.GalleryParentProvider;
import co.taltevio.weltalia.interfaces.ViewPagerItem;
import co.taltevio.weltalia.mvp.presenters.AudioPlayerPresenter;
import co.taltevio.weltalia.mvp.presenters.impl.AudioPlayerPresenterImpl;
import co.taltevio.weltalia.mvp.views.AudioPlayerView;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import timber.log.Timber;

public class AudioPlayerFragment extends BaseFragment implements AudioPlayerView, MediaProgressLayout.OnProgressChangeListener, ViewPagerItem {

    /**
     * Bundle keys under which newInstance stores its arguments and onCreate reads them back; both
     * sides must use the same keys.
     */
    private static final String KEY_FILE_PRESENTER = "file resource key";
    private static final String KEY_GALLERY_ACTIONS = "gallery actions key";
    public static final String TAG = "audio player tag";
    /**
     * Passed straight to setAudioEncodingBitRate, which takes bits per second, so this is 16
     * kilobits per second.
     */
    public static final int BIT_RATE = 16000;
    /**
     * Sampling rate in hertz, handed to setAudioSamplingRate alongside BIT_RATE.
     */
    public static final int SAMPLING_RATE = 44100;

    @BindView(R.id.tv_info)
    TextView tvInfo;

    @BindView(R.id.btn_main)
    MediaButton mainBtn;

    @BindView(R.id.btn_stop)
    MediaButton btnStop;

    @BindView(R.id.btn_retry)
    TextView retryBtn;

    @BindView(R.id.btn_save)
    TextView saveBtn;

    @BindView(R.id.media_player_progress)
    MediaProgressLayout playerProgress;

    @BindView(R.id.amplitude_view)
    AmplitudeView amplitudeView;

    @BindView(R.id.top_actions_container)
    LinearLayout topActionsContainer;

    @BindView(R.id.btn_delete)
    PresenterImageView btnDelete;

    /**
     * Created in onCreate, so it already exists when onCreateView calls init on it.
     */
    AudioPlayerPresenter presenter;

    private GalleryActions galleryActions;
    private FilePresenter filePresenter;

    private GalleryParent galleryParent;

    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    /**
     * Last State pushed through setState; every click and lifecycle callback hands it back so the
     * presenter can decide what the action means. It stays null until setState is first called.
     */
    private State state;

    /**
     * Reports the end of playback to the presenter, but a completion that arrives while the user
     * is dragging the progress bar is ignored.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (!playerProgress.isUserDragging()) {
                presenter.mediaCompleted(state);
            }
        }
    };

    /**
     * Hands each prepared player to the progress layout so the progress display follows that
     * player.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playerProgress.setPlayer(mp);
        }
    };

    /**
     * Set in onStop and cleared in onStart; while it is set, initPlayer(File) returns without
     * building a player.
     */
    private boolean isCanceled = false;

    /**
     * Arguments go into a Bundle rather than constructor parameters so the framework can restore
     * them when it recreates the fragment; the FilePresenter goes in as a Serializable and
     * GalleryActions as a Parcelable.
     */
    public static AudioPlayerFragment newInstance(final FilePresenter source, final GalleryActions galleryActions) {
        final Bundle args = new Bundle();
        args.putSerializable(KEY_FILE_PRESENTER, source);
        args.putParcelable(KEY_GALLERY_ACTIONS, galleryActions);

        final AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // region Lifecycle
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filePresenter = (FilePresenter) getArguments().getSerializable(KEY_FILE_PRESENTER);
        galleryActions = getArguments().getParcelable(KEY_GALLERY_ACTIONS);

        presenter = new AudioPlayerPresenterImpl(this);
        // Throws a RuntimeException at once if the parent fragment cannot supply a GalleryParent.
        initGalleryParent();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding comes first so that any view callback the presenter makes from init, such as
        // setState, finds its views set.
        ButterKnife.bind(this, view);

        presenter.init(filePresenter);
        btnDelete.setVisibility(
                galleryActions != null && galleryActions.isActionSupported(GalleryActions.Action.DELETE, "audio/*") ?
                        View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void initRecorder(File audioFile) {
        // The calls follow the order MediaRecorder requires: audio source, then output format,
        // then encoder and its settings, then output file, and prepare last. An IOException is
        // only logged, which leaves a recorder that was never prepared in the field.
        try {
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
            mediaRecorder.setAudioEncodingBitRate(BIT_RATE);
            mediaRecorder.setAudioSamplingRate(SAMPLING_RATE);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
        } catch (IOException e) {
            Timber.e("Media recorder failed to initialize!");
        }
    }

    @Override
    public void resetRecorder(File audioFile) {
        // A new recorder replaces the old one, which initRecorder releases; the old player is
        // released, but the field keeps pointing at it.
        initRecorder(audioFile);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        playerProgress.stop();
    }

    @Override
    public void resetPlayer() {
        // Pausing and seeking to 0 rewinds without releasing, so playAudio can start the same
        // prepared player again. mediaPlayer must be non-null here.
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        playerProgress.stop();
    }

    @Override
    public void initRecordingPlayer(File audioFile) {
        // Recordings are played from their file the same way as any other file.
        initPlayer(audioFile);
    }

    @Override
    public void initPlayer(File audioFile) {
        // Returns without touching the current player while the fragment is stopped.
        if (isCanceled) {
            return;
        }
        // The previous player is released before it is replaced so its native resources are freed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // Opening the file or preparing can throw IOException, which is only logged; the field
            // then holds a player that is not prepared.
            final FileInputStream fis = new FileInputStream(audioFile);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Timber.e("Media player failed to initialize!");
        }
    }

    @Override
    public void deleteAudio() {
        // Asks the gallery to drop this page's FilePresenter.
        galleryParent.onFilePresenterRemoved(filePresenter);
    }

    @Override
    public void initPlayer(Uri audioUri) {
        // A null Uri leaves the current player as it is.
        if (audioUri != null) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(getContext(), audioUri);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.prepare();
            } catch (IOException e) {
                Timber.e("Media player failed to initialize!");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isCanceled = false;
        // onStop released the recorder that was waiting to record; a new one is prepared.
        if (state == State.RECORD_AUDIO && mediaRecorder == null) {
            presenter.init(filePresenter);
        }
        // Set on every start so progressChanged can show or hide the stop button.
        playerProgress.setOnProgressChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is paused and a recording stopped through the presenter, as the main button
        // does, so the state shown on return matches the kept player; the recording's player is
        // made before isCanceled is set. isPlaying also returns false for a player in an illegal
        // state.
        if ((mediaPlayer != null && isPlaying(mediaPlayer)) || state == State.RECORDING_AUDIO) {
            presenter.onMainClick(state);
        }
        isCanceled = true;

        // Releasing the recorder and setting the field to null lets onStart see from the null
        // field that a new recorder must be prepared.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the pager moves away from this page while audio plays, playback is paused through
        // the same presenter path the main button uses.
        if (!isVisibleToUser && mediaPlayer != null && isPlaying(mediaPlayer)) {
            presenter.onMainClick(state);
        }
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_audio_player;
    }

    @Override
    public void finish(File audioFile) {
        // Wraps the recorded file in a new FilePresenter and hands it to the gallery; this local
        // name shadows the presenter field.
        FilePresenter presenter = FilePresenterFactory.createFromFile(audioFile);
        galleryParent.onAudioPresenterAdded(presenter);
    }

    @Override
    public void startAudioRecording() {
        // Needs a recorder that initRecorder prepared; the amplitude view is given the live
        // recorder itself.
        mediaRecorder.start();
        playerProgress.start();
        amplitudeView.displayAmplitude(mediaRecorder);
    }

    @Override
    public void stopAudioRecording() {
        mediaRecorder.stop();
        playerProgress.stop();
        amplitudeView.stop();
    }

    @Override
    public void playAudio() {
        // Starts from wherever the player was paused or rewound to by resetPlayer, and starts the
        // progress display with it.
        mediaPlayer.start();
        playerProgress.start();
    }

    @Override
    public void pauseAudio() {
        mediaPlayer.pause();
        playerProgress.pause();
    }

    @Override
    public void setState(State state) {
        // The state is stored before the views are updated. setVisibility runs before setContent,
        // and both read only the argument.
        this.state = state;

        setVisibility(state);
        setContent(state);
    }

    @OnClick({R.id.btn_main, R.id.btn_stop, R.id.btn_retry, R.id.btn_save})
    public void onClick(final View view) {
        // All four buttons are ignored while the user drags the progress bar. Any id other than
        // main, stop or retry falls to the default and counts as save.
        if (!playerProgress.isUserDragging()) {
            switch (view.getId()) {
                case R.id.btn_main:
                    presenter.onMainClick(state);
                    break;
                case R.id.btn_stop:
                    presenter.onStopClick(state);
                    break;
                case R.id.btn_retry:
                    presenter.onRetryClick(state);
                    break;
                default:
                    presenter.onSaveClick(state);
            }
        }
    }

    @Override
    public void progressChanged(int position) {
        // The null checks cover calls that arrive after the views are unbound. The stop button
        // shows only for a determinate bar past position 0: position 0, or the indeterminate bar
        // of the two record states, hides it.
        if (playerProgress != null && btnStop != null) {
            if (!(playerProgress.isIndeterminate()) && position > 0) {
                btnStop.setVisibility(View.VISIBLE);
            } else {
                btnStop.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.btn_delete)
    public void onDeleteClick() {
        presenter.onDeleteClick(state);
    }

    // region Private methods
    private boolean isPlaying(MediaPlayer mediaPlayer) {
        // Turns an IllegalStateException from MediaPlayer.isPlaying into false, so callers can
        // test any non-null player without their own try block.
        boolean retVal;
        try {
            retVal = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            retVal = false;
        }
        return retVal;
    }

    private void initGalleryParent() {
        if (!(getParentFragment() instanceof GalleryParentProvider)) {
            throw new RuntimeException("Parent fragment is not instance of GalleryParent!");
        }
        galleryParent = ((GalleryParentProvider) getParentFragment()).provideGalleryParent();
    }

    private void setContent(State state) {
        // A zero resource id means no text: the view keeps its old text, but setVisibility hides
        // it.
        if (state.infoResId != 0) {
            tvInfo.setText(state.infoResId);
        }
        if (state.saveBtnResId != 0) {
            saveBtn.setText(state.saveBtnResId);
        }

        // mainBtnColor is a colour resource id that is resolved to a colour here, while
        // progressTextColor is passed on as the raw resource id.
        mainBtn.setFillColor(ContextCompat.getColor(getContext(), state.mainBtnColor));
        mainBtn.setImageSrc(state.mainBtnIcon);

        playerProgress.setTextColor(state.progressTextColor);
    }

    private void setVisibility(State state) {
        tvInfo.setVisibility(state.infoResId != 0 ? View.VISIBLE : View.GONE);
        playerProgress.setIndeterminate(state.indeterminate);
        retryBtn.setVisibility(state.retryVisible ? View.VISIBLE : View.GONE);
        saveBtn.setVisibility(state.saveBtnResId != 0 ? View.VISIBLE : View.GONE);
        // The bar shows only if the state allows delete and onCreateView made the delete button
        // visible; for example, PLAY_AUDIO with delete unsupported still hides it.
        topActionsContainer.setVisibility(state.deleteVisible && btnDelete.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    // region ENUMS
    public enum State {
        RECORD_AUDIO(R.string.record, R.drawable.ic_mic, true, false, 0, false),
        RECORDING_AUDIO(R.string.pause, R.drawable.ic_pause, true, false, 0, false, R.color.secondary, R.color.secondary),
        PLAY_RECORDING(R.string.listen, R.drawable.ic_play, false, true, R.string.save_media, false),
        PLAYING_RECORDING(R.string.listen, R.drawable.ic_pause, false, true, R.string.save_media, false),
        PLAY_AUDIO(0, R.drawable.ic_play, false, false, 0, true),
        PLAYING_AUDIO(0, R.drawable.ic_pause, false, false, 0, true);

        private final int infoResId;
        private final int mainBtnIcon;
        private boolean indeterminate;
        private final boolean retryVisible;
        private final int saveBtnResId;
        private final int mainBtnColor;
        private final int progressTextColor;
        private final boolean deleteVisible;

        State(@StringRes int infoResId,
              @DrawableRes int mainBtnIcon,
              boolean indeterminate,
              boolean retryVisible,
              @StringRes int saveBtnResId, boolean deleteVisible) {
            this(infoResId, mainBtnIcon, indeterminate, retryVisible, saveBtnResId, deleteVisible,
                    R.color.primary, R.color.text_regular);
        }

        State(@StringRes int infoResId,
              @DrawableRes int mainBtnIcon,
              boolean indeterminate,
              boolean retryVisible,
              @StringRes int saveBtnResId, boolean deleteVisible,
              @ColorRes int mainBtnColor,
              @ColorRes int progressTextColor) {
            this.infoResId = infoResId;
            this.indeterminate = indeterminate;
            this.deleteVisible = deleteVisible;
            this.mainBtnColor = mainBtnColor;
            this.mainBtnIcon = mainBtnIcon;
            this.progressTextColor = progressTextColor;
            this.retryVisible = retryVisible;
            this.saveBtnResId = saveBtnResId;
        }
    }
}
