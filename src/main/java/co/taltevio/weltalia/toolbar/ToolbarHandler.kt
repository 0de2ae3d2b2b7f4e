/*
 * Keeps the toolbar's navigation icon and tap behaviour in step with whether a dialog is shown,
 * how deep the fragment back stack is and whether the drawer menu has items. The tap listener and
 * getIconRes check these in the same priority order: dialog first, then back stack, then drawer.
 * Back stack changes refresh the icon, title and actions of the fragment in R.id.container. Drawer
 * data changes refresh only the icon. The icon is also set once at construction, so it is correct
 * before any change arrives.
 */
package co.taltevio.weltalia.toolbar

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v7.widget.Toolbar

import co.taltevio.weltalia.R
import co.taltevio.weltalia.extensions.getDrawableCompat
import co.taltevio.weltalia.feature.navigation.NavigationController
import co.taltevio.weltalia.fragments.BaseFragment
import co.taltevio.weltalia.interfaces.NavigationDrawer
import co.taltevio.weltalia.interfaces.VoidFunction

internal class ToolbarHandler(
    private val context: Context,
    private val toolbar: Toolbar,
    private val drawer: NavigationDrawer,
    private val fragmentManager: FragmentManager,
    private val navigationController: NavigationController,
    private val onClosePressed: VoidFunction,
    private val onBackPressed: VoidFunction
) {


    init {
        fragmentManager.addOnBackStackChangedListener {
            updateToolbarIcon()
            updateToolbarTitle()
            updateToolbarActions()
        }

        toolbar.setNavigationOnClickListener {
            when {
                navigationController.isDialogDisplayed() ->
                    onClosePressed()
                // With exactly one entry the tap toggles the drawer instead of going back.
                fragmentManager.backStackEntryCount > 1 ->
                    onBackPressed()
                else ->
                    drawer.toggleDrawer()
            }
        }

        drawer.addDataChangeListener(fun() {
            updateToolbarIcon()
        })

        updateToolbarIcon()
    }

    private fun updateToolbarActions() {
        with(fragmentManager.findFragmentById(R.id.container)) {
            if (this is BaseFragment) {
                // A null action list is passed as empty, so the previous fragment's actions do not
                // stay shown.
                this.showActions(this.actions ?: listOf())
            }
        }
    }

    private fun updateToolbarTitle() {
        with(fragmentManager.findFragmentById(R.id.container)) {
            if (this is BaseFragment) {
                // Assigning the title to itself, with null turned into "", runs the property
                // setter again for the fragment that is now current.
                this.title = this.title ?: ""
            }
        }
    }

    private fun updateToolbarIcon() {
        // A result of 0 means no icon, and null removes the navigation icon.
        toolbar.navigationIcon = if (getIconRes() != 0) context.getDrawableCompat(getIconRes()) else null
    }

    /**
     * For example, a shown dialog with three back stack entries gives ic_close, because the dialog
     * check comes first.
     */
    private fun getIconRes() = when {
        navigationController.isDialogDisplayed() -> R.drawable.ic_close
        fragmentManager.backStackEntryCount > 1 -> R.drawable.ic_arrow_back
        !drawer.isMenuEmpty -> R.drawable.ic_menu
        else -> 0
    }
}
