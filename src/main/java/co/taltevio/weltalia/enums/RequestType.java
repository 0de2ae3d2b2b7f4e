/*
 * Maps HTTP method names to constants. Each key equals the uppercase method name, which toString
 * returns.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum RequestType {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private String mKey;

    RequestType(final String text) {
        mKey = text;
    }

    /**
     * Matching ignores case, so "post" yields POST. A null or unknown method, such as "PATCH",
     * falls back to GET.
     */
    public static RequestType fromKey(String key) {
        if (key != null) {
            for (RequestType t : RequestType.values()) {
                if (key.equalsIgnoreCase(t.mKey)) {
                    return t;
                }
            }
        }

        return GET;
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
