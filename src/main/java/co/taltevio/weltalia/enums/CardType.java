/*
 * Maps card type keys to constants. The keys are camel-case strings that differ from the constant
 * names, for example "listAdapter" for LIST_ADAPTER_CARD.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum CardType {
    DEFAULT("default"),
    HOME("home"),
    LIST_ADAPTER_CARD("listAdapter"),
    GRID("grid"),
    MESSAGING("messaging"),
    TABS("tabs"),
    WEB_VIEW("webView"),
    CONTAINER("container"),
    GALLERY("gallery"),
    RECORDER_IMAGE_VIDEO("recordImageVideo"),
    RECORDER_AUDIO("recordAudio"),
    LINEAR("linear"),
    VIDEO_CONFERENCE("videoconference"),;

    private String mKey;

    CardType(final String text) {
        mKey = text;
    }

    /**
     * Compares against the key, not the name, and ignores case, so "webview" finds WEB_VIEW. A
     * null or unknown key returns DEFAULT without logging.
     */
    public static CardType fromKey(String key) {
        if (key != null) {
            for (CardType t : CardType.values()) {
                if (key.equalsIgnoreCase(t.mKey)) {
                    return t;
                }
            }
        }

        return DEFAULT;
    }

    @NonNull
    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        return mKey;
    }
}
