/*
 * Watches handover, IPsec-connection and popup events from the EpdgManager service during a call
 * and turns them into toasts or popup dialogs. The constructor connects to the service, and once
 * it reports connected, one listener is registered for SIM slots 0 and 1. The listener callbacks
 * filter on call type, in-call state and live calls, then post messages to a Handler. That Handler
 * runs the EpdgErrorUtils actions and keeps at most one popup in mDialog. mDisplayedDialogs and
 * mIsDisplayedEpdgError suppress repeats until clearDisplayFlags or destroy resets them.
 */
package com.android.incallui.wrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.EpdgErrorUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.sec.epdg.EpdgManager;

import java.util.HashMap;

/**
 * Listens for EPDG handover, IPsec connection and popup events during a call and shows the
 * matching toasts or popup dialogs.
 */
public class EpdgManagerWrapper {
    private final String TAG = "EpdgManagerWrapper";

    /**
     * Handler message codes. The handover listener and displayEpdgPopup post them, and
     * handleMessage maps each one to a single EpdgErrorUtils action.
     */
    private static final int MESSAGE_WIFI_TO_LTE = 100;
    private static final int MESSAGE_LTE_TO_WIFI = 101;
    private static final int MESSAGE_EPDG_POPUP_W36A = 102;
    private static final int MESSAGE_EPDG_POPUP_W36C = 103;
    private static final int MESSAGE_EPDG_POPUP_WHEN_MOBILE_OFF = 104;

    /**
     * Keys for mDisplayedDialogs and values of mCurrentDisplayedDialog, one per popup type;
     * displayEpdgPopup maps each key to its message code.
     */
    private static final String EPDG_POPUP_W36A = "W36a";
    private static final String EPDG_POPUP_W36C = "W36c";
    private static final String EPDG_POPUP_WHEN_MOBILE_OFF = "D80";

    /**
     * Values of the isL2WHandover argument: 0 leads to the Wi-Fi-to-LTE action and 1 to the
     * LTE-to-Wi-Fi action.
     */
    private static final int HANDOVER_W2L = 0;
    private static final int HANDOVER_L2W = 1;

    /**
     * Handover result codes; a result is compared only against HANDOVER_OK.
     */
    private static final int HANDOVER_FAIL = 0;
    private static final int HANDOVER_OK = 1;

    /**
     * An errorReason in onEpdgIpsecConnection that gets its own branch there, where 0 means no
     * error.
     */
    private static final int PDN_CONNECTION_REJECTION = 0x2000;

    private final Context mContext;
    private EpdgManager mEpdgMgr = null;
    /**
     * Set once the IPsec error toast has been shown. It blocks more toasts until an errorReason of
     * 0 arrives or clearDisplayFlags runs.
     */
    private boolean mIsDisplayedEpdgError = false;
    /**
     * Per popup key: true once shown, false if it was dismissed to make way for another popup, and
     * a missing key counts as not shown. displayEpdgPopup skips keys marked true.
     */
    private final HashMap<String, Boolean> mDisplayedDialogs;

    /**
     * The one popup this object currently holds, with mCurrentDisplayedDialog naming the key it
     * was shown under.
     */
    private AlertDialog mDialog = null;
    private String mCurrentDisplayedDialog = null;

    public EpdgManagerWrapper(Context context) {
        mContext = context;
        mDisplayedDialogs = new HashMap<String, Boolean>();
        // Passing mEpdgConnection here works because field initializers, including the listeners
        // and handler declared below, run before the constructor body.
        mEpdgMgr = new EpdgManager(mContext, mEpdgConnection);
        // Listeners are registered only after the service calls onConnected.
        mEpdgMgr.connectService();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object. The listener callbacks post here so the dialog and toast work runs on
     * that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlertDialog newDialog;
            switch (msg.what) {
                case MESSAGE_WIFI_TO_LTE:
                    EpdgErrorUtils.onWifiToLteHandover();
                    break;

                case MESSAGE_LTE_TO_WIFI:
                    EpdgErrorUtils.onLteToWifiHandover();
                    break;

                case MESSAGE_EPDG_POPUP_W36A:
                    // The new dialog is created before the old one is dismissed, while
                    // mCurrentDisplayedDialog still names the old key. That key is marked false so
                    // its popup can return later, and only then does the new dialog take over
                    // mDialog and get marked as shown.
                    newDialog = EpdgErrorUtils.showOnWeakWifiDialog();
                    dismissCurrentDialogWithoutDisplayedFlag();
                    mDialog = newDialog;
                    mCurrentDisplayedDialog = EPDG_POPUP_W36A;
                    mDisplayedDialogs.put(mCurrentDisplayedDialog, true);
                    break;

                case MESSAGE_EPDG_POPUP_W36C:
                    // Same sequence as the previous case, for the low-signal popup.
                    newDialog = EpdgErrorUtils.showLowWifiSignalDialog();
                    dismissCurrentDialogWithoutDisplayedFlag();
                    mDialog = newDialog;
                    mCurrentDisplayedDialog = EPDG_POPUP_W36C;
                    mDisplayedDialogs.put(mCurrentDisplayedDialog, true);
                    break;

                case MESSAGE_EPDG_POPUP_WHEN_MOBILE_OFF:
                    // Same sequence again, for the popup key D80.
                    newDialog = EpdgErrorUtils.showDialogWhenMobileOff();
                    dismissCurrentDialogWithoutDisplayedFlag();
                    mDialog = newDialog;
                    mCurrentDisplayedDialog = EPDG_POPUP_WHEN_MOBILE_OFF;
                    mDisplayedDialogs.put(mCurrentDisplayedDialog, true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registers the handover listener for both SIM slots once the service binding completes.
     */
    private final EpdgManager.ConnectionListener mEpdgConnection =
            new EpdgManager.ConnectionListener() {
                @Override
                public void onConnected() {
                    Log.d(TAG, "EpdgManager is connected.");
                    // register for EPDG handover and other events
                    mEpdgMgr.addListenerBySim(mEpdgHandoverListener, 0);
                    mEpdgMgr.addListenerBySim(mEpdgHandoverListener, 1);
                }

                @Override
                public void onDisconnected() {
                    Log.d(TAG, "EpdgManager is disconnected.");
                }
            };

    /**
     * Callbacks from the service; each one checks the current call before acting.
     */
    private final EpdgManager.EpdgListener mEpdgHandoverListener =
            new EpdgManager.EpdgListener() {
                @Override
                public void onEpdgHandoverResult(
                        int phoneId, int isL2WHandover, int result, String apnType) {
                    Log.d("EpdgManagerWrapper",
                            "phoneId = " + phoneId + ", isL2WHandover = " + isL2WHandover
                                    + "result = " + result + ", apntype = " + apnType, true);
                    boolean isVideoCall = CallTypeUtils.isVideoCall();
                    boolean isWiFiOn = SystemServiceUtils.isDeviceOnWiFi();
                    InCallState incallState = InCallPresenter.getInstance().getInCallState();
                    Log.d("EpdgManagerWrapper",
                            "isVideoCall : " + (isVideoCall) + ", isWiFiOn : "
                                    + (isWiFiOn) + ", incallState : " + incallState.whatIs()
                                    + ", hasLiveCall : "
                                    + (CallList.getInstance().hasLiveCall())
                                    + ", att popup flag: "
                                    + mIsDisplayedEpdgError,
                            true);
                    // A voice call that used to be a video call still gets the LTE-to-Wi-Fi toast.
                    // Every other case needs an active video call, INCALL state and a live call,
                    // or the event is dropped.
                    if (allowVoiceCall(isL2WHandover, incallState)) {
                        Log.d("EpdgManagerWrapper",
                                "voice call show toast by volte ui 4.1.27",
                                true);
                    } else if ((!isVideoCall) || (incallState != InCallState.INCALL)
                            || (!CallList.getInstance().hasLiveCall())) {
                        Log.d("EpdgManagerWrapper",
                                "not videocall or not incallstate or no LiveCall", true);
                        return;
                    }

                    // Only successful handovers on the ims APN post a message; failures and other
                    // APNs are ignored.
                    if (result == HANDOVER_OK && "ims".equals(apnType)) {
                        if (isL2WHandover == HANDOVER_W2L) {
                            // The Wi-Fi-to-LTE action is held back while a popup dialog is on
                            // screen.
                            if (!isShowingW36Popup()) {
                                   mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WIFI_TO_LTE));
                            }
                         } else {
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LTE_TO_WIFI));
                        }
                    }
                }

                @Override
                public void onEpdgIpsecConnection(
                        int phoneId, String apnType, int errorReason, int errorType) {
                    // The whole callback does nothing unless this feature flag is on.
                    if (VideoCallFeature.CONCEPT_USA_ATT()) {
                        Log.d("EpdgManagerWrapper",
                                "ACTION_EPDG_ERROR_EVENT" + " InCallState:"
                                        + InCallPresenter.getInstance().getInCallState()
                                        + ", errorReason:" + errorReason
                                        + ", apnType:" + apnType
                                        + ", mIsDisplayedEpdgError:"
                                        + mIsDisplayedEpdgError,
                                true);

                        boolean isVideoCall = CallTypeUtils.isVideoCall();
                        InCallState incallState = InCallPresenter.getInstance().getInCallState();
                        if ((!isVideoCall) || (incallState != InCallState.INCALL)
                                || (!CallList.getInstance().hasLiveCall())) {
                            Log.d("EpdgManagerWrapper",
                                    "not videocall or not incallstate or no LiveCall", true);
                            return;
                        }

                        // An errorReason of 0 re-arms the toast. A PDN rejection shows it for any
                        // errorType, and other reasons show it only when errorType is 3. Both
                        // cases need the ims APN, INCALL state and no earlier toast.
                        if (errorReason == 0) {
                            mIsDisplayedEpdgError = false;
                        } else if (errorReason == PDN_CONNECTION_REJECTION) {
                            if (apnType != null && apnType.equals("ims")
                                    && (InCallPresenter.getInstance().getInCallState()
                                            == InCallState.INCALL)
                                    && (!mIsDisplayedEpdgError)) {
                                Log.d("EpdgManagerWrapper",
                                        "ACTION_EPDG_ERROR_EVENT pdn rejection display toast",
                                        true);
                                mIsDisplayedEpdgError = true;
                                EpdgErrorUtils
                                        .displayToast(R.string.usa_att_lte_to_wifi_handover_fail_toast);
                            }
                        } else {
                            if (apnType != null && apnType.equals("ims")
                                    && (InCallPresenter.getInstance().getInCallState()
                                            == InCallState.INCALL)
                                    && (!mIsDisplayedEpdgError)
                                    && (errorType == 3)) {
                                Log.d("EpdgManagerWrapper",
                                        "ACTION_EPDG_ERROR_EVENT display toast", true);
                                mIsDisplayedEpdgError = true;
                                EpdgErrorUtils
                                        .displayToast(R.string.usa_att_lte_to_wifi_handover_fail_toast);
                            }
                        }
                    }
                }

                @Override
                public void onEpdgShowPopup(int phoneId, int what) {
                    Log.d("EpdgManagerWrapper", "onEpdgShowPopup popupType = " + what, true);
                    // Popups are limited to these three feature flags and use the same video-call
                    // filter as the handover path.
                    if ((VideoCallFeature.CONCEPT_USA_VZW())
                            || (VideoCallFeature.CONCEPT_USA_CCT())
                            || (VideoCallFeature.CONCEPT_USA_CHA())) {
                        boolean isVideoCall = CallTypeUtils.isVideoCall();
                        InCallState incallState = InCallPresenter.getInstance().getInCallState();
                        if ((!isVideoCall) || (incallState != InCallState.INCALL)
                                || (!CallList.getInstance().hasLiveCall())) {
                            Log.d("EpdgManagerWrapper",
                                    "not videocall or not incallstate or no LiveCall", true);
                            return;
                        }
                        // Popups appear only while the presenter returns an InCallActivity. what
                        // 1, 2 and 3 pick the three popup types, and other values are ignored.
                        if (getBaseInCallComponent() instanceof InCallActivity) {
                            if (what == 1) {
                                displayEpdgPopup(EPDG_POPUP_W36A);
                            } else if (what == 2) {
                                displayEpdgPopup(EPDG_POPUP_W36C);
                            } else if (what == 3) {
                                displayEpdgPopup(EPDG_POPUP_WHEN_MOBILE_OFF);
                            }
                        }
                    }
                }
            };

    /**
     * True for a voice call that has been a video call, during an LTE-to-Wi-Fi handover, while the
     * state is INCALL or a live call exists. Example: a former video call now on voice, not in
     * INCALL state but with a live call, and isL2WHandover 1 gives true; with isL2WHandover 0 it
     * gives false.
     */
    private boolean allowVoiceCall(int isL2WHandover, InCallState incallState) {
        boolean isVoiceCall = CallTypeUtils.isVoiceCall();
        boolean hasBeenVideoCall = CallTypeUtils.getHasBeenVideoCall();
        return isVoiceCall
                && hasBeenVideoCall
                && ((incallState == InCallState.INCALL)
                    || (CallList.getInstance().hasLiveCall()))
                    && (isL2WHandover == HANDOVER_L2W);
    }

    /**
     * Posts the popup message for a key unless mDisplayedDialogs marks it as shown. The null check
     * avoids unboxing a missing entry. The key is first mapped to an index and then to a message
     * code, and an unknown key posts nothing.
     */
    private void displayEpdgPopup(String what) {
        boolean isAlreadyDisplayed = false;
        if (mDisplayedDialogs.get(what) != null) {
            isAlreadyDisplayed = mDisplayedDialogs.get(what);
        }
        Log.i("EpdgManagerWrapper",
                "what : " + what + ", displayEpdgPopup isAlreadyDisplayed : " + isAlreadyDisplayed,
                true);
        if (isAlreadyDisplayed) {
            return;
        }

        int num = -1;
        switch (what) {
            case EPDG_POPUP_W36A:
                num = 0;
                break;
            case EPDG_POPUP_W36C:
                num = 1;
                break;
            case EPDG_POPUP_WHEN_MOBILE_OFF:
                num = 2;
                break;
            default:
                break;
        }

        switch (num) {
            case 0:
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_EPDG_POPUP_W36A));
                break;

            case 1:
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_EPDG_POPUP_W36C));
                break;

            case 2:
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_EPDG_POPUP_WHEN_MOBILE_OFF));
                break;

            default:
                break;
        }
    }

    private InCallActivity getBaseInCallComponent() {
        return InCallPresenter.getInstance().getActivity();
    }

    /**
     * Checks whichever popup is currently held, since mDialog keeps the last one shown of any
     * type.
     */
    private boolean isShowingW36Popup() {
        Log.i("EpdgManagerWrapper", "isShowingW36Popup - mCurrentDisplayedDialog = "
                + mCurrentDisplayedDialog + ", mDialog != null " + mDialog, true);
        if (mDialog != null && mDialog.isShowing()) {
            Log.i("EpdgManagerWrapper", "w36 popup is showing now", true);
            return true;
        }
        return false;
    }

    /**
     * Resets every shown flag and dismisses the current popup, so the toast and all popups can
     * appear again.
     */
    public void clearDisplayFlags() {
        Log.d("EpdgManagerWrapper", "clearDisplayFlags", true);

        mIsDisplayedEpdgError = false;
        mCurrentDisplayedDialog = null;
        mDisplayedDialogs.clear();
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    /**
     * Clears the flags and the dialog first, then unregisters from both SIM slots and disconnects
     * from the service.
     */
    public void destroy() {
        Log.d("EpdgManagerWrapper", "destroy", true);

        clearDisplayFlags();
        if (mEpdgMgr != null) {
            mEpdgMgr.removeListenerBySim(mEpdgHandoverListener, 0);
            mEpdgMgr.removeListenerBySim(mEpdgHandoverListener, 1);
            mEpdgMgr.disconnectService();
        }
    }

    /**
     * Acts only on a dialog that is still showing. Its dismiss listener is removed first so
     * dismissing here does not trigger it, and its key is marked false so displayEpdgPopup may
     * show it again. A dialog already closed by other means keeps its true flag.
     */
    public void dismissCurrentDialogWithoutDisplayedFlag() {
        Log.i("EpdgManagerWrapper", "dismissCurrentDialogWithoutDisplayedFlag", true);
        if (mDialog != null && mDialog.isShowing()) {
            Log.i("EpdgManagerWrapper", "dialog is showing", true);
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
            mDisplayedDialogs.put(mCurrentDisplayedDialog, false);
        }
    }
}
