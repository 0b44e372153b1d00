/*
 * Coordinates RTT for the in-call screens as one process-wide instance that, once setUp runs,
 * listens to the call list, to in-call state changes and to an IMS RTT event listener. It turns
 * those events into RTT chat display, toasts, error dialogs and shared flags kept in RTTUtil.
 * Callbacks from the IMS listener are moved onto the UI thread, either through the activity's
 * runOnUiThread or through RttHandler, whose delayed messages retry work until the in-call state
 * or the activity is ready. Upgrade and downgrade requests go out through sendRequestImsRttUpgrade
 * and come back through the listener's modify-request and modify-response callbacks. setUp must
 * come before any path that posts to mHandler, and cleanUp unregisters the listeners and withdraws
 * temporary RTT capability.
 */
package com.android.incallui.rtt;

import android.app.AlertDialog;
import android.app.SemStatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RTTPresenter;
import com.android.incallui.RTTUi;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.service.SecCallPopupService;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.google.common.base.Preconditions;
import com.sec.ims.IRttEventListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RttController implements CallList.Listener, InCallPresenter.InCallStateListener {
    /**
     * A single U+FEFF character, sent as RTT text when a session connects and that feature flag is
     * on; processOnRttEvent drops any incoming text equal to it, so it never reaches a chat list.
     */
    private static final String bomString = "\ufeff";
    private Context mContext;
    /**
     * Created in setUp and bound to the looper of the calling thread, because Handler's
     * no-argument constructor uses the current thread's looper; the delayed retries and toasts in
     * this class go through it.
     */
    private RttHandler mHandler;
    /**
     * Built once on the first setUp and kept across cleanUp, so each later setUp registers the
     * same listener object again.
     */
    private IRttEventListener mRttListener = null;
    private static RttController sRttController = null;
    /**
     * The one RTT error dialog on screen, or null; showRttErrorDialog replaces it, and both its OK
     * button and dismissRttErrorDialog clear it.
     */
    private AlertDialog mRttErrorDialog;
    /**
     * Set by setUp and nulled by cleanUp; isRTTCall returns false and startOrFinishUi does nothing
     * while it is null.
     */
    private CallList mCallList;
    private ImsManagerWrapper mIMSManagerWrapper;
    /**
     * Holds an instance only between setupVisualizer and releaseVisualizer.
     */
    private Visualizer mVisualizer;

    /**
     * Dispatches the controller's delayed messages on the handler's looper; several cases re-post
     * their own code until a precondition holds, which forms polling loops.
     */
    private static class RttHandler extends Handler {
        /**
         * Weak, so queued messages do not keep the controller reachable; handleMessage ignores
         * every message once it has been collected.
         */
        private final WeakReference<RttController> mRttControllerWeakReference;

        RttHandler(RttController controller) {
            super();
            mRttControllerWeakReference = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            RttController controller = mRttControllerWeakReference.get();
            if (controller == null) {
                return;
            }
            Log.i(this, "msg.what = " + msg.what, true);
            switch (msg.what) {
                // Runs the incoming-upgrade handling only once the in-call state is INCALL;
                // otherwise the message re-posts itself every 300 ms, with no limit on retries,
                // until that state is reached.
                case ON_RTT_SESSION_REQUEST :
                    if (InCallPresenter.getInstance().getInCallState() == InCallState.INCALL) {
                        controller.onReceiveRttRequest();
                    } else {
                        controller.mHandler.sendEmptyMessageDelayed(ON_RTT_SESSION_REQUEST, ON_RTT_SESSION_REQUEST_DELAY);
                    }
                    break;
                // Waits for the in-call activity to exist and re-checks every 200 ms; the first
                // attempt is queued 1000 ms after an accepted upgrade response arrives while no
                // activity is shown.
                case ON_RTT_SESSION_RESPONSE :
                    InCallActivity activity = InCallPresenter.getInstance().getActivity();
                    if (activity != null) {
                        Log.d(this, "onReceiveRttResponse called");
                        controller.onReceiveRttResponse();
                    } else {
                        Log.d(this, "onReceiveRttResponse not called");
                        controller.mHandler.sendEmptyMessageDelayed(ON_RTT_SESSION_RESPONSE,
                                ON_RTT_SESSION_RESPONSE_DELAY_2);
                    }
                    break;
                case ON_RTT_FROM_POPUP_SERVICE:
                    // Drops any further queued copies of this code, so one burst of popup requests
                    // leads to a single showInCallUIForRtt call.
                    if(controller.mHandler.hasMessages(ON_RTT_FROM_POPUP_SERVICE)) {
                        controller.mHandler.removeMessages(ON_RTT_FROM_POPUP_SERVICE);
                    }
                    SecCallPopupService service = InCallPresenter.getInstance().getCallPopupService();
                    if(service != null) {
                        service.showInCallUIForRtt();
                    }
                    break;
                case EVENT_DISPLAY_RTT:
                    Log.d(this, "EVENT_DISPLAY_RTT");
                    controller.handleDisplayRttEvent();
                    break;
                case EVENT_DISPLAY_RTT_KEYPAD:
                    Log.d(this, "EVENT_DISPLAY_RTT_KEYPAD");
                    controller.handleDisplayRttKeypad();
                    break;
                // msg.obj carries the already formatted toast text; each sender of this code sets
                // it before posting.
                case DISPLAY_RTT_TOAST:
                    String toastTxt = msg.obj.toString();
                    Toast.makeText(controller.mContext, toastTxt,
                            Toast.LENGTH_SHORT).show();
                    break;
                case ON_RTT_HANDLE_DISPLAY_REQUEST:
                    controller.handleRttDisplay();
                    break;

                // Queued by showVideoToast(true); calling showVideoToast(false) here shows the
                // toast itself.
                case DISPLAY_VIDEO_TOAST:
                    controller.showVideoToast(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Selects the message that showRttErrorDialog shows; NO_DIALOG and MAX_DIALOG have no case
     * there and fall through to the generic error text.
     */
    public enum RttDialogType {
        /**
         * Indicates that dialog type is not set
         */
        NO_DIALOG,
        RTT_EMERGENCY_DOMAIN_SELECTION_DIALOG,
        RTT_UPGRADE_FAIL_DIALOG,
        RTT_NO_SUPPORT_MT_DIALOG,
        RTT_EMC_NETWORK_DOWNGRADE_DIALOG,
        RTT_NETWORK_DOWNGRADE_DIALOG,
        /**
         * Upper bound of the dialog types.
         */
        MAX_DIALOG
    }

    /**
     * Message codes for RttHandler, each paired with a delay in milliseconds; the codes must stay
     * distinct because hasMessages and removeMessages match on them.
     */
    private static final int ON_RTT_SESSION_REQUEST= 1007;
    private static final int ON_RTT_SESSION_REQUEST_DELAY = 300;
    private static final int ON_RTT_SESSION_RESPONSE= 1008;
    /**
     * DELAY_1 is the first wait after an accepted response with no activity, and DELAY_2 is the
     * interval between the later retries.
     */
    private static final int ON_RTT_SESSION_RESPONSE_DELAY_1 = 1000;
    private static final int ON_RTT_SESSION_RESPONSE_DELAY_2 = 200;
    private static final int ON_RTT_FROM_POPUP_SERVICE= 1009;

    private static final int EVENT_DISPLAY_RTT = 1003;
    private static final int EVENT_DISPLAY_RTT_DELAY = 300;
    private static final int EVENT_DISPLAY_RTT_KEYPAD = 1005;
    private static final int EVENT_DISPLAY_RTT_KEYPAD_DELAY = 500;
    private static final int DISPLAY_RTT_TOAST = 1010;
    private static final int DISPLAY_RTT_TOAST_DELAY = 1000;
    private static final int DISPLAY_VIDEO_TOAST = 100;
    private static final int DISPLAY_VIDEO_TOAST_DELAY = 1000;
    private static final int ON_RTT_HANDLE_DISPLAY_REQUEST = 1011;
    private static final int ON_RTT_HANDLE_DISPLAY_REQUEST_DELAY = 1000;
    /**
     * State of the displayed call at the previous onCallListChange; comparing it with the current
     * state detects the DIALING to ACTIVE step, and it falls back to IDLE whenever no call is
     * displayed.
     */
    private int mFirstCallState = Call.State.IDLE;

    /**
     * Id of the last call reported by onIncomingCall; onStateChange treats an INCOMING to INCALL
     * change as an answered call only when the first call still has this id.
     */
    private String mPrevRttCallId = null;

    private RttController() {}

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * create two instances.
     */
    public static synchronized RttController getInstance() {
        if (sRttController == null) {
            sRttController = new RttController();
        }
        return sRttController;
    }

    /**
     * Must run on a thread with a looper and before any method that posts to mHandler.
     * checkNotNull throws NullPointerException on a null context before any field changes. A fresh
     * handler is made on each call, so messages queued on an earlier handler are no longer seen by
     * hasMessages or removeMessages here.
     */
    public void setUp(Context context, CallList callList) {
        Log.i(this, "setUp", true);
        Preconditions.checkNotNull(context);
        mContext = context;
        mCallList = callList;
        mHandler = new RttHandler(this);
        mIMSManagerWrapper = ImsManagerWrapper.getImsManager();
        InCallPresenter.getInstance().addListener(this);
        CallList.getInstance().addListener(this);

        // The listener is built only once but registered on every setUp, which pairs with the
        // unregister done in cleanUp.
        if(mRttListener == null) {
            createImsRttEventListener();
        }

        registerImsRttEventListener();

        // Seeds the shared RTT capability from the user's RTT setting when the RTT feature is
        // present.
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            RTTUtil.setRttCapability(InCallUISystemDB.isRTTOn());
        }
    }

    /**
     * Undoes setUp: listeners are removed first, so no callback sees the fields cleared
     * afterwards. mHandler is kept, so messages already queued still run after this returns.
     */
    public void cleanUp() {
        Log.i(this, "cleanUp", true);
        InCallPresenter.getInstance().removeListener(this);
        CallList.getInstance().removeListener(this);
        unregisterImsRttEventListener();

        // Capability switched on only for one call, by rttRequested or by an accepted upgrade, is
        // withdrawn here so it does not outlive the session.
        if (RTTUtil.getTempRTT()) {
            RTTUtil.setRttCapability(false);
            RTTUtil.setTempRTT(false);
        }

        if (RTTUtil.isRequestedRTT()) {
            RTTUtil.setRequestedRTT(false);
        }

        // Dropping the listener set and the per-call state snapshot stops them from carrying over
        // to the next setUp.
        mRttUpdateListeners.clear();
        RTTUtil.mPreviousStateById.clear();

        mContext = null;
        mCallList = null;
    }

    private void unregisterImsRttEventListener() {
        // Does nothing when setUp never ran, because the wrapper is only obtained there.
        if (mIMSManagerWrapper != null) {
            mIMSManagerWrapper.unregisterRttEventListener(mRttListener);
        }
    }

    /**
     * Builds the binder callback for IMS RTT events. As an AIDL stub its methods run on binder
     * threads, so UI work inside is handed to runOnUiThread, to a main-looper handler or to
     * mHandler.
     */
    private void createImsRttEventListener() {
        mRttListener = new IRttEventListener.Stub() {

            // Stores the IMS session id on the call that is currently displayed; the id is dropped
            // when no call is displayed.
            @Override
            public void onNotifySessionIdForRtt(int sessionId) {
                Log.d(this, "onNotifySessionIdForRtt() sessionId: " + sessionId);
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (call != null) {
                    call.setRttSessionId(sessionId);
                }
            }

            // Raw RTT text from the remote side is passed on unchanged; filtering and the move to
            // the main thread happen in processOnRttEvent.
            @Override
            public void onRttEvent(String message) {
                Log.d(this, "onRttEvent(): " + message);
                processOnRttEvent(message);
            }

            // The remote party asks to change RTT mode: true is an upgrade to RTT, false a
            // downgrade. Returns without replying when no call is displayed. Otherwise the
            // processing flag is cleared and an accepting response is sent before the branch on
            // the mode, so the same reply goes out for both modes.
            @Override
            public void onSendRttSessionModifyRequest(int sessionId, boolean errorCode_req_accept) {
                Log.d(this, "onSendRttSessionModifyRequest(): sessionId: " + sessionId +
                        " mode: " + errorCode_req_accept);
                final String name = NameNumberUtils.getPrimaryCallerName();
                final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
                final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
                final SecCallPopupService service = InCallPresenter.getInstance().getCallPopupService();
                if (call == null) {
                    Log.d(this, "call object is null");
                    return;
                }
                RTTUtil.setRttUpgradeProcessing(false);
                sendResponseImsRttUpgrade(sessionId, true);
                // Upgrade: the chat opens only once the in-call state is INCALL, and the way it
                // opens depends on the UI that is present: the activity, the popup service, or
                // neither, in which case the activity is launched.
                if (errorCode_req_accept == true) {
                    if (InCallUIFeature.hasFeature("att_volte_ui")) {
                        sendRttMessage(bomString);
                    }
                    if (InCallPresenter.getInstance().getInCallState() == InCallState.INCALL) {
                        if (inCallActivity != null) {
                            inCallActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A queued retry would repeat this work, so it is cancelled
                                    // before the request is handled directly.
                                    if (mHandler.hasMessages(ON_RTT_SESSION_REQUEST)) {
                                        Log.d(this, "removeMsgOnRTTRequest", true);
                                        mHandler.removeMessages(ON_RTT_SESSION_REQUEST);
                                    }
                                    dismissRttErrorDialog();
                                    // When the video state maps to a dummy state, the pending
                                    // dummy modify request is cancelled and the RTT request
                                    // retried 300 ms later through the handler instead of opening
                                    // now.
                                    if (SecVideoState.toDummy(call.getSecVideoState())) {
                                        call.cancelModifyRequestDummy();
                                        mHandler.sendEmptyMessageDelayed(ON_RTT_SESSION_REQUEST, 300);
                                    } else {
                                        onReceiveRttRequest();
                                    }
                                }
                            });
                        } else if (service != null) {
                            // No activity but the popup service exists: RTT is marked requested,
                            // the toast is queued 1000 ms out, and the popup is asked to bring up
                            // the full in-call UI.
                            RTTUtil.setRequestedRTT(true);
                            String otherMsg = String.format(mContext.getResources().getString(
                                R.string.rtt_on_other_party_toast), name);
                            Message msg = mHandler.obtainMessage(DISPLAY_RTT_TOAST);
                            msg.obj = otherMsg;
                            mHandler.sendMessageDelayed(msg, DISPLAY_RTT_TOAST_DELAY);
                            service.showInCallUIForRtt();
                        } else {
                            // Neither UI exists, so the in-call activity is launched with extras
                            // asking it to show RTT; the toast is queued first and shows about a
                            // second later.
                            RTTUtil.setRequestedRTT(true);
                            String otherMsg = String.format(mContext.getResources().getString(
                                R.string.rtt_on_other_party_toast), name);
                            Message msg = mHandler.obtainMessage(DISPLAY_RTT_TOAST);
                            msg.obj = otherMsg;
                            mHandler.sendMessageDelayed(msg, DISPLAY_RTT_TOAST_DELAY);

                            final Context context = InCallApp.getInstance().getApplicationContext();

                            Intent intent = InCallPresenter.getInstance().getInCallIntent(false, false);

                            if (intent != null) {
                                intent.putExtra("fromPopup", true);
                                intent.putExtra("fromPopupForAnswer", true);
                                intent.putExtra("SHOW_RTT_EXTRA", true);
                                Log.d(this, "SHOW_RTT_EXTRA : has been set");
                            }

                            try {
                                // Desktop mode launches with the presenter's activity options;
                                // otherwise the status bar panels are collapsed before the
                                // activity starts.
                                if (DesktopModeManager.isDesktopMode()) {
                                    context.startActivity(intent, InCallPresenter.getInstance().getInCallActivityOptions());
                                } else {
                                    SemStatusBarManager statusbar =
                                            (SemStatusBarManager) context.getSystemService(
                                                    "sem_statusbar");
                                    if (statusbar != null) {
                                        statusbar.collapsePanels();
                                    }
                                    context.startActivity(intent);
                                }
                            } catch (ActivityNotFoundException e) {
                                // A failed launch is only logged; RTT stays marked as requested
                                // and the queued toast still appears.
                                Log.e(this, "startActivity() failed: " + e);
                            }
                        }
                    } else if (mHandler != null) {
                        // Not yet INCALL: the request is retried through ON_RTT_SESSION_REQUEST
                        // every 300 ms; when no handler exists the request is dropped.
                        mHandler.sendEmptyMessageDelayed(ON_RTT_SESSION_REQUEST, ON_RTT_SESSION_REQUEST_DELAY);
                    }
                } else { // downgrade
                    // Downgrade: the chat list first takes in the remote side's pending text, then
                    // the RTT UI is closed on the UI thread or, with no activity, the activity is
                    // launched to carry the downgrade.
                    if (call.getSecCall() != null) {
                        ChatMessageList chatList = call.getSecCall().getRttChatList();
                        if (chatList != null) {
                            chatList.updateTheirRTTMessage();
                        }
                    }
                    if (inCallActivity != null) {
                        inCallActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Emergency calls get the network downgrade dialog in addition to
                                // the toast below.
                                if (call.isEmergencyCall()) {
                                    showRttErrorDialog(RttDialogType.RTT_EMC_NETWORK_DOWNGRADE_DIALOG);
                                }
                                Log.d(this, "onSendRttSessionModifyRequest downgrade");
                                // The toast text is the caller name, then a space, then the
                                // downgrade string.
                                String downgradeMsg = name +
                                " " + mContext.getResources().getString(R.string.rtt_downgrade_on_other_party_toast);
                                Toast.makeText(mContext, downgradeMsg, Toast.LENGTH_SHORT).show();
                                RTTUtil.setRequestedRTT(false);
                                inCallActivity.displayRTT(false, false);
                                // Capability that was switched on only for this call is switched
                                // back off.
                                if (RTTUtil.getTempRTT()) {
                                    RTTUtil.setRttCapability(false);
                                    RTTUtil.setTempRTT(false);
                                }
                            }
                        });
                    } else {
                        final Context context =
                                InCallApp.getInstance().getApplicationContext();

                        try {
                            // The launch intent targets the presenter's current target class; its
                            // extras carry RTT display off and the downgrade toast flag on.
                            final Class notificationTarget =
                                    InCallPresenter.getInstance().getTargetClass();

                            Intent intent = InCallPresenter.getInstance().getInCallIntent(
                                    false, false, notificationTarget);
                            if (intent != null) {
                                intent.putExtra("SHOW_RTT_EXTRA", false);
                                intent.putExtra("DOWNGRADE_TOAST", true);
                            }

                            if (DesktopModeManager.isDesktopMode()) {
                              context.startActivity(intent, InCallPresenter.getInstance().getInCallActivityOptions());
                            } else {
                              context.startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            Log.e(this, "startActivity() failed: " + e);
                        }
                    }
                }
            }

            // Result of an RTT mode change that this side requested: isRequest true is an upgrade
            // and false a downgrade, and isAccept tells whether the remote side agreed. The
            // processing flag set in sendRequestImsRttUpgrade is cleared first for every outcome.
            @Override
            public void onSendRttSessionModifyResponse(int sessionId, boolean isRequest, boolean isAccept) {
                Log.d(this, "onSendRttSessionModifyResponse(): sessionId: " +
                        sessionId + " mode: " + isRequest + " result:" + isAccept);

                final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
                final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

                RTTUtil.setRttUpgradeProcessing(false);

                if (isRequest == true) { // RTT upgrade
                    // On acceptance the marker is sent when that feature is on; if RTT capability
                    // was off it is turned on and marked temporary so a disconnect, downgrade or
                    // cleanUp can undo it; the video toast is queued as well.
                    if (isAccept == true) {
                        if (InCallUIFeature.hasFeature("att_volte_ui")) {
                            sendRttMessage(bomString);
                        }

                        if (!RTTUtil.getRttCapability()) {
                            RTTUtil.setTempRTT(true);
                            RTTUtil.setRttCapability(true);
                        }
                        showVideoToast(true);
                    }

                    // With an activity, any queued response retry is dropped and the result
                    // applied on the UI thread: accept opens the chat, reject shows the upgrade
                    // failure dialog.
                    if (inCallActivity != null) {
                        inCallActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mHandler != null && mHandler.hasMessages(ON_RTT_SESSION_RESPONSE)) {
                                    Log.d(this, "removeMsgOnRTTResponse", true);
                                    mHandler.removeMessages(ON_RTT_SESSION_RESPONSE);
                                }
                                notifyOnUpgradeRTT(isAccept);
                            }
                        });
                    } else {
                        // Without an activity only acceptances are queued, checked after 1000 ms
                        // and then every 200 ms; a rejection is not reported in this case.
                        if (isAccept) {
                            Log.d(this, "addMsgOnRTTResponse to queue", true);
                            mHandler.sendEmptyMessageDelayed(ON_RTT_SESSION_RESPONSE,
                                     ON_RTT_SESSION_RESPONSE_DELAY_1);
                        }
                    }
                } else { // RTT downgrade
                    // Downgrade: the remote side's text is refreshed only when the downgrade was
                    // accepted and a call with a chat list is displayed.
                    if (isAccept && call != null && call.getSecCall() != null) {
                        ChatMessageList chatList = call.getSecCall().getRttChatList();
                        if (chatList != null) {
                            chatList.updateTheirRTTMessage();
                        }
                    }
                    if (inCallActivity != null) {
                        inCallActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Accepted downgrade: the call card comes back, the RTT view is
                                // hidden and the temporary flag cleared; a rejected downgrade
                                // changes nothing on screen.
                                if (isAccept == true) {
                                    Log.d(this, "onSendRttSessionModifyResponse downgrade");
                                    inCallActivity.showCallCardFragment(true);
                                    inCallActivity.displayRTT(false, false);

                                     if (AudioUtils.getAudioMode() == 8) {
                                         Log.d(this, "onSendRttSessionModifyResponse speaker off");
                                         AudioUtils.setAudioMode(5);
                                    }
                                    if (RTTUtil.getTempRTT()) {
                                        RTTUtil.setTempRTT(false);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Replies to a remote modify request through a fresh getImsManager call rather than the stored
     * wrapper; does nothing when the RTT feature is off.
     */
    private void sendResponseImsRttUpgrade(int sessionId, boolean errorCode) {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            ImsManagerWrapper.getImsManager().sendRttSessionModifyResponse(sessionId,
                    errorCode);
        }
    }

    private void registerImsRttEventListener() {
        if (mIMSManagerWrapper != null) {
            mIMSManagerWrapper.registerRttEventListener(mRttListener);
        }
    }

    /**
     * errorCode true asks for an upgrade and sets the processing and requested flags before
     * sending, so they are already set when the response callback clears processing; false sends
     * the request without touching the flags. Nothing is sent when the feature is off or setUp
     * never ran.
     */
    public void sendRequestImsRttUpgrade(int sessionId, boolean errorCode) {
        if (InCallUIFeature.hasFeature("ims_support_rtt") && mIMSManagerWrapper != null) {
            if (errorCode == true) {
                RTTUtil.setRttUpgradeProcessing(true);
                RTTUtil.setRttUpgradeRequested(true);
            }
            mIMSManagerWrapper.sendRttSessionModifyRequest(sessionId, errorCode);
        }
    }

    /**
     * Records the creation time on the displayed call, and only when the RTT feature is on.
     */
    public void handleCreationTimeRtt(long creationTime) {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
            if (call != null) {
                call.setCreationTime(creationTime);
            }
        }

    }

    /**
     * False whenever setUp has not run or cleanUp has cleared the call list.
     */
    public boolean isRTTCall() {
        if (mCallList != null) {
            Call call = InCallUtils.getCallToDisplay(mCallList, null, false);
            return RTTUtil.isRTTCall(call);
        }
        return false;
    }

    /**
     * True only for a displayed call that is RTT, not INCOMING and not hidden, so a ringing RTT
     * call gives false.
     */
    public boolean isRttCallIntent() {
        boolean isRttCallIntent = false;
        Call foreGroundCall = InCallUtils.getCallToDisplay(mCallList,  null, false);
        if (foreGroundCall != null) {
            boolean isRTTCall = RTTUtil.isRTTCall(foreGroundCall);
            Log.d(this, "isRTTCall: " + isRTTCall);
            if (isRTTCall && foreGroundCall.getState() != Call.State.INCOMING
                    && !foreGroundCall.isRttHidden()) {
                isRttCallIntent = true;
            }
        }

        return isRttCallIntent;
    }

    /**
     * Sends text straight to IMS; the callers in this class use it for the U+FEFF marker.
     */
    public void sendRttMessage(String message) {
        ImsManagerWrapper.getImsManager().sendRttMessage(message);
    }

    /**
     * Accept schedules one chat display: nothing is added if EVENT_DISPLAY_RTT is already queued,
     * and the delay is 300 ms while an outgoing call exists, else 0. Reject shows the upgrade
     * failure dialog. Nothing happens when the RTT feature is off.
     */
    private void notifyOnUpgradeRTT(boolean isAccept) {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Log.d(this, "notifyOnUpgradeRTT ");
            if (isAccept == true) {
                if(!mHandler.hasMessages(EVENT_DISPLAY_RTT)) {
                    int delay = mCallList.hasOutgoingCall() ? EVENT_DISPLAY_RTT_DELAY : 0;
                    mHandler.sendEmptyMessageDelayed(EVENT_DISPLAY_RTT, delay);
                }
            } else {
                showRttErrorDialog(RttDialogType.RTT_UPGRADE_FAIL_DIALOG);
            }
        }
    }

    /**
     * Runs on a binder thread. Text that is exactly the marker is only logged; other text is
     * posted to the main looper and handed to the active call's chat list, and it is dropped there
     * when the active call, its call object or its chat list is missing.
     */
    private void processOnRttEvent(final String message) {
        Log.d(this, "processOnRttEvent: " + message);
        if(message.equals(bomString)){
            Log.d(this, "processOnRttEvent: BOM received");
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    Call call = CallList.getInstance().getActiveCall();
                    if (call == null || call.getSecCall() == null
                            || call.getSecCall().getRttChatList() == null) {
                        Log.d(this, "processOnRttEvent: call null or seccall null");
                        return;
                    }
                    call.getSecCall().getRttChatList().onRttEvent(message);
                }});
        }
    }

    /**
     * Handles an incoming upgrade once the state is INCALL: marks RTT requested, queues the
     * rtt_on_other_party_toast text formatted with the primary caller name for 1000 ms later,
     * wakes the screen and opens the chat. With RTT and automatic mode both on, rttAutomatic opens
     * it directly; otherwise rttRequested may first enable capability for this call.
     */
    private void onReceiveRttRequest() {
        String name = NameNumberUtils.getPrimaryCallerName();
        Log.d(this, "onSendRttSessionModifyRequest():at incall state");
        RTTUtil.setRequestedRTT(true);
        String otherMsg = String.format(mContext.getResources().getString(
        R.string.rtt_on_other_party_toast), name);
        Message msg = mHandler.obtainMessage(DISPLAY_RTT_TOAST);
        msg.obj = otherMsg;
        mHandler.sendMessageDelayed(msg, DISPLAY_RTT_TOAST_DELAY);

        if (!SystemServiceUtils.isScreenOn()) {
            SystemServiceUtils.forceWakeUpScreen(InCallApp.getInstance().getApplicationContext());
        }

        if (InCallUISystemDB.isRTTOn() && InCallUISystemDB.isRTTAutomaticModeOn()){
            rttAutomatic();
        } else {
            rttRequested();
        }
    }

    /**
     * Works like onReceiveRttRequest for an answered RTT call, but checks only the RTT setting,
     * not automatic mode, and neither marks RTT requested nor wakes the screen; onStateChange
     * marks it requested before calling this.
     */
    private void handleRttDisplay() {
        String name = NameNumberUtils.getPrimaryCallerName();
        String otherMsg = String.format(mContext.getResources().getString(
                R.string.rtt_on_other_party_toast), name);
        Message msg = mHandler.obtainMessage(DISPLAY_RTT_TOAST);
        msg.obj = otherMsg;
        mHandler.sendMessageDelayed(msg, DISPLAY_RTT_TOAST_DELAY);

        if(InCallUISystemDB.isRTTOn()) {
            Log.d(this, "InCallUISystemDB.isRTTOn() && InCallUISystemDB.isRTTAutomaticModeOn()");
            rttAutomatic();
        } else {
            Log.d(this, "Automatic or RTT mode not ON");
            rttRequested();
        }

        Log.d(this, "handleRttDisplay delegate null");
    }

    /**
     * Only accepted responses are ever queued for later, so a replayed response counts as
     * accepted.
     */
    private void onReceiveRttResponse() {
        Log.d(this, "onReceiveRttResponse()");
        notifyOnUpgradeRTT(true);
    }

    /**
     * Fans the event out to every registered listener; the concurrent set lets listeners be added
     * or removed during this loop without a ConcurrentModificationException.
     */
    public void onMOBubbleComplete() {
        Log.d(this, "onMOBubbleComplete");
        for (IRttUpdateListener listener : mRttUpdateListeners) {
            listener.onMOBubbleComplete();
        }
    }

    /**
     * Package-private fan-out of data-set changes to the same listeners as onMOBubbleComplete.
     */
    void onRttDataSetChanged() {
        Log.d(this, "onRttDataSetChanged");
        for (IRttUpdateListener listener : mRttUpdateListeners) {
            listener.onRttDataSetChanged();
        }
    }

    /**
     * Does nothing when no dialog is shown; clearing the field lets the next showRttErrorDialog
     * start from none.
     */
    public void dismissRttErrorDialog() {
        if (mRttErrorDialog != null) {
            mRttErrorDialog.dismiss();
            mRttErrorDialog = null;
        }
    }

    /**
     * Launches the post-call RTT guide only when the feature is on, a context is given, the ended
     * call was RTT, it did not end by a network downgrade and no RTT call remains. Both flags are
     * cleared before launching, so the guide appears once per RTT call; NEW_TASK is required to
     * start an activity from a non-activity context.
     */
    public void showRttGuideDialog(Context context) {
        if (InCallUIFeature.hasFeature("ims_support_rtt") &&
                (context != null) && RTTUtil.wasRttCall() && !RTTUtil.isNetworkDowngrade() &&
                 !CallList.getInstance().hasRttCall()) {
            Log.i(this, "InCallApp - destroy : RTT display Dialog", true);
            Intent intent = new Intent();
            intent.setClassName(context, "com.android.incallui.rtt.RTTAlertDialogActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            RTTUtil.setRTTCall(false);
            RTTUtil.setNetworkDowngrade(false);

            context.startActivity(intent);
        }
    }

    /**
     * Views are handled first; RTT flags are reset only once no call is still disconnecting, so
     * several calls ending together reset them when the last one has ended.
     */
    @Override
    public void onDisconnect(Call call) {
        Log.i(this, "onDisconnect", true);
        hideRTTViewsForDisconnect();

        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (CallList.getInstance().getDisconnectingCall() == null) {
                Call activeCall = CallList.getInstance().getActiveOrBackgroundCall();
                InCallActivity activity = InCallPresenter.getInstance().getActivity();
                Log.d(this, "onDisconnect " + activeCall);

                if (RTTUtil.isRequestedRTT()) {
                    RTTUtil.setRequestedRTT(false);
                }

                // With no active or held call left, the per-call upgrade and video-toast flags go
                // back to false.
                if (activeCall == null) {
                    RTTUtil.setShowVideoToastRTT(false);
                    RTTUtil.setRttUpgradeRequested(false);
                    RTTUtil.setRttUpgradeProcessing(false);
                }
                // When an RTT call remains and the surviving active or held call shows RTT, its
                // chat is restored if it had been minimised, or the fragment is refreshed;
                // otherwise temporary capability is withdrawn.
                if (CallList.getInstance().anyOngoingRttCall()) {
                    if (activeCall != null && RTTUtil.isRTTCall(activeCall)
                            && !activeCall.isRttHidden()) {
                        if (activeCall.isRttChatMinimised()) {
                            Log.d(this, "onDisconnect -isRttChatMinimised true");
                            if (activity != null) {
                                activeCall.setRttChatMinimised(false);
                                activity.displayRTT(true, true);
                            }
                        } else {
                            if (activity != null) {
                                activity.updateRttFragment();
                            }
                        }
                    } else {
                        if (RTTUtil.getTempRTT()) {
                            Log.d(this, "onDisconnect not rtt call");
                            RTTUtil.setRttCapability(false);
                            RTTUtil.setTempRTT(false);
                        }
                    }
                } else if (RTTUtil.getTempRTT()) {
                    Log.d(this, "onDisconnect not rtt call");
                    RTTUtil.setRttCapability(false);
                    RTTUtil.setTempRTT(false);
                }
            }
            // Reset on every disconnect while the feature is on, even when another call is still
            // disconnecting.
            RTTUtil.setTransferClick(false);
        }
    }

    /**
     * Tracks the displayed call's state between list changes. When a call dialled with an RTT
     * request goes from DIALING to ACTIVE as a non-video call, the upgrade-requested flag is set
     * if it connected as RTT. Example: previous DIALING, now ACTIVE, RTT not negotiated, not
     * emergency, PS domain: the no-support dialog is shown.
     */
    @Override
    public void onCallListChange(CallList callList) {
        Log.i(this, "onCallListChange", true);
        Call call = InCallUtils.getCallToDisplay(callList, null, false);
        if (call == null) {
            mFirstCallState = Call.State.IDLE;
            return;
        }

        int curFirstCallState = call.getState();

        if (mFirstCallState == Call.State.DIALING
                && call.getState() == Call.State.ACTIVE
                && InCallUIFeature.hasFeature("ims_support_rtt")
                && SecCallExtraUtils.getIsRttDialRequest(call)
                && !CallTypeUtils.isVideoCall(call)) {

            if (!call.isEmergencyCall() && !RTTUtil.isRTTCall(call)) {
                if (CallTypeUtils.isPSDomain(call)) {
                    Log.i(this, "RTT Call is accepted as normal call.");
                    showRttErrorDialog(RttDialogType.RTT_NO_SUPPORT_MT_DIALOG);
                }
            }

            if (RTTUtil.isRTTCall(call)) {
                RTTUtil.setRttUpgradeRequested(true);
            }
        }

        // Stored after the checks so the next change compares against this one; a call that stays
        // ACTIVE never triggers the dialog again.
        mFirstCallState = curFirstCallState;

    }

    /**
     * Remembers the id so onStateChange can tell whether the call that reaches INCALL is this
     * incoming one.
     */
    @Override
    public void onIncomingCall(Call call) {
        if (call != null) {
            Log.i(this, "onIncomingCall" + call.getId(), true);
            mPrevRttCallId = call.getId();
        }
    }

    @Override
    public void onUpgradeToVideo(Call call) {

    }

    /**
     * Reacts to in-call state changes through four exclusive branches: an active conference with
     * nothing held, an answered incoming call, INCALL to INCALL (hold swaps and remote hold), and
     * an outgoing call that connected. Before them, a first call that is RTT or dialled with an
     * RTT request is flagged as a previous RTT call while outgoing, pending or incoming.
     */
    @Override
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {
        Call newInCallCall = callList.getActiveCall();
        Call newHoldCall = callList.getBackgroundCall();
        Call newIncomingCall = callList.getFirstCall();

        InCallActivity activity = InCallPresenter.getInstance().getActivity();

        Log.d(this, " onStateChangeoldState= " + oldState + "newState= " + newState);

        if ((newState == InCallState.OUTGOING || newState == InCallState.PENDING_OUTGOING ||
             newState == InCallState.INCOMING) &&
            (SecCallExtraUtils.getIsRttDialRequest(newIncomingCall) || RTTUtil.isRTTCall(newIncomingCall))) {
            newIncomingCall.setWasPreviousRttCall(true);
        }

        // Active conference call with nothing on hold while RTT is active: the RTT view is hidden,
        // and this case wins over the transition branches below.
        if (InCallUIFeature.hasFeature("att_volte_ui")
                && RTTUtil.getRttActiveStatus()
                && newInCallCall != null && newInCallCall.isConferenceCall()
                && newHoldCall == null && activity != null) {
            Log.d(this, "processOnCallListChangeForRtt -16");
            activity.displayRTT(false,  false);
        } else if (oldState == InCallState.INCOMING
                && newState == InCallState.INCALL
                && newIncomingCall != null && newIncomingCall.getId().equals(mPrevRttCallId)) {
            Log.d(this, " processOnCallListChangeForRtt -  "
                    + "oldState == InCallState.INCOMING && newState == InCallState.INCALL");

            // An answered RTT call sends the marker, is marked requested and opens the chat.
            // Without the call-button delegate the display is deferred: a single request is queued
            // 1000 ms later, replacing any earlier one.
            if (RTTUtil.isRTTCall(newIncomingCall)) {
                if (InCallUIFeature.hasFeature("att_volte_ui")) {
                    sendRttMessage(bomString);
                }

                RTTUtil.setRequestedRTT(true);

                CallButtonUiDelegate delegate = UiAdapter.getInstance().getCallButtonUiDelegate();
                Log.d(this, " processOnCallListChangeForRtt -" + delegate);
                if (delegate != null) {
                    Log.d(this, "processOnCallListChangeForRtt delegate not null");
                    handleRttDisplay();
                } else {
                    Log.d(this, "processOnCallListChangeForRtt delegate  null");

                    if (mHandler.hasMessages(ON_RTT_HANDLE_DISPLAY_REQUEST)) {
                        Log.d(this, "processOnCallListChangeForRtt",true);
                        mHandler.removeMessages(ON_RTT_HANDLE_DISPLAY_REQUEST);
                    }
                    Log.d(this, "processOnCallListChangeForRtt mHandler not null");
                    mHandler.sendEmptyMessageDelayed(ON_RTT_HANDLE_DISPLAY_REQUEST, ON_RTT_HANDLE_DISPLAY_REQUEST_DELAY);
                }
            }

            // With one active and one held call, both states are stored by id so the INCALL to
            // INCALL branch can detect a later swap.
            if (newInCallCall != null && newHoldCall != null) {
                Log.d(this, "processOnCallListChangeForRtt -update previous state of calls(incoming)");
                RTTUtil.setPreviousStateById(newInCallCall.getId(), newInCallCall.getState());
                RTTUtil.setPreviousStateById(newHoldCall.getId(), newHoldCall.getState());
                if (RTTUtil.isRTTCall(newHoldCall)) {
                    if (newHoldCall.getSecCall() != null) {
                        ChatMessageList chatList = newHoldCall.getSecCall().getRttChatList();
                        if (chatList != null) {
                            chatList.updateTheirRTTMessage();
                        }
                    }
                }
            }
        } else if (oldState == InCallState.INCALL
                && newState == InCallState.INCALL) {
            Log.d(this, "processOnCallListChangeForRtt -oldState= INCALL newState == INCALL");

            if (newInCallCall != null) {
                Log.d(this, "processOnCallListChangeForRtt -1 activecall=" + newInCallCall);
                Log.d(this, "processOnCallListChangeForRtt -1 holdCall=" + newHoldCall);
                if (RTTUtil.isRTTCall(newInCallCall) && !newInCallCall.isRttHidden()) {
                    Log.d(this, "processOnCallListChangeForRtt -2  activecall.getId()= " +
                            newInCallCall.getId() + " activecall.getState()= " + newInCallCall.getState());
                    // Swap test: both calls' states must differ from the stored ones. Example:
                    // stored A active and B held; after a swap B is the active call in the active
                    // state and A is held, so both differ and the branch runs.
                    if (RTTUtil.mPreviousStateById.containsKey(newInCallCall.getId())) {
                         Log.d(this, "processOnCallListChangeForRtt -3");

                        if (RTTUtil.getPreviousStateById(newInCallCall.getId()) != newInCallCall.getState()
                                && newHoldCall != null &&
                                RTTUtil.getPreviousStateById(newHoldCall.getId()) != newHoldCall.getState()) {
                            Log.d(this, "processOnCallListChangeForRtt -4");

                            // Active call shows RTT: a held RTT call has its remote text
                            // refreshed, the fragment updated and its chat minimised; a held
                            // non-RTT call instead brings the active call's chat back up.
                            if (MultiCallUtils.needToShowMultiParty()) {
                                Log.d(this, "processOnCallListChangeForRtt -5");
                                if (RTTUtil.isRTTCall(newHoldCall)) {
                                    Log.d(this, "processOnCallListChangeForRtt -6");
                                    if (newHoldCall.getSecCall() != null) {
                                        ChatMessageList chatList = newHoldCall.getSecCall().getRttChatList();
                                        if (chatList != null) {
                                            chatList.updateTheirRTTMessage();
                                        }
                                    }

                                    if (!newHoldCall.isRttHidden() && activity != null) {
                                        Log.d(this, "processOnCallListChangeForRtt -7");
                                        activity.updateRttFragment();
                                        newHoldCall.setRttChatMinimised(true);
                                    }
                                } else {
                                    Log.d(this, "processOnCallListChangeForRtt -8");
                                    if (activity != null) {
                                        Log.d(this, "processOnCallListChangeForRtt -9");
                                        newInCallCall.setRttChatMinimised(false);
                                        activity.displayRTT(true, true);
                                    }
                                }
                            }

                            // The stored states are refreshed so the next swap is measured from
                            // the current states.
                            RTTUtil.setPreviousStateById(newInCallCall.getId(), newInCallCall.getState());

                            if (newHoldCall != null) {
                                RTTUtil.setPreviousStateById(newHoldCall.getId(), newHoldCall.getState());
                            }
                        }
                    }
                } else {
                    // Active call is not RTT or hides RTT: the same swap test runs, and a visible
                    // held RTT chat is minimised and the RTT view hidden.
                    Log.d(this, "processOnCallListChangeForRtt -10");
                    if (RTTUtil.mPreviousStateById.containsKey(newInCallCall.getId())) {
                        Log.d(this, "processOnCallListChangeForRtt -11");

                        if (RTTUtil.getPreviousStateById(newInCallCall.getId()) != newInCallCall.getState()
                                && newHoldCall != null &&
                                RTTUtil.getPreviousStateById(newHoldCall.getId()) != newHoldCall.getState()) {
                            Log.d(this, "processOnCallListChangeForRtt -12");

                            if (MultiCallUtils.needToShowMultiParty()) {
                                Log.d(this, "processOnCallListChangeForRtt -13");
                                if (RTTUtil.isRTTCall(newHoldCall)) {
                                    Log.d(this, "processOnCallListChangeForRtt -14");
                                    if (newHoldCall.getSecCall() != null) {
                                        ChatMessageList chatList = newHoldCall.getSecCall().getRttChatList();
                                        if (chatList != null) {
                                            chatList.updateTheirRTTMessage();
                                        }
                                    }
                                    if (!newHoldCall.isRttHidden() && activity != null) {
                                        Log.d(this, "processOnCallListChangeForRtt -15");
                                        newHoldCall.setRttChatMinimised(true);
                                        activity.displayRTT(false, false);
                                    }
                                }
                            }

                            RTTUtil.setPreviousStateById(newInCallCall.getId(), newInCallCall.getState());

                            if (newHoldCall != null) {
                                RTTUtil.setPreviousStateById(newHoldCall.getId(), newHoldCall.getState());
                            }
                        }
                    }
                }

                // Other party put the call on hold: refresh the chat messages and reset the send box
                if (newInCallCall.isTheOtherPartyOnHold()) {
                    if (newInCallCall.getSecCall() != null) {
                        ChatMessageList chatList = newInCallCall.getSecCall().getRttChatList();
                        if (chatList != null) {
                            chatList.updateTheirRTTMessage();
                            chatList.updateMyRTTMessage();
                            RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                            if (rttPresenter != null && rttPresenter.getUi() != null) {
                                Log.d(this, "resetRttSendMessage (): rttpresenter");
                                rttPresenter.getUi().resetRttSendMessage();
                            }
                        }
                    }
                }
            }
        } else if ((oldState == InCallState.OUTGOING || oldState == InCallState.PENDING_OUTGOING)
                && newState == InCallState.INCALL) {
            Log.d(this, " processOnCallListChangeForRtt -  "
                    + "oldState == InCallState.OUTGOING && newState == InCallState.INCALL");

            // A connected voicemail call that uses RTT gets its keypad opened 500 ms later, queued
            // at most once.
            Call voiceMailCall = InCallUtils.getCallToDisplay(callList, null, true);
            if (InCallUtils.isVoiceMailCall(voiceMailCall) && RTTUtil.isRTTCall(voiceMailCall)
                    && !mHandler.hasMessages(EVENT_DISPLAY_RTT_KEYPAD)) {
                mHandler.sendEmptyMessageDelayed(EVENT_DISPLAY_RTT_KEYPAD, EVENT_DISPLAY_RTT_KEYPAD_DELAY);
            }

            // Stores the states used by the swap test, as in the incoming branch.
            if (newInCallCall != null && newHoldCall != null) {
                Log.d(this, "processOnCallListChangeForRtt -update previous state of calls(outgoing)");
                RTTUtil.setPreviousStateById(newInCallCall.getId(), newInCallCall.getState());
                RTTUtil.setPreviousStateById(newHoldCall.getId(), newHoldCall.getState());
            }
        }
    }

    /**
     * Marks the call as RTT and, when the activity is alive, shows the chat and raises the RTT
     * container above its sibling views; on a finishing or destroyed activity only the flag is
     * set.
     */
    public void onRttClicked(Call call) {
        if (call != null) {
            Log.i(this, "onRttClicked");
            call.setRttCall(true);
            InCallActivity activity = InCallPresenter.getInstance().getActivity();

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.displayRTT(true, true);
                View rootView = activity.findViewById(R.id.rtt_container);
                if (rootView != null) {
                    rootView.bringToFront();
                }
            }
        }
    }

    /**
     * Polls every 300 ms while the displayed call is still outgoing; once it leaves that state the
     * screen is woken if off and the chat opened. The hasMessages check passes during handling
     * because the message being handled has already left the queue.
     */
    private void handleDisplayRttEvent() {
        Log.d(this, "handleDisplayRttEvent");
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            if (Call.State.isOutgoing(call.getState())) {
                if (!mHandler.hasMessages(EVENT_DISPLAY_RTT)) {
                    mHandler.sendEmptyMessageDelayed(EVENT_DISPLAY_RTT, EVENT_DISPLAY_RTT_DELAY);
                }
            } else {
                if (!SystemServiceUtils.isScreenOn()) {
                    SystemServiceUtils.forceWakeUpScreen();
                }
                onRttClicked(call);
            }
        }
    }

    /**
     * The soft keyboard is hidden before the keypad is toggled; nothing happens without a
     * displayed call or an RTT presenter.
     */
    private void handleDisplayRttKeypad() {
        Log.d(this, "handleDisplayRttKeypad");

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
            if (rttPresenter != null) {
                rttPresenter.hideSoftInput(true);
                rttPresenter.toggleKeypad();
            }
        }
    }

    /**
     * Acts only when the activity has started and no RTT call is left, so a remaining RTT call
     * keeps its views.
     */
    private void hideRTTViewsForDisconnect() {
        if (InCallUIFeature.hasFeature("ims_support_rtt") &&
                InCallPresenter.getInstance().isActivityStarted()) {
            InCallActivity activity = InCallPresenter.getInstance().getActivity();
            if (activity != null && !CallList.getInstance().anyOngoingRttCall()) {
                // The ended call's chat goes to the RTT chat history before its screen closes.
                RTTUi rttUi = activity.getRTTFragment();
                if (rttUi != null) {
                    rttUi.saveRTTHistory();
                }
                activity.hideRTTViewsForDisconnect();
            }
        }
    }


    /**
     * Attaches a waveform-only visualizer to audio session 0 and feeds each capture to the RTT
     * presenter's voice bar. It is disabled first because capture size and listener can only be
     * changed while disabled, and enabled last.
     */
    public void setupVisualizer() {
        mVisualizer = new Visualizer(0);
        mVisualizer.setEnabled(false);
        // Get the range of valid capture sizes, and choose the smallest available.
        int captureRange[] = Visualizer.getCaptureSizeRange();
        mVisualizer.setCaptureSize(captureRange[0]);
        // Captures at half the maximum rate with waveform on and FFT off, so only
        // onWaveFormDataCapture receives data.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer,
                            byte[] bytes, int samplingRate) {
                        RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                        if (rttPresenter != null) {
                            rttPresenter.updateVoiceBar(bytes);
                        }
                    }
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    /**
     * Frees the native visualizer; later calls do nothing once the field is null.
     */
    public void releaseVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    /**
     * A null listener throws NullPointerException; a listener already present is not added twice.
     */
    public void addRttUpdateListener(IRttUpdateListener listener) {
        Preconditions.checkNotNull(listener);
        if (!mRttUpdateListeners.contains(listener)) {
            mRttUpdateListeners.add(listener);
        }
    }

    public void removeRttUpdateListener(IRttUpdateListener listener) {
        // The backing ConcurrentHashMap rejects null keys.
        if (listener != null) {
            mRttUpdateListeners.remove(listener);
        }
    }

    /**
     * Concurrent set (initial capacity 8, load factor 0.9, concurrency level 1), so the fan-out
     * loops can iterate while listeners are added or removed.
     */
    private final Set<IRttUpdateListener> mRttUpdateListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<IRttUpdateListener, Boolean>(8, 0.9f, 1));

    /**
     * Opens the chat for the displayed call with no prompt and no capability change.
     */
    private void rttAutomatic() {
        Log.d(this, "rttAutomatic()");
        // Open rtt call without dialog
        onRttClicked(InCallUtils.getCallToDisplay());
    }

    /**
     * When the RTT setting is off, capability is turned on and marked temporary so a disconnect,
     * downgrade or cleanUp switches it back off; the chat then opens either way.
     */
    private void rttRequested() {
        Call call = InCallUtils.getCallToDisplay();
        // RTT is off in settings: turn it on temporarily
        if (!InCallUISystemDB.isRTTOn()) {
            Log.d(this, "rttAutomatic():case RTT OFF");
            RTTUtil.setRttCapability(true);
            RTTUtil.setTempRTT(true);
        }
        Log.d(this, "rttAutomatic():case RTT ON and automatic  OFF open chatting window");
        onRttClicked(call);
    }

    /**
     * Shows one non-cancellable error dialog on the live in-call activity, replacing any dialog
     * already shown. Returns with no effect when the feature is off or the activity is missing,
     * finishing or destroyed. Falls back to the application context for strings when cleanUp has
     * cleared mContext, and keeps that context afterwards.
     */
    public void showRttErrorDialog(final RttDialogType dialogType) {
        if (!InCallUIFeature.hasFeature("ims_support_rtt")) {
            return;
        }

        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        Log.d(this, "showRttErrorDialog");

        if (mRttErrorDialog != null) {
            mRttErrorDialog.dismiss();
        }

        String errorMessage = null;
        if (mContext == null) {
            Log.i(this, "showRttErrorDialog: mContext null", true);
            mContext = InCallApp.getInstance().getApplicationContext();
        }

        Call call = CallList.getInstance().getActiveCall();
        Log.d(this, "showRttErrorDialog: " + call);
        switch (dialogType) {
            case RTT_UPGRADE_FAIL_DIALOG:
                // Upgrade failure text: the emergency rejection text when the active call is an
                // emergency call, otherwise the feature-specific or the generic error text.
                errorMessage = call !=null && call.isEmergencyCall()
                        ? mContext.getResources().getString(R.string.rtt_noti_emc_upgrade_reject_by_network)
                        : (InCallUIFeature.hasFeature("feature_vzw")
                            ? mContext.getResources().getString(R.string.rtt_error_dialog_msg_vzw)
                            : mContext.getResources().getString(R.string.rtt_error_dialog_msg));
                break;

            case RTT_EMERGENCY_DOMAIN_SELECTION_DIALOG:
                errorMessage = mContext.getResources().getString(
                        R.string.rtt_noti_emc_change_due_emergency_domain_selection);
                break;

            case RTT_NO_SUPPORT_MT_DIALOG:
                errorMessage = mContext.getResources().getString(R.string.rtt_support_at_mt);
                break;

            case RTT_EMC_NETWORK_DOWNGRADE_DIALOG:
                errorMessage = mContext.getResources().getString(R.string.rtt_noti_emc_downgrade_by_network);
                break;

            case RTT_NETWORK_DOWNGRADE_DIALOG:
                errorMessage = mContext.getResources().getString(R.string.rtt_networkdowngrade_dialoge);
                break;

            default:
                errorMessage = mContext.getResources().getString(R.string.rtt_error_dialog_msg);
                break;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setMessage(errorMessage).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // OK is the only way to close the dialog, since back and outside touches
                        // are turned off below; it clears the field so dismissRttErrorDialog finds
                        // nothing left.
                        arg0.dismiss();
                        mRttErrorDialog = null;
                    }
                });
        mRttErrorDialog = dialogBuilder.create();
        mRttErrorDialog.setCancelable(false);
        mRttErrorDialog.setCanceledOnTouchOutside(false);
        mRttErrorDialog.show();
    }

    /**
     * Acts only when the video-toast flag is set. An upgrade request queues the toast 1000 ms
     * later, at most once; the handler then calls back with false, which shows the long toast and
     * sets the flag. onDisconnect clears the flag once no call is left.
     */
    public void showVideoToast(boolean isUpgradeRequest) {
        if (RTTUtil.isShowVideoToastRTT()) {
            if (isUpgradeRequest) {
                if (!mHandler.hasMessages(DISPLAY_VIDEO_TOAST)) {
                    mHandler.sendEmptyMessageDelayed(DISPLAY_VIDEO_TOAST, DISPLAY_VIDEO_TOAST_DELAY);
                }
            } else {
                Toast.makeText(InCallApp.getInstance().getApplicationContext(),
                               R.string.rtt_video_call_not_supported, Toast.LENGTH_LONG)
                                .show();
                RTTUtil.setShowVideoToastRTT(true);
            }
        }
    }

    /**
     * When a new call starts ringing or dialling while the current active or held call shows a
     * visible RTT chat, that chat is minimised and the RTT view hidden; nothing happens before
     * setUp or after cleanUp.
     */
    public void startOrFinishUi(InCallState newState) {

        if(mCallList != null) {
            Call activeCall = mCallList.getActiveOrBackgroundCall();
            InCallActivity activity = InCallPresenter.getInstance().getActivity();


            // Minimise the RTT chat while a call is incoming or outgoing
            if (newState == InCallState.INCOMING || newState == InCallState.PENDING_OUTGOING ||
                    newState == InCallState.OUTGOING) {
                Log.d(this, "startOrFinishUi jorvan newState= " + newState);

                if (RTTUtil.isRTTCall(activeCall) && !activeCall.isRttHidden()) {
                    Log.d(this, "startOrFinishUi jorvan -activecall=!NULL and active call sessionid= " +
                            activeCall.getRttSessionId());

                    Log.d(this, "startOrFinishUi jorvan-activecall= " + activeCall);

                    if (activity != null && activity.isRttVisible()) {
                        Log.d(this, "startOrFinishUi jorvan  -activity !=NULL " +
                                "and activity.isRttVisible()= " + activity.isRttVisible());
                        activeCall.setRttChatMinimised(true);
                        activity.displayRTT(false, false);
                    }
                }
            }
        }
    }
}
