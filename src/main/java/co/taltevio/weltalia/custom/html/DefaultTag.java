/*
 * Tag handler whose end leaves the text unchanged and adds no span.
 */
package co.taltevio.weltalia.custom.html;

import android.text.Editable;

public class DefaultTag  extends HtmlTag{

    @Override
    public void end(Editable text) {
        // do nothing
    }
}
