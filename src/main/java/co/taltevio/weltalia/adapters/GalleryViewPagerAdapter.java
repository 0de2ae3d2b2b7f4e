/*
 * A pager adapter that shows one page per item of a script-backed list adapter. It picks a display
 * fragment from the item's MIME type. The page count comes from the adapter on every call, and
 * each fragment gets the shared gallery actions. FragmentStatePagerAdapter keeps nearby pages
 * alive and saves the state of pages that go out of range.
 */
package co.taltevio.weltalia.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.fragments.AudioPlayerFragment;
import co.taltevio.weltalia.fragments.FallbackDisplayFragment;
import co.taltevio.weltalia.fragments.ImageDisplayFragment;
import co.taltevio.weltalia.fragments.VideoPlayerFragment;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FilePresenter;

public class GalleryViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ListItemAdapter jsFilePresenterAdapter;

    private final GalleryActions galleryActions;

    public GalleryViewPagerAdapter(FragmentManager fm, ListItemAdapter jsFilePresenterAdapter, GalleryActions galleryActions) {
        super(fm);
        this.jsFilePresenterAdapter = jsFilePresenterAdapter;
        this.galleryActions = galleryActions;
    }

    @Override
    public Fragment getItem(int position) {
        // Every item of the adapter must be a FilePresenter with a non-null MIME type.
        FilePresenter file = (FilePresenter) jsFilePresenterAdapter.getItem(position);
        String type = file.getMimeType();
        // Matching is by case-sensitive prefix, checked as image, then audio, then video.
        // "image/png" gets the image page, while "application/pdf" and "Image/png" get the
        // fallback page.
        if (type.startsWith("image")) {
            return ImageDisplayFragment.newInstance(file, galleryActions, false);
        } else if (type.startsWith("audio")) {
            return AudioPlayerFragment.newInstance(file, galleryActions);
        } else if (type.startsWith("video")) {
            return  VideoPlayerFragment.newInstance(file, galleryActions);
        } else {
            return FallbackDisplayFragment.newInstance(file, galleryActions);
        }
    }

    @Override
    public int getCount() {
        return jsFilePresenterAdapter.getCount();
    }

}
