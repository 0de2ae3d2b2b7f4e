/*
 * Shows card actions in a RecyclerView followed by one footer row that displays the app logo.
 * Positions 0 to size-1 are actions and position size is the footer, so the count is always the
 * action count plus one. Taps on an action go to the listener registered with
 * setHomeActionListener, if one is set.
 */
package co.taltevio.weltalia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.helpers.ResourceHelper;
import co.taltevio.weltalia.models.CardAction;

import java.util.List;

import timber.log.Timber;

public class HomeActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOOTER_SIZE = 1;
    public static final int TYPE_FOOTER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Rows are inflated with this stored context rather than the parent's context.
     */
    private final Context context;
    private final List<CardAction> homeActions;
    private HomeActionListener listener;

    public HomeActionAdapter(Context context, List<CardAction> homeActions) {
        this.context = context;
        this.homeActions = homeActions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_footer, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_action, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 actions, positions 0 to 2 are items and position 3 is the footer.
        return position == homeActions.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            bindFooterViewHolder((FooterViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        } else {
            Timber.e("There was an error in BindViewHolder of HomeActionAdapter. Unknown holder type!");
        }
    }

    private void bindFooterViewHolder(FooterViewHolder holder) {
        // The logo is looked up by name at runtime. A result of 0 means no drawable was found, so
        // the footer is hidden.
        int resourceId = ResourceHelper.getResourceId("ic_app_logo", "drawable");
        if (resourceId != 0) {
            holder.footerView.setImageResource(resourceId);
        } else {
            holder.footerView.setVisibility(View.GONE);
        }
    }

    private void bindItemViewHolder(ItemViewHolder holder, int position) {
        final CardAction homeAction = homeActions.get(position);
        // Each bind hands the action a reference to this adapter.
        homeAction.setAdapter(this);
        holder.actionTitle.setText(homeAction.getTitle());
        if (homeAction.getIcon() != null) {
            // The font style is set on the action's own icon object before the icon is passed to
            // the view.
            homeAction.getIcon().setFontStyle(FontStyle.HOME_ACTION);
            holder.actionIconView.setVisibility(View.VISIBLE);
            holder.actionIconView.setPresenter(homeAction.getIcon());
        } else {
            holder.actionIconView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after binding still
                // receives clicks. With no listener set, taps do nothing.
                if (HomeActionAdapter.this.listener != null) {
                    HomeActionAdapter.this.listener.onHomeActionSelected(homeAction);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With an empty action list the count is 1 and only the footer shows.
        return homeActions.size() + FOOTER_SIZE;
    }

    public interface HomeActionListener {
        void onHomeActionSelected(CardAction action);
    }

    public void setHomeActionListener(HomeActionListener listener) {
        this.listener = listener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_action_icon_layout)
        PresenterImageView actionIconView;
        @BindView(R.id.home_action_title)
        TextView actionTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.weltalia.rational.appstore.R.id.footerView)
        PresenterImageView footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
