/*
 * Creates the app's dialogs from one activity, and each public method is annotated for script
 * exposure in the run-on-UI-thread style. Preview dialogs are chosen by MIME type prefix. When the
 * presenter's type is not yet known, it is worked out and cached on the presenter.
 */
package co.taltevio.weltalia.dialogs;

import android.support.v7.app.AppCompatActivity;

import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.activities.EditImageDialog;
import co.taltevio.weltalia.custom.views.AttachmentsPopupContainer;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.resource.FilePresenter;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;

@CustomWrap
public class DialogFactory {

    /**
     * Supplies the support FragmentManager passed to each dialog; createAttachmentsDialogInstance
     * also requires it to be a BaseActivity, or the cast fails.
     */
    private AppCompatActivity activity;

    public DialogFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public AttachmentsPopupContainer createAttachmentsDialogInstance(List<String> attachmentUrls, Callback callback) {
        return new AttachmentsPopupContainer((BaseActivity) activity, attachmentUrls, callback);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public WeltaliaDialog createInstance(Callback callback) {
        return new WeltaliaDialog(activity.getSupportFragmentManager(), callback);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public PresenterCropDialog createPresenterCropInstance(Callback callback, FilePresenter filePresenter) {
        return new PresenterCropDialog(activity.getSupportFragmentManager(), callback, filePresenter);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public EditImageDialog createPresenterDrawInstance(Callback callback, FilePresenter filePresenter) {
        return new EditImageDialog(activity.getSupportFragmentManager(), callback, filePresenter);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public PresenterPreviewDialog createPresenterPreviewInstance(Callback callback, FilePresenter filePresenter) {
        String mimeType;

        if (StringUtils.isNotEmpty(filePresenter.getMimeType())) {
            return createPreviewDialog(filePresenter.getMimeType(), callback, filePresenter);
        }
        // blockingGet waits on the calling thread until extraction completes. Storing the result
        // on the presenter lets later calls for the same presenter take the early return above.
        mimeType = filePresenter.extractMimeType().blockingGet();
        filePresenter.setMimeType(mimeType);
        return createPreviewDialog(mimeType, callback, filePresenter);
    }

    /**
     * Only the prefix is compared, so 'audio/mpeg' opens the audio dialog and 'application/pdf'
     * the fallback. startsWith is case-sensitive, so 'Image/png' would also fall through to the
     * fallback.
     */
    private PresenterPreviewDialog createPreviewDialog(final String mimeType, final Callback callback, final FilePresenter filePresenter) {
        if (mimeType.startsWith("image")) {
            return new ImagePresenterPreviewDialog(activity.getSupportFragmentManager(), callback, filePresenter);
        }
        if (mimeType.startsWith("video")) {
            return new VideoPresenterPreviewDialog(activity.getSupportFragmentManager(), callback, filePresenter);
        }
        if (mimeType.startsWith("audio")) {
            return new AudioPresenterPreviewDialog(activity.getSupportFragmentManager(), callback, filePresenter);
        }
        return new FallbackPresenterPreviewDialog(activity.getSupportFragmentManager(), callback, filePresenter);
    }
}
