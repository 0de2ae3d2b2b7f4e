/*
 * Draws a SeparatorField as a plain full-width View whose height and background colour come from
 * the field's Style. Construction subscribes to the field's property stream and applies the style;
 * later STYLE and HIDDEN emissions repaint it. Detaching disposes the observer, and the next
 * attach subscribes again and reapplies style and visibility.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.SeparatorField;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class SeparatorView extends View {

    private final SeparatorField separatorField;

    private DisposableObserver<FieldProperty> observer;

    public SeparatorView(final Context context, final SeparatorField separatorField) {
        super(context);
        this.separatorField = separatorField;
        init();
    }

    /**
     * The height dimension is truncated to whole pixels, e.g. 1.5 px becomes 1. The new
     * LinearLayout params replace any set earlier, so a STYLE update resizes the line as well as
     * recolouring it.
     */
    private void applyStyle(final SeparatorField.Style style) {
        final int height = (int) getResources().getDimension(style.getHeightRes());
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(ContextCompat.getColor(getContext(), style.getBackgroundColorRes()));
    }

    private void init() {
        subscribe();

        applyStyle(separatorField.getJavaStyle());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Style and visibility are read again because updates sent while detached were missed.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            applyStyle(separatorField.getJavaStyle());
            setVisibility(separatorField.getVisibility());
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

    private void subscribe() {
        observer = separatorField.getObservable().subscribeWith(new DisposableObserver<FieldProperty>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(final Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onNext(final FieldProperty property) {
                // Only STYLE and HIDDEN apply to a separator; any other property is logged and
                // ignored.
                switch (property) {
                    case STYLE:
                        applyStyle(separatorField.getJavaStyle());
                        break;

                    case HIDDEN:
                        setVisibility(separatorField.getVisibility());
                        break;

                    default:
                        Timber.w("[%s] property update not handled.", property);
                        break;
                }
            }
        });
    }

}
