/*
 * A vertical audio preview panel with a play toggle, a seek bar, an elapsed/total timer and
 * optional retry and save buttons. preparePreview must run first. It builds a MediaPlayer and
 * prepares it synchronously; the prepared listener then sets the seek bar range in milliseconds.
 * While the play button has playback running, a runnable reposts itself every 16 ms on the view's
 * handler to refresh the timer and seek bar. Pausing with the button, reaching the end, or calling
 * preparePreview again stops that loop. Retry and save reach a ConfirmationListener only after
 * showConfirmationView.
 */
package co.taltevio.weltalia.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.ConfirmationListener;
import co.taltevio.weltalia.interfaces.Playable;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class AudioPreviewLayout extends LinearLayout implements Playable {

    @BindView(R.id.playButton)
    View playButton;

    @BindView(R.id.seekBar)
    SeekBar seekBar;

    @BindView(R.id.timerView)
    TextView timerView;

    @BindView(R.id.fileNameView)
    TextView fileNameView;

    @BindView(R.id.retryButton)
    View retryButton;

    @BindView(R.id.saveButton)
    View saveButton;

    private MediaPlayer mediaPlayer;
    private ConfirmationListener confirmationListener;

    public AudioPreviewLayout(Context context) {
        super(context);
        init();
    }

    public AudioPreviewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The inflated children are attached to this layout. ButterKnife.bind must therefore
        // follow the inflate, and the listener wiring below needs the bound fields.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_audio_preview, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
        ButterKnife.bind(this);

        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        playButton.setOnClickListener(playClickListener);

        // Save maps to onAcceptClicked and retry to onCancelClicked. Both do nothing while no
        // listener is set, which is the state until showConfirmationView is called.
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmationListener != null) {
                    confirmationListener.onAcceptClicked();
                }
            }
        });

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmationListener != null) {
                    confirmationListener.onCancelClicked();
                }
            }
        });
    }

    /**
     * prepare() blocks until the file can play. An IOException from setDataSource or prepare is
     * only logged. The new player stays in mediaPlayer either way, so the null check in
     * ensureMediaPlayerInitialized still passes.
     */
    public void preparePreview(@NonNull File recordingFile, String filename) {
        try {
            // A new player is created on every call. A player set up earlier is released first.
            if (mediaPlayer != null) {
                // The refresh loop is removed first so it does not keep ticking across the switch
                // to a new player.
                removeCallbacks(updatePlayerViewRunnable);
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            fileNameView.setText(filename);
            mediaPlayer.setDataSource(recordingFile.getPath());
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.prepare();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    @Override
    public void start() {
        // start, stop and pause throw IllegalStateException before preparePreview. When the player
        // is already in the requested state they log a warning and change nothing. Unlike the play
        // button, start neither activates the button nor starts the refresh loop.
        ensureMediaPlayerInitialized();
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else {
            Timber.w("MediaPlayer is already playing content!");
        }
    }

    @Override
    public void stop() {
        ensureMediaPlayerInitialized();
        if (mediaPlayer.isPlaying()) {
            // After MediaPlayer.stop the player has to be prepared again before it can start, and
            // here only preparePreview does that.
            mediaPlayer.stop();
        } else {
            Timber.w("MediaPlayer is currently not playing.");
        }
    }

    @Override
    public void pause() {
        ensureMediaPlayerInitialized();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            Timber.w("MediaPlayer is currently not playing.");
        }
    }

    private void ensureMediaPlayerInitialized() {
        if (mediaPlayer == null) {
            throw new IllegalStateException("Prepare preview before trying to start it! Use preparePreview() method.");
        }
    }

    @Override
    public void release() {
        // After this, mediaPlayer is null. A second release, any Playable call, or a seek bar drag
        // then needs preparePreview first.
        ensureMediaPlayerInitialized();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * hideConfirmationView reverses this. It clears the listener and sets the buttons to GONE, so
     * they take no layout space.
     */
    public void showConfirmationView(ConfirmationListener listener) {
        confirmationListener = listener;
        retryButton.setVisibility(VISIBLE);
        saveButton.setVisibility(VISIBLE);
    }

    public void hideConfirmationView() {
        confirmationListener = null;
        retryButton.setVisibility(GONE);
        saveButton.setVisibility(GONE);
    }

    private void updateSeekBar(MediaPlayer mediaPlayer) {
        // Progress is in milliseconds, matching the maximum set from getDuration in
        // preparedListener. The null check covers calls made after unbind has cleared the bound
        // fields.
        if (seekBar != null) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
        }
    }

    private void updateTimerView(MediaPlayer mediaPlayer) {
        if (timerView != null) {
            timerView.setText(StringUtils.getFormattedMediaDuration(getContext(), mediaPlayer.getCurrentPosition(),
                    mediaPlayer.getDuration()));
        }
    }

    /**
     * 16 ms is about one refresh per frame at 60 frames per second. getHandler returns null once
     * the view is detached, which ends the loop.
     */
    private Runnable updatePlayerViewRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimerView(mediaPlayer);
            updateSeekBar(mediaPlayer);
            if (getHandler() != null) {
                getHandler().postDelayed(this, 16);
            }
        }
    };

    /**
     * wasMediaPlaying records the playback state when a drag starts. A drag pauses playback and
     * resumes it only if it was running. Only user-made progress changes seek, so setProgress from
     * updateSeekBar does not cause a seek back.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public boolean wasMediaPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mediaPlayer.seekTo(progress);
                updateTimerView(mediaPlayer);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            wasMediaPlaying = mediaPlayer.isPlaying();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasMediaPlaying) {
                mediaPlayer.start();
            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (seekBar != null) {
                seekBar.setMax(mp.getDuration());
            }
            updateTimerView(mp);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            // At the end of the track, playback is paused and rewound to 0, the refresh loop is
            // stopped and the button is deactivated. The seek bar and timer are then redrawn once
            // to show position 0.
            mp.pause();
            mediaPlayer.seekTo(0);
            removeCallbacks(updatePlayerViewRunnable);

            if (playButton != null) {
                playButton.setActivated(false);
            }

            updateSeekBar(mp);
            updateTimerView(mp);
        }
    };

    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The toggle follows the player's current state, and the button's activated flag
            // mirrors it. mediaPlayer and getHandler are used without checks, so this relies on
            // preparePreview having run and the view being attached.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setActivated(false);
                getHandler().removeCallbacks(updatePlayerViewRunnable);
            } else {
                mediaPlayer.start();
                playButton.setActivated(true);
                getHandler().post(updatePlayerViewRunnable);
            }
        }
    };
}
