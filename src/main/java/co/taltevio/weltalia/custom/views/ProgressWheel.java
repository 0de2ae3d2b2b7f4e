/*
 * Progress indicator that inflates a layout holding a native and a custom indicator. It switches
 * to the custom one, animated, when a "progress_wheel" drawable exists in the package named by the
 * configurables; otherwise the layout stays as inflated.
 */
package co.taltevio.weltalia.custom.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.configurables.PackageManagerConfigurable;
import co.taltevio.weltalia.configurables.ResourcesConfigurable;

public class ProgressWheel extends FrameLayout {

    @BindView(R.id.custom_progress_wheel)
    ImageView customProgressWheel;
    @BindView(R.id.native_progress_wheel)
    View nativeProgressWheel;

    private AnimationDrawable drawable;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.progress_layout, this, true);
        // Binding must follow inflation, because the bound views come from the inflated layout.
        ButterKnife.bind(this);

        fetchDrawable();

        if (drawable != null) {
            nativeProgressWheel.setVisibility(View.GONE);
            customProgressWheel.setVisibility(View.VISIBLE);
            customProgressWheel.setImageDrawable(drawable);
            // The animation is started from a runnable posted to the view.
            customProgressWheel.post(new Runnable() {
                @Override
                public void run() {
                    drawable.start();
                }
            });
        }
    }

    private void fetchDrawable() {
        Resources resources = ResourcesConfigurable.INSTANCE.getResourceProvider().getResources();
        String packageName = PackageManagerConfigurable.INSTANCE.getPackageManagerProvider().getPackageName();
        // Looks up the resource by name in the configured package and returns 0 when there is
        // none.
        int resourceId = resources.getIdentifier("progress_wheel", "drawable", packageName);

        if (resourceId != 0) {
            // The drawable must be an AnimationDrawable, or the cast fails; when the id is 0,
            // drawable stays null and the native indicator is kept.
            drawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), resourceId);
        }
    }
}
