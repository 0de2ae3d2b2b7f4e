package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.InputField;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.OnInputChangedListener;
import co.taltevio.weltalia.interfaces.js.ListAble;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.models.ListItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import timber.log.Timber;

/**
 * Entry dialog of an autocomplete InputField: a text box over the list of the field's adapter
 * items. Typing hands the text to the adapter's filter, whose data change (published by the field
 * as ADAPTER) refreshes the list. Picking an item sets the field's selectedKey to the item id and
 * its value to the item's text (the field's view then raises changeValue as for typed text), and
 * raises itemSelect with the item. With allowCustomInput, the typed text itself can be accepted.
 */
public class AutocompleteDialog extends AppCompatDialog {

    /**
     * The dialog holds no copy of the field's state; its results go back through setSelectedKey,
     * setValue and the field's event dispatcher.
     */
    private final InputField inputField;
    private final SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter();

    private AppCompatEditText queryEditText;
    private Disposable fieldSubscription;

    public AutocompleteDialog(Context context, InputField inputField) {
        super(context);
        this.inputField = inputField;
        init();
    }

    private void init() {
        // The title is set only when a label is present.
        if (StringUtils.isOptionPresent(inputField.getLabel())) {
            setTitle(inputField.getLabel());
        }

        final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.field_margin);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        queryEditText = new AppCompatEditText(getContext());
        queryEditText.setSingleLine(true);
        queryEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        queryEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        queryEditText.setHint(inputField.getPlaceholder());
        queryEditText.setText(inputField.getValue());
        // With the text selected, the first keystroke replaces the current value.
        queryEditText.selectAll();
        root.addView(queryEditText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView suggestionsList = new ListView(getContext());
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSuggestionPicked(suggestionsAdapter.getItem(position));
            }
        });
        // Height 0 with weight 1 gives the list whatever space the text box and button leave.
        root.addView(suggestionsList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The Done button exists only with allowCustomInput; without it, the value can only be set
        // by picking an item.
        if (inputField.getAllowCustomInput()) {
            Button doneButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
            doneButton.setText(R.string.done);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCustomInputAccepted();
                }
            });
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.END;
            root.addView(doneButton, buttonParams);
        }

        setContentView(root);

        // Added after the initial text is set, so opening the dialog does not filter by the
        // current value.
        queryEditText.addTextChangedListener(new OnInputChangedListener() {
            @Override
            public void onInputChanged(String data) {
                filter(data);
            }
        });
        // Returns true even without allowCustomInput, so the keyboard's Done action is consumed
        // and then does nothing.
        queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (inputField.getAllowCustomInput()) {
                    onCustomInputAccepted();
                }
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // A dialog window wraps its content by default; this stretches it to the full width.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The field re-publishes its adapter's data changes as ADAPTER, on the main thread.
        fieldSubscription = inputField.getObservable().subscribe(new Consumer<FieldProperty>() {
            @Override
            public void accept(FieldProperty property) {
                if (property == FieldProperty.ADAPTER) {
                    suggestionsAdapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Timber.e(throwable);
            }
        });
        // Refreshed once on start, since changes made while the dialog was stopped were not
        // observed.
        suggestionsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Disposed on stop so a dismissed dialog stops refreshing; onStart subscribes again.
        if (fieldSubscription != null && !fieldSubscription.isDisposed()) {
            fieldSubscription.dispose();
        }
        fieldSubscription = null;
        super.onStop();
    }

    /**
     * The adapter is a script object, so the filter runs on the JS thread; its consumer reports
     * the new items back through the field.
     */
    private void filter(final String text) {
        final ListItemAdapter adapter = inputField.getAdapter();
        // Without an adapter there is nothing to filter, and the list stays empty.
        if (adapter == null) {
            return;
        }
        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(org.mozilla.javascript.Context cx) {
                adapter.filter(text);
            }
        });
    }

    private void onSuggestionPicked(ListAble item) {
        if (item == null) {
            return;
        }
        // Only a ListItem carries an id; other items leave the selected key as it was.
        if (item instanceof ListItem) {
            inputField.setSelectedKey(((ListItem) item).getId());
        }
        // The value is set before itemSelect is raised, so handlers of that event already see the
        // new text.
        inputField.setValue(getItemText(item));
        inputField.getEventDispatcher().dispatchEvent(Event.ITEM_SELECTED, item);
        dismiss();
    }

    /**
     * Custom text matches no item, so the selected key is cleared.
     */
    private void onCustomInputAccepted() {
        // A null Editable is accepted as empty text.
        String text = queryEditText.getText() != null ? queryEditText.getText().toString() : "";
        inputField.setSelectedKey("");
        inputField.setValue(text);
        dismiss();
    }

    /**
     * A list item shows its heading, else its content, else its id.
     */
    @NonNull
    private static String getItemText(ListAble item) {
        if (item instanceof ListItem) {
            ListItem listItem = (ListItem) item;
            if (listItem.hasHeading()) {
                return listItem.getHeading();
            } else if (listItem.hasContent()) {
                return listItem.getContent();
            }
            // An item without heading, content or id shows as empty text.
            return StringUtils.isOptionPresent(listItem.getId()) ? listItem.getId() : "";
        }
        // Other ListAble types show their toString().
        return String.valueOf(item);
    }

    /**
     * Reads the field's current adapter on every call, so a replaced adapter shows at the next
     * refresh. Rows use the suggestion row layout: the item's primary icon and its text.
     */
    private class SuggestionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            ListItemAdapter adapter = inputField.getAdapter();
            return adapter != null ? adapter.getCount() : 0;
        }

        @Override
        public ListAble getItem(int position) {
            ListItemAdapter adapter = inputField.getAdapter();
            return adapter != null ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null
                    ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion, parent, false);
            PresenterImageView iconView = view.findViewById(R.id.suggestionIconView);
            TextView labelView = view.findViewById(R.id.suggestionLabelView);

            ListAble item = getItem(position);
            labelView.setText(item != null ? getItemText(item) : "");
            // The icon is hidden when absent, so a recycled row does not keep an earlier item's
            // icon.
            if (item instanceof ListItem && ((ListItem) item).hasPrimaryIcon()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setPresenter(((ListItem) item).getPrimaryIcon());
            } else {
                iconView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
