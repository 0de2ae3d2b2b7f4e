/*
 * Shows a carousel field as a labelled, horizontal list that snaps one item at a time, where the
 * item that fills the view becomes the current value. Swipes, not taps, change the value: a scroll
 * listener reports each new fully visible position to the value listener and dispatches a change
 * event, and a tap only dispatches a click event. Field properties reach the view through a
 * subscription that is made in init, disposed on detach and made again on reattach. The stored
 * current index drives the scroll position whenever the adapter is rebuilt or the index property
 * changes.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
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
public class CarouselSnapView extends LinearLayout {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.labelView)
    AppCompatTextView labelView;

    private final CarouselField carouselField;
    private final OnValueChangeListener<Integer> onValueChangeListener;

    /**
     * Null until a non-null item adapter is supplied; the scroll listener and the CURRENT_INDEX
     * handler both check it.
     */
    private CarouselAdapter carouselAdapter;

    /**
     * The last position sent to the listener, so each settled item is reported once however many
     * scroll callbacks arrive.
     */
    private int lastReportedPosition = RecyclerView.NO_POSITION;

    private DisposableObserver<FieldProperty> observer;

    public CarouselSnapView(Context context, CarouselField carouselField, OnValueChangeListener<Integer> onValueChangeListener) {
        super(context);
        this.carouselField = carouselField;
        this.onValueChangeListener = onValueChangeListener;
        init();
    }

    private void applyHeightLines(int lines) {
        // The line-height dimension is multiplied before truncating to int, so 2 lines at 40.5px
        // give 81px.
        int height = (int) (getResources().getDimension(co.taltevio.weltalia.R.dimen.carousel_field_line_height) * lines);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        int topBottomMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.separator_height_small);
        int leftRightMargin = getResources().getDimensionPixelSize(co.taltevio.weltalia.R.dimen.field_margin);
        layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
        setLayoutParams(layoutParams);
    }

    private void createAdapter(PresenterItemAdapter adapter) {
        // A null item adapter keeps whatever adapter the recycler already shows.
        if (adapter == null) {
            return;
        }
        carouselAdapter = new CarouselAdapter(adapter, FieldType.CAROUSEL_SNAP, new OnItemClickListener<Integer>() {
            @Override
            public void onItemClick(Integer position) {
                ListAble item = adapter.getItem(position);
                // Taps only raise ITEM_CLICKED; value changes and CHANGE_ITEM come from the scroll
                // listener.
                carouselField.getEventDispatcher().dispatchEvent(Event.ITEM_CLICKED, item, position);
            }
        });
        recyclerView.setAdapter(carouselAdapter);
        // Resetting before scrolling lets the new adapter's first settled position be reported
        // even when it equals the old one.
        lastReportedPosition = RecyclerView.NO_POSITION;
        // Brings the field's stored index into view, so a rebuilt adapter opens at the current
        // item.
        recyclerView.scrollToPosition(carouselField.getJavaCurrentIndex());
    }

    private void displayLabel(String label) {
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    private void init() {
        inflate(getContext(), co.taltevio.weltalia.R.layout.field_carousel, this);
        ButterKnife.bind(this);

        setOrientation(LinearLayout.VERTICAL);

        // The recycler needs its layout manager, snap helper and scroll listener before
        // createAdapter scrolls it.
        initRecycler();

        // Subscribing before the attributes are read means no property update is missed in
        // between.
        subscribe();

        // display field attributes
        setVisibility(carouselField.getVisibility());
        createAdapter(carouselField.getAdapter());
        applyHeightLines(carouselField.getJavaHeightLines());
        displayLabel(carouselField.getJavaLabel());

        // Children may draw outside this view's bounds, e.g. a neighbouring item at the edge.
        setClipChildren(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a detach disposes the observer, so this runs on reattach and refreshes the
        // attributes that may have changed while it was detached.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setVisibility(carouselField.getVisibility());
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

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(null);
        // Each fling settles on a single item, so once scrolling stops one item fills the view and
        // is fully visible.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Mid-swipe no item may be fully visible, giving NO_POSITION; such frames are
                // skipped until one item settles.
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // Without the equality check, every pixel of scroll over the same settled item
                // would send the value again.
                if (position == RecyclerView.NO_POSITION || position == lastReportedPosition) {
                    return;
                }
                lastReportedPosition = position;
                onValueChangeListener.onValueChange(position);
                if (carouselAdapter != null) {
                    // The event is dispatched only with an adapter, though the listener above is
                    // told of the position either way.
                    carouselField.getEventDispatcher().dispatchEvent(Event.CHANGE_ITEM, carouselAdapter.getItem(position), position);
                }
            }
        });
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

                    // display height lines property
                    case HEIGHT_LINES:
                        applyHeightLines(carouselField.getJavaHeightLines());
                        break;

                    // display label property
                    case LABEL:
                        displayLabel(carouselField.getJavaLabel());
                        break;

                    case CURRENT_INDEX:
                        if (carouselAdapter != null) {
                            // The snap scroll listener, not this handler, reports the resulting
                            // position.
                            recyclerView.scrollToPosition(carouselField.getJavaCurrentIndex());
                        }
                        break;

                    default:
                        Timber.w("[%s] property update not handled.", property);
                }
            }
        });
    }
}
