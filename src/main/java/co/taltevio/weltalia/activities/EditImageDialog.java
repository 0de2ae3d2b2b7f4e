/*
 * Dialog for marking up an image in one of three colours and handing the saved result back to
 * script code. onViewCreated preselects the dark colour, wires up the colour buttons and toolbar,
 * and gives the image view the presenter when its content type starts with "image". Save asks the
 * view for the edited bitmap and writes it to a new file in app storage off the main thread. It
 * then reports a presenter for that file to the callback on the JS thread and dismisses. Closing,
 * or a failed save, dismisses with isUnsuccessfulDismiss set.
 */
package co.taltevio.weltalia.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.dialogs.PresenterPreviewDialog;
import co.taltevio.weltalia.feature.edit_image.EditableFontImageView;
import co.taltevio.weltalia.helpers.FileHelper;
import co.taltevio.weltalia.helpers.ImageHelper;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.mozilla.javascript.Context;

import timber.log.Timber;

public class EditImageDialog extends PresenterPreviewDialog {
    @BindView(R.id.brightColorButton)
    View brightColorButton;

    @BindView(R.id.darkColorButton)
    View darkColorButton;

    @BindView(R.id.editableFontImageView)
    EditableFontImageView editableFontImageView;

    @BindView(R.id.lightColorButton)
    View lightColorButton;

    @BindView(R.id.root)
    View rootView;

    @BindView(com.weltalia.rational.appstore.R.id.toolbar)
    Toolbar toolbar;

    /**
     * Shared by the three colour buttons. It maps the clicked id to a colour resource, marks only
     * that button as activated, and passes the resource id itself to the image view.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int colorId;

            switch (v.getId()) {
                case R.id.brightColorButton:
                    colorId = R.color.color_picker_bright;
                    break;

                case R.id.darkColorButton:
                    colorId = R.color.color_picker_dark;
                    break;

                case R.id.lightColorButton:
                    colorId = R.color.color_picker_light;
                    break;

                // Not reached while initListeners attaches this listener only to the three colour
                // buttons. Otherwise it would pass 0.
                default:
                    colorId = 0;
            }

            // Clearing all three first keeps exactly one button activated.
            resetActivatedState();
            v.setActivated(true);
            editableFontImageView.setColor(colorId);
        }

        private void resetActivatedState() {
            lightColorButton.setActivated(false);
            darkColorButton.setActivated(false);
            brightColorButton.setActivated(false);
        }
    };

    public EditImageDialog(FragmentManager fragmentManager, Callback callback, FilePresenter filePresenter) {
        super(fragmentManager, callback, filePresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_edit_image, container, false);
        // Binds this dialog's fields to the inflated view, and onViewCreated then relies on them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the highlighted button and the drawing colour to the same default before any click.
        darkColorButton.setActivated(true);
        editableFontImageView.setColor(R.color.color_picker_dark);

        initListeners();
        initToolbar();

        // For other content types the view gets no presenter.
        if (filePresenter.getContentType().startsWith("image")) {
            editableFontImageView.setPresenter(filePresenter);
        }
    }

    private void initListeners() {
        darkColorButton.setOnClickListener(colorClickListener);
        brightColorButton.setOnClickListener(colorClickListener);
        lightColorButton.setOnClickListener(colorClickListener);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.inflateMenu(R.menu.activity_edit_image);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.saveAction:
                        // getImage reports its result through a callback. Only a ready bitmap is
                        // saved, and on an error the failure is logged and the dialog stays open.
                        editableFontImageView.getImage(new EditableFontImageView.ImageCallback() {
                            @Override
                            public void onImageReady(Bitmap bitmap) {
                                saveImage(bitmap);
                            }

                            @Override
                            public void onError(Throwable t) {
                                Timber.e(t);
                            }
                        });
                        return true;

                    case R.id.undoAction:
                        editableFontImageView.undo();
                        return true;

                    default:
                        return false;
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss() so it is already in place when the dismissal is
                // handled.
                isUnsuccessfulDismiss = true;
                dismiss();
            }
        });
    }

    private void saveImage(Bitmap bitmap) {
        // The file write runs on the computation scheduler and the outcome is observed on the main
        // thread, where the dialog is dismissed.
        Single.just(bitmap)
                .map(new Function<Bitmap, FilePresenter>() {
                    @Override
                    public FilePresenter apply(Bitmap bitmap) throws Exception {
                        // The name comes from FileHelper with an "image/" argument, and the file
                        // goes in the app's private files directory, so the saved image outlives
                        // the dialog.
                        String fileName = FileHelper.generateFileName("image/");
                        File file = new File(getContext().getFilesDir(), fileName);
                        ImageHelper.saveBitmap(bitmap, file);
                        return FilePresenterFactory.createFromFile(file);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<FilePresenter>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(final FilePresenter filePresenter) {
                        // Rhino ties a Context to its thread, so the success callback is delivered
                        // through runOnJsThread, which supplies the Context for the JS thread.
                        JsHelper.runOnJsThread(new JsRunnable() {
                            @Override
                            public void runInContext(Context cx) {
                                JsHelper.successCallback(callback, filePresenter);
                            }
                        });

                        // A cleared flag marks the dismissal as successful.
                        isUnsuccessfulDismiss = false;
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        // A failed write closes the dialog as unsuccessful, and the callback's
                        // success path is never called.
                        isUnsuccessfulDismiss = true;
                        dismiss();
                    }
                });
    }
}
