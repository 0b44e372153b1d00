/*
 * Drives the watch's during-call button row. bindLiveData subscribes to optional LiveData sources
 * for the call session, button list, option menu, volume command, dialpad state and send-message
 * handler. Each button list update rebuilds the id-to-data and id-to-command maps and redraws up
 * to five InCallButton slots. The layout depends on the button count. All buttons share one
 * single-click listener, which runs a button's Command only once the call session says actions are
 * available. A scroll motion event runs the stored volume command when no option menu is selected.
 * The observer callbacks and the listener share the fields below, so bindLiveData must run before
 * any of them react.
 */
package com.android.incallui.view.watch.button;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Space;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.analytics.SamsungAnalytics;
import com.android.incallui.common.classdef.CheckableBoolean;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnGenericMotionEventListener;
import com.android.incallui.view.util.SaLogUtils;
import com.android.incallui.view.util.SingleClickListener;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.view.widget.InCallButton;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.ids.DialpadStateIds;
import com.android.incallui.viewmodel.ids.OptionMenuIds;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CallButtonView implements ViewInterface, FullScreenOnGenericMotionEventListener,
        CallViewOwnerLifecycleObserver {

    private static final String TAG = "CallButtonView";

    /**
     * Keeps the order of the non-null buttons from the latest list. Position i is drawn into slot
     * rids[i] in updateButton.
     */
    private final List<ButtonData> mButtonDataList = new ArrayList<>();
    /**
     * Both maps are keyed by button id. If the same id appears twice, the later ButtonData wins in
     * the maps while the list keeps both.
     */
    private final ConcurrentHashMap<ButtonIds, ButtonData> mClickableButtonDataMap =
            new ConcurrentHashMap<>();
    /**
     * Holds entries only for buttons whose data carries a non-null Command.
     */
    private final ConcurrentHashMap<ButtonIds, Command> mButtonCommandMap =
            new ConcurrentHashMap<>();

    private ActionCommandUi mActionCommandUi;
    /**
     * Keeps the last non-null command. Updates with null data or no command do not clear it.
     */
    private Command mVolumeControlCommand;

    private boolean mIsOptionMenuShowing;
    /**
     * INVALID means no option menu is selected. It both decides the accessibility mode and allows
     * scroll-to-volume.
     */
    private OptionMenuIds mOptionMenuIds = OptionMenuIds.INVALID;
    private boolean mIsDialpadShowing;
    private boolean mIsRejectMessageShowing;

    /**
     * These button counts pick the slot layout and padding: five uses every slot, two uses the
     * ongoing slots and one uses the single slot.
     */
    private final int MAX_CALL_BUTTON_SIZE = 5;
    private final int MAX_PHONE_CONNECTED_BUTTON_SIZE = 2;
    private final int MAX_PULL_EXTERNAL_BUTTON_SIZE = 1;
    /**
     * All five slots in drawing order. This set is also the one hidden before every redraw.
     */
    private final Integer[] mButtonsRid = new Integer[] {R.id.first_button, R.id.second_button,
            R.id.third_button, R.id.fourth_button, R.id.fifth_button};
    /**
     * Two-button layout: the buttons go into the fourth and fifth slots, leaving the first three
     * hidden.
     */
    private final Integer[] mOngoingButtonsRid = new Integer[] {
            R.id.fourth_button, R.id.fifth_button};
    /**
     * One-button layout: the single button goes into the fourth slot.
     */
    private final Integer[] mPullExternalRid = new Integer[]{ R.id.fourth_button };

    private final View mRootView;
    private final Space mPaddingBottom;
    private final LifecycleOwner mLifecycleOwner;

    /**
     * Starts as NOT_SET, and clicks go through only once it reports true, so taps before the first
     * session update are ignored.
     */
    private CheckableBoolean mButtonActionAvailableState = CheckableBoolean.NOT_SET;

    public CallButtonView(View rootView, LifecycleOwner owner) {
        // The stored root is the buttons container found inside the given view, not the view
        // itself. If the container is missing, a NullPointerException is thrown here.
        mRootView = ViewUtils.checkNotNull(
                rootView.findViewById(R.id.watch_during_call_buttons_container));
        // The padding view may be absent; updateButton checks it for null.
        mPaddingBottom = mRootView.findViewById(R.id.padding_bottom_button);
        mLifecycleOwner = ViewUtils.checkNotNull(owner);
    }

    @Override
    public void bindLiveData(ControlUiManager manager) {
        mActionCommandUi = manager.getActionCommandUi();
        // Each source is optional. An absent source leaves its fields at their defaults.
        manager.getLiveDataUi()
                .getCallSessionLiveData()
                .ifPresent(this::setCallSessionLiveData);
        manager.getLiveDataUi()
                .getCallButtonDepotLiveData()
                .ifPresent(this::setCallButtonDepotLiveData);
        manager.getLiveDataUi()
                .getOptionMenuControlLiveData()
                .ifPresent(this::setOptionMenuControlLiveData);
        manager.getLiveDataUi()
                .getVolumeControlButtonLiveData()
                .ifPresent(this::setVolumeControlCommand);
        manager.getLiveDataUi()
                .getDialpadStateIdsLiveData()
                .ifPresent(this::setDialpadStateIdsLiveData);
        manager.getLiveDataUi()
                .getSendMessageHandlerOpenLiveData()
                .ifPresent(this::setSendMessageHandlerOpenLiveData);
    }

    private void setCallButtonDepotLiveData(LiveData<CallButtonDepot> data) {
        data.observe(mLifecycleOwner, callButtonDepot ->  {
            // A null depot passes null down, which clears every button.
            setButtonDataList(callButtonDepot != null ? callButtonDepot.getButtonDataList() : null);
        });
    }

    private void setOptionMenuControlLiveData(LiveData<OptionMenuControlData> data) {
        data.observe(mLifecycleOwner, optionMenuControlData ->  {
            // Null control data counts as no menu selected.
            mOptionMenuIds =  optionMenuControlData == null ? OptionMenuIds.INVALID :
                    optionMenuControlData.getSelectedOptionMenuIds();
            mIsOptionMenuShowing = mOptionMenuIds != OptionMenuIds.INVALID;
            updateImportantForAccessibility();
        });
    }

    /**
     * When an option menu, dialpad or reject message is open, the container and all its
     * descendants are hidden from accessibility services, so they cannot take focus behind the
     * overlay; otherwise it returns to AUTO.
     */
    private void updateImportantForAccessibility() {
        boolean isNeededToFocusButton = mIsOptionMenuShowing || mIsDialpadShowing
                || mIsRejectMessageShowing ? true : false;
        mRootView.setImportantForAccessibility(isNeededToFocusButton
                ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    private void setVolumeControlCommand(LiveData<ButtonData> data) {
        data.observe(mLifecycleOwner, buttonData ->  {
            // Null data or a missing command keeps the previously stored command.
            if (buttonData != null && buttonData.getCommand() != null) {
                mVolumeControlCommand = buttonData.getCommand();
            }
        });
    }

    private void setDialpadStateIdsLiveData(LiveData<DialpadStateIds> data) {
        data.observe(mLifecycleOwner, dialpadStateIds ->  {
            mIsDialpadShowing = dialpadStateIds.isShowing();
            updateImportantForAccessibility();
        });
    }

    private void setSendMessageHandlerOpenLiveData(LiveData<Boolean> data) {
        data.observe(mLifecycleOwner, isOpen ->  {
            // The Boolean is unboxed into the primitive field.
            mIsRejectMessageShowing = isOpen;
            updateImportantForAccessibility();
        });
    }

    /**
     * Rebuilds the list and both maps from scratch each time. Null entries are skipped, and a null
     * list leaves everything empty, so every slot ends up hidden.
     */
    private void setButtonDataList(List<ButtonData> buttonList) {
        mButtonDataList.clear();
        mButtonCommandMap.clear();
        mClickableButtonDataMap.clear();

        if (buttonList != null) {
            for (ButtonData buttonData : buttonList) {
                if (buttonData == null) {
                    continue;
                }

                mButtonDataList.add(buttonData);
                Command command = findButtonCommand(buttonData);
                if (command != null) {
                    mButtonCommandMap.put(buttonData.getId(), command);
                }

                // Buttons without a command are still drawn and still recorded here, so clicking
                // them still logs analytics.
                mClickableButtonDataMap.put(buttonData.getId(), buttonData);
            }
            Logger.d(TAG, "setButtonGridData, " + mButtonDataList);
        }

        // Redraws even for a null list, so stale buttons are hidden.
        updateButton();
    }

    /**
     * Hides every slot, then chooses slots by count. For example, two buttons draw into fourth and
     * fifth, three draw into first to third, and seven draw only the first five, because of the
     * Math.min cap.
     */
    private void updateButton() {
        resetButtonVisibility();

        if (mPaddingBottom != null) {
            // Bottom padding shows only for two or five buttons; for example, three or one button
            // hides it.
            mPaddingBottom.setVisibility(isPaddingBottomVisible() ? View.VISIBLE : View.GONE);
        }

        Integer[] rids  = mButtonsRid.clone();
        if (mButtonDataList.size() == MAX_PHONE_CONNECTED_BUTTON_SIZE) {
            rids = mOngoingButtonsRid.clone();
        } else if (mButtonDataList.size() == MAX_PULL_EXTERNAL_BUTTON_SIZE) {
            rids = mPullExternalRid.clone();
        }
        int maxSize = Math.min(mButtonDataList.size(), rids.length);

        for (int i = 0; i < maxSize; i++) {
            drawButton(rids[i], mButtonDataList.get(i));
        }
    }

    private void drawButton(int buttonId, ButtonData buttonData) {
        // A slot id not present in the container is skipped without error.
        InCallButton inCallButton = mRootView.findViewById(buttonId);
        if (inCallButton != null) {
            if (buttonData != null) {
                setButtonView(inCallButton, buttonData);
            } else {
                inCallButton.setVisibility(View.GONE);
            }
        }
    }

    private void setButtonView(InCallButton imgButton, ButtonData buttonData) {
        Logger.dbg(TAG, "DuringCall drawButtons, button :" + buttonData);
        imgButton.setButtonData(buttonData);
        // Every button shares one listener, which reads the button id from the view's tag, so each
        // button's tag must hold a ButtonIds.
        imgButton.setOnClickListener(mSingleClickListener);
    }

    private void setCallSessionLiveData(LiveData<CallSessionData> data) {
        data.observe(mLifecycleOwner, sessionData ->  {
            if (sessionData == null) {
                return;
            }

            CheckableBoolean isAvailable = CheckableBoolean.map(
                   !sessionData.getCallStateIds().isAnswering());
            if (mButtonActionAvailableState != isAvailable) {
                Logger.dbg(TAG, "setCallSessionLiveData, isAvailable: " + isAvailable);
                mButtonActionAvailableState = isAvailable;
            }

            // INVISIBLE rather than GONE keeps the row's space in the layout while it is hidden.
            setRootViewVisibility(isShowByCallState(sessionData));
        });
    }

    private boolean isPaddingBottomVisible() {
        return mButtonDataList.size() == MAX_PHONE_CONNECTED_BUTTON_SIZE
                || mButtonDataList.size() == MAX_CALL_BUTTON_SIZE;
    }

    /**
     * The buttons are hidden while the call is ringing, disconnecting or disconnected.
     */
    private boolean isShowByCallState(final CallSessionData callSessionData) {
        return !callSessionData.getCallStateIds().isRinging() && !callSessionData
                .getCallStateIds().isDisconnectingOrDisconnected();
    }

    private void setRootViewVisibility(boolean isVisible) {
        mRootView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A button without a command logs an error and returns null, so it gets no entry in the
     * command map.
     */
    private Command findButtonCommand(ButtonData button) {
        if (button.getCommand() != null) {
            return button.getCommand();
        }
        Logger.error(TAG, "findButtonCommand, not handling button,  " + button);
        return null;
    }

    /**
     * Logs one analytics event for each of six button ids, and other ids log nothing. Mute also
     * logs the inverse of the checked state stored in the button data.
     */
    private void handleAnalyticsEventLog(ButtonIds id, ButtonData buttonData) {
        switch (id) {
            case CONTROL_VOLUME:
                SamsungAnalytics.eventLog(SaLogUtils.getFullScreenId(), "CALL0004");
                break;
            case TOGGLE_MUTE:
                SamsungAnalytics.eventLog(SaLogUtils.getFullScreenId(), "CALL0005",
                        !buttonData.isChecked());
                break;
            case OPTION_MENU:
                SamsungAnalytics.eventLog(SaLogUtils.getFullScreenId(), "CALL0006");
                break;
            case START_RTT:
                SamsungAnalytics.eventLog(SaLogUtils.getFullScreenId(), "CALL0026");
                break;
            case END_CALL:
                SamsungAnalytics.eventLog(getScreenId(), "CALL0007");
                break;
            case CONNECT_TO_WEARABLE:
                SamsungAnalytics.eventLog(getScreenId(), "CALL0029");
                break;
            default:
                break;
        }
    }

    /**
     * The two-button layout reports its own screen id; every other count uses the full-screen id.
     */
    private String getScreenId() {
        return mButtonDataList.size() == MAX_PHONE_CONNECTED_BUTTON_SIZE ?
                "CALL0013" : SaLogUtils.getFullScreenId();
    }

    private final SingleClickListener mSingleClickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The id comes from the clicked view's tag, which setButtonData is expected to
                // fill.
                final ButtonIds buttonId = (ButtonIds) v.getTag();
                if(buttonId == null) {
                    Logger.warn(TAG, "onSingleClick, buttonId is null");
                    return;
                }

                // Clicks are dropped until the session reports actions available, for example
                // while the call is answering.
                if (!mButtonActionAvailableState.isTrue()) {
                    Logger.dbg(TAG, "onSingleClick, ButtonAction is not available: " + buttonId);
                    return;
                }
                final Command action = mButtonCommandMap.get(buttonId);
                Logger.dbg(TAG, "onSingleClick - " + ((action != null) ? "success" : " failure")
                        + ", " + buttonId);

                if (action != null) {
                    action.execute();
                }
                // Analytics are logged after the command runs, and are logged even when the id has
                // no command.
                handleAnalyticsEventLog(buttonId, mClickableButtonDataMap.get(buttonId));
            }
        };

    private void resetButtonVisibility() {
        for (int btnvalue : mButtonsRid) {
            // Each slot must exist in the container; a missing one throws a NullPointerException.
            final View view = findViewById(btnvalue);
            view.setVisibility(View.GONE);
        }
    }

    <T extends View> T findViewById(int id) {
        // Searches only inside the buttons container, not the whole root passed to the
        // constructor.
        return ViewUtils.checkNotNull(mRootView.findViewById(id));
    }

    @Override
    public boolean onFullScreeGenericMotionEvent(MotionEvent event) {
        boolean isHandled = false;
        // Any scroll event triggers volume control whatever its direction. This happens only when
        // no option menu is selected and a volume command has been received.
        if (event.getAction() == MotionEvent.ACTION_SCROLL
                && mOptionMenuIds == OptionMenuIds.INVALID && mVolumeControlCommand != null) {
            mVolumeControlCommand.execute();
            isHandled = true;
        }

        // Returning true consumes the event, so other listeners do not handle this scroll.
        return isHandled;
    }
}
