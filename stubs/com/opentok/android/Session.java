/*
 * Stand-in for the OpenTok Android SDK's Session, written for this project (the OpenTok SDK can't
 * be had here), so the app builds and runs here. No network: connect() reports onConnected on the
 * main looper, disconnect() reports onDisconnected there, publish/unpublish/subscribe only keep
 * track. A test plays the other side of the call with simulateStreamReceived(streamId) and
 * simulateError(message), and finds the session the app made with getLatest().
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session latest;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private final List<PublisherKit> publishers = new ArrayList<>();
    private final List<SubscriberKit> subscribers = new ArrayList<>();
    private SessionListener sessionListener;
    private boolean connected;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    /**
     * The token is ignored and onConnected always follows, whereas the SDK checks the token with
     * the server and reports a failure through onError.
     */
    public void connect(String token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (sessionListener != null) {
                    sessionListener.onConnected(Session.this);
                }
            }
        });
    }

    public void disconnect() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean was = connected;
                connected = false;
                publishers.clear();
                subscribers.clear();
                if (was && sessionListener != null) {
                    sessionListener.onDisconnected(Session.this);
                }
            }
        });
    }

    /**
     * This works even before connect and tells no publisher listener, whereas the SDK reports the
     * new stream through the publisher's listener.
     */
    public void publish(PublisherKit publisher) {
        if (!publishers.contains(publisher)) {
            publishers.add(publisher);
        }
        publisher.session = this;
    }

    public void unpublish(PublisherKit publisher) {
        publishers.remove(publisher);
        if (publisher.session == this) {
            publisher.session = null;
        }
    }

    public void subscribe(final SubscriberKit subscriber) {
        subscribers.add(subscriber);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SubscriberKit.SubscriberListener listener = subscriber.getSubscriberListener();
                if (listener != null && subscribers.contains(subscriber)) {
                    listener.onConnected(subscriber);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public List<PublisherKit> getPublishers() {
        return new ArrayList<>(publishers);
    }

    public List<SubscriberKit> getSubscribers() {
        return new ArrayList<>(subscribers);
    }

    /** Test hook: the session built last, or null. */
    public static Session getLatest() {
        return latest;
    }

    /** Test hook: a remote participant starts a stream; onStreamReceived runs on the main looper. */
    public Stream simulateStreamReceived(String streamId) {
        final Stream stream = new Stream(streamId);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onStreamReceived(Session.this, stream);
                }
            }
        });
        return stream;
    }

    /** Test hook: the service reports an error; onError runs on the main looper. */
    public void simulateError(String message) {
        final OpentokError error = new OpentokError(message);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onError(Session.this, error);
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * The context and apiKey are ignored.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            Session session = new Session(sessionId);
            latest = session;
            return session;
        }
    }
}
