/*
 * Base activity that the concrete screens extend, and the methods marked @JsInterface are the ones
 * meant to be called from script code. Before super.onCreate it does three things: it forces
 * landscape on tablets and portrait on phones, registers itself with AppGlobalJs, and builds its
 * session and navigation controllers. Script-facing methods post their UI work with runOnUiThread,
 * so they can be called from any thread. Results from started activities come back through
 * onActivityResult, which routes them by request code to the attachments module or the stored
 * barcode callback. Permission requests are tracked as weak references and matched back to their
 * consumer by request code.
 */
package co.taltevio.weltalia.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.annotations.JsInterface;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.configurables.LanguageConfigurable;
import co.taltevio.weltalia.configurables.ResourcesConfigurable;
import co.taltevio.weltalia.custom.LoadingDialog;
import co.taltevio.weltalia.database.DatabaseReadWriteModule;
import co.taltevio.weltalia.feature.navigation.NavigationController;
import co.taltevio.weltalia.fragments.BaseFragment;
import co.taltevio.weltalia.fragments.CardFactory;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.LocaleHelper;
import co.taltevio.weltalia.interfaces.LocalCardProgressProvider;
import co.taltevio.weltalia.interfaces.PermissionConsumer;
import co.taltevio.weltalia.interfaces.PermissionHandler;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.jsexposed.AttachmentsModule;
import co.taltevio.weltalia.models.CardAction;
import co.taltevio.weltalia.utils.Serializers;

import com.weltalia.rhino.AppGlobalJs;
import com.weltalia.rhino.SessionController;
import com.couchbase.lite.Document;
import com.google.gson.reflect.TypeToken;

import io.reactivex.annotations.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements PermissionHandler through requestPermission and onRequestPermissionsResult, and
 * LocalCardProgressProvider through getProgressContainer.
 */
public abstract class BaseActivity extends AppCompatActivity implements PermissionHandler, LocalCardProgressProvider {

    public static final String MENU_ENTRY = "menuentry";

    public static final String KEY_CARD_BACKSTACK = "card_backstack";

    public static final String RESULT_BARCODE_SCANNER = "scan_result";

    /**
     * Bundle keys that onSaveInstanceState writes to.
     */
    public static final String INSTANCE_STATE_DOC_ID = "INSTANCE_STATE_DOC_ID";
    public static final String INSTANCE_STATE_VIEW_NAME = "INSTANCE_STATE_VIEW_NAME";
    public static final String INSTANCE_STATE_CONTROLLER_NAME = "INSTANCE_STATE_CONTROLLER_NAME";

    public static final String DESIGN_DOCUMENT = "_design/app";

    /**
     * Request code shared by scanBarcode and the onActivityResult switch; it must differ from the
     * other case labels there (73, 80, 86), or the switch will not compile.
     */
    public static final int REQUEST_BARCODE_SCANNER = 4934;

    public DatabaseReadWriteModule db;
    /**
     * When non-null, its id is saved into the instance state.
     */
    public Document backingDocument;
    public com.couchbase.lite.View backingView;

    /**
     * Only one pending scan is tracked: a second scanBarcode call before the first result replaces
     * this, and the result then goes to the newer callback.
     */
    private Callback barcodeCallback;

    /**
     * Bound as optional, so it stays null when the layout has no toolbar id.
     */
    @BindView(com.weltalia.rational.appstore.R.id.toolbar)
    @Nullable
    protected Toolbar toolbar;

    //State
    protected boolean isBackNavigation;
    /**
     * Set to true only when onCreate had to change the requested orientation.
     */
    protected boolean orientationChangeRequested;

    /**
     * Created lazily on the first showLoadingScreen and reused after that, so only one loading
     * dialog exists per activity.
     */
    protected Dialog mLoadingDialog;

    /**
     * Bound as required, so binding fails if the layout lacks this view; hideLogo relies on that.
     */
    @BindView(R.id.splashContent)
    protected ViewGroup splashContent;

    /**
     * Looked up with a plain findViewById, so it is null when absent; getProgressContainer returns
     * it as is.
     */
    @BindView(R.id.localCardProgressContainer)
    @Nullable
    protected View progressContainer;

    /**
     * Called once in onCreate, before super.onCreate; it may return null.
     */
    @Nullable
    abstract SessionController createSessionController();

    protected SessionController sessionController;

    /**
     * Weak references keep pending requests from holding consumers alive; cleared entries are
     * pruned while onRequestPermissionsResult scans the list.
     */
    private List<WeakReference<PermissionConsumer>> permissionConsumers;

    private NavigationController navigationController;

    private AttachmentsModule attachmentsModule;

    protected abstract void initQueryHelper();

    public BaseActivity() {
        // Created in the constructor so that requestPermission can add to it at any point in the
        // lifecycle.
        permissionConsumers = new ArrayList<>();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the user's language before any resources are resolved,
        // because this runs before onCreate.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase, LanguageConfigurable.INSTANCE.getUserLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.i("onCreate: " + getClass().getSimpleName());
        // For example, a tablet screen declared portrait is switched to landscape and the flag is
        // set; any other requested value, such as unspecified, is left alone.
        if (ResourcesConfigurable.INSTANCE.isTablet()) {
            //tablet
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationChangeRequested = true;
            }
        } else {
            // phone
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientationChangeRequested = true;
            }
        }
        // Registration and both controllers are set up before super.onCreate, so they already
        // exist when super.onCreate restores saved fragments.
        AppGlobalJs.getInstance().setActivity(this);
        sessionController = createSessionController();
        navigationController = new NavigationController(this);
        super.onCreate(savedInstanceState);

    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    @Override
    public View getProgressContainer() {
        return progressContainer;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only references that exist are saved, so the document and view keys may be missing from
        // the bundle.
        if (backingDocument != null) {
            outState.putString(INSTANCE_STATE_DOC_ID, backingDocument.getId());
        }
        if (backingView != null) {
            outState.putString(INSTANCE_STATE_VIEW_NAME, backingView.getName());
        }
        outState.putString(INSTANCE_STATE_CONTROLLER_NAME, "Controller");
        // super call on the bottom
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Clears every notification this app has posted, including ongoing ones from
        // showNotification; onStop runs on the UI thread, so the posted runnable runs at once.
        dismissAllNotifications();
        super.onStop();
    }

    /**
     * Creates new card and returns it
     *
     * @param cardType String representing fragment name
     * @return BaseFragment, card
     */
    @JsInterface
    public BaseFragment createCard(String cardType) {
        return CardFactory.create(cardType);
    }

    public void setAttachmentsModule(AttachmentsModule attachmentsModule) {
        this.attachmentsModule = attachmentsModule;
    }

    protected void onClosePressed() {
        // Only a BaseFragment in the container is told; otherwise the press is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onClosePressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling has three steps in order: remove the view with id 1878 from the decor view
        // if present, else let a BaseFragment in the container handle it, else navigate back.
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView();
        // full screen video view added to the decor view
        View video = contentView.findViewById(1878);
        if (video != null) {
            contentView.removeView(video);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onBackPressed();
            } else {
                navigationController.navigateBack(null);
            }
        }
    }

    /**
     * Shows given progress dialog
     */
    @JsInterface
    public void showProgressDialog() {
        // Same as showLoadingScreen; kept as a second name for script callers.
        showLoadingScreen();
    }

    /**
     * Hides given dialog
     */
    @JsInterface
    public void hideProgressDialog() {
        hideLoadingScreen();
    }

    /**
     * Shows progress dialog. If dialog is showing then it does nothing.
     */
    @JsInterface
    public void showLoadingScreen() {
        // Posted to the UI thread because script callers may run elsewhere; repeated calls while
        // the dialog shows do nothing, and any exception is logged instead of thrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(BaseActivity.this);
                    }
                    if (!mLoadingDialog.isShowing() && !isFinishing()) {
                        mLoadingDialog.show();
                        // Taps outside and the back key cannot close it, so only hideLoadingScreen
                        // removes it.
                        mLoadingDialog.setCanceledOnTouchOutside(false);
                        mLoadingDialog.setCancelable(false);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    /**
     * Hides progress dialog
     */
    @JsInterface
    public void hideLoadingScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the dialog was never created or is already hidden, and skips
                // dismissing while the activity is finishing.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    if (!isFinishing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Shows given message in a dialog
     *
     * @param message String message
     */
    protected void showMessage(String message) {
        // Unlike the script-facing methods, this does not post to the UI thread, so callers must
        // already be on it.
        Dialog dialog = new AlertDialog.Builder(this, R.style.AppTheme_DialogTheme)
                .setTitle(R.string.application_name)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create();
        if(!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows barcode scanner
     *
     * @param callback {@link Callback} Callback
     */
    @JsInterface
    public void scanBarcode(Callback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored before the scanner starts, so it is in place when onActivityResult
                // delivers the REQUEST_BARCODE_SCANNER result.
                barcodeCallback = callback;
                Intent intent = new Intent(BaseActivity.this, BarcodeScannerActivity.class);
                startActivityForResult(intent, REQUEST_BARCODE_SCANNER);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isFound = false;
        // Stops at the first live consumer whose request code matches; later entries, including
        // cleared ones, stay in the list until a later scan reaches them.
        for (Iterator<WeakReference<PermissionConsumer>> iterator = permissionConsumers.iterator(); iterator.hasNext() && !isFound; ) {
            PermissionConsumer consumer = iterator.next().get();
            if (consumer != null) {
                if (consumer.getRequestCode() == requestCode) {
                    // Granted only when there is at least one result and the first is granted; an
                    // empty result array, as from an interrupted request, reports false.
                    consumer.onPermissionResult(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    iterator.remove();
                    isFound = true;
                }
            } else {
                iterator.remove();
            }
        }
        // A request code no consumer claimed goes to the default handling.
        if (!isFound) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 73 and 80 both go to handleAttachmentResult with the code passed on, so the
        // attachments module can tell which request answered.
        switch (requestCode) {
            // attachment requests
            case 73:
            case 80:
                handleAttachmentResult(requestCode, resultCode, data);
                break;
            // share request
            case 86:
                handleShareResult(resultCode);
                break;
            case REQUEST_BARCODE_SCANNER:
                handleBarcodeResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handleShareResult(int resultCode) {
        // Needs setAttachmentsModule to have been called before a share result arrives; any result
        // other than OK counts as a failure.
        if (Activity.RESULT_OK == resultCode) {
            attachmentsModule.onShareSuccess();
        } else {
            attachmentsModule.onShareFail();
        }
    }

    private void handleAttachmentResult(int requestCode, int resultCode, Intent data) {
        // On OK, data must be non-null; every selected item becomes a saved file.
        if (resultCode == Activity.RESULT_OK) {
            List<File> files = new ArrayList<>();
            ClipData clipData = data.getClipData();
            // Multi-select results come as ClipData and take precedence; for example, three picked
            // items give three files in pick order, otherwise the single data URI gives one file.
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    files.add(FileHelper.saveContentFile(getContentResolver(), clipData.getItemAt(i).getUri()));
                }
            } else {
                files.add(FileHelper.saveContentFile(getContentResolver(), data.getData()));
            }
            attachmentsModule.onAttachmentReceived(requestCode, files);
        } else {
            attachmentsModule.onAttachmentsCanceled(requestCode);
        }
    }

    /**
     * Passes the scanned content to the barcode callback.
     *
     * @param resultCode int
     * @param data       Intent
     */
    private void handleBarcodeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Reads the text under the scan_result extra; a cancelled scan or any other result
            // code goes to failCallback.
            String contents = data.getStringExtra(RESULT_BARCODE_SCANNER);
            Timber.i("Scan result: %s", contents);
            JsHelper.successCallback(barcodeCallback, contents);
        } else {
            JsHelper.failCallback(barcodeCallback);
        }
    }

    /**
     * Shows choice dialog by given json
     *
     * @param json     json
     * @param callback callback
     */
    @JsInterface
    public void showChoiceDialog(String json, final Callback callback) {
        Type listType = new TypeToken<List<CardAction>>() {
        }.getType();
        // Parses a JSON array of CardAction objects; titles are collected in the same order, so
        // the tapped index maps straight back to its action.
        final List<CardAction> choiceCardActions = Serializers.INSTANCE.getGSON().fromJson(json, listType);
        List<String> itemTitles = new ArrayList<>();
        for (CardAction item : choiceCardActions) {
            itemTitles.add(item.getTitle());
        }
        String[] result = itemTitles.toArray(new String[itemTitles.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_DialogTheme);
        builder.setItems(result, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // For example, with actions [A, B], tapping the second row returns B's id.
                JsHelper.successCallback(callback, choiceCardActions.get(which).getId());
            }
        });
        // Back or outside taps cancel the dialog and report failure, so each shown dialog answers
        // the callback once.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                JsHelper.failCallback(callback);
            }
        });

        // The builder is prepared on the calling thread and only shown on the UI thread; if the
        // activity is finishing, nothing is shown and the callback gets no answer.
        runOnUiThread(new Runnable() {
            public void run() {
                if(!isFinishing()) {
                    builder.show();
                }
            }
        });
    }

    /**
     * Shows Input text dialog
     *
     * @param message  message
     * @param callback callback
     */
    @JsInterface
    public void showInputDialog(final String message, final Callback callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                final EditText input = new EditText(BaseActivity.this);
                // The message is set as editable starting text, not as a hint, so OK returns it
                // unchanged unless the user edits it.
                input.setText(message);
                final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this, R.style.AppTheme_DialogTheme);
                // Not cancelable, so only the two buttons close it, and each calls exactly one
                // callback.
                builder.setCancelable(false);
                builder.setView(input);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JsHelper.failCallback(callback);
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        JsHelper.successCallback(callback, input.getText().toString());
                    }
                });
                if(!isFinishing()) {
                    builder.show();
                }
            }
        });
    }

    /**
     * Shows basic notification.
     *
     * @param notificationId notificationId
     * @param title          title
     * @param text           Notification text
     * @param keepNotifying  Whether this notification is ongoing
     */
    @JsInterface
    public void showNotification(final int notificationId, final String title, final String text, final boolean keepNotifying) {
        runOnUiThread(new Runnable() {
            public void run() {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(BaseActivity.this)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setColor(ContextCompat.getColor(BaseActivity.this, R.color.primary))
                                .setContentTitle(title)
                                .setContentText(text)
                                .setOngoing(keepNotifying);
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting again with the same id replaces the earlier notification; keepNotifying
                // makes it ongoing so the user cannot swipe it away.
                mNotificationManager.notify(notificationId, mBuilder.build());
            }
        });
    }

    @Override
    public void requestPermission(String permission, PermissionConsumer permissionConsumer) {
        // An already granted permission is reported at once and nothing is stored; otherwise the
        // consumer is kept weakly, so the caller must hold it strongly until the result arrives.
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionConsumer.onPermissionResult(true);
        } else {
            permissionConsumers.add(new WeakReference<>(permissionConsumer));
            // The consumer's own request code is used, which is what onRequestPermissionsResult
            // matches on.
            ActivityCompat.requestPermissions(this,
                    new String[]{permission}, permissionConsumer.getRequestCode());
        }
    }

    /**
     * Dismiss notifications with id.
     * Notification must be of type which was shown with {@link BaseActivity#showNotification}
     *
     * @param notificationId notificationId
     */
    @JsInterface
    public void dismissNotification(final int notificationId) {
        runOnUiThread(new Runnable() {
            public void run() {
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notificationId);
            }
        });
    }

    /**
     * Dismiss notifications with id and tag.
     *
     * @param notificationId notificationId
     * @param tag            tag of the original notification
     */
    @JsInterface
    public void dismissNotification(final int notificationId, final String tag) {
        runOnUiThread(new Runnable() {
            public void run() {
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Matches only notifications posted with this tag; showNotification posts without
                // a tag, which a null tag matches.
                mNotificationManager.cancel(tag, notificationId);
            }
        });
    }

    /**
     * Dismiss all notifications.
     */
    @JsInterface
    public void dismissAllNotifications() {
        runOnUiThread(new Runnable() {
            public void run() {
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
            }
        });
    }

    /**
     * Exits the app or restarts it.
     *
     * @param restart boolean
     */
    @JsInterface
    public void exit(boolean restart) {
        // Restart goes through restartApp; otherwise only the global script state is reset and
        // only this activity finishes.
        if (restart) {
            restartApp();
        } else {
            AppGlobalJs.reset();
            finish();
        }
    }

    /**
     * Resets database references and restarts this activity with given extras
     *
     * @param args arguments
     */
    @JsInterface
    public void restart(Map<String, String> args) {
        // Order matters: global script state and database references are reset before this
        // activity finishes and is relaunched.
        AppGlobalJs.reset();
        DatabaseConfigurable.INSTANCE.resetDbReferences();
        // A logged-in user's module again: isUserLoggedIn looks for it when MainActivity restarts.
        DatabaseConfigurable.INSTANCE.createUserDbModule();
        finish();
        Intent intent = new Intent(this, this.getClass());
        // Starts from the current extras, then adds args; a key already present is overwritten, so
        // args {"a":"1"} replaces any existing "a".
        intent.putExtras(getIntent());
        if (args != null) {
            for (Map.Entry entry : args.entrySet()) {
                intent.putExtra((String) entry.getKey(), (String) entry.getValue());
            }
        }
        startActivity(intent);
    }

    /**
     * Unlike restart, this does not recreate the user database module, and it relaunches through
     * SplashActivity while carrying the current extras over.
     */
    public void restartApp() {
        AppGlobalJs.reset();
        DatabaseConfigurable.INSTANCE.resetDbReferences();
        finish();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.i("onDestroy: " + getClass().getSimpleName());
    }

    public AttachmentsModule getAttachmentsModule() {
        return attachmentsModule;
    }

    public void hideLogo() {
        // splashContent is a required binding, so it is non-null once binding has succeeded.
        splashContent.setVisibility(View.GONE);
    }
}
