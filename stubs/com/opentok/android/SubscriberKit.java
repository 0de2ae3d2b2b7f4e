/*
 * Stand-in for the OpenTok Android SDK's SubscriberKit, written for this project (the OpenTok SDK
 * can't be had here), so the app builds and runs here. It receives nothing; the session tells its
 * listener it connected once it is subscribed.
 */
package com.opentok.android;

public class SubscriberKit {
    private final Stream stream;
    private SubscriberListener subscriberListener;

    SubscriberKit(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.subscriberListener = listener;
    }

    SubscriberListener getSubscriberListener() {
        return subscriberListener;
    }

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }
}
