/*
 * Stand-in for the OpenTok Android SDK's PublisherKit, written for this project (the OpenTok SDK
 * can't be had here), so the app builds and runs here. It captures and sends nothing: its view is
 * a plain black View, and it keeps the publish flags and styles it is given.
 */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {
    private final Context context;
    private View view;
    private boolean publishVideo = true;
    private boolean publishAudio = true;
    Session session;

    PublisherKit(Context context) {
        this.context = context;
    }

    public View getView() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.BLACK);
        }
        return view;
    }

    /** Kept for the API; the stand-in renders nothing. */
    public void setStyle(String key, String value) {
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    /**
     * Only the session link is cleared, whereas the SDK's destroy also releases the publisher's
     * resources.
     */
    public void destroy() {
        session = null;
    }
}
