/*
 * A single event object with no data, used as the signal that a field changed. It is created on
 * first use and reused after that.
 */
package co.taltevio.weltalia.models;

public final class ChangeEvent {

    private ChangeEvent() { }

    private static ChangeEvent INSTANCE;

    public static ChangeEvent getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChangeEvent();
        }
        return INSTANCE;
    }

}
