/*
 * Shows a scriptable dialog with an optional title, one content view built from a Field, and a row
 * or column of action buttons, then reports the outcome through a Callback. Title, field and
 * actions may be set before the view exists: the setters store them, the display methods return
 * early while the bound views are null, and onCreateView replays the stored values. Pressing an
 * action reports success with that action's id and dismisses. Any other dismissal, such as a tap
 * on the root or a back press, reports failure with "cancel".
 */
package co.taltevio.weltalia.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fragments.BaseDialogFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.models.CardAction;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

import timber.log.Timber;

@SuppressLint("ValidFragment")
@CustomWrap
public class WeltaliaDialog extends BaseDialogFragment {

    /**
     * A title longer than this many characters forces a vertical layout of the actions.
     */
    private static final int MAX_SHORT_ACTION_LENGTH = 11;
    private static final String CANCEL_ID = "cancel";
    /**
     * Set only by an action click, just before dismiss, so onDismiss can tell a chosen action from
     * a cancel.
     */
    private boolean isSuccess = false;

    @BindView(R.id.actionsContainer)
    LinearLayout actionsContainer;
    @BindView(R.id.contentContainer)
    ViewGroup contentContainer;
    @BindView(R.id.titleView)
    TextView titleView;

    private FragmentManager fragmentManager;
    private Callback callback;
    private String title;
    private List<CardAction> actions;
    private Field field;

    public WeltaliaDialog(FragmentManager fragmentManager, Callback callback) {
        super();
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    /**
     * Also bound to clicks on the root view. Exceptions from the superclass dismiss are logged
     * instead of being propagated to the caller.
     */
    @OnClick(R.id.root)
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_weltalia, container, false);
        ButterKnife.bind(this, view);

        displayTitle(title);
        displayContent(field);
        // displayActions has no null guard for the list, so actions are replayed only once set;
        // title and field handle null themselves.
        if (actions != null) {
            displayActions(actions);
        }
        // Being cancelable lets a back press dismiss the dialog, which reaches onDismiss and
        // reports the cancel.
        setCancelable(true);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without a prior action click, the callback fails with CANCEL_ID before the superclass
        // handles the dismissal.
        if (!isSuccess) {
            JsHelper.failCallback(callback, CANCEL_ID);
        }
        super.onDismiss(dialog);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setActions(List<CardAction> actions) {
        this.actions = actions;

        displayActions(actions);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setTitle(String title) {
        this.title = title;
        displayTitle(title);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setView(Field field) {
        this.field = field;
        displayContent(field);
    }

    /**
     * Shows the dialog with no tag through the FragmentManager given at construction; any
     * exception from showing is logged instead of propagated.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void show() {
        try {
            super.show(fragmentManager, null);
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Example: two actions 'OK' and 'Cancel' stay horizontal, three actions of any length go
     * vertical, and a single action titled 'Delete forever' (14 characters) goes vertical.
     */
    private int calculateActionsOrientation(List<CardAction> actions) {
        if (actions.size() > 2) {
            return LinearLayout.VERTICAL;
        }
        for (CardAction action : actions) {
            if (action.getTitle().length() > MAX_SHORT_ACTION_LENGTH) {
                return LinearLayout.VERTICAL;
            }
        }
        return LinearLayout.HORIZONTAL;
    }

    private void displayActions(List<CardAction> actions) {
        if (actionsContainer == null) {
            return;
        }
        // Clearing first lets a later setActions replace the buttons rather than add to them.
        actionsContainer.removeAllViews();
        actionsContainer.setOrientation(calculateActionsOrientation(actions));

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < actions.size(); i++) {
            final CardAction action = actions.get(i);
            TextView actionButton = (TextView) inflater.inflate(R.layout.dialog_button, null);
            actionButton.setText(action.getTitle());
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsHelper.successCallback(callback, action.getId());
                    // Must be set before dismiss, because dismissing calls onDismiss, which would
                    // otherwise also fail the callback after the success.
                    isSuccess = true;
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.dialog_button_height));
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

            if (i != 0 && actionsContainer.getOrientation() == LinearLayout.VERTICAL) {
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dialog_button_vertical_margin);
            }

            actionsContainer.addView(actionButton, params);
        }
    }

    private void displayContent(Field field) {
        if (contentContainer == null) {
            return;
        }

        contentContainer.removeAllViews();
        if (field != null) {
            // A new view is created from the field each time the content is displayed, so
            // recreating the dialog view builds it again.
            contentContainer.addView(field.createView());
        }
    }

    private void displayTitle(String title) {
        if (titleView == null) {
            return;
        }

        // A null or empty title hides the view entirely (GONE), so it takes no space in the
        // layout.
        titleView.setVisibility(StringUtils.isNotEmpty(title) ? View.VISIBLE : View.GONE);
        titleView.setText(title);
    }
}
