/*
 * Shows a TextField as a vertical pair of texts, a label above a value, and hides each with GONE
 * when it is empty. Construction inflates and binds the layout, sets margins, subscribes to the
 * field's property events and draws once. After that, HIDDEN, LABEL and VALUE events redraw the
 * matching part from the field. The subscription is disposed on detach and recreated, with a full
 * redraw, on a later attach that finds it disposed.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.TextField;
import co.taltevio.weltalia.helpers.StringUtils;

import com.weltalia.rational.appstore.R;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

/**
 * Only a constructor taking a TextField exists, so XML inflation is unsupported and the matching
 * lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
public class TextView extends LinearLayout {

    @BindView(R.id.labelView)
    AppCompatTextView labelView;
    @BindView(R.id.textView)
    AppCompatTextView textView;

    private final TextField textField;

    private DisposableObserver<FieldProperty> observer;

    public TextView(Context context, TextField textField) {
        super(context);
        this.textField = textField;
        init();
    }

    private void displayLabel(String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? View.VISIBLE : View.GONE);
        labelView.setText(label);
    }

    /**
     * The value view collapses when StringUtils.isNotEmpty rejects the value, so a field with only
     * a label shows just the label.
     */
    private void displayValue(String value) {
        textView.setVisibility(StringUtils.isNotEmpty(value) ? View.VISIBLE : View.GONE);
        textView.setText(value);
    }

    /**
     * Binding must follow inflate because the bound views come from that layout. Subscribing
     * before the first draw leaves a live observer, so the first onAttachedToWindow does not
     * redraw.
     */
    private void init() {
        inflate(getContext(), co.taltevio.weltalia.R.layout.field_text, this);
        ButterKnife.bind(this);
        setOrientation(VERTICAL);
        initLayoutParams();
        subscribe();
        setVisibility(textField.getVisibility());
        displayValue(textField.getJavaValue());
        displayLabel(textField.getJavaLabel());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // True only after onDetachedFromWindow disposed the observer; the redraw catches up on
        // changes made while detached.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setVisibility(textField.getVisibility());
            displayValue(textField.getJavaValue());
            displayLabel(textField.getJavaLabel());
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
        int verticalMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.separator_height_small);
        int horizontalMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.field_margin);

        LinearLayout.LayoutParams layoutParams = new
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        setLayoutParams(layoutParams);
    }

    private void subscribe() {
        observer = textField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onNext(FieldProperty event) {
                // Properties other than HIDDEN, LABEL and VALUE, style included, are only logged
                // as unhandled.
                switch (event) {
                    case HIDDEN:
                        setVisibility(textField.getVisibility());
                        break;
                    case LABEL:
                        displayLabel(textField.getJavaLabel());
                        break;
                    case VALUE:
                        displayValue(textField.getJavaValue());
                        break;
                    default:
                        Timber.w("[%s] property update not handled.", event);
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
}
