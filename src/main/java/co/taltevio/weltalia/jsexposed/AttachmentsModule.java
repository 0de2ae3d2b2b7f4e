/*
 * Lets scripts and Java callers pick files from other apps and share the app's files with them,
 * working through the BaseActivity passed in. Picking builds a document-picker intent from MIME
 * types, starts it for a result under a request code and keeps the callback. The results come back
 * through onAttachmentReceived or onAttachmentsCanceled, which route by that code. Sharing turns
 * each presenter into a local File off the main thread, maps the files to FileProvider URIs and
 * starts a send chooser. Only one pending callback of each kind is kept.
 */
package co.taltevio.weltalia.jsexposed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.configurables.DatabaseConfigurable;
import co.taltevio.weltalia.database.DatabaseReadModule;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.helpers.MimeTypeUtils;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.SimpleCallback;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.network.HttpModule;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;
import co.taltevio.weltalia.resource.data.DatabasePresenterData;
import co.taltevio.weltalia.resource.data.FilePresenterData;
import co.taltevio.weltalia.resource.data.RemotePresenterData;

import com.couchbase.lite.Attachment;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.mozilla.javascript.Context;

import timber.log.Timber;

@CustomWrap
public class AttachmentsModule {

    /**
     * Request codes given to startActivityForResult. The result handlers use them to tell the
     * script picker from the local one, so the values must stay distinct.
     */
    public static final int REQ_FILES = 73;
    public static final int LOCAL_REQ_FILES = 80;

    public static final int REQ_SHARE = 86;

    /**
     * Callback of the latest shareFiles call, used by onShareSuccess and onShareFail.
     */
    private Callback shareCallback;

    /**
     * Callback of the latest script getFiles call, completed when its result or cancel arrives.
     */
    private Callback filesCallback;
    /**
     * Callback of the latest local getFiles call, stored only when a picker exists.
     */
    private SimpleCallback<List<File>> localCallback;

    /**
     * MIME types of the latest script getFiles call; isValidMimeType filters picked files against
     * them.
     */
    private List<String> mimeTypes;

    private final BaseActivity activity;

    public AttachmentsModule(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only if some activity resolves the same picker intent that getFiles would
     * start; null or empty input returns false without building an intent.
     */
    @ExposeToJs
    public boolean canHandleMimeTypes(List<String> mimeTypes) {
        if (mimeTypes == null || mimeTypes.isEmpty()) {
            return false;
        }

        Intent intent = buildIntent(mimeTypes);
        return intent.resolveActivity(activity.getPackageManager()) != null ? true : false;
    }

    /**
     * Shows a progress dialog, then converts each presenter to a File on an I/O thread and maps
     * the files to content URIs, keeping their order. Back on the main thread it hides the dialog
     * and starts a send chooser under REQ_SHARE. An exception at any step fails the whole share
     * through onError.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void shareFiles(final List<FilePresenter> filePresenters, Callback shareCallback) {
        activity.showProgressDialog();
        // Replaces any earlier share callback, so only the latest share is reported.
        this.shareCallback = shareCallback;
        Observable
                .fromIterable(filePresenters)
                .map(new Function<FilePresenter, File>() {
                    @Override
                    public File apply(FilePresenter filePresenter) throws Exception {
                        // Each origin yields a local file in its own way: file presenters are used
                        // in place, remote ones are downloaded and database ones are copied out of
                        // their attachment.
                        switch (filePresenter.getOrigin()) {
                            case FILE:
                                return filePresenterToFile(filePresenter);
                            case REMOTE:
                                return remotePresenterToFile(filePresenter);
                            case DATABASE:
                                return databasePresenterToFile(filePresenter);
                            default:
                                return null;
                        }
                    }
                })
                .map(new Function<File, Uri>() {
                    @Override
                    public Uri apply(File file) throws Exception {
                        // getUriForFile throws unless this authority matches a FileProvider
                        // declared for the app and the file lies under one of its configured
                        // paths; a throw ends the share in onError.
                        return FileProvider.getUriForFile(activity, "com.weltalia.rational.appstore", file);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<Uri>>() {
                    @Override
                    public void onSuccess(List<Uri> fileUris) {
                        activity.hideProgressDialog();
                        Intent intent;
                        // One URI goes as a single EXTRA_STREAM with ACTION_SEND. Any other count
                        // goes as a list with ACTION_SEND_MULTIPLE; for example, three presenters
                        // give a three-element ArrayList.
                        if (fileUris.size() == 1) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                        } else {
                            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(fileUris));
                        }
                        // A single MIME type, computed by MimeTypeUtils from all presenters, is
                        // set for the whole batch.
                        intent.setType(MimeTypeUtils.generalizeFilePresentersMimeType(filePresenters));

                        // If no app can receive the intent, the share fails instead of opening the
                        // chooser.
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            Timber.e("shareFiles() - No available applications.");
                            onShareFail();
                            return;
                        }
                        // Success is not reported here; the callback hears of it only when
                        // onShareSuccess is called.
                        activity.startActivityForResult(Intent.createChooser(intent, null), REQ_SHARE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        onShareFail();
                        activity.hideProgressDialog();
                    }
                });
    }

    /**
     * Copies a Couchbase attachment into the cache directory under its name, adding an extension
     * through getFullFileName and overwriting any cached file of that name. Any exception is
     * logged and null is returned.
     */
    private File databasePresenterToFile(FilePresenter filePresenter) {
        DatabasePresenterData presenterData = (DatabasePresenterData) filePresenter.getPresenterData();
        DatabaseReadModule readModule = DatabaseConfigurable.INSTANCE.getDbModule(presenterData.databaseName());
        try {
            Attachment attachment = readModule.getAttachment(presenterData.documentId(), presenterData.attachmentId());
            String fullFileName = getFullFileName(filePresenter, attachment.getName());
            File file = new File(activity.getCacheDir(), fullFileName);
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            Source source = Okio.source(attachment.getContent());
            sink.writeAll(source);
            sink.flush();
            sink.close();
            source.close();
            return file;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Downloads through HttpModule and blocks the calling thread, already an I/O worker under
     * shareFiles, until the Single completes. blockingGet rethrows a download error, which ends
     * the share in onError.
     */
    private File remotePresenterToFile(FilePresenter filePresenter) {
        RemotePresenterData presenterData = (RemotePresenterData) filePresenter.getPresenterData();
        return HttpModule.INSTANCE.saveRemoteFile(presenterData)
                .subscribeOn(Schedulers.io())
                .blockingGet();
    }

    /**
     * Appends an extension taken from the presenter's content type when the name has no known MIME type.
     */
    private String getFullFileName(FilePresenter filePresenter, String name) {
        // Example: the name "scan", for which no MIME type is found, with content type "image/png"
        // becomes "scan.png". A name whose type StringUtils finds is kept as it is. A content type
        // that does not split into exactly two parts on "/" adds nothing.
        if (StringUtils.getMimeType(name).isEmpty()) {
            String contentType = filePresenter.getContentType();
            if (contentType.split("/").length == 2) {
                String fileExtension = contentType.split("/")[1];
                name = name + "." + fileExtension;
            }
        }
        return name;
    }

    private File filePresenterToFile(FilePresenter filePresenter) {
        FilePresenterData presenterData = (FilePresenterData) filePresenter.getPresenterData();
        return new File(presenterData.filePath());
    }

    /**
     * Both methods report to the latest share callback and do nothing when none was stored.
     */
    public void onShareSuccess() {
        if (shareCallback != null) {
            JsHelper.successCallback(shareCallback, "");
        }
    }

    public void onShareFail() {
        if (shareCallback != null) {
            JsHelper.failCallback(shareCallback, null);
        }
    }

    /**
     * Method that lets the user pick files of any type.
     * <p>
     * Function that is called locally inside of application.
     */
    public void getFiles(SimpleCallback<List<File>> localCallback) {
        Intent intent = buildIntent(Collections.singletonList("*/*"));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            // The callback is stored only when a picker exists; otherwise onError runs at once and
            // any earlier local callback is kept.
            AttachmentsModule.this.localCallback = localCallback;
            activity.startActivityForResult(Intent.createChooser(intent, null), LOCAL_REQ_FILES);
        } else {
            localCallback.onError();
        }
    }

    /**
     * This method allows to be called from the JS and also from java. Callback can be success callback
     * JS accessible callback containing List of Files as data, or fail callback.
     * <p/>
     * This method will usually receive mimetypes that will need to be fetched.
     * <p/>
     * The fetched files will need to be converted to FilePresenter objects, to be more abstract and easy to handle.
     * <p/>
     * In case a single activity is unable to handle all of the given MIME types, an error is relayed via {@link Callback}
     * <p>
     * Function that can be called from Java and JS.
     *
     * @param mimeTypes MIME types to be distinguished when choosing files. Used in {@link Intent}s when generating a file picker.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void getFiles(List<String> mimeTypes, Callback filesCallback) {
        // Both values are stored before any check, so a later result or cancel under REQ_FILES can
        // use them; even a failing call replaces the previous pair.
        this.filesCallback = filesCallback;
        this.mimeTypes = mimeTypes;
        if (mimeTypes != null && !mimeTypes.isEmpty()) {
            Intent intent = buildIntent(mimeTypes);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(Intent.createChooser(intent, null), REQ_FILES);
            } else {
                Timber.e("Not a single application is able to handle given MIME types ");
                JsHelper.failCallback(filesCallback, null);
            }
        } else {
            Timber.e("MIME types are either null or empty.");
            // Null or empty types take the cancel path, which fails the callback just stored
            // unless it is null.
            onAttachmentsCanceled(REQ_FILES);
        }
    }

    /**
     * Called when file(s) have been received from a picker activity.
     * <p>
     * It result callback is successful, the data parameter of that callback contains a List of
     * {@link co.taltevio.weltalia.resource.FilePresenter} objects.
     *
     * @param requestCode Activity request code used to know from which source are we receiving the callback
     * @param files       The received files.
     */
    public void onAttachmentReceived(int requestCode, final List<File> files) {
        // REQ_FILES results go to the script callback on the JS thread. Every other request code,
        // not only LOCAL_REQ_FILES, goes to localCallback.
        if (requestCode == REQ_FILES) {
            JsHelper.runOnJsThread(new JsRunnable() {
                @Override
                public void runInContext(Context cx) {

                    List<FilePresenter> fileList = new ArrayList<>();

                    // Files that match no requested type are dropped. For example, if only one of
                    // two picked files matches, the callback gets a one-element list; if none
                    // match, it fails.
                    for (File file : files) {
                        if (isValidMimeType(file)) {
                            FilePresenter filePresenter = FilePresenterFactory.createFromFile(file);
                            fileList.add(filePresenter);
                        }
                    }

                    if (fileList.isEmpty()) {
                        JsHelper.failCallback(filesCallback, null);
                    } else {
                        JsHelper.successCallback(filesCallback, fileList);
                    }
                }
            });
        } else {
            localCallback.onSuccess(files);
        }
    }

    /**
     * Returns true when the type derived from the file name matches at least one requested type;
     * |= keeps checking every entry.
     */
    private boolean isValidMimeType(File file) {
        String mimeType = StringUtils.getMimeType(file.getName());
        boolean isValid = false;
        for (String validType : mimeTypes) {
            isValid |= MimeTypeUtils.mimeTypeMatches(validType, mimeType);
        }
        return isValid;
    }

    /**
     * Routes a cancel by request code. REQ_FILES fails the script callback and LOCAL_REQ_FILES
     * calls localCallback.onError. Any other code is ignored, and so is a callback that was never
     * stored.
     */
    public void onAttachmentsCanceled(int requestCode) {
        if (requestCode == REQ_FILES) {
            if (filesCallback != null) {
                JsHelper.failCallback(filesCallback, null);
            }
        }
        if (requestCode == LOCAL_REQ_FILES) {
            if (localCallback != null) {
                Timber.e("Local Attachments canceled.");
                localCallback.onError();
            }
        }
    }

    private Intent buildIntent(List<String> mimeTypes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return buildKitkatIntent(mimeTypes);
        } else {
            return buildPreKitkatIntent(mimeTypes);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Intent buildKitkatIntent(List<String> mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeTypes.size() == 1) {
            intent.setType(mimeTypes.get(0));
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        return intent;
    }

    /**
     * Get-content intent for older platforms: one type is used as it is, while several are merged
     * by generalizeMimeType because setType takes only one.
     */
    private Intent buildPreKitkatIntent(List<String> mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (mimeTypes.size() == 1) {
            intent.setType(mimeTypes.get(0));
        }
        else {
            intent.setType(MimeTypeUtils.generalizeMimeType(mimeTypes));
        }

        return intent;
    }


}
