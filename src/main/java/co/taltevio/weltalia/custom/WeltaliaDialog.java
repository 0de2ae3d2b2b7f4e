/*
 * The constructor builds the whole view at once from a DialogData. A missing title or text hides
 * its view, each checkbox entry becomes a row, and each action becomes a button. A click gathers
 * the ids of the rows checked at that moment and hands them, with the action id, to the JS
 * callback, then dismisses the dialog. The dialog can be left without choosing only when there are
 * no actions.
 */
package co.taltevio.weltalia.custom;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.html.HtmlUtil;
import co.taltevio.weltalia.custom.views.TextViewWithCheckbox;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.models.CardAction;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with a title, HTML text, checkboxes and action buttons that reports the chosen action
 * and the checked checkbox ids to a JS callback.
 */
@Deprecated
public class WeltaliaDialog extends AlertDialog {

    private DialogData dialogData;
    private Callback callback;

    public WeltaliaDialog(Context context, DialogData dialogData, Callback callback) {
        super(context, R.style.AppTheme_DialogTheme);
        this.dialogData = dialogData;
        this.callback = callback;
        // Runs after both fields are set, since building the views reads dialogData and the click
        // handlers capture callback.
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; the AlertDialog attaches it through setView.
        final View dialogView = inflater.inflate(R.layout.dialog, null, false);
        setView(dialogView);
        TextView title = ButterKnife.findById(dialogView, R.id.dialog_title);
        TextView text = ButterKnife.findById(dialogView, R.id.dialog_text);
        final ViewGroup checkedTextRoot = ButterKnife.findById(dialogView, R.id.dialog_checked_text_root);
        ViewGroup buttonRoot = ButterKnife.findById(dialogView, R.id.dialog_button_root);

        // Null and empty strings both hide the view.
        if (!TextUtils.isEmpty(dialogData.getTitle())) {
            title.setText(dialogData.getTitle());
        } else title.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(dialogData.getText())) {
            text.setText(HtmlUtil.fromHtml(dialogData.getText()));
        } else text.setVisibility(View.GONE);

        // Kept so that click handlers read each row's checked state at click time rather than at
        // build time.
        final ArrayList<TextViewWithCheckbox> checkedTextViews = new ArrayList<>();

        if (dialogData.getCheckboxes() != null) {
            for (final CardAction cardAction : dialogData.getCheckboxes()) {
                TextViewWithCheckbox textView = new TextViewWithCheckbox(getContext());
                textView.setText(cardAction.getTitle());

                // If checked is null, every row starts unchecked.
                if ((dialogData.getChecked() != null) && (dialogData.getChecked().contains(cardAction
                    .getId()))) {
                    textView.setChecked(true);
                }

                // The id is stored as the tag and read back as a String when an action is clicked.
                textView.setTag(cardAction.getId());
                checkedTextViews.add(textView);
                checkedTextRoot.addView(textView);
            }
        } else checkedTextRoot.setVisibility(View.GONE);

        if (dialogData.getActions() != null) {
            for (final CardAction cardAction : dialogData.getActions()) {
                // Passing buttonRoot gives the button its layout params, while attach false leaves
                // the adding to addView below.
                Button actionButton = (Button) inflater.inflate(R.layout.dialog_button, buttonRoot, false);
                actionButton.setText(cardAction.getTitle());

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> checkedCardActions = new ArrayList<>();

                        for (TextViewWithCheckbox checkboxView : checkedTextViews) {
                            if (checkboxView.isChecked()) checkedCardActions.add((String) checkboxView.getTag());
                        }

                        // The checked ids arrive in row order, as an Object array after the action
                        // id.
                        JsHelper.successCallback(callback, cardAction.getId(), checkedCardActions.toArray());
                        WeltaliaDialog.this.dismiss();
                    }
                });

                buttonRoot.addView(actionButton);
            }
        }

        // Without actions there is no button to close the dialog, so back presses and outside
        // touches are allowed. With actions they are blocked, so a choice must be made.
        if ((dialogData.getActions() == null || dialogData.getActions().isEmpty())) {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    public static class DialogData {

        /**
         * Gson fills these fields by their JSON keys, and any key missing from the JSON leaves its
         * field null; init checks all five fields for null.
         */
        @SerializedName("title")
        private String title;
        @SerializedName("text")
        private String text;
        @SerializedName("actions")
        private ArrayList<CardAction> actions;
        @SerializedName("checkboxes")
        private ArrayList<CardAction> checkboxes;
        @SerializedName("checked")
        private ArrayList<String> checked;

        public ArrayList<CardAction> getActions() {
            return actions;
        }

        public ArrayList<CardAction> getCheckboxes() {
            return checkboxes;
        }

        public ArrayList<String> getChecked() {
            return checked;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

    }
}
