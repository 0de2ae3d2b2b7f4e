/*
 * Builds one form row for an InputField and keeps the two in step in both directions. It inflates
 * the layout, binds the child views and copies the field's value, label, placeholder, error, icon,
 * enabled state and visibility onto them. Field changes arrive through a subscription to the
 * field's observable, which re-reads the named property and passes it to the matching display
 * method. User actions go back through listeners that send FOCUS, BLUR, CHANGE_VALUE and
 * KEYBOARD_ACTION events to the field's event dispatcher. Typed text also goes to the
 * OnValueChangeListener. The subscription is disposed on detach and recreated, with the field
 * state re-applied, on a later attach.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.AutocompleteDialog;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.extensions.ViewUtils;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.InputField;
import co.taltevio.weltalia.fields.OnValueChangeListener;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.helpers.ViewHelper;
import co.taltevio.weltalia.interfaces.OnInputChangedListener;
import co.taltevio.weltalia.resource.FilePresenter;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

/**
 * The only constructor needs an InputField and a listener, so this view is built in code and
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class InputView extends LinearLayout {

    @BindView(R.id.inputLayout)
    TextInputLayout inputLayout;

    @BindView(R.id.inputEditText)
    TextInputEditText inputEditText;

    @BindView(R.id.errorView)
    TextView errorView;

    /**
     * This id comes from a different generated R class than the other bindings, and the binding
     * class looks it up with the same id.
     */
    @BindView(com.weltalia.rational.appstore.R.id.iconView)
    PresenterImageView iconView;

    /**
     * This field is the source of everything shown and the target of every dispatched event.
     */
    private final InputField inputField;

    private final OnValueChangeListener<String> onValueChangeListener;

    /**
     * This stays null until subscribe runs and is disposed on detach; onAttachedToWindow treats
     * null or disposed as the signal to subscribe again.
     */
    private DisposableObserver<FieldProperty> observer;

    public InputView(Context context, InputField inputField, OnValueChangeListener<String> onValueChangeListener) {
        super(context);
        this.inputField = inputField;
        this.onValueChangeListener = onValueChangeListener;
        init();
    }

    /**
     * The order matters: inflate must come before ButterKnife.bind, because the bound fields are
     * looked up among the inflated children. The listeners are attached last, so the initial
     * setText and enabled state are applied before any listener exists.
     */
    private void init() {
        inflate(getContext(), R.layout.field_input, this);
        setOrientation(VERTICAL);
        ButterKnife.bind(this);
        initLayoutParams();
        subscribe();
        inputEditText.setSingleLine(!inputField.isMultiLine());
        inputEditText.setInputType(inputField.getInputType());
        if (inputField.isPasswordFieldType()) {
            // The typeface is set explicitly before the masking transformation, so the masked
            // field uses the default font.
            inputEditText.setTypeface(Typeface.DEFAULT);
            inputEditText.setTransformationMethod(new PasswordTransformationMethod());
        }
        applyEnabled(inputField.isEnabled());
        displayValue(inputField.getValue());
        displayPlaceholder(inputField.getPlaceholder());
        displayLabel(inputField.getLabel());
        inputEditText.setEnabled(inputField.isEnabled());
        setVisibility(inputField.getVisibility());
        displayError(inputField.getError());
        displayIcon(inputField.getJavaIcon());
        applyIconPadding(inputField.getIconPadding());

        // Autocomplete fields cannot take focus or the keyboard; a tap opens the dialog on the
        // same InputField instead.
        if (inputField.isAutocompleteField()) {
            inputEditText.setFocusable(false);
            inputEditText.setFocusableInTouchMode(false);
            inputEditText.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    new AutocompleteDialog(getContext(), inputField).show();
                }
            });
        } else {
            // Only fields that accept typing honour an initial focus request.
            requestFieldFocus(inputField.isFieldFocusRequested());
        }
        initListeners();
    }

    /**
     * On the first attach the observer from init is still live, so nothing is redone. After a
     * detach it is disposed, so the view resubscribes and re-applies the state that may have
     * changed meanwhile. The value is not re-applied here, so the edit text keeps whatever it
     * still holds.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observer == null || observer.isDisposed()) {
            subscribe();
            applyEnabled(inputField.isEnabled());
            displayPlaceholder(inputField.getPlaceholder());
            displayLabel(inputField.getLabel());
            setVisibility(inputField.getVisibility());
            displayError(inputField.getError());
            displayIcon(inputField.getJavaIcon());
            applyIconPadding(inputField.getIconPadding());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The subscription is released before the view leaves the window, so updates stop touching
        // a detached view.
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initLayoutParams() {
        // The same small separator height is used as both the top and bottom margin; the sides get
        // none.
        final int margins = getResources().getDimensionPixelSize(R.dimen.separator_height_small);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, margins, 0, margins);
        setLayoutParams(layoutParams);
    }

    private void initListeners() {
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The placeholder is refreshed on every focus change because displayPlaceholder
                // depends on whether the edit text has focus.
                displayPlaceholder(inputField.getPlaceholder());
                if (hasFocus) {
                    InputView nextField = ViewUtils.getNextFocusableField(InputView.this);
                    // The keyboard action shows Next when another focusable field follows and Done
                    // when this is the last one.
                    inputEditText.setImeOptions(
                            nextField != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
                    inputField.getEventDispatcher()
                            .dispatchEvent(Event.FOCUS, inputEditText.getText().toString());
                } else {
                    inputField.getEventDispatcher()
                            .dispatchEvent(Event.BLUR, inputEditText.getText().toString());
                }
            }
        });

        // Each text change first dispatches CHANGE_VALUE to the field, then notifies the outer
        // listener.
        inputEditText.addTextChangedListener(new OnInputChangedListener() {
            @Override
            public void onInputChanged(String value) {
                inputField.getEventDispatcher().dispatchEvent(Event.CHANGE_VALUE, value);
                onValueChangeListener.onValueChange(value);
            }
        });

        // Editor actions are handled only for single-line fields, where the action key cannot
        // insert a newline.
        if (!inputField.isMultiLine()) {
            inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                // The action id is ignored, so any editor action is handled here. The event
                // carries the field's model value rather than the edit text's content. The method
                // returns true, so the action is consumed.
                @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    final InputView nextField = ViewUtils.getNextFocusableField(InputView.this);
                    inputField.getEventDispatcher().dispatchEvent(Event.KEYBOARD_ACTION, inputField.getValue());
                    if (nextField != null && nextField.inputEditText != null) {
                        nextField.inputEditText.requestFocus();
                    } else {
                        clearFocus();
                    }
                    return true;
                }

                // This is declared inside the listener, so the clearFocus call above resolves here
                // rather than to InputView.clearFocus. It drops focus and hides the keyboard.
                private void clearFocus() {
                    inputEditText.clearFocus();
                    ViewHelper.hideKeyboard(getContext(), inputEditText);
                }
            });
        }
    }

    /**
     * This replaces the observer field. Each update names only the property that changed, and the
     * handler reads the field's current state for it.
     */
    private void subscribe() {
        observer = inputField.getObservable()
                .subscribeWith(new DisposableObserver<FieldProperty>() {
                    @Override
                    public void onNext(FieldProperty property) {
                        switch (property) {
                            case VALUE:
                                displayValue(inputField.getValue());
                                break;
                            case LABEL:
                                displayLabel(inputField.getLabel());
                                break;
                            case PLACEHOLDER:
                                displayPlaceholder(inputField.getPlaceholder());
                                break;
                            // READ_ONLY is applied through isEnabled, which drives both alpha and
                            // enabled state.
                            case READ_ONLY:
                                applyEnabled(inputField.isEnabled());
                                break;
                            case HIDDEN:
                                setVisibility(inputField.getVisibility());
                                break;
                            case ERROR:
                                displayError(inputField.getError());
                                break;
                            case ICON:
                                displayIcon(inputField.getJavaIcon());
                                break;
                            case ICON_PADDING:
                                applyIconPadding(inputField.getIconPadding());
                                break;
                            case FOCUS:
                                requestFieldFocus(inputField.isFieldFocusRequested());
                                break;
                            default:
                                Timber.w("[%s] property update not handled.", property);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The floating hint is turned on only for a non-empty label, so an empty or null label shows
     * no label space.
     */
    private void displayLabel(String label) {
        inputLayout.setHintEnabled(StringUtils.isNotEmpty(label));
        inputLayout.setHint(label);
    }

    /**
     * The error text is shown only when non-empty. The underline tint is recoloured on every call,
     * including when the error is cleared.
     */
    private void displayError(String error) {
        errorView.setVisibility(StringUtils.isNotEmpty(error) ? View.VISIBLE : View.GONE);
        errorView.setText(error);
        applyErrorTint(error);
    }

    private void applyEnabled(boolean isEnabled) {
        // A disabled field is drawn at half opacity.
        inputEditText.setAlpha(isEnabled ? 1F : 0.5F);
        inputEditText.setEnabled(isEnabled);
    }

    private void displayValue(String value) {
        inputEditText.setText(value);
    }

    /**
     * A labelled, unfocused field clears its own hint, so only the layout's label shows. Focusing
     * it, or having no label, shows the placeholder. For example, with label "Name" and
     * placeholder "Full name", the unfocused field shows only "Name".
     */
    private void displayPlaceholder(String placeholder) {
        final boolean hasLabel = StringUtils.isNotEmpty(inputField.getLabel());
        if (!inputEditText.hasFocus() && hasLabel) {
            inputEditText.setHint("");
        } else {
            inputEditText.setHint(placeholder);
        }
    }

    /**
     * With no icon, padding mode leaves the icon INVISIBLE, so it still takes space; otherwise it
     * is GONE.
     */
    private void displayIcon(FilePresenter iconPresenter) {
        if (iconPresenter != null) {
            iconView.setPresenter(iconPresenter);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(inputField.getIconPadding() ? INVISIBLE : View.GONE);
        }
    }

    private void applyIconPadding(boolean iconPadding) {
        // A visible icon is left as it is; the padding setting only chooses between INVISIBLE and
        // GONE for a hidden one.
        if (iconView.getVisibility() != View.VISIBLE) {
            iconView.setVisibility(iconPadding ? INVISIBLE : View.GONE);
        }
    }

    /**
     * ColorStateList picks the first entry whose states match. The focused entry therefore comes
     * first, and the empty set after it matches every other state. With an error, both entries use
     * the error colour. Without one, the focused state uses secondary and every other state uses
     * input_field_normal.
     */
    private void applyErrorTint(String error) {
        ColorStateList colorStateList;
        int activeColor = StringUtils.isNotEmpty(error)
                ? R.color.error
                : R.color.secondary;
        int inactiveColor = StringUtils.isNotEmpty(error)
                ? R.color.error
                : R.color.input_field_normal;
        int[][] states = new int[][] {new int[] {android.R.attr.state_focused}, new int[] {}};
        int[] colors = new int[] {ContextCompat.getColor(getContext(), activeColor),
                ContextCompat.getColor(getContext(), inactiveColor)};
        colorStateList = new ColorStateList(states, colors);
        ViewCompat.setBackgroundTintList(inputEditText, colorStateList);
    }

    /**
     * A false request does nothing; it does not hide a keyboard that is already open.
     */
    private void requestFieldFocus(boolean focusRequested) {
        if (focusRequested) {
            ViewHelper.showKeyboard(inputEditText, getContext());
        }
    }
}
