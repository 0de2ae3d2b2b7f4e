/*
 * Maps offline behavior keys to either read-only access or none.
 */
package co.taltevio.weltalia.enums;

public enum OfflineBehavior{
    READ_ONLY("readOnly"),
    NONE("none");

    private String key;

    OfflineBehavior(String key) {
        this.key = key;
    }

    /**
     * Matches the key ignoring case, so "READONLY" gives READ_ONLY. A null or unknown key returns
     * NONE.
     */
    public static OfflineBehavior fromKey(String key) {
        if (key != null) {
            for (OfflineBehavior t : OfflineBehavior.values()) {
                if (key.equalsIgnoreCase(t.key)) {
                    return t;
                }
            }
        }

        return NONE;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
