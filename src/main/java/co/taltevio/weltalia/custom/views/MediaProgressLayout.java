/*
 * Shows a media playback position as a seek bar plus a time label, and keeps both in step with a
 * MediaPlayer or, in indeterminate mode, with a Stopwatch. After start(), a runnable reposts
 * itself on this view, reads the current position and pushes it through updateView to the
 * listener, the bar and the label. The seek bar listener pauses the player while the user drags
 * and seeks when the drag ends. The shared userDragging flag keeps ticks from overwriting the
 * dragged position.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.Stopwatch;

public class MediaProgressLayout extends LinearLayout
{

	/**
	 * Delay in milliseconds between ticks, roughly one frame at 60 fps.
	 */
	private static final long TICK_TIME = 16L;

	private boolean indeterminate = false;

	@BindView(R.id.progress_bar) AppCompatSeekBar progressBar;
	@BindView(R.id.tv_progress) MediaProgressTextView tvProgress;


	private OnProgressChangeListener listener;
	private MediaPlayer player;
	private Stopwatch stopwatch = new Stopwatch();

	/**
	 * Set on touch start and cleared on touch end; while true, ticks skip updateView.
	 */
	private boolean userDragging = false;

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		// Remembers whether a drag interrupted playback, so that playback resumes only in that
		// case.
		private boolean playerPlaying = false;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags refresh the label here; programmatic setProgress calls already
			// update it in updateView.
			if (fromUser) {
				tvProgress.updateText(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			if (player != null && player.isPlaying()) {
				player.pause();
				playerPlaying = true;
			}
			userDragging = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if (player != null) {
				// Progress is in milliseconds because setPlayer set the bar maximum to the player
				// duration.
				player.seekTo(seekBar.getProgress());
				if (playerPlaying) {
					player.start();
					playerPlaying = false;
				}
			}
			userDragging = false;
		}
	};

	public MediaProgressLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public MediaProgressLayout(Context context)
	{
		this(context, null);
	}

	/**
	 * Calling start without a matching pause or stop posts a second self-reposting tick.
	 */
	public void start()
	{
		stopwatch.start();
		post(tickRunnable);
	}

	/**
	 * Resets the display to zero after halting ticks, unlike pause, which leaves the last position
	 * shown.
	 */
	public void stop()
	{
		stopwatch.stop();
		removeCallbacks(tickRunnable);
		updateView(0);
	}

	public void pause()
	{
		removeCallbacks(tickRunnable);
	}

	/**
	 * The player must be non-null, since its duration is read at once for both the label and the
	 * bar maximum.
	 */
	public void setPlayer(MediaPlayer player)
	{
		this.player = player;
		tvProgress.setDuration(player.getDuration());
		progressBar.setMax(player.getDuration());
		updateView(0);
	}

	/**
	 * Drops the player and listener references so later ticks or drags cannot reach them.
	 */
	public void release()
	{
		player = null;
		listener = null;
		stopwatch.stop();
		removeCallbacks(tickRunnable);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener)
	{
		this.listener = listener;
	}

	public boolean isIndeterminate()
	{
		return indeterminate;
	}

	/**
	 * Acts only on an actual change; switching hides or shows the bar and resets the display to
	 * zero.
	 */
	public void setIndeterminate(boolean indeterminate)
	{
		if (this.indeterminate != indeterminate) {
			this.indeterminate = indeterminate;
			tvProgress.setIndeterminate(indeterminate);
			showProgressbar(!indeterminate);
			updateView(0);
		}
	}

	public void showProgressbar(boolean visible)
	{
		progressBar.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTextColor(@ColorRes int colorRes)
	{
		tvProgress.setTextColor(ContextCompat.getColor(getContext(), colorRes));
	}


	public boolean isUserDragging()
	{
		return userDragging;
	}

	private void init(AttributeSet attrs)
	{
		// Inflation must come before binding, or ButterKnife would not find progress_bar and
		// tv_progress.
		LayoutInflater.from(getContext()).inflate(R.layout.media_player_progress, this, true);
		ButterKnife.bind(this);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MediaProgressLayout);
			// Index 0 is the progress drawable and index 1 the text color resource, with -1
			// meaning no color was given.
			Drawable drawable = a.getDrawable(0);
			int textColor = a.getResourceId(1, -1);
			if (textColor != -1) {
				tvProgress.setTextColor(ContextCompat.getColor(getContext(), textColor));
			}
			if (drawable != null) {
				progressBar.setProgressDrawable(drawable);
			}
			a.recycle();
		}
		progressBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}


	/**
	 * Reposts itself after every run, so it keeps ticking until removeCallbacks is called.
	 */
	private Runnable tickRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (!userDragging) {
				int millis = getMillis();
				updateView(millis);
			}
			postDelayed(this, TICK_TIME);
		}
	};

	/**
	 * The listener hears every update, but the bar is left alone in indeterminate mode, where it
	 * is hidden.
	 */
	private void updateView(int progress)
	{
		if (listener != null) {
			listener.progressChanged(progress);
		}
		if (!indeterminate) {
			progressBar.setProgress(progress);
		}
		tvProgress.updateText(progress);
	}

	/**
	 * Indeterminate mode reports Stopwatch time; otherwise the player position, or 0 when no
	 * player is set.
	 */
	private int getMillis()
	{
		if (indeterminate) {
			return (int) stopwatch.getCurrentTimeMilliseconds();
		} else {
			if (player != null) {
				return player.getCurrentPosition();
			}
		}
		return 0;
	}

	public interface OnProgressChangeListener
	{
		void progressChanged(int progress);
	}
}
