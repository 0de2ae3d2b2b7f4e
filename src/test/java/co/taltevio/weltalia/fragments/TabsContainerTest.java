/*
 * Shows a tabs card and a container card from scripts and checks how each follows its script
 * adapter. Both tests prepend PAGES, so the scripts can build titled default cards that hold one
 * text field. The tab helpers read the tab titles, click a tab view, and find the ViewPager child
 * at the current position. The container test polls the toolbar title before reading its two
 * slots, because the active card's title is what the toolbar shows.
 */
package co.taltevio.weltalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.dialogs.OnScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Cards made of cards: tabs over a script's page adapter, and the container that shows the last
 * two cards of a script's adapter side by side.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsContainerTest {

    @After
    public void stop() {
        TestApp.stop();
    }

    /**
     * Script prelude: text(v) makes a text field, and page(title, content) makes a default card
     * with that title and one field holding content.
     */
    private static final String PAGES = ""
            + "function text(v) { return fieldFactory.createInstance({type: 'text', value: v}); }"
            + "function page(title, content) { var p = createCard('default'); p.setTitle(title);"
            + "  p.setFields([text(content)]); return p; }";

    /**
     * Reads every tab's text in order. A hidden tab is absent from the list, as the assertions
     * show.
     */
    private static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static void tapTab(TabLayout tabs, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        Cards.idle();
    }

    /**
     * ViewPager keeps pages beside the current one as children too, so this picks the child whose
     * layout params hold the current position, read by reflection. Returns null if no child
     * matches.
     */
    private static List<String> currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            int position = ReflectionHelpers.getField(child.getLayoutParams(), "position");
            if (position == pager.getCurrentItem()) {
                return OnScreen.texts(child);
            }
        }
        return null;
    }

    @Test
    public void tabsShowPagesFromTheAdapterHideShowAndActivate() {
        LoginActivity activity = Cards.start();
        Toolbar toolbar = Cards.toolbar(activity);

        // Tab 2 is hidden before display, so the tab list starts with two titles even though the
        // adapter counts three pages.
        TestApp.js(PAGES
                + "var one = page('One', 'first page'), two = page('Two', 'second page'), three = page('Three', 'third page');"
                + "two.setActions([action('reply', 'Reply')]);"
                + "var tabs = createCard('tabs'); tabs.setTitle('Tabs'); tabs.setActions([action('search', 'Search')]);"
                + "tabs.setAdapter({pages: [one, two, three],"
                + "  getCount: function () { return this.pages.length; },"
                + "  getItem: function (i) { return this.pages[i]; },"
                + "  getPageTitle: function (i) { return this.pages[i].getTitle(); }});"
                + "tabs.hideTab(2); _display({card: tabs});");
        Cards.idle();
        View card = Cards.top(activity).getView();
        TabLayout tabs = card.findViewById(R.id.tabs);
        ViewPager pager = card.findViewById(R.id.pager);
        assertEquals(Arrays.asList("One", "Two"), tabTitles(tabs));
        TestApp.js("tabs.showTab(2)");
        Cards.idle();
        assertEquals(Arrays.asList("One", "Two", "Three"), tabTitles(tabs));
        // Showing tab 2 again leaves the pager on its first page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("first page"), currentPage(pager));
        assertEquals("Tabs", toolbar.getTitle().toString());

        // the user picks the second tab: its page and its actions after the card's own
        tapTab(tabs, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("second page"), currentPage(pager));
        // The selected page's actions are added after the card's own: Search from the tabs card,
        // then Reply from page two.
        assertEquals(Arrays.asList("Search", "Reply"), Cards.menuTitles(toolbar.getMenu()));

        TestApp.js("tabs.hideTab(0)");
        Cards.idle();
        assertEquals(Arrays.asList("Two", "Three"), tabTitles(tabs));
        // activateTab takes the adapter index. With tab 0 hidden, adapter page 2 sits at pager
        // position 1, so the pager reports 1 while the third page is shown.
        TestApp.js("tabs.activateTab(2)");
        Cards.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("third page"), currentPage(pager));
        TestApp.js("tabs.showTab(0)");
        Cards.idle();
        assertEquals(Arrays.asList("One", "Two", "Three"), tabTitles(tabs));
        // After showTab(0) the adapter index and pager position are the same again, so adapter
        // page 0 is position 0.
        TestApp.js("tabs.activateTab(0)");
        Cards.idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("first page"), currentPage(pager));
    }

    /**
     * The container shows the adapter's last two cards: the one before last in card_previous and
     * the last one in the active slot.
     */
    @Test
    public void containerSplitsTwoCardsAndAnimatesChanges() {
        LoginActivity activity = Cards.start();
        final Toolbar toolbar = Cards.toolbar(activity);

        TestApp.js(PAGES
                + "var cards = [page('First', 'first card'), page('Second', 'second card')];"
                + "var box = createCard('container'); box.setTitle('Box'); box.setSplitRatio('1:3');"
                + "box.setAdapter({getCount: function () { return cards.length; }, getCard: function (i) { return cards[i]; }});"
                + "_display({card: box});");
        final View card = Cards.top(activity).getView();
        // The slot fragments live in the container's child fragment manager, where each round
        // looks up the active fragment by the slot's id.
        final FragmentManager children = Cards.top(activity).getChildFragmentManager();
        final View previousSlot = card.findViewById(R.id.card_previous);
        final View activeSlot = card.findViewById(R.id.container);
        // The toolbar shows the active card's title, 'Second', not the container's 'Box'.
        waitForTitle(toolbar, "Second");
        assertEquals(Arrays.asList("first card"), OnScreen.texts(previousSlot));
        assertEquals(Arrays.asList("second card"), OnScreen.texts(activeSlot));
        // Worked example: a split ratio of '1:3' gives the previous slot 1/(1+3) = 0.25 of the
        // weight and the active slot 3/4 = 0.75.
        assertEquals(0.25f, ((LinearLayout.LayoutParams) previousSlot.getLayoutParams()).weight, 0.001f);
        assertEquals(0.75f, ((LinearLayout.LayoutParams) activeSlot.getLayoutParams()).weight, 0.001f);

        // each animation of notifyDataSetChanged: 1 slides in from the right, 2 from the left,
        // 4 fades in, 0 and 3 show the cards without animation
        String[] titles = {"Third", "Fourth", "Fifth", "Sixth", "Seventh"};
        int[] styles = {1, 2, 4, 0, 3};
        for (int i = 0; i < styles.length; i++) {
            // Each round pushes one more card and notifies with the style under test. The new card
            // becomes active, and the card that was active moves to the previous slot.
            TestApp.js("cards.push(page('" + titles[i] + "', '" + titles[i] + " card')); box.notifyDataSetChanged(" + styles[i] + ");");
            waitForTitle(toolbar, titles[i]);
            Fragment active = children.findFragmentById(activeSlot.getId());
            // Robolectric records the animations started on a view, which lets the test tell a
            // slide, a fade and no animation apart.
            List<Animation> animations = shadowOf(active.getView()).getAnimations();
            if (styles[i] == 1 || styles[i] == 2) {
                assertEquals(1, animations.size());
                assertTrue(animations.get(0) instanceof TranslateAnimation);
                float fromX = ReflectionHelpers.getField(animations.get(0), "mFromXValue");
                // The start x is read by reflection and must be 1 for style 1 and -1 for style 2.
                assertEquals(styles[i] == 1 ? 1f : -1f, fromX, 0f);
            } else if (styles[i] == 4) {
                assertEquals(1, animations.size());
                assertTrue(animations.get(0) instanceof AlphaAnimation);
            } else {
                assertEquals(0, animations.size());
            }
            assertEquals(Arrays.asList(titles[i] + " card"), OnScreen.texts(activeSlot));
            // In the first round the previous slot still holds 'second card'. In later rounds it
            // holds the card of the previous round's title.
            assertEquals(Arrays.asList(i == 0 ? "second card" : titles[i - 1] + " card"), OnScreen.texts(previousSlot));
        }
    }

    /**
     * Polls until the toolbar shows the given title; a null title counts as not there yet.
     */
    private static void waitForTitle(final Toolbar toolbar, final String title) {
        Cards.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toolbar.getTitle() != null && title.equals(toolbar.getTitle().toString());
            }
        });
    }
}
