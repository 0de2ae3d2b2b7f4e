/*
 * Drives the card navigation stack from script snippets run through TestApp.js and checks what the
 * toolbar, drawer, top fragment and recorded events show after each step. Each test starts the
 * login screen with Cards.start, makes cards with createCard and moves between them with _display,
 * _navigateBack, _setHome and _clearNavigationStack, then idles before reading any view. The two
 * helpers turn the toolbar's navigation icon into a drawable resource id and step the drawer's
 * slide forward. Script events come back through Cards.events as "name:key" strings, in the order
 * they happened.
 */
package co.taltevio.weltalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.dialogs.OnScreen;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Navigation and the cards that lay out fields or tiles: scripts make cards with createCard, fill
 * them through their wrappers, show them with _display and get the user's taps as events.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Runs after every test, pass or fail, because each test starts its own activity with
     * Cards.start.
     */
    @After
    public void stop() {
        TestApp.stop();
    }

    /**
     * Returns the drawable resource the navigation icon was created from, read through
     * Robolectric's shadow, or 0 when the toolbar has no icon. The assertions compare this against
     * ids such as ic_menu, ic_arrow_back and ic_close.
     */
    private static int iconRes(Toolbar toolbar) {
        return toolbar.getNavigationIcon() == null ? 0 : shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
    }

    /**
     * Lets the drawer's slide run: the frames that draw it move it (Robolectric does not draw).
     */
    private static void slide(DrawerLayout drawer) {
        // Twenty steps of 50 ms advance the main looper's clock by one second in all. Calling
        // computeScroll after each step moves the drawer's scroller forward, which on a device
        // would happen while frames are drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        Cards.idle();
    }

    /**
     * Walks one stack from the lone login card through two pages and a dialog, then clears it to
     * home and backs out of home. After each step it checks the stack from _getStack, the top
     * fragment, the toolbar title and icon, and the events.
     */
    @Test
    public void pagesDialogsBackCloseHomeAndStack() {
        LoginActivity activity = Cards.start();
        Toolbar toolbar = Cards.toolbar(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);

        // the login card alone: the menu icon opens and closes the controller's drawer menu
        assertEquals(1.0, TestApp.js("_getStack().length"));
        assertEquals(R.drawable.ic_menu, iconRes(toolbar));
        // The same icon toggles the drawer: after the first tap and slide it is open, after the
        // second it is closed again.
        Cards.tapNavigation(toolbar);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        Cards.tapNavigation(toolbar);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // a page over it: back arrow
        TestApp.js("var home = createCard('default'); home.setTitle('Home'); home.setEventHandler(recorder('home'));"
                + "_setHome({card: home});"
                + "var a = createCard('default'); a.setTitle('A'); a.setEventHandler(recorder('a'));"
                + "_display({card: a, target: 'pageA', documentId: 'doc1'});");
        // The assertions below expect the new card to be on top already, so the queued work is
        // idled through before Cards.top is read.
        Cards.idle();
        BaseFragment a = (BaseFragment) Cards.top(activity);
        assertEquals("A", a.getTitle());
        assertEquals("A", toolbar.getTitle().toString());
        // With a page above the login card, the navigation icon changes from the menu to a back
        // arrow.
        assertEquals(R.drawable.ic_arrow_back, iconRes(toolbar));

        // a second page; tapping back sends "back", the script goes back
        TestApp.js("var b = createCard('default'); b.setTitle('B');"
                + "b.setEventHandler(recorder('b', function (key) { if (key == 'back') _navigateBack(null); }));"
                + "_display({card: b});");
        Cards.idle();
        assertEquals("B", toolbar.getTitle().toString());
        // Worked example: the login card, A and B are all in default mode, but only A was given
        // target 'pageA' and documentId 'doc1'. The other two entries therefore join as empty
        // strings, giving ",pageA," and ",doc1,".
        assertEquals("default,default,default|,pageA,|,doc1,", TestApp.js("var s = _getStack();"
                + "s.map(function (e) { return e.displayMode; }).join(',') + '|' + s.map(function (e) { return e.target; }).join(',')"
                + " + '|' + s.map(function (e) { return e.documentId; }).join(',')"));
        // The tap sends 'back' to B's handler, and that handler's _navigateBack(null) is what
        // returns to A. assertSame then shows that the same A fragment instance is back on top.
        Cards.tapNavigation(toolbar);
        Cards.idle();
        assertSame(a, Cards.top(activity));
        assertEquals("A", toolbar.getTitle().toString());
        // A reports cardVisible twice: once when first displayed and again when B is taken off
        // above it.
        assertEquals(Arrays.asList("a:cardVisible", "b:cardVisible", "b:back", "a:cardVisible"), Cards.events());

        // a dialog on top of a: close icon; tapping it sends "close", the script goes back to a
        TestApp.js("var c = createCard('default'); c.setTitle('C');"
                + "c.setEventHandler(recorder('c', function (key) { if (key == 'close')"
                + "  _navigateBack(_getStack().filter(function (e) { return e.target == 'pageA'; })[0].id); }));"
                + "_display({card: c, displayMode: 'dialog'});");
        Cards.idle();
        assertTrue(Cards.top(activity) instanceof DefaultFragment);
        assertTrue("card kept underneath", a.isAdded() && a.getView() != null);
        assertEquals(R.drawable.ic_close, iconRes(toolbar));
        // The dialog's entry sits above the two default entries with displayMode 'dialog'.
        assertEquals("default,default,dialog", TestApp.js("_getStack().map(function (e) { return e.displayMode; }).join(',')"));
        // Close goes through C's handler. It finds the stack entry whose target is 'pageA' and
        // passes that entry's id to _navigateBack, which brings the stack back to two entries with
        // A on top and the back arrow shown.
        Cards.tapNavigation(toolbar);
        Cards.idle();
        assertSame(a, Cards.top(activity));
        assertEquals(2.0, TestApp.js("_getStack().length"));
        assertEquals(R.drawable.ic_arrow_back, iconRes(toolbar));
        // Only C's two events appear here; A gets no second cardVisible when the dialog goes,
        // unlike when B was taken off.
        assertEquals(Arrays.asList("c:cardVisible", "c:close"), Cards.events());

        // clearing the stack shows the home set with _setHome; going back from home leaves
        TestApp.js("_display({card: b}); _clearNavigationStack();");
        Cards.idle();
        assertEquals("Home", ((BaseFragment) Cards.top(activity)).getTitle());
        // One entry, whose card is the one given to _setHome, hence the title 'Home'.
        assertEquals("1 Home", TestApp.js("var s = _getStack(); s.length + ' ' + s[0].card.getTitle()"));
        assertEquals(R.drawable.ic_menu, iconRes(toolbar));
        // a page over that home, and clearing again: home stays shown
        TestApp.js("_display({card: b}); _clearNavigationStack();");
        Cards.idle();
        assertEquals("Home", ((BaseFragment) Cards.top(activity)).getTitle());
        // With only home left on the stack, going back finishes the activity.
        TestApp.js("_navigateBack(null)");
        Cards.idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Gives one card a dark theme, two menu actions and one 'fab' action, a header, a footer and a
     * progress, then checks how each is shown and which events taps on them send.
     */
    @Test
    public void titleThemeActionsFabHeaderFooterAndProgress() {
        LoginActivity activity = Cards.start();
        Toolbar toolbar = Cards.toolbar(activity);

        TestApp.js("var c = createCard('default'); c.setTitle('Decorated'); c.setCardTheme('dark');"
                + "c.setEventHandler(recorder('c'));"
                + "c.setActions([action('save', 'Save'), action('share', 'Share'), action('add', 'Add', 'fab', 'app_logo')]);"
                + "c.setHeader(fieldFactory.createInstance({type: 'text', value: 'Top'}));"
                + "c.setFooter(fieldFactory.createInstance({type: 'text', value: 'Bottom'}));"
                + "c.setProgress({text: 'Loading'});"
                + "_display({card: c});");
        Cards.idle();
        BaseFragment card = (BaseFragment) Cards.top(activity);
        assertEquals("Decorated", toolbar.getTitle().toString());
        int dark = ContextCompat.getColor(activity, R.color.dark_theme_background);
        // The dark theme colours both the toolbar and the card's root view with
        // dark_theme_background.
        assertEquals(dark, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) card.getView().getBackground()).getColor());
        assertEquals("dark|2|Top", TestApp.js("c.getCardTheme() + '|' + c.getActions().length + '|' + c.getHeader().getValue()"));

        // Only the two actions without 'fab' become toolbar menu items. The third, made with 'fab'
        // and the app_logo icon, is shown as the visible floating action button.
        assertEquals(Arrays.asList("Save", "Share"), Cards.menuTitles(toolbar.getMenu()));
        Cards.tapMenu(toolbar.getMenu(), "Share");
        View fab = card.getView().findViewById(R.id.floatingActionButton);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // A menu item and the floating button both reach the handler as their action's id: 'share'
        // from the menu and 'add' from the button.
        assertEquals(Arrays.asList("c:cardVisible", "c:share", "c:add"), Cards.events());

        View header = card.getView().findViewById(R.id.list_card_header);
        View footer = card.getView().findViewById(R.id.list_card_footer);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(OnScreen.texts(header).contains("Top"));
        assertTrue(OnScreen.texts(footer).contains("Bottom"));
        // Setting the footer to null hides its container with GONE.
        TestApp.js("c.setFooter(null)");
        Cards.idle();
        assertEquals(View.GONE, footer.getVisibility());

        // setProgress on its own leaves the progress container GONE. show() makes it visible with
        // the configured 'Loading' text, and hide() makes it GONE again.
        View progress = activity.findViewById(R.id.localCardProgressContainer);
        assertEquals(View.GONE, progress.getVisibility());
        TestApp.js("c.getProgress().show()");
        Cards.idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(Arrays.asList("Loading"), OnScreen.texts(progress));
        TestApp.js("c.getProgress().hide()");
        Cards.idle();
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * Checks that a default card keeps its fields in script order, and that a linear card follows
     * insert positions and field weights.
     */
    @Test
    public void defaultAndLinearCardsLayOutFields() {
        LoginActivity activity = Cards.start();

        TestApp.js("function text(v, weight) { return fieldFactory.createInstance({type: 'text', value: v, weight: weight}); }"
                + "var one = text('One'), two = text('Two'), three = text('Three');"
                + "var form = createCard('default'); form.setFields([one, two]);"
                + "_display({card: form});");
        Cards.idle();
        ViewGroup rows = Cards.top(activity).getView().findViewById(R.id.layout_default_card);
        assertEquals(Arrays.asList("One", "Two"), OnScreen.texts(rows));
        // addField appends Three and removeField drops One, so the rows go from One, Two to Two,
        // Three and the script still counts two fields.
        TestApp.js("form.addField(three); form.removeField(one);");
        Cards.idle();
        assertEquals(Arrays.asList("Two", "Three"), OnScreen.texts(rows));
        assertEquals(2.0, TestApp.js("form.getFields().length"));

        // Worked example for the linear card: First and Tall are added, giving First, Tall. X and
        // Y inserted at 0 give X, Y, First, Tall, and removing Tall leaves X, Y, First.
        TestApp.js("var lin = createCard('linear'); var tall = text('Tall', 1);"
                + "lin.addField(text('First')); lin.addField(tall);"
                + "_display({card: lin});"
                + "lin.addFields([text('X'), text('Y')], 0); lin.removeField(tall);");
        Cards.idle();
        LinearLayout column = Cards.top(activity).getView().findViewById(R.id.linearContainer);
        assertEquals(Arrays.asList("X", "Y", "First"), OnScreen.texts(column));
        // Adding the same Tall field again at index 1 places it between X and Y.
        TestApp.js("lin.addField(tall, 1)");
        Cards.idle();
        assertEquals(Arrays.asList("X", "Tall", "Y", "First"), OnScreen.texts(column));
        // Tall was made with weight 1, so its row gets LinearLayout weight 1 and height 0, and the
        // weight decides how tall it is.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) column.getChildAt(1).getLayoutParams();
        assertEquals(1f, params.weight, 0f);
        assertEquals(0, params.height);
    }

    /**
     * Home tiles are built from setHomeActions, and tapping a tile sends that tile's action id to
     * the card's handler.
     */
    @Test
    public void homeTilesSendTheirActionEvents() {
        LoginActivity activity = Cards.start();

        TestApp.js("var home = createCard('home'); home.setEventHandler(recorder('home'));"
                + "home.setHomeActions([action('news', 'News', null, 'app_logo'), action('mail', 'Mail')]);"
                + "_display({card: home});");
        Cards.idle();
        RecyclerView tiles = Cards.top(activity).getView().findViewById(R.id.recycler_home_items);
        // The adapter counts three items for the two actions, so only positions 0 and 1 are read
        // as tiles.
        assertEquals(3, tiles.getAdapter().getItemCount());
        assertEquals(Arrays.asList("News"), OnScreen.texts(Cards.row(tiles, 0)));
        assertEquals(Arrays.asList("Mail"), OnScreen.texts(Cards.row(tiles, 1)));
        // Tapping Mail before News shows that each event follows the tile tapped, not the tile's
        // position.
        Cards.row(tiles, 1).performClick();
        Cards.row(tiles, 0).performClick();
        List<String> events = Cards.events();
        assertEquals(Arrays.asList("home:cardVisible", "home:mail", "home:news"), events);
        assertEquals("news,mail", TestApp.js("home.getHomeActions().map(function (a) { return a.getId(); }).join(',')"));
        // Mail was made without an icon, so getIcon returns null, whereas News was given app_logo.
        assertNull(TestApp.js("home.getHomeActions()[1].getIcon()"));
    }
}
