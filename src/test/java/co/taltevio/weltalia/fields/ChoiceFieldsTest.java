/*
 * Tests the select, radio, boolean and action fields that script builds through fieldFactory. Each
 * test shows one field with a recorder event handler. It checks the views built from the config,
 * then performs a user gesture. It then checks the event text the recorder logs and the value
 * script reads back. Last it drives the script setters down to read-only and hidden. takeEvents is
 * called with its result dropped to clear events logged so far, so the next check sees only what
 * the gesture caused.
 */
package co.taltevio.weltalia.fields;

import static co.taltevio.weltalia.fields.FieldScreen.js;
import static co.taltevio.weltalia.fields.FieldScreen.show;
import static co.taltevio.weltalia.fields.FieldScreen.takeEvents;
import static co.taltevio.weltalia.fields.FieldScreen.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fields the user picks or presses: select, radio, boolean and action.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceFieldsTest {

    @Before
    public void start() {
        FieldScreen.start();
    }

    @Test
    public void selectShowsOptionsAndReportsThePickedIndex() {
        // One option holds HTML markup, and the dropdown is expected to show it as plain "Medium".
        // String text built from a TextView drops any styling spans.
        Field size = show("var size = fieldFactory.createInstance({type: 'select', id: 'size', label: 'Size',"
                + " placeholder: 'Pick a size', options: ['Small', '<b>Medium</b>', 'Large'], eventHandler: recorder('size')});"
                + "show([size]);", "size");
        Spinner spinner = view(size, R.id.dropdownView);
        TextView label = view(size, R.id.labelView);
        assertEquals("Size", label.getText().toString());
        assertEquals("Small,Medium,Large", dropdownTexts(spinner));
        takeEvents();

        // What the dropdown's item click does; the two-argument form, since Robolectric's
        // setSelection(int) also calls the listener itself.
        spinner.setSelection(2, false);
        // Lets the change event reach the script before the log and value are read.
        TestApp.settle();
        // The event and the value carry the picked index, not the option text.
        assertEquals("size:changeValue:2", takeEvents());
        assertEquals("2", js("size.getValue()"));
        assertEquals("Large", ((TextView) spinner.getSelectedView().findViewById(R.id.textView)).getText().toString());

        // The value is set after the options, so index 1 points into the new list and picks 'M'.
        TestApp.js("size.setOptions(['S', 'M']); size.setValue(1); size.setLabel('Shirt size'); size.showError('Required');");
        assertEquals("S,M", dropdownTexts(spinner));
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Shirt size", label.getText().toString());
        TextView error = view(size, R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Required", error.getText().toString());

        // Read-only disables the spinner, and hidden sets the whole field view to GONE.
        TestApp.js("size.hideError(); size.setReadOnly(true); size.setHidden(true);");
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(spinner.isEnabled());
        assertEquals(View.GONE, size.getView().getVisibility());
    }

    @Test
    public void radioChecksTheValueAndReportsTheCheckedIndex() {
        // value: 1 preselects the second option, Invoice.
        Field pay = show("var pay = fieldFactory.createInstance({type: 'radio', id: 'pay', label: 'Payment',"
                + " options: ['Card', 'Invoice', 'Cash'], value: 1, eventHandler: recorder('pay')});"
                + "show([pay]);", "pay");
        RadioGroup group = view(pay, R.id.radioGroup);
        TextView label = view(pay, R.id.labelView);
        assertEquals("Payment", label.getText().toString());
        assertEquals("Card,Invoice,Cash", buttonTexts(group));
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        takeEvents();

        // Clicking the third button must uncheck the preselected one, as checked below, and report
        // index 2.
        group.getChildAt(2).performClick();
        TestApp.settle();
        assertTrue(((RadioButton) group.getChildAt(2)).isChecked());
        assertFalse(((RadioButton) group.getChildAt(1)).isChecked());
        assertEquals("pay:changeValue:2", takeEvents());
        assertEquals("2", js("pay.getValue()"));

        // setOptions rebuilds the buttons, so buttonTexts reads the new children.
        TestApp.js("pay.setOptions(['Card', 'Twint']); pay.setValue(1); pay.setLabel('Pay with');");
        assertEquals("Card,Twint", buttonTexts(group));
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        assertEquals("Pay with", label.getText().toString());

        TestApp.js("pay.setReadOnly(true); pay.setHidden(true);");
        // Only the first button is checked for being disabled.
        assertFalse(group.getChildAt(0).isEnabled());
        assertEquals(View.GONE, pay.getView().getVisibility());
    }

    @Test
    public void booleanTogglesOnTapAndFollowsScriptSetters() {
        Field terms = show("var terms = fieldFactory.createInstance({type: 'boolean', id: 'terms', label: 'I agree',"
                + " value: false, eventHandler: recorder('terms')});"
                + "show([terms]);", "terms");
        CheckBox box = view(terms, R.id.checkbox);
        TextView label = view(terms, R.id.labelView);
        assertEquals("I agree", label.getText().toString());
        assertFalse(box.isChecked());

        // The tap goes to the root view around the checkbox, not to the box itself.
        view(terms, R.id.checkboxRootView).performClick();
        TestApp.settle();
        assertTrue(box.isChecked());
        // The event value for a boolean field is the text true.
        assertEquals("terms:changeValue:true", takeEvents());
        assertEquals("true", js("terms.getValue()"));

        // The inverted style is checked below through the label's colour.
        TestApp.js("terms.setValue(false); terms.setLabel('I accept'); terms.showError('Please accept');"
                + " terms.setStyle('inverted');");
        assertFalse(box.isChecked());
        assertEquals("I accept", label.getText().toString());
        TextView error = view(terms, R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please accept", error.getText().toString());
        assertEquals(ContextCompat.getColor(label.getContext(), R.color.text_inverted), label.getCurrentTextColor());

        TestApp.js("terms.setReadOnly(true); terms.setHidden(true);");
        assertFalse(view(terms, R.id.checkboxRootView).isEnabled());
        assertEquals(View.GONE, terms.getView().getVisibility());
    }

    @Test
    public void actionReportsClickShowsItsProgressAndTakesStyles() {
        // For an action field the value is the button text. progress.shownOn ['click'] makes the
        // progress overlay appear when the button is clicked.
        Field send = show("var send = fieldFactory.createInstance({type: 'action', id: 'send', value: 'Send', style: 'flat',"
                + " progress: {text: 'Sending', shownOn: ['click']}, eventHandler: recorder('send')});"
                + "show([send]);", "send");
        View button = send.getView();
        TextView label = view(send, R.id.labelView);
        assertEquals("Send", label.getText().toString());
        assertEquals(ContextCompat.getColor(label.getContext(), R.color.action_flat_text), label.getCurrentTextColor());

        button.performClick();
        TestApp.settle();
        // The click event carries the current value, 'Send'.
        assertEquals("send:click:Send", takeEvents());
        View progress = view(send, R.id.localCardProgressContainer);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("Sending", ((TextView) view(send, R.id.progressTextView)).getText().toString());
        // While progress shows, the content is INVISIBLE, so it keeps its space, and the button is
        // disabled so it cannot be clicked again.
        assertEquals(View.INVISIBLE, view(send, R.id.contentContainer).getVisibility());
        assertFalse(button.isEnabled());

        // Hiding the progress is expected to restore the content and re-enable the button.
        TestApp.js("send.getProgress().hide(); send.setValue('Resend'); send.setStyle('prominent');");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, view(send, R.id.contentContainer).getVisibility());
        assertTrue(button.isEnabled());
        assertEquals("Resend", label.getText().toString());
        // The prominent style wraps the field content in a CardView.
        assertTrue(view(send, R.id.fieldContent).getParent() instanceof CardView);

        TestApp.js("send.setReadOnly(true); send.setHidden(true);");
        assertFalse(button.isEnabled());
        assertEquals(View.GONE, button.getVisibility());
    }

    /**
     * Joins the drop-down row texts with commas, inflating each row with no recycled view. The
     * options ['Small', '<b>Medium</b>', 'Large'] give "Small,Medium,Large".
     */
    private static String dropdownTexts(Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getDropDownView(i, null, spinner);
            texts.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.textView)).getText());
        }
        return texts.toString();
    }

    /**
     * Joins the radio button labels with commas, in child order.
     */
    private static String buttonTexts(RadioGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.append(i > 0 ? "," : "").append(((RadioButton) group.getChildAt(i)).getText());
        }
        return texts.toString();
    }
}
