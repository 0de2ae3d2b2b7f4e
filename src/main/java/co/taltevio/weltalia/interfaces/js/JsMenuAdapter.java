/*
 * Indexed source of MenuItem models: a count and a lookup by position.
 */
package co.taltevio.weltalia.interfaces.js;

import co.taltevio.weltalia.models.MenuItem;

public interface JsMenuAdapter {
    int getCount();

    MenuItem getItem(int position);
}
