/*
 * Tags whether a recording is a photo or a video, and holds no data.
 */
package co.taltevio.weltalia.enums;

public enum RecordingType {
    PHOTO,
    VIDEO
}
