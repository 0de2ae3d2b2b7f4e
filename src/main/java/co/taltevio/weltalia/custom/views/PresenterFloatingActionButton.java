package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.enums.FontStyle;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.Origin;

import timber.log.Timber;

/**
 * Floating action button showing a FilePresenter as its icon: a PresenterImageView centred on a
 * round coloured background. Without a size from the layout it is a 56dp circle; inside a sized
 * parent (e.g. the tile's card) it fills what it is given.
 */
public class PresenterFloatingActionButton extends FrameLayout {

    private static final int DEFAULT_SIZE_DP = 56;
    private static final int ELEVATION_DP = 6;

    private PresenterImageView iconView;
    private GradientDrawable backgroundDrawable;

    /**
     * Colour of font icons; 0 leaves the colour of the presenter's font style.
     */
    @ColorInt
    private int iconColor;
    private FilePresenter filePresenter;

    public PresenterFloatingActionButton(@NonNull Context context) {
        super(context);
        init();
    }

    public PresenterFloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.OVAL);
        // The accent colour applies until setFabBackgroundResource replaces it. The oval fills the
        // view's bounds, so a non-square size draws an ellipse.
        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), R.color.accent));
        ViewCompat.setBackground(this, backgroundDrawable);
        // ViewCompat applies elevation only on API 21 and later; older platforms draw no shadow.
        ViewCompat.setElevation(this, dpToPx(ELEVATION_DP));

        // These are minimums, not a fixed size, so a larger size from the parent wins. At density
        // 3, for example, 56dp is 168px.
        int defaultSize = (int) dpToPx(DEFAULT_SIZE_DP);
        setMinimumWidth(defaultSize);
        setMinimumHeight(defaultSize);

        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_small);
        iconView = new PresenterImageView(getContext());
        // A view built in code gets no attrs, so the font size for icon glyphs is set here.
        iconView.setFontSize(getResources().getDimensionPixelSize(R.dimen.icon_font_size_medium));
        // The icon keeps the icon_size_small size and stays centred, whatever size the button
        // takes.
        addView(iconView, new LayoutParams(iconSize, iconSize, Gravity.CENTER));

        setClickable(true);
    }

    /**
     * Font icons get the FAB font style, as toolbar and home icons get theirs.
     */
    public void setPresenter(FilePresenter filePresenter) {
        if (filePresenter == null) {
            Timber.e("PresenterFloatingActionButton = [NULL] FilePresenter");
            return;
        }
        this.filePresenter = filePresenter;
        // The style is set before the presenter reaches the icon view, so its first draw uses it.
        filePresenter.setFontStyle(FontStyle.FAB);
        iconView.setPresenter(filePresenter);
        // Re-applied for each presenter, since the tint depends on the presenter's origin.
        applyIconColor();
    }

    public void setFabBackgroundResource(@ColorRes int colorRes) {
        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /**
     * Colour of the icon drawn on the background; applied to font icons only, so images keep
     * their own colours.
     */
    public void setFabIconBackgroundResource(@ColorRes int colorRes) {
        iconColor = ContextCompat.getColor(getContext(), colorRes);
        applyIconColor();
    }

    private void applyIconColor() {
        // A colour resource that resolves to 0 counts as unset, and the filter is cleared.
        if (iconColor != 0 && filePresenter != null && filePresenter.getOrigin() == Origin.FONT) {
            iconView.setColorFilter(iconColor);
        } else {
            iconView.clearColorFilter();
        }
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
