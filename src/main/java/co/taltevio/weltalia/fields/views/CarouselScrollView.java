/*
 * Shows a carousel field as a labelled, horizontally scrolling list whose tapped item becomes the
 * selection. The view copies the field's visibility, height, adapter, label and selected index
 * when it is built, then keeps them current through the field's property stream. A tap reports the
 * position to the value listener, marks it selected in the adapter and dispatches change and click
 * events. The subscription is disposed when the view leaves the window and made again when it
 * returns, and the cheap attributes are re-read then.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.enums.FieldType;
import co.taltevio.weltalia.feature.carousel.CarouselAdapter;
import co.taltevio.weltalia.fields.CarouselField;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.OnValueChangeListener;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.OnItemClickListener;
import co.taltevio.weltalia.interfaces.js.ListAble;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;

import com.weltalia.rational.appstore.R;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class CarouselScrollView extends LinearLayout {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.labelView)
    AppCompatTextView labelView;

    /**
     * Source of every displayed attribute and the event dispatcher; the view only reads it and
     * never sets it directly.
     */
    private final CarouselField carouselField;
    private final OnValueChangeListener<Integer> onValueChangeListener;

    /**
     * Null until a non-null item adapter has been supplied, so code outside the click handler must
     * check it before use.
     */
    private CarouselAdapter carouselAdapter;

    /**
     * Disposed on detach; a disposed or missing observer is the signal in onAttachedToWindow to
     * resubscribe.
     */
    private DisposableObserver<FieldProperty> observer;

    public CarouselScrollView(Context context, CarouselField carouselField, OnValueChangeListener<Integer> onValueChangeListener) {
        super(context);
        this.carouselField = carouselField;
        this.onValueChangeListener = onValueChangeListener;
        init();
    }

    private void applyHeightLines(int lines) {
        // The line-height dimension is multiplied before truncating to int, so 3 lines at 48.5px
        // become 145px rather than 144px; 0 lines gives a zero-height view.
        int height = (int) (getResources().getDimension(co.taltevio.weltalia.R.dimen.carousel_field_line_height) * lines);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        int topBottomMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.separator_height_small);
        int leftRightMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.field_margin);
        // Replacing the layout params each time keeps the margins fixed while only the height
        // changes.
        layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
        setLayoutParams(layoutParams);
    }

    private void createAdapter(PresenterItemAdapter adapter) {
        // A null item adapter leaves any earlier carouselAdapter and the recycler's current
        // adapter in place.
        if (adapter == null) {
            return;
        }
        carouselAdapter = new CarouselAdapter(adapter, FieldType.CAROUSEL_SCROLL, new OnItemClickListener<Integer>() {
            @Override
            public void onItemClick(Integer position) {
                // The listener hears the new index before the selection highlight and events
                // change, so anything it does is already done when handlers run.
                onValueChangeListener.onValueChange(position);
                carouselAdapter.setSelectedIndex(position);

                ListAble item = adapter.getItem(position);
                // CHANGE_ITEM is sent before ITEM_CLICKED for the same tap, both with the item and
                // its position.
                carouselField.getEventDispatcher().dispatchEvent(Event.CHANGE_ITEM, item, position);
                carouselField.getEventDispatcher().dispatchEvent(Event.ITEM_CLICKED, item, position);
            }
        });
        // Seeds the highlight from the field's stored index, so a rebuilt adapter keeps the
        // previous selection.
        carouselAdapter.setSelectedIndex(carouselField.getJavaCurrentIndex());
        recyclerView.setAdapter(carouselAdapter);
    }

    private void displayLabel(String label) {
        // An empty or null label hides the label view entirely, so it takes no space.
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    private void init() {
        inflate(getContext(), co.taltevio.weltalia.R.layout.field_carousel, this);
        ButterKnife.bind(this);

        setOrientation(LinearLayout.VERTICAL);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With no item animator, selection changes redraw items at once, with no change animation.
        recyclerView.setItemAnimator(null);

        // Subscribing before the attributes are read means no property update is missed between
        // reading a value and listening for its changes.
        subscribe();

        // display field attributes
        setVisibility(carouselField.getVisibility());
        applyHeightLines(carouselField.getJavaHeightLines());
        createAdapter(carouselField.getAdapter());
        displayLabel(carouselField.getJavaLabel());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a detach disposes the observer, so this branch runs on reattach and not on the
        // first attach after init.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setVisibility(carouselField.getVisibility());
            // The adapter is not rebuilt here because the recycler keeps the one it was given.
            applyHeightLines(carouselField.getJavaHeightLines());
            displayLabel(carouselField.getJavaLabel());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void subscribe() {
        observer = carouselField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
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
                        setVisibility(carouselField.getVisibility());
                        break;

                    // display adapter property
                    case ADAPTER:
                        createAdapter(carouselField.getAdapter());
                        break;

                    // display label property
                    case LABEL:
                        displayLabel(carouselField.getJavaLabel());
                        break;

                    // display height lines property
                    case HEIGHT_LINES:
                        applyHeightLines(carouselField.getJavaHeightLines());
                        break;

                    case CURRENT_INDEX:
                        if (carouselAdapter != null) {
                            // With no adapter yet the index change is ignored; createAdapter reads
                            // the stored index when one arrives.
                            carouselAdapter.setSelectedIndex(carouselField.getJavaCurrentIndex());
                        }
                        break;

                    default:
                        // Properties this view does not show, for example any outside the five
                        // handled here, are only logged.
                        Timber.w("[%s] property update not handled.", property);
                }
            }
        });
    }
}
