/*
 * Stand-in for the OpenTok Android SDK's OpentokError, written for this project (the OpenTok SDK
 * can't be had here), so the app builds and runs here. A test makes one through
 * Session.simulateError(message).
 */
package com.opentok.android;

public class OpentokError {
    private final String message;

    public OpentokError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "OpentokError: " + message;
    }
}
