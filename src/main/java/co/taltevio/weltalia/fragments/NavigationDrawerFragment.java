/*
 * Runs a left-side navigation drawer whose entries come from a script-side menu adapter and are
 * copied into a `MenuAdapter` that backs the list view. `setAdapter` and `notifyDatasetChanged`
 * refresh those copied items, run the registered listeners, and lock the drawer closed while the
 * menu counts as empty. A click stores the row id and raises a "menuItemSelected" event on the
 * active session controller before closing the drawer. Open, close and lock calls do nothing until
 * `setDrawerLayout` supplies a layout. Methods marked for script exposure are run on the UI
 * thread.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.MenuAdapter;
import co.taltevio.weltalia.interfaces.NavigationDrawer;
import co.taltevio.weltalia.interfaces.VoidFunction;
import co.taltevio.weltalia.interfaces.js.JsMenuAdapter;
import co.taltevio.weltalia.models.MenuItem;

import com.weltalia.rhino.SessionController;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@CustomWrap
public class NavigationDrawerFragment extends Fragment implements NavigationDrawer {

  /**
   * Set by `ButterKnife.bind` in `onCreateView`, so it is null before the view exists.
   */
  @BindView(R.id.list_view)
  ListView drawerListView;

  /**
   * Null until `setDrawerLayout` is called; the drawer methods check for this before acting.
   */
  private DrawerLayout drawerLayout;

  private JsMenuAdapter jsAdapter;

  private MenuAdapter menuAdapter;

  /**
   * Changes how emptiness is counted. POST_LOGIN counts every item and treats the header as empty.
   * Any other context counts only non-parent items at a given location.
   */
  private NavigationDrawer.Context navigationDrawerContext = NavigationDrawer.Context.POST_LOGIN;

  /**
   * Data change listeners.
   */
  private List<VoidFunction> dataChangeListeners = new ArrayList<>();

  /**
   * Holds the clicked row's id as passed to the click listener, not its list position; it stays 0
   * until the first click.
   */
  private long currentSelectedPosition = 0;

  @Override
  public void addDataChangeListener(VoidFunction listener) {
    dataChangeListeners.add(listener);
  }

  @Override
  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public void closeDrawer() {
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(Gravity.LEFT);
    }
  }

  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public long getActiveItem() {
    return currentSelectedPosition;
  }

  @Override
  public List<MenuItem> getItems() {
    // With no script adapter yet, the menu reads as empty, which also keeps the drawer locked.
    if (jsAdapter == null) {
      return Collections.emptyList();
    }
    // A snapshot of the script adapter's items; later changes show up only when this is called
    // again.
    List<MenuItem> items = new ArrayList<>();
    for (int i = 0; i < jsAdapter.getCount(); ++i) {
      items.add(jsAdapter.getItem(i));
    }
    return items;
  }

  public void initDrawerList() {
    // Needs `drawerListView` to be bound, so it runs from `onViewCreated`. The adapter starts with
    // whatever items and context are set at that moment.
    menuAdapter = new MenuAdapter(getItems(), navigationDrawerContext);
    drawerListView.setAdapter(menuAdapter);
    drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentSelectedPosition = id;

        // The event is sent only while a session controller is active; the drawer closes in either
        // case.
        if (SessionController.Companion.getActiveController() != null) {
          SessionController.Companion.getActiveController()
              .triggerEvent("menuItemSelected", currentSelectedPosition);
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
      }
    });
  }

  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public boolean isDrawerOpen() {
    return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
  }

  @Override
  public boolean isHeaderEmpty() {
    // Example: in POST_LOGIN the header is empty even if HEADER items exist; in other contexts,
    // one non-parent HEADER item makes it non-empty.
    if (navigationDrawerContext == NavigationDrawer.Context.POST_LOGIN) {
      return true;
    }
    return filterItemsByLocation(MenuItem.Location.HEADER).isEmpty();
  }

  @Override
  public boolean isMenuEmpty() {
    if (navigationDrawerContext == NavigationDrawer.Context.POST_LOGIN) {
      return getItems().isEmpty();
    }
    // Parent items are not counted, so a menu made only of parent items counts as empty and locks
    // the drawer.
    return filterItemsByLocation(MenuItem.Location.DEFAULT).isEmpty();
  }

  @Override
  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public void notifyDatasetChanged() {
    if (menuAdapter != null) {
      menuAdapter.setItems(getItems());
    }
    // Listeners run even when the list adapter does not exist yet.
    notifyListeners();
    setDrawerEnabled(!isMenuEmpty());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    ButterKnife.bind(this, v);
    return v;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initDrawerList();
  }

  @Override
  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public void openDrawer() {
    if (drawerLayout != null) {
      drawerLayout.openDrawer(Gravity.LEFT);
    }
  }

  @Override
  @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
  public void setAdapter(final JsMenuAdapter adapter) {
    // May arrive before the view exists. `menuAdapter` is then null, and `initDrawerList` later
    // reads the items through `getItems`.
    jsAdapter = adapter;
    if (menuAdapter != null) {
      menuAdapter.setItems(getItems());
    }
    notifyListeners();
    setDrawerEnabled(!isMenuEmpty());
  }

  @Override
  public void setDrawerLayout(final DrawerLayout drawerLayout) {
    this.drawerLayout = drawerLayout;
    // Applies the lock state as soon as a layout is attached, since earlier calls could not.
    setDrawerEnabled(!isMenuEmpty());
  }

  @Override
  public void setNavigationDrawerContext(NavigationDrawer.Context navigationDrawerContext) {
    // Stored so that a later `initDrawerList` builds its adapter with it.
    this.navigationDrawerContext = navigationDrawerContext;
    if (menuAdapter != null) {
      menuAdapter.setContext(navigationDrawerContext);
    }
  }

  @Override
  public void toggleDrawer() {
    if (drawerLayout != null) {
      if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
        drawerLayout.closeDrawer(Gravity.LEFT);
      } else {
        drawerLayout.openDrawer(Gravity.LEFT);
      }
    }
  }

  private List<MenuItem> filterItemsByLocation(MenuItem.Location location) {
    if (jsAdapter == null || jsAdapter.getCount() == 0) {
      return Collections.emptyList();
    }

    List<MenuItem> items = new ArrayList<>();
    for (int i = 0; i < jsAdapter.getCount(); ++i) {
      MenuItem item = jsAdapter.getItem(i);
      // Calling `equals` on the argument means an item with a null location is skipped rather than
      // throwing.
      if (location.equals(item.getLocation()) && item.isNotParent()) {
        items.add(item);
      }
    }
    return items;
  }

  private void notifyListeners() {
    // Listeners run in the order they were added, and one added twice runs twice.
    for (VoidFunction listener : dataChangeListeners) {
      listener.invoke();
    }
  }

  private void setDrawerEnabled(boolean isEnabled) {
    if (drawerLayout != null) {
      if (!isEnabled) {
        // The drawer is closed before being locked, so disabling never leaves it open.
        closeDrawer();
      }
      drawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED :
          DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
  }
}
