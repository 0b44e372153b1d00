/*
 * Routes in-call UI commands to the platform telephony stack over two channels. Call-level actions
 * look up the UI call by id in CallList and act on its android.telecom.Call. Service-wide actions
 * such as mute, audio route and add call go through the bound InCallService. Other commands are
 * sent by name, with a Bundle of arguments, through an ISecInCallInterface adapter, and any reply
 * is read from its "retValue" key. Outside callers set and clear both handles, so each method
 * checks for null first and then logs, does nothing or returns a default.
 */
package com.android.incallui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.telecom.VideoProfile;
import android.widget.Toast;

import com.android.incallui.operator.usa.InCallUIConstants;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.InCallLog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.server.telecom.ISecInCallInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Used to send commands to Telecom. Builds on top of the {@link InCallService} API.
 */
public final class TelecomAdapter implements InCallServiceListener {

    /**
     * Extra set to true on the dial intent that addCall sends, so the receiving screen can tell it
     * is being opened to add a call.
     */
    private static final String ADD_CALL_MODE_KEY = "add_call_mode";

    /**
     * Created lazily in getInstance, and only after the main-thread check has passed.
     */
    private static TelecomAdapter sInstance;

    /**
     * Bound service handle; while it is null, mute and setAudioRoute only log an error, addCall
     * does nothing and canAddCall returns false.
     */
    private InCallService mInCallService;

    private static final String TAG = "TelecomAdapter";

    /**
     * Adapter for named commands; null until setSecInCallAdapter is called, and every method that
     * uses it checks for null before calling invoke.
     */
    private ISecInCallInterface mSecInCallAdapter;

    private TelecomAdapter() {
    }

    /**
     * Off the main thread, checkState throws IllegalStateException, which is caught and logged.
     * The method then returns whatever sInstance already holds, which is null if no main-thread
     * call has created it yet.
     */
    public static TelecomAdapter getInstance() {

        try {
            // Must be called on the main thread.
            com.google.common.base.Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread());
            if (sInstance == null) {
                sInstance = new TelecomAdapter();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException : " + e);
        }

        return sInstance;
    }

    @Override
    public void setInCallService(InCallService inCallService) {
        // Replaces any earlier service; later call-independent commands go to this one.
        mInCallService = inCallService;
    }

    @Override
    public void clearInCallService() {
        mInCallService = null;
    }

    /**
     * Whether Telecom lets the user add another call now; false while no service is bound.
     */
    public boolean canAddCall() {
        return mInCallService != null && mInCallService.canAddCall();
    }

    /**
     * Sends the focus flag under "hasFocus". Any exception from invoke, including a remote
     * failure, is caught and logged, so a focus change never throws to the caller.
     */
    public void notifyInCallUIWindowFocus(boolean windowFocus) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasFocus", windowFocus);
                mSecInCallAdapter.invoke("notifyInCallUIWindowFocus", bundle);
            } catch (Exception e) {
                Log.e(this, "notifyInCallUIWindowFocus: " + e);
            }
        }
    }

    /**
     * Packs all ten strings into one Bundle under fixed keys, with the call id under
     * "telecomCallId", and sends them as a single command. With no adapter, only a debug line is
     * logged.
     */
    public void setSmartCallInfo(String callId, String name,
                                 String typeCode, String categoryCode,
                                 String imageUrl, String attributionName, String attributionImageUrl,
                                 String attributionUrl, String categoryString, String profileTag) {
        Log.d(this, "setSmartCallInfo");
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();

                bundle.putString("telecomCallId", callId);
                bundle.putString("SmartCallName", name);
                bundle.putString("SmartCallTypeCode", typeCode);
                bundle.putString("SmartCallCategoryCode", categoryCode);
                bundle.putString("SmartCallImageUrl", imageUrl);
                bundle.putString("SmartCallAttributionName", attributionName);
                bundle.putString("SmartCallAttributionImageUrl", attributionImageUrl);
                bundle.putString("SmartCallAttributionUrl", attributionUrl);
                bundle.putString("SmartCallCategoryString", categoryString);
                bundle.putString("SmartCallProfileTag", profileTag);

                mSecInCallAdapter.invoke("setSmartCallInfo", bundle);
            } catch (Exception e) {
                Log.e(this, "setSmartCallInfo : " + e);
            }
        } else {
            Log.d(this, "mSecInCallAdapter is null");
        }
    }

    /**
     * Maps a UI call id to its platform call. It returns null when CallList does not know the id
     * or the UI call has no telecom call, and callers treat that null as "call not in call list".
     */
    private android.telecom.Call getTelecomCallById(String callId) {
        final Call call = CallList.getInstance().getCallById(callId);
        return call == null ? null : call.getTelecomCall();
    }

    /**
     * Writes the object with Java serialization into an in-memory buffer and returns its bytes; an
     * object that is not Serializable makes writeObject throw.
     */
    private byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream outObject = new ObjectOutputStream(out);
        outObject.writeObject(object);
        return out.toByteArray();
    }

    /**
     * Reads one serialized object back from the bytes; ClassNotFoundException is thrown when the
     * stored class is not available to this process.
     */
    public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream inObject = new ObjectInputStream(in);
        return inObject.readObject();
    }

    /**
     * The reject notification is updated before the reject is sent, and that update is skipped in
     * emergency mode. The message flag and text are passed unchanged to Call.reject.
     */
    public void rejectCall(String callId, boolean rejectWithMessage, String textMessage) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            boolean isEmergencyMode = PhoneModeUtils.isEmergencyMode();
            if(!isEmergencyMode){
                InCallPresenter.getInstance().updateRejectCallNotification(rejectWithMessage);
            }

            InCallLog.flow(TAG, "rejectCall, " + callId + ", isEmergencyMode=" + isEmergencyMode);
            call.reject(rejectWithMessage, textMessage);
        } else {
            Log.e(this, "error rejectCall, call not in call list: " + callId);
        }
    }

    public void disconnectCall(String callId) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            InCallLog.flow(TAG, "disconnectCall, " + callId);

            // CPU boost is requested before disconnect, so the boost is in place while the
            // disconnect is handled.
            SystemServiceUtils.boostCPU(InCallApp.getInstance().getApplicationContext());
            call.disconnect();
        } else {
            Log.e(this, "error disconnectCall, call not in call list " + callId);
        }
        // The UI call is looked up again on its own, so the user-disconnect flag is set whenever
        // CallList knows the id, even if no telecom call was found above.
        Call mCall = CallList.getInstance().getCallById(callId);
        if (mCall != null) {
            mCall.getConfCall().setDisconnectedByUser(true);
        }
    }

    /**
     * A null call is ignored without logging; otherwise the call is answered with its current
     * video state.
     */
    public void answerCall(Call call) {
        if (call != null) {
            answerCall(call.getId(), call.getVideoState());
        }
    }

    public void answerCall(String callId, int videoState) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            // Answer progress starts when answering with two-way video, or when the requested
            // state differs from the call's current state. For example, a two-way video call
            // answered audio-only (state 0) fails the first test, but its details state differs
            // from 0, so progress starts. An audio call answered as audio fails both tests and
            // skips it. If details are null, only the two-way test applies.
            if (VideoProfile.isBidirectional(videoState)
                    || (call.getDetails() != null && call.getDetails().getVideoState() != videoState)) {
                final Call incomingCall = CallList.getInstance().getCallById(callId);
                if (incomingCall != null) {
                    incomingCall.startProgressingAnswerCall();
                }
            }
            SystemServiceUtils.boostCPU(InCallApp.getInstance().getApplicationContext());
            InCallLog.flow(TAG, "answerCall, " + callId + " - " + VideoProfile.videoStateToString(videoState));
            call.answer(videoState);
        } else {
            Log.e(this, "error answerCall, call not in call list: " + callId);
        }
    }

    public void holdCall(String callId) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            InCallLog.flow(TAG, "holdCall, " + callId);

            // Hold is requested first; the usage log and the state report follow whether or not
            // the hold succeeds.
            call.hold();
            if (InCallApp.getInstance().getApplicationContext() != null) {
                AppLogging.insertLog(InCallApp.getInstance().getApplicationContext(), "com.android.incallui", "HOLD");
            }

            if (InCallUtils.isEcholocateEnabled("UI")) {
                // The state is sent as the enum ordinal, so reordering UICallState changes the
                // number the adapter receives. senduiCallState does nothing when no adapter is
                // set.
                getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(), InCallUIConstants.UICallState.HOLD_PRESSED.ordinal());
            }
        } else {
            Log.e(this, "error holdCall, call not in call list " + callId);
        }
    }

    public void unholdCall(String callId) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            InCallLog.flow(TAG, "unholdCall, " + callId);

            // Unlike holdCall, unhold writes no usage log and reports only UNHOLD_PRESSED.
            call.unhold();
            if (InCallUtils.isEcholocateEnabled("UI")) {
                getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(), InCallUIConstants.UICallState.UNHOLD_PRESSED.ordinal());
            }
        } else {
            Log.e(this, "error unholdCall, call not in call list " + callId);
        }
    }

    public boolean isRoamingArea() {
        return InCallUtils.isRoamingArea();
    }

    void swap(String callId) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            // Swap is done by requesting a conference swap, and only when the call has
            // CAPABILITY_SWAP_CONFERENCE. Otherwise nothing happens and nothing is logged.
            if (call.getDetails().can(android.telecom.Call.Details.CAPABILITY_SWAP_CONFERENCE)) {
                call.swapConference();
            }
        } else {
            Log.e(this, "error swap, call not in call list " + callId);
        }
    }

    void addCall() {
        // Nothing happens while no service is bound, even if an InCallActivity exists.
        if (mInCallService != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // NEW_TASK is needed when the intent is started from the service rather than from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ADD_CALL_MODE_KEY,true);
            try {
                Log.d(this, "Sending the add Call intent");
                InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
                // The activity is used as the launch context when it exists; otherwise the service
                // starts the intent.
                if(inCallActivity != null) {
                    inCallActivity.startActivity(intent);
                } else {
                    mInCallService.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(this, "Activity for adding calls isn't found.", e);
                // The toast is shown only when an application context is available; otherwise the
                // failure is only logged.
                if (InCallApp.getInstance().getApplicationContext() != null) {
                    Toast.makeText(InCallApp.getInstance().getApplicationContext(),
                            R.string.application_not_found,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void mute(boolean shouldMute) {
        if (mInCallService != null) {
            // The mute state is set for the whole service, not for one call.
            mInCallService.setMuted(shouldMute);
        } else {
            Log.e(this, "error mute, mInCallService is null");
        }
    }

    /**
     * Starts the tone for one digit; Telecom keeps playing it until stopDtmfTone is called for the
     * same call.
     */
    void playDtmfTone(String callId, char digit) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.playDtmfTone(digit);
        } else {
            Log.e(this, "error playDtmfTone, call not in call list " + callId);
        }
    }

    public void postDialContinue(String callId, boolean proceed) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            // True sends the rest of the post-dial string that was waiting; false cancels it.
            call.postDialContinue(proceed);
        } else {
            Log.e(this, "error postDialContinue, call not in call list " + callId);
        }
    }

    public void onNewIncomingRcsSession(String sessionId) {
    }

    void phoneAccountSelected(String callId, PhoneAccountHandle accountHandle, boolean setDefault) {
        // A null handle is only logged; the call below still receives the null handle.
        if (accountHandle == null) {
            Log.e(this, "error phoneAccountSelected, accountHandle is null");
        }
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.phoneAccountSelected(accountHandle, setDefault);
        } else {
            Log.e(this, "error phoneAccountSelected, call not in call list " + callId);
        }
    }

    void stopDtmfTone(String callId) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            call.stopDtmfTone();
        } else {
            Log.e(this, "error stopDtmfTone, call not in call list " + callId);
        }
    }

    public void setAudioRoute(int route) {
        if (mInCallService != null) {
            // The route is one of the CallAudioState ROUTE_* values, forwarded unchanged to
            // Telecom.
            mInCallService.setAudioRoute(route);
        } else {
            Log.e(this, "error setAudioRoute, mInCallService is null");
        }
    }

    void separateCall(String callId) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            InCallLog.flow(TAG, "splitFromConference, " + callId);
            // Asks Telecom to split this call out of the conference it belongs to.
            call.splitFromConference();
        } else {
            Log.e(this, "error separateCall, call not in call list " + callId);
        }
    }

    public void merge(String callId) {
        final android.telecom.Call call = getTelecomCallById(callId);
        if (call != null) {
            final List<android.telecom.Call> conferenceable = call.getConferenceableCalls();
            // Merging with the first conferenceable call is tried first. Only when the list is
            // empty does the code fall back to mergeConference, and only if the call has
            // CAPABILITY_MERGE_CONFERENCE. For example, if call A lists held call B as
            // conferenceable, A.conference(B) is used. A conference call with an empty list but
            // the merge capability uses mergeConference. A call that meets neither condition does
            // nothing and logs nothing.
            if (!conferenceable.isEmpty()) {
                InCallLog.flow(TAG, "merge - conference, " + callId);
                call.conference(conferenceable.get(0));
            } else {
                if (call.getDetails().can(
                        android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
                    InCallLog.flow(TAG, "merge - mergeConference, " + callId);
                    call.mergeConference();
                }
            }
        } else {
            Log.e(this, "error merge, call not in call list " + callId);
        }
    }

    public void setSecInCallAdapter(ISecInCallInterface secInCallAdapter) {
        // Later named commands go to this adapter; clearSecInCallAdapter turns them back into
        // no-ops.
        this.mSecInCallAdapter = secInCallAdapter;
    }

    public void clearSecInCallAdapter() {
        this.mSecInCallAdapter = null;
    }

    /**
     * Sends an empty Bundle and reads the reply's "retValue". Any failure, including a null reply
     * that throws NullPointerException, is caught and leaves the result false, and a missing key
     * also reads as false.
     */
    public boolean checkConfState() {
        boolean result = false;
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                Bundle retValue = null;
                retValue = mSecInCallAdapter.invoke("checkConfState", bundle);
                result = retValue.getBoolean("retValue");
            } catch (Exception e) {
                Log.e(this, "checkConfState: " + e);
            }
        }
        return result;
    }

    public boolean wasVTSpeakerOn() {
        // The default here is true, unlike the other boolean queries, so the method returns true
        // when no adapter is set or the call fails.
        boolean result = true;
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                Bundle retValue = null;
                retValue = mSecInCallAdapter.invoke("wasVTSpeakerOn", bundle);
                result = retValue.getBoolean("retValue");
            } catch (Exception e) {
                Log.e(this, "wasVTSpeakerOn: " + e);
            }
        }
        return result;
    }

    /**
     * Sends the number under "number" and the state code under "state"; the return value is
     * ignored.
     */
    public void senduiCallState(String number, int callState) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                bundle.putInt("state", callState);
                mSecInCallAdapter.invoke("senduiCallState", bundle);
            } catch (Exception e) {
                Log.e(this, "senduiCallState: " + e);
            }
        }
    }

    public String getJanskyMsisdn() {
        Log.d(this, "getJanskyMsisdn()..." + mSecInCallAdapter);
        // Returns null when no adapter is set or the call fails; a reply without "retValue" also
        // gives null.
        String result = null;
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                Bundle retValue = null;
                retValue = mSecInCallAdapter.invoke("getJanskyMsisdn", bundle);
                result = retValue.getString("retValue");
            } catch (Exception e) {
                Log.e(this, "getListNumber: " + e);
            }
        }
        return result;
    }

    public boolean shouldVibrate() {
        // Defaults to false with no adapter or on failure.
        boolean result = false;
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                Bundle retValue = null;
                retValue = mSecInCallAdapter.invoke("shouldVibrate", bundle);
                result = retValue.getBoolean("retValue");
            } catch (Exception e) {
                Log.e(this, "shouldVibrate: " + e);
            }
        }
        return result;
    }

    public void setDisconnectVolteGroupCall(String number) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // The number is the only argument sent; there is no call id.
                bundle.putString("number", number);
                mSecInCallAdapter.invoke("setDisconnectVolteGroupCall", bundle);
            } catch (Exception e) {
                Log.e(this, "setDisconnectVolteGroupCall: " + e);
            }
        }
    }

    public int getParticipantsCount() {
        // Returns 0 with no adapter or on failure, and Bundle.getInt also returns 0 when the key
        // is missing, so 0 cannot tell failure apart from an empty conference.
        int count = 0;
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                Bundle retValue = null;
                retValue = mSecInCallAdapter.invoke("getParticipantsCount", bundle);
                count = retValue.getInt("retValue");
            } catch (Exception e) {
                Log.e(this, "getParticipantsCount: " + e);
            }
        }
        return count;
    }

    public void storeSpeakerState(boolean isSpeakerOn) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // The flag is sent under "wasSpeakerOn"; there is no reply.
                bundle.putBoolean("wasSpeakerOn", isSpeakerOn);
                mSecInCallAdapter.invoke("storeSpeakerState", bundle);
            } catch (Exception e) {
                Log.e(this, "storeSpeakerState: " + e);
            }
        }
    }

    public void setTouchHistory(Call call, int touchState) {
        // A null call is skipped here, unlike the other call-based commands. The id sent is the
        // connection call id from CallTypeUtils, not the UI id, and the command name is
        // "setTouchState".
        if (mSecInCallAdapter != null && call != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("callId", com.android.incallui.util.CallTypeUtils.getConnectionCallId(call));
                bundle.putInt("touchState", touchState);
                mSecInCallAdapter.invoke("setTouchState", bundle);
            } catch (Exception e) {
                Log.e(this, "setTouchHistory: " + e);
            }
        }
    }

    public void explicitCallTransfer(String callId) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // The Bundle is sent empty; the call id passed in is not put into it.
                mSecInCallAdapter.invoke("explicitCallTransfer", bundle);
            } catch (Exception e) {
                Log.e(this, "explicitCallTransfer: " + e);
            }
        }
    }

    public void explicitCallTransfer(String callId, String number) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                // This overload sends the blind-transfer command with only the target number.
                mSecInCallAdapter.invoke("explicitCallBlindTransfer", bundle);
            } catch (Exception e) {
                Log.e(this, "explicitCallBlindTransfer: " + e);
            }
        }
    }

    public void requestJanskyTransfer(Call call, String janskyMsisdn, String dialnumber) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // The call is identified by its connection call id; the dialed number is sent
                // under the "deviceId" key.
                bundle.putString("callId", com.android.incallui.util.CallTypeUtils.getConnectionCallId(call));
                bundle.putString("msisdn", janskyMsisdn);
                bundle.putString("deviceId", dialnumber);

                mSecInCallAdapter.invoke("requestJanskyTransfer", bundle);
            } catch (Exception e) {
                Log.e(this, "requestJanskyTransfer : " + e);
            }
        }
    }

    public void requestTPhoneStart(int transferMode) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // The mode is sent under the key "screenMode".
                bundle.putInt("screenMode", transferMode);
                mSecInCallAdapter.invoke("requestTPhoneStart", bundle);
            } catch (Exception e) {
                Log.e(this, "requestTPhoneStart : " + e);
            }
        }
    }

    public void setYellowPageName(String name) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // The name is sent under "name"; there is no reply.
                bundle.putString("name", name);
                mSecInCallAdapter.invoke("setYellowPageName", bundle);
            } catch (Exception e) {
                Log.e(this, "getYellowPageName: " + e);
            }
        }
    }

    public void setReportSpamNumber(String number) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // The number is sent under "number"; there is no reply.
                bundle.putString("number", number);
                mSecInCallAdapter.invoke("setReportSpamNumber", bundle);
            } catch (Exception e) {
                Log.e(this, "setReportSpamNumber: " + e);
            }
        }
    }

    public void setCallProtectionValue(boolean data) {
        // Uses a broadcast instead of the adapter, and is sent only when the application context
        // exists; the flag goes in the "block" extra.
        if (InCallApp.getInstance().getApplicationContext() != null) {
            Log.d(this, "setCallProtectionValue: " + data);
            Intent byPass = new Intent("com.android.phone.ACTION_CALL_PROTECTION");
            byPass.putExtra("block", data);
            InCallApp.getInstance().getApplicationContext().sendBroadcast(byPass);
        }
    }

    public String getNameFromSDN(String phoneNumber) {
        // The input number is the fallback when no adapter is set or invoke throws. If the adapter
        // replies without "retValue", getString returns null, so the result is null rather than
        // the number.
        String result = phoneNumber;
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", phoneNumber);
                result = mSecInCallAdapter.invoke("getNameFromSDN", bundle).getString("retValue");
            } catch (Exception e) {
                Log.e(this, "getNameFromSDN : " + e);
            }
        }
        return result;
    }

    public String getNameFromFDN(String phoneNumber) {
        // Same lookup and fallback as getNameFromSDN: the input number on failure, but null when
        // the reply lacks "retValue".
        String result = phoneNumber;
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", phoneNumber);
                result = mSecInCallAdapter.invoke("getNameFromFDN", bundle).getString("retValue");
            } catch (Exception e) {
                Log.e(this, "getNameFromFDN : " + e);
            }
        }
        return result;
    }

    public void requestOfSecVideoProvider(Call call, String action) {
        if (mSecInCallAdapter != null) {
            try {
                Bundle bundle = new Bundle();
                // Sends the connection call id and the action string as "command"; the reply is
                // ignored.
                bundle.putString("callId", com.android.incallui.util.CallTypeUtils.getConnectionCallId(call));
                bundle.putString("command", action);
                mSecInCallAdapter.invoke("requestOfSecVideoProvider", bundle);
            } catch (Exception e) {
                Log.e(this, "requestOfSecVideoProvider: " + e);
            }
        }
    }
}
