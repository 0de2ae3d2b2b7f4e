/*
 * Routes a click on a card action, whether from a menu item or a view, first to an EventBus notice
 * and then to the action's click listener. A long click shows the action's title in a short toast
 * instead.
 */
package co.taltevio.weltalia.interfaces;

import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import co.taltevio.weltalia.configurables.ToastConfigurable;
import co.taltevio.weltalia.helpers.Events;
import co.taltevio.weltalia.models.CardAction;

import de.greenrobot.event.EventBus;

public class CardActionListener implements MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener {
    private CardAction cardAction;

    private OnItemClickListener<CardAction> clickListener;

    public CardActionListener(CardAction cardAction) {
        this.cardAction = cardAction;
        // The listener is read only once, here, so a listener set on the action later does not
        // reach this instance.
        this.clickListener = cardAction.getOnItemClickListener();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        onClick(menuItem.getActionView());
        return true;
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new Events.CardActionTriggered());
        if (clickListener != null) {
            clickListener.onItemClick(cardAction);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        ToastConfigurable asToastConfigurable = ToastConfigurable.INSTANCE;
        asToastConfigurable.getToastManager().makeToast(cardAction.getTitle(), Toast.LENGTH_SHORT);
        return true;
    }
}
