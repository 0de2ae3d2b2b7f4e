package co.taltevio.weltalia.fields;

/**
 * Listener for Value change
 *
 * @param <T> type of the value
 */
public interface OnValueChangeListener<T> {

    /**
     * Called with the value the user picked in the view.
     */
    void onValueChange(T newValue);

}
