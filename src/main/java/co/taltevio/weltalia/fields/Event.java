/*
 * Lists the events a field can declare, each paired with the string that Field.getJsEvents reports
 * to script through getName.
 */
package co.taltevio.weltalia.fields;

public enum Event {

    ACTIVATE_URI("activateUri"),
    BLUR("blur"),
    CHANGE_VALUE("changeValue"),
    CHANGE_ITEM("change:item"),
    CLICK("click"),
    CLICK_FAB("click:fab"),
    FOCUS("focus"),
    IMAGE_FIELD_ACTION("action:"),
    ITEM_CLICKED("itemClicked"),
    ITEM_SELECTED("itemSelect"),
    KEYBOARD_ACTION("keyboardAction"),
    LABEL_CLICK("labelClick"),
    NO_APP_AVAILABLE("noAppAvailable");

    private final String name;

    Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
