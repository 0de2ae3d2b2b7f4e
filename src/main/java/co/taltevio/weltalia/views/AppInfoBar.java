package co.taltevio.weltalia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bar of activity_base that the session controllers get as "appInfoBar" in init().
 */
public class AppInfoBar extends FrameLayout {

    /**
     * Both constructors stay: the one-argument form for code, the AttributeSet form for inflation
     * from XML.
     */
    public AppInfoBar(Context context) {
        super(context);
    }

    public AppInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
