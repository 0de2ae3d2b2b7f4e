/*
 * Stand-in for the OpenTok Android SDK's Subscriber, written for this project (the OpenTok SDK
 * can't be had here), so the app builds and runs here.
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    private Subscriber(Context context, Stream stream) {
        super(context, stream);
    }

    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(context, stream);
        }
    }
}
