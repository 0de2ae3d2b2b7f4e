/*
 * Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia; only 5.0.0 is served, a rewrite
 * without these members), written for this project so the app builds and runs here.
 * A renderer stand-in: it decodes nothing and shows a black frame. It keeps the playback state
 * (position advancing with the clock while playing, duration read with MediaMetadataRetriever when
 * that works, else 0), reports onPrepared on the main looper after setVideoPath, and when playback
 * reaches the end it stops there and reports onCompletion on the main looper.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.util.HashMap;

public class VideoView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private Uri videoUri;
    private long duration;
    private long position;
    private long startedAt;
    private boolean playing;
    private int generation;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = duration;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setVideoPath(String path) {
        stopPlayback();
        final int current = ++generation;
        videoUri = path != null ? Uri.parse(path) : null;
        duration = 0;
        final Uri uri = videoUri;
        if (uri == null) {
            return;
        }
        final String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postPrepared(current, readDuration(uri));
                }
            }, "VideoView-duration").start();
        } else {
            // For non-web URIs the duration is read on the calling thread, so setVideoPath blocks
            // until MediaMetadataRetriever returns; ExoMedia instead prepares in the background
            // and returns at once.
            postPrepared(current, readDuration(uri));
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public void seekTo(long milliSeconds) {
        position = Math.max(0, Math.min(milliSeconds, duration));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (videoUri == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            mainHandler.removeCallbacks(completion);
        }
    }

    /** Plays again from the start; false when no video is set. */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        stopPlayback();
        start();
        return true;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
        mainHandler.removeCallbacks(completion);
    }

    public void release() {
        stopPlayback();
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completion);
        // Completion is only a timer for the time left, not the end of decoded media: when
        // duration is 0 (metadata unreadable, or start() called before onPrepared has set it), the
        // delay is max(0, 0 - 0) = 0, so onCompletion fires on the next main-loop pass, where
        // ExoMedia would play the stream through.
        mainHandler.postDelayed(completion, Math.max(0, duration - position));
    }

    private void postPrepared(final int forGeneration, final long readDuration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (forGeneration != generation) {
                    return;
                }
                duration = readDuration;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(getContext(), uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
