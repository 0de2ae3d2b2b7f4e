/*
 * Shows a frameless dialog that either plays an existing video or records a new one with the
 * device camera and then plays it back. onViewCreated picks the mode: a FilePresenter in the
 * arguments starts in PLAY, and none starts in RECORD. The fragment then hands the file presenter
 * or context to a VideoPlayerPresenterImpl built with this fragment as its VideoPlayerView. Each
 * button click is forwarded with the current State, and the VideoPlayerView methods (setState,
 * startPlayer, pausePlayer, startRecording and others) are the entry points that presenter is
 * given. onStop releases the MediaPlayer, the camera and both surface textures and sets
 * isCanceled; onStart rebuilds whichever of them the last State needs.
 */
package co.taltevio.weltalia.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.custom.views.MediaButton;
import co.taltevio.weltalia.custom.views.MediaProgressLayout;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.GalleryParentProvider;
import co.taltevio.weltalia.interfaces.PermissionConsumer;
import co.taltevio.weltalia.interfaces.ViewPagerItem;
import co.taltevio.weltalia.mvp.presenters.VideoPlayerPresenter;
import co.taltevio.weltalia.mvp.presenters.impl.VideoPlayerPresenterImpl;
import co.taltevio.weltalia.mvp.views.VideoPlayerView;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.goldeneye.GoldenEye;
import co.taltevio.goldeneye.InitCallback;
import co.taltevio.goldeneye.Logger;
import co.taltevio.goldeneye.VideoCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class VideoPlayerFragment extends BaseFragment implements VideoPlayerView, ViewPagerItem {

    public static final String TAG = "video player tag";
    /**
     * Argument keys for newInstance; the same keys are read back in onCreate.
     */
    private static final String KEY_FILE_PRESENTER = "file presenter key";
    private static final String KEY_GALLERY_ACTIONS = "gallery actions key";

    @BindView(R.id.ll_bottom_actions)
    LinearLayout llBottomActions;
    @BindView(R.id.btn_play)
    MediaButton btnPlay;
    @BindView(R.id.btn_delete)
    ImageView btnDelete;
    @BindView(R.id.btn_save)
    ImageView btnSave;
    @BindView(R.id.btn_record)
    MediaButton btnRecord;
    @BindView(R.id.texture_view_player)
    TextureView textureViewPlayer;
    @BindView(R.id.texture_view_preview)
    TextureView textureViewPreview;
    @BindView(R.id.top_actions_container)
    LinearLayout llTopActions;
    @BindView(R.id.media_progress_layout)
    MediaProgressLayout mediaProgressLayout;

    /**
     * Last State applied by setState and passed to every presenter call so it can choose the next
     * transition; null until onViewCreated runs.
     */
    private State state;
    private GalleryParent galleryParent;
    /**
     * Created only on demand by initGoldenEye, so a non-null value tells onStart that the camera
     * had been opened before and should be reopened.
     */
    private GoldenEye goldenEye;

    /**
     * Null selects recording mode in onViewCreated; replaced by a presenter for the recorded file
     * once a recording finishes.
     */
    private FilePresenter filePresenter;

    /**
     * Null whenever no prepared player exists: before initVideo succeeds, after a failed prepare
     * and after releasePlayer.
     */
    private MediaPlayer mediaPlayer;

    private VideoPlayerPresenter presenter;

    /**
     * Recording target: initRecorder stores the file it is given, while initPlayer resets it to
     * video.mp4 in the app cache directory.
     */
    private File videoFile;

    /**
     * Last file passed to initPlayer, kept so onStart can reopen the same video after a stop.
     */
    private File playerFile;

    /**
     * True from onStop until the next onStart; while set, initPlayer returns without creating a
     * player.
     */
    private boolean isCanceled = false;

    private GalleryActions galleryActions;

    /**
     * Both values go into the argument bundle, so they survive the fragment being recreated; a
     * null filePresenter yields a recorder instead of a player.
     */
    public static VideoPlayerFragment newInstance(FilePresenter filePresenter, GalleryActions actions) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_FILE_PRESENTER, filePresenter);
        args.putParcelable(KEY_GALLERY_ACTIONS, actions);

        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_video_player;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void finish() {
        galleryParent.backPressed();
    }

    /**
     * Builds the camera helper for the host activity and sends its log messages and errors to
     * Timber at debug level.
     */
    public void initCameraApi() {
        goldenEye = new GoldenEye.Builder(getActivity())
                .setLogger(new Logger() {
                    @Override
                    public void log(@NotNull String message) {
                        Timber.d(message);
                    }

                    @Override
                    public void log(@NotNull Throwable throwable) {
                        Timber.d(throwable);
                    }
                })
                .build();
    }

    @Override
    public void initPlayer(final File file) {
        // Playback mode points the recording target back at the cache file, replacing any path set
        // by initRecorder.
        videoFile = new File(getContext().getCacheDir(), "video.mp4");
        playerFile = file;
        textureViewPlayer.setVisibility(View.VISIBLE);
        textureViewPreview.setVisibility(View.GONE);
        // Skipped while stopped; onStart calls initPlayer again with playerFile once the fragment
        // is visible again.
        if (!isCanceled) {
            // initVideo needs the view's SurfaceTexture, so it runs now only if one exists and
            // otherwise waits for the texture to become available.
            if (textureViewPlayer.isAvailable()) {
                initVideo(file);
            } else {
                textureViewPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        initVideo(file);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false leaves releasing the SurfaceTexture to this fragment,
                        // which onStop does explicitly.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }
        }
    }

    @Override
    public void initRecorder(File videoFile) {
        textureViewPlayer.setVisibility(View.GONE);
        textureViewPreview.setVisibility(View.VISIBLE);
        this.videoFile = videoFile;
        // The camera is opened only when permission is granted; on denial the preview stays empty
        // and nothing else happens.
        permissionHandler.requestPermission(Manifest.permission.CAMERA, new PermissionConsumer() {
            @Override
            public void onPermissionResult(boolean granted) {
                if (granted) initGoldenEye();
            }

            @Override
            public int getRequestCode() {
                return 115;
            }
        });
    }

    @OnClick({R.id.btn_play, R.id.btn_delete, R.id.btn_save, R.id.btn_record})
    public void onClick(View view) {
        // Each handled button hands the current State to the presenter, which decides what the
        // click means in that state.
        switch (view.getId()) {
            case R.id.btn_play:
                presenter.onPlayBtnClick(state);
                break;
            case R.id.btn_record:
                presenter.onRecordBtnClick(state);
                break;
            case R.id.btn_save:
                presenter.onSaveClick(state);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog using the gallery theme.
        setStyle(STYLE_NO_FRAME, R.style.GalleryDialogTheme);
        filePresenter = (FilePresenter) getArguments().getSerializable(KEY_FILE_PRESENTER);
        galleryActions = getArguments().getParcelable(KEY_GALLERY_ACTIONS);
        // Throws in onCreate unless the parent fragment is a GalleryParentProvider, so this
        // fragment must be nested in such a parent.
        initGalleryParent();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // The back key is consumed on ACTION_DOWN and acted on for any other action, so
                // one press triggers backPressed once instead of twice.
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    } else {
                        galleryParent.backPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        // Created after binding so the presenter's first calls from onViewCreated find the views
        // in place.
        presenter = new VideoPlayerPresenterImpl(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Captured before clearing so the rebuild below happens only after a real onStop, not on
        // the first start.
        boolean wasStopped = isCanceled;
        isCanceled = false;
        if (wasStopped) {
            // RECORD reopens the camera only if it was opened before, i.e. permission had been
            // granted; RECORDING restarts nothing, and every other state reopens the last played
            // file.
            if (state == State.RECORD) {
                if (goldenEye != null) initGoldenEye();
            } else if (state != State.RECORDING && playerFile != null) {
                initPlayer(playerFile);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set first so that any initPlayer call before the next onStart is ignored.
        isCanceled = true;
        // A playing video is paused through the presenter, as if the play button were tapped, so
        // the State switches to its paused form before the player is released.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            presenter.onPlayBtnClick(state);
        releasePlayer();
        if (goldenEye != null)
            goldenEye.release();
        if (textureViewPlayer != null && textureViewPlayer.getSurfaceTexture() != null)
            textureViewPlayer.getSurfaceTexture().release();
        if (textureViewPreview != null && textureViewPreview.getSurfaceTexture() != null)
            textureViewPreview.getSurfaceTexture().release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setState runs before the presenter call so the presenter already sees PLAY or RECORD
        // when it starts.
        if (filePresenter != null) {
            setState(State.PLAY);
            presenter.initPlayer(filePresenter);
        } else {
            setState(State.RECORD);
            presenter.initRecorder(getContext());
        }
    }

    @Override
    public void pausePlayer() {
        // Does nothing if no player exists, before initVideo succeeds or after releasePlayer.
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
    }

    @Override
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaProgressLayout.release();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void resetPlayer() {
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        mediaProgressLayout.stop();
    }

    @Override
    public void saveVideo(FilePresenter presenter) {
        // The saved video is handed to the gallery parent as a new file presenter.
        galleryParent.onVideoPresenterAdded(presenter);
    }

    @Override
    public void setState(State state) {
        this.state = state;

        this.btnRecord.setImageSrc(state.recordBtnDrawable);
        // A 0 colour means no colour resource, so the fill is left unchanged instead of being
        // looked up.
        if (state.recordBtnColor != 0)
            this.btnRecord.setFillColor(ContextCompat.getColor(getContext(), state.recordBtnColor));
        this.btnRecord.setTintColor(state.recordBtnImageTint);
        this.btnRecord.setVisibility(state.recordBtnDrawable == 0 ? View.GONE : View.VISIBLE);

        this.btnPlay.setImageSrc(state.playBtnDrawable);
        this.btnPlay.setVisibility(state.bottomActionsVisible && state.playBtnDrawable != 0 ? View.VISIBLE : View.GONE);

        this.llBottomActions.setVisibility(state.bottomActionsVisible ? View.VISIBLE : View.GONE);
        this.btnSave.setVisibility(state.saveVisible ? View.VISIBLE : View.GONE);

        // Delete additionally requires galleryActions to support DELETE for video MIME types;
        // without galleryActions it stays hidden.
        this.btnDelete.setVisibility(
                state.deleteVisible && galleryActions != null && galleryActions.isActionSupported(GalleryActions.Action.DELETE, "video/*")
                        ? View.VISIBLE
                        : View.GONE);

        // The top row is shown only when at least one of its two buttons is visible.
        this.llTopActions.setVisibility(btnSave.getVisibility() == View.VISIBLE || btnDelete.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        this.mediaProgressLayout.setVisibility(state.playBtnDrawable == 0 ? View.GONE : View.VISIBLE);

        // In the two playing states the top row is hidden and a tap on the video toggles the
        // controls through animateLayout.
        if (state.useTapListener) {
            llTopActions.setVisibility(View.GONE);
            textureViewPlayer.setOnTouchListener(touchListener);
        } else {
            textureViewPlayer.setOnTouchListener(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the pager moves this page out of view during playback, it is paused through the
        // presenter so the State stays in step.
        if (!isVisibleToUser && mediaPlayer != null && mediaPlayer.isPlaying())
            presenter.onPlayBtnClick(state);
    }

    @Override
    public void startPlayer() {
        // No-op without a player; otherwise starts playback and the progress display together.
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        mediaProgressLayout.start();
    }

    @Override
    public void startRecording() {
        // Swaps to the camera preview and records into videoFile; errors are only logged.
        textureViewPlayer.setVisibility(View.GONE);
        textureViewPreview.setVisibility(View.VISIBLE);
        goldenEye.startRecording(videoFile, new VideoCallback() {
            @Override
            public void onError(@NotNull Throwable throwable) {
                Timber.d(throwable);
            }

            @Override
            public void onVideoRecorded(@NotNull File file) {
                // The new presenter is built from videoFile, the path that recording was started
                // with.
                filePresenter = FilePresenterFactory.createFromFile(videoFile);
            }
        });
    }

    @Override
    public void stopRecording() {
        goldenEye.stopRecording();
    }

    private void animateLayout() {
        // Toggles the controls, using the play button's visibility as the current shown or hidden
        // flag; showing restores the top row only if save or delete is visible.
        if (btnPlay.getVisibility() == View.VISIBLE) {
            btnPlay.setVisibility(View.GONE);
            llBottomActions.setVisibility(View.GONE);
            llTopActions.setVisibility(View.GONE);
        } else {
            btnPlay.setVisibility(View.VISIBLE);
            llBottomActions.setVisibility(View.VISIBLE);
            llTopActions.setVisibility(btnSave.getVisibility() == View.VISIBLE || btnDelete.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Full display height divided by width; from API 17 the real metrics include system bars, e.g.
     * 1920 by 1080 gives about 1.78.
     */
    private double getAspectRatio() {
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels / (double) metrics.widthPixels;
    }

    /**
     * Lint's permission warning is suppressed because the camera permission is requested in
     * initRecorder before this is first reached.
     */
    @SuppressLint("MissingPermission")
    private void initGoldenEye() {
        if (goldenEye == null)
            initCameraApi();
        // Opens the first camera in the list returned by getAvailableCameras into the preview
        // texture; open failures are only logged.
        goldenEye.open(textureViewPreview, goldenEye.getAvailableCameras().get(0), new InitCallback() {
            @Override
            public void onError(@NotNull Throwable throwable) {
                Timber.d(throwable);
            }
        });
    }

    private void initGalleryParent() {
        if (!(getParentFragment() instanceof GalleryParentProvider))
            throw new RuntimeException("Parent of VideoPlayerFragment is not a GalleryParent.");

        galleryParent = ((GalleryParentProvider) getParentFragment()).provideGalleryParent();
    }

    private void initVideo(File file) {
        try {
            // Plays from a file descriptor onto a Surface wrapping the player texture, and
            // prepares synchronously on the calling thread.
            mediaPlayer = new MediaPlayer();
            Surface s = new Surface(textureViewPlayer.getSurfaceTexture());

            FileInputStream inputStream = new FileInputStream(file);
            mediaPlayer.setDataSource(inputStream.getFD());
            // Keeps the screen on while the video plays.
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setSurface(s);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        } catch (IOException e) {
            // On failure, the unprepared player is released and mediaPlayer is left null.
            Timber.e("Failed to initialize media player.");
            // Covers a failure after the player was created, so no half-built player is left
            // behind.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Sizes the view to the video, rewinds to the start and attaches the player to the progress
     * layout.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            adjustAspectRatio(mp.getVideoWidth(), mp.getVideoHeight());
            mediaPlayer.seekTo(0);
            mediaProgressLayout.setPlayer(mp);
        }

        // Keeps the player's width and sets its height to match the video's aspect ratio.
        private void adjustAspectRatio(int videoWidth, int videoHeight) {
            // For a 1920 by 1080 video the ratio is about 1.78; with a 1080-pixel-wide view the
            // height becomes 607, centred in the parent.
            double aspectRatio = (double) videoWidth / videoHeight;
            textureViewPlayer.setLayoutParams(new FrameLayout.LayoutParams(textureViewPlayer.getWidth(), (int) (textureViewPlayer.getWidth() / aspectRatio), Gravity.CENTER));
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // A completion reported while the user drags the progress bar is ignored; otherwise
            // the presenter decides the next State.
            if (!mediaProgressLayout.isUserDragging())
                presenter.videoCompleted(state);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is consumed and toggles the controls, so one tap toggles once;
            // other events are left to the view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                animateLayout();
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Each row lists record button colour, drawable and tint, play button drawable, then the flags
     * tap listener, bottom actions, save and delete. 0 means no resource: the button is hidden or
     * its colour kept. RECORD to PLAYING_RECORDING cover a new recording, which may be saved; PLAY
     * and PLAYING_VIDEO cover an existing video, which may be deleted.
     */
    public enum State {
        RECORD(android.R.color.white, R.drawable.ic_record, R.color.secondary, 0, false, true, false, false),
        RECORDING(R.color.secondary, R.drawable.ic_stop, android.R.color.white, 0, false, true, false, false),
        RECORDED(0, 0, 0, R.drawable.ic_play, false, true, true, false),
        PLAYING_RECORDING(0, 0, 0, R.drawable.ic_pause, true, false, true, false),
        PLAY(0, 0, 0, R.drawable.ic_play, false, true, false, true),
        PLAYING_VIDEO(0, 0, 0, R.drawable.ic_pause, true, false, false, true);

        @ColorRes
        private final int recordBtnColor;
        @DrawableRes
        private final int recordBtnDrawable;
        @ColorRes
        private final int recordBtnImageTint;
        @DrawableRes
        private final int playBtnDrawable;
        private final boolean useTapListener;
        private final boolean bottomActionsVisible;
        private final boolean saveVisible;
        private final boolean deleteVisible;

        State(@ColorRes int recordBtnColor, @DrawableRes int recordBtnDrawable, @ColorRes int recordBtnImageTint, @DrawableRes int playBtnDrawable, boolean useTapListener, boolean bottomActionsVisible, boolean saveVisible, boolean deleteVisible) {
            this.recordBtnColor = recordBtnColor;
            this.recordBtnDrawable = recordBtnDrawable;
            this.recordBtnImageTint = recordBtnImageTint;
            this.playBtnDrawable = playBtnDrawable;
            this.useTapListener = useTapListener;
            this.bottomActionsVisible = bottomActionsVisible;
            this.saveVisible = saveVisible;
            this.deleteVisible = deleteVisible;
        }
    }
}
