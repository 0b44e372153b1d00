/*
 * Process-wide static state for RTT calls: boolean and int flags with getter and setter pairs, a
 * map of previous states keyed by string, and at most one MO and one MT RttBubbleTimer. The timer
 * methods are synchronized on the class, so reset, start and refresh never interleave with each
 * other. startRttTimer creates a timer only when none exists for that type, the displayed call is
 * an RTT call and that side of its chat list has a real-time message. refreshRttTimer restarts
 * only a timer that was already running, and RttBubbleTimer calls resetRttTimer when it finishes,
 * emptying its slot.
 */
package com.android.incallui.rtt;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.wrapper.ImsManagerWrapper;

import java.util.HashMap;

public class RTTUtil {
    private static final String LOG_TAG = "RTTUtil";
    /**
     * Each flag is static and changed only through its setter below; nothing in this class resets
     * them, so a value stays until a caller sets it again.
     */
    private static boolean mIsRTTActive = false;
    private static boolean mWasRttCall = false;
    private static boolean isNetworkDowngrade = false;
    private static boolean mIsRTTCallMerged = false;
    private static boolean mIsRttUpgradeProcessing = false;
    private static boolean mIsRequestedRtt = false;
    private static boolean mIsRttCapable = false;
    private static boolean mIsTempRTT = false;
    private static boolean mIsShowRTTVideoToast = false;
    private static boolean mRttUpgardeRequested = false;
    private static int mKeyboardAdjustment = 0;
    /**
     * Package-private and unsynchronized; a repeated key replaces the earlier value.
     */
    static HashMap<String, Integer> mPreviousStateById = new HashMap<String, Integer>();
    /**
     * A slot is non-null only from startRttTimer until resetRttTimer cancels the timer and clears
     * it, which is how the other timer methods tell whether a timer of that type is running.
     */
    private static RttBubbleTimer mRttMOTimer = null;
    private static RttBubbleTimer mRttMTTimer = null;

    /** State of transfer click **/
    private static boolean isTransferClicked = false;

    public static boolean getIsRTTCallMerged() {

        return mIsRTTCallMerged;
    }

    public static int getKeyboardAdjustment() {
        Log.i(LOG_TAG, "getKeyboardAdjustment: " + mKeyboardAdjustment);
        return mKeyboardAdjustment;
    }

    static int getPreviousStateById(String key) {
        // An absent key yields null, and unboxing it to int throws NullPointerException, so
        // setPreviousStateById must have been called for the key first.
        return mPreviousStateById.get(key);
    }

    public static boolean getRttActiveStatus() {

        return mIsRTTActive;
    }

    public static boolean getRttCapability() {
        Log.i(LOG_TAG, "getRttCapability - " + mIsRttCapable);
        return mIsRttCapable;
    }

    public static boolean getTempRTT() {

        return mIsTempRTT;
    }

    public static boolean isRequestedRTT() {
        return mIsRequestedRtt;
    }

    /**
     * Returns false for a null call, when the "ims_support_rtt" feature is off, or when the call
     * has no SecCall; only otherwise does the IMS manager decide from the call's session id.
     */
    public static boolean isRTTCall(Call call) {
        boolean retVal = false;

        if (call != null) {
            if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                ImsManagerWrapper ims = ImsManagerWrapper.getImsManager();
                // getSecCall is checked before getSessionId is read from it.
                if (call.getSecCall() != null && ims.isRttCall(call.getSecCall().getSessionId())) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    public static boolean wasRttCall() {
        Log.i(LOG_TAG, "wasRttCall: "+ mWasRttCall);
        return mWasRttCall;
    }

    public static boolean isRttUpgradeProcessing() {
        return mIsRttUpgradeProcessing;
    }

    /**
     * Returns the inverse of the stored flag: after setShowVideoToastRTT(true) this returns false,
     * and it returns true while the flag keeps its initial false.
     */
    static boolean isShowVideoToastRTT() {
        Log.i(LOG_TAG, "isShowVideoToastRTT - " + mIsShowRTTVideoToast);
        return !mIsShowRTTVideoToast;
    }

    public static boolean isTransferClicked() {
        Log.i(LOG_TAG, "isTransferClicked: " + isTransferClicked);
        return isTransferClicked;
    }

    public static void setIsRTTCallMerged(boolean merged) {

        mIsRTTCallMerged = merged;
    }

    public static void setKeyboardAdjustment(int val) {
        mKeyboardAdjustment = val;
    }

    public static void setRTTCall(boolean wasRttCall) {
        Log.i(LOG_TAG, "setRTTCall: "+ wasRttCall);
        mWasRttCall = wasRttCall;
    }
    static void setPreviousStateById(String key, int val) {
        mPreviousStateById.put(key, val);
    }

    public static void setRequestedRTT(boolean requestRTT) {
        mIsRequestedRtt = requestRTT;
    }

    public static void setRttActiveStatus(boolean status) {

        mIsRTTActive = status;
    }

    public static void setRttCapability(boolean capability) {
        Log.i(LOG_TAG, "setRttCapability - " + capability);
        mIsRttCapable = capability;
    }

    static void setRttUpgradeProcessing(boolean processing) {
        mIsRttUpgradeProcessing = processing;
    }

    static void setShowVideoToastRTT(boolean processing) {
        Log.i(LOG_TAG, "setShowVideoToastRTT - " + mIsShowRTTVideoToast);
        mIsShowRTTVideoToast = processing;
    }

    public static void setTempRTT(boolean isTempRTT) {

        Log.i(LOG_TAG, "setTempRTT - " + isTempRTT);
        mIsTempRTT = isTempRTT;
    }

    public static void setTransferClick(boolean isTransferClicked) {
        Log.i(LOG_TAG, "setTransferClick: " + isTransferClicked);
        RTTUtil.isTransferClicked = isTransferClicked;
    }

    static boolean isNetworkDowngrade() {
        Log.i(LOG_TAG, "isNetworkDowngrade: " + isNetworkDowngrade);
        return isNetworkDowngrade;
    }

    public static void setNetworkDowngrade(boolean isDowngradeNw) {
        Log.i(LOG_TAG, "setNetworkDowngrade: " + isDowngradeNw);
        isNetworkDowngrade = isDowngradeNw;
    }

    static boolean isRttUpgradeRequested() {
        Log.i(LOG_TAG, "isRttUpgradeRequested()..." + mRttUpgardeRequested);
        return mRttUpgardeRequested;
    }
    static void setRttUpgradeRequested( boolean requested ) {
        Log.i(LOG_TAG, "setRttUpgradeRequested()..." + mRttUpgardeRequested);
        mRttUpgardeRequested = requested;
    }

    /**
     * Example: with an MO timer running, it is cancelled and a new one started with the full
     * delay; with no MO timer, resetRttTimer returns false and nothing starts.
     */
    static synchronized void refreshRttTimer(int timerType) {
        Log.d(LOG_TAG, "refreshRttTimer: " + getTimerType(timerType));
        boolean applyChanges = resetRttTimer(timerType);
        if (applyChanges) {
            startRttTimer(timerType);
            Log.d(LOG_TAG, "refreshRttTimer: timer re-started: " + getTimerType(timerType));
        }
    }

    /**
     * Returns true only when a timer of that type existed and was cancelled; an empty slot or an
     * unknown type returns false.
     */
    static synchronized boolean resetRttTimer(int timerType) {
        Log.d(LOG_TAG, "resetRttTimer: " + getTimerType(timerType));
        switch (timerType) {
            case RttBubbleTimer.TYPE_MO_TIMER:
                if (mRttMOTimer != null) {
                    mRttMOTimer.cancel();
                    mRttMOTimer = null;
                    Log.d(LOG_TAG, "timer cancelled: " + getTimerType(timerType));
                    return true;
                }
                break;

            case RttBubbleTimer.TYPE_MT_TIMER:
                if (mRttMTTimer != null) {
                    mRttMTTimer.cancel();
                    mRttMTTimer = null;
                    Log.d(LOG_TAG, "timer cancelled: " + getTimerType(timerType));
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Does nothing if the displayed call is missing, not an RTT call or has no chat list, if a
     * timer of that type already exists, or if the type is unknown.
     */
    static synchronized void startRttTimer(int timerType) {
        Log.d(LOG_TAG, "startRttTimer: " + getTimerType(timerType));
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null && call.getSecCall() != null
                && ImsManagerWrapper.getImsManager().isRttCall(call.getSecCall().getSessionId())) {
            ChatMessageList uiChatList = call.getSecCall().getRttChatList();
            if (uiChatList != null) {
                switch (timerType) {
                    case RttBubbleTimer.TYPE_MO_TIMER:
                        if (mRttMOTimer == null) {
                            // A position of -1 means no real-time message on this side, so no
                            // timer is created.
                            if (uiChatList.findMyLastRealTimePosition() != -1) {
                                // The total is IDLE_BUBBLE_DELAY ms and the tick interval is twice
                                // that, so the interval is longer than the whole countdown.
                                mRttMOTimer = new RttBubbleTimer(RttBubbleTimer.IDLE_BUBBLE_DELAY, RttBubbleTimer.IDLE_BUBBLE_DELAY * 2,
                                       RttBubbleTimer.TYPE_MO_TIMER);
                                mRttMOTimer.start();
                                Log.d(LOG_TAG, "timer started: " + getTimerType(timerType));
                            }
                        }
                        break;
                    case RttBubbleTimer.TYPE_MT_TIMER:
                        if (mRttMTTimer == null) {
                            if (uiChatList.findTheirLastRealTimePosition() != -1) {
                                mRttMTTimer = new RttBubbleTimer(RttBubbleTimer.IDLE_BUBBLE_DELAY, RttBubbleTimer.IDLE_BUBBLE_DELAY * 2,
                                       RttBubbleTimer.TYPE_MT_TIMER);
                                mRttMTTimer.start();
                                Log.d(LOG_TAG, "timer started: " + getTimerType(timerType));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Gives a label for log lines; any value other than the two timer types maps to a fixed
     * fallback string.
     */
    static String getTimerType(int timerType) {
        switch(timerType) {
            case RttBubbleTimer.TYPE_MO_TIMER:
                return "MO";
            case RttBubbleTimer.TYPE_MT_TIMER:
                return "MT";
            default:
                return "wtf";
        }
    }
}
