/*
 * Drives the audio fragment as a state machine in one of two modes, chosen at init: playing an
 * existing resource through a loader picked by its origin, or recording into a new temporary file
 * that can be replayed, re-recorded and saved. Each click or completion handler reads the view's
 * current state, sets the next state on the view and then issues the matching player or recorder
 * command. A call from a state with no transition is only logged. In record mode the file field is
 * shared by recording, retry and save, so it holds the take currently being recorded or replayed.
 */
package co.taltevio.weltalia.mvp.presenters.impl;

import android.net.Uri;

import co.taltevio.weltalia.fragments.AudioPlayerFragment;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.mvp.presenters.AudioPlayerPresenter;
import co.taltevio.weltalia.mvp.views.AudioPlayerView;
import co.taltevio.weltalia.resource.AudioLoadListener;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.Origin;
import co.taltevio.weltalia.resource.loader.AudioLoader;
import co.taltevio.weltalia.resource.loader.impl.DatabaseAudioLoader;
import co.taltevio.weltalia.resource.loader.impl.FileAudioLoader;
import co.taltevio.weltalia.resource.loader.impl.RemoteAudioLoader;

import java.io.File;

import timber.log.Timber;

public class AudioPlayerPresenterImpl implements AudioPlayerPresenter {
    private AudioPlayerView view;
    private FilePresenter presenter;
    /**
     * Recording target for record mode; it stays null in playback mode, where audio comes through
     * the file presenter instead.
     */
    private File file;

    public AudioPlayerPresenterImpl(AudioPlayerView audioPlayerView) {
        this.view = audioPlayerView;
    }

    @Override
    public void init(FilePresenter presenter) {
        // A non-null presenter selects playback mode and starts loading its audio; a null one
        // selects record mode, with a fresh temporary file handed to the recorder.
        if (presenter != null) {
            this.presenter = presenter;
            loadAudio();
            view.setState(AudioPlayerFragment.State.PLAY_AUDIO);
        } else {
            file = FileHelper.createNewTmpFile("audio/*");
            view.initRecorder(file);
            view.setState(AudioPlayerFragment.State.RECORD_AUDIO);
        }
    }

    @Override
    public void onMainClick(AudioPlayerFragment.State state) {
        // Record mode runs RECORD_AUDIO to RECORDING_AUDIO to PLAY_RECORDING, after which clicks
        // toggle between PLAY_RECORDING and PLAYING_RECORDING; playback mode only toggles between
        // PLAY_AUDIO and PLAYING_AUDIO.
        switch (state) {
            case RECORD_AUDIO:
                view.setState(AudioPlayerFragment.State.RECORDING_AUDIO);
                view.startAudioRecording();
                break;
            case RECORDING_AUDIO:
                view.setState(AudioPlayerFragment.State.PLAY_RECORDING);
                view.stopAudioRecording();
                // Recording is stopped before the player is pointed at the same file the recorder
                // wrote.
                view.initRecordingPlayer(file);
                break;
            case PLAY_RECORDING:
                view.setState(AudioPlayerFragment.State.PLAYING_RECORDING);
                view.playAudio();
                break;
            case PLAYING_RECORDING:
                view.setState(AudioPlayerFragment.State.PLAY_RECORDING);
                view.pauseAudio();
                break;
            case PLAY_AUDIO:
                view.setState(AudioPlayerFragment.State.PLAYING_AUDIO);
                view.playAudio();
                break;
            case PLAYING_AUDIO:
                view.setState(AudioPlayerFragment.State.PLAY_AUDIO);
                view.pauseAudio();
                break;
            default:
                logStateError("onMainClick", state);
                break;
        }
    }

    @Override
    public void onStopClick(AudioPlayerFragment.State state) {
        // Stop resets the player and lands on the paused state of the current mode, whether or not
        // it was playing.
        switch (state) {
            case PLAY_RECORDING:
            case PLAYING_RECORDING:
                view.resetPlayer();
                view.setState(AudioPlayerFragment.State.PLAY_RECORDING);
                break;
            case PLAY_AUDIO:
            case PLAYING_AUDIO:
                view.resetPlayer();
                view.setState(AudioPlayerFragment.State.PLAY_AUDIO);
                break;
            default:
                logStateError("onStopClick", state);
                break;
        }
    }

    @Override
    public void onRetryClick(AudioPlayerFragment.State state) {
        switch (state) {
            case PLAY_RECORDING:
            case PLAYING_RECORDING:
                // Retry discards the take by switching the field to a new temporary file before
                // resetting the recorder, so both the next recording and a later save use the new
                // file.
                file = FileHelper.createNewTmpFile("audio/*");
                view.resetRecorder(file);
                view.setState(AudioPlayerFragment.State.RECORD_AUDIO);
                break;
            default:
                logStateError("onRetryClick", state);
                break;
        }

    }

    @Override
    public void onSaveClick(AudioPlayerFragment.State state) {
        switch (state) {
            case PLAY_RECORDING:
            case PLAYING_RECORDING:
                // Playback is paused before saving; the local variable shadows the field and holds
                // the copy returned by FileHelper.saveFile.
                view.pauseAudio();
                File file = FileHelper.saveFile(this.file);
                // A null result leaves the fragment open in its current state instead of
                // finishing.
                if (file != null) {
                    view.finish(file);
                }
                break;
            default:
                logStateError("onSaveClick", state);
                break;
        }
    }

    @Override
    public void mediaCompleted(AudioPlayerFragment.State state) {
        // Completion resets the player and returns to the paused state of the mode that was
        // playing.
        switch (state) {
            case PLAYING_RECORDING:
                view.setState(AudioPlayerFragment.State.PLAY_RECORDING);
                view.resetPlayer();
                break;
            case PLAYING_AUDIO:
                view.setState(AudioPlayerFragment.State.PLAY_AUDIO);
                view.resetPlayer();
                break;
            case RECORDING_AUDIO:
                // Ignored in this state.
                break;
            default:
                logStateError("mediaCompleted", state);
                break;
        }
    }

    @Override
    public void onDeleteClick(AudioPlayerFragment.State state) {
        switch (state) {
            // Deletion is only accepted for loaded audio, not for an unsaved recording.
            case PLAY_AUDIO:
            case PLAYING_AUDIO:
                view.deleteAudio();
                break;
            default:
                logStateError("onDeleteClick", state);
                break;
        }
    }

    private void logStateError(String event, AudioPlayerFragment.State state) {
        Timber.e("State machine error! %s should not be called from %s", event, state.name());
    }

    /**
     * Picks a loader from the presenter's origin and hands it the presenter data; the callback
     * passes the loaded location to the view's player. A failed load is only logged, and no
     * initPlayer call is made.
     */
    private void loadAudio() {
        final AudioLoader audioLoader = getAudioLoader();
        if (audioLoader != null) {
            audioLoader.loadAudio(presenter.getPresenterData(), new AudioLoadListener() {
                @Override
                public void onAudioLoaded(String uri) {
                    // The FILE origin yields a filesystem path, which is wrapped as a File; every
                    // other origin yields a string that is parsed as an Android Uri.
                    if (Origin.FILE == presenter.getOrigin()) {
                        view.initPlayer(new File(uri));
                    } else {
                        view.initPlayer(Uri.parse(uri));
                    }
                }

                @Override
                public void onError() {
                    Timber.e("Audio loader failed to load audio.");
                }
            });
        } else {
            Timber.e("Unsupported origin {%s}", presenter.getOrigin());
        }
    }

    /**
     * Returns null for any origin other than FILE, DATABASE and REMOTE; loadAudio logs that case
     * and loads nothing.
     */
    private AudioLoader getAudioLoader() {
        AudioLoader audioLoader = null;
        switch (presenter.getOrigin()) {
            case FILE:
                audioLoader = new FileAudioLoader();
                break;
            case DATABASE:
                audioLoader = new DatabaseAudioLoader();
                break;
            case REMOTE:
                audioLoader = new RemoteAudioLoader();
                break;
            default:
        }
        return audioLoader;
    }
}
