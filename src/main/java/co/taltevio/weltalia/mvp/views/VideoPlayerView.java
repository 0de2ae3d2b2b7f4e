/*
 * Contract a presenter calls to drive a video screen: recording, playback, player setup and
 * release, state changes, and saving the result as a FilePresenter.
 */
package co.taltevio.weltalia.mvp.views;

import co.taltevio.weltalia.fragments.VideoPlayerFragment;
import co.taltevio.weltalia.resource.FilePresenter;

import java.io.File;

public interface VideoPlayerView {

    void saveVideo(FilePresenter file);

    void resetPlayer();

    void pausePlayer();

    void startRecording();

    void stopRecording();

    void startPlayer();

    void setState(VideoPlayerFragment.State state);

    void initPlayer(File file);

    void initRecorder(File file);

    void finish();

    void releasePlayer();
}
