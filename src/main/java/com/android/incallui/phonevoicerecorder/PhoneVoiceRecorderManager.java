/*
 * Coordinates in-call voice recording: it decides when a call may be recorded, starts, pauses,
 * resumes and stops a PhoneVoiceRecorder, and keeps the call card, call buttons, popup service and
 * notification in step. Call list changes, disconnects, video upgrades and a mic-released
 * broadcast all funnel into onRecorderStateChanged or stopRecord, which re-evaluate the displayed
 * call each time. The static mRecordedCall and mAutoRecordedCall fields are the shared state: the
 * first marks the call being recorded or waiting for the mic, the second stops the same call from
 * being auto-recorded twice. The constructor must run before getInstance returns anything, and
 * stopService undoes its registrations.
 */
package com.android.incallui.phonevoicerecorder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telecom.InCallService;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.InCallVideoCallCallbackNotifier;
import com.android.incallui.R;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.service.SecCallPopupService;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;

public class PhoneVoiceRecorderManager {

    private static final String MY_FILES_CLASS_PATH =
            "samsung.myfiles.intent.action.LAUNCH_MY_FILES";
    private static final String MY_FILES_FOCUS_FILE_NAME_EXTRA = "focus_fileName";
    private static final String MY_FILES_INTENT_EXTRA = "samsung.myfiles.intent.extra.START_PATH";
    public static final String ACTION_CHANGE_RECORD_STORAGE_TYPE =
            "com.samsung.android.inacllui.ACTION_CHANGE_RECORD_STORAGE_TYPE";
    private static final String PHONEMOTION_INTENT_ACTION_RELEASED_MIC =
            "com.nttdocomo.android.phonemotion.intent.action.RELEASED_MIC";
    /**
     * Message codes for mHandler; RECORD_INFO_STATE_CHANGED is posted by updateRecorderState and
     * SHOW_RECORD_TOAST_MESSAGE by showRecordToast.
     */
    private static final int RECORD_INFO_STATE_CHANGED = 201;
    private static final int SHOW_RECORD_TOAST_MESSAGE = 301;
    private final static String TAG = "PhoneVoiceRecorderManager";
    private AutoRecordManager mAutoRecordManager;
    private Context mContext;
    private CallList.Listener mCallListListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this manager, so state
     * refreshes and toasts posted here run on that thread whatever thread posted them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case RECORD_INFO_STATE_CHANGED:
                    Log.d(TAG, "RECORD_INFO_STATE_CHANGED");
                    onRecorderStateChanged();
                    break;
                case SHOW_RECORD_TOAST_MESSAGE:
                    InCallUtils.displayToast((String)msg.obj);
                default:
                    break;
            }
        }
    };
    /**
     * Time of the last accepted toggleRecord click, in milliseconds; clicks that toggleRecord
     * ignores do not update it.
     */
    private long mLastClickedTime;
    /**
     * Registered only when InCallUtils.isExistsSuguden() is true; it completes a recording that
     * startRecord(Call) deferred until the mic was released.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive : " + action );

            switch (action) {
                case PHONEMOTION_INTENT_ACTION_RELEASED_MIC:
                    // The flag is cleared only after startRecord returns, so startRecord sees
                    // mWaitForMicRelease still true, skips the release request and goes straight
                    // to recording mRecordedCall.
                    startRecord(mRecordedCall);
                    mWaitForMicRelease = false;
                    break;
            }
        }
     };

    private PhoneVoiceRecorder mRecorder;
    private PhoneVoiceRecorderStorageManager mStorageManager;
    private RecorderNotificationManager mNotificationManager;

    /**
     * This is the Call that's being currently recorded.
     */
    private static Call mRecordedCall = null;

    /**
     * The call that was recorded automatically, so that it is not auto-recorded again.
     */
    private static Call mAutoRecordedCall = null;
    /**
     * Set by the constructor; getInstance returns null until a manager has been built.
     */
    private static PhoneVoiceRecorderManager sInstance;
    private InCallVideoCallCallbackNotifier.SessionModificationListener
            mSessionModificationListener;

    /**
     * True between the release-mic request in waitForMicReleased and the RELEASED_MIC broadcast,
     * or until resetRecordedCallInfo clears it.
     */
    private boolean mWaitForMicRelease;

    /**
     * Starts the recorder service and fetches the storage, notification and auto-record singletons
     * before publishing sInstance and registering listeners, so a callback that fires right away
     * finds every collaborator set.
     */
    public PhoneVoiceRecorderManager(InCallService context) {
        mContext = context;
        mRecorder = new PhoneVoiceRecorder();
        mRecorder.startService(context);
        mStorageManager = PhoneVoiceRecorderStorageManager.getInstance();
        mNotificationManager = RecorderNotificationManager.getInstance();
        mAutoRecordManager = AutoRecordManager.getInstance();
        sInstance = this;
        registerListeners();
    }

    /**
     * Returns false and shows a storage notification when the current storage lacks room for this
     * record type; the notification id passed depends on whether the other storage would have
     * room.
     */
    private boolean checkEnoughStorage(int recordType) {
        boolean canAdd = true;
        if (!hasEnoughStorage(recordType)) {
            int type = mStorageManager.isAvailableInAnotherStorage(recordType)
                    ? 30 : 32;
            showRecordNoti(type);
            canAdd = false;
        }
        return canAdd;
    }

    /**
     * Maps the call state to pause or resume. DIALING pauses and shows a toast, ONHOLD pauses
     * silently, ACTIVE resumes. Under the CTC rule with no line control event, ACTIVE pauses
     * instead, so an active call stays paused until InCallUtils.getLineCtrlEvent returns 1.
     */
    private void checkStatePauseRecord(Call call) {
        int state = call.getState();
        boolean pauseRecord = state == Call.State.DIALING || state == Call.State.ONHOLD;
        boolean resumeRecord = state == Call.State.ACTIVE;

        if (shouldCanRecordAtCTC(call)) {
            if (!isLineCtrlEvent(call)) {
                resumeRecord = false;
            }

            if (state == Call.State.ACTIVE && !isLineCtrlEvent(call)) {
                pauseRecord = true;
            }
        }

        // Resume takes priority; a state that is neither ACTIVE, DIALING nor ONHOLD (such as
        // CONNECTING) leaves the recorder as it is.
        if (resumeRecord) {
            if (isPaused()) {
                resumeRecord();
            }
        } else if (pauseRecord) {
            if (!isPaused()) {
                pauseRecord();

                // The toast is shown only on the transition into pause, because isPaused() guards
                // this block, so repeated refreshes while dialing do not repeat it.
                if (state != Call.State.ONHOLD) {
                    InCallUtils.displayToast(R.string.popup_start_record_during_alerting);
                }
            }
        }
    }

    /**
     * Only list changes and disconnects are handled; the incoming-call and upgrade-to-video
     * callbacks are left empty.
     */
    private CallList.Listener createCallListListener() {
        return new CallList.Listener() {
            @Override
            public void onIncomingCall(Call call) {
            }

            @Override
            public void onCallListChange(CallList callList) {
                onRecorderStateChanged();
            }

            @Override
            public void onDisconnect(Call call) {

                // Calls are matched by id, not by reference, so a fresh Call object for the same
                // connection still stops the recording.
                if (mRecordedCall != null && call != null && call.getId() != null &&
                        call.getId().equals(mRecordedCall.getId())) {
                    Log.d(TAG, "onDisconnect : mRecordedCall : " + mRecordedCall);
                    if (isRecording()) {
                        stopRecord();
                    }

                    // Runs even when nothing was recording, which also clears a pending
                    // mic-release wait for this call.
                    resetRecordedCallInfo();
                    mStorageManager.clearStorageChkMsg();
                }
            }

            @Override
            public void onUpgradeToVideo(Call call) {
            }
        };
    }

    /**
     * Matches only the mic-released action, so the anonymous receiver's switch sees no other
     * action.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PHONEMOTION_INTENT_ACTION_RELEASED_MIC);
        return intentFilter;
    }

    /**
     * Only a successful upgrade to video reacts; every other session modification callback is
     * empty.
     */
    private InCallVideoCallCallbackNotifier.SessionModificationListener
                createSessionModificationListener() {
        return new InCallVideoCallCallbackNotifier.SessionModificationListener() {
            @Override
            public void onChangeToVideoRequest(Call call, int videoState) {
            }

            @Override
            public void onDowngradeToAudioRequest(Call call, int resultCode) {
            }

            @Override
            public void onUpgradeToVideoFail(int status, Call call) {

            }

            @Override
            public void onUpgradeToVideoRequest(Call call, int videoState) {

            }

            @Override
            public void onUpgradeToVideoSuccess(Call call) {
                // Stops recording for any call that becomes video, without checking that it is the
                // recorded call.
                if (isRecording()) {
                    stopRecord();
                }

                resetRecordedCallInfo();
            }

            @Override
            public void onDowngradeToAudio(Call call) {
            }
        };
    }

    /**
     * Returns the manager built most recently, or null with a log line if none has been built yet.
     */
    public static PhoneVoiceRecorderManager getInstance() {
        if (sInstance == null) {
            Log.d(TAG, "getInstance() : is null");
        }

        return sInstance;
    }

    private boolean isAutoRecordTarget(Call call) {
        // All conditions must hold. Requiring mRecordedCall to be null also blocks auto-record
        // while waitForMicReleased is pending, since that sets mRecordedCall before recording
        // starts. The mAutoRecordedCall check stops the call from being restarted after the user
        // stops its auto recording.
        return mAutoRecordManager.isAutoRecordOn()
                && call != null
                && !call.isVideoCall(mContext)
                && !isRecording()
                && call.getState() == Call.State.ACTIVE
                && canRecord(call)
                && mRecordedCall == null
                && !call.equals(mAutoRecordedCall)
                && !AnswerMemoUtils.isAutoAnswered()
                && (!BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeCallAnswered())
                && (!shouldCanRecordAtCTC(call) || isLineCtrlEvent(call))
                && mAutoRecordManager.shouldAutoRecordCall(call, this);
    }

    /**
     * True only when InCallUtils.getLineCtrlEvent returns 1; the state and recording flags are
     * read for the log line alone.
     */
    private boolean isLineCtrlEvent(Call call) {
        byte lineCtrlEvent = InCallUtils.getLineCtrlEvent(call);
        int state = call.getState();

        Log.i(TAG, "isLineCtrlEvent: lineCtrlEvent-" + lineCtrlEvent
                + " state"+ state + " !isRecording()-" + !isRecording());

        return lineCtrlEvent == 1 ? true : false;
    }

    /**
     * Reads the acceptance flag from Settings.System, defaulting to 0 so a missing entry counts as
     * not accepted.
     */
    private boolean isRecordingDisclaimerAccepted() {
        int isRecordingDisclaimerAccepted =
                Settings.System.getInt(InCallApp.getInstance().getContentResolver(),
                        "PREF_KEY_CALL_RECORDING_DISCLAIMER",
                        0);
        Log.d(TAG, "isRecordingDisclaimerAccepted" + isRecordingDisclaimerAccepted);
        return isRecordingDisclaimerAccepted == 1;
    }

    /**
     * Forwards the start path and focus file name extras from the notification intent to a new
     * file-browser intent.
     */
    private static void onGoToRecorderListActionReceived(Context context, Intent intent) {
        if (intent != null) {
            String path = intent.getStringExtra(MY_FILES_INTENT_EXTRA);
            String fileName = intent.getStringExtra(MY_FILES_FOCUS_FILE_NAME_EXTRA);
            if (context != null) {
                Intent goMyFilesIntent = new Intent(MY_FILES_CLASS_PATH);
                goMyFilesIntent.putExtra(MY_FILES_INTENT_EXTRA, path);
                goMyFilesIntent.putExtra(MY_FILES_FOCUS_FILE_NAME_EXTRA, fileName);
                // The receiver's context is not an Activity, so the activity must be started in a
                // new task.
                goMyFilesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(goMyFilesIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.e(TAG, "onGoToRecorderListActionReceived: startActivity() failed: " + ex);
                }

                // The notification is cancelled even when the activity could not be started.
                RecorderNotificationManager.getInstance().cancelRecorderNotification();
            }
        }
    }

    /**
     * Opens the storage screen through its action and then cancels the recorder notification,
     * whether or not the start succeeded.
     */
    private static void onGoToStorageReceived(Context context) {
        if (context != null) {
            Intent goStorageIntent = new Intent();
            goStorageIntent.setAction("com.samsung.android.sm.ACTION_STORAGE");
            goStorageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(goStorageIntent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "onGoToRecorderListActionReceived: startActivity() failed: " + ex);
            }

            RecorderNotificationManager.getInstance().cancelRecorderNotification();
        }
    }

    /**
     * Paired with unregisterListeners, which removes the same three registrations under the same
     * isExistsSuguden check.
     */
    private void registerListeners() {
        mCallListListener = createCallListListener();
        CallList.getInstance().addListener(mCallListListener);
        mSessionModificationListener = createSessionModificationListener();
        InCallVideoCallCallbackNotifier.getInstance().addSessionModificationListener
                (mSessionModificationListener);

        if (InCallUtils.isExistsSuguden()) {
            // The broadcast is delivered only from senders holding the given permission, with no
            // handler, so onReceive runs on the main thread.
            mContext.registerReceiver(mBroadcastReceiver, createIntentFilter(),
                    "com.nttdocomo.android.phonemotion.permission.GET_STATUS", null);
        }
    }

    /**
     * Clears both static call markers and the wait flag; it does not stop the recorder, so callers
     * stop first when needed.
     */
    private void resetRecordedCallInfo() {
        mRecordedCall = null;
        mAutoRecordedCall = null;
        // reset flag for receiving mic release
        mWaitForMicRelease = false;
    }

    /**
     * Writes 1, the value isRecordingDisclaimerAccepted checks for, so the dialog is not shown
     * again.
     */
    private void setRecordingDisclaimerAccepted() {
        Settings.System.putInt(InCallApp.getInstance().getContentResolver(),
                "PREF_KEY_CALL_RECORDING_DISCLAIMER", 1);
        Log.d(TAG, "setDisclaimerAccepted");
    }

    /**
     * The CTC rule applies only when the ctc_call_time_duration feature is on and the call reports
     * phone type 2.
     */
    private boolean shouldCanRecordAtCTC(Call call) {
        return InCallUIFeature.hasFeature("ctc_call_time_duration")
                && call.getPhoneType() == 2;
    }

    /**
     * Needs InCallPresenter to hold an activity, since it inflates the disclaimer layout from it
     * and the dialog is attached to it.
     */
    private void showCallRecordingDisclaimerDialog() {
        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.call_recording_disclaimer, null);

        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Storing acceptance first lets the toggleRecord that follows pass the
                        // disclaimer check in startRecord(Call, int) and record.
                        setRecordingDisclaimerAccepted();
                        toggleRecord();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle(R.string.legal_popup_terms_conditions)
                .setView(dialogView)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Record type 1 marks an auto recording, which also sets mAutoRecordedCall in
     * startRecord(Call, int).
     */
    private void startAutoRecord(Call call) {
       startRecord(call, 1);
    }

    /**
     * Record type 2 marks a manual recording started from toggleRecord.
     */
    private void startManualRecord(Call call) {
        startRecord(call, 2);
    }

    /**
     * Performs the start itself; the storage and disclaimer checks live in startRecord(Call, int),
     * and this overload is called directly only by the mic-released receiver.
     */
    private void startRecord(Call call) {
        if (!isRecording()) {
            // start record after receiving mic from bluetooth
            if (InCallUtils.isExistsSuguden() && !mWaitForMicRelease
                    && InCallUtils.getSugudenDisconnectVoiceSetting(mContext)) {
                // The first attempt only requests the mic and returns; the receiver calls back
                // here with mWaitForMicRelease true to take the else branch.
                waitForMicReleased(call);
            } else {
                // mRecordedCall is set before caller info and the file name are read, so both
                // describe the call that is about to be recorded.
                mRecordedCall = call;
                updateRecorderCallerInfo(mRecordedCall);
                String dirName = mStorageManager.getRecordFilePath();
                String fileName = mStorageManager.getFileNameFromCall(call);
                Log.d(TAG, "startRecord() dirName-" + dirName + " fileName-" + fileName);
                mRecorder.startRecord(dirName, fileName);
                onRecorderStateChanged();
            }
        }
    }

    /**
     * Starts recording the given call if there is enough storage.
     * @param call call to record
     * @param recordType record type, 1 for auto and 2 for manual record
     */
    private void startRecord(Call call, int recordType) {
        // Skipped entirely while recording; a storage shortfall returns silently after
        // checkEnoughStorage has shown its notification.
        if (!isRecording() && checkEnoughStorage(recordType)) {

            // With the india feature on and no acceptance stored, the dialog replaces the start,
            // and a confirm restarts the flow through toggleRecord.
            if (InCallUIFeature.hasFeature("feature_india")
                    && !isRecordingDisclaimerAccepted()) {
                showCallRecordingDisclaimerDialog();
            } else {
                Log.d(TAG, "startRecord - recordType : " + recordType);
                mStorageManager.awareAvailableSize(recordType);

                // Only auto recordings are marked, so a manual recording never blocks a later auto
                // recording of another call.
                if (recordType == 1) {
                    mAutoRecordedCall = call;
                }

                startRecord(call);
            }
        }
    }

    /**
     * Each removal sits in its own try block, so a failure in one still lets the others run.
     */
    private void unregisterListeners() {

        try {
            CallList.getInstance().removeListener(mCallListListener);
        } catch (Exception e) {
            Log.e(TAG, "unregisterListeners occred exception " + e.toString());
        }

        try {
            InCallVideoCallCallbackNotifier.getInstance()
                    .removeSessionModificationListener(mSessionModificationListener);
        } catch (Exception e) {
            Log.e(TAG, "unregisterListeners occured exception " + e.toString());
        }

        try {
            if (InCallUtils.isExistsSuguden()) {
                mContext.unregisterReceiver(mBroadcastReceiver);
            }

        } catch (Exception e) {
            Log.e(TAG, "unregisterListeners occred exception " + e.toString());
        }
    }

    /**
     * Remembers the call to record and asks Suguden to release the mic; recording
     * starts once the mic released broadcast arrives.
     *
     * @param call call to record
     */
    private void waitForMicReleased(Call call) {
        Log.d(TAG, "waitForMicReleased...");

        mRecordedCall = call;

        InCallUtils.sendBroadcastRequestReleaseMicUsage();

        mWaitForMicRelease = true;
    }

    /**
     * First limits recording to ACTIVE, ONHOLD, DIALING and CONNECTING, then applies vetoes in
     * order, where the first match decides. An ONHOLD call returns true only if a recording
     * already exists, so the button stays usable to stop it, but a new recording cannot start on
     * hold.
     */
    public boolean canRecord(Call call) {
        boolean canRecord = false;
        int state = call.getState();

        if (state == Call.State.ACTIVE
                || state == Call.State.ONHOLD
                || state == Call.State.DIALING
                || state == Call.State.CONNECTING) {
            canRecord = true;
        }

        if (canRecord) {
            // For the chn feature, a primary emergency call is blocked only while CONNECTING or
            // DIALING; once ACTIVE it passes this check without meeting the later vetoes.
            if (InCallUIFeature.hasFeature("feature_chn")
                    && CallTypeUtils.checkPrimaryEmergencyCall()
                    && (state == Call.State.CONNECTING || state == Call.State.DIALING)) {
                canRecord = false;
                Log.d(TAG, "CHN emergency call state is dialing, disable record button");
            } else {
                // EPDG calls are never recordable, which matches onRecorderStateChanged stopping a
                // recording when its call becomes one.
                if (CallTypeUtils.isEpdgCall(call)) {
                    canRecord = false;
                } else if (!(isRecording() || isPaused()) && (state == Call.State.ONHOLD)) {
                    canRecord = false;
                    Log.d(TAG, "can not start record during onHold");

                } else if (AudioUtils.isCallForwardingState() || PhoneModeUtils.isKioskMode()) {
                    canRecord = false;
                    Log.d(TAG, "callForwarding is enabled, disable record button");
                } else if (InCallUIFeature.hasFeature("support_nsri_secure")
                        && InCallUISystemDB.isNsriSecureCallMode()){
                    canRecord = false;
                } else if (PhoneModeUtils.isEncryptionMode()) {
                    canRecord = false;
                    Log.d(TAG, "isEncryptionMode, disable record button");
                } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                    Log.d(TAG,
                            "isNotUpdatingCall - when conference call is disconnecting, "
                                    + "disable record button");
                    canRecord = false;
                }
            }
        }

        return canRecord;
    }

    /**
     * Plain delegations to the recorder and storage manager follow; isRecording and isPaused are
     * the state every decision in this class reads.
     */
    public long getRecordTime() {
        return mRecorder.getRecordTime();
    }

    public boolean hasEnoughStorage(int recordType) {
        return mStorageManager.hasEnoughCurrentStorage(recordType);
    }

    public boolean isPaused() {
        return mRecorder.isPaused();
    }

    public boolean isRecording() {
        return mRecorder.isRecording();
    }

    /**
     * True for DIALING, ACTIVE, ONHOLD or CONFERENCED calls outside NSRI secure call mode, and
     * false for null.
     */
    public boolean isShowRecordInfo(Call call) {
        if (call != null) {
            return (call.getState() == Call.State.DIALING
                    || call.getState() == Call.State.ACTIVE
                    || call.getState() == Call.State.ONHOLD || call.getState()
                    == Call.State.CONFERENCED) & !InCallUISystemDB.isNsriSecureCallMode();
        } else {
            return false;
        }
    }

    /**
     * Central refresh called from list changes, handler messages, starts and stops. It may start
     * an auto recording, picks the call to judge, applies the pause or resume rule, then pushes
     * the results to the activity or the popup service and to the notification.
     */
    public void onRecorderStateChanged() {

        // With the voice_call_recording feature off, or in TPhone mode, nothing is updated at all,
        // not even the record button.
        if (!InCallUIFeature.hasFeature("voice_call_recording")) {
            Log.w(TAG, "blocked when not defined VOICE_CALL_RECORDING feature");
        } else if (InCallUIFeature.hasFeature("support_tphone")
                && InCallUISystemDB.isTPhoneMode()) {
            Log.w(TAG, "blocked in the tphone mode.");
        } else {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                    false);

            // Auto-start runs before recordedCall is chosen, so a call that just started recording
            // is judged below as the recorded call.
            if (isAutoRecordTarget(call)) {
                startAutoRecord(call);
            }

            Call recordedCall;
            // The recorded call is judged while it exists and is not merged into a conference;
            // otherwise the displayed call is.
            if ((mRecordedCall == null) || (mRecordedCall.getState() == Call.State.CONFERENCED)) {
                recordedCall = call;
            } else {
                recordedCall = mRecordedCall;
            }
            Log.d(TAG, "mRecordedCall : " + recordedCall);

            if (recordedCall != null) {
                Log.d(TAG, "call : " + recordedCall);
                boolean canRecord = canRecord(recordedCall);
                // keep the recorder's caller info up to date while recording
                if (isRecording()) {
                   updateRecorderCallerInfo(recordedCall);

                   // The stop calls stopRecord directly, so the 1000 ms click guard in
                   // toggleRecord does not apply to it.
                   if (CallTypeUtils.isEpdgCall(recordedCall)) {
                        Log.d(TAG, "Stopping call recorder as call changed to Vowifi call : "
                                + recordedCall);
                        stopRecord();
                   }
                }

                // isRecording is read again because the EPDG branch above may have just stopped
                // the recorder.
                if (isRecording()) {
                    checkStatePauseRecord(recordedCall);
                }

                // Computed from the displayed call, not recordedCall, so the record info follows
                // what is on screen.
                boolean showRecordInfo = isShowRecordInfo(call);

                InCallActivity activity = InCallPresenter.getInstance().getActivity();
                SecCallPopupService callPopupService = InCallPresenter
                        .getInstance().getCallPopupService();
                // The activity's fragments take precedence; the popup service is updated only when
                // there is no activity and record info should show, so it is never told to hide.
                if (activity != null) {
                    CallCardUi ui = activity.getCallCardFragment();
                    CallButtonUi btnui = activity.getCallButtonFragment();
                    if (ui != null) {
                        boolean showUi = isRecording() && showRecordInfo;
                        ui.manageRecordInfo(showUi, isPaused());
                    }

                    if (btnui != null) {
                        btnui.updateRecordButton(canRecord);
                    }
                } else if (isRecording() && showRecordInfo && callPopupService != null) {
                    boolean showPopupService = isRecording() && showRecordInfo;
                    callPopupService.manageRecordInfo(showPopupService, isPaused());
                }

                // The notification is refreshed whenever a call was judged, whether or not the
                // activity exists.
                InCallPresenter.getInstance().updateNotification();
            }
        }

    }

    /**
     * Guarded so calls while stopped or already paused do nothing; the recorder is only asked for
     * a real transition.
     */
    public void pauseRecord() {
        if (isRecording() && !isPaused()) {
            Log.d(TAG, "pauseRecord");
            mRecorder.pauseRecord();
        }
    }

    public void resumeRecord() {
        if (isRecording() && isPaused()) {
            Log.d(TAG, "resumeRecord");
            mRecorder.resumeRecord();
        }
    }

    /**
     * The id is passed unchanged to RecorderNotificationManager, which picks the message shown.
     */
    public void showRecordNoti(int Msg_Id) {
        mNotificationManager.showRecordNotification(Msg_Id);
    }

    /**
     * Posted through mHandler so the toast is shown on the handler's thread even when called from
     * another thread.
     */
    public void showRecordToast(String content) {
        Message msg = mHandler.obtainMessage(SHOW_RECORD_TOAST_MESSAGE, content);
        mHandler.sendMessage(msg);
    }

    /**
     * Clears mRecordedCall before the refresh, so onRecorderStateChanged judges the displayed call
     * and updates the button and record info for a stopped recorder.
     */
    public void stopRecord() {
        if (isRecording()) {
            Log.d(TAG, "stopRecord");
            mRecorder.stopRecord();
            mRecordedCall = null;
            onRecorderStateChanged();
            // permit mic use after recording is stopped
            if (InCallUtils.isExistsSuguden() &&
                    InCallUtils.getSugudenDisconnectVoiceSetting(mContext)) {
                InCallUtils.sendBroadcastPermitMicUse();
            }
        }
    }

    /**
     * Order matters: stopping first still sees isRecording true, and resetting before
     * unregistering leaves no pending mic wait for a late broadcast.
     */
    public void stopService() {
        stopRecord();
        resetRecordedCallInfo();
        unregisterListeners();
        mRecorder.stopService();

    }

    /**
     * Acts on the recorded call if one is set, including one waiting for the mic, and otherwise on
     * the displayed call. Clicks within 1000 ms of the last accepted click are ignored; with
     * clicks at 0, 600 and 1100 ms, the second is dropped and the third is accepted, because the
     * dropped click did not move mLastClickedTime.
     */
    public void toggleRecord() {
        Call call = mRecordedCall != null ? mRecordedCall :
                InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                false);

        if (call != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickedTime < 1000) {
                Log.d(TAG, "toggleRecord() : Ignored button clicked in time - "
                        + (currentTime - mLastClickedTime));
                // An ignored click still refreshes, so the button reflects the real state rather
                // than the tap.
                onRecorderStateChanged();
            } else {
                mLastClickedTime = currentTime;
                Log.d(TAG, "toggleRecord(): state=" + call.getState());
                if (isRecording()) {
                    stopRecord();
                    Log.d(TAG, "stopRecord() : ");
                } else {
                    startManualRecord(call);
                }
                onRecorderStateChanged();
            }
        }
    }

    /**
     * Needs a ContactInfoCache entry for the call's id; without one the recorder keeps whatever
     * name and number it already had.
     */
    public void updateRecorderCallerInfo(Call call) {
        final ContactInfoCache cache = ContactInfoCache.getInstance(mContext);
        ContactInfoCache.ContactCacheEntry info = cache.getInfo(call.getId());

        if (info != null) {
            String callerName = mContext.getResources().getString(R.string.secConferenceCallName);

            // A conference call is labelled with the conference name resource, and any other call
            // with the contact's primary name.
            if (!CallList.getInstance().isConferenceCall(call) || callerName == null) {
                callerName = info.namePrimary;
            }

            String callerNumber = info.number;

            Log.d(TAG, "updateRecorderCallerInfo : " + info);

            // Null values are skipped rather than passed on, so a missing name or number leaves
            // the earlier value in the recorder.
            if (callerName != null) {
                mRecorder.setCallerName(callerName);
            }

            if (callerNumber != null) {
                mRecorder.setCallerNumber(callerNumber);
            }

        }
    }

    /**
     * Queues the refresh instead of running it, so callers on any thread get
     * onRecorderStateChanged on the handler's thread.
     */
    public void updateRecorderState() {
        mHandler.sendEmptyMessage(RECORD_INFO_STATE_CHANGED);
    }

    /**
     * Static and independent of any manager instance, so it handles notification actions even when
     * getInstance would return null.
     */
    public static class RecorderBroadcastReceiver extends BroadcastReceiver {
        private static final String TAG = "RecorderBroadcastReceiver";
        private RecorderNotificationManager mNotificationManager =
                RecorderNotificationManager.getInstance();

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: " + action);
            switch (action) {
                case "com.samsung.android.incallui.ACTION_GO_TO_MY_FILES":
                    onGoToRecorderListActionReceived(context, intent);
                    break;
                case ACTION_CHANGE_RECORD_STORAGE_TYPE:
                    // The extra defaults to true, and its inverse is stored; an intent without the
                    // extra therefore turns SD card use off.
                    boolean useSdCard = intent.getBooleanExtra(
                            "shouldUseSdcard", true);
                    PhoneVoiceRecorderStorageManager.getInstance().setSDCardUseSetting(!useSdCard);
                    mNotificationManager.cancelRecorderNotification();
                    break;
                case "com.samsung.android.incallui.ACTION_CANCEL_RECORD_NOTIFICATION":
                    mNotificationManager.cancelRecorderNotification();
                    break;
                case "com.samsung.android.incallui.ACTION_GO_TO_STORAGE":
                    onGoToStorageReceived(context);
                    break;
            }
        }
    }
}
