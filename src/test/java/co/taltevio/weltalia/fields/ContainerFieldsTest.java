/*
 * Tests fields that hold other fields or items, and how a card lays out its fields in rows. Setup
 * defines script helpers: text fields that show their own id, and presenter items wrapped in an
 * adapter. That adapter keeps each consumer in the script array consumers. A test can then add an
 * item and tell those consumers the data changed. Layout checks compare each field's width plus
 * margins with shares of the container's inner width. The checks allow one pixel of slack for
 * integer rounding. After adding or removing fields, the tests wait until the new views are
 * attached before checking.
 */
package co.taltevio.weltalia.fields;

import static co.taltevio.weltalia.fields.FieldScreen.js;
import static co.taltevio.weltalia.fields.FieldScreen.show;
import static co.taltevio.weltalia.fields.FieldScreen.takeEvents;
import static co.taltevio.weltalia.fields.FieldScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fields that hold other fields or items, and the card's own field layout: group, tile,
 * carousels, and the rows the field-group manager builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerFieldsTest {

    /**
     * text(id, options): a text field showing its id, with the given display options; ids(list):
     * the ids of a list of fields.
     */
    private static final String TEXT = "function text(id, options) {"
            + "  return fieldFactory.createInstance({type: 'text', id: id, value: id, displayOptions: options});"
            + "}"
            + "function ids(fields) {"
            + "  var out = []; for (var i = 0; i < fields.length; i++) out.push(fields[i].getId()); return out.join(',');"
            + "}";

    /**
     * photo(name): a presenter item of a bundled image; file(name): one of a file; items(list): a
     * presenter-item adapter over the list.
     */
    private static final String ITEMS = "function photo(name) {"
            + "  var it = new PresenterItem(); it.image = {origin: 'local', src: {name: name}}; return it;"
            + "}"
            + "function file(name) {"
            + "  var it = new PresenterItem(); it.image = {origin: 'file', src: {reference: '/sdcard/' + name}, fileName: name};"
            + "  return it;"
            + "}"
            + "var consumers = [];"
            + "function items(list) {"
            + "  return new Packages.co.taltevio.weltalia.interfaces.js.PresenterItemAdapter({"
            + "    getCount: function () { return list.length; }, getItem: function (i) { return list[i]; },"
            + "    getItems: function () { return list; }, removeItem: function (i) {}, addItem: function (it) {},"
            + "    setData: function (data) {}, getIsSection: function () { return false; },"
            + "    getSectionHeader: function () { return ''; },"
            + "    addAdapterConsumer: function (c) { consumers.push(c); }, removeAdapterConsumer: function (c) {}});"
            + "}";

    @Before
    public void start() {
        FieldScreen.start();
        // Both helper scripts are defined after FieldScreen.start, for every test.
        TestApp.js(TEXT + ITEMS);
    }

    @Test
    public void cardLaysOutFieldsInRowsByWidthOffsetAndBreakMode() {
        // a and b are halves, c has breakMode 'both', d is a quarter after a quarter offset, and e
        // is 'auto' with breakMode 'left'.
        Field a = show("var a = text('a', {width: 0.5}), b = text('b', {width: 0.5}), c = text('c', {breakMode: 'both'}),"
                + " d = text('d', {width: 0.25, offset: 0.25}), e = text('e', {width: 'auto', breakMode: 'left'});"
                + "var card = show([a, b, c, d, e]);", "a");
        // A field in a shared row sits in a row view inside the card's main container, so a's
        // grandparent is that container.
        ViewGroup main = (ViewGroup) a.getView().getParent().getParent();
        // The inner width, without padding, is what the width fractions are measured against.
        int root = main.getWidth() - main.getPaddingLeft() - main.getPaddingRight();

        // a and b share a row of halves; c stands alone; d is a quarter after a quarter's offset;
        // e starts its own row and, being auto, takes all of it.
        assertEquals(4, main.getChildCount());
        assertSame(a.getView().getParent(), FieldScreen.field("b").getView().getParent());
        assertSame(main, FieldScreen.field("c").getView().getParent());
        // A 1-pixel delta absorbs rounding: a root of 1001 gives root / 2 = 500, against a real
        // half of 500.5.
        assertEquals(root / 2, occupied(a), 1);
        assertEquals(root / 2, occupied(FieldScreen.field("b")), 1);
        ViewGroup.MarginLayoutParams dParams = params(FieldScreen.field("d"));
        // d's offset shows up as at least a quarter of left margin; with its quarter width that is
        // half the row, checked next.
        assertTrue(dParams.leftMargin >= root / 4);
        assertEquals(root / 2, occupied(FieldScreen.field("d")), 1);
        assertEquals(root, occupied(FieldScreen.field("e")), 1);

        // f is added at index 1 of the field list, where b was, so it pairs with a as the second
        // half.
        TestApp.js("card.removeField(b); var f = text('f', {width: 0.5}); card.addField(f, 1);");
        // Adding a field takes effect asynchronously, so the test waits until f's view is
        // attached.
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View f = FieldScreen.field("f").getView();
                return f != null && f.isAttachedToWindow();
            }
        });
        assertFalse(FieldScreen.field("b").getView().isAttachedToWindow());
        assertSame(a.getView().getParent(), FieldScreen.field("f").getView().getParent());
        // getFields lists in card order: b is gone and f sits at index 1.
        assertEquals("a,f,c,d,e", js("ids(card.getFields())"));
    }

    @Test
    public void groupAddsRemovesAndLaysOutItsFields() {
        Field group = show("var group = fieldFactory.createInstance({type: 'group', id: 'group', label: 'Address'});"
                + "show([group]);", "group");
        TextView label = view(group, R.id.labelView);
        assertEquals("Address", label.getText().toString());
        final ViewGroup container = view(group, R.id.groupContainer);

        // -1 inserts before the last field: street, city becomes street, zip, city, and then
        // street, zip, note, city.
        TestApp.js("var street = fieldFactory.createInstance({type: 'string', id: 'street', label: 'Street'});"
                + "var city = text('city', {width: 0.5});"
                + "group.addFields([street, city], 0);"
                + "var zip = text('zip', {width: 0.5}), note = text('note', {width: 0.5});"
                + "group.addField(zip, -1);"
                + "group.addFields([note], -1);");
        // The rows depend on measured widths, so the test waits until city is attached and has a
        // width.
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View city = FieldScreen.field("city").getView();
                return city != null && city.isAttachedToWindow() && city.getWidth() > 0;
            }
        });
        assertEquals("true", js("group.isLayoutReady()"));
        // Negative positions count from the end: street, zip, note, city. street stands alone,
        // the halves pair up in rows.
        assertEquals(3, container.getChildCount());
        assertSame(FieldScreen.field("street").getView(), container.getChildAt(0));
        ViewGroup row = (ViewGroup) container.getChildAt(1);
        assertSame(FieldScreen.field("zip").getView(), row.getChildAt(0));
        assertSame(FieldScreen.field("note").getView(), row.getChildAt(1));
        // city has no half left to pair with, so it sits alone inside its own row view.
        assertSame(FieldScreen.field("city").getView(), ((ViewGroup) container.getChildAt(2)).getChildAt(0));

        // Read-only on the group reaches its child fields, as city shows below.
        TestApp.js("group.setReadOnly(true); group.removeField(street); group.setLabel('Home');");
        assertFalse(FieldScreen.field("street").getView().isAttachedToWindow());
        assertEquals("true", js("city.getReadOnly()"));
        assertEquals("Home", label.getText().toString());

        TestApp.js("group.setHidden(true);");
        assertEquals(View.GONE, group.getView().getVisibility());
    }

    @Test
    public void tileShowsHeaderLabelsNestedFieldsAndReportsTaps() {
        Field tile = show("var tile = fieldFactory.createInstance({type: 'tile', id: 'tile', title: 'Messages',"
                + " icon: {origin: 'font', src: {key: 'mail'}}, fabIcon: {origin: 'font', src: {key: 'add'}},"
                + " labels: [{text: '3 new', color: 'info'}, {text: 'urgent', color: 'error'}], eventHandler: recorder('tile')});"
                + "show([tile]);", "tile");
        TextView title = view(tile, R.id.title);
        assertEquals("Messages", title.getText().toString());
        assertEquals(View.VISIBLE, view(tile, R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, view(tile, R.id.upperColoredLine).getVisibility());
        // Both labels are shown in one TextView, in their given order, with something between
        // them.
        assertTrue(((TextView) view(tile, R.id.labelsContainer)).getText().toString().matches("3 new.+urgent"));
        View fab = view(tile, R.id.fabIcon);
        assertEquals(View.VISIBLE, fab.getVisibility());

        tile.getView().performClick();
        fab.performClick();
        TestApp.settle();
        // The two taps log two events joined with '|'; the fab's event has the extra :fab part.
        assertEquals("tile:click|tile:click:fab", takeEvents());

        // setFields puts the nested field in the tile's fields container. setInverted hides the
        // coloured line and changes the title colour.
        TestApp.js("var inside = text('inside'); tile.setFields([inside]); tile.setTitle('Inbox'); tile.setInverted(true);");
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View inside = FieldScreen.field("inside").getView();
                return inside != null && inside.isAttachedToWindow();
            }
        });
        ViewGroup fields = view(tile, R.id.fieldsContainer);
        assertSame(fields, FieldScreen.field("inside").getView().getParent());
        assertEquals("Inbox", title.getText().toString());
        assertEquals(View.GONE, view(tile, R.id.upperColoredLine).getVisibility());
        assertEquals(ContextCompat.getColor(title.getContext(), R.color.tile_inverted_title), title.getCurrentTextColor());

        TestApp.js("tile.setHidden(true);");
        assertEquals(View.GONE, tile.getView().getVisibility());
    }

    @Test
    public void scrollCarouselSelectsTheTappedItem() {
        Field gallery = show("var photos = [photo('a'), photo('b'), photo('c')];"
                + "var gallery = fieldFactory.createInstance({type: 'carouselscroll', id: 'gallery', label: 'Photos',"
                + " adapter: items(photos), currentIndex: 1, heightLines: 2, eventHandler: recorder('gallery')});"
                + "show([gallery]);", "gallery");
        RecyclerView list = view(gallery, R.id.recyclerView);
        assertEquals("Photos", ((TextView) view(gallery, R.id.labelView)).getText().toString());
        // heightLines counts in this dimension, truncated to int, so heightLines: 2 makes the view
        // two line heights tall.
        int line = (int) list.getResources().getDimension(R.dimen.carousel_field_line_height);
        assertEquals(2 * line, gallery.getView().getHeight());
        assertEquals(3, list.getAdapter().getItemCount());
        // The activated state marks the current item, here index 1 from currentIndex.
        assertTrue(itemAt(list, 1).isActivated());

        itemAt(list, 2).performClick();
        TestApp.settle();
        // One tap logs a change event and then an itemClicked event, both with the item and its
        // index 2.
        assertEquals("gallery:change:item:[object PresenterItem],2|gallery:itemClicked:[object PresenterItem],2", takeEvents());
        assertEquals("2", js("gallery.getCurrentIndex()"));
        assertTrue(itemAt(list, 2).isActivated());
        assertFalse(itemAt(list, 1).isActivated());

        // Pushing onto photos is seen only after notifyDataChanged on the consumers the adapter
        // stored. setHeightLines is checked through the layout params height, not the measured
        // height.
        TestApp.js("gallery.setCurrentIndex(0); gallery.setLabel('Album'); gallery.setHeightLines(1);"
                + "photos.push(photo('d')); consumers.forEach(function (c) { c.notifyDataChanged(); });");
        assertTrue(itemAt(list, 0).isActivated());
        assertEquals("Album", ((TextView) view(gallery, R.id.labelView)).getText().toString());
        assertEquals(line, gallery.getView().getLayoutParams().height);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void snapCarouselFollowsTheSwipedPageAndShowsOtherFilesAsFallback() {
        Field slides = show("var slides = fieldFactory.createInstance({type: 'carouselsnap', id: 'slides', label: 'Slides',"
                + " adapter: items([photo('a'), photo('b'), file('report.pdf')]),"
                + " eventHandler: recorder('slides')});"
                + "show([slides]);", "slides");
        RecyclerView list = view(slides, R.id.recyclerView);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // A snap carousel with no currentIndex starts at item 0.
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());
        takeEvents();

        // Scrolling by one full list width moves one page, so item 1 becomes the fully visible
        // one. A swipe logs only a change event, with no itemClicked.
        list.scrollBy(list.getWidth(), 0);
        TestApp.settle();
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        assertEquals("slides:change:item:[object PresenterItem],1", takeEvents());
        assertEquals("1", js("slides.getCurrentIndex()"));

        // Tapping the item that is already current logs only itemClicked, without a change.
        itemAt(list, 1).performClick();
        TestApp.settle();
        assertEquals("slides:itemClicked:[object PresenterItem],1", takeEvents());

        // Setting the index from script scrolls the list straight to page 2, as checked next.
        TestApp.js("slides.setCurrentIndex(2);");
        assertEquals(2, layout.findFirstCompletelyVisibleItemPosition());
        View pdf = itemAt(list, 2);
        // A file that is not an image is shown in a FallbackDisplayView labelled with its file
        // name.
        assertEquals("FallbackDisplayView", pdf.getClass().getSimpleName());
        assertEquals("report.pdf", ((TextView) pdf.findViewById(R.id.fileNameView)).getText().toString());
    }

    private static View itemAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
        // position must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ViewGroup.MarginLayoutParams params(Field field) {
        // The cast expects the field's parent to give MarginLayoutParams.
        return (ViewGroup.MarginLayoutParams) field.getView().getLayoutParams();
    }

    /**
     * The share of the row a field's view takes: its width with its margins.
     */
    private static int occupied(Field field) {
        ViewGroup.MarginLayoutParams params = params(field);
        // For d, a quarter of width plus a quarter of left margin gives about half the root width.
        return params.width + params.leftMargin + params.rightMargin;
    }
}
