/*
 * Wraps an ExoMedia VideoView with a play button, seek bar and timer, plus an optional
 * accept/cancel overlay. init inflates layout_video_preview, binds the views and attaches the
 * listeners. preparePreview gives the player a path and its prepared and completion listeners.
 * start plays and posts a repeating task that copies the player position into the seek bar and
 * timer every 16 ms; pause, stop, completion and release remove that task. Completion rewinds to
 * zero and sets shouldRestartPlayer, so the next start replays through restart.
 */
package co.taltevio.weltalia.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.ConfirmationListener;
import co.taltevio.weltalia.interfaces.Playable;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;

import timber.log.Timber;

public class VideoPreviewLayout extends FrameLayout implements Playable {

    public static final int SECONDS_IN_MIN = 60;

    @BindView(R.id.videoPlayer)
    VideoView videoPlayer;

    @BindView(R.id.confirmationContainer)
    View confirmationContainer;

    @BindView(R.id.cancelButton)
    View cancelButton;

    @BindView(R.id.acceptButton)
    View acceptButton;

    @BindView(R.id.controlsContainer)
    View controlsContainer;

    @BindView(R.id.playButton)
    View playButton;

    @BindView(R.id.seekBar)
    SeekBar seekBar;

    @BindView(R.id.timerView)
    TextView timerView;

    /**
     * Receives accept and cancel clicks while the overlay is shown; when null, both buttons do
     * nothing.
     */
    private ConfirmationListener confirmationListener;

    /**
     * Stored so the margin is kept even when the controls cannot take it; init applies it while it
     * is still 0.
     */
    private int bottomMargin;

    private View.OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (confirmationListener != null) {
                confirmationListener.onCancelClicked();
            }
        }
    };

    private View.OnClickListener acceptClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (confirmationListener != null) {
                confirmationListener.onAcceptClicked();
            }
        }
    };

    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            updateTimerView();
            // The duration in milliseconds becomes the seek bar maximum, so bar progress values
            // are player positions in ms and can be passed straight to seekTo.
            seekBar.setMax((int) videoPlayer.getDuration());
        }
    };

    private boolean shouldRestartPlayer = false;

    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            // Read by start, so a replay after the end goes through restart rather than start.
            shouldRestartPlayer = true;
            // Ends the progress loop, then resets the bar, player and timer to the start and shows
            // the controls again.
            removeCallbacks(videoProgressRunnable);
            seekBar.setProgress(0);
            videoPlayer.seekTo(0);
            updateTimerView();
            playButton.setActivated(false);
            showControls();
        }
    };

    private Runnable videoProgressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress((int) videoPlayer.getCurrentPosition());
            updateTimerView();

            // A null handler means the view is detached; the loop then stops rescheduling itself.
            if (getHandler() != null) {
                // Aiming for 60 FPS.
                getHandler().postDelayed(this, 16);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Playback state captured when a drag begins, so dragging over a paused video leaves it
        // paused.
        public boolean wasPlayingVideo = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. Progress set by the repeating task also triggers this callback
            // and is ignored here.
            if (fromUser) {
                videoPlayer.seekTo(progress);
                updateTimerView();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            wasPlayingVideo = videoPlayer.isPlaying();
            // Pauses for the duration of the drag; if the video was not playing, pause only logs.
            pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlayingVideo) {
                start();
            }
        }
    };

    public VideoPreviewLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoPreviewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private View.OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    };

    public void hideConfirmationView() {
        // Clearing the listener as well means any later click on the hidden buttons is ignored.
        confirmationListener = null;
        confirmationContainer.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap toggles the controls only while playing; when paused they stay visible. Returning
        // true for every event consumes the gesture, including ACTION_DOWN, which is what lets
        // ACTION_UP reach this method.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (videoPlayer.isPlaying()) {
                toggleControlsVisibility();
            }
        }
        return true;
    }

    @Override
    public void pause() {
        // Without a video URI there is nothing to pause; start and stop use the same guard.
        if (!isVideoPlayerInitialized()) {
            Timber.e("Pause ignored. Video not initialized.");
            return;
        }

        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
            playButton.setActivated(false);
            showControls();
            if (getHandler() != null) {
                getHandler().removeCallbacks(videoProgressRunnable);
            }
        } else {
            Timber.w("VideoPlayer is in idle state.");
        }
    }

    public void preparePreview(@NonNull File video) {
        preparePreview(video.getPath());
    }

    public void preparePreview(@NonNull String video) {
        // Once a path is set, isVideoPlayerInitialized sees a URI and start, pause and stop are no
        // longer ignored; playback itself waits for start.
        videoPlayer.setVideoPath(video);
        videoPlayer.setOnCompletionListener(completionListener);
        videoPlayer.setOnPreparedListener(preparedListener);
    }

    @Override
    public void release() {
        // Removes the loop before releasing the player, so no later tick reads the released
        // player.
        if (getHandler() != null) {
            getHandler().removeCallbacks(videoProgressRunnable);
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    public void setControlsBottomMargin(@Px int bottomMargin) {
        this.bottomMargin = bottomMargin;

        if (controlsContainer != null) {
            ViewGroup.LayoutParams layoutParams = controlsContainer.getLayoutParams();

            // Margins can only be set when the params support them; otherwise the value is just
            // stored.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, bottomMargin);
                controlsContainer.setLayoutParams(mlp);
            }
        }
    }

    public void showConfirmationView(ConfirmationListener confirmationListener) {
        this.confirmationListener = confirmationListener;
        confirmationContainer.setVisibility(VISIBLE);
    }

    @Override
    public void start() {
        if (!isVideoPlayerInitialized()) {
            Timber.e("Start ignored. Video not initialized.");
            return;
        }

        if (!videoPlayer.isPlaying()) {
            // After completion the video is replayed through restart. The flag is cleared so later
            // starts resume normally.
            if (shouldRestartPlayer) {
                shouldRestartPlayer = false;
                videoPlayer.restart();
            } else {
                videoPlayer.start();
            }
            hideControls();

            if (getHandler() != null) {
                // post without a delay gives an immediate first update, and the task then repeats
                // every 16 ms.
                getHandler().post(videoProgressRunnable);
            }

            playButton.setActivated(true);
        } else {
            Timber.w("VideoPlayer is already playing.");
        }
    }

    @Override
    public void stop() {
        if (!isVideoPlayerInitialized()) {
            Timber.e("Stop ignored. Video not initialized.");
            return;
        }

        if (videoPlayer.isPlaying()) {
            // Unlike pause, this calls stopPlayback, and shouldRestartPlayer is left as it is.
            videoPlayer.stopPlayback();
            playButton.setActivated(false);
            showControls();
            if (getHandler() != null) {
                getHandler().removeCallbacks(videoProgressRunnable);
            }
        } else {
            Timber.w("VideoPlayer is in idle state.");
        }
    }

    public void updateInsets(int top, int bottom) {
        // Only the bottom inset is applied, as the bottom margin of the controls.
        setControlsBottomMargin(bottom);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    private void hideControls() {
        playButton.setVisibility(GONE);
        controlsContainer.setVisibility(GONE);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_preview, this, true);
        ButterKnife.bind(this);
        // Listeners are attached here because the bound fields are set only after inflate and
        // bind.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        playButton.setOnClickListener(playClickListener);
        acceptButton.setOnClickListener(acceptClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        setControlsBottomMargin(bottomMargin);
    }

    private boolean isVideoPlayerInitialized() {
        // Setting a path through preparePreview is what gives the player a URI.
        return videoPlayer != null && videoPlayer.getVideoUri() != null;
    }

    private void showControls() {
        playButton.setVisibility(VISIBLE);
        controlsContainer.setVisibility(VISIBLE);
    }

    private void toggleControlsVisibility() {
        // The play button's visibility stands for the visibility state of both controls.
        if (playButton.getVisibility() == VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void updateTimerView() {
        if (timerView != null) {
            // The player's position and duration in ms are formatted together by StringUtils.
            timerView.setText(StringUtils.getFormattedMediaDuration(getContext(), videoPlayer.getCurrentPosition(), videoPlayer.getDuration()));
        }
    }
}
