/*
 * Renders a labelled vertical container for a group field and keeps its label and visibility in
 * step with the field's property stream. The view subscribes once while being built and disposes
 * its observer when detached. On reattach it subscribes again and re-reads the label and
 * visibility, catching changes missed while detached. getFieldRoot exposes the inner container
 * rather than this layout itself.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.GroupField;
import co.taltevio.weltalia.helpers.StringUtils;

import io.reactivex.observers.DisposableObserver;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
public class GroupView extends LinearLayout {
    @BindView(com.weltalia.rational.appstore.R.id.labelView)
    AppCompatTextView labelView;

    @BindView(R.id.groupContainer)
    ViewGroup groupContainer;

    private final GroupField groupField;

    private DisposableObserver<FieldProperty> observer;

    public GroupView(Context context, GroupField groupField) {
        super(context);
        this.groupField = groupField;

        init();
    }

    public ViewGroup getFieldRoot() {
        return groupContainer;
    }

    private void displayLabel(String label) {
        // An empty label collapses the label view with GONE, so it takes no space.
        labelView.setVisibility(StringUtils.isNotEmpty(label) ? VISIBLE : GONE);
        labelView.setText(label);
    }

    private void init() {
        // Inflation must come before ButterKnife.bind, which looks up labelView and groupContainer
        // among the inflated children.
        inflate(getContext(), R.layout.field_group, this);
        ButterKnife.bind(this);

        setOrientation(LinearLayout.VERTICAL);

        // Subscribing before the first reads means any change emitted afterwards still reaches the
        // view.
        subscribe();

        displayLabel(groupField.getJavaLabel());

        setVisibility(groupField.getVisibility());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach after construction finds the observer from init still live, so no
        // second subscription is made.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            displayLabel(groupField.getJavaLabel());
            setVisibility(groupField.getVisibility());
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
        // Each call replaces the observer field, so the previous observer must already be
        // disposed, which is what onAttachedToWindow checks.
        observer = new DisposableObserver<FieldProperty>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onNext(FieldProperty property) {
                switch (property) {
                    case LABEL:
                        displayLabel(groupField.getJavaLabel());
                        break;
                    case HIDDEN:
                        setVisibility(groupField.getVisibility());
                        break;
                    default:
                        // Properties other than LABEL and HIDDEN are logged and otherwise ignored.
                        Timber.w("[%s] property update not handled.", property);
                }
            }
        };
        groupField.getObservable().subscribe(observer);
    }
}
