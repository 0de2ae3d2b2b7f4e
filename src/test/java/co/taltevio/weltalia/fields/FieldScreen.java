package co.taltevio.weltalia.fields;

import android.view.View;

import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.LoginActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test support for the field tests: a running activity with the app's JS scope, a JS recorder of
 * field events, and scripts that show fields in a default card.
 */
final class FieldScreen {

    /**
     * Defined in the app's scope: recorder(tag) gives an EventHandler that appends
     * "tag:key[:arg,arg]" to events (a list item by its id, other Java objects by their class); show(fields) shows the fields in a new default card.
     */
    private static final String SUPPORT = ""
            + "var events = [];"
            + "function str(v) {"
            + "  if (v instanceof ListItem) return v.id;"
            + "  if (v instanceof java.lang.String || v instanceof java.lang.Number || v instanceof java.lang.Boolean) return String(v);"
            + "  if (v instanceof java.lang.Object) return v.getClass().getSimpleName();"
            + "  return String(v);"
            + "}"
            + "function recorder(tag) {"
            + "  return new Packages.co.taltevio.weltalia.interfaces.js.EventHandler({onEvent: function (key, data) {"
            + "    var args = [];"
            + "    for (var i = 0; data && i < data.length; i++) args.push(str(data[i]));"
            + "    events.push(tag + ':' + key + (args.length ? ':' + args.join(',') : ''));"
            + "  }});"
            + "}"
            + "function show(fields) {"
            + "  var card = createCard('default'); card.setFields(fields); _display({card: card}); return card;"
            + "}";

    private FieldScreen() {
    }

    /**
     * A running BaseActivity (the login screen) whose activity the JS globals use.
     */
    static LoginActivity start() {
        // The JS scope is made before the activity, whose globals then use it; SUPPORT goes in
        // last so its functions live in that scope.
        TestApp.initJs();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.js(SUPPORT);
        return activity;
    }

    /**
     * Runs the script, which shows fields, and waits until the named field's view is on screen
     * and measured.
     */
    static Field show(String script, final String fieldName) {
        TestApp.js(script);
        final Field field = field(fieldName);
        // The field object exists as soon as the script has run, but its view may not yet be
        // there; tests that touch views need it attached and laid out (width above 0).
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = field.getView();
                return view != null && view.isAttachedToWindow() && view.getWidth() > 0;
            }
        });
        return field;
    }

    /**
     * The Java field behind a script variable.
     */
    static Field field(String name) {
        // Any script expression works as a name, such as "fields[2]"; the cast fails if it does
        // not yield a Field.
        return (Field) TestApp.js(name);
    }

    static <T extends View> T view(Field field, int id) {
        return field.getView().findViewById(id);
    }

    /**
     * The events recorded so far (after the JS thread has run what was queued), joined by "|",
     * and clears them.
     */
    static String takeEvents() {
        // Reading and clearing happen in one script run, so no event falls between them.
        return (String) TestApp.js("var all = events.join('|'); events = []; all");
    }

    /**
     * The value of a script expression as a string.
     */
    static String js(String expression) {
        // String() converts in JS, so numbers, null and undefined also come back as text, for
        // example "undefined".
        return String.valueOf(TestApp.js("String(" + expression + ")"));
    }
}
