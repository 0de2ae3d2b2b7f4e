/*
 * Provides the shared base for the preview and crop dialogs. It holds the fragment manager, script
 * callback and presenter passed in, and shows and dismisses itself with framework exceptions
 * logged rather than thrown. Whenever it is dismissed while isUnsuccessfulDismiss is true, it
 * reports failure to the callback. It also passes the top and bottom system window insets to
 * updateInsets, an empty hook that subclasses override.
 */
package co.taltevio.weltalia.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.fragments.BaseDialogFragment;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.resource.FilePresenter;

import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import org.mozilla.javascript.Context;

import timber.log.Timber;

@SuppressLint("ValidFragment")
public class PresenterPreviewDialog extends BaseDialogFragment {
    protected final FragmentManager fragmentManager;
    protected final Callback callback;
    protected final FilePresenter filePresenter;
    /**
     * Starts true, so any dismissal, including a back press, counts as failure unless a subclass
     * clears the flag before dismissing.
     */
    protected boolean isUnsuccessfulDismiss = true;


    /**
     * This constructor with arguments is the only one, which the ValidFragment lint suppression on
     * the class allows.
     */
    public PresenterPreviewDialog(final FragmentManager fragmentManager, final Callback callback, final FilePresenter filePresenter) {
        this.fragmentManager = fragmentManager;
        this.callback = callback;
        this.filePresenter = filePresenter;
    }

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // Framework exceptions from dismissal are logged and swallowed, so a script call to
            // dismiss never throws.
            Timber.e(e);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate and not
        // later.
        setStyle(STYLE_NO_FRAME, R.style.GalleryDialogTheme);
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (isUnsuccessfulDismiss) {
            notifyFailure();
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
                // Only the top and bottom system window insets are passed on; the insets are
                // returned unconsumed so child views still receive them.
                updateInsets(insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetBottom());
                return insets;
            }
        });

        // Requests a new dispatch so the listener fires even if insets were applied before it was
        // attached.
        ViewCompat.requestApplyInsets(view);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void show() {
        try {
            // Shows with a null tag through the manager given to the constructor; failures are
            // logged, not thrown.
            super.show(fragmentManager, null);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void notifyFailure() {
        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(final Context context) {
                // Failure is reported on the JS thread with a null argument.
                JsHelper.failCallback(callback, null);
            }
        });
    }


    /**
     * Empty by default; subclasses override it to pad their content around system bars.
     */
    protected void updateInsets(final int topInset, final int bottomInset) {

    }
}
