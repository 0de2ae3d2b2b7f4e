/*
 * Base card fragment that exposes its state to Rhino JavaScript and renders it on Android views.
 * The constructor fills name lists of properties, events and interfaces, which subclasses extend
 * through the addOwn hooks. JS then sets actions, title, theme, header, footer, progress and
 * handlers through the exposed setters. Lifecycle callbacks push this state onto the activity's
 * toolbar and the bound views, and forward visibility, back, close and action clicks to the JS
 * event handler on the JS thread. Before state is saved or the fragment is destroyed, the JS
 * destroy handler runs, and the calling thread waits until it reports being handled.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.custom.views.PresenterFloatingActionButton;
import co.taltevio.weltalia.custom.views.ToolbarMenuInflater;
import co.taltevio.weltalia.enums.CardTheme;
import co.taltevio.weltalia.fields.Field;
import co.taltevio.weltalia.helpers.CardDecoration;
import co.taltevio.weltalia.helpers.JsHelper;
import co.taltevio.weltalia.helpers.JsRunnable;
import co.taltevio.weltalia.helpers.ViewHelper;
import co.taltevio.weltalia.interfaces.CardActionListener;
import co.taltevio.weltalia.interfaces.LocalCardProgressProvider;
import co.taltevio.weltalia.interfaces.OnItemClickListener;
import co.taltevio.weltalia.interfaces.ParentCard;
import co.taltevio.weltalia.interfaces.PermissionHandler;
import co.taltevio.weltalia.interfaces.ToolbarProvider;
import co.taltevio.weltalia.interfaces.js.DestroyHandler;
import co.taltevio.weltalia.interfaces.js.EventHandler;
import co.taltevio.weltalia.models.CardAction;
import co.taltevio.weltalia.models.Configuration;
import co.taltevio.weltalia.models.LocalProgressImpl;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.threading.ResultWaiter;

import hugo.weaving.DebugLog;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;

import timber.log.Timber;

/**
 * <p>
 * Fragment specialisation with some additional functionalities.
 * <p>
 */
@CustomWrap
public abstract class BaseFragment extends BaseDialogFragment implements OnItemClickListener<CardAction> {

    /**
     * Property names that addOwnProperties registers in jsProperties.
     */
    private static final String PROPERTY_FOOTER = "footer";
    private static final String PROPERTY_HEADER = "header";
    private static final String PROPERTY_THEME = "cardTheme";

    /**
     * Public property names that are also used as JSON keys by serializeProperties.
     */
    public static final String PROPERTY_ACTIONS = "actions";
    public static final String PROPERTY_DESTROY_HANDLER = "destroyHandler";
    public static final String PROPERTY_EVENT_HANDLER = "eventHandler";

    /**
     * Event names registered in jsEvents; onBackPressed sends back and onStart sends cardVisible
     * to the JS event handler.
     */
    public static final String EVENT_BACK_PRESSED = "back";
    public static final String EVENT_CARD_VISIBLE = "cardVisible";

    /**
     * Optional views bound by ButterKnife in onCreateView; they stay null when the layout lacks
     * the id, so showFabAction checks fab for null and the layouts are handed on as decoration
     * roots as they are.
     */
    @Nullable
    @BindView(R.id.list_card_header)
    protected ViewGroup headerLayout;

    @Nullable
    @BindView(R.id.list_card_footer)
    protected ViewGroup footerLayout;

    @Nullable
    @BindView(R.id.floatingActionButton)
    protected PresenterFloatingActionButton fab;

    /**
     * Taken from the activity when it implements ToolbarProvider, otherwise null; title and action
     * updates skip the toolbar while it is null.
     */
    protected Toolbar toolbar;

    /**
     * Created together with toolbar in onCreateView, which setCardActions relies on when toolbar
     * is non-null.
     */
    protected ToolbarMenuInflater toolbarMenuInflater;

    /**
     * Read only in onCreateView, so showAsDialog must be called before the view is created to take
     * effect.
     */
    private boolean showAsDialog;

    //javascript stuff
    private DestroyHandler destroyHandler;
    /**
     * Set as soon as the destroy handler has been run or found null, so onDestroy does not run it
     * again after onSaveInstanceState; reset on each onCreateView.
     */
    private boolean triggeredDestroyHandler;

    /**
     * JS object that receives events; while it is null, events are logged and dropped.
     */
    protected EventHandler eventHandler;

    /**
     * Null unless the activity implements LocalCardProgressProvider; without it
     * setupLocalCardProgress attaches nothing.
     */
    protected LocalCardProgressProvider localCardProgressProvider;

    /**
     * Required: onCreate throws when the activity does not implement PermissionHandler.
     */
    protected PermissionHandler permissionHandler;

    /**
     * Kept so that a title set before the view exists can be applied to the toolbar in
     * onCreateView.
     */
    protected String title;

    /**
     * Toolbar actions, without the single FAB action that setActions keeps apart in fabAction; the
     * list instance is cleared and refilled, never replaced.
     */
    protected List<CardAction> cardActions = new ArrayList<>();
    protected CardAction fabAction = null;

    /**
     * Name lists filled in the constructor and handed to JS by getJsProperties and
     * getJsInterfaces.
     */
    protected List<String> jsProperties = new ArrayList<>();
    protected List<String> jsInterfaces = new ArrayList<>();
    /**
     * Created with the fragment; their root views are assigned in onViewCreated and they are
     * hidden in onDestroyView.
     */
    private CardDecoration headerDecoration = new CardDecoration();
    private CardDecoration footerDecoration = new CardDecoration();

    protected List<String> jsEvents = new ArrayList<>();
    /**
     * LIGHT is the theme until JS calls setCardTheme.
     */
    private CardTheme cardTheme = CardTheme.LIGHT;
    /**
     * Progress state that outlives the view: setProgress configures it, and setupLocalCardProgress
     * reattaches it to the activity's container and restores its shown or hidden state.
     */
    private LocalProgressImpl localProgress = new LocalProgressImpl();


    /**
     * Registers the card's own properties, events and interfaces.
     */
    public BaseFragment() {
        //property serialization
        addOwnProperties(jsProperties);
        // Like the call above, these overridable hooks run before any subclass field initializers,
        // so an override that reads its own class's fields sees default values.
        addOwnEvents(jsEvents);
        addOwnInterfaces(jsInterfaces);
    }

    /**
     * Layout inflated as the card content, either directly or inside the dialog wrapper.
     */
    @LayoutRes
    protected abstract int getLayoutResourceId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement PermissionHandler; LocalCardProgressProvider is
        // optional.
        if (getActivity() instanceof PermissionHandler) {
            permissionHandler = (PermissionHandler) getActivity();
        } else {
            throw new RuntimeException("Parent Activity must implement PermissionHandler!");
        }
        if (getActivity() instanceof LocalCardProgressProvider) {
            localCardProgressProvider = (LocalCardProgressProvider) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A recreated view starts a new round, so the destroy handler may run again later.
        triggeredDestroyHandler = false;
        // The toolbar is set up before inflating, so a title and actions that JS set earlier are
        // shown straight away.
        if (getActivity() instanceof ToolbarProvider) {
            this.toolbar = ((ToolbarProvider) getActivity()).getToolbar();
            this.toolbarMenuInflater = new ToolbarMenuInflater(toolbar);
            if (title != null) {
                setTitle(title);
            }
            showActions(cardActions);
        } else {
            Timber.e("Activity parent is not instance of BaseFragmentContainer so toolbar is not initialised! Implement BaseFragmentContainer in your activity!");
        }
        Timber.i("onCreateView: " + getClass().getSimpleName());
        View v;
        // Dialog mode inflates the dialog frame and swaps the card layout into its ViewStub, so
        // the bound ids are looked up in the combined tree.
        if (showAsDialog) {
            v = inflater.inflate(R.layout.fragment_dialog, container, false);
            ViewStub stub = ButterKnife.findById(v, R.id.stub_dialog_root);
            stub.setLayoutResource(getLayoutResourceId());
            stub.inflate();
        } else {
            v = inflater.inflate(getLayoutResourceId(), container, false);
        }
        // Binding must come before showFabAction, which needs fab; an action set before the view
        // existed is applied here.
        ButterKnife.bind(this, v);
        showFabAction(fabAction);
        return v;
    }

    public void onClosePressed() {
        jsTriggerEvent("close");
    }

    @Override
    public void onItemClick(final CardAction item) {
        // A toolbar action click reaches JS as an event named after the action id, with null
        // arguments, on the JS thread.
        JsHelper.runOnJsThread(new JsRunnable() {
            @Override
            public void runInContext(Context context) {
                if (BaseFragment.this.eventHandler != null)
                    eventHandler.onEvent(item.getId(), null);
                else
                    Timber.e("Event handler is null! Card action item click not propagated to JS.");
            }
        });

    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.
     *
     * @param view               view that will be show in this fragment
     * @param savedInstanceState passed on to the superclass
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bound views exist only now, so the decorations get their roots here; a null layout
        // is passed on as it is.
        headerDecoration.setDecorationRoot(headerLayout);
        footerDecoration.setDecorationRoot(footerLayout);

        // Applies the stored theme now that getView() is non-null.
        setThemeColors(cardTheme);

        setupLocalCardProgress();
    }

    /**
     * Attaches the retained progress to the activity container and repeats its last state, so a
     * progress shown before a view recreation stays visible.
     */
    private void setupLocalCardProgress() {
        if (localCardProgressProvider != null) {
            View progressContainer = localCardProgressProvider.getProgressContainer();
            localProgress.setup(progressContainer);
            if (localProgress.isShown()) {
                localProgress.show();
            } else {
                localProgress.hide();
            }
        }
    }

    /**
     * Initializes the toolbar menu with the given actions.
     *
     * @param actions List of {@link CardAction}s
     */
    protected void setCardActions(List<CardAction> actions) {
        // Clearing the menu first keeps actions from repeated calls from piling up.
        if (toolbar != null) {
            toolbar.getMenu().clear();
            toolbarMenuInflater.inflateToolbarMenu(actions);
        }
    }

    /**
     * Toggle this fragment to be within dialog layout
     *
     * @param enable true for dialog mode
     */
    public void showAsDialog(boolean enable) {
        this.showAsDialog = enable;
    }

    /**
     * Subclasses add their names after calling super, so the base names come first in
     * jsProperties.
     */
    @CallSuper
    protected void addOwnProperties(@NonNull List<String> javascriptProps) {
        javascriptProps.add(PROPERTY_EVENT_HANDLER);
        javascriptProps.add(PROPERTY_DESTROY_HANDLER);
        javascriptProps.add(PROPERTY_ACTIONS);
        javascriptProps.add(PROPERTY_HEADER);
        javascriptProps.add(PROPERTY_FOOTER);
        javascriptProps.add(PROPERTY_THEME);
    }

    /**
     * Called from toString() to serialize android card properties into JSON Object
     *
     * @param properties Current JSON object which needs to be extended with android card properties
     * @throws JSONException
     */
    public void serializeProperties(@NonNull JSONObject properties) throws JSONException {
        // Called by toString(); subclasses may override it to add keys. accumulate turns a key
        // that already exists into an array instead of replacing its value.
        properties.accumulate(PROPERTY_EVENT_HANDLER, getEventHandler());
        properties.accumulate(PROPERTY_DESTROY_HANDLER, getDestroyHandler());
        properties.accumulate(PROPERTY_ACTIONS, getActions());
        properties.accumulate(PROPERTY_HEADER, getHeader());
        properties.accumulate(PROPERTY_FOOTER, getFooter());
    }

    /**
     * Only lists the names; the events themselves are sent through jsTriggerEvent.
     */
    @CallSuper
    protected void addOwnEvents(@NonNull List<String> jsEvents) {
        jsEvents.add(EVENT_CARD_VISIBLE);
        jsEvents.add(EVENT_BACK_PRESSED);
    }

    protected void addOwnInterfaces(@NonNull List<String> javascriptInterfaces) {
        //for child classes to implement
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        Timber.i("onStart: " + getClass().getSimpleName());

        // Each start, including a return from the background, tells JS that the card is visible.
        jsTriggerEvent(EVENT_CARD_VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume: " + getClass().getSimpleName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        Timber.i("onPause: " + getClass().getSimpleName());
        // Hides the soft keyboard when the card pauses.
        ViewHelper.hideKeyboard(getActivity());
    }

    /**
     * Runs the JS destroy handler on the JS destroy thread, then blocks the calling thread and
     * polls every 100 ms through isDestroyHandled until the handler reports done. Interrupts are
     * logged and polling goes on, so the loop ends only once isHandled() returns true.
     */
    private void triggerOnDestroyHandler() {
        triggeredDestroyHandler = true;
        Timber.d("triggering destroy on thread:" + Thread.currentThread().getId());
        if (destroyHandler == null) {
            Timber.e("Warning: Card destroy handler is null!");
            return;
        }
        JsHelper.runOnJsDestroyThread(new JsRunnable() {
            @Override
            public void runInContext(Context context) {
                destroyHandler.trigger();
            }
        });
        while (!isDestroyHandled()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Reads isHandled() on the JS destroy thread, the same thread that ran trigger(), and blocks
     * on ResultWaiter until that answer arrives.
     */
    private boolean isDestroyHandled() {
        final ResultWaiter<Boolean> resultWaiter = new ResultWaiter<>();
        JsHelper.runOnJsDestroyThread(new JsRunnable() {
            @Override
            public void runInContext(Context context) {
                Timber.d("destroyHandler.isHandled(): " + destroyHandler.isHandled());
                resultWaiter.setResult(destroyHandler.isHandled());
            }
        });
        return resultWaiter.getResult();
    }

    /**
     * Overridden to trigger the JS destroy handler
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs the destroy handler when state is saved; the flag then keeps onDestroy from running
        // it a second time.
        triggerOnDestroyHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!triggeredDestroyHandler)
            triggerOnDestroyHandler();
    }

    @ExposeToJs
    public void setDestroyHandler(DestroyHandler destroyHandler) {
        this.destroyHandler = destroyHandler;
    }

    /**
     * Configures the progress shown on the card itself. A map is turned into a
     * {@link Configuration}; any other value clears the configuration.
     *
     * @param configurationMap for configuring progress look and feel
     */
    @ExposeToJs
    public void setProgress(Object configurationMap) {
        // Example: a JS object literal arrives as a Map and becomes a Configuration; a string or
        // null sets the configuration to null.
        if (configurationMap instanceof Map<?, ?>) {
            // The cast is unchecked, so the map's keys are taken to be strings.
            Configuration configuration = new Configuration((Map<String, Object>) configurationMap);
            localProgress.setConfig(configuration);
        } else {
            localProgress.setConfig(null);
        }
    }

    @ExposeToJs
    public Object getProgress() {
        // Returns the progress object itself, so JS acts on the card's own instance.
        return localProgress;
    }


    /**
     * Returns the card's destroy handler
     *
     * @return current {@link DestroyHandler}
     */
    @ExposeToJs
    public DestroyHandler getDestroyHandler() {
        return destroyHandler;
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setTitle(String newTitle) {
        title = newTitle;
        // A nested card only stores its title and tells its ParentCard; a top-level card sets the
        // toolbar title itself when a toolbar exists.
        if (getParentFragment() instanceof ParentCard) {
            ((ParentCard) getParentFragment()).onChildTitleUpdated();
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @ExposeToJs
    public String getTitle() {
        return title;
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setCardTheme(String theme) {
        // The theme is stored even without a view; setThemeColors paints only when the view and
        // activity exist, and onViewCreated paints it later.
        cardTheme = CardTheme.fromString(theme);
        setThemeColors(cardTheme);
    }

    private void setThemeColors(CardTheme theme) {
        // Makes the activity's main toolbar visible and colors it and the card background; the
        // theme supplies color resource ids that ContextCompat resolves.
        if (getView() != null && getActivity() != null) {
            Toolbar mainToolbar = ButterKnife.findById(getActivity(), com.weltalia.rational.appstore.R.id.toolbar);
            mainToolbar.setVisibility(View.VISIBLE);
            mainToolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), theme.getToolbarTitleColor()));
            mainToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), theme.getToolbarBackgroundColor()));
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), theme.getBackgroundColor()));
        }
    }

    @ExposeToJs
    public String getCardTheme() {
        return cardTheme.toString();
    }

    protected String getToolbarTitle() {
        return title;
    }

    /**
     * Sets this card actions
     *
     * @param actions List of {@link CardAction}s for displaying on toolbar or Floating action button
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setActions(List<CardAction> actions) {
        // Example: actions [A toolbar, B FAB, C FAB] leave cardActions = [A] and fabAction = C,
        // since a later FAB action replaces an earlier one; every action, FAB ones included, gets
        // this fragment as its click listener.
        cardActions.clear();
        fabAction = null;
        for (CardAction action : actions) {
            if (action.getJavaLocation() == CardAction.Location.FAB)
                fabAction = action;
            else
                cardActions.add(action);
            action.setClickListener(this);
        }
        // Both are refreshed at once; before the view exists toolbar or fab may be null, and
        // onCreateView applies the stored actions later.
        showActions(cardActions);
        showFabAction(fabAction);
    }

    private void showFabAction(CardAction action) {
        if (fab == null)
            return;
        // The FAB appears only for an action with an icon; with no action or no icon it is hidden.
        FilePresenter icon = action != null ? action.getIcon() : null;
        if (icon != null) {
            fab.setVisibility(View.VISIBLE);
            fab.setPresenter(icon);
            fab.setOnClickListener(new CardActionListener(action));
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the calling thread; nested cards leave the toolbar to their ParentCard, and other
     * cards refill the toolbar.
     */
    public void showActions(List<CardAction> actions) {

        // Run on current thread
        if (getParentFragment() instanceof ParentCard) {
            ((ParentCard) getParentFragment()).onChildActionsUpdated();
        } else if (toolbar != null) {
            setCardActions(actions);
        }
    }

    /**
     * Returns all actions which will be displayed in parent toolbar
     *
     * @return {@link List} of {@link CardAction}s
     */
    @ExposeToJs
    public List<CardAction> getActions() {
        // Returns the list itself, which never holds the FAB action.
        return cardActions;
    }

    /**
     * Called when back is pressed by user.
     ***/
    public void onBackPressed() {
        jsTriggerEvent(EVENT_BACK_PRESSED);
    }

    /**
     * Sets a header for this card, or hides it when the field is null.
     *
     * @param fieldWithHeader - field to display as header
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setHeader(Field fieldWithHeader) {
        if (headerDecoration != null) {
            if (fieldWithHeader != null)
                headerDecoration.show(fieldWithHeader);
            else
                headerDecoration.hide();
        }
    }

    /**
     * Field shown in the header decoration
     *
     * @return header field
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public Field getHeader() {
        if (headerDecoration != null)
            return headerDecoration.getDecorationView();
        return null;
    }

    /**
     * Sets a footer for this card, or hides it when the field is null.
     *
     * @param fieldWithFooter - field to display as footer
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setFooter(Field fieldWithFooter) {
        if (footerDecoration != null) {
            if (fieldWithFooter != null)
                footerDecoration.show(fieldWithFooter);
            else
                footerDecoration.hide();
        }
    }

    /**
     * Field shown in the footer decoration
     *
     * @return footer field
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public Field getFooter() {
        if (footerDecoration != null)
            return footerDecoration.getDecorationView();
        return null;
    }

    /**
     * Sets card event handler
     *
     * @param eventHandler {@link EventHandler} model
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * @return Current event handler
     */
    @ExposeToJs
    public EventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Queues the event on the JS thread and returns without waiting; triggerEvent, which JS calls,
     * instead calls the handler on the caller's thread.
     */
    public void jsTriggerEvent(final String name, final Object... args) {
        if (eventHandler != null) {
            JsHelper.runOnJsThread(new JsRunnable() {
                @Override
                public void runInContext(Context context) {
                    eventHandler.onEvent(name, args);
                }
            });
        } else
            Timber.e("Event handler is null! Event %s not triggered on JS.", name);
    }

    /**
     * Triggers javascript event on card's event handler
     *
     * @param name event name
     * @param args arguments passed to event handler
     */
    @ExposeToJs
    public void triggerEvent(final String name, final Object... args) {
        if (eventHandler != null)
            eventHandler.onEvent(name, args);
        else
            Timber.e("Event handler is null! Event %s not triggered.", name);
    }

    /**
     * Retrieves list of events of the card
     *
     * @return List of {@link String}s representing names of events
     */
    @ExposeToJs
    public List getJsEvents() {
        // Returns the list itself, so a caller's change alters the card's own event names.
        return jsEvents;
    }

    /**
     * Same list as getActions, without the FAB action.
     */
    protected List<CardAction> getAllCardActions() {
        return cardActions;
    }

    /**
     * Retrieves list of properties of the card.
     *
     * @return List of {@link String}s representing names of properties
     */
    @ExposeToJs
    public List getJsProperties() {
        return jsProperties;
    }

    @DebugLog
    @ExposeToJs
    public List getJsInterfaces() {
        return jsInterfaces;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // A card prints as the JSON built by serializeProperties; on a JSON error the keys written
        // so far are still returned.
        JSONObject cardString = new JSONObject();
        try {
            serializeProperties(cardString);
        } catch (JSONException e) {
            Timber.e("Error while serializing properties: " + e.getMessage());
        }
        return cardString.toString();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs once the garbage collector finalizes the card.
        Timber.d("Card '" + this.getClass().getSimpleName() + "' with title '" + this.getTitle() + "' is now unreachable!");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the decorations when the view goes away; onViewCreated gives them new roots when
        // the view is recreated.
        footerDecoration.hide();
        headerDecoration.hide();
    }
}
