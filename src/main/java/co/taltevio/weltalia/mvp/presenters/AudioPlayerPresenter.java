/*
 * Contract for an audio player's presenter: init binds it to a FilePresenter, and each click or
 * completion event passes the fragment's current State.
 */
package co.taltevio.weltalia.mvp.presenters;

import co.taltevio.weltalia.fragments.AudioPlayerFragment;
import co.taltevio.weltalia.resource.FilePresenter;

public interface AudioPlayerPresenter {

    void init(FilePresenter presenter);

    void onMainClick(AudioPlayerFragment.State state);

    void onStopClick(AudioPlayerFragment.State state);

    void onRetryClick(AudioPlayerFragment.State state);

    void onSaveClick(AudioPlayerFragment.State state);

    void mediaCompleted(AudioPlayerFragment.State state);

    void onDeleteClick(AudioPlayerFragment.State state);
}
