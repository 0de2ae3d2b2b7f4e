/*
 * Drives a two-option picker in which a container slides horizontally between an image choice on
 * the left and a video choice on the right. The constructor waits until the container has a width.
 * init then sets the travel range to half that width and applies the mode: PHOTO or VIDEO hide the
 * other option and fix the position, while BOTH wires drag, fling, tap and snap handling. Every
 * handler shares scrolledX, which positions the container, decides which option is drawn opaque
 * and decides whether the listener hears image or video. A Builder checks the required views and
 * listener before constructing.
 */
package co.taltevio.weltalia.delegates;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import co.taltevio.weltalia.fragments.ImageVideoRecorderFragment;

public class RecorderPickerAnimator {

    private final View parent;
    private final View scrollableContainer;
    private final View leftView;
    private final View rightView;
    /**
     * Fixed at construction and read on every init call, so setEnabled(true) reapplies the same
     * mode setup.
     */
    private final ImageVideoRecorderFragment.Mode mode;
    private final Context context;
    private final OnSelectionChangedListener selectionChangedListener;

    /**
     * How many pixels the container is shifted left, kept between 0 and maxScrollX by every
     * handler; 0 means the image side and any other value the video side.
     */
    private int scrolledX;

    private static final int MILLIS_IN_SEC = 1000;
    /**
     * Serves both as the fling and snap animation length in milliseconds and, in onFling, as the
     * time window over which fling velocity is turned into distance.
     */
    private static final int ANIMATION_DURATION = 120;
    private static final float ALPHA_SELECTED = 1f;
    private static final float ALPHA_UNSELECTED = .5f;
    /**
     * Halves both drag and fling distances, so the container moves at half the finger's speed.
     */
    private static final double SCROLL_MULTIPLIER = .5f;
    /**
     * Half the container width, recomputed on each init; its own midpoint, maxScrollX / 2, is the
     * threshold between the two options.
     */
    private int maxScrollX;

    public RecorderPickerAnimator(
            final Context context,
            final View parent,
            final View scrollableContainer,
            final View leftView,
            final View rightView,
            final ImageVideoRecorderFragment.Mode mode,
            final OnSelectionChangedListener selectionChangedListener) {
        this.context = context;
        this.parent = parent;
        this.scrollableContainer = scrollableContainer;
        this.leftView = leftView;
        this.rightView = rightView;
        this.selectionChangedListener = selectionChangedListener;
        this.mode = mode;

        // A width of 0 means the container has not been laid out yet, so maxScrollX would be 0.
        // init is postponed to the first layout pass that yields a positive width, and the
        // listener removes itself so this path runs init once.
        if (scrollableContainer.getWidth() == 0) {
            scrollableContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (scrollableContainer.getWidth() > 0) {
                        scrollableContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        init();
                    }
                }
            });
        } else {
            init();
        }
    }

    /**
     * Enabling reruns the whole init for the current mode, which sends the selection to the
     * listener again and, in BOTH mode, installs a fresh gesture detector and listeners. Disabling
     * only detaches the touch and click listeners and leaves the position as it is.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            init();
        } else {
            removeListeners();
        }
    }

    private void removeListeners() {
        parent.setOnTouchListener(null);
        leftView.setOnClickListener(null);
        rightView.setOnClickListener(null);
    }

    /**
     * Example: a 600 px wide container gives maxScrollX 300 and a threshold of 150; scrolledX 151
     * makes the right view opaque, while 150 or less keeps the left view opaque.
     */
    private void updateViewAlpha() {
        if (scrolledX > maxScrollX / 2) {
            rightView.setAlpha(ALPHA_SELECTED);
            leftView.setAlpha(ALPHA_UNSELECTED);
        } else {
            leftView.setAlpha(ALPHA_SELECTED);
            rightView.setAlpha(ALPHA_UNSELECTED);
        }
    }

    /**
     * Needed after relative moves from drag or fling; with maxScrollX 300, a value of -20 becomes
     * 0 and 340 becomes 300.
     */
    private void ensureScrolledXWithinBounds() {
        scrolledX = Math.max(0, scrolledX);
        scrolledX = Math.min(maxScrollX, scrolledX);
    }

    private void init() {
        // Integer division, so a 601 px container also gives 300.
        maxScrollX = scrollableContainer.getWidth() / 2;
        switch (mode) {
            case PHOTO:
                initImageState();
                break;
            case VIDEO:
                initVideoState();
                break;
            case BOTH:
                initBothState();
                break;
            default:
                throw new IllegalStateException("Invalid Mode = [" + mode.name() + "]");
        }
    }

    private void initVideoState() {
        leftView.setVisibility(View.INVISIBLE);
        // Moves the container to the fully scrolled position before any touch so it matches
        // scrolledX, which drives the alpha and the video selection sent next.
        scrollableContainer.setTranslationX(-maxScrollX);
        scrolledX = maxScrollX;
        updateViewAlpha();
        dispatchSelectionEvent();
    }

    private void initImageState() {
        // PHOTO never changes scrolledX from its initial 0, so the left option is drawn selected
        // and the listener hears onImageSelected.
        rightView.setVisibility(View.INVISIBLE);
        updateViewAlpha();
        dispatchSelectionEvent();
    }

    private void initBothState() {
        // The detector only turns raw touches into scroll and fling callbacks; the final snap to
        // one side happens in the touch listener below.
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises scrolledX and
                // slides the container left. The compound assignment truncates to int: from 10, a
                // distanceX of 9 adds 4.5 and gives 14.
                scrolledX += distanceX * SCROLL_MULTIPLIER;
                ensureScrolledXWithinBounds();
                updateViewAlpha();
                // Zero duration makes the container follow the finger without lag.
                scrollableContainer.animate().setDuration(0).translationX(-scrolledX).start();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Projects the fling as the distance covered in ANIMATION_DURATION at the given
                // velocity, halved. A leftward fling of -2000 px/s gives 2000 * 120 / 1000 * 0.5 =
                // 120 px added to scrolledX.
                scrolledX += -velocityX * ANIMATION_DURATION / MILLIS_IN_SEC * SCROLL_MULTIPLIER;
                ensureScrolledXWithinBounds();
                updateViewAlpha();
                scrollableContainer.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(ANIMATION_DURATION)
                        .translationX(-scrolledX)
                        .start();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return super.onSingleTapUp(event);
            }

            @Override
            public boolean onDown(MotionEvent event) {
                // Has to return true otherwise other down,up,scroll events aren't triggered
                return true;
            }
        });
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector runs first, so a fling that ends with this ACTION_UP has already
                // moved scrolledX before the snap below picks a side; a quick flick can therefore
                // cross the midpoint.
                detector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Snaps to the nearest end. With maxScrollX 300, a release at 151 goes to 300
                    // (video) and one at 150 goes to 0 (image). The selection is dispatched only
                    // on release, never during the drag.
                    scrolledX = scrolledX > maxScrollX / 2 ? maxScrollX : 0;
                    updateViewAlpha();
                    scrollableContainer.animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(ANIMATION_DURATION)
                            .translationX(-scrolledX)
                            .start();
                    dispatchSelectionEvent();
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the left option jumps straight to the image end, whatever the current
                // drag position.
                scrolledX = 0;
                updateViewAlpha();
                scrollableContainer.animate().setInterpolator(new DecelerateInterpolator())
                        .setDuration(ANIMATION_DURATION)
                        .translationX(-scrolledX)
                        .start();
                dispatchSelectionEvent();
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrolledX = maxScrollX;
                updateViewAlpha();
                scrollableContainer.animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(ANIMATION_DURATION)
                        .translationX(-scrolledX)
                        .start();
                dispatchSelectionEvent();
            }
        });
    }

    /**
     * The side is read only from scrolledX, so callers leave it at an endpoint first; any value
     * other than 0 counts as video.
     */
    private void dispatchSelectionEvent() {
        if (selectionChangedListener != null) {
            if (scrolledX == 0) {
                selectionChangedListener.onImageSelected();
            } else {
                selectionChangedListener.onVideoSelected();
            }
        }
    }

    public interface OnSelectionChangedListener {
        void onImageSelected();

        void onVideoSelected();
    }

    /**
     * Collects the constructor arguments; mode defaults to BOTH, so the picker is interactive
     * unless mode() is called.
     */
    public static class Builder {
        Context context;
        View parent;
        View scrollableContainer;
        View leftView;
        View rightView;
        ImageVideoRecorderFragment.Mode mode = ImageVideoRecorderFragment.Mode.BOTH;
        OnSelectionChangedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder parent(View parent) {
            this.parent = parent;
            return this;
        }

        public Builder scrollableContainer(View scrollableContainer) {
            this.scrollableContainer = scrollableContainer;
            return this;
        }

        public Builder leftView(View leftView) {
            this.leftView = leftView;
            return this;
        }

        public Builder rightView(View rightView) {
            this.rightView = rightView;
            return this;
        }

        public Builder onSelectionChangedListener(OnSelectionChangedListener listener) {
            this.listener = listener;
            return this;
        }

        public RecorderPickerAnimator build() {
            ensureDataSet();

            return new RecorderPickerAnimator(context, parent, scrollableContainer, leftView, rightView, mode, listener);
        }

        /**
         * Checks every required value before failing, so one exception lists all missing builder
         * fields, one per line; mode is not checked.
         */
        private void ensureDataSet() {
            final StringBuilder errorMsg = new StringBuilder();
            if (context == null) appendError(errorMsg, "context");
            if (parent == null) appendError(errorMsg, "parent");
            if (scrollableContainer == null) {
                appendError(errorMsg, "scrollableContainer");
            }
            if (leftView == null) {
                appendError(errorMsg, "leftView");
            }
            if (rightView == null) {
                appendError(errorMsg, "rightView");
            }
            if (listener == null) {
                appendError(errorMsg, "onSelectionChangedListener");
            }
            if (!errorMsg.toString().isEmpty()) {
                throw new IllegalArgumentException(errorMsg.toString());
            }
        }

        private void appendError(StringBuilder errorMsg, String source) {
            errorMsg.append("RecorderPickerAnimator builder '").append(source).append("' is null! Can't build object.\n");
        }

        public Builder mode(ImageVideoRecorderFragment.Mode mode) {
            this.mode = mode;
            return this;
        }
    }
}
