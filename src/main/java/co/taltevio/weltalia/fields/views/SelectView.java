/*
 * Renders a SelectField as a dropdown with an optional label, icon and error text, backed by a
 * DropdownAdapter that holds the options and placeholder. Construction inflates and binds the
 * layout, creates the adapter, subscribes to the field's property stream and paints every property
 * once. Later FieldProperty emissions repaint only the matching widget. A spinner selection
 * reports its position to the OnValueChangeListener, dispatches CHANGE_VALUE and asks the adapter
 * to hide the placeholder. Detaching disposes the shared observer; the next attach resubscribes
 * and repaints everything except options and value.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.OnValueChangeListener;
import co.taltevio.weltalia.fields.SelectField;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.resource.FilePresenter;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class SelectView extends LinearLayout {

    private final OnValueChangeListener<Integer> onValueChangeListener;
    private final SelectField selectField;
    /**
     * Created in initAdapter. displayOptions and displayPlaceholder use it without a null check,
     * so initAdapter must run before them; displayError tolerates null.
     */
    private DropdownAdapter adapter;
    private DisposableObserver<FieldProperty> observer;
    @BindView(R.id.dropdownView)
    AppCompatSpinner dropdownView;
    @BindView(R.id.errorView)
    AppCompatTextView errorView;
    @BindView(com.weltalia.rational.appstore.R.id.iconView)
    PresenterImageView iconView;
    @BindView(com.weltalia.rational.appstore.R.id.labelView)
    AppCompatTextView labelView;

    public SelectView(final Context context, final SelectField selectField, final OnValueChangeListener<Integer> onValueChangeListener) {
        super(context);
        this.selectField = selectField;
        this.onValueChangeListener = onValueChangeListener;
        init();
    }

    /**
     * A disabled dropdown is drawn at alpha 0.5 and goes back to 1.0 when enabled.
     */
    private void applyEnabled(final boolean enabled) {
        final float alpha = enabled ? 1.0f : 0.5f;
        dropdownView.setAlpha(alpha);
        dropdownView.setEnabled(enabled);
    }

    /**
     * Only an icon that is not visible is touched; a shown icon stays visible. Otherwise true
     * keeps an empty slot (INVISIBLE) and false removes it (GONE).
     */
    private void applyIconPadding(final boolean flag) {
        if (iconView.getVisibility() != VISIBLE) {
            iconView.setVisibility(flag ? INVISIBLE : GONE);
        }
    }

    /**
     * The error text hides when empty, and the adapter's error styling follows the same emptiness
     * test.
     */
    private void displayError(final String error) {
        errorView.setVisibility(StringUtils.isNotEmpty(error) ? VISIBLE : GONE);
        errorView.setText(error);
        if (adapter != null) {
            adapter.setErrorStyle(StringUtils.isNotEmpty(error));
        }
    }

    /**
     * With no presenter, the icon padding flag decides between an empty slot and no slot.
     */
    private void displayIcon(final FilePresenter presenter) {
        if (presenter != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setPresenter(presenter);
        } else {
            iconView.setVisibility(selectField.getJavaIconPadding() ? INVISIBLE : GONE);
        }
    }

    private void displayLabel(final String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    private void displayOptions(final List<String> options) {
        adapter.setOptions(options);
    }

    private void displayPlaceholder(final String placeholder) {
        adapter.setPlaceholder(placeholder);
    }

    /**
     * When the position differs from the current one, the spinner calls onItemSelected. A VALUE
     * update is therefore reported to the listener and dispatched as CHANGE_VALUE too.
     */
    private void displayValue(final int position) {
        dropdownView.setSelection(position);
    }

    private void init() {
        inflate(getContext(), R.layout.field_select, this);
        ButterKnife.bind(this);

        setOrientation(VERTICAL);

        initLayoutParams();
        // The adapter must exist before subscribe and the display calls below, which use it.
        initAdapter();
        subscribe();

        displayError(selectField.getError());
        displayIcon(selectField.getJavaIcon());
        applyIconPadding(selectField.getJavaIconPadding());

        setVisibility(selectField.getVisibility());
        displayLabel(selectField.getJavaLabel());
        displayPlaceholder(selectField.getJavaPlaceholder());
        displayOptions(selectField.getJavaOptions());
        displayValue(selectField.getJavaValue());
        // At construction only the spinner's enabled flag is set; the alpha change in applyEnabled
        // comes with READ_ONLY updates.
        dropdownView.setEnabled(selectField.isEnabled());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer created in init is still live on the first attach, so this only runs after
        // a detach. Options and value are not repainted here.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            displayError(selectField.getError());
            displayIcon(selectField.getJavaIcon());
            applyIconPadding(selectField.getJavaIconPadding());
            setVisibility(selectField.getVisibility());
            displayLabel(selectField.getJavaLabel());
            displayPlaceholder(selectField.getJavaPlaceholder());
            dropdownView.setEnabled(selectField.isEnabled());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initAdapter() {
        // Spinner also calls this for the selection it has after layout, not only for user picks,
        // so listeners can hear the initial position.
        dropdownView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                onValueChangeListener.onValueChange(position);
                selectField.getEventDispatcher().dispatchEvent(Event.CHANGE_VALUE, position);
                // The placeholder is hidden after every selection, programmatic ones included.
                adapter.hidePlaceholder();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Not handled
            }
        });
        // The adapter starts with the field's current options and placeholder; later OPTIONS and
        // PLACEHOLDER updates go through its setters.
        adapter = new DropdownAdapter(selectField.getJavaOptions(), selectField.getJavaPlaceholder());
        dropdownView.setAdapter(adapter);
    }

    private void initLayoutParams() {
        final int separatorHeight = getResources().getDimensionPixelSize(R.dimen.separator_height_small);
        final int defaultMargin = getResources().getDimensionPixelSize(R.dimen.field_margin);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(defaultMargin, separatorHeight, defaultMargin, separatorHeight);
        setLayoutParams(params);
    }

    private void subscribe() {
        // Replaces the observer field; repaints run on whichever thread the field's observable
        // emits on.
        observer = selectField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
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

                    case ERROR:
                        displayError(selectField.getError());
                        break;

                    case ICON:
                        displayIcon(selectField.getJavaIcon());
                        break;

                    case ICON_PADDING:
                        applyIconPadding(selectField.getJavaIconPadding());
                        break;

                    case LABEL:
                        displayLabel(selectField.getJavaLabel());
                        break;

                    case OPTIONS:
                        displayOptions(selectField.getJavaOptions());
                        break;

                    case PLACEHOLDER:
                        displayPlaceholder(selectField.getJavaPlaceholder());
                        break;

                    case HIDDEN:
                        setVisibility(selectField.getVisibility());
                        break;

                    case READ_ONLY:
                        applyEnabled(selectField.isEnabled());
                        break;

                    case VALUE:
                        displayValue(selectField.getJavaValue());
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
