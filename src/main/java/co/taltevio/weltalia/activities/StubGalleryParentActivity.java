/*
 * An activity that meets the GalleryParent and PermissionHandler contracts without acting on them.
 * It can be passed wherever such a parent is required. Void callbacks return at once and queries
 * return fixed answers. provideGalleryParent returns the activity itself, so both interfaces
 * resolve to one object.
 */
package co.taltevio.weltalia.activities;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.PermissionConsumer;
import co.taltevio.weltalia.interfaces.PermissionHandler;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FilePresenter;

// Gallery parent whose callbacks all do nothing; a PermissionHandler too, as the cards it hosts
// need (permission requests are dropped).
public class StubGalleryParentActivity extends AppCompatActivity implements GalleryParent, PermissionHandler {
    @Override
    public void requestPermission(String permission, PermissionConsumer consumer) {
    }

    @Override
    public void onFileRequested(String type) {
    }

    @Override
    public void onImageRequested() {
    }

    @Override
    public void onAudioRequested() {
    }

    @Override
    public void onVideoRequested() {
    }

    @Override
    public void onOcrFinished(FilePresenter file) {
    }

    @Override
    public void onCropFinished(FilePresenter file) {
    }

    @Override
    public void onFileAdded(final FilePresenter file) {
    }

    @Override
    public void onImagePresenterAdded(FilePresenter file) {
    }

    @Override
    public void onAudioPresenterAdded(FilePresenter file) {
    }

    @Override
    public void onVideoPresenterAdded(FilePresenter file) {
    }

    @Override
    public void onSaveClick(FilePresenter filePresenter, String path) {
    }

    @Override
    public ListItemAdapter getAdapter() {
        // Callers that ask for the adapter get null, so they must handle having no list.
        return null;
    }

    @Override
    public void onFilePresenterSelected(FilePresenter filePresenter, int position) {
    }

    @Override
    public void onFilePresenterRemoved(FilePresenter filePresenter) {
    }

    @Override
    public void backPressed() {
    }

    @Override
    public void dismissCurrentFragment() {
    }

    @Override
    public void dismissWithDelay(DialogFragment fragment) {
    }

    @Override
    public boolean isShowItemMode() {
        // Always reports that item mode is off.
        return false;
    }

    @Override
    public void onBarcodeScanned(String barcode) {
    }

    @Override
    public GalleryParent provideGalleryParent() {
        // A permission handler asked for its gallery parent hands back this same stub, so gallery
        // callbacks land in the empty methods above.
        return this;
    }

    @Override
    public void onBarcodeScanSelected(FilePresenter filePresenter) {

    }
}
