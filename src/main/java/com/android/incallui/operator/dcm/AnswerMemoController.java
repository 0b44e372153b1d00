/*
 * Runs the auto-answer memo flow for incoming calls. The class listens to the in-call presenter
 * and the call list. When a memo may start and storage has room, it either answers at once or arms
 * a ringing timer in slot 0. answeringMode creates and starts the recorder manager the first time
 * it is needed, shares it with InCallPresenter, and answers the incoming call. The auto-answered
 * flag in AnswerMemoUtils then decides how state changes, system keys and user accept or reject
 * events are handled. Reaching INCALL while auto-answered plays guidance, sets the memo view and
 * asks the window manager to route the app-switch key here.
 */
package com.android.incallui.operator.dcm;

import android.content.Context;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.CallButtonPresenter;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.CallTypeUtils;
import com.samsung.android.view.SemWindowManager;

public class AnswerMemoController implements InCallPresenter.IncomingCallListener,
        InCallPresenter.InCallStateListener, CallList.Listener {

    private final static String LOG_TAG = "AnswerMemoController";
    private Context mContext;
    private AnswerMemoRecorderManager mRecorderMgr;
    /**
     * Timer slots indexed by type; startTimer fills only indices below 3, and slot 0 is the
     * ringing timer that resetAutoAnsTimer cancels.
     */
    private AnswerMemoTimer[] mTimer;
    /**
     * Remembers the last state requested for each key so requestSystemKeyEvent calls the window
     * manager only when that state changes.
     */
    boolean mIsAppSwitchKeyEventRequested = false;
    boolean mIsHomeKeyEventRequested = false;

    public AnswerMemoController(Context context) {
        Log.i(LOG_TAG, "creating...");
        mContext = context;
        // Three listener registrations; cleanUp removes the same three, so it must be called once
        // this controller is no longer used.
        InCallPresenter.getInstance().addListener(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        CallList.getInstance().addListener(this);
        mTimer = new AnswerMemoTimer[3];
    }

    public void answeringMode() {
        Log.i(LOG_TAG, "answeringMode...");

        Call call = CallList.getInstance().getIncomingCall();
        // Answers only while the call is still ringing and storage has room; storage is checked
        // again below, so a non-incoming call with free storage does nothing.
        if (call != null && call.getState() == Call.State.INCOMING
                && AnswerMemoUtils.checkAvailableStorage()) {
            // The flag is set before answering so that later handlers such as onStateChange and
            // handleUserEvent treat this call as auto-answered.
            if (AnswerMemoUtils.isAutoAnswered() == false) {
                AnswerMemoUtils.setAutoAnswered(true);
            }
            // The manager is created once and reused for later calls; setRecorderManager also
            // hands it to InCallPresenter.
            if (mRecorderMgr == null) {
                Log.d(LOG_TAG, "create AnswerMemoRecorderManager and start service");
                mRecorderMgr = new AnswerMemoRecorderManager();
                mRecorderMgr.startService(InCallApp.getInstance());

                setRecorderManager(mRecorderMgr);
            }

            // The current activity is passed on every answer, not only when the manager is
            // created, and it may be null.
            mRecorderMgr.UpdateInCallActivity(InCallPresenter.getInstance().getActivity());

            // Answers with the call's own video state.
            InCallPresenter.getInstance().getAnswerPresenter()
                    .onAnswer(CallTypeUtils.getVideoState(call));
        } else if (!AnswerMemoUtils.checkAvailableStorage()) {
            Toast.makeText(mContext, R.string.am_device_memory_full_warning, Toast.LENGTH_SHORT).show();
        }
    }

    public void cleanUp() {
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        CallList.getInstance().removeListener(this);
    }

    public AnswerMemoRecorderManager getRecorderManager() {
        return mRecorderMgr;
    }

    public boolean handleSystemEvent(int keyCode) {
        // Returns true only for the app-switch key while auto-answered; the window manager result
        // is ignored, so the key counts as consumed even when the request was already active.
        boolean consumed = true;
        if (AnswerMemoUtils.isAutoAnswered()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_APP_SWITCH:
                    Log.d(LOG_TAG, "handleSystemEvent : KEYCODE_APP_SWITCH");
                    requestSystemKeyEvent(keyCode, true);
                    break;
                default:
                    consumed = false;
                    break;
            }
        } else {
            consumed = false;
        }
        return consumed;
    }

    public boolean handleUserEvent(int event_id) {
        boolean consumed = false;

        Log.d(LOG_TAG, "handleUserEvent : event_id = " + event_id);
        // Only event ids 1 and 2 are handled; any other id returns false.
        switch (event_id) {
            case 1: // call accept
                // Without auto-answer, accept only cancels the ringing timer and returns false so
                // normal handling continues.
                if (AnswerMemoUtils.isAutoAnswered()) {
                    Log.d(LOG_TAG, "CALL_ACCEPT");
                    AnswerMemoUtils.stopAnswerMemo();
                    // The UI is restored only when no call popup service is active; the
                    // call-list-changed event below is sent in both cases.
                    if (InCallPresenter.getInstance().getCallPopupService() == null) {
                        CallCardUi ui_instance = UiAdapter.getInstance().getCallCardUi();
                        if (ui_instance != null) {
                            ui_instance.changeCallCardForAM(3);
                            ui_instance.showMenu(true);
                            ui_instance.showModifySwitchButtonAM();
                        }
                        InCallActivity activity = InCallPresenter.getInstance().getActivity();
                        if (activity != null) {
                            activity.updateKeepScreenOnFlag();
                        }
                        CallButtonUi ui_instance_1 = UiAdapter.getInstance().getCallButtonUi();
                        if (ui_instance_1 != null) {
                            ui_instance_1.setVisible(true);
                            ui_instance_1.setCallButtonContainerVisibility(true);
                        }
                        if (InCallPresenter.getInstance().getRecorderMgr() != null) {
                            InCallPresenter.getInstance().getRecorderMgr().onRecorderStateChanged();
                        }
                        CallButtonPresenter callButtonPresenter =
                                UiAdapter.getInstance().getCallButtonPresenter();
                        if (callButtonPresenter != null) {
                            // Replays an INCALL to INCALL transition so the button presenter
                            // refreshes its buttons for the call now being handled normally.
                            callButtonPresenter.onStateChange(InCallState.INCALL, InCallState.INCALL,
                                    CallList.getInstance());
                        }
                    }
                    InCallPresenter.getInstance().sendCallListChangedEvent();
                    consumed = true;

                } else {
                    resetAutoAnsTimer();
                }
                break;
            case 2: // call reject
                if (AnswerMemoUtils.isAutoAnswered()) {
                    Log.d(LOG_TAG, "CALL_REJECT");
                    AnswerMemoUtils.stopAnswerMemo();
                    // Both branches consume the event, but with a popup service active no end-call
                    // click is sent from here.
                    if (InCallPresenter.getInstance().getCallPopupService() == null) {
                        CallButtonUiDelegate delegate = UiAdapter.getInstance()
                                .getCallButtonUiDelegate();
                        if (delegate != null) {
                            delegate.endCallClicked();
                        }
                        consumed = true;
                    } else {
                        consumed = true;
                    }
                } else {
                    // As with accept, a reject before auto-answer only cancels the ringing timer
                    // and leaves the event unconsumed.
                    resetAutoAnsTimer();
                }
                break;
        }
        return consumed;
    }

    /**
     * Repeats the button and call-list refresh of the accept path, without stopping the memo or
     * changing the call card.
     */
    public void handleUserEventAcceptedFromCoverScreen() {
        CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
        if (callButtonUi != null) {
            callButtonUi.setVisible(true);
            callButtonUi.setCallButtonContainerVisibility(true);
        }
        CallButtonPresenter callButtonPresenter =
                UiAdapter.getInstance().getCallButtonPresenter();
        if (callButtonPresenter != null) {
            callButtonPresenter.onStateChange(InCallState.INCALL, InCallState.INCALL,
                    CallList.getInstance());
        }
        InCallPresenter.getInstance().sendCallListChangedEvent();
    }

    public void onActivityStarted() {
        Log.i(LOG_TAG, "onActivityStarted");

        // requestSystemKeyEvent does nothing without an activity, so the key request is retried
        // once the activity exists; the stored flag stops it from being sent twice.
        if (AnswerMemoUtils.isAutoAnswered()) {
            requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, true);
            if (mRecorderMgr != null) {
                mRecorderMgr.UpdateInCallActivity(InCallPresenter.getInstance().getActivity());
            }
        }
    }

    @Override
    public void onCallListChange(CallList callList) {
    }

    @Override
    public void onDisconnect(Call call) {
        Log.i(LOG_TAG, "onDisconnect");
        // The ringing timer is cancelled on every disconnect, but the memo is stopped only if the
        // call was auto-answered.
        resetAutoAnsTimer();
        if (AnswerMemoUtils.isAutoAnswered()) {
            AnswerMemoUtils.stopAnswerMemo();
        }
    }

    @Override
    public void onIncomingCall(Call call) {
    }

    @Override
    public void onIncomingCall(InCallState oldState, InCallState newState, Call call) {
        Log.i(LOG_TAG, "onIncomingCall");

        if (AnswerMemoUtils.canAnswerMemoStart(mContext)) {
            if (AnswerMemoUtils.checkAvailableStorage()) {
                // Ring duration in seconds, 13 when the setting is absent. Example: 13 gives a
                // 13000 ms timer ticking every 1000 ms, while 0 skips the timer and answers
                // immediately.
                int ringDuration = Settings.System.getInt(
                        mContext.getContentResolver(),
                        "callsettings_ring_duration",
                        13);

                Log.d(LOG_TAG, "starting timer : " + ringDuration);
                if (ringDuration == 0) {
                    answeringMode();
                } else {
                    // timer slot 0 is the ringing-duration timer
                    startTimer(0,
                            ringDuration * 1000L, 1000L);
                }
            } else {
                // When storage is full, the user is notified instead and no timer starts.
                InCallPresenter.getInstance().memoryFullAnswerMemoNotification();
            }
        }
    }

    @Override
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {
        Log.i(LOG_TAG, "onStateChange : oldState = " + oldState + " newState = " + newState);
        if (AnswerMemoUtils.isAutoAnswered() && newState == InCallState.INCALL) {
            // This guard makes guidance, the memo view and key capture run once per auto-answer
            // even if INCALL is reported repeatedly.
            if (AnswerMemoUtils.isAutoAnsweringMode() == false) {
                AnswerMemoUtils.setAutoAnsweringMode(true);
                AnswerMemoUtils.playGuidance();
                AnswerMemoUtils.setAMView();
                requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, true);
            }
        }
    }

    public void onUiReady() {
        Log.i(LOG_TAG, "AnswerPresenter : onUiReady");
        if (AnswerMemoUtils.isAutoAnswered()) {
            // Restores the memo view when the UI becomes ready during an auto-answered call.
            AnswerMemoUtils.setAMView();
        }
    }

    @Override
    public void onUpgradeToVideo(Call call) {
    }

    protected boolean requestSystemKeyEvent(int keyCode, boolean request) {
        boolean b_ret = false;
        final SemWindowManager wm = SemWindowManager.getInstance();
        // With no window manager or activity, the flags stay unchanged, so a later call can still
        // make the request.
        if (wm != null && InCallPresenter.getInstance().getActivity() != null) {
            if (KeyEvent.KEYCODE_APP_SWITCH == keyCode) {
                // Example: the first call with true sets the flag and asks the window manager; a
                // second call with true returns false at once. Keys other than app-switch and home
                // also return false.
                if (mIsAppSwitchKeyEventRequested == request) {
                    return b_ret;
                } else {
                    mIsAppSwitchKeyEventRequested = request;
                }
            } else if (KeyEvent.KEYCODE_HOME == keyCode) {
                if (mIsHomeKeyEventRequested == request) {
                    return b_ret;
                } else {
                    mIsHomeKeyEventRequested = request;
                }
            } else {
                return b_ret;
            }
            // The result of the window manager's request becomes the method's result.
            b_ret = wm.requestSystemKeyEvent(keyCode,
                    InCallPresenter.getInstance().getActivity().getComponentName(), request);
        }
        return b_ret;
    }

    public void resetAutoAnsTimer() {
        if (mTimer[0] != null) {
            Log.d(LOG_TAG, "resetAutoAnsTimer ");
            mTimer[0].cancel();
            // Clearing the slot makes repeated resets, from disconnect or user events, do nothing.
            mTimer[0] = null;
        }
    }

    public void setRecorderManager(AnswerMemoRecorderManager mgr) {
        mRecorderMgr = mgr;

        // Keeps InCallPresenter pointing at the same manager this controller uses.
        InCallPresenter.getInstance().setAnsMemoRecordMgr(mRecorderMgr);
    }

    protected void startTimer(int type, long time, long interval) {
        Log.i(LOG_TAG, "startTimer : type = " + type + " duration = " + time);

        // Types 3 and above are ignored, and a negative type would throw
        // ArrayIndexOutOfBoundsException; the new timer replaces whatever the slot held.
        if (type < 3) {
            mTimer[type] = new AnswerMemoTimer(type, time, interval);
            mTimer[type].start();
        }
    }
}
