/*
 * Checks script-built cards that show adapters in a RecyclerView. The list card's rows are
 * clicked, dragged by a handle to reorder or merge, swiped to the end and multiselected. The grid
 * card is built from section adapters, and _ConcatListAdapter merges and sorts sub-adapters. Each
 * test starts the activity, sets the card up in one script call and idles. It then reads rows by
 * position and compares Cards.events, which lists only what came after the previous call. Gestures
 * are built from raw MotionEvents sent to the list.
 */
package co.taltevio.weltalia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.activities.LoginActivity;
import co.taltevio.weltalia.adapters.ConcatListAdapter;
import co.taltevio.weltalia.dialogs.OnScreen;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cards over script adapters: the list card (rows, clicks, drag to reorder and merge, end of
 * list, multiselect), the grid card (sections of images) and the _ConcatListAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCardsTest {

    @After
    public void stop() {
        TestApp.stop();
    }

    /**
     * The multiselect toolbar the card puts over the activity (not the activity's own toolbar).
     */
    private static Toolbar selectionToolbar(LoginActivity activity) {
        // The selection toolbar is a direct child of the decor view. The first Toolbar child is
        // returned, and null when there is none, which is how the test sees selection end.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof Toolbar) {
                return (Toolbar) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(View target, int action, float x, float y) {
        // Down time and event time are the same, and each event is recycled right after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags the row by its handle, moving by dy in steps, and drops it.
     */
    private static void dragByHandle(RecyclerView list, int position, float dy) {
        View row = Cards.row(list, position);
        View handle = row.findViewById(R.id.dragHandleView);
        assertEquals(View.VISIBLE, handle.getVisibility());
        // Coordinates are in the list's space, aimed at the handle's centre. y adds the row's top,
        // the handle's parent's top within the row, and the handle's own top.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + ((View) handle.getParent()).getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Four equal moves: dy = 135 px gives 33.75, 67.5, 101.25 and 135 px. Idling after each
        // lets the list lay out before the next move.
        for (int step = 1; step <= 4; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + dy * step / 4);
            Cards.idle();
        }
        touch(list, MotionEvent.ACTION_UP, x, y + dy);
        Cards.idle();
    }

    /**
     * A user's swipe up over the list body.
     */
    private static void swipeUp(RecyclerView list) {
        // Starts 80% across and 60% down, moves up 20 px five times, and lifts 100 px above the
        // start.
        float x = list.getWidth() * 0.8f;
        float y = list.getHeight() * 0.6f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y - 20 * step);
        }
        touch(list, MotionEvent.ACTION_UP, x, y - 100);
        Cards.idle();
    }

    @Test
    public void listCardRowsClicksReorderMergeEndAndMultiselect() {
        LoginActivity activity = Cards.start();

        // Alpha accepts merge type doc and Gamma has it, so Gamma can merge onto Alpha. On
        // orderChange the handler moves the item in the script's array from data[0][1] to
        // data[0][0] and sets the list again.
        TestApp.js("var a = item('a', 'Alpha'), b = item('b', 'Beta'), c = item('c', 'Gamma');"
                + "a.acceptMergeType = ['doc']; c.mergeType = 'doc';"
                + "var rows = listAdapter([a, b, c]);"
                + "var list = createCard('listAdapter');"
                + "list.setEventHandler(recorder('list', function (key, data) {"
                + "  if (key == 'orderChange') { var m = data[0]; var moved = rows.items.splice(m[1], 1)[0];"
                + "    rows.items.splice(m[0], 0, moved); rows.set(rows.items); } }));"
                + "list.setAdapter(rows); list.setReorderEnabled(true); list.setMergeEnabled(true);"
                + "_display({card: list});");
        Cards.idle();
        RecyclerView list = Cards.top(activity).getView().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alpha"), OnScreen.texts(Cards.row(list, 0)));
        assertEquals(Arrays.asList("Gamma"), OnScreen.texts(Cards.row(list, 2)));

        Cards.row(list, 1).performClick();
        Cards.row(list, 0).performLongClick();
        assertEquals(Arrays.asList("list:cardVisible", "list:itemClicked:[b]", "list:itemLongClicked:[a]"), Cards.events());

        // drag Alpha by its handle below Beta: orderChange [[to, from, id]]; the script reorders
        int rowHeight = Cards.row(list, 0).getHeight();
        assertTrue(rowHeight > 0);
        dragByHandle(list, 0, rowHeight * 1.35f);
        assertEquals(Arrays.asList("list:orderChange:[[1,0,a]]"), Cards.events());
        // getIdsInOrder follows the script's reordered list.
        assertEquals("b,a,c", TestApp.js("list.getIdsInOrder().join(',')"));
        assertEquals(Arrays.asList("Alpha"), OnScreen.texts(Cards.row(list, 1)));

        // drag Gamma onto the middle of Alpha (which accepts its merge type): merge [[target, item]]
        dragByHandle(list, 2, -rowHeight * 1.0f);
        // After the reorder Alpha sits at 1, so exactly one row height up from position 2 brings
        // Gamma onto it.
        assertEquals(Arrays.asList("list:merge:[[a,c]]"), Cards.events());

        // a swipe that ends with the last row in view: listEndReached with the count
        swipeUp(list);
        // Checked with contains: only this event must be among those the swipe gives.
        assertTrue(Cards.events().contains("list:listEndReached:[3]"));

        // with multiselect actions a long press starts selection; the action gets the selection
        TestApp.js("list.setMultiselectActions([action('archive', 'Archive', null, 'app_logo')])");
        Cards.idle();
        // The long press selects row 0, which is b after the reorder. A click on row 2, c, adds it
        // to the selection and reports no click.
        Cards.row(list, 0).performLongClick();
        Cards.idle();
        Toolbar selection = selectionToolbar(activity);
        assertNotNull(selection);
        Cards.row(list, 2).performClick();
        assertEquals(View.VISIBLE, Cards.row(list, 2).findViewById(R.id.overlayMultiSelect).getVisibility());
        Cards.tapMenu(selection.getMenu(), "Archive");
        assertEquals(Arrays.asList("list:multiselect:archive:[[b,c]]"), Cards.events());
        // Clearing the selection from script removes the toolbar from the decor view.
        TestApp.js("list.clearSelection()");
        Cards.idle();
        assertEquals(null, selectionToolbar(activity));
    }

    @Test
    public void gridCardSectionsClicksAndMultiselect() {
        LoginActivity activity = Cards.start();

        // Each section is a script adapter, and a non-null title gives it a header. str is wrapped
        // so a PresenterItem is written by its tag in the events.
        TestApp.js("function picture(tag, icon) { var p = new PresenterItem(); p.tag = tag;"
                + "  p.image = {origin: 'local', src: {name: icon}}; return p; }"
                + "function section(title, items) { return {items: items, consumers: [],"
                + "  getCount: function () { return this.items.length; }, getItem: function (i) { return this.items[i]; },"
                + "  getItems: function () { return this.items; }, removeItem: function (i) { this.items.splice(i, 1); },"
                + "  addItem: function (p) { this.items.push(p); }, setData: function (d) {},"
                + "  addAdapterConsumer: function (c) { this.consumers.push(c); }, removeAdapterConsumer: function (c) {},"
                + "  getIsSection: function () { return title != null; }, getSectionHeader: function () { return title; }}; }"
                + "var str0 = str; str = function (x) { return x instanceof PresenterItem ? x.tag : str0(x); };"
                + "var grid = createCard('grid'); grid.setEventHandler(recorder('grid'));"
                + "grid.setAdapters([section('Photos', [picture('p1', 'app_logo'), picture('p2', 'menu')]),"
                + "  section('More', [picture('m1', 'close')])]);"
                + "grid.setMultiselectActions([action('delete', 'Delete', null, 'close')]);"
                + "_display({card: grid});");
        Cards.idle();
        RecyclerView grid = Cards.top(activity).getView().findViewById(R.id.gridRecycler);
        // Two headers plus three pictures give positions 0 Photos, 1 p1, 2 p2, 3 More, 4 m1.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Photos"), OnScreen.texts(Cards.row(grid, 0)));
        assertEquals(Arrays.asList("More"), OnScreen.texts(Cards.row(grid, 3)));
        assertNotNull(((android.widget.ImageView) Cards.row(grid, 1).findViewById(R.id.contentImageView)).getDrawable());

        Cards.row(grid, 2).performClick();
        assertEquals(Arrays.asList("grid:cardVisible", "grid:itemClicked:[p2]"), Cards.events());

        // A long press on p1 starts selection, and the click on m1 adds it, giving [[p1,m1]].
        Cards.row(grid, 1).performLongClick();
        Cards.idle();
        Cards.row(grid, 4).performClick();
        assertEquals(View.VISIBLE, Cards.row(grid, 4).findViewById(R.id.overlayMultiSelect).getVisibility());
        Cards.tapMenu(selectionToolbar(activity).getMenu(), "Delete");
        assertEquals(Arrays.asList("grid:multiselect:delete:[[p1,m1]]"), Cards.events());
    }

    @Test
    public void concatListAdapterMergesAdaptersIntoOneSortedList() throws Exception {
        LoginActivity activity = Cards.start();

        // The merged list is sorted by each item's third argument (y 1, z 2, x 3), not by
        // sub-adapter.
        TestApp.js("var first = listAdapter([item('x', 'X', '3'), item('y', 'Y', '1')]);"
                + "var second = listAdapter([item('z', 'Z', '2')]);"
                + "var concat = new _ConcatListAdapter(); concat.addSubAdapter(first); concat.addSubAdapter(second);");
        // The merged count is not there at once, so the test polls it.
        Cards.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Boolean.TRUE.equals(TestApp.js("concat.getCount() == 3"));
            }
        });
        assertEquals("y,z,x", TestApp.js("concat.getItems().map(function (i) { return i.id; }).join(',')"));

        TestApp.js("var list = createCard('listAdapter'); list.setAdapter(concat); _display({card: list});");
        Cards.idle();
        RecyclerView list = Cards.top(activity).getView().findViewById(R.id.list);
        assertEquals(Arrays.asList("Y"), OnScreen.texts(Cards.row(list, 0)));

        // a sub-adapter's change and the reverse order reach the list through the merged adapter
        TestApp.js("second.set([item('z', 'Z', '2'), item('w', 'W', '0')]); concat.setReverseSort(true);");
        Cards.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idles on every poll so the list catches up with the merged adapter.
                Cards.idle();
                return "x,z,y,w".equals(TestApp.js("list.getIdsInOrder().join(',')"));
            }
        });
        assertEquals(Arrays.asList("X"), OnScreen.texts(Cards.row(list, 0)));
        assertEquals(Arrays.asList("W"), OnScreen.texts(Cards.row(list, 3)));

        // an adapter that is no longer used keeps no throttle timer, so it is freed
        WeakReference<ConcatListAdapter> dropped = new WeakReference<>(new ConcatListAdapter());
        // Runs gc up to 20 times, 50 ms apart, which is about one second, and stops early once the
        // adapter is collected.
        for (int i = 0; i < 20 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(dropped.get());
    }
}
