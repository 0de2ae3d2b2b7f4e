package co.taltevio.weltalia.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that takes window insets only while it is not GONE.
 */
public class FullscreenImageView extends ImageView {

    /**
     * @param context The context the view is running in, through which it can access the current theme, resources, etc.
     */
    public FullscreenImageView(Context context) {
        super(context);
    }

    /**
     * @param context The context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public FullscreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context      The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public FullscreenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FullscreenImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true marks the insets consumed, so siblings do not get them. A GONE view returns
     * false and passes them on.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // In the shown code this consumes the insets without applying them as padding.
        return getVisibility() != View.GONE;
    }
}
