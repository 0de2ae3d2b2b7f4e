/*
 * Drives the script-facing dialog APIs from JS in the running app, then checks what the dialog
 * shows and what reaches the script's callbacks. OnScreen.start launches the app and defines
 * cb(tag), so each callback records "tag:ok:args" or "tag:fail:args". Scripts run through
 * TestApp.js, the shown dialog is found by class or as the latest dialog, and views are tapped by
 * their text. OnScreen.got waits for the recorded string and clears it. The tests cover
 * dialogFactory.createInstance with a field and actions, the JSON-driven _dialog.showDialog with
 * checkboxes, and HTML markup in that older dialog's text.
 */
package co.taltevio.weltalia.dialogs;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.BaseActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The two dialogs scripts open: dialogFactory.createInstance and the older _dialog.showDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    /**
     * Set again before each test; OnScreen.dialog searches its fragment manager for the shown
     * dialog.
     */
    private BaseActivity activity;

    @Before
    public void start() {
        // Must run before any script, since the scripts below pass the cb recorder it defines.
        activity = OnScreen.start();
    }

    @Test
    public void dialogShowsTitleFieldAndActionsAndSendsActionIdOrCancel() {
        // ask() stays in the script scope, so the same dialog can be opened again later for the
        // cancel case.
        TestApp.js("function action(id, title) {"
                + "  var a = new Packages.co.taltevio.weltalia.models.CardAction(); a.setId(id); a.setTitle(title); return a;"
                + "}"
                + "function ask() {"
                + "  var d = dialogFactory.createInstance(cb('ask'));"
                + "  d.setTitle('Delete photo?');"
                + "  d.setView(fieldFactory.createInstance({type: 'text', id: 'why', value: 'It will be gone for good.'}));"
                + "  d.setActions([action('keep', 'Keep'), action('delete', 'Delete')]);"
                + "  d.show();"
                + "}"
                + "ask();");
        WeltaliaDialog dialog = OnScreen.dialog(activity, WeltaliaDialog.class);
        // Texts follow the view tree: the title, the field's value, then the actions in array
        // order.
        assertEquals(Arrays.asList("Delete photo?", "It will be gone for good.", "Keep", "Delete"),
                OnScreen.texts(dialog.getView()));

        OnScreen.tap(dialog.getView(), "Delete");
        // The action's id, not its title, reaches onSuccess, so tapping "Delete" records delete.
        assertEquals("ask:ok:delete", OnScreen.got());

        // The first dialog closed on its action, so a new one is opened and looked up again.
        TestApp.js("ask();");
        dialog = OnScreen.dialog(activity, WeltaliaDialog.class);
        // a tap beside the dialog's card
        OnScreen.tap(dialog.getView().findViewById(R.id.root));
        // Tapping outside the card calls onFail with cancel instead of sending an action id.
        assertEquals("ask:fail:cancel", OnScreen.got());

        // a dialog without actions shows its title and field alone
        TestApp.js("var note = dialogFactory.createInstance(cb('note')); note.setTitle('Saved');"
                + " note.setView(fieldFactory.createInstance({type: 'text', id: 'done', value: 'The photo is kept.'})); note.show();");
        assertEquals(Arrays.asList("Saved", "The photo is kept."),
                OnScreen.texts(OnScreen.dialog(activity, WeltaliaDialog.class).getView()));
    }

    @Test
    public void olderDialogSendsActionAndCheckedIds() {
        TestApp.js("_dialog.showDialog(JSON.stringify({title: 'Send report', text: 'Include:',"
                + "  checkboxes: [{name: 'photos', title: 'Photos'}, {name: 'notes', title: 'Notes'}, {name: 'logs', title: 'Logs'}],"
                + "  checked: ['notes'],"
                + "  actions: [{name: 'cancel', title: 'Cancel'}, {name: 'send', title: 'Send'}]}), cb('send'));");
        // Lets queued work run so that the dialog is on screen before getLatestDialog reads it.
        OnScreen.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This AlertDialog is not looked up as a fragment, so its texts are read from the window's
        // decor view.
        View root = OnScreen.root(dialog);
        assertEquals(Arrays.asList("Send report", "Include:", "Photos", "Notes", "Logs", "Cancel", "Send"),
                OnScreen.texts(root));

        OnScreen.tap(root, "Photos");
        OnScreen.tap(root, "Send");
        // The args are the action name and then the checked ids, with photos ahead of the preset
        // notes even though notes was checked first.
        assertEquals("send:ok:send,[photos,notes]", OnScreen.got());
    }

    @Test
    public void htmlTextShowsNamedColoursLinkAndCentredLine() {
        TestApp.js("_dialog.showDialog(JSON.stringify({"
                + "  text: \"<font color='accent'>Due today</font>, see <a name='https://help.example/due'>help</a>"
                + "<center>Thank <font color='transparent'>you</font></center>\"}), cb('info'));");
        OnScreen.idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        Spanned html = (Spanned) text.getText();
        // The tags leave no text behind, and the centred part starts on a new line.
        assertEquals("Due today, see help\nThank you", html.toString());

        ForegroundColorSpan[] colours = html.getSpans(0, html.length(), ForegroundColorSpan.class);
        assertEquals("Due today", span(html, colours[0]));
        // The named colour comes back as a full ARGB value with alpha FF.
        assertEquals(0xFFFF8F00, colours[0].getForegroundColor());
        // a named colour with no alpha gives its colour digits all the same (Html makes it opaque)
        assertEquals("you", span(html, colours[1]));
        assertEquals(0xFF000000, colours[1].getForegroundColor());
        // The anchor's name attribute, not an href, becomes the link's URL.
        URLSpan link = html.getSpans(0, html.length(), URLSpan.class)[0];
        assertEquals("https://help.example/due", link.getURL());
        assertEquals("help", span(html, link));
        AlignmentSpan centre = html.getSpans(0, html.length(), AlignmentSpan.class)[0];
        assertEquals(Layout.Alignment.ALIGN_CENTER, centre.getAlignment());
        // The alignment span covers only the contents of the center tag.
        assertEquals("Thank you", span(html, centre));
    }

    /**
     * Returns the characters a span covers, from its start index to its end index in the text.
     */
    private static String span(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
