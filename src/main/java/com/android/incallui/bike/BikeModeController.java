/*
 * Ties the in-call screen to a riding mode in which incoming calls are held back and then answered
 * or rejected by key, cover action or broadcast, with a companion component kept informed through
 * broadcasts. setUp registers this object as a call-list and in-call-state listener, adds a
 * broadcast receiver and adds two settings observers; cleanUp removes them all, so the two calls
 * must be paired. Most state lives in BikeModeUtils flags (mode on, bike call, call type,
 * answered, outgoing call), which the trigger, key, observer and activity-lifecycle methods read
 * and reset. Ringtone and guidance audio go to a BikeModeAudioManager that holds a reference back
 * to this controller. Methods ending in Consumed return true to tell their caller that the bike
 * mode path has handled the event.
 */
package com.android.incallui.bike;

import android.Manifest;
import android.app.SemStatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.incallui.AnswerPresenter;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.InCallPresenter.InCallStateListener;
import com.android.incallui.InCallPresenter.IncomingCallListener;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.fragment.AnswerImageFragment;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;

import java.util.List;

public class BikeModeController implements CallList.Listener, InCallStateListener {
    private static final String LOG_TAG = "BikeModeController";
    /**
     * This action and the next are received through mReciever, but the receiver and the filter in
     * setUp compare against their own copies of the literal text, so any change to these strings
     * must be made in all three places.
     */
    private static final String ACTION_INCALLUI_BIKE_MODE_DRAW_UI = "com.samsung.BikeMode.DrawInCallUI";
    private static final String ACTION_URGENT_KEY_RECOGNIZED = "com.samsung.BikeMode.UrgentKeyRecognized";
    /**
     * Sent with no extras when a bike call is answered, whether from a trigger or from
     * answerBikeCall; the end action below is sent when such a call disconnects while the mode is
     * on.
     */
    private static final String ACTION_INCALLUI_BIKE_MODE_START_SPEED_UPDATES = "com.samsung.BikeMode.StartSpeedTracker";
    private static final String ACTION_INCALLUI_BIKE_MODE_END_SPEED_UPDATES = "com.samsung.BikeMode.EndSpeedTracker";
    private static final String ACTION_INCALLUI_BIKE_MODE_CALL_DISCONNECT = "com.samsung.BikeMode.callDisconnect";
    /**
     * Sent after a disconnect with the extra "callerNumber" holding the disconnected call's
     * number.
     */
    private static final String ACTION_INCALLUI_BIKE_MODE_SEND_SMS = "com.samsung.BikeMode.SendRealTimeSMS";
    private static final int COUNT_DOWN_INTERVAL = 1000;
    private final Context mContext;
    /**
     * At most one timer is live. startBikeModeTimer cancels any previous timer before creating a
     * new one, and resetBikeModeTimer cancels it and sets it to null.
     */
    private BikeModeTimer mBikeModeTimer;
    private BikeModeAudioManager mBikeModeAudioManager;
    /**
     * The call that was waiting for a SIM account choice, recorded when an incoming call is
     * consumed and after every disconnect; a disconnect of this same call skips the bike mode
     * teardown.
     */
    private Call mBikeModeWaitingForAccountCall;
    /**
     * In this class only answerBikeCall writes this flag, setting it to false. onDisconnect reads
     * it, and while it is false an SMS request is broadcast if the navigator setting equals 1.
     */
    private boolean mIsPriorityCallerAnswered;
    /**
     * Gate for onBikeModeChange. setUp sets it to true and cleanUp sets it to false, and the first
     * settings change that passes the gate also clears it, so each setUp allows at most one mode
     * change to be acted on.
     */
    private boolean isBikeModeEnabled;

    /**
     * Watches the secure setting "isBikeMode". Its handler runs on the main looper, so
     * onBikeModeChange runs on the UI thread alongside the other call-state callbacks.
     */
    private ContentObserver mBikeModeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        public void onChange(boolean selfChange) {
            onBikeModeChange(selfChange);
        }
    };

    /**
     * Watches the system setting "isBikeCall" and only ever stops the ringtone.
     */
    private ContentObserver mBikeCallObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        public void onChange(boolean selfChange) {
            onBikeCallChange(selfChange);
        }
    };
    /**
     * Dispatches each registered action to the audio manager or to this controller. Because
     * registration in setUp requires MODIFY_PHONE_STATE, only senders holding that permission get
     * here.
     */
    private BroadcastReceiver mReciever = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("BikeModeController", "onRecieve: " + action);
            // A broadcast with a null action is ignored, and actions that match none of the
            // branches fall through without any effect.
            if (action != null)
                if (action.equals("android.intent.action.SCREEN_OFF")) {
                    // The default of -100 is used when the extra is missing and never equals 2, so
                    // only screen-off broadcasts that carry why 2 reach the audio manager.
                    int why = intent.getIntExtra("why", -100);
                    if (why == 2)
                        BikeModeController.this.mBikeModeAudioManager.onScreenOffReceived(intent);
                } else if (action.equals("android.intent.action.HEADSET_PLUG")) {
                    BikeModeController.this.mBikeModeAudioManager.onHeadsetPlugReceived(intent);
                } else if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
                    BikeModeController.this.mBikeModeAudioManager.onAudioStateChangedReceived(intent);
                } else if (action.equals("com.samsung.BikeMode.DrawInCallUI")) {
                    BikeModeController.this.onBikeModeDrawUiReceived(intent);
                } else if (action.equals("com.samsung.BikeMode.UrgentKeyRecognized")) {
                    BikeModeController.this.onUrgentKeyRecognized(intent);
                }
        }
    };

    @Override
    public void onIncomingCall(Call call) {
    }

    /**
     * Starts with no timer and the change gate closed until setUp runs; the audio manager is given
     * this controller so that it can call back.
     */
    public BikeModeController(Context mContext) {
        this.mBikeModeTimer = null;
        this.isBikeModeEnabled = false;
        this.mContext = mContext;
        this.mBikeModeAudioManager = new BikeModeAudioManager(mContext, this);
    }

    /**
     * A keyCode of 1 takes the answer path and 2 takes the disconnect path; every other value does
     * nothing. The activity may be null, and only the answer path uses it, after checking it.
     */
    public void onTrigger(AnswerImageFragment answerImageFragment, View view, int keyCode) {
        InCallActivity inCallActivity = (InCallActivity) answerImageFragment.getActivity();
        switch (keyCode) {
            case 1:
                if (!InCallUIFeature.hasFeature("bike_mode")) {
                    return;
                }

                // When there is no pending bike call, or no activity to update, this trigger only
                // silences a ringtone that is still playing.
                if (!BikeModeUtils.isBikeCall() || inCallActivity == null) {
                    if (!BikeModeAudioManager.isRingtonePlaying()) {
                        break;
                    }

                    this.mBikeModeAudioManager.stopRingtone();
                    break;
                }

                // Speed updates are restarted before the bike call flag is cleared, so the
                // companion resumes tracking as soon as the held call is resumed.
                inCallActivity.sendBroadcast(new Intent(ACTION_INCALLUI_BIKE_MODE_START_SPEED_UPDATES));
                BikeModeUtils.setBikeModeCall(false);
                this.resetBikeModeTimer();
                this.mBikeModeAudioManager.stopRingtone();
                // The call that is resumed is the background (held) call. If there is none, the
                // call is unmuted and a call-list change is pushed so the screen redraws the
                // active call.
                Call backgroundcall = CallList.getInstance().getBackgroundCall();
                if (backgroundcall != null) {
                    Log.d("BikeModeController", "unhold call!");
                    TelecomAdapter.getInstance().unholdCall(backgroundcall.getId());
                    TelecomAdapter.getInstance().mute(false);
                } else {
                    TelecomAdapter.getInstance().mute(false);
                    InCallPresenter.getInstance().sendCallListChangedEvent();
                }

                // Both answer and reject set call type 7. onIncomingCallConsumed and
                // answerBikeCall set 5, and drawing the incoming UI sets 6.
                BikeModeUtils.setBikeModeCallType(7);
                BikeModeUtils.setBikeCallAnswered(true);
                // The recorder is told that the call state changed, because the answered call now
                // carries audio that can be recorded.
                if (InCallUIFeature.hasFeature("voice_call_recording")) {
                    PhoneVoiceRecorderManager recordermanager = InCallPresenter.getInstance().getRecorderMgr();
                    if (recordermanager != null) {
                        recordermanager.onRecorderStateChanged();
                    }
                }

                // The answer animation plays before the answer UI is hidden. The focus and
                // keep-screen-on updates are then forced because the window did not change focus
                // on its own.
                AnswerPresenter answerPresenter = UiAdapter.getInstance().getAnswerPresenter();
                if (answerPresenter != null) {
                    answerPresenter.animateForAnswerCall(0);
                }
                answerImageFragment.showAnswerUi(false);
                inCallActivity.onWindowFocusChanged(true);
                inCallActivity.updateKeepScreenOnFlag();
                break;
            case 2:
                // Rejecting needs a pending bike call. It disconnects the active or background
                // call; if neither exists, only the flags and the UI are reset.
                if (!InCallUIFeature.hasFeature("bike_mode") || !BikeModeUtils.isBikeCall()) {
                    return;
                }

                BikeModeUtils.setBikeModeCall(false);
                this.mBikeModeAudioManager.stopRingtone();
                BikeModeUtils.setBikeModeCallType(7);
                Call call = CallList.getInstance().getActiveOrBackgroundCall();
                if (call != null) {
                    Log.d("BikeModeController", "InCallUi: BikeModeCall: rejectCall");
                    TelecomAdapter.getInstance().disconnectCall(call.getId());
                }

                answerImageFragment.showAnswerUi(false);
                break;
            default:
                break;
        }
    }

    /**
     * Same answer and reject logic as onTrigger for actions coming from a cover, without a
     * fragment or activity. The start broadcast goes through the application context, and the
     * recorder refresh and the answer UI updates are skipped.
     */
    public void onTriggerCover(int action) {
        Call call;
        switch (action) {
            case 1:
                if (!InCallUIFeature.hasFeature("bike_mode")) {
                    return;
                }

                // With no pending bike call, the answer action only stops a ringtone that is still
                // playing.
                if (!BikeModeUtils.isBikeCall()) {
                    if (!BikeModeAudioManager.isRingtonePlaying()) {
                        break;
                    }

                    this.mBikeModeAudioManager.stopRingtone();
                    break;
                }

                Context context = InCallApp.getInstance().getApplicationContext();
                if (context != null) {
                    context.sendBroadcast(new Intent(ACTION_INCALLUI_BIKE_MODE_START_SPEED_UPDATES));
                }

                BikeModeUtils.setBikeModeCall(false);
                this.resetBikeModeTimer();

                this.mBikeModeAudioManager.stopRingtone();
                Call backgroundcall = CallList.getInstance().getBackgroundCall();
                if (backgroundcall != null) {
                    Log.d("BikeModeController", "unhold call!");
                    TelecomAdapter.getInstance().unholdCall(backgroundcall.getId());
                    TelecomAdapter.getInstance().mute(false);
                } else {
                    TelecomAdapter.getInstance().mute(false);
                    InCallPresenter.getInstance().sendCallListChangedEvent();
                }

                BikeModeUtils.setBikeModeCallType(7);
                BikeModeUtils.setBikeCallAnswered(true);
                AnswerPresenter answerPresenter = UiAdapter.getInstance().getAnswerPresenter();
                if (answerPresenter != null) {
                    answerPresenter.animateForAnswerCall(0);
                }

                break;
            case 2:
                if (!InCallUIFeature.hasFeature("bike_mode") || !BikeModeUtils.isBikeCall()) {
                    return;
                }

                BikeModeUtils.setBikeModeCall(false);
                this.mBikeModeAudioManager.stopRingtone();
                BikeModeUtils.setBikeModeCallType(7);
                call = CallList.getInstance().getActiveOrBackgroundCall();
                if (call != null) {
                    Log.d("BikeModeController", "InCallUi: BikeModeCall: rejectCall");
                    TelecomAdapter.getInstance().disconnectCall(call.getId());
                }
                break;
        }
    }

    /**
     * Spoken guidance is armed once per answered call. When the mode is on and the state becomes
     * INCALL, a timer with limit 100 and type 7 starts and guidance is marked as played;
     * answerBikeCall clears that mark for the next call.
     */
    public void onStateChange(InCallPresenter.InCallState oldState, InCallState newState, CallList callList) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean isBikeModeOn = BikeModeUtils.isBikeModeOn();
            boolean isGuidancePlayed = BikeModeAudioManager.isGuidancePlayed();
            if (isBikeModeOn && !isGuidancePlayed && InCallState.INCALL == newState) {
                this.startBikeModeTimer(100, 7);
                BikeModeAudioManager.setGuidancePlayed(true);
            } else if (!isBikeModeOn && BikeModeAudioManager.isRingtonePlaying() && InCallState.INCALL == newState) {
                TelecomAdapter.getInstance().mute(false);
                this.mBikeModeAudioManager.stopRingtone();
            }
        }
    }

    public void onDisconnect(Call call) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            // Teardown is skipped only when the disconnecting call has the same id as the
            // remembered waiting-for-account call; every other disconnect, or any disconnect with
            // nothing remembered, proceeds.
            if (this.mBikeModeWaitingForAccountCall == null || this.mBikeModeWaitingForAccountCall != null && !this.mBikeModeWaitingForAccountCall.getId().equals(call.getId())) {
                if (BikeModeUtils.isBikeModeOn()) {
                    // The order is: stop speed tracking and guidance, cancel the timer, stop the
                    // ringtone, then clear the bike call flag, so no audio or timer callback runs
                    // after the call is gone.
                    Intent intent = new Intent(ACTION_INCALLUI_BIKE_MODE_END_SPEED_UPDATES);
                    mContext.sendBroadcast(intent);
                    this.mBikeModeAudioManager.stopGuidance();
                    resetBikeModeTimer();
                    this.mBikeModeAudioManager.stopRingtone();
                    BikeModeUtils.setBikeModeCall(false);

                    Log.d("BikeModeController", "isPriorityCallerAnswered :" + mIsPriorityCallerAnswered);

                    Intent callDisconnected = new Intent(ACTION_INCALLUI_BIKE_MODE_CALL_DISCONNECT);
                    mContext.sendBroadcast(callDisconnected);

                    // An SMS request goes out only when the caller was not marked as answered and
                    // the system setting "bikeNavigatorState" reads 1; a missing setting reads 0
                    // and suppresses it.
                    if (!mIsPriorityCallerAnswered && Settings.System.getInt(this.mContext.getContentResolver(), "bikeNavigatorState", 0) == 1) {
                        Log.d("BikeModeController", "Sending SMS to Priority caller : " + call.getNumber());
                        Intent SendSMS = new Intent(ACTION_INCALLUI_BIKE_MODE_SEND_SMS);
                        SendSMS.putExtra("callerNumber", call.getNumber());
                        mContext.sendBroadcast(SendSMS);
                    }

                    // The mode flag is cleared last, after both broadcasts, so the broadcasts are
                    // sent while the mode is still marked on.
                    BikeModeUtils.setBikeModeOn(false);
                } else {
                    // With the mode already off, a disconnect still silences any ringtone that is
                    // left playing.
                    this.mBikeModeAudioManager.stopRingtone();
                }
            }

            // Refreshed after every disconnect, so the next disconnect is compared with whichever
            // call is waiting for an account at that moment.
            this.mBikeModeWaitingForAccountCall = CallList.getInstance().getWaitingForAccountCall();
        }
    }

    /**
     * Takes over an incoming call only when the bike mode setting is on and answerType is 1. It
     * then returns true so the caller skips its normal incoming-call handling; every other case
     * returns false.
     */
    public boolean onIncomingCallConsumed(Call call, int answerType) {
        if (InCallUIFeature.hasFeature("bike_mode") && BikeModeUtils.isBikeMode() && answerType == 1) {
            BikeModeUtils.setBikeModeOn(true);
            if (this.mContext != null) {
                BikeModeUtils.setBikeCallAnswered(false);
                Log.d("BikeModeController", "onIncomingCallConsumed: Bikemode is on");
            }

            this.mBikeModeWaitingForAccountCall = CallList.getInstance().getWaitingForAccountCall();
            BikeModeUtils.setBikeModeCallType(5);
            // An in-call screen that is already showing is finished, because during the mode the
            // call is shown through the bike flow instead.
            if (InCallPresenter.getInstance().isShowingInCallUi()) {
                Log.d("BikeModeController", "onIncomingCallConsumed: finish InCallActivity when incoming call in the bike mode");
                InCallPresenter.getInstance().attemptFinishActivity();
            }

            // A timer with limit 5000 and type 4 starts; it replaces any running timer, as
            // startBikeModeTimer always does.
            startBikeModeTimer(5000, 4);
            return true;
        }
        return false;
    }

    /**
     * Only key codes 3 (home) and 24 (volume up) are considered, and all other keys return false
     * at once. Home counts only when "anykey_mode" is 1; volume up counts when "volumekey_mode" or
     * "anykey_mode" is 1. For example, volume up with volumekey_mode 0 and anykey_mode 1 during a
     * bike call answers the call and returns true.
     */
    public boolean onKeyDownConsumed(int keyCode, KeyEvent event) {
        Call call;
        boolean isVolumeKeyModeEnabled = false;
        switch (keyCode) {
            case 3:
                isVolumeKeyModeEnabled = false;
                break;
            case 24:
                isVolumeKeyModeEnabled = Settings.System.getInt(this.mContext.getContentResolver(), "volumekey_mode", 0) == 1;
                break;
            default:
                return false;
        }

        // The held call is looked up before the settings check; if it exists, it is the call that
        // gets resumed.
        call = CallList.getInstance().getBackgroundCall();

        if ((isVolumeKeyModeEnabled || (Settings.System.getInt(this.mContext.getContentResolver(), "anykey_mode", 0) == 1))
                && BikeModeUtils.isBikeCall()) {
            BikeModeUtils.setBikeModeCall(false);
            this.mBikeModeAudioManager.stopRingtone();

            if (call != null) {
                Log.d("BikeModeController", "unhold call! InCallActivity");
                TelecomAdapter.getInstance().unholdCall(call.getId());
            } else {
                InCallPresenter.getInstance().sendCallListChangedEvent();
            }
            // Unmuting happens on both paths, after the unhold or the call-list refresh.
            TelecomAdapter.getInstance().mute(false);
            BikeModeUtils.setBikeModeCallType(7);
            BikeModeUtils.setBikeCallAnswered(true);

            // Both the recorder branch and the fall-through return true; the recorder refresh only
            // adds a side effect.
            if (InCallUIFeature.hasFeature("voice_call_recording")) {
                PhoneVoiceRecorderManager recordermanager = InCallPresenter.getInstance().getRecorderMgr();
                if (recordermanager != null) {
                    recordermanager.onRecorderStateChanged();
                    return true;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Reads the char extra "key" with a space as the default; only '1' triggers the audio
     * manager's DTMF response, and anything else is ignored.
     */
    private void onUrgentKeyRecognized(Intent intent) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            Log.d("BikeModeController", "onUrgentKeyRecognized");
            char keycode = intent.getCharExtra("key", ' ');
            if (keycode == '1') {
                this.mBikeModeAudioManager.processDTMFResponse();
            }
        }
    }

    /**
     * The bike call flag and call type 6 are set before the UI is started, so the incoming screen
     * opens already in bike call state.
     */
    private void onBikeModeDrawUiReceived(Intent intent) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            BikeModeUtils.setBikeModeCall(true);
            BikeModeUtils.setBikeModeCallType(6);
            if (BikeModeUtils.isBikeCall()) {
                Log.d("BikeModeController", "onBikeModeDrawUiReceived");
                InCallPresenter.getInstance().startOrFinishUi(InCallState.INCOMING);
            }
        }
    }

    /**
     * Reads the setting directly rather than the cached flag. Any change that leaves it at
     * something other than 1, including removal (read as 0), stops the ringtone.
     */
    private void onBikeCallChange(boolean selfChange) {
        boolean isBikeCall = Settings.System.getInt(this.mContext.getContentResolver(), "isBikeCall", 0) == 1;
        if (!isBikeCall) {
            this.mBikeModeAudioManager.stopRingtone();
        }
    }

    private void onBikeModeChange(boolean selfChange) {
        Log.d("BikeModeController", "onBikeModeChange isBikeModeEnabled = " + isBikeModeEnabled);
        if (!isBikeModeEnabled) {
            Log.d("BikeModeController", "onBikeModeChange isBikeModeEnabled = false return");
            return;
        }
        isBikeModeEnabled = false;

        boolean isBikeMode = BikeModeUtils.isBikeMode();
        boolean isBikeModeOn = BikeModeUtils.isBikeModeOn();
        boolean isBikeCallAnswered = BikeModeUtils.isBikeCallAnswered();
        boolean isBikeCall = BikeModeUtils.isBikeCall();

        // Acts only when the mode setting turned off while the mode flag is still on and no bike
        // call has been answered.
        if (!isBikeMode && isBikeModeOn && !isBikeCallAnswered) {
            Call incomingCall = CallList.getInstance().getIncomingCall();
            Call activeCall = CallList.getInstance().getActiveCall();
            // With a call still ringing, the mode flag is dropped and a timer with limit 600 and
            // type 6 replaces the old one, and the normal incoming UI is forced to INCOMING.
            if (incomingCall != null) {
                BikeModeUtils.setBikeModeOn(false);
                resetBikeModeTimer();
                startBikeModeTimer(600, 6);
                BikeModeUtils.setBikeModeCallType(6);
                InCallPresenter.getInstance().setInCallState(InCallState.INCOMING);
                InCallPresenter.getInstance().startUi(InCallState.INCOMING);
            } else if (activeCall != null && !isBikeCall) {
                TelecomAdapter.getInstance().holdCall(activeCall.getId());
                BikeModeUtils.setBikeModeCall(true);
                mBikeModeAudioManager.stopGuidance();
                mBikeModeAudioManager.playRingtone(true);
                BikeModeUtils.setBikeModeCallType(6);
                Log.d("BikeModeController", "BikeModeObserver:DrawInCallUI ");
                InCallPresenter.getInstance().startOrFinishUi(InCallState.INCOMING);
            }
        }
    }

    @Override public void onCallListChange(CallList callList) {}

    @Override public void onUpgradeToVideo(Call call) {}

    /**
     * Every registration happens only when the feature is present, so cleanUp applies the same
     * check before undoing them.
     */
    public void setUp() {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            InCallPresenter.getInstance().addListener(this);
            CallList.getInstance().addListener(this);
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.intent.action.SCREEN_OFF");
            intentfilter.addAction("android.intent.action.HEADSET_PLUG");
            intentfilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            intentfilter.addAction("com.samsung.BikeMode.DrawInCallUI");
            intentfilter.addAction("com.samsung.BikeMode.UrgentKeyRecognized");
            // Only senders holding MODIFY_PHONE_STATE can deliver these actions, and the null
            // handler makes onReceive run on the main thread.
            this.mContext.registerReceiver(this.mReciever, intentfilter,
                    Manifest.permission.MODIFY_PHONE_STATE, null);

            // notifyForDescendants is false, so only changes to this exact settings URI are
            // reported.
            this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("isBikeMode"), false,
                    mBikeModeObserver);

            this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("isBikeCall"), false,
                    mBikeCallObserver);

            isBikeModeEnabled = true;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that is caught and logged. Setting the field to null makes any later cleanUp skip this step.
     */
    public void cleanUp() {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            InCallPresenter.getInstance().removeListener(this);
            CallList.getInstance().removeListener(this);
            if (mReciever != null) {
                try {
                    mContext.unregisterReceiver(mReciever);
                } catch (IllegalArgumentException ignore) {
                    Log.d(LOG_TAG, "cleanUp() : IllegalArgumentException");
                }
                mReciever = null;
            }

            this.mContext.getContentResolver().unregisterContentObserver(mBikeModeObserver);
            this.mContext.getContentResolver().unregisterContentObserver(mBikeCallObserver);

            isBikeModeEnabled = false;

            resetBikeModeTimer();
        }
    }

    /**
     * Always cancels the current timer first, so a new start replaces any countdown in progress;
     * the tick interval passed is 1000.
     */
    public void startBikeModeTimer(int limit, int timer_type) {
        Log.d("BikeModeController", "startBikeModeTimer: limit: " + limit + " timerType: " + timer_type);
        resetBikeModeTimer();
        this.mBikeModeTimer = new BikeModeTimer(this, limit, 1000L, timer_type);
        this.mBikeModeTimer.start();
    }

    /**
     * Safe to call repeatedly: with no timer it does nothing.
     */
    public void resetBikeModeTimer() {
        if (this.mBikeModeTimer != null) {
            Log.d("BikeModeController", "resetBikeModeTimer");
            this.mBikeModeTimer.cancel();
            this.mBikeModeTimer = null;
        }
    }

    /**
     * Passes a per-contact ringtone to the audio manager for the next ringtone that plays.
     */
    public void setContactRingtoneUri(String ringtoneUri) {
        if (this.mBikeModeAudioManager != null) {
            this.mBikeModeAudioManager.setContactRingtoneUri(ringtoneUri);
        }
    }

    /**
     * True while the mode is on or while an outgoing call made from bike mode is in progress, the
     * same condition under which setStatusBar captures system keys.
     */
    public boolean updateAppSwitchSystemKeyEventConsumed() {
        return InCallUIFeature.hasFeature("bike_mode")
                && (BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeModeOutgoingCall());
    }

    /**
     * Call type 5 is set only by onIncomingCallConsumed and answerBikeCall, so this holds while a
     * call taken over in bike mode has not yet been answered or rejected.
     */
    public boolean updateNotificationAndLaunchIncomingCallUiConsumed() {
        return BikeModeUtils.isBikeModeOn() && BikeModeUtils.getBikeModeCallType() == 5;
    }

    /**
     * True while the mode is on but no bike call is pending and none has been answered.
     */
    public boolean updateNotificationConsumed() {
        return BikeModeUtils.isBikeModeOn() && !BikeModeUtils.isBikeCall() && !BikeModeUtils.isBikeCallAnswered();
    }

    /**
     * The mContext parameter is the activity and hides the field of the same name. Key capture is
     * requested only while the mode is on or a bike mode outgoing call is in progress.
     */
    public void setStatusBar(InCallActivity mContext, SemStatusBarManager mStatusBarManager, boolean mIsExternalCall) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean isBikeModeActive = BikeModeUtils.isBikeModeOn();
            boolean isBikeOutgoingModeActive = BikeModeUtils.isBikeModeOutgoingCall();
            Log.d("BikeModeController", "setStatusBar...");
            if (isBikeModeActive || isBikeOutgoingModeActive) {
                mStatusBarManager.disable(65536);
                mContext.requestSystemKeyEvent(3, true);
                mContext.requestSystemKeyEvent(187, true);
                mContext.requestSystemKeyEvent(1001, true);
            }
        }
    }

    /**
     * Releases only the home key (3); the other captured keys stay requested until onDestroy.
     */
    public void onPause(InCallActivity inCallActivity) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            boolean isBikeModeActive = BikeModeUtils.isBikeModeOn();
            boolean isOutgoingBikeModeActive = BikeModeUtils.isBikeModeOutgoingCall();
            if (isBikeModeActive || isOutgoingBikeModeActive) {
                Log.d("BikeModeController", "on resume enable home button");
                inCallActivity.requestSystemKeyEvent(3, false);
            }
        }
    }

    /**
     * A call screen that finishes in bike mode gives the home key back.
     */
    public void finish(InCallActivity inCallActivity) {
        if (InCallUIFeature.hasFeature("bike_mode") && (BikeModeUtils.isBikeModeOn()
                || BikeModeUtils.isBikeModeOutgoingCall())) {
            inCallActivity.requestSystemKeyEvent(3, false);
        }
    }

    public void onCreate(InCallActivity inCallActivity) {
        if (InCallUIFeature.hasFeature("bike_mode"))
            BikeModeUtils.setIsBMOutCallHandled(1);
    }

    /**
     * Keys are released and the bike flags are cleared only when no incoming call remains, so bike
     * state survives while a call is still ringing; the status bar is re-enabled with disable(0)
     * in every case.
     */
    public void onDestroy(InCallActivity inCallActivity) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            if (CallList.getInstance().getIncomingCall() == null) {
                inCallActivity.requestSystemKeyEvent(3, false);
                inCallActivity.requestSystemKeyEvent(187, false);
                inCallActivity.requestSystemKeyEvent(1001, false);
                BikeModeUtils.setBikeModeOn(false);
                BikeModeUtils.setBikeModeOutgoingCall(false);
                resetBikeModeTimer();
            }
            ((SemStatusBarManager) mContext.getSystemService("sem_statusbar")).disable(0);
        }
    }

    /**
     * While a bike call is pending, callers use this to skip their own in-call state computation.
     */
    public boolean getInCallStateConsumed() {
        return InCallUIFeature.hasFeature("bike_mode") && BikeModeUtils.isBikeCall();
    }

    /**
     * First marks an outgoing call placed from bike mode, including entering INCALL from
     * WAITING_FOR_SIM_ACCOUNT, and clears that mark at NO_CALLS. Returns true, which suppresses
     * the UI change, only while the mode is on, no bike call is pending, and a live call exists.
     */
    public boolean startOrFinishUiConsumed(InCallState newState) {
        if (InCallUIFeature.hasFeature("bike_mode")) {
            if (BikeModeUtils.isBikeMode() && (newState == InCallState.PENDING_OUTGOING
                    || newState == InCallState.OUTGOING ||
                    (newState == InCallState.INCALL && InCallPresenter.getInstance().getInCallState()
                            == InCallState.WAITING_FOR_SIM_ACCOUNT))) {
                Log.d("BikeModeController", "Outgoing Call made from Bike Mode");
                BikeModeUtils.setBikeModeOutgoingCall(true);
            }
            if ((BikeModeUtils.isBikeModeOutgoingCall() && newState == InCallState.NO_CALLS)) {
                Log.d("BikeModeController", "Outgoing Call Bike Mode Ended");
                BikeModeUtils.setBikeModeOutgoingCall(false);
            }
            boolean isBikeActive = BikeModeUtils.isBikeModeOn();
            if (isBikeActive && !BikeModeUtils.isBikeCall() && CallList.getInstance().hasLiveCall()) {
                Log.d("BikeModeController",
                        "isBikeMode: " + isBikeActive + " -> " + BikeModeUtils.getBikeModeCallType() + "newState="
                                + newState);
                return true;
            }
            Log.d("BikeModeController", "bike mode newState" + newState);
        }
        return false;
    }


    /**
     * Volume up or down silences a playing ringtone but does not consume the key, so the caller
     * still handles the volume change.
     */
    public void handleDialerKeyDown(int keyCode, KeyEvent event) {
        if (BikeModeAudioManager.isRingtonePlaying() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            mBikeModeAudioManager.stopRingtone();
        }
    }

    public BikeModeAudioManager getBikeModeAudioManager() {
        return this.mBikeModeAudioManager;
    }

    /**
     * Answers only when there is an incoming call, no active call, and the mode on; otherwise
     * nothing changes.
     */
    public void answerBikeCall() {
        if(!CallList.getInstance().hasActiveCall() && CallList.getInstance().getIncomingCall() != null
                && BikeModeUtils.isBikeModeOn()) {
            mIsPriorityCallerAnswered = false;
            BikeModeUtils.setBikeModeCallType(5);
            Log.d("BikeModeController", "isPriorityCallerAnswered set to :" + mIsPriorityCallerAnswered);
            Intent intent = new Intent(ACTION_INCALLUI_BIKE_MODE_START_SPEED_UPDATES);
            mContext.sendBroadcast(intent);
            Call call = CallList.getInstance().getIncomingCall();
            if(call != null) {
                TelecomAdapter.getInstance().answerCall(call.getId(), 0);
            }
            // Clearing the guidance mark lets onStateChange start the guidance timer again when
            // this call reaches INCALL.
            BikeModeAudioManager.setGuidancePlayed(false);
            resetBikeModeTimer();
        }
    }

    /**
     * While a bike call is pending, the state is forced to INCOMING and the listener is added
     * once. If the activity has started, the listener is notified right away with the active or
     * background call, using the current state as both the old and the new state. Returns true
     * whenever a bike call is pending, even when the listener was already in the list.
     */
    public boolean addIncomingCallListenerComsumed(List<IncomingCallListener> incomingCallListeners,
                                                     IncomingCallListener mIncomingCallListener) {
        if (InCallUIFeature.hasFeature("bike_mode") && BikeModeUtils.isBikeCall()) {
            InCallPresenter.getInstance().setInCallState(InCallState.INCOMING);
            if (!incomingCallListeners.contains(mIncomingCallListener)) {
                incomingCallListeners.add(mIncomingCallListener);
                if (InCallPresenter.getInstance().getInCallState() == InCallState.INCOMING
                        && InCallPresenter.getInstance().isActivityStarted()) {
                    Call call = CallList.getInstance().getActiveOrBackgroundCall();
                    if (call != null) {
                        mIncomingCallListener.onIncomingCall(InCallPresenter.getInstance().getInCallState(),
                                InCallPresenter.getInstance().getInCallState(), call);
                    }
                }
            }
            return true;
        }
        return false;
    }
}
