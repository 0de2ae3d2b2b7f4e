/*
 * Displays an image field as a vertical block with an optional label, a main image, and an
 * optional action icon placed at the image's bottom-right. Construction inflates and binds the
 * layout, sets margins and sizes, subscribes to the field's property stream, then paints the
 * current values. Each property event re-runs only the matching paint step. Taps on the image and
 * on the action icon go to the field's event dispatcher with the current value. The subscription
 * is disposed on detach and renewed, with a full repaint, on reattach.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.enums.DisplayType;
import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.ImageField;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class ImageView extends LinearLayout {
    @BindView(com.weltalia.rational.appstore.R.id.imageView)
    PresenterImageView imageView;

    @BindView(com.weltalia.rational.appstore.R.id.labelView)
    TextView labelView;

    @BindView(R.id.actionView)
    PresenterImageView actionView;

    private final ImageField imageField;

    private DisposableObserver<FieldProperty> observer;

    public ImageView(Context context, ImageField field) {
        super(context);

        this.imageField = field;

        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the image font size from the laid-out height on every resize, replacing what
        // applyFontSize set. Example: a 200px-tall view with 16px font padding gives 184.
        imageView.setFontSize(calculateFontSize());
    }

    private void applyDisplayType(DisplayType type) {
        imageView.setDisplayType(type);
    }

    private void applyFontSize(int height) {
        // Font size is the image height minus the badge size in pixels. Example: 300 − 40 gives
        // 260.
        int fontSize = height - (int) getResources().getDimension(R.dimen.badge_size);
        imageView.setFontSize(fontSize);
    }

    private void applyHeight(int heightLines) {
        FrameLayout.LayoutParams lp;

        // A zero weight gives a fixed height of heightLines times the line dimension, e.g. 3 ×
        // 100px = 300px. Any other weight fills the parent and takes its font size from the
        // current height.
        if (imageField.getJavaWeight() == 0) {
            int height = (int) (heightLines * getResources().getDimension(R.dimen.field_image_height));
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            applyFontSize(height);
        } else {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Before the first layout getHeight() is 0, so this font size stands only until
            // onSizeChanged recomputes it.
            applyFontSize(getHeight());
        }

        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        // The action icon is resized on every height change because its size depends on
        // heightLines.
        measureActionSize(heightLines);
    }

    private void applyScaleType(ImageField.ScaleType type) {
        imageView.setScaleType(type);
    }

    private int calculateFontSize() {
        return getHeight() - getResources().getDimensionPixelSize(R.dimen.image_field_font_padding);
    }

    private void displayAction(String action) {
        // A non-empty action string becomes a font-based presenter with the action-icon style. An
        // empty one hides the icon with GONE.
        if (StringUtils.isNotEmpty(action)) {
            actionView.setVisibility(VISIBLE);

            FilePresenter presenter = FilePresenterFactory.createFromFont(action);
            presenter.setFontStyle(FontStyle.ACTION_IMAGE_FIELD);

            actionView.setPresenter(presenter);
        } else {
            actionView.setVisibility(GONE);
        }
    }

    private void displayImage(FilePresenter presenter) {
        // The scale type is reapplied before the presenter, so a new image is shown with the
        // field's current scale type.
        applyScaleType(imageField.getJavaScaleType());
        imageView.setPresenter(presenter);
    }

    private void displayLabel(String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    private void init() {
        inflate(getContext(), R.layout.field_image, this);

        setOrientation(LinearLayout.VERTICAL);
        // Binding must follow inflation so the three bound views exist.
        ButterKnife.bind(this);

        initListeners();

        // Margins depend on whether the current value has a badge. This first pass runs before any
        // events and is repeated on VALUE and BADGE.
        updateLayoutParams();

        applyHeight(imageField.getJavaHeightLines());

        /* Hack to draw outside bounds */
        setClipChildren(false);
        setClipToPadding(false);

        // Subscribing before painting the current values lets later changes still reach the view.
        subscribe();

        applyDisplayType(imageField.getDisplayType());
        applyScaleType(imageField.getJavaScaleType());

        setVisibility(imageField.getVisibility());
        displayLabel(imageField.getJavaLabel());
        displayImage(imageField.getJavaValue());

        displayAction(imageField.getJavaAction());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when the init subscription was disposed by a detach. It then repaints every
        // property, because events emitted while detached were not received.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            applyDisplayType(imageField.getDisplayType());
            applyScaleType(imageField.getJavaScaleType());
            setVisibility(imageField.getVisibility());
            displayLabel(imageField.getJavaLabel());
            displayImage(imageField.getJavaValue());
            displayAction(imageField.getJavaAction());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void updateLayoutParams() {
        LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int smallMargin = getResources().getDimensionPixelSize(R.dimen.separator_height_small);
        int largeMargin = getResources().getDimensionPixelSize(R.dimen.field_margin);

        // Example: with a badge, the margins are largeMargin left and right with smallMargin top
        // and bottom. Without a badge, or with a null value, the side margins are 0.
        if (imageField.getJavaValue() != null && imageField.getJavaValue().hasBadge()) {
            /* If image is a badge, side margins are bigger */
            lp.setMargins(largeMargin, smallMargin, largeMargin, smallMargin);
        } else {
            lp.setMargins(0, smallMargin, 0, smallMargin);
        }

        setLayoutParams(lp);
    }

    private void initListeners() {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is read when the tap happens, not when the listener was set.
                imageField.getEventDispatcher().dispatchEvent(Event.CLICK, imageField.getJavaValue());
            }
        });

        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event name is the IMAGE_FIELD_ACTION name with the field's action appended,
                // so each action dispatches under its own name.
                imageField.getEventDispatcher().dispatchEvent(Event.IMAGE_FIELD_ACTION.getName() + imageField.getAction(), imageField.getJavaValue());
            }
        });
    }

    private void measureActionSize(int heightLines) {
        int size = (int) getResources().getDimension(R.dimen.field_image_action_size);
        int fontSize = (int) getResources().getDimension(R.dimen.field_image_action_font_size);

        // A single-line field halves both the icon box and its font, e.g. 48px and 24px become
        // 24px and 12px.
        if (heightLines == 1) {
            size = size / 2;
            fontSize = fontSize / 2;
        }
        actionView.setFontSize(fontSize);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) actionView.getLayoutParams();

        // The first call builds bottom-right params with medium margins. Later calls keep those
        // and only change width and height.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            int margin = (int) getResources().getDimension(R.dimen.separator_height_medium);
            lp.setMargins(0, 0, margin, margin);
        } else {
            lp.height = size;
            lp.width = size;
        }

        actionView.setLayoutParams(lp);
    }

    private void subscribe() {
        // subscribeWith returns the observer it was given, so the field keeps the handle that
        // onDetachedFromWindow disposes.
        observer = imageField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onNext(FieldProperty property) {
                // VALUE and BADGE both repaint the image and redo the margins, since a badge
                // widens the side margins. HEIGHT_LINES resizes the image and the action icon.
                switch (property) {
                    case HIDDEN:
                        setVisibility(imageField.getVisibility());
                        break;
                    case HEIGHT_LINES:
                        applyHeight(imageField.getJavaHeightLines());
                        break;
                    case VALUE:
                    case BADGE:
                        displayImage(imageField.getJavaValue());
                        updateLayoutParams();
                        break;
                    case LABEL:
                        displayLabel(imageField.getJavaLabel());
                        break;
                    case ACTION:
                        displayAction(imageField.getJavaAction());
                        break;
                    case STYLE:
                        applyDisplayType(imageField.getDisplayType());
                        break;
                    default:
                        Timber.w("[%s] property update not handled.", property);
                }
            }
        });
    }
}
