/*
 * Shows a BooleanField as a checkbox row with a label and an error line. init inflates and binds
 * the layout, subscribes to the field's property stream and paints the current value, label,
 * enabled state, style, error and visibility. Clicking the row toggles the checkbox, reports the
 * new state to the listener and then dispatches CHANGE_VALUE. As in the action view, the
 * subscription is disposed on detach and rebuilt with a full refresh on reattach.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.BooleanField;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.OnValueChangeListener;
import co.taltevio.weltalia.helpers.StringUtils;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class BooleanView extends LinearLayout {
    @BindView(R.id.checkbox)
    AppCompatCheckBox checkbox;
    @BindView(R.id.checkboxRootView)
    View checkboxRootView;
    @BindView(R.id.errorView)
    android.widget.TextView errorView;
    @BindView(com.weltalia.rational.appstore.R.id.labelView)
    android.widget.TextView labelView;

    /**
     * Receives the checkbox state after each toggle made by a row click.
     */
    private final OnValueChangeListener<Boolean> onValueChangeListener;
    private final BooleanField booleanField;

    /**
     * Null before the first subscribe and disposed on detach; onAttachedToWindow checks both
     * cases.
     */
    private DisposableObserver<FieldProperty> observer;

    public BooleanView(
            Context context,
            BooleanField booleanField,
            OnValueChangeListener<Boolean> onValueChangeListener) {
        super(context);

        this.booleanField = booleanField;
        this.onValueChangeListener = onValueChangeListener;

        init();
    }

    private void applyEnabled(boolean enabled) {
        // Only the checkbox row is dimmed and disabled, and that row owns the click listener; the
        // label and error line keep full opacity.
        checkboxRootView.setAlpha(enabled ? 1.0f : .5f);
        checkboxRootView.setEnabled(enabled);
    }

    private void applyStyle(BooleanField.Style style) {
        labelView.setTextColor(ContextCompat.getColor(getContext(), style.getLabelColorRes()));

        // The checked state comes first and the empty array matches any state, so unchecked boxes
        // fall through to the second entry.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        // Both entries use the same tint resource, so the box has one colour whether checked or
        // not.
        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), style.getCheckboxTintRes()),
                ContextCompat.getColor(getContext(), style.getCheckboxTintRes())
        };
        ColorStateList stateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkbox, stateList);
    }

    private void displayError(String errorMessage) {
        errorView.setText(errorMessage);
        // The error line is visible only when isNotEmpty accepts the message; otherwise it takes
        // no space.
        errorView.setVisibility(StringUtils.isNotEmpty(errorMessage) ? VISIBLE : GONE);
    }

    private void displayLabel(String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    private void init() {
        inflate(getContext(), R.layout.field_boolean, this);
        // Binding must come before subscribe and the paint calls below, since they all touch bound
        // views.
        ButterKnife.bind(this);
        setOrientation(VERTICAL);
        initLayoutParams();
        subscribe();

        checkbox.setChecked(booleanField.getJavaValue());
        displayLabel(booleanField.getJavaLabel());
        applyEnabled(booleanField.isEnabled());
        applyStyle(booleanField.getJavaStyle());
        displayError(booleanField.getError());
        setVisibility(booleanField.getVisibility());

        checkboxRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is toggled first so the listener gets the new state; the event then
                // carries whatever value the field holds after the listener has run.
                checkbox.toggle();
                onValueChangeListener.onValueChange(checkbox.isChecked());
                booleanField.getEventDispatcher().dispatchEvent(Event.CHANGE_VALUE, booleanField.getValue());
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resubscribes and repaints only when no live subscription exists, covering changes made
        // while the view was detached.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            checkbox.setChecked(booleanField.getJavaValue());
            displayLabel(booleanField.getJavaLabel());
            applyEnabled(booleanField.isEnabled());
            applyStyle(booleanField.getJavaStyle());
            displayError(booleanField.getError());
            setVisibility(booleanField.getVisibility());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initLayoutParams() {
        // Vertical margin is the small separator height on both sides; horizontal margin is the
        // field margin.
        int betweenMargin =
                getResources().getDimensionPixelSize(R.dimen.separator_height_small);
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.field_margin);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalMargin, betweenMargin, horizontalMargin, betweenMargin);
        setLayoutParams(layoutParams);
    }

    private void subscribe() {
        // Each notification repaints only the part it names; others are logged as unhandled.
        observer = booleanField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onNext(FieldProperty property) {
                switch (property) {
                    case READ_ONLY:
                        applyEnabled(booleanField.isEnabled());
                        break;
                    case ERROR:
                        displayError(booleanField.getError());
                        break;
                    case HIDDEN:
                        setVisibility(booleanField.getVisibility());
                        break;
                    case LABEL:
                        displayLabel(booleanField.getJavaLabel());
                        break;
                    case VALUE:
                        checkbox.setChecked(booleanField.getJavaValue());
                        break;
                    case STYLE:
                        applyStyle(booleanField.getJavaStyle());
                        break;
                    default:
                        Timber.w("[%s] property update not handled.", property);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
