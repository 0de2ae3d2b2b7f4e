/*
 * Converts an HTML string to styled text in three steps. Color attributes that name a resource are
 * rewritten as hex colors. Anchor tags containing name are rewritten to use href. Html.fromHtml
 * then parses the result with a custom tag handler, and trailing newlines are stripped. A null
 * input yields an empty string.
 */
package co.taltevio.weltalia.custom.html;

import android.text.Html;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.configurables.ColorConfigurable;
import co.taltevio.weltalia.helpers.ResourceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class HtmlUtil {

    //search for "color='" (not followed by '#') until you reach the matching quote
    private static final String COLOR_REGEX = "color=('|\")[^#].+?('|\")";
    private static final Pattern colorPattern = Pattern.compile(COLOR_REGEX);

    /**
     * Extra capacity reserved for the builder, because each replaced color attribute can change
     * the text's length.
     */
    private static final int STRING_OVERHEAD = 20;


    public static CharSequence fromHtml(String text) {

        if (text != null) {
            text = getHtmlWithHexColors(text);
            text = replaceLinkAttribute(text);
            CharSequence result = Html.fromHtml(text, null, new WeltaliaTagHandler());
            result = eliminateNewLines(result);
            return result;
        } else {
            return "";
        }
    }

    private static String getHexColor(String textColor) {
        // Strips the seven-character prefix color=' and the closing quote, so color='accent' looks
        // up the color resource named accent.
        int id = ResourceHelper.getResourceId(textColor.substring(7, textColor.length() - 1), "color");

        // An unknown name gives id 0, so the text_regular resource is used instead and a warning
        // is logged.
        if(id == 0) {
            id = R.color.text_regular;
            Timber.w("HTML Color resource not found - %s! Using black color instead.", textColor);
        }

        // getColor returns ARGB; the alpha byte is dropped: ff112233 becomes 112233.
        return String.format("color=\"#%06x\"", ColorConfigurable.colorProvider.getColor(id) & 0xFFFFFF);
    }

    private static String getHtmlWithHexColors(String input) {
        StringBuilder stringBuilder = new StringBuilder(input.length() + STRING_OVERHEAD);

        Matcher matcher = colorPattern.matcher(input);

        int lastHandledIndex = 0;

        while (matcher.find()) {
            int foundIndex = matcher.start();
            stringBuilder.append(input.substring(lastHandledIndex, foundIndex));

            String textColor = matcher.group();
            stringBuilder.append(getHexColor(textColor));

            // Copying resumes after the matched attribute; the text after the last match is
            // appended below.
            lastHandledIndex = foundIndex + textColor.length();
        }

        stringBuilder.append(input.substring(lastHandledIndex, input.length()));

        return stringBuilder.toString();
    }

    private static CharSequence eliminateNewLines(CharSequence result) {
        // Removes every trailing newline, such as those CenterTag appends, one character at a
        // time.
        while (result.length() > 0 && result.charAt(result.length() -1) == '\n') {
            result = result.subSequence(0, result.length() - 1);
        }
        return result;
    }

    private static String replaceLinkAttribute(String input) {
        // Each match runs from <a to the first > after a later name; every name= inside the match
        // becomes href=, so Html.fromHtml treats the tag as a link.
        String regex = "<a.*?name.*?>";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        StringBuilder builder = new StringBuilder();
        int i = 0;

        // Loop through the search results, interpolate, and append the results.
        while (matcher.find()) {
            builder.append(input.substring(i, matcher.start()));
            builder.append(input.substring(matcher.start(), matcher.end()).replaceAll("name=", "href="));
            i = matcher.end();
        }

        builder.append(input.substring(i, input.length()));

        return builder.toString();
    }


}
