/*
 * Centers a tag's text with an AlignmentSpan that runs from where the tag starts to just past a
 * newline appended at its end.
 */
package co.taltevio.weltalia.custom.html;

import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

public class CenterTag extends HtmlTag {

    @Override
    void start(Editable text) {
        // Starts the centered block on its own line, and adds no break to empty text.
        if(text.length() != 0 && text.charAt(text.length() - 1) != '\n') {
            text.append("\n");
        }
        super.start(text);
    }

    @Override
    public void end(Editable text) {
        text.append("\n");
        text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), startIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
