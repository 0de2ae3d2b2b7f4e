/*
 * Builds a chat message bubble as a vertical LinearLayout. init inflates message_view into itself,
 * binds the content container, message text, footer and media views, stores baseline padding and
 * dimension values, and installs equal side margins. setGravity(MessageBubbleGravity) uses those
 * stored values to put the bubble on the left or right, pad the content on one side, and set the
 * bubble background and text colours. Margins and padding are rebuilt from the stored values each
 * time, so setGravity can be called again without them piling up. The other setters only toggle
 * visibility or fill the bound views.
 */
package co.taltevio.weltalia.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.html.HtmlUtil;
import co.taltevio.weltalia.custom.views.MessageBubbleDrawable;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.resource.FilePresenter;

import io.reactivex.annotations.NonNull;

public class MessageView extends LinearLayout {

    @BindView(R.id.contentContainer)
    View contentContainer;

    @BindView(R.id.messageView)
    TextView messageView;

    @BindView(com.weltalia.rational.appstore.R.id.footerView)
    TextView footerView;

    @BindView(R.id.mediaView)
    PresenterImageView mediaView;

    /**
     * Added to the content container's padding on the side that matches the gravity: left for
     * LEFT, right for any other value.
     */
    private int drawableArrowPadding;
    /**
     * Right padding of contentContainer as inflated. It is the baseline that setGravity builds
     * padding from, instead of the value it already adjusted.
     */
    private int horizontalPadding;
    /**
     * Extra margin on the side opposite the gravity, which pushes a left bubble away from the
     * right edge and a right bubble away from the left.
     */
    private int positionInset;

    /**
     * Margin applied on both sides; setGravity adds positionInset to one of them.
     */
    private int horizontalMargin;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    private void init() {
        // Must come before binding, because the bound views exist only once message_view is
        // inflated into this layout.
        inflate(getContext(), R.layout.message_view, this);
        ButterKnife.bind(this);

        setOrientation(VERTICAL);

        setMinimumHeight((int) getResources().getDimension(R.dimen.message_bubble_minimum_height));

        horizontalPadding = contentContainer.getPaddingRight();

        positionInset = (int) getResources().getDimension(R.dimen.message_bubble_inset);
        drawableArrowPadding = (int) getResources().getDimension(R.dimen.message_bubble_padding);

        horizontalMargin = (int) getResources().getDimension(R.dimen.message_bubble_margin);
        ViewGroup.MarginLayoutParams layoutParams;

        layoutParams = new ViewGroup.MarginLayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        );
        // Equal side margins until setGravity picks a side; with a 16px margin, both sides get 16.
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        setLayoutParams(layoutParams);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    public void setGravity(MessageBubbleDrawable.MessageBubbleGravity gravity) {

        MessageBubbleDrawable drawable = new MessageBubbleDrawable(getContext(), gravity);

        messageView.setTextColor(ContextCompat.getColor(getContext(), gravity.content()));
        footerView.setTextColor(ContextCompat.getColor(getContext(), gravity.footer()));

        int resolvedGravity;

        MarginLayoutParams layoutParams;

        // The cast requires MarginLayoutParams. init installs such params, so this holds unless
        // they are replaced later.
        layoutParams = (MarginLayoutParams) getLayoutParams();

        // Any gravity other than LEFT takes the right-hand branch. With horizontalMargin 16 and
        // positionInset 48, LEFT gives margins of 16 left and 64 right, and the other branch gives
        // 64 left and 16 right.
        if (gravity == MessageBubbleDrawable.MessageBubbleGravity.LEFT) {
            resolvedGravity = Gravity.LEFT;

            layoutParams.setMargins(
                horizontalMargin,
                layoutParams.topMargin,
                horizontalMargin + positionInset,
                layoutParams.bottomMargin
            );
            setLayoutParams(layoutParams);

            // Base padding plus the extra on the left only. The right side stays at the inflated
            // baseline, so repeated calls give the same values.
            contentContainer.setPadding(
                horizontalPadding + drawableArrowPadding,
                contentContainer.getPaddingTop(),
                horizontalPadding,
                contentContainer.getPaddingBottom()
            );
        } else {
            resolvedGravity = Gravity.RIGHT;

            layoutParams.setMargins(
                horizontalMargin + positionInset,
                layoutParams.topMargin,
                horizontalMargin,
                layoutParams.bottomMargin
            );
            setLayoutParams(layoutParams);

            contentContainer.setPadding(
                horizontalPadding,
                contentContainer.getPaddingTop(),
                horizontalPadding + drawableArrowPadding,
                contentContainer.getPaddingBottom()
            );
        }

        footerView.setGravity(resolvedGravity);
        // This is LinearLayout.setGravity(int), not this overload. It aligns the children toward
        // the chosen side, matching the footer text alignment above.
        setGravity(resolvedGravity);

        contentContainer.setBackground(drawable);
    }

    public void setFooterVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden footer takes no space in the vertical layout.
        // The two setters below behave the same way.
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessageVisibility(boolean visible) {
        messageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMediaVisibility(boolean visible) {
        mediaView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setContent(String content) {
        // The content goes through HtmlUtil.fromHtml before display, while setFooter sets its text
        // as given.
        messageView.setText(HtmlUtil.fromHtml(content));
    }

    public void setFooter(String footer) {
        footerView.setText(footer);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Media Helpers
    ///////////////////////////////////////////////////////////////////////////

    public void setMedia(@NonNull FilePresenter presenter) {
        // Hands the presenter to the bound PresenterImageView; whether it shows is controlled
        // separately by setMediaVisibility.
        mediaView.setPresenter(presenter);
    }
}
