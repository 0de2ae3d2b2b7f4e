/*
 * Shows an ActionField as a clickable, rounded button with an optional icon, a label and a local
 * progress overlay. init inflates the layout, binds the child views, wires the progress listener
 * and the click handler, subscribes to the field's property stream and then paints the field's
 * current state. Each property notification repaints only the part it names. The subscription is
 * disposed when the view leaves the window and re-created, with a full refresh, when it comes
 * back, since changes made while detached are not delivered.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.fields.ActionField;
import co.taltevio.weltalia.fields.DisplayOptions;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.helpers.ViewHelper;
import co.taltevio.weltalia.interfaces.ProgressListener;
import co.taltevio.weltalia.models.LocalProgressImpl;
import co.taltevio.weltalia.resource.FilePresenter;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class ActionView extends LinearLayout {

    /**
     * These bound views are null until ButterKnife.bind runs in init.
     */
    @BindView(R.id.contentContainer)
    LinearLayout contentContainer;
    @BindView(R.id.fieldContent)
    FrameLayout fieldContent;

    @BindView(com.weltalia.rational.appstore.R.id.iconView)
    PresenterImageView iconView;
    @BindView(com.weltalia.rational.appstore.R.id.labelView)
    android.widget.TextView labelView;
    @BindView(R.id.localCardProgressContainer)
    View localProgressContainer;

    private ActionField actionField;
    /**
     * Shared helper that drives the loader in localProgressContainer and reports show/hide back to
     * this view.
     */
    private final LocalProgressImpl localProgress;
    /**
     * Null before the first subscribe and disposed on detach; onAttachedToWindow checks both
     * cases.
     */
    private DisposableObserver<FieldProperty> subscription;

    public ActionView(Context context, ActionField actionField, LocalProgressImpl localProgress) {
        super(context);
        this.actionField = actionField;
        this.localProgress = localProgress;

        init();
    }

    private void applyDisplayOptions(DisplayOptions displayOptions) {
        // A width of 0.5 or more lays icon and label side by side: 0.5 gives HORIZONTAL, while
        // 0.33 gives VERTICAL.
        contentContainer.setOrientation(
                displayOptions.getWidth() >= 0.5
                        ? LinearLayout.HORIZONTAL
                        : LinearLayout.VERTICAL);
    }

    private void applyEnabled(boolean enabled) {
        // Disabled buttons are drawn at half opacity as well as refusing clicks.
        setAlpha(enabled ? 1.0f : .5f);
        setEnabled(enabled);
    }

    private void applyLabelGravity(FilePresenter icon) {
        // With no icon the label centres itself; with an icon beside it the label aligns left.
        labelView.setGravity(icon == null ? Gravity.CENTER : Gravity.LEFT);
    }

    private void applyStyle(ActionField.Style style) {
        // getDimension returns pixels as a float and the cast truncates, so 12.7 becomes 12.
        int padding = (int) getResources().getDimension(style.getPaddingId());
        labelView.setTextColor(ContextCompat.getColor(getContext(), style.getTextColorId()));
        labelView.setPadding(padding, padding, padding, padding);
        localProgress.setLoaderColor(ContextCompat.getColor(getContext(), style.getLoaderColor()));
        localProgress.setLoaderTextColor(ContextCompat.getColor(getContext(), style.getLoaderTextColor()));
        // Margins are read from the current layout params, which initLayoutParams sets in init
        // before applyStyle is called.
        applyStyleBackground(style);
        applyStyleMargin(style);
        applyProminent(style);
    }

    private void applyProminent(ActionField.Style style) {
        if (style == ActionField.Style.PROMINENT) {
            // Move actionField into the prominent style formatted container
            if (fieldContent.getParent() == null || !(fieldContent.getParent() instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) fieldContent.getParent();
            CardView cardView = new CardView(getContext());
            cardView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            cardView.setRadius(getResources().getDimension(R.dimen.prominent_action_field_radius));
            cardView.setCardElevation(getResources().getDimension(R.dimen.prominent_action_field_shadow));
            // A view can have only one parent, so fieldContent must leave its parent before it
            // goes into the card; removeAllViews also clears any siblings.
            parent.removeAllViews();

            cardView.addView(fieldContent);
            parent.addView(cardView);
        }
    }

    private void applyStyleBackground(ActionField.Style style) {
        // Three round backgrounds are added in order: disabled, pressed, then one with no state as
        // the default.
        setBackground(new StateListDrawableBuilder(getContext())
                .addState(
                        createRoundDrawable(style.getDisabledColorId()),
                        StateListDrawableBuilder.State.DISABLED
                )
                .addState(
                        createRoundDrawable(style.getPressedColorId()),
                        StateListDrawableBuilder.State.PRESSED
                )
                .addState(
                        createRoundDrawable(style.getBackgroundColorId())
                )
                .build()
        );
    }

    @SuppressWarnings("checkstyle:EmptyBlock")
    private void applyStyleMargin(ActionField.Style style) {
        int betweenSize =
                getResources().getDimensionPixelSize(R.dimen.separator_height_small);
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.field_margin);
        // PROMINENT and any other style keep the full gap; the three FLAT styles halve it.
        switch (style) {
            case PROMINENT:
                break;
            case FLAT:
            case FLAT_CTA:
            case FLAT_INVERTED:
                // Integer division: a gap of 8 px becomes 4, and 5 px becomes 2.
                betweenSize /= 2;
                break;
            default:
                break;
        }
        // The cast works because initLayoutParams installed LinearLayout params on this view.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.setMargins(horizontalMargin, betweenSize, horizontalMargin, betweenSize);

        // Setting the params again applies the new margins.
        setLayoutParams(layoutParams);
    }

    /**
     * Builds a new rectangle with the action corner radius on each call, so every state gets its
     * own drawable.
     */
    private Drawable createRoundDrawable(int backgroundColorId) {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), backgroundColorId));
        backgroundDrawable.setCornerRadius(
                getResources().getDimension(R.dimen.field_action_corner_radius));
        return backgroundDrawable;
    }

    private void displayIcon(FilePresenter icon) {
        // A null icon hides the icon view, and applyLabelGravity then centres the label.
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
        iconView.setPresenter(icon);
        applyLabelGravity(icon);
    }

    private void displayLabel(String label) {
        labelView.setText(label);
    }

    private void init() {
        // The layout must be inflated into this view before binding, since ButterKnife looks the
        // child views up by id.
        inflate(getContext(), R.layout.field_action, this);
        initLayoutParams();
        ButterKnife.bind(this);

        localProgress.setup(localProgressContainer);
        // While the loader shows, the content is hidden and clicks are blocked; on hide the
        // enabled state comes back from the field, not as plain true.
        localProgress.setProgressListener(new ProgressListener() {
            @Override
            public void onHide() {
                contentContainer.setVisibility(VISIBLE);
                ActionView.this.setEnabled(actionField.isEnabled());
            }

            @Override
            public void onShow() {
                contentContainer.setVisibility(INVISIBLE);
                ActionView.this.setEnabled(false);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reaches the progress helper first, which may show its loader, then
                // goes out as CLICK with the field's value; the keyboard is hidden last.
                requestFocus();
                localProgress.onEvent(Event.CLICK.getName());
                actionField.getEventDispatcher().dispatchEvent(Event.CLICK, actionField.getValue());
                ViewHelper.hideKeyboard(getContext(), ActionView.this);
            }
        });

        // If the progress helper already reports its loader as shown, it is shown again on this
        // freshly set-up container.
        if (localProgress.isShown()) {
            localProgress.show();
        }

        // Subscribing before the initial paint means notifications that arrive from here on also
        // update the views.
        subscribe();

        displayIcon(actionField.getJavaIcon());
        displayLabel(actionField.getJavaValue());
        setVisibility(actionField.getVisibility());
        applyEnabled(actionField.isEnabled());
        applyStyle(actionField.getJavaStyle());
        applyDisplayOptions(actionField.getJavaDisplayOptions());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when there is no live subscription, so the first attach after init does not
        // subscribe twice. Style is not re-applied here; it keeps what init and later STYLE
        // notifications set.
        if (subscription == null || subscription.isDisposed()) {
            subscribe();
            displayIcon(actionField.getJavaIcon());
            displayLabel(actionField.getJavaValue());
            setVisibility(actionField.getVisibility());
            applyEnabled(actionField.isEnabled());
            applyDisplayOptions(actionField.getJavaDisplayOptions());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null) {
            // Stops property updates while the view is off screen; onAttachedToWindow
            // resubscribes.
            subscription.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initLayoutParams() {
        // MATCH_PARENT width and WRAP_CONTENT height; applyStyleMargin later adds margins to these
        // same params.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    private void subscribe() {
        subscription = actionField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onError(Throwable e) {
                // Errors are only logged; once onError runs the stream delivers no further updates
                // until a new subscription.
                Timber.e(e);
            }

            @Override
            public void onNext(FieldProperty fieldProperty) {
                switch (fieldProperty) {
                    case ICON:
                        displayIcon(actionField.getJavaIcon());
                        break;
                    case VALUE:
                        displayLabel(actionField.getJavaValue());
                        break;
                    case HIDDEN:
                        setVisibility(actionField.getVisibility());
                        break;
                    case READ_ONLY:
                        applyEnabled(actionField.isEnabled());
                        break;
                    case STYLE:
                        applyStyle(actionField.getJavaStyle());
                        break;
                    case DISPLAY_OPTIONS:
                        applyDisplayOptions(actionField.getJavaDisplayOptions());
                        break;
                    default:
                        // Properties this view does not show are logged as warnings and otherwise
                        // ignored.
                        Timber.w("[%s] property update not handled.", fieldProperty);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
