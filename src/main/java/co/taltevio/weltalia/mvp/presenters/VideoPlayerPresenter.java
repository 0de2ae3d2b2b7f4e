/*
 * Contract for a video presenter with two set-up calls, initPlayer on a FilePresenter and
 * initRecorder on a Context, plus click and completion events that each pass the fragment's State.
 */
package co.taltevio.weltalia.mvp.presenters;

import android.content.Context;

import co.taltevio.weltalia.fragments.VideoPlayerFragment;
import co.taltevio.weltalia.resource.FilePresenter;

public interface VideoPlayerPresenter {

    void initPlayer(FilePresenter presenter);

    void initRecorder(Context context);

    void onPlayBtnClick(VideoPlayerFragment.State state);

    void onRecordBtnClick(VideoPlayerFragment.State state);

    void onSaveClick(VideoPlayerFragment.State state);

    void videoCompleted(VideoPlayerFragment.State state);
}
