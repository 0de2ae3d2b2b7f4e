/*
 * Part of a small replacement for SimpleCropView (com.isseiaoki.simplecropview 1.1.x, not served),
 * written for this project so the app builds and runs here.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
