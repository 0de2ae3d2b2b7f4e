/*
 * Shows a scrollable list card whose rows come from a script-side ListItemAdapter, and reports
 * clicks, long clicks, merges, reorders, multiselect actions and reaching the end of the list back
 * to script as named events. The script-exposed setters store their values in fields and push them
 * to the CardListItemAdapter only once it exists. onCreateView later builds that adapter from the
 * same fields, so properties set before the view exists still take effect. The adapter's data-set
 * callback drives both the divider decoration and the empty-list help layout. The last clicked
 * position is saved with the instance state and scrolled to after layout.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.CardListItemAdapter;
import co.taltevio.weltalia.adapters.SimpleItemTouchHelperCallback;
import co.taltevio.weltalia.custom.DividerItemDecorator;
import co.taltevio.weltalia.custom.html.HtmlUtil;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.feature.multiselect.MultiselectAdapter;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.OnDragStartListener;
import co.taltevio.weltalia.interfaces.OnItemClickListener;
import co.taltevio.weltalia.interfaces.OnItemLongClickListener;
import co.taltevio.weltalia.interfaces.SimpleAnimationListener;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.models.CardAction;
import co.taltevio.weltalia.models.ListItem;
import co.taltevio.weltalia.resource.FilePresenter;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@CustomWrap(inherit = true)
public class ListCardFragment extends BaseFragment implements OnDragStartListener {

    /**
     * Event names passed to jsTriggerEvent and registered in addOwnEvents.
     */
    public static final String EVENT_ITEM_CLICKED = "itemClicked";
    public static final String EVENT_ITEM_LONG_CLICKED = "itemLongClicked";
    public static final String EVENT_LIST_END_REACHED = "listEndReached";
    public static final String EVENT_MERGE = "merge";
    public static final String EVENT_ORDER_CHANGE = "orderChange";

    /**
     * Property names used both as JSON keys in serializeProperties and as the list in
     * addOwnProperties.
     */
    public static final String PROPERTY_REVERSE_ORDER = "reverseOrder";
    public static final String PROPERTY_MERGE_ENABLED = "mergeEnabled";
    public static final String PROPERTY_REORDER_ENABLED = "reorderEnabled";
    public static final String PROPERTY_ADAPTER = "adapter";
    public static final String PROPERTY_HELP_TEXT = "helpText";

    /**
     * Bundle key under which lastSelectedItemIndex is saved in onSaveInstanceState and read back
     * in onViewCreated.
     */
    private static final String RETAINED_POSITION = "retainedPosition";

    /**
     * Read when the layout manager is built in initRecyclerView, and read again on each scroll
     * call and end-of-list check.
     */
    private boolean isReverseOrder;
    private boolean isMergeEnabled;
    private boolean isSortable;
    private String helpText;
    /**
     * Kept so that constructListAdapter can hand it to a new CardListItemAdapter each time the
     * view is created.
     */
    private ListItemAdapter listItemAdapter;
    private FilePresenter helpImage;

    @BindView(R.id.layout_empty_list)
    View emptyListLayout;

    @BindView(R.id.emptyTextView)
    TextView emptyListText;

    @BindView(R.id.emptyImageView)
    PresenterImageView imageEmptyList;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    /**
     * Null until onCreateView runs, which is why every setter checks it before forwarding.
     */
    private CardListItemAdapter adapter;
    private MultiselectAdapter<ListItem> multiselectAdapter;
    private DividerItemDecorator dividerItemDecorator;
    private ItemTouchHelper touchHelper;

    /**
     * Starts empty so constructListAdapter can build the multiselect adapter before
     * setMultiselectActions is ever called.
     */
    private List<CardAction> multiselectActions = new ArrayList<>();

    /**
     * Shared by every multiselect action; an action with id "delete" fires "multiselect:delete"
     * with the currently selected items as payload.
     */
    private OnItemClickListener<CardAction> multiselectActionListener = new OnItemClickListener<CardAction>() {
        @Override
        public void onItemClick(CardAction item) {
            String eventName = "multiselect:" + item.getId();
            jsTriggerEvent(eventName, adapter.getSelectedItems());
        }
    };

    @ExposeToJs
    public ListItemAdapter getAdapter() {
        return listItemAdapter;
    }

    @ExposeToJs
    public String getHelpText() {
        return helpText;
    }

    @ExposeToJs
    public List<String> getIdsInOrder() {
        // Before the view is created there is no adapter, so callers get a new empty list rather
        // than null.
        if (adapter != null) {
            return adapter.getIdsInOrder();
        }
        return new ArrayList<>();
    }

    @ExposeToJs
    public boolean getMergeEnabled() {
        return isMergeEnabled;
    }

    @ExposeToJs
    public boolean getReorderEnabled() {
        return isSortable;
    }

    @ExposeToJs
    public boolean getReverseOrder() {
        return isReverseOrder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before initRecyclerView, which uses recyclerView and emptyListLayout.
        ButterKnife.bind(this, view);
        initRecyclerView();
        // Re-applies help text and image stored earlier, because the setters skip the view update
        // while the bound views are null.
        setHelpText(helpText);
        setHelpImage(helpImage);
        return view;
    }

    private void initRecyclerView() {
        constructListAdapter(listItemAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout puts position 0 at the bottom, and stack-from-end keeps a short list
        // anchored there, so newer items appear above older ones.
        if (isReverseOrder) {
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        if (touchHelper != null) {
            touchHelper.startDrag(viewHolder);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty indicator fades in when the list is already empty as the view is created.
        if (adapter != null && adapter.getItemCount() == 0) {
            animateEmptyListIndicator();
        }

        // A saved position replaces the current field only when there is saved state; otherwise
        // the last click from this instance is kept.
        if (savedInstanceState != null) {
            lastSelectedItemIndex = savedInstanceState.getInt(RETAINED_POSITION, 0);
        }

        // Posted so the scroll runs after the RecyclerView has laid out and knows its items.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(lastSelectedItemIndex);
            }
        });

    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void scrollToEnd() {
        // With a reversed layout the last item is drawn at the top, so reaching the end means
        // scrolling up.
        if (isReverseOrder) {
            scrollToTop();
        } else {
            scrollToBottom();
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void scrollToStart() {
        if (isReverseOrder) {
            scrollToBottom();
        } else {
            scrollToTop();
        }
    }

    @Override
    public void serializeProperties(@NonNull JSONObject json) throws JSONException {
        super.serializeProperties(json);
        // accumulate stores the value directly when the key is absent; a key already present would
        // become an array instead.
        json.accumulate(PROPERTY_REVERSE_ORDER, getReverseOrder());
        json.accumulate(PROPERTY_MERGE_ENABLED, getMergeEnabled());
        json.accumulate(PROPERTY_REORDER_ENABLED, getReorderEnabled());
        json.accumulate(PROPERTY_ADAPTER, getAdapter());
        json.accumulate(PROPERTY_HELP_TEXT, getHelpText());
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setAdapter(ListItemAdapter listItemAdapter) {
        this.listItemAdapter = listItemAdapter;
        // The adapter is only swapped when a different instance arrives, and the divider is
        // recomputed because the first item's type may change.
        if (this.adapter != null && listItemAdapter != adapter.getJsAdapter()) {
            adapter.setJsAdapter(listItemAdapter);
            displayDivider();
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setHelpImage(FilePresenter helpImage) {
        this.helpImage = helpImage;
        if (imageEmptyList != null) {
            // The image is hidden entirely when there is no presenter.
            imageEmptyList.setVisibility(helpImage != null ? View.VISIBLE : View.GONE);
            imageEmptyList.setPresenter(helpImage);
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setHelpText(String helpText) {
        this.helpText = helpText;
        if (emptyListText != null) {
            emptyListText.setText(HtmlUtil.fromHtml(helpText));
            // Visibility follows StringUtils.isNotEmpty on the raw text, so a null or empty help
            // text hides the view.
            emptyListText.setVisibility(StringUtils.isNotEmpty(helpText) ? View.VISIBLE : View.GONE);
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setMergeEnabled(boolean mergeEnabled) {
        this.isMergeEnabled = mergeEnabled;
        if (adapter != null) {
            adapter.setMergeEnabled(isMergeEnabled);
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setMultiselectActions(List<CardAction> multiselectActions) {
        this.multiselectActions = multiselectActions;

        // The list must not be null; each action gets the shared listener so its click becomes a
        // multiselect event.
        for (CardAction action : multiselectActions) {
            action.setClickListener(multiselectActionListener);
        }

        if (multiselectAdapter != null) {
            multiselectAdapter.setMultiselectActions(multiselectActions);
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setReorderEnabled(boolean reorderEnabled) {
        this.isSortable = reorderEnabled;
        if (adapter != null) {
            adapter.setReorderEnabled(isSortable);
        }
    }

    @ExposeToJs
    public void setReverseOrder(boolean reverseOrder) {
        this.isReverseOrder = reverseOrder;
    }

    @Override
    protected void addOwnEvents(@NonNull List<String> events) {
        super.addOwnEvents(events);
        events.add(EVENT_ORDER_CHANGE);
        events.add(EVENT_MERGE);
        events.add(EVENT_LIST_END_REACHED);
        events.add(EVENT_ITEM_CLICKED);
        events.add(EVENT_ITEM_LONG_CLICKED);
    }

    @Override
    protected void addOwnProperties(@NonNull List<String> properties) {
        super.addOwnProperties(properties);
        properties.add(PROPERTY_REVERSE_ORDER);
        properties.add(PROPERTY_MERGE_ENABLED);
        properties.add(PROPERTY_REORDER_ENABLED);
        properties.add(PROPERTY_ADAPTER);
        properties.add(PROPERTY_HELP_TEXT);
    }

    //region private methods

    private void animateEmptyListIndicator() {
        // A 1000 ms fade-in; the layout is made visible when the animation starts so it appears
        // together with the fade.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                emptyListLayout.setVisibility(View.VISIBLE);
            }
        });
        emptyListLayout.startAnimation(fadeInAnimation);
    }

    private void constructListAdapter(final ListItemAdapter jsAdapter) {
        // Both adapters are rebuilt on every view creation, taking the current multiselect
        // actions.
        multiselectAdapter = new MultiselectAdapter<>(getActivity(), multiselectActions);
        adapter = new CardListItemAdapter(ListCardFragment.this, multiselectAdapter);
        adapter.setJsAdapter(jsAdapter);
        adapter.setDataSetChangedListener(dataSetChangedListener);
        adapter.setReorderListener(reorderListener);
        adapter.setMergeListener(mergeListener);
        // Flags are copied from the fields so values set before the view existed apply to the new
        // adapter.
        adapter.setReorderEnabled(isSortable);
        adapter.setMergeEnabled(isMergeEnabled);
        displayDivider();

        // The touch callback receives the merge and sort flags as they are now; later setters
        // update the adapter but not this callback.
        touchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter.getItemTouchHelperAdapter(), isMergeEnabled, isSortable));
        touchHelper.attachToRecyclerView(recyclerView);

        adapter.setOnItemClickListener(new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(ListItem item) {
                // Recorded so that onSaveInstanceState can persist the position and onViewCreated
                // can scroll back to it.
                lastSelectedItemIndex = adapter.getItemPosition(item);
                jsTriggerEvent(EVENT_ITEM_CLICKED, item);
            }
        });

        adapter.setOnItemLongClickListener(new OnItemLongClickListener<ListItem>() {
            @Override
            public void onItemLongClick(ListItem item) {
                jsTriggerEvent(EVENT_ITEM_LONG_CLICKED, item);
            }
        });

        // An empty list starts the fade-in unless the layout is already visible; a non-empty list
        // cancels any running fade and hides the layout.
        if (adapter.getItemCount() == 0) {
            if (emptyListLayout.getVisibility() != View.VISIBLE) {
                animateEmptyListIndicator();
            }
        } else {
            emptyListLayout.clearAnimation();
            emptyListLayout.setVisibility(View.GONE);
        }
    }

    private void displayDivider() {
        // One decorator is created lazily and reused; removing it before possibly adding it keeps
        // it from being attached twice.
        if (dividerItemDecorator == null) {
            dividerItemDecorator = new DividerItemDecorator(getContext());
        }
        recyclerView.removeItemDecoration(dividerItemDecorator);

        if (adapter != null && adapter.getItemCount() > 0) {
            // The first item's view type decides the divider for the whole list.
            ListItem mainAdapter = adapter.getItem(0);

            switch (mainAdapter.getListViewType()) {
                case BOLD:
                case COMMON:
                case COMMON2:
                case BOLD2:
                case LIGHT:
                case LIGHTEST:
                case SEPARATOR: {
                    recyclerView.addItemDecoration(dividerItemDecorator);
                }
                break;

                // Any other view type leaves the list without a divider.
                default:
                    break;
            }
        }
    }

    private void scrollToBottom() {
        if (recyclerView != null) {
            // Scrolling by the full content height reaches the bottom from any offset, since
            // scrolling stops at the list edge.
            recyclerView.smoothScrollBy(0, recyclerView.computeVerticalScrollRange());
        }
    }

    private void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, -recyclerView.computeVerticalScrollRange());
        }
    }
    //endregion

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void clearSelection() {
        multiselectAdapter.reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the position is part of the saved state.
        outState.putInt(RETAINED_POSITION, lastSelectedItemIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Any selection is cleared whenever the fragment stops.
        if (multiselectAdapter != null) {
            multiselectAdapter.reset();
        }
    }

    //region Adapter listeners
    private CardListItemAdapter.MergeListener mergeListener = new CardListItemAdapter.MergeListener() {
        @Override
        public void onItemMerge(String itemId, String targetId) {
            // JS receives the ids as one array argument: [targetId, itemId]
            jsTriggerEvent(EVENT_MERGE, new Object[]{new Object[]{targetId, itemId}});
        }
    };

    private CardListItemAdapter.ReorderListener reorderListener = new CardListItemAdapter.ReorderListener() {
        @Override
        public void onItemMoved(String itemId, int fromIndex, int toIndex) {
            // JS receives one array argument: [toIndex, fromIndex, itemId]
            jsTriggerEvent(EVENT_ORDER_CHANGE, new Object[]{new Object[]{toIndex, fromIndex, itemId}});
        }
    };

    /**
     * Defaults to 0, so a first creation without a click or saved state scrolls to the top item.
     */
    private int lastSelectedItemIndex = 0;
    private CardListItemAdapter.DataSetChangedListener dataSetChangedListener = new CardListItemAdapter.DataSetChangedListener() {
        @Override
        public void onDataSetChanged(int itemCount) {
            // The divider is recomputed before the guard, so it runs even while the fragment is
            // being removed.
            displayDivider();
            // Skips the empty-state UI once the fragment is being removed or has no view.
            if (isRemoving() || getView() == null) {
                return;
            }

            if (itemCount == 0) {
                animateEmptyListIndicator();
            } else {
                if (emptyListLayout != null) {
                    emptyListLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires once scrolling settles with the last item fully visible; with 20 items
                // that means index 19, and the payload is 20. For an empty list both sides are -1,
                // so it fires with 0.
                if (!isReverseOrder && layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    jsTriggerEvent(EVENT_LIST_END_REACHED, recyclerView.getAdapter().getItemCount());
                }

                // When the list is reversed, this fires whenever the first item is fully visible.
                if (isReverseOrder && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    jsTriggerEvent(EVENT_LIST_END_REACHED, recyclerView.getAdapter().getItemCount());
                }
            }
        }
    };
    //endregion

    @Override
    protected int getLayoutResourceId() {
        // This layout must contain the four views the binding class looks up by id.
        return R.layout.fragment_list_card;
    }

}
