/*
 * Controls a navigation drawer: opening, closing and toggling it, binding its DrawerLayout, taking
 * a JsMenuAdapter, exposing menu items and registering data-change listeners. Context marks
 * whether the drawer is used before or after login.
 */
package co.taltevio.weltalia.interfaces;

import android.support.v4.widget.DrawerLayout;

import co.taltevio.weltalia.interfaces.js.JsMenuAdapter;
import co.taltevio.weltalia.models.MenuItem;

import java.util.List;

public interface NavigationDrawer {

    public enum Context {
        PRE_LOGIN,
        POST_LOGIN
    }

    void closeDrawer();

    void openDrawer();

    void toggleDrawer();

    void setDrawerLayout(DrawerLayout drawerLayout);

    boolean isHeaderEmpty();

    void setNavigationDrawerContext(Context currentContext);

    List<MenuItem> getItems();

    void notifyDatasetChanged();

    void setAdapter(JsMenuAdapter adapter);

    void addDataChangeListener(VoidFunction listener);

    boolean isMenuEmpty();

}
