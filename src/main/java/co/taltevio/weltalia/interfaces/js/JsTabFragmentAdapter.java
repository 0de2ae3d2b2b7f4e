/*
 * Indexed source of tab pages: a count, plus a fragment wrapper and a title for each position.
 */
package co.taltevio.weltalia.interfaces.js;

import co.taltevio.weltalia.wrappers.BaseFragmentWrapper;

public interface JsTabFragmentAdapter {
    int getCount();
    BaseFragmentWrapper getItem(int position);
    String getPageTitle(int position);
}
