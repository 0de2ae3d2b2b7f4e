/*
 * Stand-in for the OpenTok Android SDK's Stream, written for this project (the OpenTok SDK can't
 * be had here), so the app builds and runs here. A test makes one through
 * Session.simulateStreamReceived(streamId).
 */
package com.opentok.android;

public class Stream {
    private final String streamId;

    public Stream(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }
}
