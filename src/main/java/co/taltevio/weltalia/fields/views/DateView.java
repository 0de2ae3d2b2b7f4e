/*
 * Shows a date field as a read-only text box that opens a date picker, then optionally a time
 * picker, and stores the picked moment as an offset date-time. The picker result is turned into a
 * device-zone OffsetDateTime, passed to the value listener, shown in the short localized format
 * and dispatched as a change event. Every other attribute, such as label, icon, error, placeholder
 * and enabled state, is copied from the field at init and kept current through the field's
 * property stream. The subscription is disposed on detach and rebuilt on reattach, which also
 * re-reads every shown attribute.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.fields.DateField;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.OnValueChangeListener;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.helpers.ViewHelper;
import co.taltevio.weltalia.resource.FilePresenter;

import io.reactivex.observers.DisposableObserver;

import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class DateView extends LinearLayout {

    @BindView(com.weltalia.rational.appstore.R.id.labelView)
    TextView labelView;

    @BindView(R.id.inputEditText)
    EditText inputEditText;

    @BindView(com.weltalia.rational.appstore.R.id.iconView)
    PresenterImageView iconView;

    @BindView(R.id.errorView)
    TextView errorView;


    private final DateField dateField;
    private final OnValueChangeListener<OffsetDateTime> onValueChangeListener;

    /**
     * The dialog currently on screen, kept so that opening another cancels it first.
     */
    private Dialog dialog;

    /**
     * Set by subscribe during init, so it is never null once the constructor returns.
     */
    private DisposableObserver<FieldProperty> observer;

    public DateView(Context context, DateField dateField, OnValueChangeListener<OffsetDateTime> onValueChangeListener) {
        super(context);
        this.dateField = dateField;
        this.onValueChangeListener = onValueChangeListener;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the dispose in onDetachedFromWindow makes this true, so the refresh runs on
        // reattach and not on the first attach.
        if (observer.isDisposed()) {
            subscribe();
            setVisibility(dateField.getVisibility());
            displayError(dateField.getError());
            displayIcon(dateField.getJavaIcon());
            applyIconPadding(dateField.getJavaIconPadding());
            displayLabel(dateField.getJavaLabel());
            inputEditText.setHint(dateField.getJavaPlaceholder());
            applyEnabled(dateField.isEnabled());
            displayValue(dateField.getJavaValue());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        observer.dispose();
        super.onDetachedFromWindow();
    }

    private void applyEnabled(boolean enabled) {
        // Half alpha marks the read-only state; disabling also stops the click that opens the
        // picker.
        inputEditText.setAlpha(enabled ? 1f : 0.5f);
        inputEditText.setEnabled(enabled);
    }

    private void applyErrorTint(String error) {
        int colorResoureId, notFocusColorResoureId;
        // With an error both states use the error colour; without one the focused underline is
        // secondary and the unfocused one is the normal input colour.
        if (StringUtils.isNotEmpty(error)) {
            colorResoureId = R.color.error;
            notFocusColorResoureId = R.color.error;
        } else {
            colorResoureId = R.color.secondary;
            notFocusColorResoureId = R.color.input_field_normal;
        }

        // A state list takes the first matching entry, so the focused entry must come before the
        // empty set, which matches any state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), colorResoureId),
                ContextCompat.getColor(getContext(), notFocusColorResoureId)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        ViewCompat.setBackgroundTintList(inputEditText, colorStateList);
    }

    private void applyIconPadding(boolean iconPadding) {
        // A shown icon is left alone; only an absent icon switches between INVISIBLE, which keeps
        // its space, and GONE.
        if (iconView.getVisibility() != VISIBLE) {
            iconView.setVisibility(iconPadding ? INVISIBLE : GONE);
        }
    }

    private void displayDatePickerDialog() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months run 0 to 11, so picking March gives 2 and is stored as 3; the
                // time starts at midnight.
                LocalDate localDate = LocalDate.of(year, month + 1, day);
                LocalTime localTime = LocalTime.of(0, 0);
                updateValue(localDate, localTime);
                // The date is stored before the time dialog opens, so the time listener can read
                // it back from the field.
                if (dateField.getJavaShowTime()) {
                    displayTimePickerDialog();
                }
            }
        };

        OffsetDateTime offsetDateTime;
        if (dateField.getJavaValue() != null) {
            offsetDateTime = dateField.getJavaValue();
        } else {
            // With no value yet the picker opens on today.
            offsetDateTime = OffsetDateTime.now();
        }

        // The month is turned back to the picker's zero-based form, so a stored March opens at 2.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), dateSetListener, offsetDateTime.getYear(), offsetDateTime.getMonthValue() - 1, offsetDateTime.getDayOfMonth());

        if (dateField.getJavaMin() != null) {
            Instant instant = Instant.from(dateField.getJavaMin());
            // DatePicker bounds take epoch milliseconds, so the min and max are converted through
            // Instant.
            long milliseconds = instant.toEpochMilli();
            datePickerDialog.getDatePicker().setMinDate(milliseconds);
        }
        if (dateField.getJavaMax() != null) {
            Instant instant = Instant.from(dateField.getJavaMax());
            long milliseconds = instant.toEpochMilli();
            datePickerDialog.getDatePicker().setMaxDate(milliseconds);
        }
        displayDialog(datePickerDialog);
    }

    private void displayDialog(Dialog dialog) {
        if (this.dialog != null) {
            // Cancelling first keeps one dialog at a time, e.g. the date dialog when the time
            // dialog follows it.
            this.dialog.cancel();
        }

        this.dialog = dialog;
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void displayError(String error) {
        errorView.setVisibility(StringUtils.isNotEmpty(error) ? VISIBLE : GONE);
        errorView.setText(error);
        applyErrorTint(error);
    }

    private void displayIcon(FilePresenter filePresenter) {
        if (filePresenter != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setPresenter(filePresenter);
        } else {
            // With no icon the padding flag decides whether the empty icon slot still takes space.
            iconView.setVisibility(this.dateField.getJavaIconPadding() ? INVISIBLE : GONE);
        }
    }

    private void displayLabel(String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    private void displayTimePickerDialog() {
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The time is added to the date already stored, so if the field holds no value the
                // picked time is dropped.
                if (dateField.getJavaValue() == null) {
                    return;
                }
                LocalDate localDate = dateField.getJavaValue().toLocalDate();
                LocalTime localTime = LocalTime.of(hourOfDay, minute);
                updateValue(localDate, localTime);
            }
        };
        // The time dialog always opens at 00:00 in 24-hour mode, not at the stored time.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), timeSetListener, 0, 0, true);
        displayDialog(timePickerDialog);
    }

    private void displayValue(OffsetDateTime value) {
        // A null value leaves whatever text is already in the box.
        if (value == null) {
            return;
        }
        // Shown in the device zone, so 10:00+00:00 appears as 12:00 on a device two hours ahead.
        ZonedDateTime zonedValue = value.atZoneSameInstant(ZoneId.systemDefault());

        String dateString;
        // The short style with time gives a date and hour and minute; without it only the date.
        if (dateField.getJavaShowTime()) {
            dateString = zonedValue.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                    .withLocale(Locale.getDefault()));
        } else {
            dateString = zonedValue.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
                    .withLocale(Locale.getDefault()));
        }
        inputEditText.setText(dateString);
    }

    private void init() {
        inflate(getContext(), R.layout.field_date, this);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);

        initLayoutParams();
        initListeners();

        subscribe();

        // display field attributes
        setVisibility(dateField.getVisibility());
        displayError(dateField.getError());
        displayIcon(dateField.getJavaIcon());
        applyIconPadding(dateField.getJavaIconPadding());
        displayLabel(dateField.getJavaLabel());
        inputEditText.setHint(dateField.getJavaPlaceholder());
        applyEnabled(dateField.isEnabled());
        displayValue(dateField.getJavaValue());
        // The focus request is taken only at init and on FOCUS updates, not on reattach.
        requestFieldFocus(dateField.isFieldFocusRequested());
    }

    private void initLayoutParams() {
        int topAndMargin = getResources().getDimensionPixelSize(R.dimen.separator_height_small);
        int leftAndRightMargin = getResources().getDimensionPixelSize(R.dimen.field_margin);

        // MarginLayoutParams is used so the side and vertical margins can be set on the view
        // itself.
        ViewGroup.MarginLayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftAndRightMargin, topAndMargin, leftAndRightMargin, topAndMargin);
        setLayoutParams(layoutParams);
    }

    private void initListeners() {
        inputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box starts the picker chain instead of text editing.
                displayDatePickerDialog();
            }
        });
    }

    private void requestFieldFocus(boolean focus) {
        if (focus) {
            ViewHelper.showKeyboard(inputEditText, getContext());
        }
    }

    private void subscribe() {
        // The observer is assigned before subscribe is called, so it is set even if the stream
        // emits at once.
        dateField.getObservable().subscribe(observer = new DisposableObserver<FieldProperty>() {
            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onComplete() {
                // do nothing
            }

            @Override
            public void onNext(FieldProperty property) {
                switch (property) {

                    // display hidden property
                    case HIDDEN:
                        setVisibility(dateField.getVisibility());
                        break;

                    // display error property
                    case ERROR:
                        displayError(dateField.getError());
                        break;

                    // display icon presenter property
                    case ICON:
                        displayIcon(dateField.getJavaIcon());
                        break;

                    // display icon padding property
                    case ICON_PADDING:
                        applyIconPadding(dateField.getJavaIconPadding());
                        break;

                    // display label property
                    case LABEL:
                        displayLabel(dateField.getJavaLabel());
                        break;

                    // display placeholder property
                    case PLACEHOLDER:
                        inputEditText.setHint(dateField.getJavaPlaceholder());
                        break;

                    // display read only property
                    case READ_ONLY:
                        applyEnabled(dateField.isEnabled());
                        break;

                    // Both properties change the shown text, because SHOW_TIME picks the format.
                    case SHOW_TIME:
                    case VALUE:
                        displayValue(dateField.getJavaValue());
                        break;

                    case FOCUS:
                        requestFieldFocus(dateField.isFieldFocusRequested());
                        break;

                    default:
                        Timber.w("[%s] property update not handled.", property);
                }
            }
        });
    }

    /**
     * The new value takes the device zone's offset for the picked moment, so the fields are read as local
     * time; listener, display and then CHANGE_VALUE run in that order, the event carrying the
     * ISO-8601 text.
     */
    private void updateValue(LocalDate date, LocalTime time) {
        OffsetDateTime newValue = ZonedDateTime.of(date, time, ZoneId.systemDefault()).toOffsetDateTime();
        onValueChangeListener.onValueChange(newValue);
        displayValue(newValue);
        dateField.getEventDispatcher().dispatchEvent(Event.CHANGE_VALUE, newValue.toString());
    }
}
