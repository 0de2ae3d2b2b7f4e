/*
 * Shows a RichTextField as an optional label above HTML-rendered text, and turns taps into events
 * on the field's dispatcher. Construction inflates and binds the layout and installs a touch
 * handler. That handler maps a lifted finger to the URLSpan under it and dispatches "click:" plus
 * the span's URL. It also adds a click listener that dispatches CLICK with the field value, then
 * subscribes and paints the current state. Detaching disposes the shared observer, and the next
 * attach subscribes again and repaints.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.custom.html.HtmlUtil;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.RichTextField;
import co.taltevio.weltalia.helpers.StringUtils;

import com.weltalia.rational.appstore.R;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class RichTextView extends LinearLayout {

    private final RichTextField richTextField;
    @BindView(R.id.labelView)
    AppCompatTextView labelView;
    @BindView(R.id.textView)
    AppCompatTextView textView;

    private DisposableObserver<FieldProperty> observer;

    public RichTextView(final Context context, final RichTextField richTextField) {
        super(context);
        this.richTextField = richTextField;
        init();
    }

    private void displayLabel(final String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);

        labelView.setText(label);
    }

    /**
     * An empty value hides the text view. A non-empty value is parsed by HtmlUtil, and any URLSpan
     * in the result is what the touch handler below looks for.
     */
    private void displayValue(final String value) {
        textView.setVisibility(StringUtils.isNotEmpty(value) ? VISIBLE : GONE);
        textView.setText(HtmlUtil.fromHtml(value));
    }

    private void init() {
        inflate(getContext(), co.taltevio.weltalia.R.layout.field_rich_text, this);
        ButterKnife.bind(this);

        setOrientation(VERTICAL);

        initLayoutParams();

        // This handler never calls super, so LinkMovementMethod does not open a URLSpan itself;
        // the URL only goes to the dispatcher. Returning true for every action claims the whole
        // gesture.
        textView.setMovementMethod(new LinkMovementMethod() {

            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                final int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP) {
                    // Spans covering the touched offset are looked up, and the first one found
                    // supplies the URL.
                    final Layout layout = widget.getLayout();
                    // Touch coordinates are converted to text coordinates. For example, a tap at
                    // y=120 with 16 px top padding and no scroll looks up the line at y=104. The
                    // character offset on that line is found at x minus the left padding plus the
                    // horizontal scroll.
                    final int offset = layout.getOffsetForHorizontal(
                            layout.getLineForVertical((int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY()),
                            event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX());
                    final URLSpan[] urlSpans = buffer.getSpans(offset, offset, URLSpan.class);
                    if (urlSpans.length > 0) {
                        richTextField.getEventDispatcher().dispatchEvent("click:" + urlSpans[0].getURL());
                    } else {
                        // A lift outside any link only logs an error, and no event is dispatched.
                        Timber.e("Can't find UrlSpan.");
                    }
                }

                return true;
            }

        });
        // Registered next to the link handler; it sends CLICK with the raw field value instead of
        // a URL.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                richTextField.getEventDispatcher().dispatchEvent(Event.CLICK, richTextField.getValue());
            }
        });
        // Subscribing before the initial paint means the first onAttachedToWindow finds a live
        // observer and skips repainting.
        subscribe();

        setVisibility(richTextField.getVisibility());
        displayValue(richTextField.getJavaValue());
        displayLabel(richTextField.getJavaLabel());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only after a detach disposed the observer: it resubscribes and repaints visibility,
        // value and label, which may have changed while unsubscribed.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setVisibility(richTextField.getVisibility());
            displayValue(richTextField.getJavaValue());
            displayLabel(richTextField.getJavaLabel());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates while off screen; the disposed observer triggers the resubscribe on the
        // next attach.
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initLayoutParams() {
        final int separatorHeight = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.separator_height_small);
        final int defaultMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.field_margin);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(defaultMargin, separatorHeight, defaultMargin, separatorHeight);
        setLayoutParams(params);
    }

    private void subscribe() {
        observer = richTextField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(final Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onNext(final FieldProperty property) {
                // Only LABEL, HIDDEN and VALUE have a widget here; any other property is logged
                // and ignored.
                switch (property) {
                    case LABEL:
                        displayLabel(richTextField.getJavaLabel());
                        break;

                    case HIDDEN:
                        setVisibility(richTextField.getVisibility());
                        break;

                    case VALUE:
                        displayValue(richTextField.getJavaValue());
                        break;

                    default:
                        Timber.w("[%s] property update not handled.", property);
                        break;
                }
            }
        });
    }

}
