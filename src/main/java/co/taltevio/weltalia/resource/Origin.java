/*
 * Enumerates where a file comes from. fromString matches names case-insensitively, folds BUNDLED
 * into LOCAL, and gives OTHER for null or unknown text. toString yields the lower-case name, so
 * FILE becomes "file", which fromString reads back.
 */
package co.taltevio.weltalia.resource;

import io.reactivex.annotations.Nullable;

import java.util.Locale;

public enum Origin {
    DATABASE, REMOTE, @Deprecated BUNDLED, LOCAL, FONT, FILE, OTHER;

    public static Origin fromString(@Nullable String origin) {
        for (Origin type :
                values()) {
            if (type.name().equalsIgnoreCase(origin)) {
                return type == Origin.BUNDLED ? Origin.LOCAL : type;
            }
        }
        return Origin.OTHER;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
