/*
 * An AutoCompleteTextView that lets filtering run at any input length.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class WeltaliaAutoCompleteTextView extends AutoCompleteTextView {
    public WeltaliaAutoCompleteTextView(Context context) {
        super(context);
    }

    public WeltaliaAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeltaliaAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WeltaliaAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean enoughToFilter() {
        // Always returns true, so suggestions can be filtered even for empty text instead of
        // waiting for the threshold number of characters.
        return true;
    }
}
