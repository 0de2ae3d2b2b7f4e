/*
 * Stand-in for the OpenTok Android SDK's BaseVideoRenderer, written for this project (the OpenTok
 * SDK can't be had here), so the app builds and runs here: only the style constants the code uses.
 */
package com.opentok.android;

public abstract class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";
}
