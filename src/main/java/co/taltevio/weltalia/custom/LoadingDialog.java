/*
 * Dialog in the TransparentAlertDialog style whose content is the loading layout, set as soon as
 * it is constructed.
 */
package co.taltevio.weltalia.custom;

import android.app.Dialog;
import android.content.Context;

import co.taltevio.weltalia.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.TransparentAlertDialog);
        init();
    }

    private void init() {
        setContentView(R.layout.fragment_loading);
    }
}
