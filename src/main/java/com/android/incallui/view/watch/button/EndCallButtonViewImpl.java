/*
 * Shows the post-call buttons (voice call back, block number, add contact) and reveals their
 * container two seconds after a non-external call is disconnected. Each button observes its own
 * LiveData, and every update stores the button's id and command as the view's tag. One shared
 * click listener reads that tag, runs the command and logs an analytics event. The container's
 * visibility is driven only by the call-session LiveData, through a main-looper Handler message
 * that any non-disconnected update cancels. bindLiveData must be called after construction to
 * attach the observers, and owner destruction cancels any pending reveal.
 */
package com.android.incallui.view.watch.button;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.analytics.SamsungAnalytics;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.SingleClickListener;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

public class EndCallButtonViewImpl implements ViewInterface, CallViewOwnerLifecycleObserver {
    private static final String TAG = "EndCallButtonViewImpl";
    /**
     * Delay between a qualifying disconnect and showing the root view.
     */
    private static final int VISIBLE_DELAY_MILLIS = 2000; // 2 sec
    /**
     * Message code used both to queue the delayed reveal and to cancel it with removeMessages.
     */
    private static final int ON_VISIBLE_VIEW = 1;

    private final View mRootView, mAddContactButton, mBlockNumberButton;
    private final ImageButton mSendVoiceCallButton;
    private final LifecycleOwner mLifecycleOwner;
    
    /**
     * Bound to the main looper, so the delayed setVisibility runs on the UI thread. Queued
     * ON_VISIBLE_VIEW messages wait here until they fire or are removed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override 
        public void handleMessage(Message msg) {
            if (msg.what == ON_VISIBLE_VIEW) {
                Logger.dbg(TAG, "handleMessage - ON_VISIBLE_VIEW");
                mRootView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shared by all three buttons. The tag is set only when a visible ButtonData arrives, so a
     * click before then hits the null-tag branch. The analytics log still runs when the command is
     * null.
     */
    private final SingleClickListener mSingleClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            EndCallButtonData item = (EndCallButtonData) view.getTag();
            if (item == null) {
                Logger.error(TAG, "onSingleClick, viewTag is null");
                return;
            }
            
            ButtonIds buttonIds = item.getButtonIds();
            Command command = item.getCommand();

            Logger.dbg(TAG, "onSingleClick, buttonId : " + buttonIds);
            if (command != null) {
                command.execute();
            } else {
                Logger.error(TAG, "onSingleClick, command is null");
            }

            handleAnalyticsEventLog(buttonIds);
        }
    };

    public EndCallButtonViewImpl(View rootView, LifecycleOwner lifecycleOwner) {
        mRootView = rootView;
        mAddContactButton = rootView.findViewById(R.id.add_contact_button); 
        mSendVoiceCallButton = rootView.findViewById(R.id.voice_callback_button);
        mBlockNumberButton = rootView.findViewById(R.id.block_number_button);
        mAddContactButton.setSelected(true);
        
        // The owner is required: it scopes every LiveData observer below and the lifecycle
        // registration that delivers onOwnerDestroyed.
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
        
        mAddContactButton.setOnClickListener(mSingleClickListener);
        mSendVoiceCallButton.setOnClickListener(mSingleClickListener);
        mBlockNumberButton.setOnClickListener(mSingleClickListener);
    }
    
    /**
     * Only BLOCK_NUMBER produces an event; every other id passes through the switch without
     * logging.
     */
    private void handleAnalyticsEventLog(ButtonIds buttonIds) {
        switch(buttonIds) {
            case BLOCK_NUMBER:
                SamsungAnalytics.eventLog("CALL005", "CALL0031");
                break;
        }
    }

    @Override
    public void onOwnerDestroyed() {
        // Drops a pending reveal so the Handler does not touch the root view after the owner is
        // gone.
        mHandler.removeMessages(ON_VISIBLE_VIEW);
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    /**
     * A fresh tag is built on every visible update, so a click always runs the latest command. On
     * a hidden update the old tag stays, but a GONE view receives no clicks.
     */
    private void setButton(final View button, LiveData<ButtonData> liveData) {
        liveData.observe(mLifecycleOwner, data -> {
            if (data != null && data.isVisible()) {
                button.setTag(new EndCallButtonData(data.getId(), data.getCommand()));
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Same as setButton, but it also applies the icon and resolves the text resource into the
     * content description for accessibility.
     */
    private void setImageButton(final ImageButton button, LiveData<ButtonData> liveData) {
        liveData.observe(mLifecycleOwner, data -> {
            if (data != null && data.isVisible()) {
                button.setTag(new EndCallButtonData(data.getId(), data.getCommand()));
                button.setImageResource(data.getMainDrawableResId());
                button.setContentDescription(mRootView.getResources().getString(data.getTextResId()));
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Example: a disconnected, non-external session queues the message, and the root appears 2000
     * ms later. Any other update (null, external or not disconnected) cancels that message and
     * hides the root at once. A disconnected update leaves the current visibility unchanged until
     * the delay ends.
     */
    private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
    	liveData.observe(mLifecycleOwner, callSessionData -> {
            Logger.dbg(TAG, "setCallSessionLiveData - session : " + callSessionData);
            // Show the buttons with a delay once a non-external call is disconnected
            boolean isVisibleDelayTime = false;
            if (callSessionData != null && !callSessionData.isExternal()) {
                isVisibleDelayTime = callSessionData.getCallStateIds().isDisconnected();
            }
            
            if (isVisibleDelayTime) {
                mHandler.sendEmptyMessageDelayed(ON_VISIBLE_VIEW, VISIBLE_DELAY_MILLIS);
            } else {
                mHandler.removeMessages(ON_VISIBLE_VIEW);
                mRootView.setVisibility(View.GONE);
            }
        });
    }
    
    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        controlUiManager.getLiveDataUi().getVoiceCallAgainPrimaryButtonLiveData()
                .ifPresent(liveData -> setImageButton(mSendVoiceCallButton, liveData));
        controlUiManager.getLiveDataUi().getBlockButtonLiveData()
                .ifPresent(liveData -> setButton(mBlockNumberButton, liveData));
        controlUiManager.getLiveDataUi().getContactButtonLiveData()
                .ifPresent(liveData -> setButton(mAddContactButton, liveData));
        controlUiManager.getLiveDataUi().getCallSessionLiveData()
                .ifPresent(liveData -> setCallSessionLiveData(liveData));
    }
    
    /**
     * Immutable id and command pair stored as a button tag for the click listener.
     */
    private static class EndCallButtonData {
        private final ButtonIds mButtonIds;
        private final Command mCommand;

        public EndCallButtonData(ButtonIds buttonIds, final Command command) {
            mButtonIds = buttonIds;
            mCommand = command;
        }

        public ButtonIds getButtonIds() {
            return mButtonIds;
        }

        public Command getCommand() {
            return mCommand;
        }
    }
}
