/*
 * Drives a progress overlay made of a container view, a spinning loader and an optional text line.
 * Scripts configure the text and a set of event names through the UI-thread exposed methods, and
 * onEvent shows the overlay when one of those names fires. The shown flag and text are kept even
 * before setup, but views change only after setup has supplied the container, which also pushes
 * any earlier text to the screen.
 */
package co.taltevio.weltalia.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.view.View;
import android.widget.TextView;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.interfaces.LocalProgress;
import co.taltevio.weltalia.interfaces.ProgressListener;

import com.pnikosis.materialishprogress.ProgressWheel;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.List;
import java.util.Set;

@CustomWrap
public class LocalProgressImpl implements LocalProgress {

    private boolean shown = false;

    /**
     * Event names that trigger show from onEvent; an empty set means onEvent never shows the
     * overlay.
     */
    private Set<String> shownOn = new ArraySet<>();

    private String text = "";

    private View progressContainer;

    private ProgressWheel loader;

    private TextView progressTextView;

    private ProgressListener progressListener;

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public Object getShownOn() {
        return shownOn;
    }

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public Object getText() {
        return text;
    }

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void hide() {
        shown = false;

        if (progressContainer != null) {
            if (progressListener != null) {
                progressListener.onHide();
            }

            progressContainer.setVisibility(View.GONE);
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void onEvent(String eventName) {
        if (shownOn.contains(eventName)) {
            show();
        }
    }

    /**
     * Reads the text and shownOn keys; a null configuration passes null to both setters, which
     * leaves shownOn empty.
     */
    public void setConfig(@Nullable Configuration conf) {
        setText(conf != null ? conf.get("text") : null);
        setShownOn(conf != null ? conf.get("shownOn") : null);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setShownOn(@Nullable Object shownOn) {
        // Always starts a new set, so any value that is not a List, including null or a single
        // string, clears every trigger; duplicate names collapse into one.
        this.shownOn = new ArraySet<>();

        if (shownOn instanceof List) {
            for (Object s : (List) shownOn) {
                this.shownOn.add(ConversionUtils.jsObjectToString(s, ""));
            }
        }
    }

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setText(@Nullable Object text) {
        this.text = ConversionUtils.jsObjectToString(text, "");
        displayProgressText();
    }

    public void setup(@NonNull View progressContainer) {
        this.progressContainer = progressContainer;

        // Both lookups expect the container's layout to hold these ids; the loader and text colour
        // methods rely on setup having run.
        this.progressTextView = (TextView) this.progressContainer.findViewById(R.id.progressTextView);
        this.loader = (ProgressWheel) this.progressContainer.findViewById(R.id.loader);

        displayProgressText();
    }

    private void displayProgressText() {
        if (progressTextView != null) {
            progressTextView.setText(text);
            // Empty text hides the line entirely rather than leaving a blank gap.
            progressTextView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void show() {
        shown = true;

        if (progressContainer != null) {
            if (progressListener != null) {
                // The listener hears onShow before the container becomes visible, and only when a
                // container exists.
                progressListener.onShow();
            }

            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLoaderColor() {
        return loader.getBarColor();
    }

    @Override
    public void setLoaderColor(int color) {
        loader.setBarColor(color);
    }

    @Override
    public void setLoaderTextColor(int color) {
        progressTextView.setTextColor(color);
    }

    @Override
    public int getLoaderTextColor() {
        return progressTextView.getCurrentTextColor();
    }
}
