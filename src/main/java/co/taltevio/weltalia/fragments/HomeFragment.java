/*
 * Shows a list of card actions in a two-column grid and turns the choice of an action into a
 * script event named by that action's id. Actions can be set before the view exists, in which case
 * onCreateView builds the grid. If they are set afterwards, setHomeActions rebuilds the grid at
 * once. The actions are also written out as the homeActions property when serializing.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.HomeActionAdapter;
import co.taltevio.weltalia.custom.MarginDecoration;
import co.taltevio.weltalia.models.CardAction;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@CustomWrap(inherit = true)
public class HomeFragment extends BaseFragment implements HomeActionAdapter.HomeActionListener {

    public static final String PROPERTY_HOME_ACTIONS = "homeActions";

    @BindView(R.id.recycler_home_items)
    protected RecyclerView homeItemsRecycler;

    /**
     * Starts as an empty list, so onCreateView builds a grid even if no actions were set; only an
     * explicit null skips it.
     */
    private List<CardAction> homeActions = new ArrayList<>();

    private RecyclerView.ItemDecoration marginDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, v);

        if (homeActions != null) {
            setUpHomeActions();
        }

        return v;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_home;
    }

    /**
     * Each call replaces the adapter and layout manager with new ones built from the current
     * actions.
     */
    private void setUpHomeActions() {

        final HomeActionAdapter adapter = new HomeActionAdapter(getActivity(), homeActions);

        // The previous margin decoration is replaced, so repeated calls to setHomeActions keep one
        // margin.
        if (marginDecoration != null) {
            homeItemsRecycler.removeItemDecoration(marginDecoration);
        }
        marginDecoration = new MarginDecoration(getActivity());
        homeItemsRecycler.addItemDecoration(marginDecoration);
        homeItemsRecycler.setHasFixedSize(true);

        GridLayoutManager homeGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        homeGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 stretches over both columns
                return adapter.getItemViewType(position) == 0
                        ? 2 : 1;
            }
        });

        homeItemsRecycler.setLayoutManager(homeGridLayoutManager);
        homeItemsRecycler.setAdapter(adapter);
        adapter.setHomeActionListener(this);
    }

    @Override
    protected void addOwnProperties(@NonNull List<String> properties) {
        super.addOwnProperties(properties);
        properties.add(PROPERTY_HOME_ACTIONS);
    }

    @Override
    public void serializeProperties(@NonNull JSONObject json) throws JSONException {
        super.serializeProperties(json);

        // Adds the actions under "homeActions", turning an existing value for that key into an
        // array.
        json.accumulate(PROPERTY_HOME_ACTIONS, getHomeActions());
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setHomeActions(List<CardAction> homeActions) {
        this.homeActions = homeActions;

        if (getView() != null) {
            setUpHomeActions();
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public List<CardAction> getHomeActions() {
        return homeActions;
    }

    @Override
    public void onHomeActionSelected(CardAction action) {
        jsTriggerEvent(action.getId());
    }
}
