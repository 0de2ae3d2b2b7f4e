/*
 * Base for tag handlers: start records the current text length as the tag's start index, and
 * subclasses finish the tag in end.
 */
package co.taltevio.weltalia.custom.html;

import android.text.Editable;

public abstract class HtmlTag {

    protected int startIndex;

    void start(Editable text){
        startIndex = text.length();
    }

    abstract void end(Editable text);
}
