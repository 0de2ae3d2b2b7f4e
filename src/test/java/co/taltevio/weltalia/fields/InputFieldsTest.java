/*
 * Drives text and date fields the way a user would, under Robolectric. Each test runs a script
 * that builds fields through fieldFactory and shows them with FieldScreen's show(), then acts on
 * the real Android views by typing, editor actions, clicks and dialog buttons. It checks both the
 * widget state and the events that the script-side recorders logged. takeEvents() empties the log
 * on each call, so each event assertion covers only what happened since the one before. The
 * default time zone is pinned to UTC for each test and restored afterwards, because the date
 * field's text, its picker bounds and its ISO values depend on it.
 */
package co.taltevio.weltalia.fields;

import static co.taltevio.weltalia.fields.FieldScreen.js;
import static co.taltevio.weltalia.fields.FieldScreen.show;
import static co.taltevio.weltalia.fields.FieldScreen.takeEvents;
import static co.taltevio.weltalia.fields.FieldScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Text entry fields (string and its keyboard variants, autocomplete) and the date field, made and
 * shown by a script and used as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class InputFieldsTest {

    /**
     * The default zone from before the test, which restoreTimeZone() puts back so later test
     * classes in the same JVM don't inherit UTC.
     */
    private TimeZone timeZone;

    @Before
    public void start() {
        timeZone = TimeZone.getDefault();
        // Set before FieldScreen.start() so nothing created while starting sees the machine's
        // zone; the date test's expected texts and values assume UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        FieldScreen.start();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void stringFieldShowsTypedTextFocusChainAndScriptSetters() {
        Field name = show("var name = fieldFactory.createInstance({type: 'string', id: 'name', label: 'Name',"
                + " value: 'Anna', placeholder: 'Your name', inputHeight: 'singleLine', eventHandler: recorder('name')});"
                + "var city = fieldFactory.createInstance({type: 'string', id: 'city', label: 'City',"
                + " inputHeight: 'singleLine', eventHandler: recorder('city')});"
                + "show([name, city]);", "name");
        Field city = FieldScreen.field("city");
        EditText nameText = view(name, R.id.inputEditText);
        EditText cityText = view(city, R.id.inputEditText);
        TextInputLayout nameLayout = view(name, R.id.inputLayout);
        assertEquals("Name", String.valueOf(nameLayout.getHint()));
        assertEquals("Anna", nameText.getText().toString());

        // Focus comes before the edit, so the focus event carries the old value 'Anna', and the
        // single setText call gives a single changeValue with the whole new text.
        nameText.requestFocus();
        nameText.setText("Anna Berg");
        assertEquals("name:focus:Anna|name:changeValue:Anna Berg", takeEvents());
        assertEquals("Anna Berg", js("name.getValue()"));

        // Next on the keyboard: the keyboard action goes to the script and focus to the next input.
        nameText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(cityText.hasFocus());
        // The script sees the keyboard action before name loses focus. City's focus event carries
        // its empty value: the recorder still pushes one empty argument, so the event ends in a
        // trailing colon, 'city:focus:'.
        assertEquals("name:keyboardAction:Anna Berg|name:blur:Anna Berg|city:focus:", takeEvents());

        TestApp.js("name.setValue('Bob'); name.setLabel('Full name'); name.showError('Too short');");
        assertEquals("Bob", nameText.getText().toString());
        assertEquals("Full name", String.valueOf(nameLayout.getHint()));
        TextView error = view(name, R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Too short", error.getText().toString());

        // Read-only shows as a disabled EditText, and hidden sets GONE on the field's whole view
        // rather than only on its input.
        TestApp.js("name.hideError(); name.setReadOnly(true); city.setHidden(true);");
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(nameText.isEnabled());
        assertEquals(View.GONE, city.getView().getVisibility());
    }

    @Test
    public void inputVariantsGetTheirKeyboardAndPassTypedText() {
        // The three arrays are parallel, so index i of types, inputTypes and typed describe one
        // field, and the script below pushes fields in the same order, which makes fields[i]
        // match.
        String[] types = {"password", "number", "email", "phone", "uri", "textarea"};
        int[] inputTypes = {
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
        };
        // Each sample suits its keyboard: '-3.5' needs both the signed and the decimal number
        // flags, and the textarea text holds a newline.
        String[] typed = {"s3cret", "-3.5", "a@b.example", "+41 44 000", "https://x.example", "line 1\nline 2"};
        StringBuilder script = new StringBuilder("var fields = [];");
        for (String type : types) {
            // Each field's id, label and recorder tag are all the type name, so its events read
            // like 'password:changeValue:s3cret'.
            script.append("fields.push(fieldFactory.createInstance({type: '").append(type)
                    .append("', id: '").append(type).append("', label: '").append(type)
                    .append("', eventHandler: recorder('").append(type).append("')}));");
        }
        // show() waits only on the last field's view; the earlier ones are then read through
        // fields[i] with no wait of their own.
        script.append("var last = fields[fields.length - 1]; show(fields);");
        show(script.toString(), "last");

        for (int i = 0; i < types.length; i++) {
            Field field = FieldScreen.field("fields[" + i + "]");
            EditText text = view(field, R.id.inputEditText);
            // The type name is the assert message, so a failure names the variant that got the
            // wrong keyboard.
            assertEquals(types[i], inputTypes[i], text.getInputType());
            text.setText(typed[i]);
            // Taking the events after each setText leaves exactly one expected event per field, so
            // an event from any other field fails the check here.
            assertEquals(types[i] + ":changeValue:" + typed[i], takeEvents());
            assertEquals(typed[i], js("fields[" + i + "].getValue()"));
        }
        EditText password = view(FieldScreen.field("fields[0]"), R.id.inputEditText);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        EditText textarea = view(FieldScreen.field("fields[5]"), R.id.inputEditText);
        // Password masking and a line limit above one are checked apart from the input type, since
        // the type bits alone do not show either.
        assertTrue(textarea.getMaxLines() > 1);
    }

    @Test
    public void autocompleteOffersAdapterItemsFiltersAndPicksOne() {
        // The script adapter's filter keeps the items whose heading starts with the key and then
        // calls notifyDataChanged on the consumer that the field registered through
        // setAdapterConsumer; getCount reads the filtered list.
        Field city = show("function item(id, heading) { var it = new ListItem(); it.id = id; it.heading = heading; return it; }"
                + "var all = [item('zh', 'Zurich'), item('be', 'Bern'), item('ba', 'Basel')];"
                + "var items = all, consumer = null;"
                + "var adapter = new Packages.co.taltevio.weltalia.interfaces.js.ListItemAdapter({"
                + "  getCount: function () { return items.length; },"
                + "  getItem: function (i) { return items[i]; },"
                + "  getItems: function () { return items; },"
                + "  filter: function (key) { items = all.filter(function (it) { return String(it.heading).indexOf(key) == 0; });"
                + "    consumer.notifyDataChanged(); },"
                + "  nextPage: function () {},"
                + "  setAdapterConsumer: function (c) { consumer = c; }});"
                + "var city = fieldFactory.createInstance({type: 'autocomplete', id: 'city', label: 'City',"
                + " adapter: adapter, eventHandler: recorder('city')});"
                + "show([city]);", "city");
        EditText cityText = view(city, R.id.inputEditText);

        // Clicking the text opens a dialog; its suggestion list and query box are found as the
        // first view of each class in the dialog's view tree.
        cityText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView suggestions = findFirst(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(3, suggestions.getCount());

        EditText query = findFirst(dialog.getWindow().getDecorView(), EditText.class);
        // The query 'B' keeps Bern and Basel and drops Zurich, so the count goes from 3 to 2;
        // settle() lets the filter and the notify run before counting.
        query.setText("B");
        TestApp.settle();
        assertEquals(2, suggestions.getCount());

        // Position 1 of the filtered [Bern, Basel] is Basel, whose id is 'ba'; the clicked view is
        // passed as null.
        suggestions.performItemClick(null, 1, 1);
        TestApp.settle();
        assertFalse(dialog.isShowing());
        assertEquals("Basel", cityText.getText().toString());
        assertEquals("Basel", js("city.getValue()"));
        assertEquals("ba", js("city.getSelectedKey()"));
        // itemSelect comes before changeValue, and the recorder writes the selected item as its
        // id.
        assertEquals("city:itemSelect:ba|city:changeValue:Basel", takeEvents());
    }

    @Test
    public void dateFieldPicksDateAndTimeThroughDialogsWithinLimits() {
        Field due = show("var due = fieldFactory.createInstance({type: 'date', id: 'due', label: 'Due',"
                + " value: '2021-03-04', min: '2020-01-01', max: '2030-12-31', showTime: true, eventHandler: recorder('due')});"
                + "show([due]);", "due");
        EditText dueText = view(due, R.id.inputEditText);
        TextView label = view(due, R.id.labelView);
        assertEquals("Due", label.getText().toString());
        // The date-only value '2021-03-04' is shown with a midnight time because showTime is true,
        // formatted in the en-US short style that @Config selects.
        assertEquals("3/4/21, 12:00 AM", dueText.getText().toString());

        dueText.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The lower bound that the field gave the date picker, in epoch milliseconds; it comes
        // from the field's min value and depends on the UTC default zone.
        assertEquals(1577836800000L, datePicker.getDatePicker().getMinDate());
        // Months are zero-based, so 0 is January; confirming the date opens the time picker, which
        // is why the latest dialog is fetched again after settle().
        datePicker.updateDate(2022, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();

        assertEquals("1/15/22, 9:30 AM", dueText.getText().toString());
        // Two changes are recorded, one after the date with a midnight time and one after the
        // time, both as ISO strings in UTC.
        assertEquals("due:changeValue:2022-01-15T00:00Z|due:changeValue:2022-01-15T09:30Z", takeEvents());
        assertEquals("2022-01-15T09:30Z", js("due.getValue()"));

        // With showTime off, the next value is shown as the date alone, '7/1/23'.
        TestApp.js("due.setShowTime(false); due.setValue('2023-07-01'); due.setLabel('Deadline'); due.showError('Too late');");
        assertEquals("7/1/23", dueText.getText().toString());
        assertEquals("Deadline", label.getText().toString());
        TextView error = view(due, R.id.errorView);
        assertEquals("Too late", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());

        TestApp.js("due.setReadOnly(true); due.setHidden(true);");
        assertFalse(dueText.isEnabled());
        assertEquals(View.GONE, due.getView().getVisibility());
    }

    /**
     * Depth-first pre-order search: the root itself counts, children are tried in index order, and
     * null means nothing of that class sits anywhere beneath.
     */
    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
