/*
 * Describes list row styles. Each holds an integer view type and a layout resource, and derives
 * its text styles, icon color and divider use from its constant. View types fall in bands: 0 to 7
 * for plain rows sharing list_item_default, 100 to 103 for bubbles sharing list_item_message, 200
 * for the separator and 300 for status. fromViewType maps an integer back to its style, so each
 * view type must stay unique.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.ColorRes;

import co.taltevio.weltalia.Constants;
import co.taltevio.weltalia.R;

public enum ListViewType {
    COMMON(0, R.layout.list_item_default),
    COMMON2(1, R.layout.list_item_default),
    LIGHT(2, R.layout.list_item_default),
    LIGHTEST(3, R.layout.list_item_default),
    BOLD(4, R.layout.list_item_default),
    BOLD2(5, R.layout.list_item_default),
    SUCCESS(6, R.layout.list_item_default),
    ERROR(7, R.layout.list_item_default),
    MESSAGE_BUBBLE_LEFT(100, R.layout.list_item_message),
    MESSAGE_BUBBLE_RIGHT(101, R.layout.list_item_message),
    MEDIA_BUBBLE_LEFT(102, R.layout.list_item_message),
    MEDIA_BUBBLE_RIGHT(103, R.layout.list_item_message),
    SEPARATOR(200, R.layout.list_item_separator),
    STATUS(300, R.layout.list_item_status),
    ;

    private int viewType;
    private int layoutResourceId;

    ListViewType(int viewType, int layoutResourceId) {
        this.viewType = viewType;
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * Scans all constants in order. An unknown number, such as 150, falls back to COMMON.
     */
    public static ListViewType fromViewType(int viewType) {
        for (ListViewType format : ListViewType.values()) {
            if (format.viewType == viewType) {
                return format;
            }
        }
        return COMMON;
    }

    /**
     * Each call builds a new TextStyle. Content text always uses the normal typeface and only the
     * color varies: light for COMMON2, LIGHT and LIGHTEST, regular for BOLD2, and dark for every
     * other type, including bubbles, separator and status.
     */
    public TextStyle getContentTextStyle() {
        switch (this) {
            case COMMON2:
            case LIGHT:
            case LIGHTEST:
                return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_light);

            case BOLD2:
                return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_regular);

            default:
            case COMMON:
            case BOLD:
            case ERROR:
            case SUCCESS:
                return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_dark);
        }
    }

    public TextStyle getFooterTextStyle() {
        return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_light);
    }

    /**
     * Headings use the medium typeface for BOLD, BOLD2, SUCCESS and ERROR, and the last two also
     * take the success and error colors. Types with no case of their own get normal dark text.
     */
    public TextStyle getHeadingTextStyle() {
        switch (this) {
            case LIGHT:
                return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_regular);
            case LIGHTEST:
                return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_light);

            case BOLD2:
            case BOLD:
                return new TextStyle(Constants.TYPEFACE_MEDIUM, R.color.text_dark);

            case SUCCESS:
                return new TextStyle(Constants.TYPEFACE_MEDIUM, R.color.success);
            case ERROR:
                return new TextStyle(Constants.TYPEFACE_MEDIUM, R.color.error);

            default:
            case COMMON:
            case COMMON2:
                return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_dark);
        }
    }

    /**
     * Returns 0 instead of a color resource for every type other than SUCCESS and ERROR.
     */
    public @ColorRes int getIconColor() {
        switch (this) {
            case SUCCESS: return R.color.success;
            case ERROR: return R.color.error;
            default: return 0;
        }
    }

    public TextStyle getPreheadingTextStyle() {
        switch (this) {
            case LIGHTEST:
                return new TextStyle(Constants.TYPEFACE_NORMAL, R.color.text_light);
            case BOLD:
                return new TextStyle(Constants.TYPEFACE_MEDIUM, R.color.text_dark);

            case COMMON:
            case COMMON2:
            case BOLD2:
            default:
                return new TextStyle(Constants.TYPEFACE_MEDIUM, R.color.text_light);
        }
    }

    /**
     * True exactly for the eight plain row types, view types 0 to 7. Bubbles, the separator and
     * status draw no divider.
     */
    public boolean hasDivider() {
        return this == COMMON2 || this == COMMON || this == BOLD || this == BOLD2 || this == LIGHT || this == LIGHTEST || this == SUCCESS || this == ERROR;
    }

    public int layoutResourceId() {
        return layoutResourceId;
    }

    public int viewType(){
        return viewType;
    }
}
