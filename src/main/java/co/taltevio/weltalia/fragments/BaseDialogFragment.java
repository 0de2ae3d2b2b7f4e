/*
 * Base dialog fragment that applies a transparent theme and window background and a fade
 * animation. Its show methods commit while allowing state loss.
 */
package co.taltevio.weltalia.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.taltevio.weltalia.R;

import timber.log.Timber;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.AppTheme_TransparentDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // getDialog() can be null, for example when the fragment is embedded rather than shown
            // as a dialog; the resulting exception is logged and view creation continues.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Timber.e(e);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a dialog there is no window to animate.
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationFadeInOut);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets showing work after the host saved its state instead of
        // throwing, at the cost that the dialog may not be restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        // Returns the commit's back-stack identifier, as the overridden show does.
        return transaction.commitAllowingStateLoss();
    }
}
