/*
 * Maps lowercase status keys to the sync states active, idle, offline and stopped, and toString
 * returns the key.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum SyncStatus {
    ACTIVE("active"),
    IDLE("idle"),
    OFFLINE("offline"),
    STOPPED("stopped"),;

    private String mKey;

    SyncStatus(final String text) {
        mKey = text;
    }

    /**
     * A null or unmatched key resolves to IDLE, not to OFFLINE or STOPPED. Comparison ignores
     * case.
     */
    public static SyncStatus fromKey(String key) {
        if (key != null) {
            for (SyncStatus t : SyncStatus.values()) {
                if (key.equalsIgnoreCase(t.mKey)) {
                    return t;
                }
            }
        }

        return IDLE;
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
