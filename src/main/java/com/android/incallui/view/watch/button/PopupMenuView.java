/*
 * Runs a swipe-dismissable option menu with up to eight buttons, shown only when its LiveData
 * carries a non-empty item list and the selected menu is VOICE. A click first records a
 * sub-action, then runs the item's own command or falls back to an ActionCommandUi call, logs
 * analytics and dismisses the menu. Dismissal can come from a click, a back press, a swipe or
 * owner destruction, and it notifies the current menu data and hides the root. The view also shows
 * the talking time and adjusts accessibility events so the time is read as elapsed time.
 * bindLiveData must run before clicks, because it supplies the ActionCommandUi.
 */
package com.android.incallui.view.watch.button;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.android.incallui.common.analytics.SamsungAnalytics;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnBackPressedListener;
import com.android.incallui.view.util.ElapsedTimeTTSUtils;
import com.android.incallui.view.util.SingleClickListener;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.view.widget.CallTextView;
import com.android.incallui.view.widget.InCallButton;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.ids.OptionMenuIds;
import com.android.incallui.viewmodel.ids.TouchHistoryIds;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.concurrent.ConcurrentHashMap;

public class PopupMenuView implements ViewInterface, CallViewOwnerLifecycleObserver, FullScreenOnBackPressedListener {
    private static final String TAG = "PopupMenuView";

    private final View mRootView;
    private final LifecycleOwner mLifecycleOwner;

    private final CallTextView mCallTimeText;

    /**
     * Non-null only while a menu that passed the show check is displayed; dismissOptionMenu uses
     * it to notify the data side.
     */
    private OptionMenuControlData mOptionMenuControlData;
    private ActionCommandUi mActionCommandUi;
    /**
     * Id-to-item lookup for the items currently drawn, rebuilt on each shown update. Items with
     * duplicate ids overwrite earlier entries.
     */
    private final ConcurrentHashMap<ButtonIds, ButtonData> mClickableMenuItemMap = new ConcurrentHashMap<>();
    /**
     * Latest talking-time string; the accessibility delegate checks whether it is empty.
     */
    private String mCallTime;

    private final SingleClickListener mSingleClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            // The listener expects the clicked view's tag to be a ButtonIds. The ActionCommandUi
            // check comes first, so clicks before bindLiveData are dropped.
            ButtonIds buttonIds = (ButtonIds) view.getTag();

            if (mActionCommandUi == null) {
                Logger.error(TAG, "onClick, mActionCommandUi is null, buttonId : " + buttonIds);
                return;
            }

            if (buttonIds == null) {
                Logger.dbg(TAG, "onClick, buttonId is null");
                return;
            }
            
            handleButtonClick(buttonIds);
            handleAnalyticsEventLog(buttonIds);
        }
    };
    
    /**
     * Eight fixed slots; menu items past the eighth are neither drawn nor added to the clickable
     * map.
     */
    private final Integer[] mButtonsRid = {
            R.id.first_option_button,
            R.id.second_option_button,
            R.id.third_option_button,
            R.id.fourth_option_button,
            R.id.fifth_option_button,
            R.id.sixth_option_button,
            R.id.seventh_option_button,
            R.id.eighth_option_button
            };

    /**
     * The order is sub-action, then the item command, then the fallback action. The menu is
     * dismissed even when nothing handled the id.
     */
    private void handleButtonClick(ButtonIds buttonIds) {
        handleSubActionCommand(buttonIds, mActionCommandUi);
        if (!handleButtonCommand(buttonIds)) {
            handleActionCommand(buttonIds, mActionCommandUi);
        }
        dismissOptionMenu();
    }
    
    /**
     * Only these five ids log an event; other ids log nothing.
     */
    private void handleAnalyticsEventLog(ButtonIds buttonIds) {
        switch(buttonIds) {
            case BLUETOOTH:
                SamsungAnalytics.eventLog("CALL004", "CALL0011");
                break;
            case TOGGLE_DIALPAD:
                SamsungAnalytics.eventLog("CALL004", "CALL0012");
                break;
            case SWAP:
                SamsungAnalytics.eventLog("CALL004", "CALL0013");
                break;
            case CONNECT_TO_PHONE:
                SamsungAnalytics.eventLog("CALL004", "CALL0014");
                break;
            case START_RTT:
                SamsungAnalytics.eventLog("CALL004", "CALL0027");
                break;
        }
    }

    @Override
    public void onFullScreenBackPressed() {
        Logger.d(TAG, "onFullScreenBackPressed");
        dismissOptionMenu();
    }

    @Override
    public void onOwnerDestroyed() {
        Logger.dbg(TAG, "onOwnerDestroyed");

        dismissOptionMenu();

        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    public PopupMenuView(View rootView, LifecycleOwner lifecycleOwner) {
        // The root must be a SwipeDismissFrameLayout, because the constructor casts it for swipe
        // handling.
        mRootView = ViewUtils.checkNotNull(rootView);
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);

        initSwipeDismiss((SwipeDismissFrameLayout) mRootView);
        mCallTimeText = mRootView.findViewById(R.id.option_menu_call_time);
        mCallTimeText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                int eventType = event.getEventType();

                // The extra host check limits this filtering to the call time view.
                if (eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                        && !TextUtils.isEmpty(mCallTime) && host == mCallTimeText) {
                    // drop content-changed events from the call time text while a call time is shown
                    return;
                }

                super.sendAccessibilityEventUnchecked(host, event);
            }
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                int eventType = event.getEventType();

                // When the call time gains accessibility focus, it is given an elapsed-time spoken
                // form before the event is populated.
                if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                        && !TextUtils.isEmpty(mCallTime) && host == mCallTimeText) {
                    ElapsedTimeTTSUtils.setTTS(mRootView.getContext(), mCallTime, mCallTimeText);
                }
                super.onPopulateAccessibilityEvent(host, event);
            }
        });
    }

    private void initSwipeDismiss(SwipeDismissFrameLayout swipableView) {
        // A completed swipe goes through the same dismissal as a click or back press.
        swipableView.setSwipeable(true);
        swipableView.addCallback(
                new SwipeDismissFrameLayout.Callback() {
                    @Override
                    public void onDismissed(SwipeDismissFrameLayout layout) {
                        Logger.dbg(TAG, "onDismissed");
                        dismissOptionMenu();
                    }
                });
    }

    private void setOptionMenuControlLiveData(LiveData<OptionMenuControlData> liveData) {
        liveData.observe(mLifecycleOwner, data -> setOptionMenuControlData(data));
    }

    private void setOptionMenuControlData(@Nullable OptionMenuControlData data) {
        // The flag is true in the cases where the menu is hidden: null data, an empty list, or a
        // selected menu other than VOICE.
        boolean isValidMenuItems =
                data == null || data.getMenuItemList().isEmpty() ||
                data.getSelectedOptionMenuIds() != OptionMenuIds.VOICE;

        mOptionMenuControlData = (isValidMenuItems) ? null : data;

        if (!isValidMenuItems) {
            mClickableMenuItemMap.clear();//reset map for new data
            final int listSize = mOptionMenuControlData.getMenuItemList().size();
            final int buttonSize = mButtonsRid.length;
            // Example: a 3-item list gives size 3, so slots 0 to 2 get items and slots 3 to 7 get
            // null. A 10-item list is cut to 8.
            final int size = Math.min(listSize, buttonSize);

            // The loop covers every slot, not just size, so buttons left from a longer earlier
            // menu are hidden.
            for(int i=0; i < buttonSize; i++) {
                ButtonData buttonData = (i < size) ? mOptionMenuControlData.getMenuItemList().get(i) : null;
                if (buttonData != null) {
                    mClickableMenuItemMap.put(buttonData.getId(), buttonData);
                }
                drawButton(mButtonsRid[i], buttonData);
            }

            setRootViewVisibility(true);
        } else {
            setRootViewVisibility(false);
        }
    }

    private void drawButton(final int rid, ButtonData buttonData) {
        final InCallButton button = (InCallButton) mRootView.findViewById(rid);
        // A slot missing from the layout is skipped, but its item still stays in the clickable
        // map.
        if (button == null) return;

        if (buttonData != null) {
            setButtonView(button, buttonData);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void setButtonView(InCallButton button, ButtonData buttonData) {
        Logger.dbg(TAG, "DuringCall drawButtons, button :" + buttonData);

        button.setButtonData(buttonData);
        button.setOnClickListener(mSingleClickListener);
    }

    /**
     * Returns true only when the id maps to a current item with a command. Otherwise the caller
     * falls back to handleActionCommand.
     */
    private boolean handleButtonCommand(ButtonIds buttonId) {
        ButtonData buttonData = mClickableMenuItemMap.get(buttonId);
        if (buttonData != null && buttonData.getCommand() != null) {
            Logger.dbg(TAG, "onMenuItemClick - handleButtonCommand, " + buttonId.name());
            Command command = buttonData.getCommand();
            command.execute();
            return true;
        }
        return false;
    }

    private void handleActionCommand(ButtonIds buttonIds, final ActionCommandUi actionCommandUi) {
        Logger.dbg(TAG, "onMenuItemClick - handleActionCommand, " + buttonIds.name());

        // Only START_RTT and SEND_MESSAGE have fallbacks; any other id without its own command
        // just logs an error.
        switch(buttonIds) {
            case START_RTT:
                actionCommandUi.onShowRttChatByUser();
                break;

            case SEND_MESSAGE:
                actionCommandUi.onComposeMessage();
                break;

            default:
                Logger.error(TAG, "onMenuItemClick - handleActionCommand, not defined menu item.");
                break;
        }
    }

    private void handleSubActionCommand(ButtonIds buttonId, final ActionCommandUi actionCommandUi) {
        switch(buttonId) {
            // Mute records its touch history before the item's command runs.
            case TOGGLE_MUTE:
                actionCommandUi.onSetTouchHistoryIds(TouchHistoryIds.MUTE_BUTTON);
                break;

            default:
                break;
        }
    }

    private void setPrimaryTalkingTimeLiveData(LiveData<String> liveData) {
        // Null or empty data shows empty text and leaves mCallTime empty, so the accessibility
        // delegate passes every event through unchanged.
        liveData.observe(mLifecycleOwner, data -> {
            mCallTime = data;
            ViewUtils.assignText(mCallTimeText, TextUtils.isEmpty(data) ? "" : data);
        });
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        // Stored before the LiveData sources attach; the click listener depends on it.
        mActionCommandUi = controlUiManager.getActionCommandUi();
        controlUiManager.getLiveDataUi().getOptionMenuControlLiveData()
                .ifPresent(liveData -> setOptionMenuControlLiveData(liveData));
        controlUiManager.getLiveDataUi().getPrimaryTalkingTimeLiveData()
                .ifPresent(liveData -> setPrimaryTalkingTimeLiveData(liveData));
    }

    private void dismissOptionMenu() {
        if (mOptionMenuControlData != null) {
            mOptionMenuControlData.dismiss();
        }

        setRootViewVisibility(false);
    }

    /**
     * Focus moves to the root when the menu is shown and is released when it is hidden, together
     * with the visibility change.
     */
    private void setRootViewVisibility(boolean visible) {
        if (visible) {
            mRootView.requestFocus();
        } else {
            mRootView.clearFocus();
        }
        mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
