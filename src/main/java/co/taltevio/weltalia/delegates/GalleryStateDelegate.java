/*
 * Holds the gallery screen's current GalleryFragment.State and moves it forward on back presses,
 * media requests and added or selected items, sometimes asking the GalleryParent to dismiss the
 * current fragment, request an image or go back. Each event method switches on the current state.
 * An event in a state it does not handle leaves the state unchanged and, except in
 * onAudioPresenterAdded, is logged through logError. States come in a GALLERY_MODE family and an
 * ADD_MODE family.
 */
package co.taltevio.weltalia.delegates;

import android.support.annotation.NonNull;

import co.taltevio.weltalia.fragments.GalleryFragment;
import co.taltevio.weltalia.interfaces.GalleryParent;

import timber.log.Timber;

/**
 * Actions in gallery fragment view are complicated.
 * This delegate should help with this problem.
 * It's meant for managing state and simplifies fragments.
 *
 */

public class GalleryStateDelegate {

    /**
     * Takes two arguments: the name of the event method, then the state's name.
     */
    public static final String ERROR_STRING_FORMAT = "Something is bad in state machine! %s state = %s";

    @NonNull
    private final GalleryParent galleryParent;

    /**
     * Set by the constructor, then changed only by the event methods below.
     */
    @NonNull
    private GalleryFragment.State state;

    public GalleryStateDelegate(@NonNull GalleryParent galleryParent, @NonNull GalleryFragment.State state) {
        this.galleryParent = galleryParent;
        this.state = state;
    }

    @NonNull
    public GalleryFragment.State getState() {
        return state;
    }

    /**
     * Returns true when this delegate handled the back press and false to leave it to the caller.
     * Example: GALLERY_MODE_SHOW_ITEM becomes GALLERY_MODE_LIST, the fragment is dismissed, and
     * true is returned.
     */
    public boolean onBackPressed() {
        boolean backPressed;

        switch (state) {
            case ADD_MODE_PREVIEW_PHOTO:
                backPressed = true;
                // The state changes before the parent is called, so if the parent routes into
                // onImageRequested here, it finds a take-photo state and does nothing.
                state = GalleryFragment.State.ADD_MODE_TAKE_PHOTO;

                galleryParent.onImageRequested();
                break;

            case GALLERY_MODE_TAKE_PHOTO:
            case GALLERY_MODE_ADD_ITEM:
            case GALLERY_MODE_SHOW_ITEM:
                backPressed = true;
                state = GalleryFragment.State.GALLERY_MODE_LIST;

                galleryParent.dismissCurrentFragment();
                break;

            case GALLERY_MODE_PREVIEW_PHOTO:
                backPressed = true;
                state = GalleryFragment.State.GALLERY_MODE_TAKE_PHOTO;

                galleryParent.onImageRequested();
                break;

            case ADD_MODE_ADD_ITEM:
            case ADD_MODE_TAKE_PHOTO:
            case ITEM_MODE_SHOW_ITEM:
            case GALLERY_MODE_LIST:
                backPressed = false;
                break;

            // Reached only by states not listed above; back handling is then left to the caller.
            default:
                backPressed = false;
                logError("onBackPressed");
                break;
        }

        return backPressed;
    }

    public void onVideoPresenterAdded() {
        switch (state) {
            case GALLERY_MODE_ADD_ITEM:
                state = GalleryFragment.State.GALLERY_MODE_LIST;

                galleryParent.dismissCurrentFragment();
                break;

            case ADD_MODE_ADD_ITEM:
                // In add mode the state stays as it is; the fragment is dismissed and the parent
                // goes back.
                galleryParent.dismissCurrentFragment();

                galleryParent.backPressed();
                break;

            default:
                logError("onVideoPresenterAdded");
                break;
        }
    }

    /**
     * Only moves a preview back to its take-photo state. Take-photo states are accepted without
     * change, so repeated requests are harmless.
     */
    public void onImageRequested() {
        switch (state) {
            case ADD_MODE_TAKE_PHOTO:
                break;

            case ADD_MODE_PREVIEW_PHOTO:
                state = GalleryFragment.State.ADD_MODE_TAKE_PHOTO;
                break;

            case GALLERY_MODE_TAKE_PHOTO:
                break;

            case GALLERY_MODE_PREVIEW_PHOTO:
                state = GalleryFragment.State.GALLERY_MODE_TAKE_PHOTO;
                break;

            default:
                logError("onImageRequested");
                break;
        }
    }

    /**
     * In add mode the parent goes back; in the list nothing changes.
     */
    public void onFileAdded() {
        switch (state) {
            case ADD_MODE_ADD_ITEM:
                galleryParent.backPressed();
                break;

            case GALLERY_MODE_LIST:
                break;

            default:
                logError("onFileAdded");
                break;
        }
    }

    /**
     * A new picture moves each mode's take-photo state to its preview state.
     */
    public void onImagePresenterAdded() {
        switch (state) {
            case GALLERY_MODE_TAKE_PHOTO:
                state = GalleryFragment.State.GALLERY_MODE_PREVIEW_PHOTO;
                break;

            case ADD_MODE_TAKE_PHOTO:
                state = GalleryFragment.State.ADD_MODE_PREVIEW_PHOTO;
                break;

            default:
                logError("onImagePresenterAdded");
                break;
        }
    }

    /**
     * Opening audio from the list enters GALLERY_MODE_ADD_ITEM; in ADD_MODE_ADD_ITEM it is already
     * there.
     */
    public void onAudioRequested() {
        switch (state) {
            case ADD_MODE_ADD_ITEM:
                break;
            case GALLERY_MODE_LIST:
                state = GalleryFragment.State.GALLERY_MODE_ADD_ITEM;
                break;

            default:
                logError("onAudioRequested");
                break;
        }
    }

    /**
     * Same transitions as onAudioRequested.
     */
    public void onVideoRequested() {
        switch (state) {
            case ADD_MODE_ADD_ITEM:
                break;

            case GALLERY_MODE_LIST:
                state = GalleryFragment.State.GALLERY_MODE_ADD_ITEM;
                break;

            default:
                logError("onVideoRequested");
                break;
        }
    }

    public void onSaveClick() {
        switch (state) {
            case GALLERY_MODE_PREVIEW_PHOTO:
                galleryParent.dismissCurrentFragment();
                state = GalleryFragment.State.GALLERY_MODE_LIST;
                break;

            case ADD_MODE_PREVIEW_PHOTO:
                galleryParent.dismissCurrentFragment();
                // Trace: the state becomes ADD_MODE_TAKE_PHOTO, so the following onBackPressed
                // returns false and changes nothing. The net effect is the dismissal plus this
                // state change.
                state = GalleryFragment.State.ADD_MODE_TAKE_PHOTO;

                onBackPressed();
                break;

            default:
                logError("onSaveClick");
                break;
        }
    }

    public void onAudioPresenterAdded() {
        switch (state) {
            case GALLERY_MODE_ADD_ITEM:
                state = GalleryFragment.State.GALLERY_MODE_LIST;

                galleryParent.dismissCurrentFragment();
                break;

            case ADD_MODE_ADD_ITEM:
                galleryParent.backPressed();
                break;

            default:
                // Unlike the other event methods, unexpected states are ignored without logging.
                break;
        }
    }

    public void onFilePresenterSelected() {
        switch (state) {
            case GALLERY_MODE_LIST:
                state = GalleryFragment.State.GALLERY_MODE_SHOW_ITEM;
                break;

            default:
                logError("onFilePresenterSelected");
                break;
        }
    }

    private void logError(String fromWhere) {
        Timber.e(ERROR_STRING_FORMAT, fromWhere, state.name());
    }
}
