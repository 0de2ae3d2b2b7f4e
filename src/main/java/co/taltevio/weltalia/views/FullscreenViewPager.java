/*
 * A ViewPager that claims the system window insets while VISIBLE or INVISIBLE and leaves them for
 * other views only when GONE. Because super is not called, no padding is applied for the insets.
 */
package co.taltevio.weltalia.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class FullscreenViewPager extends ViewPager{

    public FullscreenViewPager(Context context) {
        super(context);
    }

    public FullscreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        return getVisibility() != View.GONE;
    }
}
