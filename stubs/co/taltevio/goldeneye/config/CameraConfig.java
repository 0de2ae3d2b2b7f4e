/*
 * Stand-in for the camera library co.taltevio.goldeneye (the maker's own, not served), written
 * for this project so the app builds and runs here.
 * The settings of the open (stand-in) camera: it offers every flash mode, three picture sizes and
 * two video qualities, and keeps what is chosen.
 */
package co.taltevio.goldeneye.config;

import co.taltevio.goldeneye.models.FlashMode;
import co.taltevio.goldeneye.models.PreviewScale;
import co.taltevio.goldeneye.models.Size;
import co.taltevio.goldeneye.models.VideoQuality;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CameraConfig {
    private final List<Size> supportedPictureSizes = Collections.unmodifiableList(Arrays.asList(
            new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)));
    private final List<VideoQuality> supportedVideoQualities =
            Collections.unmodifiableList(Arrays.asList(VideoQuality.HIGH, VideoQuality.LOW));
    private final List<FlashMode> supportedFlashModes =
            Collections.unmodifiableList(Arrays.asList(FlashMode.values()));

    private Size pictureSize = supportedPictureSizes.get(0);
    private VideoQuality videoQuality = VideoQuality.HIGH;
    private FlashMode flashMode = FlashMode.OFF;
    private PreviewScale previewScale = PreviewScale.AUTO_FILL;

    public List<Size> getSupportedPictureSizes() {
        return supportedPictureSizes;
    }

    public Size getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    public List<VideoQuality> getSupportedVideoQualities() {
        return supportedVideoQualities;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
    }

    public List<FlashMode> getSupportedFlashModes() {
        return supportedFlashModes;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public PreviewScale getPreviewScale() {
        return previewScale;
    }

    public void setPreviewScale(PreviewScale previewScale) {
        this.previewScale = previewScale;
    }
}
