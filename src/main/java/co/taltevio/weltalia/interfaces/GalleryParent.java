/*
 * Contract for the host of a file gallery. It receives requests to pick a file, image, video or
 * audio. It is told when presenters are added, selected, removed, cropped, OCR-processed or saved,
 * and it receives scanned barcodes. It also controls dialog dismissal and back navigation. Because
 * it extends GalleryParentProvider, every gallery parent must also be able to supply one.
 */
package co.taltevio.weltalia.interfaces;

import android.support.v4.app.DialogFragment;

import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FilePresenter;

public interface GalleryParent extends GalleryParentProvider {
    void onFileRequested(String croppedFileName);
    void onImageRequested();
    void onVideoRequested();
    void onAudioRequested();
    void onFileAdded(FilePresenter addedPresenter);
    void onImagePresenterAdded(FilePresenter addedPresenter);
    void onVideoPresenterAdded(FilePresenter addedPresenter);
    void onAudioPresenterAdded(FilePresenter addedPresenter);
    void onFilePresenterSelected(FilePresenter selectedPresenter, int pagerPostition);
    void onFilePresenterRemoved(FilePresenter deletedPresenter);
    void dismissCurrentFragment();
    void backPressed();
    void dismissWithDelay(DialogFragment fragment);
    void onCropFinished(FilePresenter croppedPresenter);
    void onBarcodeScanSelected(FilePresenter presenter);
    void onBarcodeScanned(String barcode);
    void onSaveClick(FilePresenter filePresenter, String fileName);
    void onOcrFinished(FilePresenter ocrFile);
    ListItemAdapter getAdapter();
    boolean isShowItemMode();
}
