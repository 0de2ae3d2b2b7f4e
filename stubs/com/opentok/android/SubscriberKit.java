/*
 * Stand-in for the OpenTok Android SDK's SubscriberKit, written for this project (the OpenTok SDK
 * can't be had here), so the app builds and runs here. It receives nothing: its view is a plain
 * black View, and the session tells its listener it connected once it is subscribed.
 */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SubscriberKit {
    private final Context context;
    private final Stream stream;
    private View view;
    private SubscriberListener subscriberListener;

    SubscriberKit(Context context, Stream stream) {
        this.context = context;
        this.stream = stream;
    }

    public View getView() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.BLACK);
        }
        return view;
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
