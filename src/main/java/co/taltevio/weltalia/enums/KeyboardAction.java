/*
 * Maps lowercase action keys such as "go" or "send" to keyboard action constants. toString returns
 * the key, so fromKey(action.toString()) gives back the same constant.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum KeyboardAction {
    GO("go"),
    DONE("done"),
    SEARCH("search"),
    NEXT("next"),
    SEND("send"),
    DEFAULT("default"),;

    private String mKey;

    KeyboardAction(final String text) {
        mKey = text;
    }

    /**
     * A null or unknown key falls back to DEFAULT, and matching ignores case.
     */
    public static KeyboardAction fromKey(String key) {
        if (key != null) {
            for (KeyboardAction t : KeyboardAction.values()) {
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
