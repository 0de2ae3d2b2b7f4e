/*
 * Stand-in for the OpenTok Android SDK's Publisher, written for this project (the OpenTok SDK
 * can't be had here), so the app builds and runs here. cycleCamera only switches between a back
 * and a front camera that capture nothing.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    private int cameraIndex;

    private Publisher(Context context) {
        super(context);
    }

    public void cycleCamera() {
        cameraIndex = (cameraIndex + 1) % 2;
    }

    /** 0 for the back camera, 1 for the front one. */
    public int getCameraId() {
        return cameraIndex;
    }

    public enum CameraCaptureResolution {
        HIGH
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Kept for the API; the stand-in captures nothing. */
        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }
}
