/*
 * Pages a ViewPager from a JavaScript-side adapter while letting chosen tabs be hidden. hiddenTabs
 * holds JS-side indexes. Every Android position passes through androidPositionToJs before it
 * reaches mJsAdapter, and getCount subtracts the hidden tabs. hideTab, showTab and hideTabs only
 * change the set, so the pager sees a change only when it next queries the adapter.
 */
package co.taltevio.weltalia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.SupportPackageAccessor;
import android.view.ViewGroup;

import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.JsTabFragmentAdapter;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * ViewPager adapter for holding fragments
 */
@JsInterface
public class TabFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Last fragment built by getItem, which need not be the page currently shown.
     */
    private Fragment currentFragment;
    private final FragmentManager fm;
    private JsTabFragmentAdapter mJsAdapter;
    private Set<Integer> hiddenTabs = new HashSet<>();

    public TabFragmentAdapter(FragmentManager fm, JsTabFragmentAdapter mJsAdapter) {
        super(fm);
        this.fm = fm;
        this.mJsAdapter = mJsAdapter;
    }

    @Override
    public Fragment getItem(int position) {
        int jsPosition = androidPositionToJs(position);
        // The JS object is converted through JsHelper.jsToJava and cast, so a result that is not a
        // Fragment fails here.
        currentFragment = (Fragment) JsHelper.jsToJava(mJsAdapter.getItem(jsPosition));
        return currentFragment;
    }

    /**
     * Objects that have already been reported to the adapter once.
     */
    private Set<Object> instantiatedFragments = new HashSet<>();

    @Override
    public int getItemPosition(Object object) {
        // already seen: keep it where it is (-1)
        if (instantiatedFragments.contains(object)) {
            return POSITION_UNCHANGED;
        }

        // first time seen: remember it and report it as removed (-2)
        instantiatedFragments.add(object);
        return POSITION_NONE;
    }

    /**
     * Clearing the set makes every fragment be reported as removed once more, the next time the
     * pager asks for item positions.
     */
    public void resetInstantiatedFragments() {
        instantiatedFragments.clear();
    }

    @Override
    public void setPrimaryItem(
        ViewGroup container,
        int position,
        Object object) {
        super.setPrimaryItem(container, position, object);

        // Removes the item from the fragment manager's added items; must run after super.setPrimaryItem.
        SupportPackageAccessor.removeFragmentManagerAddedItem(fm, object);
    }

    @Override
    public int getCount() {
        return mJsAdapter.getCount() - hiddenTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int jsPosition = androidPositionToJs(position);
        return mJsAdapter.getPageTitle(jsPosition);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Takes a JS-side index; returns false and logs when that tab is not hidden.
     */
    public boolean showTab(int index) {
        if (hiddenTabs.contains(index)) {
            hiddenTabs.remove(index);
            return true;
        } else {
            Timber.e("The Tab at index %d is not hidden!", index);
            return false;
        }
    }

    public boolean hideTab(int index) {
        if (!hiddenTabs.contains(index)) {
            hiddenTabs.add(index);
            return true;
        } else {
            Timber.e("The Tab at index %d is already hidden!", index);
            return false;
        }
    }

    /**
     * Subtracts one for each hidden index below jsPosition. Example: with hidden {1, 3}, JS 4
     * becomes Android 2.
     */
    public int jsPositionToAndroid(int jsPosition) {
        int androidPosition = jsPosition;
        for (int hiddenIndex : hiddenTabs) {
            if (hiddenIndex < jsPosition) androidPosition--;
        }
        return androidPosition;
    }

    /**
     * Each hidden index at or below the running result pushes it one further. Example: with hidden
     * {1, 3} visited as 1 then 3, Android 2 becomes 3 after 1 and 4 after 3, skipping both hidden
     * tabs.
     */
    public int androidPositionToJs(int androidPosition) {
        int jsPosition = androidPosition;
        for (int hiddenIndex : hiddenTabs) {
            if (hiddenIndex <= jsPosition) jsPosition++;
        }
        return jsPosition;
    }

    /**
     * Indexes that are already hidden are absorbed by the set, without the logging that hideTab
     * does.
     */
    public void hideTabs(Set<Integer> tabSet) {
        hiddenTabs.addAll(tabSet);
    }
}
