/*
 * Shows one item of the parent gallery's adapter, chosen by the index argument, either as a single
 * presenter fragment or as a swipeable pager over the whole adapter. newInstance packs the index
 * and actions into arguments, onCreate reads them back, and onCreateView binds views, fetches the
 * GalleryParent from the parent fragment and picks the mode through isShowItemMode. The same
 * GalleryParent is handed on to child fragments through GalleryParentProvider, and the back key of
 * the dialog is routed to it.
 */
package co.taltevio.weltalia.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.adapters.GalleryViewPagerAdapter;
import co.taltevio.weltalia.custom.GalleryActions;
import co.taltevio.weltalia.interfaces.GalleryParent;
import co.taltevio.weltalia.interfaces.GalleryParentProvider;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.resource.FilePresenter;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;

@CustomWrap
public class FilePresenterDetailsFragment extends BaseFragment implements GalleryParentProvider {

    public static final String TAG = "file presenter details tag";
    public static final String KEY_INDEX = "file presenter index";
    private static final String KEY_ACTIONS = "actions key";

    private GalleryActions actions;
    private GalleryParent galleryParent;
    private GalleryViewPagerAdapter galleryViewPagerAdapter;
    /**
     * Holds -1 when the arguments carry no index, since onCreate reads it with that default.
     */
    private int index;
    private FilePresenter filePresenter;

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.presenter_container)
    ViewGroup presenterContainer;

    /**
     * onCreate reads both values from these arguments without a null check, so the fragment has to
     * be built here; arguments are kept by the framework across recreation.
     */
    public static FilePresenterDetailsFragment newInstance(int index, GalleryActions actions) {
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        args.putParcelable(KEY_ACTIONS, actions);
        FilePresenterDetailsFragment fragment = new FilePresenterDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is always consumed; the gallery handles it once the key is released.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        galleryParent.backPressed();
                    }
                    return true;
                }
                // Keys other than back return false so the dialog handles them as usual.
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actions = getArguments().getParcelable(KEY_ACTIONS);
        index = getArguments().getInt(KEY_INDEX, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, layout);
        // Must run before any use of galleryParent below; it throws IllegalStateException when the
        // parent fragment is not a provider.
        initGalleryParent();

        if (galleryParent.isShowItemMode()) {
            // Single-item mode hides the pager and shows only the presenter container.
            filePresenter = (FilePresenter) galleryParent.getAdapter().getItem(index);

            viewPager.setVisibility(View.GONE);
            // After recreation the child fragment manager restores the earlier presenter itself,
            // so adding only when the container is empty avoids stacking a second one.
            if (getChildFragmentManager().findFragmentById(R.id.presenter_container) == null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.presenter_container, getPresenterFragment())
                        .commit();
            }

        } else {
            presenterContainer.setVisibility(View.GONE);

            ListItemAdapter adapter = galleryParent.getAdapter();
            filePresenter = (FilePresenter) adapter.getItem(index);

            // The pager gets the child fragment manager, so its pages are nested under this
            // fragment, and it shares the gallery's adapter and actions.
            galleryViewPagerAdapter = new GalleryViewPagerAdapter(getChildFragmentManager(), adapter, actions);
            viewPager.setAdapter(galleryViewPagerAdapter);
            // Opens the pager on the requested item rather than on the first page.
            viewPager.setCurrentItem(index);
        }

        return layout;
    }

    /**
     * Lets nested presenter fragments and pager pages reach the gallery by asking this fragment,
     * which in turn got it from its own parent.
     */
    @Override
    public GalleryParent provideGalleryParent() {
        return galleryParent;
    }

    /**
     * A fragment with no parent fails the instanceof test, so it throws here as well.
     */
    public void initGalleryParent() {
        if (getParentFragment() instanceof GalleryParentProvider) {
            galleryParent = ((GalleryParentProvider) getParentFragment()).provideGalleryParent();
        } else {
            throw new IllegalStateException("The parent fragment needs to implement GalleryFragmentListener!");
        }
    }

    private Fragment getPresenterFragment() {
        String mimeType = filePresenter.getMimeType();
        // Chosen by MIME type prefix: "image/png" gives ImageDisplayFragment, "audio/mpeg" gives
        // AudioPlayerFragment, and a type such as "application/pdf" matches no prefix and falls
        // through to FallbackDisplayFragment.
        if (mimeType.startsWith("image/")) {
            return ImageDisplayFragment.newInstance(filePresenter, actions, false);
        } else if (mimeType.startsWith("video/")) {
            return VideoPlayerFragment.newInstance(filePresenter, actions);
        } else if (mimeType.startsWith("audio/")) {
            return AudioPlayerFragment.newInstance(filePresenter, actions);
        } else {
            return FallbackDisplayFragment.newInstance(filePresenter, actions);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_file_presenter_details;
    }
}
