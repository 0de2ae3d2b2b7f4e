/*
 * Shows the last card from a script-supplied adapter in the main frame and, when the layout has a
 * second frame, the card before it in that frame. Scripts set the adapter and split ratio and call
 * notifyDataSetChanged. Each call is pushed into a subject, throttled to at most one emission per
 * 250 ms and delivered on the main thread, where showCards swaps the child fragments in two
 * transactions. Title and card actions come from the active child when it is a BaseFragment, or
 * are forwarded to an enclosing ParentCard. The split ratio is read only in onCreateView, so it
 * must be set before the view is created.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.SupportPackageAccessor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.ParentCard;
import co.taltevio.weltalia.interfaces.js.ContainerCardAdapter;
import co.taltevio.weltalia.models.CardAction;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class ContainerCardFragment extends BaseFragment implements ParentCard {
    /**
     * Keys listed by addOwnProperties and used by serializeProperties.
     */
    public static final String PROPERTY_ADAPTER = "adapter";
    public static final String PROPERTY_SPLIT_RATIO = "splitRatio";

    @BindView(R.id.container)
    protected FrameLayout activeCardLayout;

    /**
     * The layout may not contain card_previous, so this stays null in single-frame layouts;
     * hasPreviousCardPlaceholder checks for it.
     */
    @Nullable
    @BindView(R.id.card_previous)
    protected FrameLayout previousCardLayout;

    private ContainerCardAdapter adapter;
    private Fragment activeCard;
    /**
     * Holds the first title ever set, used as the fallback title when the active card supplies
     * none.
     */
    private String containerTitle;
    private String splitRatio;

    /**
     * Every notifyDataSetChanged call emits its animation ordinal here; throttleLast keeps only
     * the latest value per 250 ms window, so calls with 1 and then 4 within 100 ms lead to a
     * single showCards(4).
     */
    private PublishSubject<Integer> notifySubject = PublishSubject.create();
    private DisposableObserver<Integer> notifyObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyObserver = notifySubject
                .throttleLast(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Integer animationOrdinal) {
                        // An emission can arrive before the view exists, after it is gone, or
                        // before an adapter is set; such emissions are dropped, and the subject
                        // does not replay them later.
                        if (getView() != null && adapter != null) {
                            showCards(animationOrdinal);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending throttled emission from reaching showCards after the fragment
        // is destroyed.
        if (notifyObserver != null) {
            notifyObserver.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // Example: "1:2" gives a sum of 3, so the previous frame gets weight 1/3 and the active
        // frame 2/3. Only exactly two parts are applied, and the casts require both frames to sit
        // in a LinearLayout.
        if (!TextUtils.isEmpty(splitRatio) && activeCardLayout != null && previousCardLayout != null) {
            String[] splitRatioArray = TextUtils.split(splitRatio, ":");
            if (splitRatioArray.length == 2) {
                float sum = 0;
                for (String aSplitRatioArray : splitRatioArray) {
                    sum += Float.parseFloat(aSplitRatioArray);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previousCardLayout.getLayoutParams();
                layoutParams.weight = Float.parseFloat(splitRatioArray[0]) / sum;

                layoutParams = (LinearLayout.LayoutParams) activeCardLayout.getLayoutParams();
                layoutParams.weight = Float.parseFloat(splitRatioArray[1]) / sum;
            }
        }
        return view;
    }

    @Override
    public void onChildTitleUpdated() {
        // When nested inside another ParentCard, the outermost card handles the title; otherwise
        // this container adopts its active child's title.
        if (getParentFragment() instanceof ParentCard) {
            ((ParentCard) getParentFragment()).onChildTitleUpdated();
        } else {
            if (activeCard instanceof BaseFragment) {
                setTitle(((BaseFragment) activeCard).getToolbarTitle());
            } else {
                Timber.e("Fragment is not instance of BaseFragment. Title is not updated properly!");
            }
        }
    }

    @Override
    public String getToolbarTitle() {
        // The active child's title takes precedence, even if it is empty; the container's own
        // title is used only when there is no BaseFragment child.
        if (activeCard instanceof BaseFragment) {
            return ((BaseFragment) activeCard).getToolbarTitle();
        }
        return title;
    }

    @Override
    public void onChildActionsUpdated() {
        if (getParentFragment() instanceof ParentCard) {
            ((ParentCard) getParentFragment()).onChildActionsUpdated();
        } else {
            updateCardActions();
        }
    }

    /**
     * Reapplies this container's own actions, then inflates the toolbar menu from the active
     * child's full action list.
     */
    private void updateCardActions() {
        setCardActions(cardActions);
        if (activeCard instanceof BaseFragment) {
            toolbarMenuInflater.inflateToolbarMenu(((BaseFragment) activeCard).getAllCardActions());
        } else {
            Timber.e("Fragment is not instance of BaseFragment. Card actions are not updated properly!");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the first render with ordinal 0, meaning no custom animation. Because it passes
        // through the throttle, it arrives up to 250 ms later.
        notifyDataSetChanged(0);
    }

    @Override
    protected void addOwnProperties(@NonNull List<String> properties) {
        super.addOwnProperties(properties);
        properties.add(PROPERTY_ADAPTER);
        properties.add(PROPERTY_SPLIT_RATIO);
    }

    @Override
    public void serializeProperties(@NonNull JSONObject json) throws JSONException {
        super.serializeProperties(json);
        // Both values are stored under their property keys. A null value adds nothing.
        json.accumulate(PROPERTY_ADAPTER, getAdapter());
        json.accumulate(PROPERTY_SPLIT_RATIO, getSplitRatio());
    }

    @ExposeToJs
    public void setAdapter(ContainerCardAdapter adapter) {
        this.adapter = adapter;
    }

    @ExposeToJs
    public ContainerCardAdapter getAdapter() {
        return adapter;
    }

    @ExposeToJs
    public void setSplitRatio(String splitRatio) {
        this.splitRatio = splitRatio;
    }

    @ExposeToJs
    public String getSplitRatio() {
        return splitRatio;
    }

    /**
     * True only when the inflated layout has the card_previous frame.
     */
    protected boolean hasPreviousCardPlaceholder() {
        return previousCardLayout != null;
    }

    /**
     * The UI-thread style applies to calls from script; synchronized serializes callers pushing
     * into the subject.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public synchronized void notifyDataSetChanged(int animationOrdinal) {
        notifySubject.onNext(animationOrdinal);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);

        // Only the first title is recorded, so later setTitle calls from showCards cannot
        // overwrite the fallback.
        if (containerTitle == null) {
            containerTitle = title;
        }
    }

    private void setTransitions(FragmentTransaction fragmentTransaction, int animationOrdinal) {
        // Ordinals 0 and 3 keep the default transition, 1 slides right to left, 2 slides left to
        // right, and 4 fades; any other value only logs a warning. showCards applies the same
        // choice to both transactions.
        switch (animationOrdinal) {
            case 0:
            case 3:
                // no custom animation
                break;
            case 1:
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case 2:
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
            case 4:
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                break;
            default:
                Timber.w("Unknown animationStyle for ContainerCard, ignoring.");

        }
    }

    private synchronized void showCards(int animationOrdinal) {
        // The removal is committed before anything is added. This lets a card that changes frames,
        // for example the old active card becoming the previous card after a push, be added to its
        // new frame.
        FragmentTransaction removeFtr = getChildFragmentManager().beginTransaction();
        FragmentTransaction addFtr = getChildFragmentManager().beginTransaction();

        setTransitions(removeFtr, animationOrdinal);
        setTransitions(addFtr, animationOrdinal);

        // The last adapter entry becomes the active card and the second-to-last the previous card;
        // with 3 cards, index 2 is active and index 1 is previous. A count of 0 leaves activeCard
        // unchanged.
        int numCards = adapter.getCount();
        if (numCards > 0) {
            activeCard = JsHelper.jsToJava(adapter.getCard(numCards - 1), Fragment.class);
        }

        Fragment prevCard = null;
        if (numCards > 1) {
            prevCard = JsHelper.jsToJava(adapter.getCard(numCards - 1 - 1), Fragment.class);
        }

        Fragment currentPrevCard = null;
        if (hasPreviousCardPlaceholder()) {
            // Remove active card and previous card
            currentPrevCard = getChildFragmentManager().findFragmentById(previousCardLayout.getId());
            if (currentPrevCard != null) {
                removeFtr.remove(currentPrevCard);
            }
        }

        // The active frame is a required binding, so this lookup always has a container id.
        Fragment currentActiveCard = getChildFragmentManager().findFragmentById(activeCardLayout.getId());
        if (currentActiveCard != null) {
            removeFtr.remove(currentActiveCard);
        }

        // This should be called to ensure that get methods will return correct values in next lines.
        removeFtr.commitNowAllowingStateLoss();

        if (currentPrevCard != null) {
            // HACK: workaround for Fragment.{isAdded, isVisible} to return false immediately after transaction commit
            SupportPackageAccessor.resetFragmentState(currentPrevCard);
        }

        if (currentActiveCard != null) {
            // HACK: workaround for Fragment.{isAdded, isVisible} to return false immediately after transaction commit
            SupportPackageAccessor.resetFragmentState(currentActiveCard);
        }

        if (hasPreviousCardPlaceholder() && prevCard != null) {
            // Any views left in the frame are cleared before the new fragment is added to it.
            previousCardLayout.removeAllViews();
            addFtr.add(previousCardLayout.getId(), prevCard);
        }

        if (activeCard != null) {
            activeCardLayout.removeAllViews();
            addFtr.add(activeCardLayout.getId(), activeCard);
            // The active child's non-empty title wins; otherwise the container falls back to its
            // first title. The toolbar actions are then refreshed for the new child.
            if (activeCard instanceof BaseFragment && !TextUtils.isEmpty(((BaseFragment) activeCard).getToolbarTitle())) {
                setTitle(((BaseFragment) activeCard).getToolbarTitle());
            } else {
                setTitle(containerTitle);
            }
            updateCardActions();
        }
        // The add is committed synchronously, and allowing state loss lets it run even after the
        // host's state has been saved.
        addFtr.commitNowAllowingStateLoss();
    }

    @Override
    public List<CardAction> getAllCardActions() {
        // The container's own actions come first, followed by the active child's.
        List<CardAction> allCardActions = new ArrayList<>();
        allCardActions.addAll(cardActions);
        if (activeCard instanceof BaseFragment) {
            allCardActions.addAll(((BaseFragment) activeCard).getAllCardActions());
        }
        return allCardActions;
    }

    @Override
    public void setActions(List<CardAction> cardActions) {
        // The toolbar is refreshed after the base class stores the new actions, so the active
        // child's actions stay in the menu.
        super.setActions(cardActions);
        updateCardActions();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_container;
    }
}
