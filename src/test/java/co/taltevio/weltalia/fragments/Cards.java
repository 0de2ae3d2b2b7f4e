package co.taltevio.weltalia.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.helpers.JsHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support for the card tests: a running activity with the app's JS scope, a JS recorder of
 * card events, and the user's side of the screen (clicks on the toolbar, its menu, list rows).
 */
final class Cards {

    /**
     * Defined in the app's scope: recorder(tag, then) gives a card event handler (a plain JS
     * object, which JsHelper.jsToJava adapts to EventHandler) that appends "tag:key[:data]" to
     * events, str() rendering the data (list items by id); action(), item() and listAdapter() make
     * card actions, list items and a list adapter as a script does.
     */
    private static final String RECORDER = ""
            + "var events = [];"
            + "function str(x) {"
            + "  if (x === null || x === undefined) return 'null';"
            + "  if (x instanceof ListItem) return x.id;"
            + "  if (x instanceof Array) return '[' + x.map(str).join(',') + ']';"
            + "  return String(x);"
            + "}"
            + "function recorder(tag, then) {"
            + "  return {onEvent: function (key, data) {"
            + "    events.push(tag + ':' + key + (data === null || data === undefined || (data instanceof Array && data.length == 0) ? '' : ':' + str(data)));"
            + "    if (then) then(key, data);"
            + "  }};"
            + "}"
            + "function action(id, title, location, icon) {"
            + "  var a = new Packages.co.taltevio.weltalia.models.CardAction();"
            + "  a.setId(id); a.setTitle(title);"
            + "  if (location) a.setLocation(location);"
            + "  if (icon) a.setIcon({origin: 'local', src: {name: icon}});"
            + "  return a;"
            + "}"
            + "function item(id, heading, sortKey) {"
            + "  var it = new ListItem(); it.id = id; it.heading = heading; if (sortKey) it.sortKey = sortKey;"
            + "  return it;"
            + "}"
            + "function listAdapter(items) {"
            + "  return {items: items, consumer: null,"
            + "    getCount: function () { return this.items.length; },"
            + "    getItem: function (i) { return this.items[i]; },"
            + "    getItems: function () { return this.items; },"
            + "    filter: function (key) {}, nextPage: function () {},"
            + "    setAdapterConsumer: function (c) { this.consumer = c; },"
            + "    set: function (items) { this.items = items; if (this.consumer) this.consumer.notifyDataChanged(); }};"
            + "}";

    private Cards() {
    }

    /**
     * The app started from its launcher, showing the login screen (its session controller's login
     * card and drawer menu); scripts then run in its scope. Tests call TestApp.stop() when done.
     */
    static LoginActivity start() {
        LoginActivity activity = (LoginActivity) TestApp.launch();
        // The login card must be on screen before scripts run in its scope.
        TestApp.waitForScreen("Remember me");
        // RECORDER resets events, so running it again drops what was recorded.
        TestApp.js(RECORDER);
        idle();
        return activity;
    }

    /**
     * Runs what is due on the main looper and lets 600 ms pass (fragment animations, throttles).
     */
    static void idle() {
        // Six 100 ms steps make 600 ms; the short real sleep between steps lets other threads post
        // their work.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        TestApp.settle();
        // A last idle runs main-looper work posted while settling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The events recorded so far, then cleared.
     */
    static List<String> events() {
        // Idling first lets queued events reach the list.
        idle();
        Object joined = TestApp.js("var out = events.join('|'); events = []; out");
        List<String> list = new ArrayList<>();
        // An empty string would split into [""], so no events give an empty list.
        if (joined != null && !joined.toString().isEmpty()) {
            // split takes a regex, so the bar is escaped; an event text containing "|" comes back
            // as two entries.
            for (String e : joined.toString().split("\\|")) {
                list.add(e);
            }
        }
        return list;
    }

    static void waitUntil(Callable<Boolean> condition) {
        TestApp.waitUntil(condition);
    }

    static Fragment top(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Toolbar toolbar(LoginActivity activity) {
        // The toolbar id comes from another package's R class.
        return activity.findViewById(com.weltalia.rational.appstore.R.id.toolbar);
    }

    /**
     * Taps the toolbar's navigation icon (back, close or menu).
     */
    static void tapNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button is found by sharing the navigation icon's drawable.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Taps the menu item with that title as the action bar does.
     */
    static void tapMenu(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // Items with an action view are clicked through that view; the others need the
                // menu to be a MenuBuilder.
                if (menu.getItem(i).getActionView() != null) {
                    menu.getItem(i).getActionView().performClick();
                } else {
                    ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                }
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static List<String> menuTitles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    static View row(RecyclerView recycler, int position) {
        // Holders exist only after measure and layout; the fixed 480 × 800 area decides which rows
        // get one.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        // A position outside the laid-out rows has no holder.
        if (holder == null) {
            throw new AssertionError("no row at " + position);
        }
        return holder.itemView;
    }
}
