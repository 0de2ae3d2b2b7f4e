/*
 * Lets Html parsing handle tags it does not support natively by delegating to HtmlTag objects.
 * Each opening tag creates a handler, calls start on the output and pushes it; each closing tag
 * pops the most recent handler and calls end, so nested tags pair up in last-in, first-out order.
 */
package co.taltevio.weltalia.custom.html

import android.text.Editable
import android.text.Html
import java.util.Stack
import org.xml.sax.XMLReader
import timber.log.Timber

class WeltaliaTagHandler : Html.TagHandler {

    private val htmlTags = Stack<HtmlTag>()

    override fun handleTag(
        opening: Boolean,
        tag: String,
        output: Editable,
        xmlReader: XMLReader
    ) {
        if (opening) {
            val htmlTag = createHtmlTag(tag)
            htmlTag.start(output)
            htmlTags.push(htmlTag)
        } else {
            // Pairing relies on each closing tag following its own opening tag.
            htmlTags.pop().end(output)
        }
    }

    private fun createHtmlTag(tag: String): HtmlTag {
        // Unknown tags still get a DefaultTag, so every opening push has a handler for its closing
        // pop.
        val htmlTag = when (tag) {
            "center" -> CenterTag()
            else -> {
                Timber.w("Tag '%s' is not handled by the application!", tag)
                DefaultTag()
            }
        }
        return htmlTag
    }
}
