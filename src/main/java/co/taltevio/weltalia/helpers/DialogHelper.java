/*
 * Deprecated bridge that lets JavaScript open a native dialog. The JSON config is parsed into
 * WeltaliaDialog.DialogData with the shared Gson instance, and the dialog is then shown with the
 * given callback.
 */
package co.taltevio.weltalia.helpers;

import android.content.Context;

import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.custom.WeltaliaDialog;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.utils.Serializers;

@Deprecated
public class DialogHelper {

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    @Deprecated
    @JsInterface
    public void showDialog(String config, final Callback callback) {

        final WeltaliaDialog.DialogData dialogData =
                Serializers.INSTANCE.getGSON().fromJson(config, WeltaliaDialog.DialogData.class);

        // Parsing runs on the calling thread, but building and showing the dialog are posted to
        // the UI thread, because Android views may only be touched there.
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WeltaliaDialog(context, dialogData, callback).show();
            }
        });
    }
}
