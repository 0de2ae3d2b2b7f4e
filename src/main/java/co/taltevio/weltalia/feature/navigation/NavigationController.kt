/*
 * Keeps a list of StackEntry objects that mirrors the fragment back stack. Each display call
 * commits a transaction tagged with the new entry's id. Its back-stack name is the id of the entry
 * below it, so popping a name inclusively leaves that entry on top. navigateBack and
 * clearNavigationStack trim the list and the fragment back stack together.
 */
package co.taltevio.weltalia.feature.navigation

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import co.taltevio.weltalia.R
import co.taltevio.weltalia.activities.BaseActivity
import co.taltevio.weltalia.models.StackEntry

internal class NavigationController(
    private val activity: BaseActivity
) {
    /**
     * Set by the first display call and never cleared here.
     */
    var home: StackEntry? = null

    private val navigationStack = mutableListOf<StackEntry>()
    private val fragmentManager: FragmentManager = activity.supportFragmentManager

    /**
     * Builds a new list, so later navigation does not change a copy returned earlier.
     */
    fun getStack() = navigationStack.map { it.toJsObject() }

    fun display(stackEntry: StackEntry) {
        if (home == null) {
            home = stackEntry
        }

        // This is null when the stack is empty, so the first transaction's back-stack name is
        // null.
        val lastIdFromEntries = navigationStack.getOrNull(navigationStack.size - 1)?.id

        navigationStack.add(stackEntry)

        fragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            // Dialog entries are added on top of the current fragment, which stays underneath;
            // other entries replace it.
            if (stackEntry.displayMode == StackEntry.DisplayMode.DIALOG) {
                add(R.id.container, stackEntry.card as Fragment, stackEntry.id)
            } else {
                replace(R.id.container, stackEntry.card as Fragment, stackEntry.id)
            }

            addToBackStack(lastIdFromEntries)
            // This commits even after the activity state is saved, so the change can be lost on
            // restore.
            commitAllowingStateLoss()
        }

        activity.hideLogo()
    }

    fun clearNavigationStack() {
        home?.let {
            navigateToHome(it)
        }
    }

    fun navigateBack(id: String?) {
        var finalId = id

        // An unknown id falls back to the entry below the top. With fewer than two entries this
        // gives null.
        if (!navigationStack.any { it.id == id }) {
            finalId = navigationStack.getOrNull(navigationStack.size - 2)?.id
        }

        // With no target left, the code goes home if the bottom entry isn't home and otherwise
        // finishes the activity.
        if (finalId.isNullOrEmpty()) {
            val firstStackId = navigationStack.getOrNull(0)?.id

            if (firstStackId != home?.id) {
                navigateToHome(home!!)
            } else {
                activity.finish()
            }
        } else {
            navigateToId(finalId)
        }
    }

    fun isDialogDisplayed(): Boolean {
        val lastStack = navigationStack.lastOrNull()
        return lastStack?.displayMode == StackEntry.DisplayMode.DIALOG
    }

    private fun navigateToHome(home: StackEntry) {
        val firstStackId = navigationStack.getOrNull(0)?.id

        // When home is at the bottom, popping its id inclusively removes the transaction of the
        // entry above it and leaves home showing.
        if (home.id == firstStackId) {
            navigationStack.removeAllAfter(0)

            fragmentManager.popBackStack(home.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            navigationStack.clear()
            navigationStack.add(home)

            // Otherwise the whole back stack is popped at once, and home is committed fresh with a
            // null name, matching a first display call.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            fragmentManager.beginTransaction()
                .replace(R.id.container, home.card as Fragment, home.id)
                .addToBackStack(null)
                .commit()
        }
    }

    private fun navigateToId(id: String) {
        val lastIndex = navigationStack.indexOfLast { it.id == id }

        if (lastIndex == -1) {
            return
        }

        navigationStack.removeAllAfter(lastIndex)

        // Popping inclusively removes the transaction named id, which belongs to the entry above
        // it, so the fragment for id stays on top.
        fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * The loop checks the receiver's size but removes from navigationStack, so it must only be
     * called on navigationStack. For example, index 0 with size 4 removes position 1 three times.
     */
    private fun <T> List<T>.removeAllAfter(index: Int) {
        while (size > index + 1) {
            navigationStack.removeAt(index + 1)
        }
    }
}
