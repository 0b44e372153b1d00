/*
 * Drives a watch incoming-call screen made of two circular drag buttons (accept and reject) and an
 * arc animation. Each button is wired to notify the other button and a send-message view during
 * drags. Finished drags on either button go through one shared action listener to ActionCommandUi,
 * which accepts or rejects the call. Animations start after the root view changes size, either at
 * once or after the screen turns on. LiveData bound in bindLiveData keeps a CallSessionData
 * snapshot, shows or hides the buttons, and clears them when a dialog screen appears while
 * ringing. The owner's destroy callback undoes the listeners, the receiver and the animation.
 */
package com.android.incallui.view.watch.incomingwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.analytics.SamsungAnalytics;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ScreenUtils;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnGenericMotionEventListener;
import com.android.incallui.view.util.AnswerUtil;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.view.widget.ArcView;
import com.android.incallui.view.widget.drageventbutton.CircleDragButton;
import com.android.incallui.view.widget.drageventbutton.DragEventButton;
import com.android.incallui.view.widget.drageventbutton.DragEventButtonActionListener;
import com.android.incallui.view.widget.drageventbutton.DragEventButtonIds;
import com.android.incallui.view.widget.drageventbutton.DragEventListener;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.Optional;

public class CallAnswerViewImpl implements ViewInterface,
        FullScreenOnGenericMotionEventListener, CallViewOwnerLifecycleObserver {
    private static final String TAG = "CallAnswerViewImpl";

    private final ConstraintLayout mRootView;
    private final Context mContext;
    /**
     * Stays null until bindLiveData runs; onDragEventButtonClicked ignores clicks until then.
     */
    private ActionCommandUi mActionCommandUi;
    private final CircleDragButton mAcceptBtn;
    private final CircleDragButton mRejectBtn;
    private final ArcView mArcView;
    private final DragEventListener<DragEventButton> mSendMessageView;

    /**
     * Starts as an empty built session so the ringing check in setWaitingCallDialogShowLiveData
     * has a non-null object before the first LiveData value arrives.
     */
    @NonNull
    private CallSessionData mCallSessionData = new CallSessionDataBuilder().build();

    private final LifecycleOwner mLifecycleOwner;

    /**
     * The views are looked up before setLayoutChangedListener and setListeners because both use
     * them. Field initializers, including the shared action listener, have already run by this
     * point.
     */
    public CallAnswerViewImpl(View rootView, DragEventListener<DragEventButton> sendMessageView,
            LifecycleOwner lifecycleOwner) {
        mRootView = (ConstraintLayout) ViewUtils.checkNotNull(rootView);
        mSendMessageView = sendMessageView;
        mContext = ViewUtils.checkNotNull(mRootView.getContext());
        mAcceptBtn = findViewById(R.id.accept_button);
        mRejectBtn = findViewById(R.id.reject_button);
        mArcView = findViewById(R.id.arc_view);
        setLayoutChangedListener();
        setListeners();
        setContentDescription();
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        // Registering here lets the owner's lifecycle reach onOwnerResumed and onOwnerDestroyed.
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    private void startAnswerViewAnimation() {
        Logger.dbg(TAG, "startAnswerViewAnimation");
        mArcView.startArcAnimation();
        mAcceptBtn.startBounceAnimation();
        mRejectBtn.startBounceAnimation();
    }

    /**
     * Only rotary-encoder scrolls are handled. A positive axis shrinks the accept target and grows
     * the reject target, and a negative axis does the reverse. An axis of exactly zero changes
     * nothing but is still consumed by returning true; all other events return false so they can
     * be handled elsewhere.
     */
    @Override
    public boolean onFullScreeGenericMotionEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL &&
                event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
            float axis = event.getAxisValue(MotionEvent.AXIS_SCROLL);
            Logger.info(TAG, "onFullScreeGenericMotionEvent - axis:" + axis);
            if (axis > 0) {
                Logger.info(TAG, "axis is positive");
                mAcceptBtn.decreaseTargetRatio();
                mRejectBtn.increaseTargetRatio();
            } else if (axis < 0) {
                Logger.info(TAG, "axis is negative");
                mRejectBtn.decreaseTargetRatio();
                mAcceptBtn.increaseTargetRatio();
            }
            return true;
        }
        return false;
    }

    private void setLayoutChangedListener() {
        // Fires on every layout pass but reacts only to size changes. For example, going from 0x0
        // to 450x450 counts, while a move that keeps the same width and height does not.
        mRootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            boolean isLayoutChanged =
                    ((right - left) != (oldRight - oldLeft)) || ((bottom - top) != (oldBottom - oldTop));
            if (isLayoutChanged) {
                // The arc is laid out first so the animation uses the new button positions.
                setArcAnimationLayout();
                boolean isScreenOn = ScreenUtils.isScreenOn(mContext);
                Logger.info(TAG, "onLayoutChange - isScreenOn:" + isScreenOn);
                if (isScreenOn) {
                    startAnswerViewAnimation();
                } else {
                    // With the screen off, the animation is deferred until an ACTION_SCREEN_ON
                    // broadcast arrives.
                    registerBroadcastReceiver();
                }
            }
        });
    }

    /**
     * One-shot receiver: on the first screen-on it starts the animations and then unregisters
     * itself.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG,"onReceive :" + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                startAnswerViewAnimation();
                unregisterBroadcastReceiver();
            }
        }
    };

    private void registerBroadcastReceiver() {
        Logger.dbg(TAG, "registerBroadcastReceiver");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    private void unregisterBroadcastReceiver() {
        Logger.dbg(TAG, "unregisterBroadcastReceiver");
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered. onOwnerDestroyed calls this even when the screen was on and nothing was
        // registered, so the catch only logs the error.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Logger.warn(TAG, "unregisterBroadcastReceiver: " + e);
        }
    }

    /**
     * Passes the root's centre plus the accept button's centre in parent coordinates, using
     * truncating integer division. For example, a 450x450 root with the button at left 50, right
     * 150, top 180 and bottom 280 gives (225, 225) and offset (100, 230).
     */
    private void setArcAnimationLayout() {
        Logger.dbg(TAG,"setArcAnimationLayout");
        int posX = mRootView.getWidth() / 2;
        int posY = mRootView.getHeight() / 2;
        int offsetX = (mAcceptBtn.getLeft() + mAcceptBtn.getRight()) / 2;
        int offsetY = (mAcceptBtn.getTop() + mAcceptBtn.getBottom()) / 2;
        mArcView.setAnimationLayout(posX, posY, offsetX, offsetY);
    }

    private void setContentDescription() {
        mAcceptBtn.setContentDescription(R.string.description_target_answer);
        mRejectBtn.setContentDescription(R.string.description_target_decline);
    }

    /**
     * Resets all three drag participants, not just the two buttons, and stops the arc.
     */
    private void clearAnswerButtons() {
        Logger.dbg(TAG, "clearAnswerButtons");
        mAcceptBtn.onClear();
        mRejectBtn.onClear();
        mSendMessageView.onClear();
        mArcView.stopArcAnimation();
    }

    /**
     * Rechecked on every resume, so a change to single-tab support takes effect the next time the
     * owner resumes.
     */
    @Override
    public void onOwnerResumed() {
        Logger.dbg(TAG, "onOwnerResumed");
        ScreenUtils.setAnimation30fps();
        setEasyInteractionMode();
    }

    /**
     * Undoes the constructor's setup and restores the 60fps animation rate set to 30fps on resume.
     * Removing the observer comes last so no further lifecycle callbacks arrive.
     */
    @Override
    public void onOwnerDestroyed() {
        Logger.dbg(TAG, "onOwnerDestroyed");
        unregisterBroadcastReceiver();
        ScreenUtils.setAnimation60fps();
        clearListeners();
        clearAnswerButtons();
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    /**
     * The ids set here are what onDragEventButtonClicked switches on. Each button listens to the
     * other and to the send-message view, so a drag on one can update the rest.
     */
    private void setListeners() {
        Logger.dbg(TAG, "setListeners()");
        mAcceptBtn.setDragEventButtonIds(DragEventButtonIds.ACCEPT_CALL);
        mRejectBtn.setDragEventButtonIds(DragEventButtonIds.REJECT_CALL);

        mAcceptBtn.addDragEventListener(mRejectBtn);
        mAcceptBtn.addDragEventListener(mSendMessageView);
        mRejectBtn.addDragEventListener(mAcceptBtn);
        mRejectBtn.addDragEventListener(mSendMessageView);

        mAcceptBtn.setDragEventButtonActionListener(mDragEventButtonDragEventButtonActionListener);
        mRejectBtn.setDragEventButtonActionListener(mDragEventButtonDragEventButtonActionListener);
    }

    /**
     * Removes exactly the four pairs added in setListeners and detaches the action listener from
     * both buttons.
     */
    private void clearListeners() {
        Logger.dbg(TAG, "clearListeners()");
        mAcceptBtn.removeDragEventListener(mRejectBtn);
        mAcceptBtn.removeDragEventListener(mSendMessageView);
        mRejectBtn.removeDragEventListener(mAcceptBtn);
        mRejectBtn.removeDragEventListener(mSendMessageView);

        mAcceptBtn.setDragEventButtonActionListener(null);
        mRejectBtn.setDragEventButtonActionListener(null);
    }

    /**
     * A single instance is shared by both buttons, so the handler tells them apart only through
     * their DragEventButtonIds.
     */
    private final DragEventButtonActionListener<DragEventButton> mDragEventButtonDragEventButtonActionListener =
            this::onDragEventButtonClicked;

    private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
        // Null values and values equal to the stored one leave it unchanged.
        liveData.observe(mLifecycleOwner, callSessionData -> {
            if (callSessionData == null) {
                Logger.d(TAG, "setSessionLiveData : skip - null ");
                return;
            }
            if (callSessionData.equals(this.mCallSessionData)) {
                Logger.d(TAG, "setSessionLiveData : skip - same, " + callSessionData);
                return;
            }
            this.mCallSessionData = callSessionData;
            Logger.info(TAG, "setCallSessionLiveData, " + callSessionData);
        });
    }

    /**
     * Clears the buttons only when a non-null type that is not a no-screen type arrives while the
     * stored session is ringing. This relies on mCallSessionData having been updated by the
     * session observer.
     */
    private void setWaitingCallDialogShowLiveData(LiveData<ViewModelType> liveData) {
        liveData.observe(mLifecycleOwner, viewModelType -> {
            Logger.dbg(TAG, "setWaitingCallDialogShowLiveData - " + viewModelType);
            if (viewModelType != null && !viewModelType.isNoScreen() &&
                    mCallSessionData.getCallStateIds().isRinging()) {
                clearAnswerButtons();
            }
        });
    }

    /**
     * Non-null data shows both buttons and sets the accept icon. Null hides both buttons, so
     * reject is never shown without accept.
     */
    private void updateAcceptButtonIcon(ButtonData buttonData) {
        if (buttonData != null) {
            mAcceptBtn.setTabCircleIconRes(buttonData.getMainDrawableResId());
            mAcceptBtn.setVisibility(View.VISIBLE);
            mRejectBtn.setVisibility(View.VISIBLE);
        } else {
            mAcceptBtn.setVisibility(View.GONE);
            mRejectBtn.setVisibility(View.GONE);
        }
    }

    private void setEasyInteractionMode() {
        boolean isSingleTabSupported = AnswerUtil.isSingleTabSupported(mContext);
        Logger.dbg(TAG, "setEasyInteractionMode - mIsSingleTabSupported : " + isSingleTabSupported);
        mAcceptBtn.setEasyInteractionMode(isSingleTabSupported);
        mRejectBtn.setEasyInteractionMode(isSingleTabSupported);
    }

    private void setAcceptButtonLiveData(LiveData<ButtonData> liveData) {
        // Observing with mLifecycleOwner ties updates to the owner's lifecycle.
        liveData.observe(mLifecycleOwner,  buttonData -> updateAcceptButtonIcon(buttonData));
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails only where the caller assigns
     * the result.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findViewById(int id) {
        return (T) ViewUtils.checkNotNull(mRootView.findViewById(id));
    }

    /**
     * Clicks are dropped and logged until bindLiveData has supplied mActionCommandUi. Both accept
     * arguments are passed as false. Ids other than ACCEPT_CALL and REJECT_CALL do nothing, and
     * the analytics event is logged only on reject, before the reject command.
     */
    private void onDragEventButtonClicked(DragEventButton dragEventButton) {
        if (mActionCommandUi == null) {
            Logger.e(TAG, "ActionCommandUI is null");
            return;
        }
        if (dragEventButton != null) {
            DragEventButtonIds dragEventButtonIds = dragEventButton.getDragEventButtonIds();
            // The switch has no default branch, so any other id falls through without action.
            switch (dragEventButtonIds) {
                case ACCEPT_CALL:
                    mActionCommandUi.onAcceptCall(false, false);
                    break;
                case REJECT_CALL:
                    SamsungAnalytics.eventLog("CALL001", "CALL0002");
                    mActionCommandUi.onRejectCall();
                    break;
            }
        }
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        // Set first so drag clicks can reach the command interface as soon as any observer is
        // attached.
        mActionCommandUi = controlUiManager.getActionCommandUi();

        // This getter may return null, so it is wrapped in Optional.ofNullable. The other two
        // getters already return Optional, and each LiveData that is present gets its own
        // observer.
        Optional.ofNullable(controlUiManager.getDialogControlUi().getWaitingCallDialogShowLiveData())
                .ifPresent(this::setWaitingCallDialogShowLiveData);
        controlUiManager.getLiveDataUi().getAcceptButtonLiveData()
                .ifPresent(this::setAcceptButtonLiveData);
        controlUiManager.getLiveDataUi().getCallSessionLiveData()
                .ifPresent(this::setCallSessionLiveData);
    }
}
