/*
 * Renders a RadioField as a label over a RadioGroup holding one RadioButton per option, and keeps
 * the view and the field in step in both directions. Construction inflates and binds the layout,
 * subscribes to the field's property stream and paints visibility, label, options, value and
 * enabled state once. Each later FieldProperty emission repaints only the matching piece. A
 * checked button is turned back into its option index, which goes first to the
 * OnValueChangeListener and then out as a CHANGE_VALUE event. The observer field is shared by the
 * lifecycle methods: detaching disposes it, and the next attach subscribes again and repaints.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.OnValueChangeListener;
import co.taltevio.weltalia.fields.RadioField;
import co.taltevio.weltalia.helpers.StringUtils;

import com.weltalia.rational.appstore.R;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class RadioView extends LinearLayout {

    private final OnValueChangeListener<Integer> onValueChangeListener;
    private final RadioField                     radioField;
    private RadioButton previouslySelectedRadioButton;
    private RadioButton selectedRadioButton;
    /**
     * Subscription to the field's property stream. It is set by init, disposed on detach, and its
     * disposed state is the cue onAttachedToWindow uses to subscribe again.
     */
    private DisposableObserver<FieldProperty> observer;
    /**
     * Filled by ButterKnife.bind in init. The group's id comes from co.taltevio.weltalia.R, while
     * the label's id comes from the app's R.
     */
    @BindView(co.taltevio.weltalia.R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.labelView)
    AppCompatTextView labelView;


    public RadioView(final Context context, final RadioField radioField, final OnValueChangeListener<Integer> onValueChangeListener) {
        super(context);
        this.radioField = radioField;
        this.onValueChangeListener = onValueChangeListener;
        init();
    }

    /**
     * Each option button is enabled or disabled on its own, because setEnabled on a ViewGroup does
     * not reach its children.
     */
    private void applyEnabled(final boolean flag) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            final View childAt = radioGroup.getChildAt(i);
            childAt.setEnabled(flag);
        }
    }

    /**
     * An empty label sets the view to GONE so it takes no space, rather than leaving a blank line.
     */
    private void displayLabel(final String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    /**
     * Rebuilds the buttons from scratch; removing the old children first keeps repeated OPTIONS
     * updates from piling up buttons. A button's position in the group equals its option index,
     * which is the value reported back. Each button is full width with the cell vertical margin
     * above and below.
     */
    private void displayOptions(final List<String> options) {
        radioGroup.removeAllViews();
        for (final String option : options) {
            final RadioButton radioButton = new RadioButton((new ContextThemeWrapper(getContext(), co.taltevio.weltalia.R.style.RadioButton)));
            radioButton.setText(option);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.margin_cell_vertical), 0, (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.margin_cell_vertical));
            radioButton.setLayoutParams(layoutParams);
            // Checking the button here lets RadioGroup uncheck the others and fire the
            // checked-change listener set in initListeners.
            radioButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    radioButton.setChecked(true);
                }
            });
            radioGroup.addView(radioButton);
        }
    }

    /**
     * Checks the button at the given option index. An index at or past the button count, e.g. 4
     * with three options, leaves the selection as it is. Checking fires the group listener, so a
     * VALUE update is also reported and dispatched as CHANGE_VALUE.
     */
    private void displayValue(final int position) {
        if (radioGroup.getChildCount() > position) {
            ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        }
    }

    private void init() {
        // The layout must be inflated and bound before anything touches radioGroup or labelView.
        inflate(getContext(), co.taltevio.weltalia.R.layout.field_radio, this);
        ButterKnife.bind(this);

        setOrientation(VERTICAL);

        initLayoutParams();
        initListeners();
        subscribe();

        // Initial paint from the field's current state; later changes arrive through the
        // subscription.
        setVisibility(radioField.getVisibility());
        displayLabel(radioField.getJavaLabel());
        displayOptions(radioField.getJavaOptions());
        displayValue(radioField.getJavaValue());
        applyEnabled(radioField.isEnabled());
    }

    /**
     * On the first attach the observer from init is still live, so nothing happens. After a detach
     * has disposed it, this resubscribes and repaints visibility, label and enabled state, which
     * may have changed meanwhile.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setVisibility(radioField.getVisibility());
            displayLabel(radioField.getJavaLabel());
            applyEnabled(radioField.isEnabled());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops property updates while the view is off screen; onAttachedToWindow checks
        // isDisposed to restore them.
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // The field value is the option index, not the generated view id
                final int position = group.indexOfChild(group.findViewById(checkedId));
                // The local listener hears the index before the field's event dispatcher does.
                onValueChangeListener.onValueChange(position);
                radioField.getEventDispatcher().dispatchEvent(Event.CHANGE_VALUE, position);
            }
        });
        displayOptions(radioField.getJavaOptions());
    }

    private void initLayoutParams() {
        final int separatorHeight = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.separator_height_small);
        final int defaultMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.field_margin);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(defaultMargin, separatorHeight, defaultMargin, separatorHeight);
        setLayoutParams(params);
    }

    private void subscribe() {
        // Replaces the observer field. onNext repaints on whichever thread the field's observable
        // emits on.
        observer = radioField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(final Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onNext(final FieldProperty property) {
                switch (property) {

                    case LABEL:
                        displayLabel(radioField.getJavaLabel());
                        break;

                    case OPTIONS:
                        displayOptions(radioField.getJavaOptions());
                        break;

                    case HIDDEN:
                        setVisibility(radioField.getVisibility());
                        break;

                    case READ_ONLY:
                        applyEnabled(radioField.isEnabled());
                        break;

                    case VALUE:
                        displayValue(radioField.getJavaValue());
                        break;

                    // Any other property is logged as a warning and ignored.
                    default:
                        Timber.w("[%s] property update not handled.", property);
                        break;
                }
            }
        });
    }

}
