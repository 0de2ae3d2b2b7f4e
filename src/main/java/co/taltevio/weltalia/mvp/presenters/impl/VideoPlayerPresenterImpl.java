/*
 * Drives the video fragment as a state machine for either playing a resource or recording a clip.
 * Recording mode starts with initRecorder, which points a file presenter at a fixed file in the
 * app cache directory. Stopping a recording feeds that presenter back through initPlayer, so the
 * clip can be played and saved. Playback mode starts with initPlayer directly. Each handler sets
 * the next state on the view before calling the recorder or player, and a call from a state
 * without a transition is only logged. The presenter field is shared by loading and saving, so it
 * decides both what the player shows and what is saved.
 */
package co.taltevio.weltalia.mvp.presenters.impl;

import android.content.Context;

import co.taltevio.weltalia.fragments.VideoPlayerFragment;
import co.taltevio.weltalia.mvp.presenters.VideoPlayerPresenter;
import co.taltevio.weltalia.mvp.views.VideoPlayerView;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.VideoLoadListener;
import co.taltevio.weltalia.resource.loader.VideoLoader;
import co.taltevio.weltalia.resource.loader.impl.DatabaseVideoLoader;
import co.taltevio.weltalia.resource.loader.impl.FileVideoLoader;
import co.taltevio.weltalia.resource.loader.impl.RemoteVideoLoader;

import java.io.File;

import timber.log.Timber;

public class VideoPlayerPresenterImpl implements VideoPlayerPresenter {

    /**
     * The name is fixed, so every recording writes the same file in the cache directory.
     */
    public static final String VIDEO_PATH = "video.mp4";
    private final VideoPlayerView view;
    /**
     * Set by initPlayer or initRecorder; it must be set before a recording is stopped or a video
     * is loaded.
     */
    private FilePresenter presenter;

    public VideoPlayerPresenterImpl(VideoPlayerView videoPlayerView) {
        this.view = videoPlayerView;
    }

    @Override
    public void onRecordBtnClick(VideoPlayerFragment.State state) {
        // RECORD to RECORDING starts recording; RECORDING to RECORDED stops it and loads the
        // recorded file for playback.
        switch (state) {
            case RECORD:
                view.setState(VideoPlayerFragment.State.RECORDING);
                view.startRecording();
                break;
            case RECORDING:
                view.setState(VideoPlayerFragment.State.RECORDED);
                view.stopRecording();
                // Relies on initRecorder having set presenter to the recorded file; the same
                // presenter is passed back in.
                initPlayer(presenter);
                break;
            default:
                logStateError("onRecordBtnClick", state);
                break;
        }
    }

    @Override
    public void initPlayer(FilePresenter presenter) {
        this.presenter = presenter;
        loadVideo();
    }

    @Override
    public void initRecorder(Context context) {
        File video = new File(context.getCacheDir(), VIDEO_PATH);
        this.presenter = FilePresenterFactory.createFromFile(video);
        view.initRecorder(video);
    }

    @Override
    public void onPlayBtnClick(VideoPlayerFragment.State state) {
        // Recorded clips toggle between RECORDED and PLAYING_RECORDING, and loaded videos between
        // PLAY and PLAYING_VIDEO.
        switch (state) {
            case RECORDED:
                view.setState(VideoPlayerFragment.State.PLAYING_RECORDING);
                view.startPlayer();
                break;
            case PLAYING_RECORDING:
                view.setState(VideoPlayerFragment.State.RECORDED);
                view.pausePlayer();
                break;
            case PLAY:
                view.setState(VideoPlayerFragment.State.PLAYING_VIDEO);
                view.startPlayer();
                break;
            case PLAYING_VIDEO:
                view.setState(VideoPlayerFragment.State.PLAY);
                view.pausePlayer();
                break;
            default:
                logStateError("onPlayBtnClick", state);
                break;
        }
    }

    @Override
    public void videoCompleted(VideoPlayerFragment.State state) {
        // Completion resets the player and returns to the paused state of the mode that was
        // playing; a completion in any other state is only logged.
        switch (state) {
            case PLAYING_RECORDING:
                view.setState(VideoPlayerFragment.State.RECORDED);
                view.resetPlayer();
                break;
            case PLAYING_VIDEO:
                view.setState(VideoPlayerFragment.State.PLAY);
                view.resetPlayer();
                break;
            default:
                logStateError("videoCompleted", state);
                break;
        }
    }

    @Override
    public void onSaveClick(VideoPlayerFragment.State state) {
        // Saving is accepted only for a recorded clip, whether it is playing or paused; the
        // presenter is handed to the view, which does the saving.
        switch (state) {
            case RECORDED:
            case PLAYING_RECORDING:
                saveVideo();
                break;
            default:
                logStateError("onSaveClick", state);
                break;
        }
    }

    private void logStateError(String event, VideoPlayerFragment.State state) {
        Timber.e("State machine error! %s should not be called from state %s", event, state.name());
    }

    private void saveVideo() {
        view.saveVideo(presenter);
    }

    /**
     * Every loaded location is treated as a filesystem path, whatever the origin, and a failed
     * load is only logged.
     */
    private void loadVideo() {
        final VideoLoader videoLoader = getVideoLoader();
        if (videoLoader != null) {
            videoLoader.loadVideo(presenter.getPresenterData(), new VideoLoadListener() {
                @Override
                public void onVideoLoaded(String uri) {
                    view.initPlayer(new File(uri));
                }

                @Override
                public void onError() {
                    Timber.e("VideoLoader failed to load video.");
                }
            });
        } else {
            Timber.e("Unsupported origin {%s}", presenter.getOrigin());
        }
    }

    /**
     * An origin outside FILE, REMOTE and DATABASE leaves the result null, which loadVideo logs.
     */
    private VideoLoader getVideoLoader() {
        VideoLoader videoLoader = null;
        switch (presenter.getOrigin()) {
            case FILE:
                videoLoader = new FileVideoLoader();
                break;
            case REMOTE:
                videoLoader = new RemoteVideoLoader();
                break;
            case DATABASE:
                videoLoader = new DatabaseVideoLoader();
                break;
        }
        return videoLoader;
    }
}
