/*
 * Runs two content cards on a launched app: a web view card and a messaging card, each made and
 * displayed by script with a recorder as its event handler. Each test starts the app through
 * Cards.start(), drives real views, Robolectric shadows and the web view client, and compares
 * Cards.events() with the expected sequence. Cards.events() idles the main looper, then empties
 * the script's event list, so each comparison sees only new events. stop() shuts the app down
 * after every test.
 */
package co.taltevio.weltalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.dialogs.OnScreen;
import co.taltevio.weltalia.interfaces.js.EventProxy;

import com.couchbase.lite.UnsavedRevision;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import okio.Okio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Cards with their own content: the web view (URL, HTML, database documents, weltalia://resources,
 * page events) and messaging (messages, send, suggestions, footer modes, attachments).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCardsTest {

    @After
    public void stop() {
        TestApp.stop();
    }

    /**
     * Reads a whole response body as UTF-8, both for bodies built from a database attachment and
     * for bodies built from a style asset.
     */
    private static String read(WebResourceResponse response) throws Exception {
        return Okio.buffer(Okio.source(response.getData())).readUtf8();
    }

    @Test
    public void webViewLoadsUrlHtmlDocumentsResourcesAndPassesPageEvents() throws Exception {
        LoginActivity activity = Cards.start();
        // The attachment is stored on document 'manual' before the card asks for it, so the client
        // has the bytes when the custom URL is intercepted.
        UnsavedRevision revision = DatabaseConfigurable.INSTANCE.getActiveDbModule().getDatabase()
                .getDocument("manual").createRevision();
        revision.setAttachment("intro.html", "text/html", new ByteArrayInputStream("<h1>Stored</h1>".getBytes(StandardCharsets.UTF_8)));
        revision.save();

        TestApp.js("var web = createCard('webView'); web.setEventHandler(recorder('web'));"
                + "web.loadUrl('https://example.org/start'); _display({card: web});");
        Cards.idle();
        WebView webView = Cards.top(activity).getView().findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://example.org/start", page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // setHtml goes through loadDataWithBaseURL, so its text and MIME type are read from that
        // call and not from the last loaded URL.
        TestApp.js("web.setHtml('<p>Hello page</p>')");
        Cards.idle();
        assertEquals("<p>Hello page</p>", page.getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", page.getLastLoadDataWithBaseURL().mimeType);

        // a database document: shown through the custom scheme, which the client resolves from
        // the attachment; when the page is done the app's CSS goes in with its colours filled in
        TestApp.js("web.displayDocument('manual', 'intro.html')");
        Cards.idle();
        String documentUrl = "weltalia://resources/manual/intro.html";
        assertEquals(documentUrl, page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();
        // The client is called directly with the custom URL, and it answers with the attachment's
        // stored MIME type and bytes.
        WebResourceResponse document = client.shouldInterceptRequest(webView, documentUrl);
        assertEquals("text/html", document.getMimeType());
        assertEquals("<h1>Stored</h1>", read(document));
        client.onPageFinished(webView, documentUrl);
        // After the page finishes, the last load is a script URL that holds the CSS as base64
        // inside atob('...'); the text from just past "atob('" (6 characters) up to the last "')"
        // is decoded and compared.
        String injection = page.getLastLoadedUrl();
        String css = new String(Base64.decode(injection.substring(injection.indexOf("atob('") + 6, injection.lastIndexOf("')")), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals("body { color: #212121; background: #fafafa; }\n", css);

        // assets: under the card's style folder, then by file name; other URLs load as they are
        TestApp.js("web.setStyle('css')");
        assertEquals("text/css", client.shouldInterceptRequest(webView, "weltalia://resources/style_default.css").getMimeType());
        assertTrue(read(client.shouldInterceptRequest(webView, "weltalia://resources/theme/style_default.css")).startsWith("body {"));
        // A URL outside the custom scheme gets null, which under WebViewClient's contract leaves
        // the load to the WebView itself.
        assertNull(client.shouldInterceptRequest(webView, "https://example.org/logo.png"));

        // the page's script calls window.eventProxy.trigger(name, payload) on the WebView's thread
        final EventProxy proxy = (EventProxy) page.getJavascriptInterface("eventProxy");
        // The trigger runs on its own thread and is joined first, so the call has finished off the
        // main thread before Cards.events() idles and reads the list.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                proxy.trigger("rated", "{\"stars\":5}");
            }
        });
        bridge.start();
        bridge.join();
        // cardVisible is recorded when the card is shown; the page's payload reaches the script as
        // the raw JSON string.
        assertEquals(Arrays.asList("web:cardVisible", "web:rated:{\"stars\":5}"), Cards.events());
    }

    @Test
    public void messagingShowsMessagesSendsSuggestionsFooterModesAndAttachments() throws Exception {
        LoginActivity activity = Cards.start();

        // message() makes list items with content and an itemType (100 and 101 here). The
        // recorder's extra callback turns an 'attachments' event into 'files:name,...' from the
        // presenters in data[0]. The unnamed second suggestion later shows as the overlay's header
        // row.
        TestApp.js("function message(id, text, type) { var m = item(id, ''); m.content = text; m.itemType = type; return m; }"
                + "var talk = listAdapter([message('m1', 'Hello', 100), message('m2', 'Hi there', 101)]);"
                + "var chat = createCard('messaging');"
                + "chat.setEventHandler(recorder('chat', function (key, data) { if (key == 'attachments')"
                + "  events.push('files:' + data[0].map(function (p) { return p.getFileName(); }).join(',')); }));"
                + "chat.setAdapter(talk);"
                + "chat.setSuggestions([{name: 'yes', label: 'Yes', hint: ''}, {label: 'Answers'},"
                + "  {name: 'later', label: 'Later', hint: 'When?'}]);"
                + "_display({card: chat});");
        Cards.idle();
        View card = Cards.top(activity).getView();
        RecyclerView messages = card.findViewById(R.id.messagingRecycler);
        EditText input = card.findViewById(R.id.messageInputView);
        View send = card.findViewById(R.id.sendButton);
        View suggestionIcon = card.findViewById(R.id.suggestionIconView);
        View inputRow = card.findViewById(R.id.inputContainer);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertTrue(OnScreen.texts(Cards.row(messages, 0)).contains("Hello"));
        // Row 1 is m2 and row 0 is m1; their click events are checked together with the send
        // further down, rendered as one-item arrays such as '[m2]'.
        Cards.row(messages, 1).performClick();
        Cards.row(messages, 0).performLongClick();
        // talk.set swaps the items and calls notifyDataChanged on the consumer the card
        // registered, so after idling the recycler holds 3 rows.
        TestApp.js("talk.set(talk.items.concat([message('m3', 'Fine', 100)]))");
        Cards.idle();
        assertEquals(3, messages.getAdapter().getItemCount());
        assertTrue(OnScreen.texts(Cards.row(messages, 2)).contains("Fine"));

        // the user types and sends
        TestApp.js("chat.setMessageHint('Say something')");
        Cards.idle();
        assertEquals("Say something", input.getHint().toString());
        input.setText("How are you?");
        // With text in the input the send button is visible and the attach button is gone.
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.attachFileButton).getVisibility());
        send.performClick();
        // Send clears the input; its data is [text, suggestion name], with null when no suggestion
        // was picked.
        assertEquals("", input.getText().toString());
        assertEquals(Arrays.asList("chat:cardVisible", "chat:itemClicked:[m2]", "chat:itemLongClicked:[m1]",
                "chat:send:[How are you?,null]"), Cards.events());

        // suggestions over the input: a header row and two to pick; the pick goes with the message
        ViewGroup overlay = card.findViewById(R.id.suggestionsOverlayContainer);
        suggestionIcon.performClick();
        assertEquals(Arrays.asList("Yes", "Answers", "Later"), OnScreen.texts(overlay));
        // The pick collapses the overlay to one child and puts the suggestion's hint in the input,
        // and the suggestion's name, 'later', goes with the next send.
        overlay.getChildAt(3).performClick();
        assertEquals(1, overlay.getChildCount());
        assertEquals("When?", input.getHint().toString());
        input.setText("tomorrow");
        send.performClick();
        assertEquals(Arrays.asList("chat:suggestionAction:[later]", "chat:send:[tomorrow,later]"), Cards.events());

        // footer modes: a required suggestion, a footer action, hidden
        ViewGroup required = card.findViewById(R.id.suggestionsRequiredContainer);
        TextView footerAction = card.findViewById(R.id.footerActionView);
        // Required mode shows the suggestion buttons in place of the input row; tapping the first
        // one puts its label 'Yes' in the input and brings the row back.
        TestApp.js("chat.setSuggestionRequired(true)");
        Cards.idle();
        assertEquals(View.VISIBLE, required.getVisibility());
        assertEquals(View.GONE, inputRow.getVisibility());
        required.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, inputRow.getVisibility());
        assertEquals("Yes", input.getText().toString());
        // A footer action replaces the input row, and tapping it records 'chat:footerAction' with
        // no data.
        TestApp.js("chat.setFooterAction('Join the chat')");
        Cards.idle();
        assertEquals(View.GONE, inputRow.getVisibility());
        assertEquals("Join the chat", footerAction.getText().toString());
        footerAction.performClick();
        // A hidden footer hides the action, the input row and the required suggestions alike.
        TestApp.js("chat.setFooterHidden(true)");
        Cards.idle();
        assertEquals(View.GONE, footerAction.getVisibility());
        assertEquals(View.GONE, inputRow.getVisibility());
        assertEquals(View.GONE, required.getVisibility());
        assertEquals(Arrays.asList("chat:suggestionAction:[yes]", "chat:footerAction"), Cards.events());

        // attachments: the system picker's file reaches the script as a file presenter
        TestApp.js("chat.setFooterHidden(false); chat.setFooterAction(''); chat.setSuggestionRequired(false);");
        Cards.idle();
        assertEquals(View.VISIBLE, inputRow.getVisibility());
        // A picker activity with an OPEN_DOCUMENT filter for any openable type is registered, so
        // the attach button's intent can resolve to something.
        ComponentName picker = new ComponentName("com.example.files", "com.example.files.PickActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        card.findViewById(R.id.attachFileButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent wraps the OPEN_DOCUMENT intent in its EXTRA_INTENT extra, so the
        // action is read from there.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://com.example.files/documents/7");
        // The resolver is given a row with display name and size, plus the bytes, for the picked
        // URI; the script then reports 'notes.txt' as the file name.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        row.setResults(new Object[][]{{"notes.txt", 5L}});
        shadowOf(activity.getContentResolver()).setCursor(picked, row);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("notes".getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        List<String> events = Cards.events();
        // contains, not equals, since other events may be recorded together with the files one;
        // the list itself is the failure message.
        assertTrue(events.toString(), events.contains("files:notes.txt"));
    }
}
