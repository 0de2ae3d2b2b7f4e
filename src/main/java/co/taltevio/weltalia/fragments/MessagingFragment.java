/*
 * Runs a chat-style screen whose state is driven from JavaScript. The exposed getters and setters,
 * most of them run on the UI thread, store values in fields and, once the view exists, push them
 * onto the bound views. User actions (sending, tapping or long-pressing items, picking
 * suggestions, footer taps, attachments and multiselect actions) go back out as named events
 * through jsTriggerEvent. Values set before onViewCreated are only stored, and initValues replays
 * them after binding. updateBottomContainer chooses whether the bottom area shows nothing, a
 * footer action, a list of required suggestions or the text input, and it clears typed text each
 * time it runs.
 */
package co.taltevio.weltalia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.taltevio.weltalia.R;
import co.taltevio.weltalia.activities.BaseActivity;
import co.taltevio.weltalia.activities.MainActivity;
import co.taltevio.weltalia.adapters.CardListItemAdapter;
import co.taltevio.weltalia.custom.views.PresenterImageView;
import co.taltevio.weltalia.extensions.ConversionUtils;
import co.taltevio.weltalia.feature.multiselect.MultiselectAdapter;
import co.taltevio.weltalia.helpers.StringUtils;
import co.taltevio.weltalia.helpers.ViewHelper;
import co.taltevio.weltalia.interfaces.OnInputChangedListener;
import co.taltevio.weltalia.interfaces.OnItemClickListener;
import co.taltevio.weltalia.interfaces.OnItemLongClickListener;
import co.taltevio.weltalia.interfaces.SimpleCallback;
import co.taltevio.weltalia.interfaces.js.ListItemAdapter;
import co.taltevio.weltalia.models.CardAction;
import co.taltevio.weltalia.models.ListItem;
import co.taltevio.weltalia.models.Suggestion;
import co.taltevio.weltalia.resource.FilePresenter;
import co.taltevio.weltalia.resource.FilePresenterFactory;

import in.lannorel.st.rhinowrappers.annotations.CustomWrap;
import in.lannorel.st.rhinowrappers.annotations.ExposeStyle;
import in.lannorel.st.rhinowrappers.annotations.ExposeToJs;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

@CustomWrap(inherit = true)
public class MessagingFragment extends BaseFragment {

    /**
     * Event names passed to jsTriggerEvent. Send carries the message text plus the selected
     * suggestion's name or null, the item events carry the ListItem, and attachments carries a
     * list of FilePresenter.
     */
    public static final String EVENT_SEND_MSG = "send";
    public static final String EVENT_ITEM_CLICKED = "itemClicked";
    public static final String EVENT_ITEM_LONG_CLICKED = "itemLongClicked";
    public static final String EVENT_FOOTER_CLICKED = "footerAction";
    public static final String EVENT_SUGGESTION_ACTION = "suggestionAction";
    public static final String EVENT_ATTACHMENTS = "attachments";
    @BindView(R.id.messageInputView)
    EditText messageInputView;
    @BindView(R.id.footerActionView)
    TextView footerActionView;
    @BindView(R.id.attachFileButton)
    View attachFileButton;
    @BindView(R.id.cameraButton)
    View cameraButton;
    @BindView(R.id.recordAudioButton)
    View recordAudioButton;
    @BindView(R.id.suggestionsOverlayContainer)
    ViewGroup suggestionsOverlayContainer;
    @BindView(R.id.sendButton)
    View sendButton;
    @BindView(R.id.messagingRecycler)
    RecyclerView messagingRecycler;
    @BindView(R.id.suggestionsRequiredContainer)
    ViewGroup suggestionsRequiredContainer;
    @BindView(R.id.suggestionIconView)
    PresenterImageView suggestionsIconView;
    @BindView(R.id.inputContainer)
    View inputContainer;
    @BindView(R.id.emptyContainer)
    View emptyContainer;
    @BindView(R.id.emptyImageView)
    PresenterImageView emptyImageView;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    /**
     * Native RecyclerView adapter that wraps jsAdapter. It is null until onViewCreated runs
     * initializeAdapter, so setters check it before use.
     */
    private CardListItemAdapter adapter;
    private ListItemAdapter jsAdapter;
    private String footerAction;
    private boolean suggestionRequired;
    private boolean footerHidden;
    private Suggestion selectedSuggestion;
    private boolean suggestionActions;
    /**
     * Raw value last passed to setSuggestions, returned as is by getSuggestions; the parsed
     * entries live in suggestions.
     */
    private Object jsSuggestions;
    private String message;
    private String hint;
    private FilePresenter helpImage;
    private String helpText;
    private boolean customFooterBehavior;
    private MultiselectAdapter<ListItem> multiselectAdapter;
    /**
     * Kept so that actions set before the view exists are handed to the MultiselectAdapter when
     * initializeAdapter creates it.
     */
    private List<CardAction> multiselectActions = new ArrayList<>();
    /**
     * Shared by every multiselect action. The event name is built from the action id, so an action
     * with id "delete" fires "multiselect:delete" with the adapter's currently selected items.
     */
    private OnItemClickListener<CardAction> multiselectActionListener = new OnItemClickListener<CardAction>() {
        @Override
        public void onItemClick(final CardAction item) {
            String key = "multiselect:" + item.getId();
            jsTriggerEvent(key, adapter.getSelectedItems());
        }
    };
    /**
     * Given to the camera and audio recorder overlays. On success the single result is wrapped in
     * a one-element list so JS gets the same attachments shape as a file pick; on success and on
     * error the overlay is popped off the back stack.
     */
    private SimpleCallback<FilePresenter> callback = new SimpleCallback<FilePresenter>() {
        @Override
        public void onError() {
            popFragment();
        }

        @Override
        public void onSuccess(FilePresenter presenter) {
            ArrayList<FilePresenter> presenters = new ArrayList<>();
            presenters.add(presenter);
            jsTriggerEvent(EVENT_ATTACHMENTS, presenters);
            popFragment();
        }

        private void popFragment() {
            // The fragment manager is null once the fragment is detached, so the pop is skipped
            // then.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    };
    private Disposable keyboardDisposable;
    /**
     * Index of the last visible row, or NO_POSITION (-1) before any is recorded; isLastItemVisible
     * and the data-change listener use it to decide whether to stick to the bottom.
     */
    private int lastVisibleItemPosition = RecyclerView.NO_POSITION;
    private List<Suggestion> suggestions = new ArrayList<>();

    @ExposeToJs
    public ListItemAdapter getAdapter() {
        return jsAdapter;
    }

    @ExposeToJs
    public Object getFooterAction() {
        return footerAction;
    }

    /**
     * Booleans are returned as Object so the JS side receives them boxed, matching the
     * Object-typed setters.
     */
    @ExposeToJs
    public Object getFooterHidden() {
        return footerHidden;
    }

    @ExposeToJs
    public FilePresenter getHelpIcon() {
        return helpImage;
    }

    @ExposeToJs
    public String getHelpText() {
        return helpText;
    }

    @ExposeToJs
    public Object getMessage() {
        return message;
    }

    @ExposeToJs
    public Object getMessageHint() {
        return hint;
    }

    @ExposeToJs
    public Object getSuggestionActions() {
        return suggestionActions;
    }

    @ExposeToJs
    public Object getSuggestionRequired() {
        return suggestionRequired;
    }

    @ExposeToJs
    public Object getSuggestions() {
        return jsSuggestions;
    }

    @ExposeToJs
    public Object getCustomFooterBehavior() {
        return customFooterBehavior;
    }

    @Override
    public void onStart() {
        super.onStart();

        observeKeyboard();
    }

    /**
     * Undoes observeKeyboard's subscription from onStart and clears any multiselect state, so a
     * selection does not survive the fragment leaving the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (keyboardDisposable != null) {
            keyboardDisposable.dispose();
        }
        if(multiselectAdapter != null){
            multiselectAdapter.reset();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first, since every init step below touches the bound views; initValues
        // runs after initListeners so setMessage's setText passes through the text watcher and
        // sets the send and attach button visibility.
        ButterKnife.bind(this, view);
        initRecyclerView();
        initListeners();
        initValues();

        scrollToEnd();
    }

    /**
     * Before the view exists this.adapter is null and only the field is stored; initValues calls
     * this again to link it. The identity check stops the wrapper from being given the same JS
     * adapter twice.
     */
    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setAdapter(ListItemAdapter adapter) {
        this.jsAdapter = adapter;

        if (this.adapter != null) {
            if (adapter != this.adapter.getJsAdapter()) {
                this.adapter.setJsAdapter(adapter);
            }
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setMultiselectActions(final List<CardAction> actions){
        // The list is kept by reference and each action gets the shared listener attached, so
        // later taps reach multiselectActionListener.
        multiselectActions = actions;
        for(CardAction action : actions){
            action.setClickListener(multiselectActionListener);
        }
        if(multiselectAdapter != null){
            multiselectAdapter.setMultiselectActions(actions);
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setCustomFooterBehavior(Object customFooterBehavior) {
        // Only stores the flag; it is read when the camera or audio button is tapped, so no view
        // update is needed.
        this.customFooterBehavior = ConversionUtils.jsObjectToBoolean(customFooterBehavior, false);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setFooterAction(Object footerAction) {
        // The fallback is the empty string. Because the field starts null and "".equals(null) is
        // false, the first call always stores a value and rebuilds the footer.
        final String newFooterAction = ConversionUtils.jsObjectToString(footerAction, "");

        if (!newFooterAction.equals(this.footerAction)) {
            this.footerAction = newFooterAction;
            updateBottomContainer();
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setFooterHidden(Object footerHidden) {
        final boolean newFooterHidden = ConversionUtils.jsObjectToBoolean(footerHidden, false);

        if (this.footerHidden != newFooterHidden) {
            this.footerHidden = newFooterHidden;
            // Clearing the selection means that when the footer is shown again a
            // required-suggestion list is offered afresh instead of the old choice.
            if (this.footerHidden) {
                selectedSuggestion = null;
            }
            updateBottomContainer();
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setHelpIcon(FilePresenter helpIcon) {
        // Compared by reference, so passing the same presenter again does nothing; the image view
        // is hidden when the icon is null.
        if (this.helpImage != helpIcon) {
            this.helpImage = helpIcon;
            if (emptyImageView != null) {
                emptyImageView.setVisibility(helpIcon != null ? View.VISIBLE : View.GONE);
                emptyImageView.setPresenter(helpIcon);
            }
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setHelpText(Object helpText) {
        final String newHelpText = ConversionUtils.jsObjectToString(helpText, "");

        if (!newHelpText.equals(this.helpText)) {
            this.helpText = newHelpText;
            if (emptyTextView != null) {
                emptyTextView.setVisibility(StringUtils.isNotEmpty(this.helpText) ? View.VISIBLE : View.GONE);
                emptyTextView.setText(this.helpText);
            }
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setMessage(Object message) {
        // Unchanged text is not set again, which would otherwise move the cursor and re-run the
        // text watcher.
        final String newMessage = ConversionUtils.jsObjectToString(message, "");

        if (!newMessage.equals(this.message)) {
            this.message = newMessage;
            if (messageInputView != null) {
                messageInputView.setText(this.message);
            }
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setMessageHint(Object messageHint) {
        final String newHint = ConversionUtils.jsObjectToString(messageHint, "");

        if (!newHint.equals(this.hint)) {
            this.hint = newHint;
            if (messageInputView != null) {
                messageInputView.setHint(this.hint);
            }
        }
    }

    /**
     * Not run on the UI thread because it only stores the flag that selectSuggestion reads.
     */
    @ExposeToJs
    public void setSuggestionActions(Object suggestionActions) {
        this.suggestionActions = ConversionUtils.jsObjectToBoolean(suggestionActions, false);
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setSuggestionRequired(Object suggestionRequired) {
        // Applies only on change, so the bottom container is rebuilt only when the required flag
        // flips.
        final boolean oldSuggestionHidden = ConversionUtils.jsObjectToBoolean(suggestionRequired, false);

        if (this.suggestionRequired != oldSuggestionHidden) {
            this.suggestionRequired = oldSuggestionHidden;
            updateBottomContainer();
        }
    }

    @ExposeToJs(style = ExposeStyle.RUN_ON_UI_THREAD)
    public void setSuggestions(Object suggestions) {
        // The selection is dropped because the old Suggestion object may not be in the new list.
        this.suggestions.clear();
        selectedSuggestion = null;
        this.jsSuggestions = suggestions;

        // A value that is not a List leaves the list empty, and entries that are not Maps are
        // skipped, so [map, "x", map] yields two suggestions.
        if (jsSuggestions instanceof List) {
            for (Object suggestion : (List) jsSuggestions) {
                if (suggestion instanceof Map) {
                    this.suggestions.add(new Suggestion((Map) suggestion));
                }
            }
        }

        // Old views are removed before updateBottomContainer decides whether to build the required
        // list again.
        clearSuggestions();
        updateBottomContainer();
    }

    private void clearSuggestions() {
        // Called from setters that may run before the view exists, when the bound fields are still
        // null.
        if (getView() == null) {
            return;
        }

        suggestionsRequiredContainer.removeAllViews();
        suggestionsRequiredContainer.setVisibility(View.GONE);
        // The first child of the overlay container is kept and only views added after it are
        // removed; with four children, childCount is 3 and removeViews(1, 3) leaves just the
        // first.
        int childCount = suggestionsOverlayContainer.getChildCount() - 1;
        if (childCount > 0) {
            suggestionsOverlayContainer.removeViews(1, childCount);
        }
    }

    /**
     * Builds one view per suggestion, sized against the given parent, for both the overlay and the
     * required container.
     */
    private List<View> createSuggestionViews(final ViewGroup parent) {
        List<View> views;

        if (suggestions == null) {
            return new ArrayList<>();
        }

        views = new ArrayList<>();
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        for (final Suggestion suggestion : suggestions) {
            // An entry with a name is a pickable row that calls selectSuggestion; an entry without
            // one becomes a non-clickable header showing only its label.
            if (StringUtils.isNotEmpty(suggestion.getName())) {
                final View suggestionView = inflater.inflate(R.layout.item_suggestion, parent, false);
                PresenterImageView suggestionIconView = (PresenterImageView) suggestionView.findViewById(R.id.suggestionIconView);
                TextView suggestionLabelView = (TextView) suggestionView.findViewById(R.id.suggestionLabelView);

                suggestionIconView.setPresenter(suggestion.getIcon());
                suggestionLabelView.setText(suggestion.getLabel());
                suggestionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectSuggestion(suggestion);
                    }
                });
                views.add(suggestionView);
            } else {
                TextView suggestionHeaderView = (TextView) inflater.inflate(R.layout.item_suggestion_header, parent, false);
                suggestionHeaderView.setText(suggestion.getLabel());
                views.add(suggestionHeaderView);
            }
        }

        return views;
    }

    /**
     * Exactly one of the empty-state container and the list is visible: the empty state when there
     * are zero items, the list otherwise.
     */
    private void displayEmptyView(final int itemCount) {
        emptyContainer.setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE);
        messagingRecycler.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_messaging;
    }

    /**
     * The overlay is added without a container view and pushed onto the back stack, so back or
     * popBackStack from callback removes it.
     */
    private void displayOverlayFragment(BaseFragment fragment) {
        if (getFragmentManager() != null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(fragment, null)
                    .addToBackStack(null)
                    .commit();
            // Each back-stack change re-applies the inherited cardActions through setCardActions,
            // for example once the recorder overlay is popped.
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    setCardActions(cardActions);
                }
            });
        }
    }

    private void displayOverlaySuggestions() {
        List<View> suggestionViews = createSuggestionViews(suggestionsOverlayContainer);

        for (View suggestionView : suggestionViews) {
            suggestionsOverlayContainer.addView(suggestionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initClickListeners() {
        suggestionsIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: more than one child means the overlay already shows
                // suggestions after its first child, so they are removed; otherwise they are shown
                // if any exist.
                if (suggestionsOverlayContainer.getChildCount() > 1) {
                    clearSuggestions();
                } else if (suggestions != null && !suggestions.isEmpty()) {
                    displayOverlaySuggestions();
                }
            }
        });
        attachFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity can be gone when the click arrives after detaching; the cast
                // assumes the host is a BaseActivity.
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).getAttachmentsModule().getFiles(new SimpleCallback<List<File>>() {
                    @Override
                    public void onSuccess(List<File> result) {
                        List<FilePresenter> presenters = new ArrayList<>();
                        // Each picked file becomes a presenter, and the whole list goes out as one
                        // attachments event; a failure is only logged.
                        for (File file : result) {
                            presenters.add(FilePresenterFactory.createFromFile(file));
                        }
                        jsTriggerEvent(EVENT_ATTACHMENTS, presenters);
                    }

                    @Override
                    public void onError() {
                        Timber.e("Failed to get local files.");
                    }
                });
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With custom footer behavior JS handles the camera through the "click:camera"
                // event; otherwise the built-in recorder opens as an overlay and reports through
                // callback.
                if (customFooterBehavior) {
                    jsTriggerEvent("click:camera");
                } else {
                    ImageVideoRecorderFragment fragment = new ImageVideoRecorderFragment();

                    fragment.setLocalCallback(callback);
                    displayOverlayFragment(fragment);
                }
            }
        });
        recordAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the camera button, with "click:audio" as the custom event.
                if (customFooterBehavior) {
                    jsTriggerEvent("click:audio");
                } else {
                    AudioRecorderFragment fragment = new AudioRecorderFragment();

                    fragment.setLocalCallback(callback);
                    displayOverlayFragment(fragment);
                }
            }
        });
        footerActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jsTriggerEvent(EVENT_FOOTER_CLICKED);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current text with the selected suggestion's name or null, then clears
                // both; updateBottomContainer empties the input, which hides the send button again
                // through the text watcher.
                jsTriggerEvent(EVENT_SEND_MSG, message, selectedSuggestion != null ? selectedSuggestion.getName() : null);
                message = "";
                selectedSuggestion = null;
                updateBottomContainer();
            }
        });
    }

    private void initChangeListeners() {
        messageInputView.addTextChangedListener(new OnInputChangedListener() {
            @Override
            public void onInputChanged(String message) {
                // Keeps the message field in step with what the user types, so send and getMessage
                // see the live text.
                MessagingFragment.this.message = message;
                boolean textValid = StringUtils.isNotEmpty(message);

                // The attach, audio and camera buttons and the send button swap: any non-empty
                // text shows only send, empty text shows only the three attachment buttons.
                attachFileButton.setVisibility(textValid ? View.GONE : View.VISIBLE);
                recordAudioButton.setVisibility(textValid ? View.GONE : View.VISIBLE);
                cameraButton.setVisibility(textValid ? View.GONE : View.VISIBLE);
                sendButton.setVisibility(textValid ? View.VISIBLE : View.GONE);
            }
        });
        messagingRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Calls with no vertical movement are ignored so only real vertical scrolls update
                // the recorded position.
                if (dy == 0) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initListeners() {
        initClickListeners();
        initChangeListeners();
    }

    private void initRecyclerView() {
        initializeAdapter();
        messagingRecycler.setAdapter(adapter);
        messagingRecycler.setItemAnimator(null);
        messagingRecycler.setLayoutManager(new LinearLayoutManager(this.getContext()));

        if (adapter != null) {
            messagingRecycler.setAdapter(adapter);
        }
    }

    /**
     * The view is new here, so the setters are replayed with the stored values to push state set
     * before the view existed onto the fresh views. Each setter compares against its own field, so
     * the message, hint and help views are pushed directly after the replay. setSuggestions runs
     * unconditionally and ends in updateBottomContainer.
     */
    private void initValues() {
        setAdapter(jsAdapter);
        setFooterAction(footerAction);
        setSuggestions(jsSuggestions);
        setSuggestionRequired(suggestionRequired);
        setMessage(message);
        setMessageHint(hint);
        setHelpIcon(helpImage);
        setHelpText(helpText);
        if (message != null) {
            messageInputView.setText(message);
        }
        if (hint != null) {
            messageInputView.setHint(hint);
        }
        if (helpImage != null) {
            emptyImageView.setVisibility(View.VISIBLE);
            emptyImageView.setPresenter(helpImage);
        }
        if (helpText != null) {
            emptyTextView.setVisibility(StringUtils.isNotEmpty(helpText) ? View.VISIBLE : View.GONE);
            emptyTextView.setText(helpText);
        }
    }

    /**
     * The native adapter starts with no JS adapter; initValues then links it through setAdapter.
     */
    private void initializeAdapter() {
        multiselectAdapter = new MultiselectAdapter<>(getActivity(), multiselectActions);
        adapter = new CardListItemAdapter(null, multiselectAdapter);

        adapter.setDataSetChangedListener(new CardListItemAdapter.DataSetChangedListener() {
            @Override
            public void onDataSetChanged(int itemCount) {
                displayEmptyView(itemCount);
                // With 10 items and the last visible index at 8, adding one item gives 11 items
                // and 8 >= 9 fails, so the view is not pulled down; at index 9 it scrolls.
                if (isLastItemVisible() || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                    //Only scroll if we can see the last item or if no position has been recorded yet
                    lastVisibleItemPosition = itemCount - 1;
                    scrollToEnd();
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(final ListItem item) {
                jsTriggerEvent(EVENT_ITEM_CLICKED, item);
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener<ListItem>() {
            @Override
            public void onItemLongClick(final ListItem item) {
                jsTriggerEvent(EVENT_ITEM_LONG_CLICKED, item);
            }
        });
        // Sets the empty-state views before any data arrives, from the adapter's starting count.
        displayEmptyView(adapter.getItemCount());
    }

    private boolean isLastItemVisible() {
        // The last or the second-to-last item counts as visible. After one item is added the old
        // last row is now second-to-last, so the list still counts as at the bottom.
        return adapter != null && lastVisibleItemPosition >= adapter.getItemCount() - 2;
    }

    private void observeKeyboard() {
        // The keyboard observer is only reached through MainActivity; under any other host no
        // subscription is made and onStop's dispose is skipped.
        if (getActivity() instanceof MainActivity) {
            keyboardDisposable = ((MainActivity) getActivity()).getKeyboardObserver().getObservable()
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean visible) throws Exception {
                            // On each keyboard show or hide, the list is pinned to its end only if
                            // the user was already at the bottom.
                            if (isLastItemVisible()) {
                                scrollToEnd();
                            }
                        }
                    });
        }
    }

    /**
     * Hides both footer variants and empties the input, so every rebuild of the bottom area
     * discards typed text. The icon shows the selected suggestion's icon, or a local default when
     * none is selected.
     */
    private void resetBottomContainer() {
        clearSuggestions();
        message = "";
        footerActionView.setVisibility(View.GONE);
        inputContainer.setVisibility(View.GONE);
        messageInputView.setText(message);

        if (selectedSuggestion != null) {
            suggestionsIconView.setPresenter(selectedSuggestion.getIcon());
        } else {
            suggestionsIconView.setPresenter(FilePresenterFactory.createFromLocal("default_suggestion"));
        }
    }

    private void scrollToEnd() {
        if (messagingRecycler != null && adapter != null) {
            messagingRecycler.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * The event always fires, but with suggestionActions on a suggestion acts only as a command
     * and nothing is selected. Otherwise it becomes the selection: with an empty hint its label is
     * pre-filled as the message, else the input is emptied so the hint shows. The cursor is placed
     * at the end and the suggestion lists are closed.
     */
    private void selectSuggestion(Suggestion suggestion) {
        jsTriggerEvent(EVENT_SUGGESTION_ACTION, suggestion.getName());
        if (!suggestionActions) {
            selectedSuggestion = suggestion;
            suggestionsIconView.setPresenter(selectedSuggestion.getIcon());
            messageInputView.setHint(selectedSuggestion.getHint());
            messageInputView.setText(selectedSuggestion.getHint().isEmpty() ? selectedSuggestion.getLabel() : "");
            messageInputView.setSelection(messageInputView.length());
            inputContainer.setVisibility(View.VISIBLE);
            clearSuggestions();
        }
    }

    private void showFooterAction() {
        footerActionView.setVisibility(View.VISIBLE);
        footerActionView.setText(footerAction);
    }

    private void showInputContainer() {
        inputContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard is hidden because the suggestion list replaces typing until a choice is made;
     * it scrolls afterwards because the taller bottom area could cover the latest item.
     */
    private void showRequiredSuggestions() {
        if (getView() == null || getContext() == null) {
            return;
        }

        ViewHelper.hideKeyboard(getContext(), messageInputView);
        suggestionsRequiredContainer.setVisibility(View.VISIBLE);
        suggestionsRequiredContainer.removeAllViews();

        List<View> suggestionViews = createSuggestionViews(suggestionsRequiredContainer);

        for (View suggestionView : suggestionViews) {
            suggestionsRequiredContainer.addView(suggestionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (isLastItemVisible()) {
            scrollToEnd();
        }
    }

    /**
     * Order of precedence: hidden shows nothing; a non-empty footer action shows the action text;
     * a required suggestion not yet picked shows the suggestion list; anything else shows the text
     * input.
     */
    private void updateBottomContainer() {
        if (getView() == null) {
            return;
        }

        resetBottomContainer();
        if (footerHidden) {
            return;
        }
        if (StringUtils.isNotEmpty(footerAction)) {
            showFooterAction();
        } else if (suggestionRequired && selectedSuggestion == null) {
            showRequiredSuggestions();
        } else {
            showInputContainer();
        }
    }
}
