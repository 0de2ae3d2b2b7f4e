/*
 * Renders a TileField as a tile: an optional header with icon, title and navigation icon, a
 * coloured line, a labels text, a container of nested field views run by FieldGroupManager, and an
 * optional floating button. Colours switch between default and inverted resource sets according to
 * the field's inverted flag. A click on the tile dispatches Event.CLICK through the field's event
 * dispatcher, and a click on the button dispatches Event.CLICK_FAB. Property events from the field
 * redraw the matching parts. The subscription is disposed on detach and recreated, with a refresh,
 * on a later attach that finds it disposed.
 */
package co.taltevio.weltalia.fields.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.custom.views.PresenterFloatingActionButton;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.fields.Event;
import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.fields.FieldProperty;
import co.taltevio.weltalia.fields.TileField;
import co.taltevio.weltalia.fields.field_manager.FieldGroupManager;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.interfaces.LayoutReadyManager;
import co.taltevio.weltalia.models.Label;
import co.taltevio.weltalia.resource.FilePresenter;

import com.weltalia.rational.appstore.R;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

import timber.log.Timber;

/**
 * No constructor for XML inflation exists, hence the suppressed lint warning.
 */
@SuppressLint("ViewConstructor")
public class TileView extends LinearLayout implements LayoutReadyManager {

    @BindView(R.id.fab)
    CardView fab;
    @BindView(co.taltevio.weltalia.R.id.fabIcon)
    PresenterFloatingActionButton fabIcon;
    @BindView(co.taltevio.weltalia.R.id.header)
    LinearLayout header;
    @BindView(co.taltevio.weltalia.R.id.icon)
    PresenterImageView icon;
    @BindView(co.taltevio.weltalia.R.id.navigationIcon)
    PresenterImageView navigationIcon;
    @BindView(co.taltevio.weltalia.R.id.title)
    AppCompatTextView title;
    @BindView(co.taltevio.weltalia.R.id.tileRoot)
    LinearLayout tileRoot;
    @BindView(co.taltevio.weltalia.R.id.fieldsContainer)
    LinearLayout fieldsContainer;
    @BindView(co.taltevio.weltalia.R.id.upperColoredLine)
    View upperColoredLine;
    @BindView(co.taltevio.weltalia.R.id.labelsContainer)
    AppCompatTextView labelsContainer;

    private final TileField tileField;

    /**
     * Created in the field initializer, before the constructor body, so the manager holds this
     * view before any child is bound; isLayoutReady reports false until binding sets tileRoot.
     */
    private FieldGroupManager fieldGroupManager = new FieldGroupManager(this);

    private DisposableObserver<FieldProperty> observer;

    public TileView(Context context, TileField tileField) {
        super(context);
        this.tileField = tileField;
        init();
    }

    /**
     * Any visibility change of this view or an ancestor redraws the icon from the field's current
     * icon, including its visibility, size and tint.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        displayIcon(tileField.getIcon());
    }

    /**
     * The manager needs its main layout before layoutFields runs. applyStyle comes last, so every
     * part is drawn once the subscription exists, and that live observer stops the first
     * onAttachedToWindow from redrawing.
     */
    private void init() {
        inflate(getContext(), co.taltevio.weltalia.R.layout.field_tile, this);
        ButterKnife.bind(this);
        initLayoutParams();
        setOrientation(VERTICAL);
        subscribe();
        fieldGroupManager.setMainLayout(getFieldRoot());
        fieldGroupManager.layoutFields();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tileField.getEventDispatcher().dispatchEvent(co.taltevio.weltalia.fields.Event.CLICK);
            }
        });
        applyStyle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after a detach disposed the observer and refreshes the header, button, visibility,
        // enabled state and labels; nested fields stay as the manager has them.
        if (observer == null || observer.isDisposed()) {
            subscribe();
            setupHeader();
            displayFabIcon(tileField.getFabIcon());
            setVisibility(tileField.getVisibility());
            setEnabled(tileField.isEnabled());
            setLabels(tileField.getLabels());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observer != null) {
            observer.dispose();
        }
        super.onDetachedFromWindow();
    }

    private void initLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    private ViewGroup getFieldRoot() {
        return fieldsContainer;
    }

    private void subscribe() {
        // INVERTED reruns the whole applyStyle because the flag affects colours in the header,
        // button, labels and background; every other event redraws only its own part.
        observer = tileField.getObservable().subscribeWith(new io.reactivex.observers.DisposableObserver<FieldProperty>() {
            @Override
            public void onNext(FieldProperty tileEvent) {
                switch (tileEvent) {
                    case TITLE:
                        setupHeader();
                        break;
                    case ICON:
                        displayIcon(tileField.getIcon());
                        break;
                    case HIDDEN:
                        setVisibility(tileField.getVisibility());
                        break;
                    case FIELDS:
                        setFields(tileField.getFields());
                        break;
                    case FAB_ICON:
                        displayFabIcon(tileField.getFabIcon());
                        break;
                    case READ_ONLY:
                        setEnabled(tileField.isEnabled());
                        break;
                    case INVERTED:
                        applyStyle();
                        break;
                    case LABELS:
                        setLabels(tileField.getLabels());
                        break;
                    case BACKGROUND:
                        setBackground(tileField.getBackground());
                        break;
                    default:
                        Timber.w("[%s] property update not handled.", tileEvent);
                }
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void setBackground(String backgroundName) {
        // A non-empty name is looked up in TileBackground, where an unknown name resolves to NONE
        // with resource id 0, which removes the background. An empty name uses the plain colour
        // for the current state, for example tile_inverted_background when inverted.
        int defaultBackground = tileField.getInverted() ? co.taltevio.weltalia.R.color.tile_inverted_background : co.taltevio.weltalia.R.color.tile_default_background;
        tileRoot.setBackgroundResource(!backgroundName.isEmpty()
                ? TileBackground.fromName(backgroundName).backgroundId :  defaultBackground);
    }

    private void setLabels(List<Label> labels) {
        // Null or empty labels collapse the container, and its earlier text stays, because text is
        // only replaced in the branch below.
        labelsContainer.setVisibility(labels != null && !labels.isEmpty() ? VISIBLE : GONE);

        if (labels != null && !labels.isEmpty()) {
            SpannableStringBuilder stringBuilder = StringUtils.generateLabels(labels, getContext(), "");
            // Inverted tiles add a white colour span over the whole text, from 0 to its length.
            if (tileField.getInverted()) {
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), co.taltevio.weltalia.R.color.white)), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            labelsContainer.setText(stringBuilder);
        }
    }

    /**
     * Redraws every tile part from the field's current state, including visibility, nested fields,
     * enabled state and labels; used at construction and on INVERTED events.
     */
    private void applyStyle() {
        setupHeader();
        displayFabIcon(tileField.getFabIcon());
        setVisibility(tileField.getVisibility());
        setFields(tileField.getFields());
        setEnabled(tileField.isEnabled());
        setLabels(tileField.getLabels());
    }

    private void setupHeader() {
        // Only an empty title hides the header, because String.valueOf turns a null title into the
        // text null. With no header, the coloured line is hidden too, the tile gets a 120-pixel
        // minimum height, and the background is left unchanged.
        if (String.valueOf(tileField.getTitle()).isEmpty()) {
            upperColoredLine.setVisibility(GONE);
            header.setVisibility(GONE);
            tileRoot.setMinimumHeight(120);
        } else {
            header.setVisibility(VISIBLE);
            setUpperColoredLine(tileField.getInverted());
            displayIcon(tileField.getIcon());
            displayTitle(String.valueOf(tileField.getTitle()));
            // The navigation icon gets the same inverted or default tint as the main icon.
            navigationIcon.setColorFilter(ContextCompat.getColor(getContext(), tileField.getInverted() ? co.taltevio.weltalia.R.color.tile_inverted_icon : co.taltevio.weltalia.R.color.tile_default_icon));
            setBackground(tileField.getBackground());
        }
    }

    private void setUpperColoredLine(boolean inverted) {
        upperColoredLine.setVisibility(inverted ? View.GONE : View.VISIBLE);
    }

    private void setFields(List<Field> fields) {
        fieldGroupManager.setFields(fields);
    }

    private void displayIcon(FilePresenter filePresenter) {
        // A null presenter hides the icon but is still handed to setPresenter.
        icon.setVisibility(filePresenter != null ? VISIBLE : GONE);
        icon.setPresenter(filePresenter);
        icon.setFontSize((int) getResources().getDimension(co.taltevio.weltalia.R.dimen.icon_font_size_medium));
        icon.setColorFilter(ContextCompat.getColor(getContext(), tileField.getInverted() ? co.taltevio.weltalia.R.color.tile_inverted_icon : co.taltevio.weltalia.R.color.tile_default_icon));
    }

    private void displayFabIcon(FilePresenter filePresenter) {
        // A null presenter leaves the button views as they are; this method never hides a button
        // shown earlier.
        if (filePresenter != null) {
            fabIcon.setPresenter(filePresenter);
            fabIcon.setVisibility(VISIBLE);
            fabIcon.setFabBackgroundResource(tileField.getInverted() ? co.taltevio.weltalia.R.color.tile_inverted_fabBackground : co.taltevio.weltalia.R.color.tile_default_fabBackground);
            fabIcon.setFabIconBackgroundResource(tileField.getInverted() ? co.taltevio.weltalia.R.color.tile_inverted_fabIcon : co.taltevio.weltalia.R.color.tile_default_fabIcon);
            fabIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tileField.getEventDispatcher().dispatchEvent(Event.CLICK_FAB);
                }
            });

            // The cast requires the fab's parent to be a FrameLayout. The fab is sized to
            // fab_smaller both ways and pinned to the bottom end corner with 24-pixel right and
            // bottom margins.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fab.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.fab_smaller);
            layoutParams.height = (int) getResources().getDimension(co.taltevio.weltalia.R.dimen.fab_smaller);
            layoutParams.setMargins(0, 0, 24, 24);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            fab.setLayoutParams(layoutParams);
        }
    }

    private void displayTitle(String titleText) {
        title.setText(titleText);
        title.setTextColor(tileField.getInverted() ? ContextCompat.getColor(getContext(), co.taltevio.weltalia.R.color.tile_inverted_title) : ContextCompat.getColor(getContext(), co.taltevio.weltalia.R.color.tile_default_title));
    }

    @Override
    public boolean isLayoutReady() {
        // Ready once binding in init has set tileRoot, which happens right after inflation.
        return tileRoot != null;
    }

    /**
     * Maps background names to tile drawables; NONE carries resource id 0, meaning no drawable.
     */
    private enum  TileBackground {
        MESSAGES("messages", co.taltevio.weltalia.R.drawable.background_tile_messages),
        MESSAGES_EMPTY("messages_empty", co.taltevio.weltalia.R.drawable.background_tile_messages_empty_state),
        DEVICES("devices", co.taltevio.weltalia.R.drawable.background_tile_devices),
        DEVICES_EMPTY("devices_empty", co.taltevio.weltalia.R.drawable.background_tile_devices_empty_state),
        NONE("", 0);;

        private String name;

        public String getName() {
            return name;
        }

        @DrawableRes
        private int backgroundId;

        TileBackground(String name, @DrawableRes int backgroundId) {
            this.backgroundId = backgroundId;
            this.name = name;
        }

        /**
         * Compares against each constant's enum name, ignoring case, so "devices_empty" returns
         * DEVICES_EMPTY. A name that matches nothing logs a warning and returns NONE.
         */
        public static TileBackground fromName(String name) {
            for (TileBackground background : values()) {
                if (background.name().equalsIgnoreCase(name)) {
                    return background;
                }
            }
            Timber.w("TileBackground [%s] invalid", name);
            return NONE;
        }
    }
}
