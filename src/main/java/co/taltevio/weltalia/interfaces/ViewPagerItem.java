package co.taltevio.weltalia.interfaces;

/**
 * Pager items that decide whether the toolbar is visible.
 */
public interface ViewPagerItem {

    /**
     * Toolbar can be shown or hidden with this method
     *
     * @return boolean showToolbar - true if toolbar should be shown, otherwise false
     */
    public boolean showToolbar();

}
