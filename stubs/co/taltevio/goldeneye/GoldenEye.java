/*
 * Stand-in for the camera library co.taltevio.goldeneye (the maker's own, not served), written
 * for this project so the app builds and runs here.
 * A stand-in device with one back camera and no real capture: open() reports onReady on the main
 * looper (onError with a SecurityException when the CAMERA permission is not granted, as on a
 * device); takePicture() delivers a small solid-colour Bitmap; startRecording() writes a small
 * placeholder file at the given path and stopRecording() reports it. Every callback runs on the
 * main looper.
 */
package co.taltevio.goldeneye;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import co.taltevio.goldeneye.config.CameraConfig;
import co.taltevio.goldeneye.config.CameraInfo;
import co.taltevio.goldeneye.models.CameraApi;
import co.taltevio.goldeneye.models.Facing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public final class GoldenEye {
    public static final int PICTURE_WIDTH = 640;
    public static final int PICTURE_HEIGHT = 480;
    public static final int PICTURE_COLOR = Color.rgb(0x40, 0x80, 0xC0);

    private static final List<CameraInfo> CAMERAS =
            Collections.singletonList(new CameraInfo("0", Facing.BACK));

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final Logger logger;
    private CameraConfig config;
    private File recordingFile;
    private VideoCallback videoCallback;

    private GoldenEye(Activity activity, Logger logger) {
        this.activity = activity;
        this.logger = logger;
    }

    public List<CameraInfo> getAvailableCameras() {
        return CAMERAS;
    }

    /** The open camera's settings, or null while no camera is open. */
    public CameraConfig getConfig() {
        return config;
    }

    public void open(TextureView textureView, CameraInfo cameraInfo, final InitCallback callback) {
        log("open camera " + (cameraInfo != null ? cameraInfo.getId() : null));
        final CameraConfig opened = new CameraConfig();
        final boolean permitted = activity == null || activity.checkCallingOrSelfPermission(
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!permitted) {
                    callback.onError(new SecurityException("Camera permission not granted"));
                    return;
                }
                config = opened;
                callback.onReady(opened);
            }
        });
    }

    public void release() {
        log("release camera");
        mainHandler.removeCallbacksAndMessages(null);
        config = null;
        recordingFile = null;
        videoCallback = null;
    }

    public void takePicture(final PictureCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (config == null) {
                    callback.onError(new IllegalStateException("Camera is not open"));
                    return;
                }
                Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
                picture.eraseColor(PICTURE_COLOR);
                log("picture taken");
                callback.onPictureTaken(picture);
            }
        });
    }

    public void startRecording(final File file, final VideoCallback callback) {
        if (config == null || recordingFile != null) {
            final Throwable error = new IllegalStateException(
                    config == null ? "Camera is not open" : "Already recording");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("stand-in video recording\n".getBytes(StandardCharsets.US_ASCII));
        } catch (final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
            return;
        }
        log("recording to " + file);
        recordingFile = file;
        videoCallback = callback;
    }

    public void stopRecording() {
        final File file = recordingFile;
        final VideoCallback callback = videoCallback;
        recordingFile = null;
        videoCallback = null;
        if (file == null) {
            log("stopRecording: not recording");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVideoRecorded(file);
            }
        });
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Logger logger;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setCameraApi(CameraApi cameraApi) {
            return this;
        }

        public GoldenEye build() {
            return new GoldenEye(activity, logger);
        }
    }
}
