/*
 * Static helpers that let a call popup read audio and call state and act on calls. Reads go
 * through AudioModeProvider, CallList, ContactInfoCache and a global setting. Actions go through
 * TelecomAdapter and InCallPresenter and apply to the call that InCallUtils picks for display.
 * hangUpThenAnswer disconnects calls and, in some cases, stores in the public static
 * mAnswerCallAfterThisDisconnect how many disconnects are expected before the waiting call is
 * answered; any caller can read or change that counter.
 */
package com.android.incallui.service;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.contacts.common.util.TelephonyManagerUtils;
import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;

/**
 *  CallPopupUtils for InCallUI
 */
public class SecCallPopupUtils {
    private static final String LOG_TAG = SecCallPopupUtils.class.getSimpleName();

    /**
     * State codes taken by hangUpThenAnswer: foreground call, background call, or both.
     */
    private static final int FG_CALL = 0;
    private static final int BG_CALL = 1;
    private static final int ALL_CALL = 2;

    /**
     * Starts at -1; hangUpThenAnswer overwrites it with a disconnect count.
     */
    public static int mAnswerCallAfterThisDisconnect = -1;

    public static int getAudioMode() {
        return AudioModeProvider.getInstance().getAudioMode();
    }

    /**
     * Returns the phone number of the call to display.
     */
    public static String getNumber(Context context) {
        // Returns null when there is no call to display or no cached contact entry. With the
        // find-lost-phone feature, a non-empty original number always wins; without it, the
        // original number is used only for emergency or voicemail calls. Otherwise the cached
        // number is used, and it is replaced by the voicemail number when it equals the voicemail
        // alpha tag.
        String number = null;
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null) {
            ContactInfoCache.ContactCacheEntry info =
                    ContactInfoCache.getInstance(context).getInfo(call.getId());
            if (info != null) {
                if (InCallUIFeature.hasFeature("emergency_find_lost_phone") &&
                        !TextUtils.isEmpty(info.originalNumber)) {
                    number = info.originalNumber;
                } else if (!TextUtils.isEmpty(info.originalNumber) &&
                        (info.isEmergency || info.isVoiceMail)) {
                        Log.d(LOG_TAG, "getNumber(), set original number", true);
                        number = info.originalNumber;
                } else {
                    number = info.number;
                    String myNumber = TelephonyManagerUtils.getVoiceMailAlphaTag(context);
                    // When the number equals the voicemail alpha tag, the voicemail number is
                    // sent instead.
                    if (!TextUtils.isEmpty(number) && number.equals(myNumber)) {
                        // send voicemail server number.
                        number = InCallUtils.getVoiceMailNumber(context);
                    }
                }
            }
        }
        return number;
    }

    public static int getSupportedAudio() {
        return AudioModeProvider.getInstance().getSupportedModes();
    }

    /**
     * Unknown state values do nothing. For FG_CALL without the vzw feature, the call is
     * disconnected and the counter is left unchanged. With the feature, the counter becomes the
     * child count for a conference (3 children gives 3) or 1. BG_CALL always sets the counter this
     * way before disconnecting.
     */
    public static void hangUpThenAnswer(int state) {
        Log.d(LOG_TAG, "hangUpThenAnswer : " + state);
        CallList callList = CallList.getInstance();
        Call foregroundCall = callList.getActiveCall();
        Call backgroundCall = callList.getBackgroundCall();

        switch (state) {
            case FG_CALL:
                if (foregroundCall != null ) {
                    if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                        // number of disconnects to wait for before answering
                        if (foregroundCall.isConferenceCall()) {
                            mAnswerCallAfterThisDisconnect =
                                    foregroundCall.getChildCallIds().size();
                        } else {
                            mAnswerCallAfterThisDisconnect = 1;
                        }
                        TelecomAdapter.getInstance().disconnectCall(foregroundCall.getId());
                        Log.d(LOG_TAG, "hangUpThenAnswer mAnswerCallAfterThisDisconnect : " +
                                mAnswerCallAfterThisDisconnect, true);
                    } else {
                        onHangUpThenAnswer(foregroundCall);
                    }
                }
                break;

            case BG_CALL:
                if (backgroundCall != null) {
                    if (backgroundCall.isConferenceCall()) {
                        mAnswerCallAfterThisDisconnect = backgroundCall.getChildCallIds().size();
                    } else {
                        mAnswerCallAfterThisDisconnect = 1;
                    }
                    onHangUpThenAnswer(backgroundCall);
                }
                break;

            case ALL_CALL:
                // Both calls must exist, or nothing happens. The counter is set only for a PS
                // foreground call under us_volte_ui: a foreground conference with 2 children gives
                // 3, otherwise a background conference with 2 children gives 3, otherwise 2. The
                // background call is disconnected before the foreground call.
                if (foregroundCall != null && backgroundCall != null) {
                    // With a PS foreground call, count the disconnects to wait for before answering.
                    if (InCallUIFeature.hasFeature("us_volte_ui")
                            && CallTypeUtils.isPSDomain(foregroundCall)) {
                        if (foregroundCall.isConferenceCall()) {
                            mAnswerCallAfterThisDisconnect =
                                    foregroundCall.getChildCallIds().size() + 1;
                        } else {
                            if (backgroundCall.isConferenceCall()) {
                                mAnswerCallAfterThisDisconnect =
                                        backgroundCall.getChildCallIds().size() + 1;
                            } else {
                                mAnswerCallAfterThisDisconnect = 2;
                            }
                        }
                        Log.d(LOG_TAG, "hangUpThenAnswer mAnswerCallAfterThisDisconnect: " +
                                mAnswerCallAfterThisDisconnect, true);
                    }
                    onHangUpThenAnswer(backgroundCall);
                    onHangUpThenAnswer(foregroundCall);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Bitmask test that is true when every bit of type is set in the mode, e.g. mode 0b0110 with
     * type 0b0100 is true and type 0b0101 is false; type 0 is always true.
     */
    public static boolean isAudio(int type) {
        return (type == (getAudioMode() & type));
    }

    /**
     * The same all-bits test as isAudio, applied to the supported modes.
     */
    public static boolean isSupported(int type) {
        return (type == (getSupportedAudio() & type));
    }

    public static boolean isVoWifiRegistered() {
        final ContentResolver resolver = InCallApp.getInstance().getContentResolver();
        // A missing setting reads as 0, so only a stored value of 1 counts as registered.
        int isRegistered = Settings.Global.getInt(resolver,
                "com.oem.smartwifisupport.vowifi_pref_registration_state", 0);
        return (isRegistered == 1);
    }

    /**
     * Accept a call.
     */
    public static void onAnswer() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (call != null) {
            Log.d(LOG_TAG, "onAnswer " + call);
            // Answers with video state 0, the same value used for plain audio answers in
            // onAnswerWithMerge.
            TelecomAdapter.getInstance().answerCall(call.getId(), 0);
        }
    }

    /**
     * Accept a call.
     */
    public static void onAnswer(Context context, int videoState) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (call != null) {
            Log.d(LOG_TAG, "onAnswer " + call, true);
            // session modification state 3: upgrade request received
            if (call.getSessionModificationState() == 3) {
                // When the call is waiting on an upgrade request, this accepts the upgrade at the
                // requested video state instead of answering the call again.
                InCallPresenter.getInstance().acceptUpgradeRequest(videoState, context);
            } else {
                TelecomAdapter.getInstance().answerCall(call.getId(), videoState);
            }
        }
    }

    /**
     * Accept a call and merge it after answering.
     */
    public static void onAnswerWithMerge() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            Log.d(LOG_TAG, "onAnswerWithMerge " + call);
            TelecomAdapter.getInstance().answerCall(call.getId(), 0);
            // Only records the merge request once the answer has been sent; the merge itself is
            // not done here.
            InCallUtils.setMergeAfterAnswer(true);
        }
    }

    /**
     * Disconnects the given call.
     */
    public static void onHangUpThenAnswer(final Call call) {
        // A null call is ignored, and the disconnect counter is never touched here.
        if (call != null) {
            TelecomAdapter.getInstance().disconnectCall(call.getId());
        }
    }

}
