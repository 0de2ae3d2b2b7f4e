/*
 * Part of a small replacement for SimpleCropView (com.isseiaoki.simplecropview 1.1.x, not served),
 * written for this project so the app builds and runs here.
 */
package com.isseiaoki.simplecropview.util;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class Utils {
    private Utils() {
    }

    /** The clockwise rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for. */
    public static int getExifRotation(File file) {
        if (file == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
