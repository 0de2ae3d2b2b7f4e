/*
 * Contract a presenter calls to drive an audio screen: setting the fragment's State, preparing a
 * player from a File or Uri, recording, playback, reset, and finishing with a file.
 */
package co.taltevio.weltalia.mvp.views;

import android.net.Uri;

import co.taltevio.weltalia.fragments.AudioPlayerFragment;

import java.io.File;

public interface AudioPlayerView {

    void setState(AudioPlayerFragment.State state);

    void initPlayer(File audioFile);

    void initPlayer(Uri audioFile);

    void deleteAudio();

    void pauseAudio();

    void startAudioRecording();

    void stopAudioRecording();

    void playAudio();

    void resetPlayer();

    void initRecordingPlayer(File file);

    void initRecorder(File file);

    void resetRecorder(File file);

    void finish(File file);

}
