/*
 * Shows items from one or more presenter item adapters in an auto-fitting grid, with header items
 * spanning a full row and a multiselect action bar for chosen items. Data can arrive before or
 * after the view exists: setAdapters and setMultiselectActions store their input, and the grid
 * adapter is built either in onCreateView or by setAdapters once the view is there. Clicks on an
 * item or a multiselect action are turned into script events. onStop clears the selection and
 * detaches the grid adapter from every source adapter.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.GridCardAdapter;
import co.taltevio.weltalia.custom.AutoFitGridLayoutManager;
import co.taltevio.weltalia.feature.multiselect.MultiselectAdapter;
import co.taltevio.weltalia.interfaces.OnItemClickListener;
import co.taltevio.weltalia.interfaces.js.PresenterItemAdapter;
import co.taltevio.weltalia.models.CardAction;
import co.taltevio.weltalia.models.GridItem;
import co.taltevio.weltalia.models.PresenterItem;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@CustomWrap(inherit = true)
public class GridFragment extends BaseFragment {

    public static final String PROPERTY_ADAPTERS = "adapters";
    public static final String EVENT_ITEM_CLICKED = "itemClicked";

    @BindView(R.id.gridRecycler)
    protected RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Starts empty so a grid built before setMultiselectActions still gets a valid list.
     */
    private List<CardAction> multiselectActions = new ArrayList<>();

    private MultiselectAdapter<PresenterItem> multiselectAdapter;
    private GridCardAdapter gridCardAdapter;

    private List<PresenterItemAdapter> adapters;

    /**
     * Shared by every multiselect action; an action with id "share" triggers "multiselect:share"
     * with the grid's selected items.
     */
    private OnItemClickListener<CardAction> multiselectActionListener =
        new OnItemClickListener<CardAction>() {
            @Override
            public void onItemClick(CardAction action) {
                String eventKey = "multiselect:" + action.getId();
                jsTriggerEvent(eventKey, gridCardAdapter.getSelectedItems());
            }
        };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, v);

        layoutManager = new AutoFitGridLayoutManager(getContext(), recyclerView);

        // Headers take the whole row and other items take one column; for example, with a span
        // count of 4 a header fills 4 cells.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int viewType = gridCardAdapter.getItemViewType(position);
                int headerViewType = GridItem.ViewType.HEADER.getLayoutResId();

                if (headerViewType == viewType) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        // Builds the grid only if setAdapters ran before the view was created; otherwise
        // setAdapters builds it later.
        if (adapters != null) {
            constructGridAdapter();
        }

        return v;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_grid;
    }

    @Override
    protected void addOwnEvents(@NonNull List<String> events) {
        super.addOwnEvents(events);
        events.add(EVENT_ITEM_CLICKED);
    }


    /**
     * Redraws all cells after the source data changed; does nothing before the grid adapter
     * exists.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void updateData() {
        if (gridCardAdapter != null) {
            gridCardAdapter.notifyDataSetChanged();
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setMultiselectActions(List<CardAction> multiselectActions) {
        this.multiselectActions = multiselectActions;

        for (CardAction action : multiselectActions) {
            action.setClickListener(multiselectActionListener);
        }

        if (multiselectAdapter != null) {
            multiselectAdapter.setMultiselectActions(multiselectActions);
        }
    }

    /**
     * Creates a fresh multiselect adapter from the current actions and a grid adapter over the
     * stored source adapters, wiring item clicks to the itemClicked event.
     */
    private void constructGridAdapter() {

        multiselectAdapter = new MultiselectAdapter<>(getActivity(), multiselectActions);

        gridCardAdapter = new GridCardAdapter(
            adapters,
            multiselectAdapter,
            new OnItemClickListener<PresenterItem>() {
                @Override
                public void onItemClick(PresenterItem item) {
                    jsTriggerEvent(GridFragment.EVENT_ITEM_CLICKED, item);
                }
            }
        );

        recyclerView.setAdapter(gridCardAdapter);
    }

    /**
     * Updates the existing grid adapter in place, builds one if the view is already created, and
     * otherwise only stores the list for onCreateView.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setAdapters(List<PresenterItemAdapter> adapters) {

        this.adapters = adapters;

        if (gridCardAdapter != null) {
            gridCardAdapter.setAdapters(this.adapters);
        } else if (getView() != null) {
            constructGridAdapter();
        }
    }

    @Override
    protected void addOwnProperties(@NonNull List<String> properties) {
        super.addOwnProperties(properties);
        properties.add(PROPERTY_ADAPTERS);
    }

    @Override
    public void serializeProperties(@NonNull JSONObject json) throws JSONException {
        super.serializeProperties(json);

        // accumulate puts the list under "adapters", or turns an existing value for that key into
        // an array holding both.
        json.accumulate(PROPERTY_ADAPTERS, getAdapters());
    }

    @ExposeToJs
    public List<PresenterItemAdapter> getAdapters() {
        return adapters;
    }

    @ExposeToJs
    public void scrollToStart() {
        recyclerView.smoothScrollToPosition(0);
    }

    @ExposeToJs
    public void scrollToEnd() {
        recyclerView.smoothScrollToPosition(gridCardAdapter.getItemCount());
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void clearSelection() {
        multiselectAdapter.reset();
    }

    /**
     * Clears the selection and stops the grid adapter consuming updates from each source adapter;
     * the grid adapter itself is kept.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (multiselectAdapter != null) {
            multiselectAdapter.reset();
        }

        if (adapters != null && gridCardAdapter != null) {
            for (PresenterItemAdapter adapter : adapters) {
                adapter.removeAdapterConsumer(gridCardAdapter);
            }
        }
    }
}
