/*
 * Names the properties a field can hold. Each constant pairs with the camelCase name that
 * Field.getJsProperties reports to script through getName. The same constants are the keys fields
 * pass to Configuration.get when they load their settings, and the values they publish on their
 * property stream when something changes.
 */
package co.taltevio.weltalia.fields;

public enum FieldProperty {
    ACTION("action"),
    ACTIONS("actions"),
    ADAPTER("adapter"),
    ALLOW_CUSTOM_INPUT("allowCustomInput"),
    BADGE("badge"),
    BACKGROUND("background"),
    COLORS("colors"),
    CURRENT_INDEX("currentIndex"),
    DISPLAY_OPTIONS("displayOptions"),
    ERROR("error"),
    EVENT_HANDLER("eventHandler"),
    FAB_ICON("fabIcon"),
    FIELDS("fields"),
    FOCUS("focus"),
    HEIGHT_LINES("heightLines"),
    HIDDEN("hidden"),
    ICON("icon"),
    ICON_PADDING("iconPadding"),
    ID("id"),
    INPUT_HEIGHT("inputHeight"),
    INPUT_TYPE("inputType"),
    INVERTED("inverted"),
    LABEL("label"),
    LABELS("labels"),
    MAX("max"),
    MIN("min"),
    OPTIONS("options"),
    PLACEHOLDER("placeholder"),
    PROGRESS("progress"),
    READ_ONLY("readOnly"),
    REQUIRED("required"),
    SCALE_TYPE("scaleType"),
    SHOW_TIME("showTime"),
    SELECTED_KEY("selectedKey"),
    STYLE("style"),
    SUBTITLE("subtitle"),
    TITLE("title"),
    TOUCH_FEEDBACK("touchFeedback"),
    TYPE("type"),
    VALUE("value"),
    WEIGHT("weight");

    private final String name;

    FieldProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
