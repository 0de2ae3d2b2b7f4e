/*
 * Drives each display field type through a script and checks the Android views it builds. Each
 * test creates a field from a JavaScript config, shows it, and keeps its child views found by
 * resource id. It then calls setters from script and checks that those same views follow. Events
 * written by recorder(...) are read back by takeEvents as one string joined by '|'. Charts are
 * drawn into a bitmap and checked pixel by pixel at points worked out from the layout's
 * dimensions. The table helpers walk rows and cells by child index.
 */
package co.taltevio.weltalia.fields;

import static co.taltevio.weltalia.fields.FieldScreen.js;
import static co.taltevio.weltalia.fields.FieldScreen.show;
import static co.taltevio.weltalia.fields.FieldScreen.takeEvents;
import static co.taltevio.weltalia.fields.FieldScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;
import co.taltevio.weltalia.custom.views.PresenterImageView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Fields that show what the script gives them: text, rich text, image, table, charts,
 * separator, business card and list item. Native graphics, so that drawn charts can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayFieldsTest {

    @Before
    public void start() {
        // Runs before every test, so each one starts from what FieldScreen.start sets up and not
        // from what an earlier test left.
        FieldScreen.start();
    }

    @Test
    public void textShowsLabelAndValueAndHidesWhatIsEmpty() {
        // show runs the script and returns the field with the given id. The views below are taken
        // once and kept, so later checks prove the field updates the views it already has.
        Field note = show("var note = fieldFactory.createInstance({type: 'text', id: 'note', label: 'Note', value: 'Hello'});"
                + "show([note]);", "note");
        TextView label = view(note, R.id.labelView);
        TextView value = view(note, R.id.textView);
        assertEquals("Note", label.getText().toString());
        assertEquals("Hello", value.getText().toString());

        // An empty value hides the value view, and getValue still returns the empty string, not
        // null.
        TestApp.js("note.setLabel('Remark'); note.setValue('');");
        assertEquals("Remark", label.getText().toString());
        assertEquals(View.GONE, value.getVisibility());
        assertEquals("", js("note.getValue()"));
        // a number is shown whole, a millisecond time too
        TestApp.js("note.setValue(1700000000000);");
        assertEquals("1700000000000", value.getText().toString());

        TestApp.js("note.setHidden(true);");
        // setHidden acts on the field's root view, not only on the text.
        assertEquals(View.GONE, note.getView().getVisibility());
    }

    @Test
    public void richTextRendersHtmlAndReportsTheTappedLink() {
        // The value is HTML with a link, and recorder('terms') makes the field write its events
        // under the prefix terms.
        Field terms = show("var terms = fieldFactory.createInstance({type: 'richtext', id: 'terms', label: 'Terms',"
                + " value: 'Read the <a href=\"https://t.example/terms\">terms</a> first', eventHandler: recorder('terms')});"
                + "show([terms]);", "terms");
        TextView label = view(terms, R.id.labelView);
        TextView text = view(terms, R.id.textView);
        assertEquals("Terms", label.getText().toString());
        // The anchor tag is rendered away, leaving only the link word in the plain text.
        assertEquals("Read the terms first", text.getText().toString());

        // A tap on the word "terms", the link.
        Layout layout = text.getLayout();
        // The rendered text is 'Read the terms first', where indexOf gives 9, and 9 + 2 = 11 sits
        // inside the link word, away from its edges.
        int offset = text.getText().toString().indexOf("terms") + 2;
        // Layout positions leave out padding, so the total padding is added to turn them into view
        // coordinates. y is the middle of the first line.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = text.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 10 ms apart, form a tap on that spot.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the work set off by the tap finish before the events are read.
        TestApp.settle();
        // One tap gives two click events: first with the link's target, then with the field's
        // whole HTML value.
        assertEquals("terms:click:https://t.example/terms"
                + "|terms:click:Read the <a href=\"https://t.example/terms\">terms</a> first", takeEvents());

        // All three setters run in one script call, and each is checked on the views taken before.
        TestApp.js("terms.setValue('<i>Updated</i> terms'); terms.setLabel('Conditions'); terms.setHidden(true);");
        assertEquals("Updated terms", text.getText().toString());
        assertEquals("Conditions", label.getText().toString());
        assertEquals(View.GONE, terms.getView().getVisibility());
    }

    @Test
    public void imageShowsPresenterAndReportsTapsOnImageAndAction() {
        // heightLines 2 asks for an image two units of field_image_height high, as the next check
        // shows.
        Field photo = show("var photo = fieldFactory.createInstance({type: 'image', id: 'photo', label: 'Photo',"
                + " value: {origin: 'local', src: {name: 'image_placeholder'}}, action: 'edit', heightLines: 2,"
                + " eventHandler: recorder('photo')});"
                + "show([photo]);", "photo");
        final PresenterImageView image = view(photo, R.id.imageView);
        PresenterImageView action = view(photo, R.id.actionView);
        TextView label = view(photo, R.id.labelView);
        assertEquals("Photo", label.getText().toString());
        // The laid-out height is checked here. After setHeightLines(1) below, the layout params
        // height is checked instead.
        assertEquals(2 * label.getResources().getDimensionPixelSize(R.dimen.field_image_height), image.getHeight());
        // The drawable is not set at once, so the test polls until it is there before tapping.
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, action.getVisibility());

        // The image tap reports click and the action tap reports action with its name 'edit'. Both
        // end with FilePresenter.
        image.performClick();
        action.performClick();
        TestApp.settle();
        assertEquals("photo:click:FilePresenter|photo:action:edit:FilePresenter", takeEvents());

        // An empty action hides the action view. One height line gives a single
        // field_image_height.
        TestApp.js("photo.setLabel('Avatar'); photo.setAction(''); photo.setHeightLines(1);");
        assertEquals("Avatar", label.getText().toString());
        assertEquals(View.GONE, action.getVisibility());
        assertEquals(label.getResources().getDimensionPixelSize(R.dimen.field_image_height),
                image.getLayoutParams().height);

        // a square image takes the height it may have, without the spec's mode, as both sides;
        // with no height given, the image's own height
        TestApp.js("photo.setStyle('square');");
        // After the style change the test waits again for a drawable before it measures.
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        // AT_MOST 500 wide and AT_MOST 80 high give 80 by 80. getMeasuredWidthAndState includes
        // state bits, so an exact 80 also shows no MEASURED_STATE_TOO_SMALL flag is set.
        image.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.AT_MOST));
        assertEquals(80, image.getMeasuredWidthAndState());
        assertEquals(80, image.getMeasuredHeightAndState());
        image.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With an UNSPECIFIED height, the side is the drawable's intrinsic height plus top and
        // bottom padding, used for the width as well.
        int own = image.getDrawable().getIntrinsicHeight() + image.getPaddingTop() + image.getPaddingBottom();
        assertEquals(own, image.getMeasuredWidth());
        assertEquals(own, image.getMeasuredHeight());

        TestApp.js("photo.setHidden(true);");
        assertEquals(View.GONE, photo.getView().getVisibility());
    }

    @Test
    public void tableShowsRowsOfHtmlCellsWithSpansAndStyles() {
        // Each row is an array of cells. val holds HTML, colspan widens a cell, and a cell's style
        // picks its own colour. The nameplate table style also gives the container a background.
        Field prices = show("var prices = fieldFactory.createInstance({type: 'table', id: 'prices', label: 'Prices',"
                + " style: 'nameplate', value: ["
                + "  [{val: '<b>Item</b>'}, {val: 'Price', colspan: 2}],"
                + "  [{val: 'Tea', style: 'white-box'}, {val: '3.50', colspan: 2}]]});"
                + "show([prices]);", "prices");
        ViewGroup table = view(prices, R.id.tableContainer);
        TextView label = view(prices, R.id.labelView);
        assertEquals("Prices", label.getText().toString());
        // tableTexts joins cells with '|' and rows with '/', and the bold tag is rendered away.
        assertEquals("Item|Price/Tea|3.50", tableTexts(table));
        TextView priceHeader = cell(table, 0, 1);
        // A colspan of 2 becomes a LinearLayout weight of 2, twice the share of a weight-1 cell in
        // the row.
        assertEquals(2f, ((LinearLayout.LayoutParams) priceHeader.getLayoutParams()).weight, 0f);
        // A cell with its own style takes that style's colour. A cell without one takes the table
        // style's colour.
        assertEquals(color(R.color.tableFieldCell_white_box_background), background(cell(table, 1, 0)));
        assertEquals(color(R.color.tableField_nameplate_background), background(cell(table, 1, 1)));
        assertNotNull(table.getBackground());

        // The new value rebuilds the rows: one row replaces the two. The default style leaves the
        // container with no background.
        TestApp.js("prices.setStyle('default'); prices.setValue([[{val: 'Coffee'}, {val: '4.00'}]]); prices.setLabel('Menu');");
        assertEquals("Coffee|4.00", tableTexts(table));
        assertEquals(color(R.color.tableField_default_background), background(cell(table, 0, 0)));
        assertNull(table.getBackground());
        assertEquals("Menu", label.getText().toString());

        TestApp.js("prices.setHidden(true);");
        assertEquals(View.GONE, prices.getView().getVisibility());
    }

    @Test
    public void pieChartDrawsOneSlicePerGraphInTheGivenColours() {
        // colors names colour resources, so 'success' is drawn as R.color.success. Each graph in
        // value is one slice, sized by its value.
        Field pie = show("var pie = fieldFactory.createInstance({type: 'piechart', id: 'pie', colors: ['success', 'error'],"
                + " value: [[{value: 1, formattedValue: '1'}], [{value: 3, formattedValue: '3'}]]});"
                + "show([pie]);", "pie");
        View chart = pie.getView();
        // Sample points lie d = radius / 3 from the centre on both axes. That is about 0.47 of the
        // radius from the centre, so they are inside the pie at any view size.
        int radius = (int) chart.getResources().getDimension(R.dimen.pie_chart_radius);
        int cx = chart.getWidth() / 2;
        int cy = chart.getHeight() / 2;
        int d = radius / 3;
        // The first slice (a quarter) is drawn from 12 to 3 o'clock, the second covers the rest.
        Bitmap drawn = draw(chart);
        // Values 1 and 3 give a quarter and three quarters. Screen y grows downward, so (cx + d,
        // cy - d) is up-right, in the first slice, and (cx - d, cy + d) is down-left, in the
        // second.
        assertEquals(color(R.color.success), drawn.getPixel(cx + d, cy - d));
        assertEquals(color(R.color.error), drawn.getPixel(cx - d, cy + d));

        // formattedValue is left out here, and the colours are changed along with the data.
        TestApp.js("pie.setColors(['info', 'warn']); pie.setValue([[{value: 1}], [{value: 1}]]);");
        drawn = draw(chart);
        // Two halves: the first from 9 to 3 o'clock through 12, the second below.
        assertEquals(color(R.color.info), drawn.getPixel(cx, cy - d));
        assertEquals(color(R.color.warn), drawn.getPixel(cx, cy + d));

        TestApp.js("pie.setHidden(true);");
        assertEquals(View.GONE, chart.getVisibility());
    }

    @Test
    public void barChartStacksEachGraphsItemsInARow() {
        // The value is set after creation. Each row begins with its label and is followed by the
        // items to stack in it.
        Field bars = show("var bars = fieldFactory.createInstance({type: 'barverticalstacked', id: 'bars', colors: ['success', 'error']});"
                + "bars.setValue([['Q1', {value: 1}, {value: 3}]]);"
                + "show([bars]);", "bars");
        View chart = bars.getView();
        // One row is the bar width plus a margin above and below, and the chart's height is the
        // row count times this.
        int row = 2 * (int) chart.getResources().getDimension(R.dimen.bar_chart_margin)
                + (int) chart.getResources().getDimension(R.dimen.bar_chart_width);
        assertEquals(row, chart.getHeight());
        int width = chart.getWidth();
        Bitmap drawn = draw(chart);
        // Bars fill the right 75%: the first item takes a quarter of it, the second the rest.
        assertEquals(color(R.color.success), drawn.getPixel((int) (width * 0.33), row / 2));
        assertEquals(color(R.color.error), drawn.getPixel((int) (width * 0.7), row / 2));

        // Two rows double the height. Q1 is split 1:1, so its second item starts at 62.5% and 70%
        // lies in it. Q2's single item takes the first colour and reaches 90% in the second row.
        TestApp.js("bars.setValue([['Q1', {value: 1}, {value: 1}], ['Q2', {value: 2}]]);");
        assertEquals(2 * row, chart.getHeight());
        drawn = draw(chart);
        assertEquals(color(R.color.error), drawn.getPixel((int) (width * 0.7), row / 2));
        assertEquals(color(R.color.success), drawn.getPixel((int) (width * 0.9), row + row / 2));
    }

    @Test
    public void separatorDrawsALineOrASpaceByStyle() {
        // With no style the separator is a line, separator_height_line high in the separator
        // colour.
        Field line = show("var line = fieldFactory.createInstance({type: 'separator', id: 'line'});"
                + "show([line]);", "line");
        View view = line.getView();
        assertEquals((int) view.getResources().getDimension(R.dimen.separator_height_line), view.getHeight());
        assertEquals(color(R.color.separator), background(view));

        // spacing_large switches to the large height on a transparent background, and getStyle
        // returns the style set.
        TestApp.js("line.setStyle('spacing_large');");
        assertEquals((int) view.getResources().getDimension(R.dimen.separator_height_large), view.getHeight());
        assertEquals(color(R.color.transparent), background(view));
        assertEquals("spacing_large", js("line.getStyle()"));

        TestApp.js("line.setHidden(true);");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void businessCardShowsAddressPhoneAndMailSections() {
        // The address parts become street and number on one line, then zip, city and country on
        // the next.
        Field contact = show("var contact = fieldFactory.createInstance({type: 'businessCard', id: 'contact', label: 'Contact',"
                + " value: {name: 'Taltevio AG', email: 'info@t.example', phone: '+41 44 123 45 67',"
                + "  address: {street: 'Main St', street_number: '5', zip: '8000', city: 'Zurich', country: 'CH'}}});"
                + "show([contact]);", "contact");
        assertEquals("Contact", ((TextView) view(contact, R.id.labelView)).getText().toString());
        assertEquals("Main St 5\n8000 Zurich, CH", ((TextView) view(contact, R.id.locationContentView)).getText().toString());
        assertEquals("+41 44 123 45 67", ((TextView) view(contact, R.id.phoneContentView)).getText().toString());
        assertEquals("info@t.example", ((TextView) view(contact, R.id.mailContentView)).getText().toString());
        // The map container stays hidden for this value.
        assertEquals(View.GONE, view(contact, R.id.mapContainer).getVisibility());

        // A value with only email hides the location and phone sections, so the value is replaced,
        // not merged into the old one.
        TestApp.js("contact.setValue({email: 'hello@t.example'}); contact.setLabel('Support');");
        assertEquals(View.GONE, view(contact, R.id.locationContainer).getVisibility());
        assertEquals(View.GONE, view(contact, R.id.phoneContainer).getVisibility());
        assertEquals(View.VISIBLE, view(contact, R.id.mailContainer).getVisibility());
        assertEquals("hello@t.example", ((TextView) view(contact, R.id.mailContentView)).getText().toString());
        assertEquals("Support", ((TextView) view(contact, R.id.labelView)).getText().toString());
        assertEquals("hello@t.example", js("contact.getValue().email"));

        TestApp.js("contact.setHidden(true);");
        assertEquals(View.GONE, contact.getView().getVisibility());
    }

    @Test
    public void listItemShowsItsItemFollowsItsChangesAndReportsTaps() {
        // The ListItem is a script object passed wrapped as {value: invoice}. The field keeps
        // following its properties after it is shown.
        Field row = show("var invoice = new ListItem(); invoice.id = 'inv-42'; invoice.preheading = 'Today';"
                + " invoice.heading = 'Invoice 42'; invoice.content = 'Due in 10 days';"
                + "var row = fieldFactory.createInstance({type: 'listItem', id: 'row', value: {value: invoice},"
                + " eventHandler: recorder('row')});"
                + "show([row]);", "row");
        final TextView heading = view(row, R.id.headingView);
        assertEquals("Today", ((TextView) view(row, R.id.preheadingView)).getText().toString());
        assertEquals("Invoice 42", heading.getText().toString());
        assertEquals("Due in 10 days", ((TextView) view(row, R.id.contentView)).getText().toString());

        // A tap on the row reports click with no data after it.
        row.getView().performClick();
        TestApp.settle();
        assertEquals("row:click", takeEvents());
        // Changing a property of the item, with no setter call on the field, reaches the heading
        // later, so the test polls.
        TestApp.js("invoice.heading = 'Invoice 42 (sent)';");
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Invoice 42 (sent)".equals(heading.getText().toString());
            }
        });

        // setValue here gets the item itself, not wrapped as at creation. The field then follows
        // the new item, and the missing content hides its view.
        TestApp.js("var paid = new ListItem(); paid.id = 'inv-43'; paid.heading = 'Invoice 43'; row.setValue(paid);");
        assertEquals("Invoice 43", heading.getText().toString());
        assertEquals(View.GONE, view(row, R.id.contentView).getVisibility());
        TestApp.js("paid.heading = 'Invoice 43 (paid)';");
        // The item reports its changes throttled (16 ms).
        TestApp.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Invoice 43 (paid)".equals(heading.getText().toString());
            }
        });
        // getValue returns the item now shown, not the first one.
        assertEquals("inv-43", js("row.getValue().id"));
    }

    /**
     * Draws the view at its laid-out size into an ARGB bitmap so single pixels can be read. A
     * width or height of zero makes createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int color(int id) {
        // Resolves a colour resource to the ARGB int that getPixel and ColorDrawable.getColor also
        // return.
        return ContextCompat.getColor(org.robolectric.RuntimeEnvironment.getApplication(), id);
    }

    private static int background(View view) {
        // Works only for a ColorDrawable background: any other kind throws ClassCastException, and
        // no background throws NullPointerException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static TextView cell(ViewGroup table, int row, int column) {
        // Rows are the table's children and cells are each row's children, every cell a TextView.
        return (TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column);
    }

    private static String tableTexts(ViewGroup table) {
        StringBuilder texts = new StringBuilder();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            // A separator goes before every row and cell except the first, so an empty table gives
            // the empty string.
            texts.append(r > 0 ? "/" : "");
            for (int c = 0; c < row.getChildCount(); c++) {
                texts.append(c > 0 ? "|" : "").append(((TextView) row.getChildAt(c)).getText());
            }
        }
        return texts.toString();
    }
}
