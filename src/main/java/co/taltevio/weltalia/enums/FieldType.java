/*
 * Maps field type keys to the kinds of form and display fields. Keys do not always follow the
 * constant names: VERTICAL_BAR_CHARTS uses "barverticalstacked" and RICH_TEXT uses "richtext", so
 * lookups must go through the key.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum FieldType {
    NONE("none"),
    STRING("string"),
    BUSINESS_CARD("businessCard"),
    PASSWORD("password"),
    NUMBER("number"),
    DATE("date"),
    IMAGE("image"),
    LIST_ITEM("listItem"),
    TABLE("table"),
    URI("uri"),
    SELECT("select"),
    SEPARATOR("separator"),
    ACTION("action"),
    BOOLEAN("boolean"),
    EMAIL("email"),
    PHONE("phone"),
    FAX("fax"),
    RADIO("radio"),
    RICH_TEXT("richtext"),
    AUTOCOMPLETE("autocomplete"),
    GROUP("group"),
    PIE_CHART("piechart"),
    VERTICAL_BAR_CHARTS("barverticalstacked"),
    CAROUSEL_SNAP("carouselsnap"),
    CAROUSEL_SCROLL("carouselscroll"),
    TEXTAREA("textarea"),
    TEXT("text"),
    TILE("tile")

    ;

    private String mKey;

    FieldType(final String text) {
        mKey = text;
    }

    /**
     * Scans every constant and compares keys ignoring case. A null or unknown key, such as
     * "slider", returns NONE without logging, so callers cannot tell it apart from an explicit
     * "none".
     */
    public static FieldType fromString(String key) {
        if (key != null) {
            for (FieldType t : FieldType.values()) {
                if (key.equalsIgnoreCase(t.mKey)) {
                    return t;
                }
            }
        }

        return NONE;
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
