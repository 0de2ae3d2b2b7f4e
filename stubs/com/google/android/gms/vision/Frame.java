/*
 * Stand-in for Play services vision's Frame, written for this project (Play services vision is
 * served only as a device module, not here), so the app builds and runs here: it holds a Bitmap.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    private Bitmap bitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap image) {
            frame.bitmap = image;
            return this;
        }

        public Frame build() {
            // Without a bitmap, Play services throws; this stub doesn't.
            return frame;
        }
    }
}
