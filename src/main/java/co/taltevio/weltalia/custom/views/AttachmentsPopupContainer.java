/*
 * Builds a full-window overlay that offers ways to pick an attachment for a set of MIME types.
 * show works on the UI thread and decides which options apply: camera for image or video types,
 * audio for audio types, and the system picker when the attachments module can handle the types.
 * It then inflates the overlay into the activity's decor view, or fails the callback at once if no
 * option applies. Clicking an option reports the choice or starts the system picker through the
 * callback, then removes the overlay. Tapping the empty area fails the callback. Once laid out,
 * the content slides up and the overlay fades in.
 */
package co.taltevio.weltalia.custom.views;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.interfaces.js.Callback;
import co.taltevio.weltalia.jsexposed.AttachmentsModule;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class AttachmentsPopupContainer extends LinearLayout {

    /**
     * Fixed view id given to the overlay in inflateView.
     */
    public static final int ID = 1878;

    private final FrameLayout rootContainer;

    private final List<String> mimeTypes;

    private final AttachmentsModule attachmentsModule;

    private final Callback callback;

    @BindView(R.id.audioRecorderView)
    View audioRecorderView;
    @BindView(R.id.contentContainer)
    View contentContainer;
    @BindView(R.id.emptyView)
    View emptyView;
    @BindView(R.id.imageVideoRecorderView)
    View imageVideoRecorderView;
    @BindView(R.id.systemView)
    View systemView;

    public AttachmentsPopupContainer(BaseActivity baseActivity, List<String> mimeTypes,
                                     Callback callback) {
        super(baseActivity);
        // Casts the activity's decor view to a FrameLayout; the overlay is added to it and removed
        // from it.
        rootContainer = (FrameLayout) baseActivity.getWindow().getDecorView();
        this.mimeTypes = mimeTypes;
        this.attachmentsModule = baseActivity.getAttachmentsModule();
        this.callback = callback;
    }

    public void show() {
        JsHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Option> options = new ArrayList<>();

                if (containsMimeType(mimeTypes, "image") || containsMimeType(mimeTypes, "video")) {
                    options.add(Option.CAMERA);
                }
                if (containsMimeType(mimeTypes, "audio")) {
                    options.add(Option.AUDIO);
                }
                if (attachmentsModule.canHandleMimeTypes(mimeTypes)) {
                    options.add(Option.SYSTEM);
                }

                if (!options.isEmpty()) {
                    inflateView(options);
                } else {
                    // no options to handle filtering
                    JsHelper.failCallback(callback, null);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Moves the content down by its own height, then animates it back up over 200 ms, so it
        // slides in from the bottom.
        contentContainer.setTranslationY(contentContainer.getMeasuredHeight());
        contentContainer.animate().translationYBy(-contentContainer.getMeasuredHeight()).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();

        setAlpha(0);
        animate().alpha(1).setDuration(200).start();
    }

    private boolean containsMimeType(List<String> mimeTypes, String type) {
        for (String mime : mimeTypes) {
            if (mime.startsWith("*") || mime.startsWith(type)) {
                return true;
            }
        }

        return false;
    }

    private void hide() {
        rootContainer.removeView(this);
    }

    private void inflateView(List<Option> options) {
        // Inflation must come before ButterKnife.bind, which needs the child views to exist.
        inflate(getContext(), R.layout.attachments_view, this);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent_black_65));
        setId(ID);
        setOrientation(VERTICAL);
        setClickable(true);

        ButterKnife.bind(this);

        // setup image and video recorder view
        setupView(imageVideoRecorderView, options.contains(Option.CAMERA), new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string result tells the caller that the camera option was picked; the
                // overlay is then removed.
                JsHelper.successCallback(callback, "OWN_CAMERA");
                rootContainer.removeView(AttachmentsPopupContainer.this);
            }
        });

        // setup audio recorder view
        setupView(audioRecorderView, options.contains(Option.AUDIO), new OnClickListener() {
            @Override
            public void onClick(View view) {
                JsHelper.successCallback(callback, "OWN_AUDIO");
                rootContainer.removeView(AttachmentsPopupContainer.this);
            }
        });

        // setup system view
        setupView(systemView, options.contains(Option.SYSTEM), new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The module handles the callback from here, and the overlay closes right away.
                attachmentsModule.getFiles(mimeTypes, callback);
                rootContainer.removeView(AttachmentsPopupContainer.this);
            }
        });

        // setup empty view
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                JsHelper.failCallback(callback, null);
            }
        });

        // if we can handle insets make sure we pad any bottom insets up so our content is always visible
        if (Build.VERSION.SDK_INT >= 20) {
            ViewCompat.setOnApplyWindowInsetsListener(rootContainer, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // The bottom inset is consumed here as padding and passed on as zero, so it is
                    // not applied twice.
                    int bottomMargin = insets.getSystemWindowInsetBottom();
                    setPadding(0, 0, 0, bottomMargin);
                    return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), 0);
                }
            });

            ViewCompat.requestApplyInsets(rootContainer);
        }

        // show view
        rootContainer.addView(this);
    }

    private void setupView(View view, boolean visible, OnClickListener listener) {
        // Uses GONE rather than INVISIBLE, so unavailable options take no space.
        view.setVisibility(visible ? VISIBLE : GONE);
        view.setOnClickListener(listener);
    }

    private enum Option {
        CAMERA,
        AUDIO,
        SYSTEM
    }
}
