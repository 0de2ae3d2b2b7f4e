/*
 * Adds one toolbar menu item per card action, in list order, without clearing items already in the
 * menu. An action with an icon gets a PresenterImageView action view at a fixed square size; an
 * action without one shows as a title. Each item, and any action view, gets a single
 * CardActionListener.
 */
package co.taltevio.weltalia.custom.views;

import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.interfaces.CardActionListener;
import co.taltevio.weltalia.models.CardAction;

import java.util.List;

public class ToolbarMenuInflater {

    private Toolbar toolbar;

    public ToolbarMenuInflater(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void inflateToolbarMenu(List<CardAction> cardActions) {
        // Without a toolbar nothing is added; the list must be non-null.
        if (toolbar == null) return;

        Menu menu = toolbar.getMenu();

        for (CardAction cardAction : cardActions) {
            MenuItem item = menu.add(cardAction.getTitle());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            if (cardAction.getIcon() != null) {
                // The font style is set on the icon before the view receives it, so the load uses
                // the toolbar style.
                cardAction.getIcon().setFontStyle(FontStyle.TOOLBAR);
                // Inflated with no parent, so the view starts with no layout params, which is why
                // applyFixedSize may create them.
                PresenterImageView imageView =
                    (PresenterImageView) LayoutInflater.from(toolbar.getContext()).inflate(R.layout.view_card_action,
                        null);
                item.setActionView(imageView);
                imageView.setPresenter(cardAction.getIcon());

                applyFixedSize(item);
            } else {
                item.setTitle(cardAction.getTitle());
            }

            // One listener handles the menu click and the action view's click and long click.
            CardActionListener listener = new CardActionListener(cardAction);
            item.setOnMenuItemClickListener(listener);
            // Actions without an icon have no action view, so only the menu-click listener
            // applies.
            View actionView = item.getActionView();
            if (actionView != null) {
                actionView.setOnClickListener(listener);
                actionView.setOnLongClickListener(listener);
            }
        }
    }

    private void applyFixedSize(MenuItem item) {
        // The same size is used for width and height, so the action view is square.
        int size = (int) toolbar.getContext().getResources().getDimension(R.dimen.toolbar_action_size);
        ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) item.getActionView().getLayoutParams();
        if (lp == null) {
            lp = new ActionMenuView.LayoutParams(size, size);
        } else {
            lp.height = size;
            lp.width = size;
        }
        item.getActionView().setLayoutParams(lp);
    }
}
