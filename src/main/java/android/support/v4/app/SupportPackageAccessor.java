package android.support.v4.app;

import timber.log.Timber;

/**
 * Project class placed in the support library's package to reach package-private state of
 * {@link Fragment} and {@link FragmentManagerImpl}. Tied to the field names of support-fragment
 * 28.0.0 (Fragment.mAdded, mRemoving, mFragmentId, mContainerId; FragmentManagerImpl.mAdded).
 */
public final class SupportPackageAccessor {

    private SupportPackageAccessor() {
    }

    /**
     * Makes a fragment that was just removed look detached at once: isAdded() (mHost != null &&
     * mAdded) and isVisible() (isAdded() && ...) return false, isRemoving() is cleared, and its
     * container id is dropped, so findFragmentById no longer finds it while a remove animation
     * still holds it active, and it can be added again to the same or another container (add
     * rejects a fragment whose mFragmentId names a different container).
     */
    public static void resetFragmentState(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment.mFragmentManager != null) {
            // The fragment leaves the manager's added list first, so the manager no longer counts
            // it as added once the flags below are cleared.
            removeFragmentManagerAddedItem(fragment.mFragmentManager, fragment);
        }
        fragment.mAdded = false;
        fragment.mRemoving = false;
        // Both ids go to 0, so the fragment is tied to no container and findFragmentById cannot
        // match it.
        fragment.mFragmentId = 0;
        fragment.mContainerId = 0;
    }

    /**
     * Takes the fragment out of the manager's list of added fragments, leaving its active entry
     * and lifecycle state as they are.
     */
    public static void removeFragmentManagerAddedItem(FragmentManager fragmentManager, Object fragment) {
        // Only FragmentManagerImpl exposes mAdded here; any other manager is logged and left
        // unchanged.
        if (!(fragmentManager instanceof FragmentManagerImpl)) {
            Timber.w("SupportPackageAccessor: not a FragmentManagerImpl: %s", fragmentManager);
            return;
        }
        FragmentManagerImpl manager = (FragmentManagerImpl) fragmentManager;
        // The lock is on the list object itself, so this removal does not interleave with other
        // code that synchronizes on it.
        synchronized (manager.mAdded) {
            manager.mAdded.remove(fragment);
        }
    }
}
