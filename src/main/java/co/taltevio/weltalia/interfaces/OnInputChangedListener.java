package co.taltevio.weltalia.interfaces;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Implementation of {@link TextWatcher} that is running {@link OnInputChangedListener#afterTextChanged(Editable)}
 * as abstract method {@link OnInputChangedListener#onInputChanged(String)}
 */

public abstract class OnInputChangedListener implements TextWatcher {

    /**
     * These callbacks are final so subclasses only see the text after each change, via
     * onInputChanged.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //not needed
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The Editable is turned into a String, so the listener gets a snapshot of the full text,
        // not the changed range.
        onInputChanged(s.toString());
    }

    /**
     * This method is performed after child view is changed.
     *
     * @param data data for view after it had been changed
     */
    public abstract void onInputChanged(String data);
}
