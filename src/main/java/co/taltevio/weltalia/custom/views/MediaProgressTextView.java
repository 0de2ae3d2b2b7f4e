/*
 * Renders a millisecond position as minutes and zero-padded seconds, and adds the total duration
 * after a slash unless it is indeterminate.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaProgressTextView extends TextView
{
	private static final String FORMAT_DETERMINATE = "%s/%s";
	private static final String TIME_FORMAT = "%d:%02d";
	private static final long SECONDS_IN_MINUTE = 60L;


	private boolean indeterminate = false;

	private long duration = 0;

	public MediaProgressTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Shows the initial text, "0:00/0:00" in determinate mode, since duration starts at zero.
		updateText(0);
	}

	public MediaProgressTextView(Context context)
	{
		this(context, null);
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setIndeterminate(boolean indeterminate)
	{
		this.indeterminate = indeterminate;
	}

	public void updateText(long millis)
	{
		setText(getFormattedText(millis));
	}

	private long getMinutes(long millis)
	{
		return TimeUnit.MILLISECONDS.toMinutes(millis);
	}

	private long getSecondsInMinute(long millis)
	{
		// Only the leftover seconds are kept, while minutes are not wrapped at hours; for example,
		// 3725000 ms gives 62 minutes and 5 seconds.
		return TimeUnit.MILLISECONDS.toSeconds(millis) % SECONDS_IN_MINUTE;
	}

	private String getFormattedText(long millis)
	{
		if (indeterminate) {
			return getFormattedTime(millis);
		} else {
			return String.format(FORMAT_DETERMINATE, getFormattedTime(millis), getFormattedTime(duration));
		}
	}

	private String getFormattedTime(long millis)
	{
		long seconds = getSecondsInMinute(millis);
		long minutes = getMinutes(millis);
		// For example, 125000 ms gives 2 minutes and 5 seconds, formatted as "2:05"; Locale.US
		// keeps the digits ASCII.
		return String.format(Locale.US, TIME_FORMAT, minutes, seconds);
	}

}
