/*
 * Drives a watch RTT chat screen. It shows the conversation and a list of shortcut replies in two
 * recycler views, and sends typed text, shortcut picks, extra input results and menu choices to an
 * ActionCommandUi. The constructor wires the views, the adapters and the editor listeners.
 * bindLiveData must be called after it to capture the ActionCommandUi and to observe each
 * available LiveData stream with the lifecycle owner; until then, edits, clicks and menu picks are
 * not forwarded. Each remote message update arms a one-shot auto submit timer on a main-looper
 * Handler. Local edits, shortcut picks, submits, some call states and owner destruction cancel
 * that timer. Each incoming chat list clears the editor when the latest local message is finished
 * or when there is no local message.
 */
package com.android.incallui.view.watch.rtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.SwipeDismissFrameLayout;
import androidx.wear.widget.WearableRecyclerView;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.view.watch.rtt.adapter.RttChatAdapter;
import com.android.incallui.view.watch.rtt.adapter.RttShortcutMessageAdapter;
import com.android.incallui.view.watch.rtt.listener.OnRttChatMessageListener;
import com.android.incallui.view.watch.rtt.listener.RttShortcutMessageReadyListener;
import com.android.incallui.view.widget.RttEditTextView;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.data.RttChatMessageData;
import com.android.incallui.viewmodel.data.RttParticipantData;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;
import com.android.incallui.viewmodel.watch.data.RttShortcutMessageData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Serves as its own listener for lifecycle, chat deletions, shortcut selection, button clicks and
 * popup menu items, so all user input goes through the single mActionCommandUi captured in
 * bindLiveData.
 */
public class WatchRttConversationViewImpl implements ViewInterface,
        CallViewOwnerLifecycleObserver,
        OnRttChatMessageListener,
        RttShortcutMessageReadyListener,
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {
    private static final String TAG = "RttFlow: WatchRttConversationViewImpl";

    /**
     * Message code used only as a marker in mHandler. While a message with this code is pending,
     * further over-length toasts are suppressed, and nothing handles the message when it fires.
     */
    private static final int MESSAGE_BLOCK_TOAST = 1001;
    private static final int MESSAGE_BLOCK_TOAST_TIMEOUT = 2000; // 2 sec
    /**
     * Auto submit delays in milliseconds, chosen by getAutoSubmitTimeout from the operator checks
     * in mDeviceFeatureDelegate.
     */
    private static final long AUTO_SUBMIT_TIME = 5000;
    private static final long AUTO_SUBMIT_TIME_FOR_ATT = 3000;
    private static final long AUTO_SUBMIT_TIME_FOR_TMO = 1500;
    /**
     * Hard cap on the editor length, enforced by the length filter built in initIme.
     */
    private static final int RTT_MAX_CHARACTER = 160;

    private final DeviceFeatureDelegate mDeviceFeatureDelegate;

    // Peer state
    private boolean mIsRttHoldState;
    /**
     * Set only while clearRttEditText empties the editor, so the text watcher does not report that
     * programmatic clear as a user edit or cancel the timer.
     */
    private boolean mIsClearingRttEditText;

    // Views
    private View mRootView;
    private Context mContext;
    private RttChatAdapter mRttChatAdapter;
    private RttShortcutMessageAdapter mRttShortcutMsgAdapter;
    private WearableRecyclerView mRttConversationRecyclerView;
    private ImageButton mRttShortcutMessageSendButton;
    private WearableRecyclerView mRttShortcutMsgRecyclerView;

    /**
     * Starts as a default-constructed instance, so the first emitted UI state is compared against
     * its default width and height.
     */
    private FullScreenUiStateData mCurrentFullScreenUiStateData = new FullScreenUiStateData();

    private RttEditTextView mRttMessageEditText;
    private SwipeDismissFrameLayout mRttMessageEditorContainer;

    private LifecycleOwner mLifecycleOwner;
    private ActionCommandUi mActionCommandUi;

    private InputMethodManager mInputMethodManager;
    /**
     * Bound to the main looper, so the auto submit runnable and the toast throttle marker run on
     * the same thread as the view callbacks.
     */
    private final Handler mHandler;

    public WatchRttConversationViewImpl(
            View rootView,
            LifecycleOwner lifecycleOwner,
            DeviceFeatureDelegate deviceFeatureDelegate) {
        // The Handler is created before initIme, because the length filter installed there reads
        // mHandler on every edit.
        mHandler = new Handler(Looper.getMainLooper());
        mRootView = ViewUtils.checkNotNull(rootView);
        mContext = mRootView.getContext();
        mDeviceFeatureDelegate = deviceFeatureDelegate;
        initView();
        initRecyclerView();
        initIme();
        // This is assigned after initIme. The IME helpers therefore null-check the manager and do
        // nothing with it if a callback fires during construction.
        mInputMethodManager = (InputMethodManager) mRootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The lifecycle owner is stored here and is first used by the LiveData observers in
        // bindLiveData. bindLiveData must therefore run after construction.
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Captures the command interface first, so that observers which fire right away on
     * subscription can already forward to it. Each stream is subscribed only if the LiveData UI
     * offers it, and absent streams are skipped.
     */
    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        mActionCommandUi = controlUiManager.getActionCommandUi();
        controlUiManager
                .getLiveDataUi()
                .getCallSessionLiveData()
                .ifPresent(this::setCallSessionLiveData);
        controlUiManager
                .getLiveDataUi()
                .getFullScreenUiStateLiveData()
                .ifPresent(this::setFullScreenUiStateLiveData);
        controlUiManager
                .getLiveDataUi()
                .getRttHoldStateLiveData()
                .ifPresent(this::setRttHoldStateLiveData);
        controlUiManager
                .getLiveDataUi()
                .getRttChatMessageListLiveData()
                .ifPresent(this::setRttChatMessagesLiveData);
        controlUiManager
                .getLiveDataUi()
                .getRttChatParticipantListLiveData()
                .ifPresent(this::setRttParticipantsLiveData);
        controlUiManager
                .getLiveDataUi()
                .getRttLastRemoteMessageUpdateTimeLiveData()
                .ifPresent(this::setRttLastRemoteMessageUpdateTimeLiveData);
        controlUiManager
                .getLiveDataUi()
                .getOptionMenuControlLiveData()
                .ifPresent(this::setRttOptionMenuControlLiveData);
        controlUiManager
                .getLiveDataUi()
                .getRttExtraInputResultTextLiveData()
                .ifPresent(this::setRttExtraInputResultTextLiveData);
    }

    /**
     * Hides the keyboard, drops any pending auto submit and toast throttle marker, and unregisters
     * from the lifecycle. Nothing more is delivered to this view afterwards.
     */
    @Override
    public void onOwnerDestroyed() {
        hideKeyboard();
        cancelAutoSubmitTimer();
        mHandler.removeMessages(MESSAGE_BLOCK_TOAST);
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    /**
     * Looks up the send button and the three input mode buttons under mRootView and makes this
     * class their click handler. Missing views are skipped. This is safe to repeat:
     * setFullScreenUiStateLiveData calls it again on every UI state change to rebind the buttons.
     */
    private void initView() {
        mRttShortcutMessageSendButton = findViewById(R.id.rtt_shortcut_msg_send_btn);
        if (mRttShortcutMessageSendButton != null) {
            mRttShortcutMessageSendButton.setOnClickListener(this);
        }

        ImageView imageView = findViewById(R.id.rtt_emoticon_button);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        imageView = findViewById(R.id.rtt_handwriting_button);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }

        imageView = findViewById(R.id.rtt_keyboard_button);
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }
    }

    /**
     * Creates the conversation and shortcut adapters even when their recycler views are missing
     * from the layout. The observers and callbacks therefore check the recycler view as well as
     * the adapter before using them.
     */
    private void initRecyclerView() {
        LinearLayoutManager rttChatLayoutManager = new LinearLayoutManager(mRootView.getContext());
        // The second argument is a flag whose meaning is defined in RttChatAdapter.
        mRttChatAdapter = new RttChatAdapter(mRootView.getContext(), false);
        mRttChatAdapter.setOnRttChatMessageListener(this);

        mRttConversationRecyclerView = findViewById(R.id.rtt_conversation_recycler_view);
        if (mRttConversationRecyclerView != null) {
            mRttConversationRecyclerView.setLayoutManager(rttChatLayoutManager);
            mRttConversationRecyclerView.setAdapter(mRttChatAdapter);
            mRttConversationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        LinearLayoutManager rttShortcutLayoutManager = new LinearLayoutManager(mRootView.getContext());

        mRttShortcutMsgAdapter = new RttShortcutMessageAdapter(mRootView.getContext());
        mRttShortcutMsgAdapter.setRttShortcutMessageReadyListener(this);
        mRttShortcutMsgRecyclerView = findViewById(R.id.rtt_shortcut_msg_recycler_view);
        if (mRttShortcutMsgRecyclerView != null) {
            mRttShortcutMsgRecyclerView.setLayoutManager(rttShortcutLayoutManager);
            mRttShortcutMsgRecyclerView.setAdapter(mRttShortcutMsgAdapter);
            mRttShortcutMsgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void initIme() {
        // The editor container and the edit text are found from the top of the view hierarchy
        // rather than under mRootView, so they may live outside the given root.
        SwipeDismissFrameLayout swipeDismissFrameLayout = mRootView.getRootView().findViewById(R.id.rtt_message_editor_container);
        mRttMessageEditorContainer = swipeDismissFrameLayout;
        if (mRttMessageEditorContainer != null) {
            mRttMessageEditorContainer.setSwipeable(true);
            // After a swipe dismisses the editor, the container is set to GONE. The focus listener
            // then treats later focus changes as a reason to hide the keyboard.
            mRttMessageEditorContainer.addCallback(new SwipeDismissFrameLayout.Callback() {
                @Override
                public void onDismissed(SwipeDismissFrameLayout layout) {
                    super.onDismissed(layout);
                    layout.setVisibility(View.GONE);
                }
            });
        }

        // This is dereferenced right away, so the layout must contain the edit text.
        mRttMessageEditText = mRootView.getRootView().findViewById(R.id.rtt_message_edit_text);
        // The keyboard follows the container's visibility, not the focus direction. Any focus
        // change while the container is GONE hides the keyboard, and any focus change while it is
        // visible shows it.
        mRttMessageEditText.setOnFocusChangeListener(
                (v, hasFocus) -> {
                    boolean isHideCondition =
                            mRttMessageEditorContainer.getVisibility() == View.GONE;
                    Logger.dbg(TAG,
                            "setOnFocusChangeListener - hasFocus: "
                                    + hasFocus
                                    + ", isHideCondition: "
                                    + isHideCondition);
                    if (isHideCondition) {
                        hideKeyboard();
                    } else {
                        showKeyboard();
                    }
                });

        mRttMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Intended overriding doing nothing method
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwards each real edit with its change range and cancels a pending auto submit,
                // so typing is never submitted in the middle of a change. Edits made before
                // bindLiveData, or made by clearRttEditText, are not forwarded.
                if (!mIsClearingRttEditText && mActionCommandUi != null) {
                    Logger.dbg(
                            TAG,
                            "onTextChanged - text: "
                                    + s
                                    + ", start: "
                                    + start
                                    + ", before: "
                                    + before
                                    + ", count: "
                                    + count);
                    mActionCommandUi.onRttWriteMessageChanged(s, start, before, count);
                    cancelAutoSubmitTimer();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Intended overriding doing nothing method
            }
        });

        mRttMessageEditText.setOnEditorActionListener(
                (v, actionId, event) -> {
                    // Submits on the IME send action, or on an action id of 0 that carries an
                    // Enter key event, and then consumes the event.
                    if ((actionId == EditorInfo.IME_ACTION_SEND)
                            || (actionId == 0 && event != null
                                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        submitRttMessage();
                        hideKeyboard();
                        return true;
                    }
                    return false;
                });

        mRttMessageEditText.setOnKeyListener(
                (v, keyCode, event) -> {
                    // Alt+Enter with no other modifier submits on key down. It falls through to
                    // the final return true, so its key up is consumed too. For example,
                    // Alt+Shift+Enter fails the modifier check and goes to the next branch.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)
                            && (event.isAltPressed())
                            && (KeyEvent.metaStateHasNoModifiers(
                                    event.getMetaState() & ~KeyEvent.META_ALT_MASK))) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            submitRttMessage();
                            hideKeyboard();
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_ENTER
                            && v instanceof EditText) {
                        EditText editText = (EditText) v;
                        if (editText.length() == 0) {
                            Logger.dbg(TAG, "Ignore key event - no text case");
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    return true;
                });

        // Tapping the editor moves the cursor to the end of the text.
        mRttMessageEditText.setOnClickListener(v -> {
            if (mRttMessageEditText != null && mRttMessageEditText.getText() != null) {
                mRttMessageEditText.setSelection(mRttMessageEditText.getText().length());
            }
        });

        // Consumes move events so that drags are not passed on to the editor's own touch handling.
        // Down and up events still reach it.
        mRttMessageEditText.setOnTouchListener((v, event) -> {
            return event.getAction() == MotionEvent.ACTION_MOVE;
        });

        // Deletions, and any input while the text is under 160 characters, go to the standard
        // LengthFilter, which trims the inserted text to fit. At the cap, the filter shows a toast
        // at most once per two-second marker window and returns the span being replaced. For
        // example, typing "a" at the end of a 160-character text gives dstart = dend = 160, and
        // the empty result inserts nothing.
        InputFilter lengthFilter = new InputFilter.LengthFilter(RTT_MAX_CHARACTER) {
            @Override
            public CharSequence filter(
                    CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A null source is replaced by an empty string, so nothing is inserted.
                if (source == null) {
                    return "";
                }
                if (source.length() == 0 || dest.length() < RTT_MAX_CHARACTER) {
                    return super.filter(source, start, end, dest, dstart, dend);
                }
                if (!mHandler.hasMessages(MESSAGE_BLOCK_TOAST)) {
                    Toast.makeText(
                                    mContext, R.string.rtt_noti_msg_exceeded_max_number_of_char, Toast.LENGTH_SHORT)
                            .show();
                    mHandler.sendEmptyMessageDelayed(MESSAGE_BLOCK_TOAST, MESSAGE_BLOCK_TOAST_TIMEOUT);
                }
                return dest.toString().substring(dstart, dend);
            }
        };
        InputFilter[] filters = new InputFilter[] {lengthFilter};
        mRttMessageEditText.setFilters(filters);

        // Semicolon-separated key=value options handed to the input method as they are. Their
        // meaning is up to the input method and not to this class.
        String privateImeOption =
                "inputType=none"
                        + ";defaultInputmode=english"
                        + ";disableClipboard=true"
                        + ";disableLiveMessage=true"
                        + ";disableHWRInput=true"
                        + ";disableSticker=true"
                        + ";disableGifKeyboard=true"
                        + ";disableDeleteAccelerator=true"
                        + ";disableSpellCheck=true";
        mRttMessageEditText.setPrivateImeOptions(privateImeOption);
    }

    /**
     * Any disconnecting, disconnected or holding call state cancels a pending auto submit. Other
     * states and null updates change nothing.
     */
    private void setCallSessionLiveData(LiveData<CallSessionData> callSessionLiveData) {
        callSessionLiveData.observe(
                mLifecycleOwner,
                data -> {
                    if (data == null) {
                        return;
                    }
                    Logger.dbg(TAG, "setCallSessionLiveData - session : " + data);
                    switch (data.getCallStateIds()) {
                        case DISCONNECTING, DISCONNECTED, HOLDING -> cancelAutoSubmitTimer();
                    }
                });
    }

    /**
     * The chat adapter is redrawn only when the screen width or height in dp changes. The buttons
     * are rebound on every non-null update.
     */
    private void setFullScreenUiStateLiveData(LiveData<FullScreenUiStateData> uiStateLiveData) {
        uiStateLiveData.observe(
                mLifecycleOwner,
                fullScreenUiStateData -> {
                    if (fullScreenUiStateData != null) {
                        FullScreenUiStateData previous = mCurrentFullScreenUiStateData;
                        mCurrentFullScreenUiStateData = fullScreenUiStateData;

                        if ((previous.getScreenWidthDp()
                                        != fullScreenUiStateData.getScreenWidthDp())
                                || (previous.getScreenHeightDp()
                                        != fullScreenUiStateData.getScreenHeightDp())) {
                            Optional.ofNullable(mRttChatAdapter).ifPresent(adapter -> adapter.notifyDataSetChanged());
                        }
                        initView();
                    }
                });
    }

    private void setRttHoldStateLiveData(LiveData<Boolean> rttHoldStateLiveData) {
        rttHoldStateLiveData.observe(
                mLifecycleOwner,
                rttHoldState -> {
                    Logger.dbg(TAG, "setRttHoldStateLiveData - isRttHold: " + rttHoldState);
                    // A null value is treated as not on hold
                    boolean isRttHold = Optional.ofNullable(rttHoldState).orElse(false);
                    if (mIsRttHoldState != isRttHold) {
                        mIsRttHoldState = isRttHold;
                    }
                });
    }

    /**
     * Ignores updates until both the conversation adapter and its recycler view exist. A null list
     * clears the adapter. Either path then refreshes the shortcut list.
     */
    private void setRttChatMessagesLiveData(LiveData<List<RttChatMessageData>> rttChatMessageListLiveData) {
        rttChatMessageListLiveData.observe(
                mLifecycleOwner,
                chatMessages -> {
                    if (mRttChatAdapter == null || mRttConversationRecyclerView == null) {
                        Logger.warn(TAG, "The adapter for conversation is null");
                        return;
                    }
                    if (chatMessages != null) {
                        mRttChatAdapter.updateChatMessageList(chatMessages);
                        // Scroll to last position of conversation list to show new chat message
                        int index = mRttChatAdapter.getItemCount() - 1;
                        if (index >= 0) {
                            RecyclerView.ViewHolder viewHolder =
                                    mRttConversationRecyclerView.findViewHolderForLayoutPosition(
                                            index);
                            // If ViewHolder is out of bounds, scroll smoothly to the user-defined
                            // position
                            if (viewHolder == null) {
                                // Holders that are not laid out have no position on screen, so the
                                // list scrolls by adapter position instead.
                                mRttConversationRecyclerView.smoothScrollToPosition(index);
                            } else {
                                View view = viewHolder.itemView;
                                // When the last item is laid out, the list scrolls by the item's
                                // bottom edge in pixels. For example, an item at y = 300 with
                                // height 80 scrolls down by 380.
                                int scrollDistance = (int) (view.getY() + view.getHeight());
                                mRttConversationRecyclerView.smoothScrollBy(0, scrollDistance);
                            }
                        }

                        // Find the last local message
                        RttChatMessageData lastMessage = null;
                        // Walks back from the newest message to the first local one. That message
                        // decides whether the local draft has been committed.
                        for (int i = index; i >= 0; i--) {
                            RttChatMessageData msg = mRttChatAdapter.getRttChatMessageData(i);
                            if (msg != null && msg.isLocal()) {
                                lastMessage = msg;
                                break;
                            }
                        }

                        // Check the message is finished
                        if (lastMessage == null || lastMessage.isFinishedMessage()) {
                            // Clear RttEditText
                            clearRttEditText();
                        }
                    } else {
                        mRttChatAdapter.updateChatMessageList(null);
                    }
                    updateRttShortcutMessageList();
                });
    }

    /**
     * Passes every participant list, null included, to the adapter once it exists.
     */
    private void setRttParticipantsLiveData(LiveData<List<RttParticipantData>> rttParticipantsLiveData) {
        rttParticipantsLiveData.observe(
                mLifecycleOwner,
                data -> {
                    if (mRttChatAdapter == null) {
                        return;
                    }
                    mRttChatAdapter.updateParticipantList(data);
                });
    }

    /**
     * Each emitted time arms the auto submit timer. Because startAutoSubmitTimer does not re-arm a
     * pending timer, a burst of remote updates does not push back the deadline set by the first
     * one.
     */
    private void setRttLastRemoteMessageUpdateTimeLiveData(LiveData<Long> rttLastRemoteMessageUpdateTime) {
        rttLastRemoteMessageUpdateTime.observe(
                mLifecycleOwner,
                (updatedTime) -> {
                    startAutoSubmitTimer();
                });
    }

    private void setRttOptionMenuControlLiveData(LiveData<OptionMenuControlData> optionMenuControlLiveData) {
        optionMenuControlLiveData.observe(mLifecycleOwner, this::setOptionMenuControlData);
    }

    private void setRttExtraInputResultTextLiveData(
            LiveData<String> rttExtraInputResultTextLiveData) {
        // A non-empty result from an extra input mode, such as emoji or handwriting, is written as
        // the message and submitted at once. Empty or null results, and results that arrive before
        // bindLiveData, are dropped.
        rttExtraInputResultTextLiveData.observe(
                mLifecycleOwner,
                rttExtraInputData -> {
                    if (!TextUtils.isEmpty(rttExtraInputData)) {
                        Logger.d(TAG, "setRttExtraInputLiveData - rttExtraInputData: "
                                        + rttExtraInputData);
                        if (mActionCommandUi != null) {
                            mActionCommandUi.onRttWriteMessageChanged(rttExtraInputData);
                            submitRttMessage();
                        }
                    }
                });
    }

    private void setOptionMenuControlData(OptionMenuControlData optionMenuControlData) {
    }

    /**
     * Replaces the shortcut list with the same three fixed phrases on every chat list update,
     * provided the shortcut adapter and recycler view exist.
     */
    private void updateRttShortcutMessageList() {
        if (mRttShortcutMsgAdapter == null || mRttShortcutMsgRecyclerView == null) {
            Logger.warn(TAG, "The adapter for shortcut message is null");
            return;
        }

        List<RttShortcutMessageData> shortcutMessages = new ArrayList<>();

        RttShortcutMessageData msg1 = new RttShortcutMessageData();
        msg1.setRttShortcutMessage("How's it going?");
        RttShortcutMessageData msg2 = new RttShortcutMessageData();
        msg2.setRttShortcutMessage("I'm sorry. I'll call you later.");
        RttShortcutMessageData msg3 = new RttShortcutMessageData();
        msg3.setRttShortcutMessage("Somebody help me!");

        shortcutMessages.add(msg1);
        shortcutMessages.add(msg2);
        shortcutMessages.add(msg3);

        mRttShortcutMsgAdapter.setMessageList(shortcutMessages);
    }

    /**
     * Unchecked generic cast. It returns null when the id is absent under mRootView, and a view of
     * the wrong type fails only where the result is assigned.
     */
    private <T extends View> T findViewById(int resourceId) {
        return (T) mRootView.findViewById(resourceId);
    }

    /**
     * Forwards a deletion only when the adapter holds a message at that index and the command
     * interface is bound.
     */
    @Override
    public void onRttChatMessageDeleted(int index) {
        if (mRttChatAdapter == null) {
            Logger.dbg(TAG, "mRttChatAdapter is null");
            return;
        }
        Logger.dbg(TAG, "onRttChatMessageDeleted - index: " + index);
        RttChatMessageData rttChatMessageData = mRttChatAdapter.getRttChatMessageData(index);
        if (rttChatMessageData != null && mActionCommandUi != null) {
            mActionCommandUi.onRttMessageDeleted(index);
        }
    }

    /**
     * Selecting a non-empty shortcut cancels the auto submit timer and writes the phrase as the
     * current message. The send button appears only while an item is selected, so deselecting
     * hides it without writing anything.
     */
    @Override
    public void onReadyMessage(int index, boolean isSelected) {
        if (mActionCommandUi == null) {
            Logger.error(TAG, "onItemSelected() - ActionCommandUi is null");
            return;
        }

        if (mRttShortcutMsgAdapter != null) {
            RttShortcutMessageData rttShortcutMessageData = mRttShortcutMsgAdapter.getSelectedMessage(index);
            if (rttShortcutMessageData != null) {
                String rttShortcutMessage = rttShortcutMessageData.getRttShortcutMessage();
                boolean isFilledMessage = isSelected && !TextUtils.isEmpty(rttShortcutMessage);
                if (isFilledMessage) {
                    // Clear timer to prevent auto submit the edit text
                    cancelAutoSubmitTimer();
                    mActionCommandUi.onRttWriteMessageChanged(rttShortcutMessage);
                }
                updateSendButtonVisibility(isSelected);
            }
        }
    }

    /**
     * Each recognised button routes to its command: the send button submits the message, and the
     * other buttons request an input result or open the keyboard. After any click, including an
     * unknown id, the send button is hidden and the shortcut selection is reset.
     */
    @Override
    public void onClick(View view) {
        if (mActionCommandUi == null) {
            Logger.error(TAG, "onClick() - ActionCommandUi is null");
            return;
        }
        Logger.dbg(TAG, "onClick() - Button ID: " + view);
        int resourceId = view.getId();
        if (resourceId == R.id.rtt_shortcut_msg_send_btn) {
            submitRttMessage();
        } else if (resourceId == R.id.rtt_emoticon_button) {
            mActionCommandUi.requestEmojiStickerInputResult();
        } else if (resourceId == R.id.rtt_handwriting_button) {
            mActionCommandUi.requestHandwritingInputResult();
        } else if (resourceId == R.id.rtt_keyboard_button) {
            showKeyboard();
        } else {
            Logger.warn(TAG, "onClick() - No proper button ID");
        }
        updateSendButtonVisibility(false);
        if (mRttShortcutMsgAdapter != null) {
            mRttShortcutMsgAdapter.initSelectState();
        }
    }

    private void updateSendButtonVisibility(boolean isVisible) {
        if (mRttShortcutMessageSendButton != null) {
            mRttShortcutMessageSendButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One-shot timer. It posts the submit runnable only if it is not already pending, so a running
     * countdown is never restarted.
     */
    private void startAutoSubmitTimer() {
        if (!mHandler.hasCallbacks(mMessageSubmitRunnable)) {
            long timeoutMs = getAutoSubmitTimeout();
            Logger.dbg(TAG, "startAutoSubmitTimer: " + timeoutMs);
            mHandler.postDelayed(mMessageSubmitRunnable, timeoutMs);
        }
    }

    /**
     * The operator checks are tried in order, and the first match wins: 3000 ms for the first
     * check, 1500 ms for the second, otherwise 5000 ms.
     */
    private long getAutoSubmitTimeout() {
        if (mDeviceFeatureDelegate.isAttAndAttVirtualOperator()) {
            return AUTO_SUBMIT_TIME_FOR_ATT;
        } else if (mDeviceFeatureDelegate.isTmoAndTmoVirtualOperator()) {
            return AUTO_SUBMIT_TIME_FOR_TMO;
        } else {
            return AUTO_SUBMIT_TIME;
        }
    }

    private void cancelAutoSubmitTimer() {
        if (mHandler.hasCallbacks(mMessageSubmitRunnable)) {
            Logger.dbg(TAG, "cancelAutoSubmitTimer");
            mHandler.removeCallbacks(mMessageSubmitRunnable);
        }
    }

    /**
     * Shows the editor container at full opacity. If the editor already has focus, the soft input
     * is shown after 100 ms. Otherwise focus is requested, and the focus listener sees the
     * container visible and calls back here, which then takes the delayed-show path.
     */
    private void showKeyboard() {
        if (mRttMessageEditorContainer != null) {
            mRttMessageEditorContainer.setVisibility(View.VISIBLE);
            mRttMessageEditorContainer.setAlpha(1.0f);
        }

        if (mRttMessageEditText != null) {
            if (mRttMessageEditText.hasFocus()) {
                Logger.dbg(TAG, "showKeyboard() - mShowSoftInputRunnable");
                mRttMessageEditText.postDelayed(mShowSoftInputRunnable, 100);
            } else {
                Logger.dbg(TAG, "showKeyboard() - requestFocus");
                mRttMessageEditText.requestFocus();
            }
        }
    }

    /**
     * Drops any pending delayed show before hiding, so it cannot reopen the keyboard afterwards.
     * HIDE_IMPLICIT_ONLY hides the input only if it was not shown explicitly.
     */
    private void hideKeyboard() {
        Logger.dbg(TAG, "hideKeyboard()");
        if (mRttMessageEditText != null) {
            mRttMessageEditText.clearFocus();
            mRttMessageEditText.removeCallbacks(mShowSoftInputRunnable);
        }
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(
                    mRootView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Manual submit: cancels the timer, commits the message, empties the editor and hides a
     * visible editor container. Before bindLiveData it does nothing.
     */
    private void submitRttMessage() {
        if (mActionCommandUi != null) {
            Logger.dbg(TAG, "submitRttMessage");
            cancelAutoSubmitTimer();
            mActionCommandUi.onRttWriteMessageSubmit();
            clearRttEditText();
            if (mRttMessageEditorContainer != null
                    && mRttMessageEditorContainer.getVisibility() == View.VISIBLE) {
                mRttMessageEditorContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears only when there is text, guarded by mIsClearingRttEditText. setText runs the text
     * watcher synchronously, so the guard must be set before setText and reset after it.
     */
    private void clearRttEditText() {
        if (mRttMessageEditText != null
                && mRttMessageEditText.getText() != null
                && !TextUtils.isEmpty(mRttMessageEditText.getText().toString())) {
            Logger.dbg(TAG, "clearRttEditText");
            mIsClearingRttEditText = true;
            mRttMessageEditText.setText("");
            mIsClearingRttEditText = false;
        }
    }

    /**
     * Timer path for submitting. It commits and clears like submitRttMessage but leaves the editor
     * container's visibility as it is.
     */
    private final Runnable mMessageSubmitRunnable =
            () -> {
                if (mActionCommandUi != null) {
                    Logger.dbg(TAG, "Message submitted automatically");
                    cancelAutoSubmitTimer();
                    mActionCommandUi.onRttWriteMessageSubmit();
                    clearRttEditText();
                }
            };

    /**
     * Posted to the edit text by showKeyboard and removed by hideKeyboard, so at most one delayed
     * show request is pending at a time.
     */
    private Runnable mShowSoftInputRunnable =
            () -> {
                if (mInputMethodManager != null) {
                    mInputMethodManager.showSoftInput(
                            mRttMessageEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            };

    /**
     * Maps the menu item id to a ButtonIds value and forwards the matching call action. Other
     * values are only logged. The method always returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mActionCommandUi == null) {
            Logger.error(TAG, "onMenuItemClick() - ActionCommandUi is null");
            return false;
        }
        ButtonIds buttonIds = ButtonIds.getButtonId(item.getItemId());
        Logger.dbg(TAG, "onMenuItemClick: " + buttonIds.name());

        switch (buttonIds) {
            case STOP_RTT -> { mActionCommandUi.onRttDowngradeToVoice(); }
            case UNHOLD -> { mActionCommandUi.onUnholdCall(); }
            case SEND_MESSAGE -> { mActionCommandUi.onComposeMessage(); }
            case ADD_CONTACT -> { mActionCommandUi.onAddContact(); }
            case VIEW_CONTACT -> { mActionCommandUi.onViewContact(); }
        }
        return false;
    }
}
