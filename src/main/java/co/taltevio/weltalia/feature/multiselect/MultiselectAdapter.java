/*
 * Tracks a user's selection of items and shows a contextual toolbar over the activity's decor view
 * while the selection is non-empty. The first selection builds the toolbar, its action menu and a
 * select-all entry. Every later change updates the count title and enables only the actions that
 * all selected items allow. Emptying the selection, or tapping the close icon, removes the toolbar
 * and clears the selection. The constructor's insets listener stores the window insets that
 * constructToolbar needs for its top margin, so insets must have been dispatched before the first
 * selection.
 */
package co.taltevio.weltalia.feature.multiselect;

import android.app.Activity;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.ToolbarMenuInflater;
import co.taltevio.weltalia.models.CardAction;

import java.util.ArrayList;
import java.util.List;

public class MultiselectAdapter<T extends MultiselectItem> {

    /**
     * Menu item id of the select-all entry.
     */
    private static final int ID_SELECT_ALL = 66;

    private Activity activity;
    /**
     * Set when the toolbar is added and cleared when it is removed; isMultiselectModeActive reads
     * the selection instead.
     */
    private boolean multiselectModeActive = false;
    private ViewGroup decorView;
    private List<CardAction> multiselectActions;
    private Toolbar toolbar;
    private List<T> selectedItems = new ArrayList<>();
    private OnSelectAllListener onSelectAllListener;
    private WindowInsetsCompat windowInsets;
    private ToolbarMenuInflater toolbarMenuInflater;
    private ResetListener onResetListener;

    public MultiselectAdapter(Activity activity, List<CardAction> multiselectActions) {
        this.activity = activity;
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        this.multiselectActions = multiselectActions;
        // Stores the raw insets, then passes on insets with left and right zeroed and the bottom
        // reduced by the stable bottom. Example: a bottom of 900 with a stable bottom of 144
        // passes on 756.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                MultiselectAdapter.this.windowInsets = insets;

                insets = insets.replaceSystemWindowInsets(
                        0,
                        insets.getSystemWindowInsetTop(),
                        0,
                        insets.getSystemWindowInsetBottom() - insets.getStableInsetBottom());

                return insets;
            }
        });
        // Triggers a dispatch so windowInsets is filled in.
        ViewCompat.requestApplyInsets(decorView);
    }

    /**
     * Toggles the item, matched by equals.
     */
    public void itemSelected(T item) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }

        // An empty selection closes the mode, the first item opens it, and anything else only
        // refreshes the title and actions.
        if (getSelectedItems().isEmpty()) {
            finishMultiselectionMode();
        } else if (!multiselectModeActive){
            startMultiselectionMode();
        } else {
            selectionChanged();
        }
    }

    /**
     * Replaces the selection without opening the mode; selectionChanged uses the toolbar, so the
     * mode must already be active.
     */
    public void itemsSelected(List<T> items) {
        this.selectedItems.clear();
        this.selectedItems.addAll(items);

        selectionChanged();
    }

    public List<CardAction> getMultiselectActions() {
        return multiselectActions;
    }

    public void setOnSelectAllListener(OnSelectAllListener listener) {
        onSelectAllListener = listener;
    }

    public void setOnResetListener(ResetListener onResetListener) {
        this.onResetListener = onResetListener;
    }

    /**
     * Closing the mode also clears the selection before the listener is told.
     */
    public void reset() {
        finishMultiselectionMode();
        if (onResetListener != null) {
            onResetListener.onReset();
        }
    }

    public void setMultiselectActions(List<CardAction> cardActions) {
        // A null list is stored as an empty one. A visible toolbar is removed and rebuilt so its
        // menu matches the new actions.
        this.multiselectActions = cardActions != null ? cardActions : new ArrayList<CardAction>();
        if (toolbar != null) {
            decorView.removeView(toolbar);
            startMultiselectionMode();
        }
    }

    public boolean isMultiselectModeActive() {
        return !selectedItems.isEmpty();
    }

    public boolean isItemSelected(T item) {
        return selectedItems.contains(item);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<T> getSelectedItems() {
        return selectedItems;
    }

    private Toolbar constructToolbar() {
        Toolbar toolbar = (Toolbar) LayoutInflater.from(activity).inflate(R.layout.toolbar, null);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin equal to the top system inset places the toolbar below the status bar.
        layoutParams.topMargin = windowInsets.getSystemWindowInsetTop();
        toolbar.setLayoutParams(layoutParams);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        return toolbar;
    }

    private void enableFilteredCardActions(List<T> selectedItems, List<CardAction> multiselectActions) {

        List<CardAction> actionsAvailableForAllSelectedItems = filterCardActions(selectedItems, multiselectActions);
        Menu toolbarMenu = toolbar.getMenu();

        for (int i = 0; i < this.multiselectActions.size(); i++) {
            CardAction multiselectAction = multiselectActions.get(i);
            // Relies on the first menu items lining up index for index with the action list.
            View actionView = toolbarMenu.getItem(i).getActionView();

            if (actionsAvailableForAllSelectedItems.contains(multiselectAction)) {
                actionView.setEnabled(true);
                actionView.setAlpha(1);
            } else {
                actionView.setEnabled(false);
                actionView.setAlpha(0.5f);
            }
        }
    }

    /**
     * Keeps an action only if every selected item with a non-null id list contains its id.
     * Example: items with ["share","delete"] and ["share"] keep only share. An empty selection
     * keeps every action.
     */
    private List<CardAction> filterCardActions(List<T> itemsToFilter, List<CardAction> cardActions) {
        List<CardAction> filteredActions = new ArrayList<>();

        for (CardAction cardAction : cardActions) {
            boolean allowedInAllCards = true;

            for (T cardToBeFiltered : itemsToFilter) {
                List<String> filteredCardActionIds = cardToBeFiltered.getMultiselectActions();
                if (filteredCardActionIds != null) {
                    // An item with a null list places no restriction.
                    allowedInAllCards &= filteredCardActionIds.contains(cardAction.getId());
                }
            }

            if (allowedInAllCards) {
                filteredActions.add(cardAction);
            }
        }

        return filteredActions;
    }

    private void finishMultiselectionMode() {
        decorView.removeView(toolbar);
        selectedItems.clear();
        toolbar = null;
        toolbarMenuInflater = null;
        multiselectModeActive = false;
    }

    private void inflateToolbarMenu() {
        toolbarMenuInflater = new ToolbarMenuInflater(toolbar);
        toolbar.getMenu().clear();
        toolbarMenuInflater.inflateToolbarMenu(multiselectActions);
    }

    private void selectionChanged() {
        // Title from the plural resource for the current count, e.g. 3 items.
        String numberOfSelectedItems = activity.getResources().getQuantityString(R.plurals.title_multiselect, selectedItems.size(), selectedItems.size());
        toolbar.setTitle(numberOfSelectedItems);

        enableFilteredCardActions(selectedItems, multiselectActions);
    }

    private void startMultiselectionMode() {
        multiselectModeActive = true;
        toolbar = constructToolbar();
        decorView.addView(toolbar);
        // The action items are inflated before select-all is added, and the menu has to exist
        // before selectionChanged reads it by index.
        inflateToolbarMenu();
        addSelectAllAction();
        selectionChanged();
    }

    private void addSelectAllAction() {
        toolbar.getMenu().add(Menu.NONE, ID_SELECT_ALL, 0, R.string.multiselect_select_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (onSelectAllListener != null) {
                    onSelectAllListener.onSelectAll();
                    return true;
                } else {
                    // Without a listener the click is reported as not handled.
                    return false;
                }
            }
        });
    }

    public interface OnSelectAllListener {
        void onSelectAll();
    }

    public interface ResetListener {
        void onReset();
    }
}
