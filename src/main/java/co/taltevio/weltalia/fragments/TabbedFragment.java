/*
 * Hosts a tab strip and a `ViewPager` whose pages come from a `TabFragmentAdapter` built over a
 * script-side adapter. It merges its own toolbar actions with those of the selected page. Hide,
 * show and activate calls may arrive before the view exists; they are then kept in `hiddenTabs`
 * and `activatedTab` and applied once the adapter is built. `activatedTab` holds a script-side
 * position, converted with `jsPositionToAndroid` for the pager and back with `androidPositionToJs`
 * on page changes. `onStart` posts the tab wiring to the pager so it runs after the start call
 * returns.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.TabFragmentAdapter;
import co.taltevio.weltalia.interfaces.ParentCard;
import co.taltevio.weltalia.interfaces.js.JsTabFragmentAdapter;
import co.taltevio.weltalia.models.CardAction;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class TabbedFragment extends BaseFragment implements ParentCard {

  public final static String PROPERTY_ADAPTER = "adapter";

  /**
   * A script-side tab position, 0 until a tab is activated or selected.
   */
  private int activatedTab;

  /**
   * Created in the first `onCreateView` and kept when the view is recreated.
   */
  private TabFragmentAdapter tabFragmentAdapter;

  /**
   * Only used while `tabFragmentAdapter` is null; afterwards hide and show go to the adapter.
   */
  private Set<Integer> hiddenTabs = new HashSet<>();

  @BindView(R.id.pager)
  protected ViewPager pager;

  @BindView(R.id.tabs)
  protected TabLayout tabs;

  /**
   * Must be set through `setAdapter` before the first `onCreateView`, because the pager adapter is
   * built over the value held at that moment.
   */
  private JsTabFragmentAdapter tabJsFragmentAdapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    ButterKnife.bind(this, view);

    if (tabFragmentAdapter == null) {
      tabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager(), tabJsFragmentAdapter);
      // Tabs hidden before the view existed.
      tabFragmentAdapter.hideTabs(hiddenTabs);
    }
    // Runs on every view creation, including when an existing adapter is reused.
    tabFragmentAdapter.resetInstantiatedFragments();

    pager.setAdapter(tabFragmentAdapter);
    // Set margin between views in ViewPager
    float margin = 4f;
    // Converts 4 dp to pixels by screen density; for example, a density of 2.0 gives 8 px, and the
    // cast drops any fraction.
    int margin_in_pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
    pager.setPageMargin((int) margin_in_pixels);

    pager.setCurrentItem(activatedTab);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    pager.post(new Runnable() {
      @Override
      public void run() {
        tabFragmentAdapter.notifyDataSetChanged();

        // Runs after the data-change notice, so the tab strip is built from the current page
        // count.
        tabs.setupWithViewPager(pager);
        pager.setCurrentItem(tabFragmentAdapter.jsPositionToAndroid(activatedTab));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            // The pager reports its own position, which is stored back in script-side terms.
            activatedTab = tabFragmentAdapter.androidPositionToJs(position);

            updateCardActions();
          }
        });
        // Also runs once after wiring, so the initial page's actions are shown without waiting for
        // a page change.
        updateCardActions();
      }
    });
  }

  @Override
  public void setActions(List<CardAction> actions) {
    super.setActions(actions);
    // Before the view exists, the actions are only stored by the base class; `onStart` applies
    // them later.
    if (pager != null) {
      updateCardActions();
    }
  }

  @Override
  public List<CardAction> getAllCardActions() {
    List<CardAction> allActions = new ArrayList<>();
    // The fragment's own actions come first, then the selected page's actions, which may include
    // that page's children in turn.
    allActions.addAll(cardActions);

    // Add child's actions.
    if (tabFragmentAdapter != null) {
      Fragment currentFragment = tabFragmentAdapter.getItem(tabFragmentAdapter.jsPositionToAndroid(activatedTab));
      if (currentFragment instanceof BaseFragment) {
        allActions.addAll(((BaseFragment) currentFragment).getAllCardActions());
      }
    }

    return allActions;
  }

  private void updateCardActions() {
    // Own actions are set first; the selected page's full action list then goes to the toolbar
    // inflater.
    setCardActions(cardActions);

    Fragment currentFragment = tabFragmentAdapter.getItem(tabFragmentAdapter.jsPositionToAndroid(activatedTab));
    if (currentFragment instanceof BaseFragment) {
      toolbarMenuInflater.inflateToolbarMenu(((BaseFragment) currentFragment).getAllCardActions());
    } else {
      Timber.e("Fragment does not extend BaseFragment! Child actions not set!");
    }
  }

  @ExposeToJs
  public void setAdapter(JsTabFragmentAdapter adapter) {
    tabJsFragmentAdapter = adapter;
  }

  @ExposeToJs
  public JsTabFragmentAdapter getAdapter() {
    return tabJsFragmentAdapter;
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.fragment_tabbed;
  }

  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public void hideTab(int position) {
    if (tabFragmentAdapter != null) {
      // The pager is reset only when the adapter reports that the hide changed something.
      if (tabFragmentAdapter.hideTab(position)) {
        tabFragmentAdapter.notifyDataSetChanged();
        pager.setAdapter(tabFragmentAdapter);
      }
    } else {
      // Kept until `onCreateView` builds the adapter and passes the set to it.
      hiddenTabs.add(position);
    }
  }

  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public void showTab(int position) {
    if (tabFragmentAdapter != null) {
      if (tabFragmentAdapter.showTab(position)) {
        // The adapter is re-set first: notifying first makes the pager add the pages the shown tab
        // pushes into reach, and such a page may be a card still active at its old position.
        pager.setAdapter(tabFragmentAdapter);
        tabFragmentAdapter.notifyDataSetChanged();
      }
    } else {
      if (hiddenTabs.contains(position)) {
        // `Set` has no index-based remove, so the int is boxed and this removes the value, not an
        // element at that position.
        hiddenTabs.remove(position);
      }
    }
  }

  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public void activateTab(int position) {
    if (tabFragmentAdapter != null) {
      // The pager listener then stores the new page back into `activatedTab`.
      position = tabFragmentAdapter.jsPositionToAndroid(position);
      pager.setCurrentItem(position);
    } else {
      // Without an adapter, the raw script-side position is stored for later use.
      activatedTab = position;
    }
  }

  @Override
  protected void addOwnProperties(@NonNull List<String> properties) {
    super.addOwnProperties(properties);
    properties.add(PROPERTY_ADAPTER);
  }

  @Override
  public void serializeProperties(@NonNull JSONObject jsonObject) throws JSONException {
    super.serializeProperties(jsonObject);
    // `accumulate` turns the entry into an array if the key is already present instead of
    // replacing it.
    jsonObject.accumulate(PROPERTY_ADAPTER, getAdapter());
  }

  @Override
  public void onChildTitleUpdated() {
  }

  @Override
  public void onChildActionsUpdated() {
    // Forwards upward, so only the outermost card rebuilds the toolbar.
    if (getParentFragment() instanceof ParentCard) {
      ((ParentCard) getParentFragment()).onChildActionsUpdated();
    } else {
      updateCardActions();
    }
  }
}
