/*
 * Coordinates the telecom call list with the in-call activity. It derives one InCallState from
 * CallList, decides whether to launch, keep or finish InCallActivity, and passes each change to
 * many registered listener sets. Telecom callbacks and CallList.Listener events enter through
 * onCallListChange, onIncomingCall and onDisconnect; each computes the new state, lets
 * startOrFinishUi act on it, stores it in mInCallState and then notifies listeners. setUp must run
 * once per service connection before call events arrive, and attemptCleanup releases its
 * registrations only when the activity is gone, the service is disconnected and no calls remain. A
 * Handler debounces call-list, detail, contact and UI-lock events, and many branches are gated by
 * InCallUIFeature flags.
 */
package com.android.incallui;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.SemStatusBarManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.broadcast.InCallUiBroadcasts;
import com.android.contacts.common.testing.NeededForTesting;
import com.android.contacts.common.util.MaterialColorMapUtils;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.accessory.CoverScreen;
import com.android.incallui.accessory.CoverViewManager;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.bike.BikeModeController;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.carriermatching.CarrierMatchingSimAccountActivity;
import com.android.incallui.carriermatching.CarrierMatchingUtils;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.edge.CallEdgeManager;
import com.android.incallui.motion.CallSContextMotion;
import com.android.incallui.multisim.MultiSimManager;
import com.android.incallui.operator.chn.SpamCallServiceMgr;
import com.android.incallui.operator.dcm.AnswerMemoController;
import com.android.incallui.operator.dcm.AnswerMemoRecorderManager;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.operator.kor.SmartAnswerUtils;
import com.android.incallui.operator.usa.InCallUIConstants;
import com.android.incallui.operator.usa.InCallUIExtensionManager;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.remotecall.utils.RemoteCallUtils;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.rtt.RttController;
import com.android.incallui.secrcs.RcsBroadcastReceiver;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.service.EcidClient;
import com.android.incallui.service.SecCallPopupService;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CallUpdateUtil;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.IMSErrorUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallLog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.PhotoringUtil;
import com.android.incallui.util.SALogging;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SecSubNumberDialogActivity;
import com.android.incallui.util.SoundEffect;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.TelecomCallUtil;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallFlowMessage;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.wrapper.EpdgManagerWrapper;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.android.incallui.wrapper.KnoxCustomManagerWrapper;
import com.google.common.base.Preconditions;
import com.sec.ims.IImsRegistrationListener;
import com.sec.ims.ImsRegistration;
import com.sec.ims.ImsRegistrationError;
import com.galvanor.nameid.CallProtectReceiver;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements six callback interfaces, so one singleton receives call-list, circular-reveal, video
 * session-modification, accessory, RCS and deferred call-update events; all of them act on the
 * same state fields and listener sets declared below.
 */
public class InCallPresenter implements CallList.Listener, CircularRevealFragment.OnCircularRevealCompleteListener, InCallVideoCallCallbackNotifier.SessionModificationListener, AccessoryEventHandler.AccessoryEventListener, RcsBroadcastReceiver.RcsActionHandler, CallUpdateUtil.UpdateCallback {
    /**
     * Intent actions handled by InCallReceiver. setUpReceiver adds the two auto-answer actions
     * only under the smart-auto-answering feature with a matching carrier flag, and the PS-barred
     * action only under its feature; the ML, car-mode, theme and status-bar actions are always
     * added.
     */
    private static final String ACTION_AUTO_ANSWER_KT = "com.shhphone.autoanswer.AUTOANSWER_ACTION";
    private static final String ACTION_AUTO_ANSWER_LGT = "shhLGUAA";
    private static final String ACTION_CARMODE_STATE = "com.sec.android.automotive.drivelink.carmodechanged";
    private static final String ACTION_ML_STATE = "com.samsung.android.mirrorlink.ML_STATE";
    private static final String ACTION_PS_BARRED = "com.android.intent.action.PSBARRED_FOR_VOLTE";
    private static final String ACTION_STATUSBAR_STARTED = "com.samsung.systemui.statusbar.STARTED";
    private static final long BLOCK_QUERY_TIMEOUT_MS = 1000;
    private static final String DATAUSAGE_REACH_TO_WARNING = "com.samsung.intent.action.DATAUSAGE_REACH_TO_WARNING";
    /**
     * Message codes for mHandler. The _DELAY constants hold the millisecond values that the send
     * sites pass as literals (2000, 5000, 1500), so changing a constant alone does not change a
     * delay.
     */
    private static final int EVENT_CALL_DETAIL_CHANGED = 1001;
    private static final int EVENT_CALL_LIST_CHANGED = 1002;
    private static final int EVENT_CONTACT_INFO_UPDATED = 1006;
    private static final int EVENT_CONTACT_INFO_UPDATED_DELAY = 2000;
    private static final int EVENT_UI_LOCK_RELEASED = 1005;
    private static final int EVENT_UI_LOCK_RELEASED_DELAY = 5000;
    private static final String EXTRA_FIRST_TIME_SHOWN = "com.android.incallui.intent.extra.FIRST_TIME_SHOWN";
    private static final String EXTRA_INTENT = "EXTRA_INTENT";
    private static final int LAUNCH_REMINDER_ACTIVITY = 1020;
    private static final int LAUNCH_REMINDER_ACTIVITY_DELAY = 1500;
    private static final int PLAY_AUTO_ANSWER_MESSAGE = 165;
    private static final int PLAY_AUTO_ANSWER_MESSAGE_DELAY = 1000;
    private static final int PLAY_AUTO_ANSWER_MESSAGE_DELAY_KDI = 2000;
    private static final int SET_AUTO_ANSWERING_FALSE_DELAY = 1200;
    private static final String THEME_APPLY = "com.samsung.android.theme.themecenter.THEME_APPLY";
    private static final String TPHONE_RECEIVE_FINISH_INCALLUI = "com.skt.prod.phone.action.FINISH_INCALLUI";
    private static final String VIDEO_DATAUSAGE_REACH_TO_LIMIT = "com.android.intent.action.VIDEO_DATAUSAGE_REACH_TO_LIMIT";
    /**
     * Compared exactly against DisconnectCause.getReason() in maybeShowErrorDialogOnDisconnect. An
     * ERROR disconnect that carries this reason gives no toast while the in-call UI is hidden.
     */
    private static final String VOICEMAIL_NUMBER_MISSING_REASON = "Voicemail scheme provided but no voicemail number set., VOICEMAIL_NUMBER_MISSING";
    /**
     * Singleton slot, filled lazily by getInstance and replaced only through setInstance.
     */
    private static InCallPresenter sInCallPresenter = null;
    /**
     * Fallback for calls without intent extras. isCallWithNoValidAccounts only sets its class
     * loader and reads a key that is absent from it, so the bundle stays empty.
     */
    private static final Bundle EMPTY_EXTRAS = new Bundle();
    /**
     * Provider URI that setActivity queries and mHideStatusObserver watches to decide whether the
     * caller's name is hidden on the call card.
     */
    private static final Uri DCM_APP_URI = Uri.withAppendedPath(Uri.parse("content://".concat("com.nttdocomo.android.phonemotion")), "hide_name_status");
    /**
     * Ordered copy-on-write list. addListenerToFirst can insert at index 0, and a listener that
     * adds or removes itself while onCallListChange iterates causes no
     * ConcurrentModificationException, because the loop walks the snapshot taken when it began.
     */
    private final List<InCallStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<IncomingCallListener> mIncomingCallListeners = new CopyOnWriteArrayList<>();
    /**
     * The remaining listener collections are concurrent hash sets. Adding the same listener twice
     * keeps one entry, iteration order is unspecified, and changes made during a notification loop
     * are tolerated.
     */
    private final Set<InCallDetailsListener> mDetailsListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<CanAddCallListener> mCanAddCallListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<InCallUiListener> mInCallUiListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<InCallOrientationListener> mOrientationListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<InCallEventListener> mInCallEventListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    /**
     * Second tier of state listeners. onCallListChange and refreshListeners notify it after every
     * entry in mListeners.
     */
    private final Set<InCallStateListener> mListenersOfManager = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<EmergencyModeListener> mEmergencyModeListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<OnehandModeListener> mOnehandModeListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<OnehandAnyScreenOnListener> mOnehandAnyScreenOnListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<MobileKeyboardListener> mMobileKeyboardListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<ConfigurationListener> mConfigurationListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<UpdateContactListener> mUpdateContactListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<ContentViewChangeListener> mContentViewChangeListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private AccessoryEventHandler mAccessoryEventHandler;
    private AgifLoader mAgifLoader;
    private AnswerMemoController mAnswerMemoController;
    /**
     * Created with the singleton. setUp registers it as both an incoming-call listener and a
     * UI-showing listener, and handleCallKey also calls it directly.
     */
    private AnswerPresenter mAnswerPresenter = new AnswerPresenter();
    private AudioModeProvider mAudioModeProvider;
    private BikeModeController mBikeModeController;
    private BluetoothProfileManager mBluetoothProfileManager = null;
    /**
     * While true, getPotentialStateFromCallList turns a NO_CALLS result into OUTGOING, so the UI
     * does not shut down between binding and telecom adding the outgoing call. onCallAdded and
     * onServiceUnbind clear it.
     */
    private boolean mBoundAndWaitingForOutgoingCall;
    private CallEdgeManager mCallEdgeManager;
    private CallList mCallList;
    private SecCallPopupService mCallPopupService;
    private CallProtectReceiver mCallProtectResponseReceiver;
    private ContactInfoCache mContactInfoCache;
    private Context mContext;
    private CoverViewManager mCoverViewManager;
    private DesktopModeManager mDesktopModeManager;
    private EpdgManagerWrapper mEpdgManager;
    /**
     * Current activity. updateActivity sets it, and updateActivity or attemptCleanup nulls it. It
     * can still refer to a finishing or destroyed activity, which is why most callers check
     * isActivityStarted rather than only testing for null.
     */
    private InCallActivity mInCallActivity;
    /**
     * Registered once by setUpReceiver. attemptCleanup unregisters it and nulls the field, so the
     * next setUp registers a fresh receiver.
     */
    private BroadcastReceiver mInCallReceiver;
    private boolean mIsNeedAppUpdate;
    /**
     * Bitmask that startOrFinishUi reads when a session starts. It is exposed through its getter,
     * and attemptCleanup resets it to 0.
     */
    private int mKnoxCustomDisabledItems;
    private OnDismissCarrierMatchingDialogListener mOnDismissCarrierMatchingDialogListener;
    /**
     * Account chosen when binding for an outgoing call. getColorsFromCall falls back to it while
     * the call list has no first call.
     */
    private PhoneAccountHandle mPendingPhoneAccountHandle;
    private ProximitySensor mProximitySensor;
    private RcsBroadcastReceiver mRcsBroadcastReceiver;
    private PhoneVoiceRecorderManager mRecorderMgr;
    /**
     * True between setUp and tearDown. A second setUp while it is true only checks that the same
     * dependencies were passed, and attemptCleanup releases nothing while it is true.
     */
    private boolean mServiceConnected = false;
    private SemStatusBarManager mStatusBarManager;
    private StatusBarNotifier mStatusBarNotifier;
    private TelecomManager mTelecomManager;
    private TelephonyManager mTelephonyManager;
    private MaterialColorMapUtils.MaterialPalette mThemeColors;

    /**
     * Coarse UI state derived from the call list. getPotentialStateFromCallList picks exactly one
     * value by priority, and onCallListChange or onIncomingCall store it after startOrFinishUi has
     * had the chance to veto it.
     */
    public enum InCallState {
        NO_CALLS,
        INCOMING,
        INCALL,
        WAITING_FOR_ACCOUNT,
        WAITING_FOR_SIM_ACCOUNT,
        PENDING_OUTGOING,
        OUTGOING;

        /**
         * True for the four states that have a live or imminent call. NO_CALLS and both
         * waiting-for-account states return false, and in those states startOrFinishUi drops the
         * UI lock.
         */
        public boolean isConnectingOrConnected() {
            return this == INCOMING || this == PENDING_OUTGOING || this == OUTGOING || this == INCALL;
        }

        public boolean isIncoming() {
            return this == INCOMING;
        }

        public boolean isWaitingForSimAccount() {
            return this == WAITING_FOR_SIM_ACCOUNT;
        }

        /**
         * Returns the constant's own name, the same as name(); it is used in log text.
         */
        public String whatIs() {
            switch (this) {
                case NO_CALLS:
                    return "NO_CALLS";
                case INCOMING:
                    return "INCOMING";
                case INCALL:
                    return "INCALL";
                case WAITING_FOR_ACCOUNT:
                    return "WAITING_FOR_ACCOUNT";
                case WAITING_FOR_SIM_ACCOUNT:
                    return "WAITING_FOR_SIM_ACCOUNT";
                case PENDING_OUTGOING:
                    return "PENDING_OUTGOING";
                case OUTGOING:
                    return "OUTGOING";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Receives the old state, the new state and the list after each onCallListChange that passes
     * its early returns. A newly registered listener can also receive one catch-up call in which
     * old equals new.
     */
    public interface InCallStateListener {
        void onStateChange(InCallState oldState, InCallState newState, CallList callList);
    }

    /**
     * Called from onIncomingCall with the states before and after startOrFinishUi.
     * addIncomingCallListener can replay the current ringing call to a late listener, with both
     * states INCOMING.
     */
    public interface IncomingCallListener {
        void onIncomingCall(InCallState oldState, InCallState newState, Call call);
    }

    /**
     * Told from onUiShowing each time the activity is shown or hidden.
     */
    public interface InCallUiListener {
        void onUiShowing(boolean showing);
    }

    /**
     * Receives per-call details that CallUpdateUtil delivers to updateRightNow. Delivery is
     * skipped while needToSkipUpdateForAnim is true.
     */
    public interface InCallDetailsListener {
        void onDetailsChanged(Call call, android.telecom.Call.Details details);
    }

    public interface CanAddCallListener {
        void onCanAddCallChanged(boolean canAddCall);
    }

    public interface InCallOrientationListener {
        void onDeviceOrientationChanged(int orientation);
    }

    public interface EmergencyModeListener {
        void onEmergencyModeChange(int emergencyMode);
    }

    public interface OnehandModeListener {
        void onOnehandModeChanged();
    }

    public interface OnehandAnyScreenOnListener {
        void onOnehandAnyScreenOnChanged();
    }

    public interface OnDismissCarrierMatchingDialogListener {
        void onCarrierMatchingDialogDismiss();
    }

    /**
     * onFullscreenModeChanged fires on each real change made by setFullScreen, and once at
     * registration with the current value. The secondary-info callback is driven by
     * notifySecondaryCallerInfoVisibilityChanged.
     */
    public interface InCallEventListener {
        void onFullscreenModeChanged(boolean isFullscreenMode);

        void onSecondaryCallerInfoVisibilityChanged(boolean visible, int height);
    }

    public interface MobileKeyboardListener {
        void onMobileKeyboardChanged();
    }

    public interface ConfigurationListener {
        void onConfigurationChanged(int orientation);
    }

    public interface UpdateContactListener {
        void onContactChanged();
    }

    public interface ContentViewChangeListener {
        void onContentViewChanged(Point point);
    }

    /**
     * Last state stored by onCallListChange or onIncomingCall, or forced by setInCallState or
     * setBoundAndWaitingForOutgoingCall. It can lag the call list when startOrFinishUi undoes a
     * change or an update is skipped for an animation.
     */
    private InCallState mInCallState = InCallState.NO_CALLS;
    /**
     * Set by cancelAccountSelection. While it is true, attemptFinishActivity calls
     * overridePendingTransition(0, 0), so the activity closes without an animation.
     */
    private boolean mAccountSelectionCancelled = false;
    private InCallCameraManager mInCallCameraManager = null;
    /**
     * Set when the displayed call is an emergency call under the panic-mode feature.
     * getTargetClass reads it to choose the pinned-mode activity.
     */
    private boolean mEmergencyCall = false;
    /**
     * Set by onIncomingCall and cleared on every attemptCleanup, after the first-use launch check
     * that depends on it.
     */
    private boolean isIncomingCall = false;
    private AnswerMemoRecorderManager mAnsMemoRecorderMgr = null;
    private PhotoringUtil.PhotoringMTState mPhotoringState = PhotoringUtil.PhotoringMTState.PHOTORING_NONE;
    /**
     * Blocked flag passed to the activity together with the state. setPhotoringBlocked accepts
     * only 0 or 1.
     */
    private int mPhotoringBlocked = 0;
    private String mPhotoringContentPath = null;
    /**
     * Video state and call state of the displayed call as of the previous processOnCallListChange.
     * Each pass compares the current values with them to detect transitions such as DIALING to
     * ACTIVE, then overwrites them. They reset to -1 and IDLE when nothing is displayed.
     */
    private int mFirstCallType = -1;
    private int mFirstCallState = Call.State.IDLE;
    private int mOldCallState = Call.State.IDLE;
    /**
     * Cover state as last applied by onCoverStateChanged. That method returns early when the state
     * already matches, and destroyCoverView resets it.
     */
    private boolean mIsCoverClosed = false;
    /**
     * Guard flags. They make sure the IMS listener and the RCS receiver are registered once when
     * the displayed call reaches ACTIVE and released once at DISCONNECTED, however many call-list
     * updates arrive in between.
     */
    private boolean mIsImsRegistered = false;
    private boolean mBatteryMonitorRegistered = false;
    private boolean mIsFullScreen = false;
    private SecSubNumberDialogActivity mSubNumberDialog = null;
    private CarrierMatchingUtils mCarrierMatchingUtils = null;
    /**
     * Observes the contacts provider on the main looper. A change schedules one
     * EVENT_CONTACT_INFO_UPDATED 2000 ms later unless one is already queued, so a burst of edits
     * causes a single refresh. Nothing is scheduled while a call is disconnecting or disconnected.
     */
    private ContentObserver mContactUpdateObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i(this, "mContactUpdateObserver : onChange ");
            if (!InCallPresenter.this.mHandler.hasMessages(InCallPresenter.EVENT_CONTACT_INFO_UPDATED) && CallList.getInstance().getDisconnectingCall() == null && CallList.getInstance().getDisconnectedCall() == null) {
                InCallPresenter.this.mHandler.sendEmptyMessageDelayed(InCallPresenter.EVENT_CONTACT_INFO_UPDATED, 2000);
            }
        }
    };
    /**
     * Handler() binds to the looper of the thread that builds the singleton. When the hide-status
     * row changes, the displayed call's cache entry is marked visible and changed, then the call
     * card and the notification are rebuilt from it.
     */
    private ContentObserver mHideStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(this, "Northwind Mobile : onChange ");
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                // The cache entry may be null; the notification is still rebuilt with the null
                // entry.
                ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(InCallPresenter.this.mContext).getInfo(call.getId());
                if (contactCache != null) {
                    contactCache.hide_status = false;
                    contactCache.isChangedHideStatus = true;
                }
                CallCardPresenter cardPresenter = UiAdapter.getInstance().getCallCardPresenter();
                if (cardPresenter != null) {
                    cardPresenter.updatePrimaryDisplayInfo();
                }
                if (InCallPresenter.this.mStatusBarNotifier != null) {
                    InCallPresenter.this.mStatusBarNotifier.makeNotification(call, contactCache, false);
                }
            }
        }
    };
    /**
     * Dispatcher for the deferred events, bound to the looper of the constructing thread. Each
     * case reads the call list when the message is handled, so a message posted before later
     * changes still acts on the latest state.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(this, "msg.what = " + msg.what, true);
            switch (msg.what) {
                case InCallPresenter.EVENT_CONTACT_INFO_UPDATED:
                    InCallPresenter.this.updateContactInfo();
                    return;
                case InCallPresenter.EVENT_CALL_DETAIL_CHANGED:
                    InCallPresenter.this.onCallDetailChange(InCallUtils.getCallToDisplay());
                    return;
                case InCallPresenter.EVENT_CALL_LIST_CHANGED:
                    InCallPresenter.this.onCallListChange(CallList.getInstance());
                    return;
                // Fires 5000 ms after the UI is locked for a new outgoing call. If the activity
                // still has not started, it releases the lock and replays onCallListChange, which
                // skipped listener notification while locked. If the activity has started, the
                // lock is left as it is.
                case InCallPresenter.EVENT_UI_LOCK_RELEASED:
                    if (!InCallPresenter.this.isActivityStarted() && InCallApp.getInstance().isLocked()) {
                        InCallApp.getInstance().unlock();
                        InCallPresenter.this.onCallListChange(CallList.getInstance());
                        return;
                    }
                    return;
                // msg.obj carries the Intent set by launchReminderActivityWithDelay. If the target
                // activity does not exist, the failure is logged and the intent is dropped.
                case InCallPresenter.LAUNCH_REMINDER_ACTIVITY:
                    Intent reminderIntent = (Intent) msg.obj;
                    try {
                        InCallApp.getInstance().startActivity(reminderIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        Log.e(this, "startActivity() failed - LAUNCH_REMINDER_ACTIVITY");
                        return;
                    }
                default:
                    return;
            }
        }
    };
    /**
     * Cleared by each onCallListChange that gets past the carrier-matching check.
     * onShrinkAnimationComplete replays the call list only while it is true.
     */
    private boolean mAwaitingCallListUpdate = false;
    /**
     * Per-call telecom callback, attached in onCallAdded and detached in onCallRemoved. Each
     * method maps the telecom call back to the app's Call through mCallList and ignores calls the
     * list no longer knows.
     */
    private final android.telecom.Call.Callback mCallCallback = new android.telecom.Call.Callback() {
        @Override
        public void onPostDialWait(android.telecom.Call telecomCall, String remainingPostDialSequence) {
            Log.d(this, "onPostDialWait: " + telecomCall + " remainingPostDialSequence : " + remainingPostDialSequence);
            Call call = InCallPresenter.this.mCallList.getCallByTelecomCall(telecomCall);
            if (call == null) {
                Log.w(this, "Call not found in call list: " + telecomCall);
                return;
            }
            InCallPresenter.this.onPostDialCharWait(call.getId(), remainingPostDialSequence);
        }

        @Override
        public void onDetailsChanged(android.telecom.Call call, android.telecom.Call.Details details) {
            Log.d(this, "onDetailsChanged: " + call + " details : " + details);
            if (InCallPresenter.this.mCallList == null) {
                Log.w(this, "onDetailsChanged : CallList is null ");
                return;
            }
            Call callToNotify = InCallPresenter.this.mCallList.getCallByTelecomCall(call);
            if (callToNotify == null) {
                Log.w(this, "Call not found in call list: " + call);
            } else if (callToNotify.isProgressingAnswerCall()) {
                InCallLog.flow("InCallPresenter:" + callToNotify.getId(), "update - ignored, because answer call is progressing ");
            } else {
                InCallPresenter.this.onCallDetailChange(callToNotify);
            }
        }

        @Override
        public void onConferenceableCallsChanged(android.telecom.Call call, List<android.telecom.Call> conferenceable) {
            Log.i(this, "onConferenceableCallsChanged: " + call);
            Call update = InCallPresenter.this.mCallList.getCallByTelecomCall(call);
            if (update == null) {
                Log.w(this, "Call not found in call list: " + call);
                return;
            }
            // Routes the update through CallUpdateUtil, which has this presenter as its
            // UpdateCallback (updateRightNow). It then checks whether a merge-after-answer is due
            // for this call.
            InCallPresenter.this.mUpdateUtil.update(call);
            InCallUtils.checkAndMakeMergeAfterAnswer(update);
        }
    };
    /**
     * Registered for call-state events in setUp and removed in tearDown; its callback body is
     * empty.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
        }
    };
    /**
     * Built with this presenter as its UpdateCallback. onCallDetailChange and the
     * conferenceable-calls callback feed telecom calls into it.
     */
    private CallUpdateUtil mUpdateUtil = new CallUpdateUtil("InCallPresenter", this);
    /**
     * Becomes true on the first onUiShowing(true) and is reset by attemptCleanup. onUiShowing
     * sends its negation as EXTRA_FIRST_TIME_SHOWN.
     */
    private boolean mIsActivityPreviouslyStarted = false;
    /**
     * Set by onServiceBind and cleared by onServiceUnbind; it is read only through isServiceBound.
     */
    private boolean mServiceBound = false;
    /**
     * Snapshot of the activity's isChangingConfigurations, taken when the UI is hidden, so a
     * rotation can be told apart from leaving the call screen.
     */
    private boolean mIsChangingConfigurations = false;
    /**
     * IMS registration listener that processOnCallListChange registers when the displayed call
     * turns ACTIVE. As an AIDL stub, its methods run on a binder thread. They do nothing unless
     * the RCS feature is on; then they copy the registration state into RcsShareUI and refresh the
     * RCS button state.
     */
    IImsRegistrationListener mRegListener = new IImsRegistrationListener.Stub() {
        public void onRegistered(ImsRegistration registration) {
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                Log.d(this, "onRegistered mRegListener", true);
                RcsShareUI.getInstance().setImsServiceDeregistered(false);
                CallButtonPresenter callButtonP = UiAdapter.getInstance().getCallButtonPresenter();
                if (callButtonP != null) {
                    callButtonP.updateRcsState();
                }
            }
        }

        public void onDeregistered(ImsRegistration registration, ImsRegistrationError error) {
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                Log.d(this, "onDeregistered mRegListener", true);
                RcsShareUI.getInstance().setImsServiceDeregistered(true);
                CallButtonPresenter callButtonP = UiAdapter.getInstance().getCallButtonPresenter();
                if (callButtonP != null) {
                    callButtonP.updateRcsState();
                }
            }
        }
    };

    /**
     * Callback handed to ContactInfoCache for each lookup that startContactInfoSearch starts. It
     * refreshes the activity background and copies the lookup result into the call's log state.
     */
    private class ContactInfoCallback implements ContactInfoCache.ContactInfoCacheCallback {
        @Override
        public void onContactInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
            Log.d(this, "onContactInfoComplete");
            if (InCallPresenter.this.isActivityStarted()) {
                InCallPresenter.this.mInCallActivity.updateBackgroundColor();
            }
            Call call = CallList.getInstance().getCallById(callId);
            if (call != null && entry != null) {
                call.getLogState().contactLookupResult = entry.contactLookupResult;
            }
        }

        @Override
        public void onGifImageLoadComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
            Log.d(this, "onGifImageLoadComplete");
            CallCardPresenter cardPresenter = UiAdapter.getInstance().getCallCardPresenter();
            // If the call card is showing an animated image, the background is left unchanged so
            // the image stays as displayed.
            boolean isGif = cardPresenter != null && cardPresenter.getUi() != null && cardPresenter.getUi().isDisplayingAgif();
            if (InCallPresenter.this.isActivityStarted() && !isGif) {
                InCallPresenter.this.mInCallActivity.updateBackgroundColor();
            }
        }

        @Override
        public void onImageLoadComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
            Log.d(this, "onImageLoadComplete");
            CallCardPresenter cardPresenter = UiAdapter.getInstance().getCallCardPresenter();
            boolean isGif = cardPresenter != null && cardPresenter.getUi() != null && cardPresenter.getUi().isDisplayingAgif();
            if (InCallPresenter.this.isActivityStarted() && !isGif) {
                InCallPresenter.this.mInCallActivity.updateBackgroundColor();
            }
        }

        @Override
        public void onContactInteractionsInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
            Log.d(this, "onContactInteractionsInfoComplete");
        }
    }

    /**
     * True only for a non-emergency call that has no account handle and no non-empty candidate
     * list in its intent extras. Example: a null handle with extras lacking
     * selectPhoneAccountAccounts gives true; the same call with one candidate handle gives false.
     */
    public static boolean isCallWithNoValidAccounts(Call call) {
        if (call == null || call.isEmergencyCall()) {
            return false;
        }
        Bundle extras = call.getIntentExtras();
        if (extras == null) {
            extras = EMPTY_EXTRAS;
        }
        // Setting the app's class loader lets the bundle unparcel the PhoneAccountHandle entries.
        extras.setClassLoader(InCallApp.getInstance().getClassLoader());
        List<PhoneAccountHandle> phoneAccountHandles = extras.getParcelableArrayList("selectPhoneAccountAccounts");
        if (call.getAccountHandle() != null || (phoneAccountHandles != null && !phoneAccountHandles.isEmpty())) {
            return false;
        }
        Log.i(getInstance(), "No valid accounts for call " + call);
        return true;
    }

    /**
     * Layout direction 1 is View.LAYOUT_DIRECTION_RTL, so this is true for right-to-left locales
     * such as Arabic or Hebrew.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    /**
     * Creates the singleton on first use. The method is synchronized, so two threads racing on
     * first use still share one instance.
     */
    public static synchronized InCallPresenter getInstance() {
        if (sInCallPresenter == null) {
            sInCallPresenter = new InCallPresenter();
        }
        return sInCallPresenter;
    }

    /**
     * Replaces the singleton for tests. The next getInstance returns this value; passing null
     * makes getInstance create a new one.
     */
    @NeededForTesting
    static synchronized void setInstance(InCallPresenter inCallPresenter) {
        sInCallPresenter = inCallPresenter;
    }

    /**
     * Private, so every instance comes from getInstance.
     */
    private InCallPresenter() {
    }

    /**
     * Connects the presenter to its collaborators when the in-call service binds. It must run
     * before call events arrive: onCallListChange returns early on a null list, and attemptCleanup
     * releases nothing while mServiceConnected is true. Feature-gated managers are created here
     * and torn down in attemptCleanup.
     */
    public void setUp(Context context, CallList callList, AudioModeProvider audioModeProvider, StatusBarNotifier statusBarNotifier, ContactInfoCache contactInfoCache, ProximitySensor proximitySensor) {
        Log.i(this, "perf - Starte InCallPresenter.setUp", true);
        Log.i(this, "Version name : " + InCallApp.getInstance().getAppVerionName(), true);
        // A repeated connection must bring the same context, call list and audio provider.
        // Otherwise Preconditions.checkState throws IllegalStateException; in either case nothing
        // is registered again.
        if (this.mServiceConnected) {
            Log.i(this, "New service connection replacing existing one.");
            Preconditions.checkState(context == this.mContext);
            Preconditions.checkState(callList == this.mCallList);
            Preconditions.checkState(audioModeProvider == this.mAudioModeProvider);
            return;
        }
        Preconditions.checkNotNull(context);
        this.mContext = context;
        this.mContactInfoCache = contactInfoCache;
        // The notifier and proximity sensor are adopted only when none is held, so a reconnect
        // before cleanup does not register a second state listener. addListener may immediately
        // replay the current state to them.
        if (this.mStatusBarNotifier == null) {
            this.mStatusBarNotifier = statusBarNotifier;
            addListener(this.mStatusBarNotifier);
        }
        this.mAudioModeProvider = audioModeProvider;
        if (this.mProximitySensor == null) {
            this.mProximitySensor = proximitySensor;
            addListener(this.mProximitySensor);
        }
        // Added at the front of the accessory handler's listeners, so cover and dock events reach
        // this presenter before the others.
        if (this.mAccessoryEventHandler == null) {
            this.mAccessoryEventHandler = AccessoryEventHandler.getInstance();
            this.mAccessoryEventHandler.addListenerToFirst(this);
        }
        addIncomingCallListener(this.mAnswerPresenter);
        addInCallUiListener(this.mAnswerPresenter);
        // mCallList is assigned before this presenter registers on the list, so any callback from
        // the list finds the field set.
        this.mCallList = callList;
        this.mServiceConnected = true;
        this.mCallList.addListener(this);
        VideoCallManager.getInstance().setUp(this);
        VideoPauseController.getInstance().setUp(this);
        InCallVideoCallCallbackNotifier.getInstance().addSessionModificationListener(this);
        this.mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
        // 32 is PhoneStateListener.LISTEN_CALL_STATE; tearDown passes 0 to stop listening.
        this.mTelephonyManager.listen(this.mPhoneStateListener, 32);
        // The ePDG manager is created only when its flow flag is set. It is kept across reconnects
        // until attemptCleanup destroys it.
        if (VideoCallFeature.Flow.EPDG_ERROR_EVENT && this.mEpdgManager == null) {
            this.mEpdgManager = new EpdgManagerWrapper(InCallApp.getInstance().getApplicationContext());
        }
        CoreAppsManager.getInstance().initWithFirstCall();
        if (this.mCallEdgeManager == null) {
            this.mCallEdgeManager = new CallEdgeManager(this.mContext);
        }
        if (InCallUIFeature.hasFeature("automatic_answering_machine") && this.mAnswerMemoController == null) {
            this.mAnswerMemoController = new AnswerMemoController(this.mContext);
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            RttController.getInstance().setUp(InCallApp.getInstance().getApplicationContext(), this.mCallList);
        }
        // A new BikeModeController is built on every first-time setUp. When it is non-null,
        // several methods below ask it first whether it handles the event.
        this.mBikeModeController = new BikeModeController(this.mContext);
        this.mBikeModeController.setUp();
        if (CarrierMatchingUtils.isEnableCarrierMatching()) {
            this.mCarrierMatchingUtils = new CarrierMatchingUtils(this.mContext);
        }
        // Any earlier profile proxy is closed before a new one is opened, so only one proxy is
        // held at a time.
        if (InCallUIFeature.hasFeature("support_bluetooth_multi_profile")) {
            if (this.mBluetoothProfileManager != null) {
                this.mBluetoothProfileManager.closeBluetoothProfileProxy();
            }
            this.mBluetoothProfileManager = new BluetoothProfileManager(this.mContext);
            this.mBluetoothProfileManager.initBluetoothProfileProxy();
        }
        if (InCallUIFeature.hasFeature("support_knox_desktop")) {
            this.mDesktopModeManager = DesktopModeManager.getInstance();
            this.mDesktopModeManager.setUp();
        }
        setUpReceiver();
        SALogging.registerTelecommSALoggingReceiver(InCallApp.getInstance());
        // Watches Contacts.CONTENT_URI and everything under it; tearDown unregisters this
        // observer.
        registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.mContactUpdateObserver);
        Log.i(this, "perf - Finished InCallPresenter.setUp", true);
    }

    /**
     * Builds the broadcast filter from the feature flags and registers the receiver once. Later
     * calls do nothing until attemptCleanup nulls the receiver. Senders must hold
     * MODIFY_PHONE_STATE, so broadcasts from apps without that permission are not delivered.
     */
    public void setUpReceiver() {
        Log.i(this, "setUpReceiver");
        if (this.mInCallReceiver == null) {
            this.mInCallReceiver = new InCallReceiver();
            IntentFilter iFilter = new IntentFilter();
            if (InCallUIFeature.hasFeature("support_tphone")) {
                iFilter.addAction(TPHONE_RECEIVE_FINISH_INCALLUI);
            }
            if (InCallUIFeature.hasFeature("support_safetycare")) {
                iFilter.addAction("com.samsung.intent.action.EMERGENCY_STATE_CHANGED");
            }
            if (InCallUIFeature.hasFeature("ims_ps_barring")) {
                iFilter.addAction(ACTION_PS_BARRED);
            }
            if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_CDMA || VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM) {
                iFilter.addAction(DATAUSAGE_REACH_TO_WARNING);
                iFilter.addAction(VIDEO_DATAUSAGE_REACH_TO_LIMIT);
            }
            if (InCallUIFeature.hasFeature("support_bluetooth_multi_profile")) {
                iFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            }
            if (InCallUIFeature.hasFeature("smart_auto_answering")) {
                if (InCallUIFeature.hasFeature("feature_ktt")) {
                    iFilter.addAction(ACTION_AUTO_ANSWER_KT);
                } else if (InCallUIFeature.hasFeature("feature_lgt")) {
                    iFilter.addAction(ACTION_AUTO_ANSWER_LGT);
                }
            }
            iFilter.addAction(ACTION_ML_STATE);
            iFilter.addAction(ACTION_CARMODE_STATE);
            iFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            iFilter.addAction(THEME_APPLY);
            iFilter.addAction(ACTION_STATUSBAR_STARTED);
            InCallApp.getInstance().registerReceiver(this.mInCallReceiver, iFilter,
                    android.Manifest.permission.MODIFY_PHONE_STATE, null);
        }
    }

    /**
     * Registers the observer on the application context's resolver, so it outlives any single
     * activity until it is unregistered.
     */
    public static void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        InCallApp.getInstance().getApplicationContext().getContentResolver().registerContentObserver(uri, notifyForDescendents, observer);
    }

    /**
     * Disconnects the presenter from the in-call service. mServiceConnected is cleared before
     * attemptCleanup, so cleanup can run if the activity is already gone and no calls are left;
     * otherwise it waits for unsetActivity or a NO_CALLS transition. The telephony listener and
     * the contact observer are released regardless.
     */
    public void tearDown() {
        Log.d(this, "tearDown");
        this.mCallList.clearOnDisconnect();
        this.mServiceConnected = false;
        attemptCleanup();
        this.mTelephonyManager.listen(this.mPhoneStateListener, 0);
        VideoPauseController.getInstance().tearDown();
        VideoCallManager.getInstance().tearDown();
        InCallVideoCallCallbackNotifier.getInstance().removeSessionModificationListener(this);
        InCallApp.getInstance().getApplicationContext().getContentResolver().unregisterContentObserver(this.mContactUpdateObserver);
        InCallNotifier.getInstance().tearDown();
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            RttController.getInstance().cleanUp();
        }
    }

    /**
     * False in multi-window or when a mobile keyboard covers the screen. onCallListChange uses it
     * to decide whether the navigation bar shows during a ringing call.
     */
    protected boolean isNormalWindow() {
        if (UiAdapter.getInstance().isInMultiWindowMode() || InCallUtils.isMobileKeyboardCovered()) {
            return false;
        }
        return true;
    }

    /**
     * Minimizes other windows only in full-screen, non-desktop use.
     */
    private void checkAndMinimizeOtherWindows() {
        if (UiAdapter.getInstance() != null && !UiAdapter.getInstance().isInMultiWindowMode() && !DesktopModeManager.isDesktopMode()) {
            minimizeOtherWindows();
        }
    }

    /**
     * Always resets the per-call flags below. It releases listeners, receivers, managers and the
     * context only when no activity is held, the service is disconnected and the state is
     * NO_CALLS. Example: after tearDown with the activity still set, shouldCleanup is false, and
     * everything stays until unsetActivity calls this again.
     */
    private void attemptCleanup() {
        boolean shouldCleanup = this.mInCallActivity == null && !this.mServiceConnected && this.mInCallState == InCallState.NO_CALLS;
        Log.i(this, "attemptCleanup? " + shouldCleanup);
        Log.i(this, "isBikeMode? " + BikeModeUtils.isBikeMode());
        // After an incoming call, if the glow feature is on, the ml_discovery setting is not 1 and
        // bike mode is off, an external first-use chooser activity is started. If that package is
        // absent, the ActivityNotFoundException is ignored. Without a context,
        // isDiscoveredSmartGlow returns 1, which skips this.
        if (InCallUIFeature.hasFeature("support_smart_glow") && this.isIncomingCall && isDiscoveredSmartGlow() != 1 && !BikeModeUtils.isBikeMode()) {
            try {
                if (this.mContext != null) {
                    Intent smartGlowIntent = new Intent();
                    smartGlowIntent.setClassName("com.samsung.android.smartglow", "com.samsung.android.smartglow.ui.activity.FtuColorChooserDialog");
                    smartGlowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.mContext.startActivity(smartGlowIntent);
                }
            } catch (ActivityNotFoundException e) {
            }
        }
        this.isIncomingCall = false;
        if (InCallUIFeature.hasFeature("ecid_enable")) {
            EcidClient.clearAllCalls();
        }
        InCallUtils.setMergeAfterAnswer(false);
        // Teardown clears caches and per-call objects first, then detaches from the call list and
        // the accessory handler, drops the context and activity, and empties the listener
        // collections so a later setUp starts fresh.
        if (shouldCleanup) {
            this.mIsActivityPreviouslyStarted = false;
            this.mIsChangingConfigurations = false;
            if (this.mContactInfoCache != null) {
                this.mContactInfoCache.clearCache();
            }
            this.mContactInfoCache = null;
            if (this.mProximitySensor != null) {
                removeListener(this.mProximitySensor);
                this.mProximitySensor.tearDown();
            }
            this.mProximitySensor = null;
            this.mAudioModeProvider = null;
            if (this.mStatusBarNotifier != null) {
                removeListener(this.mStatusBarNotifier);
                this.mStatusBarNotifier.tearDown();
            }
            this.mStatusBarNotifier = null;
            if (this.mCallList != null) {
                this.mCallList.removeListener(this);
            }
            this.mCallList = null;
            if (this.mAccessoryEventHandler != null) {
                this.mAccessoryEventHandler.removeListener(this);
                this.mAccessoryEventHandler.tearDown();
                this.mAccessoryEventHandler = null;
            }
            CoreAppsContactManager.getInstance().clearCoreAppsContact();
            this.mContext = null;
            this.mInCallActivity = null;
            this.mListeners.clear();
            this.mIncomingCallListeners.clear();
            this.mDetailsListeners.clear();
            this.mCanAddCallListeners.clear();
            this.mInCallUiListeners.clear();
            this.mOrientationListeners.clear();
            this.mInCallEventListeners.clear();
            this.mListenersOfManager.clear();
            this.mEmergencyModeListener.clear();
            this.mOnehandModeListener.clear();
            this.mOnehandAnyScreenOnListener.clear();
            this.mMobileKeyboardListener.clear();
            this.mConfigurationListener.clear();
            this.mContentViewChangeListener.clear();
            if (this.mInCallReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. Any exception is swallowed, and the field is nulled either way.
                try {
                    InCallApp.getInstance().unregisterReceiver(this.mInCallReceiver);
                } catch (Exception e) {
                }
                this.mInCallReceiver = null;
            }
            if (this.mEpdgManager != null) {
                this.mEpdgManager.destroy();
                this.mEpdgManager = null;
            }
            if (this.mBluetoothProfileManager != null) {
                this.mBluetoothProfileManager.closeBluetoothProfileProxy();
                this.mBluetoothProfileManager = null;
            }
            if (this.mBikeModeController != null) {
                this.mBikeModeController.cleanUp();
            }
            if (this.mAnswerMemoController != null) {
                this.mAnswerMemoController.cleanUp();
                this.mAnswerMemoController = null;
            }
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                RcsShareUI.getInstance().tearDown();
            }
            destroyCoverView();
            // The disabled-item mask is zeroed so that startOrFinishUi reads it again for the next
            // session.
            this.mKnoxCustomDisabledItems = 0;
            if (this.mDesktopModeManager != null) {
                this.mDesktopModeManager.tearDown();
            }
            if (InCallUIFeature.hasFeature("support_spam_call") && SpamCallServiceMgr.getInstance().isServiceConnected()) {
                SpamCallServiceMgr.getInstance().unbind();
            }
            SALogging.unregisterTelecommSALoggingReceiver(InCallApp.getInstance());
            Log.d(this, "Finished InCallPresenter.CleanUp");
        }
    }

    /**
     * Registers a newly created activity. A different activity already held is force-finished
     * first, so at most one is kept. When InCallUtils.isExistsSuguden() is true, the hide-name
     * status is read from the hide-status provider before updateActivity installs the activity.
     */
    public void setActivity(InCallActivity inCallActivity) {
        if (inCallActivity == null) {
            throw new IllegalArgumentException("registerActivity cannot be called with null");
        }
        if (this.mInCallActivity != null && this.mInCallActivity != inCallActivity) {
            Log.e(this, "Setting a second activity before destroying the first.");
            this.mInCallActivity.forceFinish();
        }
        if (inCallActivity != null && this.mInCallActivity != inCallActivity) {
            Log.i(this, "setActivity - Application version : " + InCallApp.getInstance().getAppVerionName(), true);
        }
        if (InCallUtils.isExistsSuguden()) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(this.mContext).getInfo(call.getId());
                if (contactCache != null) {
                    // The name is hidden only when column 0 is an integer
                    // (Cursor.FIELD_TYPE_INTEGER is 1) equal to 0. An empty cursor is closed with
                    // no change, and a null cursor leaves the entry untouched.
                    Cursor c = this.mContext.getContentResolver().query(DCM_APP_URI, null, null, null, null);
                    if (c != null && c.getCount() != 0) {
                        Log.i(this, "Northwind Mobile : cursor != null && cursor count != 0 ");
                        c.moveToFirst();
                        if (c.getType(0) == 1 && c.getInt(0) == 0) {
                            contactCache.hide_status = true;
                        }
                        c.close();
                    } else if (c != null && c.getCount() == 0) {
                        Log.i(this, "Northwind Mobile : cursor count=0 ");
                        c.close();
                    } else {
                        Log.i(this, "Northwind Mobile : cursor=null ");
                    }
                    // The observer is registered only if the name ends up hidden. onCallListChange
                    // unregisters it once the call is answered or ends.
                    if (contactCache.hide_status) {
                        Log.i(this, "Northwind Mobile : registerContentObserver ");
                        this.mContext.getContentResolver().registerContentObserver(DCM_APP_URI, true, this.mHideStatusObserver);
                    }
                }
            }
        }
        updateActivity(inCallActivity);
    }

    /**
     * Unregisters only the activity currently held. A null argument throws, and a stale instance
     * from an earlier launch is ignored so it cannot clear its replacement.
     */
    public void unsetActivity(InCallActivity oldActivity) {
        if (oldActivity == null) {
            throw new IllegalArgumentException("unregisterActivity cannot be called with null");
        } else if (this.mInCallActivity == null) {
            Log.i(this, "No InCallActivity currently set, no need to unset.");
        } else if (this.mInCallActivity != oldActivity) {
            Log.w(this, "Second instance of InCallActivity is trying to unregister when another instance is active. Ignoring.");
        } else {
            updateActivity(null);
        }
    }

    /**
     * Single point for attaching or detaching the activity. Attaching the first activity replays
     * the call list to listeners; attaching while NO_CALLS finishes it at once. Detaching is
     * ignored while the held activity is still alive; otherwise the field is cleared, the call
     * list is replayed and cleanup is attempted.
     */
    private void updateActivity(InCallActivity inCallActivity) {
        boolean updateListeners = false;
        boolean doCleanup = false;
        if (inCallActivity == null && isActivityStarted()) {
            Log.i(this, "setActivity isActivityStarted - return ");
            return;
        }
        if (inCallActivity != null) {
            if (this.mInCallActivity == null) {
                Log.i(this, "UI Initialized");
                updateListeners = true;
            }
            this.mInCallActivity = inCallActivity;
            // Recents exclusion is lifted while a call UI is attached; attemptFinishActivity turns
            // it back on before finishing.
            this.mInCallActivity.setExcludeFromRecents(false);
            if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
                android.util.Log.d("InCallPresenter", "setActivity call updatePhotoringState state : " + this.mPhotoringState);
                this.mInCallActivity.updatePhotoringState(this.mPhotoringState, this.mPhotoringBlocked);
            }
            // An activity that arrives after the last call ended is finished immediately, and the
            // early return skips the listener replay.
            if (this.mInCallState == InCallState.NO_CALLS) {
                Log.i(this, "UI Initialized, but no calls left.  shut down.");
                attemptFinishActivity();
                return;
            } else if (this.mAccessoryEventHandler != null && this.mAccessoryEventHandler.isCoverClosed()) {
                onCoverStateChanged(true);
            }
        } else {
            Log.i(this, "UI Destroyed");
            this.mInCallActivity = null;
            // On tablets with call recording, a recorder that is not recording is dropped along
            // with the activity.
            if (InCallUIFeature.isTablet() && InCallUIFeature.hasFeature("voice_call_recording") && this.mRecorderMgr != null && !this.mRecorderMgr.isRecording()) {
                this.mRecorderMgr = null;
            }
            CallList.getInstance().clearDisconnectedTimeoutEvent();
            updateListeners = true;
            doCleanup = true;
        }
        // The replay runs before cleanup because attemptCleanup may null mCallList and empty the
        // listener sets.
        if (updateListeners) {
            onCallListChange(this.mCallList);
        }
        if (doCleanup) {
            attemptCleanup();
        }
    }

    public boolean isFromPopupForAnswer() {
        if (this.mInCallActivity != null) {
            return this.mInCallActivity.isFromPopupForAnswer();
        }
        return false;
    }

    public InCallActivity getActivity() {
        return this.mInCallActivity;
    }

    /**
     * Answers the ringing call once per smart-answer cycle. The flag is set before answering, so a
     * repeated broadcast finds it set and does nothing. Guidance plays only if the flag is still
     * set after answerIncomingCall returns; the receiver clears it when the tag is removed during
     * an active call.
     */
    public void smartAnsweringMode(Context context) {
        Call callIncoming = CallList.getInstance().getIncomingCall();
        if (callIncoming != null && callIncoming.getState() == Call.State.INCOMING) {
            Log.d(this, "smartAnsweringMode() smart answer Broadcast, hasIncomingCall");
            if (!SmartAnswerUtils.isSmartAnswered()) {
                SmartAnswerUtils.setSmartAnswered(true);
                answerIncomingCall(context, CallTypeUtils.getVideoState(callIncoming));
                if (SmartAnswerUtils.isSmartAnswered()) {
                    if (!SmartAnswerUtils.isSmartAnsweringMode()) {
                        SmartAnswerUtils.setSmartAnsweringMode(true);
                    }
                    SmartAnswerUtils.playGuidance();
                }
            }
        }
    }

    /**
     * True only while a started activity runs its background animation for a non-video call that
     * has a live call to display. onCallListChange and updateRightNow then skip their work, and
     * mInCallState stays unchanged.
     */
    public boolean needToSkipUpdateForAnim() {
        if (!isActivityStarted() || !CallList.getInstance().hasLiveCallToDisplay() || CallTypeUtils.hasVideoState()) {
            return false;
        }
        if (this.mInCallActivity == null || !this.mInCallActivity.isBackgroundAnimationRunning()) {
            return false;
        }
        Log.d(this, "needToSkipUpdateForAnim: isBackgroundAnimationRunning", true);
        return true;
    }

    public void onBringToForeground(boolean showDialpad) {
        bringToForeground(showDialpad);
    }

    /**
     * Replays the call list only if an update was recorded as pending.
     */
    public void onShrinkAnimationComplete() {
        if (this.mAwaitingCallListUpdate) {
            onCallListChange(this.mCallList);
        }
    }

    /**
     * Maps the call list to one state by priority: incoming, waiting for account, pending
     * outgoing, outgoing; then INCALL if any active, held, disconnecting or disconnected call is
     * left, otherwise NO_CALLS. Example: a ringing call next to an active one gives INCOMING. A
     * null list gives NO_CALLS.
     */
    public InCallState getPotentialStateFromCallList(CallList callList) {
        InCallState newState = InCallState.NO_CALLS;
        if (callList != null) {
            if (callList.getIncomingCall() != null) {
                newState = InCallState.INCOMING;
            } else if (callList.getWaitingForAccountCall() != null) {
                // The multi-SIM preferred-SIM and adaptive-callback features report the separate
                // WAITING_FOR_SIM_ACCOUNT state, which showInCall turns into a SIM chooser instead
                // of the activity.
                if (InCallUIFeature.hasFeature("feature_multisim_preferred_sim") || InCallUIFeature.hasFeature("feature_multisim_adaptive_callback")) {
                    newState = InCallState.WAITING_FOR_SIM_ACCOUNT;
                } else {
                    newState = InCallState.WAITING_FOR_ACCOUNT;
                }
            } else if (callList.getPendingOutgoingCall() != null) {
                // Numbers with a *31# or #31# prefix may delay showing the pending outgoing screen.
                if (callList.getPendingOutgoingCall().getNumber() != null && (callList.getPendingOutgoingCall().getNumber().startsWith("*31#") || callList.getPendingOutgoingCall().getNumber().startsWith("#31#"))) {
                    // With the delay feature on, such a call leaves newState at NO_CALLS, so no
                    // pending-outgoing screen is shown yet. Without the feature, the prefix makes
                    // no difference.
                    if (!InCallUIFeature.hasFeature("delay_display_screen_with_prefix_number")) {
                        newState = InCallState.PENDING_OUTGOING;
                    }
                } else {
                    newState = InCallState.PENDING_OUTGOING;
                }
            } else if (callList.getOutgoingCall() != null) {
                newState = InCallState.OUTGOING;
            } else if (callList.getActiveCall() == null && callList.getBackgroundCall() == null && callList.getDisconnectedCall() == null && callList.getDisconnectingCall() == null) {
                newState = InCallState.NO_CALLS;
            } else {
                newState = InCallState.INCALL;
            }
            // Applies only to a NO_CALLS result: a bound service that is waiting for its outgoing
            // call keeps the UI in OUTGOING.
            if (newState == InCallState.NO_CALLS && this.mBoundAndWaitingForOutgoingCall) {
                return InCallState.OUTGOING;
            }
        }
        return newState;
    }

    /**
     * Main entry for call-list changes from CallList, the handler, the receiver and internal
     * paths. It derives the new state, lets startOrFinishUi launch or finish the UI, stores the
     * result, applies feature side effects and then notifies both listener tiers. It returns early
     * and keeps mInCallState while a carrier-matching SIM swap is pending or a background
     * animation runs. While the UI is locked, the state is stored but listeners are not called.
     */
    @Override
    public void onCallListChange(CallList callList) {
        String remoteNumber = null;
        Log.i(this, "onCallListChange: start", true);
        if (callList == null) {
            return;
        }
        Call firstCall = callList.getFirstCall();
        InCallState newState = getPotentialStateFromCallList(callList);
        InCallState oldState = this.mInCallState;
        // Multi-SIM state is refreshed when a session starts, before any early return.
        if (oldState == InCallState.NO_CALLS && newState != InCallState.NO_CALLS) {
            MultiSimManager.getInstance().updateMultiSimState();
        }
        // While a SIM swap is pending, the whole update is dropped, including the state change.
        if (this.mCarrierMatchingUtils != null && this.mCarrierMatchingUtils.isWaitingSwapUseSim()) {
            Log.i(this, " Not update Call UI during isWaitingSwapUseSim", true);
            return;
        }
        this.mAwaitingCallListUpdate = false;
        // Key event code 3 is released (false) for every non-incoming state, except under OTA, an
        // incomplete setup wizard, kids mode or a bike-mode call, where nothing is requested. It
        // is requested (true) while a call rings.
        if (newState != InCallState.INCOMING) {
            if (this.mInCallActivity != null) {
                if (isFromPopupForAnswer()) {
                    this.mInCallActivity.setIsFromPopupForAnswer(false);
                }
                boolean isBikeModeCall = InCallUIFeature.hasFeature("bike_mode") && (BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeModeOutgoingCall());
                if (!InCallUISystemDB.isOtaStarted() && InCallUISystemDB.isSetupWizardComplete() && !InCallUISystemDB.isKidsModeCallApp() && !isBikeModeCall) {
                    this.mInCallActivity.requestSystemKeyEvent(3, false);
                }
            }
        } else {
            Log.d(this, "onCallListChange state Incoming " + newState);
            if (InCallUIFeature.hasFeature("ims_crane")) {
                RcsShareUI.isMT = true;
            }
            if (this.mInCallActivity != null) {
                this.mInCallActivity.requestSystemKeyEvent(3, true);
            }
        }
        // Contact lookup starts only on a transition into a dialing or ringing state;
        // startContactInfoSearch still skips a call whose query has already started.
        if (newState != oldState) {
            if (newState == InCallState.PENDING_OUTGOING || newState == InCallState.OUTGOING || newState == InCallState.INCOMING) {
                startContactInfoSearch(firstCall, false);
            } else if (newState == InCallState.WAITING_FOR_SIM_ACCOUNT) {
                Call waitingForAccountCall = callList.getWaitingForAccountCall();
                String address = waitingForAccountCall != null ? waitingForAccountCall.getSecCall().getAddress() : null;
                // For a call waiting for a SIM choice, lookup starts early only when the address
                // contains ',' or ';', the pause and wait separators of PhoneNumberUtils.
                if (!TextUtils.isEmpty(address) && (address.contains(",") || address.contains(";"))) {
                    startContactInfoSearch(waitingForAccountCall, false);
                }
            }
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            // The menu refresh runs off the main thread. A saturated executor throws
            // RejectedExecutionException, which is only logged.
            AsyncTask<Void, Void, Void> menuUpdateTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ImsCommonUtils.updateVZWLTEVideoCallMenuShow();
                    return null;
                }
            };
            try {
                menuUpdateTask.execute();
            } catch (RejectedExecutionException e) {
                Log.d(this, "onCallListChange: " + e);
            }
        }
        // Keep-screen-on is refreshed before the animation check, so it still applies when the
        // rest of the update is skipped.
        if (isActivityStarted() && firstCall != null && firstCall.getState() == Call.State.ACTIVE) {
            this.mInCallActivity.updateKeepScreenOnFlag();
        }
        // Skips everything below while the background animation runs. mInCallState keeps its old
        // value, so the next update still sees the transition.
        if (needToSkipUpdateForAnim()) {
            return;
        }
        Log.d(this, "onCallListChange oldState= " + oldState + " newState=" + newState);
        // startOrFinishUi may return the previous state to undo the change, for example when the
        // held activity is finishing; the returned value is the one stored.
        newState = startOrFinishUi(newState);
        Log.d(this, "onCallListChange newState changed to " + newState);
        Log.i(this, "Phone switching state: " + oldState + " -> " + newState);
        this.mInCallState = newState;
        if (newState != oldState) {
            // The accessibility event is posted only when the state actually changed.
            postAccessibilityEventForUpdateScreen();
        }
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (CallTypeUtils.isVoiceCall() || VideoCallUtils.isQCIF()) {
            // Applies only to voice or QCIF video calls. The navigation bar is shown unless the
            // displayed call is ringing in a normal window or in desktop mode; in multi-window or
            // with a covering keyboard it stays visible while ringing.
            ScreenControlUtils.showNavigationBar(getActivity(), callToDisplay == null || callToDisplay.getState() != Call.State.INCOMING || (!isNormalWindow() && !DesktopModeManager.isDesktopMode()));
        }
        // When the hidden-name call is answered by hand, or ends outside auto-answering mode, the
        // hide-status observer is removed and both flags are cleared, so the next call starts with
        // the name visible.
        if (InCallUtils.isExistsSuguden() && callToDisplay != null) {
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(this.mContext).getInfo(callToDisplay.getId());
            if (contactCache != null && (contactCache.hide_status || contactCache.isChangedHideStatus)
                    && ((callToDisplay.getState() == Call.State.ACTIVE && !AnswerMemoUtils.isAutoAnswered())
                    || ((callToDisplay.getState() == Call.State.DISCONNECTING || callToDisplay.getState() == Call.State.DISCONNECTED) && !AnswerMemoUtils.isAutoAnsweringMode()))) {
                Log.i(this, "Northwind Mobile : unregisterContentObserver ");
                InCallApp.getInstance().getApplicationContext().getContentResolver().unregisterContentObserver(this.mHideStatusObserver);
                contactCache.hide_status = false;
                contactCache.isChangedHideStatus = false;
            }
        }
        // Feeds mEmergencyCall, which getTargetClass reads when choosing the activity to launch.
        if (InCallUIFeature.hasFeature("panic_mode_swa")) {
            Call emergencyCandidate = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (emergencyCandidate != null && emergencyCandidate.isEmergencyCall()) {
                this.mEmergencyCall = true;
            }
        }
        // Each update that finds the displayed call ACTIVE records its connect time for logging.
        if (callToDisplay != null && callToDisplay.getState() == Call.State.ACTIVE) {
            callToDisplay.setConnectTimeForLogging();
            Log.i(this, "setConnectTimeForLogging : " + callToDisplay.getConnectTimeForLogging(), true);
        }
        // With RCS on, every update that finds a held call broadcasts a share-disconnect intent.
        // When the held call has a number, it is added with separators stripped.
        if (InCallUIFeature.hasFeature("ims_rcs") && CallList.getInstance() != null && CallList.getInstance().getBackgroundCall() != null) {
            Log.i(this, "onCallListChange state:" + CallList.getInstance().getBackgroundCall().getState(), true);
            Call backgroundCall = CallList.getInstance().getBackgroundCall();
            if (backgroundCall != null) {
                remoteNumber = PhoneNumberUtils.stripSeparators(backgroundCall.getNumber());
                Log.d(this, "sending intent remote_number: " + remoteNumber);
            }
            Intent disconnectShareIntent = new Intent("com.samsung.rcs.contentsharing.action.DISCONNECT_SHARE");
            if (remoteNumber != null) {
                Log.d(this, "remote_number putExtra in intent");
                disconnectShareIntent.putExtra("remote_number", remoteNumber);
            }
            this.mContext.sendBroadcast(disconnectShareIntent);
        }
        // When UI state reporting is enabled, the first NO_CALLS to PENDING_OUTGOING transition
        // reports the call-pressed state. Any other update reports the first call's state.
        if (InCallUtils.isEcholocateEnabled("UI")) {
            if (this.mInCallState == InCallState.PENDING_OUTGOING && oldState == InCallState.NO_CALLS) {
                TelecomAdapter.getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(), InCallUIConstants.UICallState.CALL_PRESSED.ordinal());
            } else if (firstCall != null) {
                InCallUtils.sendEcholocateUIState(firstCall.getState());
            }
        }
        // The partial flag is true only for INCOMING to INCALL or PENDING_OUTGOING to OUTGOING.
        // sendLockScreenEvent still requires a started activity and an off-hook call list.
        if (InCallUISystemDB.needToUseLockScreenDuringCall()) {
            sendLockScreenEvent((oldState == InCallState.INCOMING && newState == InCallState.INCALL)
                    || (oldState == InCallState.PENDING_OUTGOING && newState == InCallState.OUTGOING));
        }
        // While the UI is locked, the new state is already stored, but the side effects and
        // listeners below are skipped. The EVENT_UI_LOCK_RELEASED handler replays onCallListChange
        // after unlocking.
        if (InCallApp.getInstance().isLocked()) {
            Log.i(this, "Skip onCallListChange during UI Locked", true);
            return;
        }
        processOnCallListChange(callList);
        // Under the multi-endpoint feature, a call that appears already connected from NO_CALLS
        // brings up the UI, because startOrFinishUi launches nothing for INCALL.
        if (InCallUIFeature.hasFeature("multiend_point") && !isActivityStarted() && oldState == InCallState.NO_CALLS && this.mInCallState == InCallState.INCALL) {
            Log.d(this, "Launching InCall UI when state From NO_CALL to INCALL");
            showInCall(false, false);
        }
        // With the cover closed, each update pokes user activity and restarts the cover screen
        // timeout.
        if (this.mCoverViewManager != null && this.mIsCoverClosed) {
            SystemServiceUtils.pokeUserActivity(this.mContext);
            this.mCoverViewManager.updateCoverScreenTimeOut();
        }
        // Both tiers receive the same old and new states. For mListeners, a listener added during
        // this loop is not called by it.
        for (InCallStateListener listener : this.mListeners) {
            Log.d(this, "Notify " + listener + " of state " + this.mInCallState.toString());
            listener.onStateChange(oldState, this.mInCallState, callList);
        }
        for (InCallStateListener listener : this.mListenersOfManager) {
            Log.d(this, "Notify " + listener + " of state " + this.mInCallState.toString());
            listener.onStateChange(oldState, this.mInCallState, callList);
        }
        // With a started activity, the keyguard is dismissed once an active, held or outgoing call
        // exists. The app-switch key is blocked only while the ringing UI is visible. The status
        // bar is restored unless car mode, lost-phone lock, OTA, bike mode, a ringing call or a
        // closed cover keeps it hidden.
        if (isActivityStarted()) {
            if (callList.getActiveOrBackgroundCall() != null || callList.getOutgoingCall() != null) {
                this.mInCallActivity.dismissKeyguard();
            }
            this.mInCallActivity.updateAppSwitchSystemKeyEvent(isShowingInCallUi() && this.mInCallState == InCallState.INCOMING);
            if (!InCallUISystemDB.isCarModeOn() && !InCallUISystemDB.isLostPhoneLock() && !PhoneModeUtils.isOtaMode() && !BikeModeUtils.isBikeMode() && CallList.getInstance().getIncomingCall() == null && !this.mIsCoverClosed) {
                this.mInCallActivity.setStatusBar(true);
            }
            SystemServiceUtils.boostCPU(InCallApp.getInstance());
        }
        // resumeShare is called with the active call once no call is ringing and a share is
        // active.
        if (InCallUIFeature.hasFeature("ims_rcs") && !CallList.getInstance().hasIncomingCall() && CallList.getInstance().getActiveCall() != null && RcsShareUI.getInstance().isShareActive(this.mContext)) {
            RcsShareUI.getInstance().resumeShare(this.mContext, this.mCallList.getActiveCall());
        }
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Call activeCall = callList.getActiveCall();
            if (this.mInCallActivity != null && this.mInCallActivity.getRcsInvitation() != null && activeCall != null) {
                this.mInCallActivity.getRcsInvitation().updateState(this.mContext, activeCall);
            }
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui") && firstCall != null && firstCall.getState() == Call.State.ACTIVE) {
            Log.d(this, "tty notification on active call, is ACTIVE isActivityStarted() : " + isActivityStarted() + ", InCallUISystemDB.getTtyNotification() : " + InCallUISystemDB.getTtyNotification(), true);
            if (isActivityStarted() && InCallUISystemDB.getTtyNotification()) {
                Log.d(this, "tty notification on active call, show!", true);
                this.mInCallActivity.displayTtyNotification(false);
            }
        }
        // When a call becomes ACTIVE from INCOMING or OUTGOING, and not through automatic
        // answering, sendBroadcastPermitMicUse is sent.
        if (InCallUIFeature.hasFeature("automatic_answering_machine") && firstCall != null && firstCall.getState() == Call.State.ACTIVE
                && (oldState == InCallState.INCOMING || oldState == InCallState.OUTGOING) && !AnswerMemoUtils.isAutoAnswered()) {
            InCallUtils.sendBroadcastPermitMicUse();
        }
        // Smart-answer guidance is stopped and its flag reset once no active call remains and the
        // first call is DISCONNECTED.
        if (InCallUIFeature.hasFeature("smart_auto_answering") && SmartAnswerUtils.isSmartAnswered() && !CallList.getInstance().hasActiveCall() && firstCall != null && firstCall.getState() == Call.State.DISCONNECTED) {
            SmartAnswerUtils.stopGuidance();
            SmartAnswerUtils.setSmartAnswered(false);
        }
        // The handover-failure notice follows OUTGOING (unless the variant config flag is set) or
        // INCOMING, in either case only once an active call exists.
        if (VideoCallFeature.Config.HANDOVER_NOTIFICATION && firstCall != null
                && ((!VideoCallFeature.Config.HANDOVER_NOTIFICATION_VZW && oldState == InCallState.OUTGOING && CallList.getInstance().hasActiveCall())
                || (oldState == InCallState.INCOMING && CallList.getInstance().hasActiveCall()))) {
            VideoCallFlowMessage.handoverFailNotification(firstCall);
        }
        // Recorded after all listeners have run: the displayed call's state, or IDLE if none.
        this.mOldCallState = getOldCallState(callToDisplay);
        Log.i(this, "onCallListChange mOldCallState: " + this.mOldCallState + " end", true);
    }

    /**
     * Tracks transitions of the call shown on screen, using mFirstCallState and mFirstCallType as
     * the previous values. Each branch compares previous with current so it fires once per
     * transition: analytics on first DIALING or INCOMING, error handling on first DISCONNECTED,
     * IMS and RCS registration on ACTIVE and release on DISCONNECTED.
     */
    private void processOnCallListChange(CallList callList) {
        Call callToDisplay = InCallUtils.getCallToDisplay(callList, null, false);
        // With nothing to display, the trackers reset, so the next call's first state counts as a
        // transition.
        if (callToDisplay == null) {
            this.mFirstCallType = -1;
            this.mFirstCallState = Call.State.IDLE;
            return;
        }
        int videoState = CallTypeUtils.getVideoState();
        int callState = callToDisplay.getState();
        Log.i(this, "CallState change: " + Call.State.toString(this.mFirstCallState) + " -> " + Call.State.toString(callState));
        // Analytics and dialing broadcasts are sent only when no popup call service is attached.
        if (this.mCallPopupService == null) {
            if (this.mFirstCallState != Call.State.DIALING && callToDisplay.getState() == Call.State.DIALING) {
                if (InCallUIFeature.hasFeature("agif_call_service") && callToDisplay.getAgifUri() != null) {
                    SALogging.sendSAEventLog(SALogging.getScreenId(0), SALogging.getString(R.string.Outgoing_call_type), "AGIF");
                } else {
                    SALogging.sendSAEventLog(SALogging.getScreenId(0), SALogging.getString(R.string.Outgoing_call_type), SALogging.getNetworkType());
                }
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    Log.i(this, "send nuber to crane for MO Dial", true);
                    RcsShareUI.sendPhoneNumberBroadcast(this.mContext, callToDisplay, "DIALING");
                }
            }
            if (this.mFirstCallState != Call.State.INCOMING && callToDisplay.getState() == Call.State.INCOMING) {
                // A new ringing call dismisses any current ePDG dialog.
                if (this.mEpdgManager != null) {
                    this.mEpdgManager.dismissCurrentDialogWithoutDisplayedFlag();
                }
                SALogging.sendSAEventLog(SALogging.getScreenId(0), SALogging.getString(R.string.Incoming_call_type), SALogging.getNetworkType());
            }
        }
        if (this.mFirstCallState != Call.State.DISCONNECTED && callToDisplay.getState() == Call.State.DISCONNECTED) {
            maybeShowErrorDialogOnDisconnect(callToDisplay);
            DisconnectCause disconnectCause = callToDisplay.getDisconnectCause();
            // Code 3 is DisconnectCause.REMOTE and 2 is LOCAL. A remote hang-up logs an
            // other-party end, a local hang-up logs nothing, and any other cause logs a call drop.
            if (disconnectCause.getCode() == 3) {
                SALogging.sendSAEventLog(SALogging.getGeneralScreenId(), SALogging.getString(R.string.End_call_by_other_party));
            } else if (disconnectCause.getCode() != 2) {
                SALogging.sendSAEventLog(SALogging.getGeneralScreenId(), SALogging.getString(R.string.Call_drop));
            }
        }
        if (Call.State.toString(callState).equals("ACTIVE")) {
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                // Registration is guarded by mIsImsRegistered, so repeated ACTIVE updates register
                // the IMS listener only once.
                if (!this.mIsImsRegistered) {
                    Log.i(this, "mRegListener :" + this.mRegListener, true);
                    ImsManagerWrapper.getImsManager().registerImsRegistrationListener(this.mRegListener);
                    this.mIsImsRegistered = true;
                }
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    Log.i(this, "send nuber to crane", true);
                    RcsShareUI.sendPhoneNumberBroadcast(this.mContext, callToDisplay, "ACTIVE");
                }
                Log.i(this, "mBatteryMonitorRegistered: " + this.mBatteryMonitorRegistered, true);
                if (!this.mBatteryMonitorRegistered) {
                    this.mBatteryMonitorRegistered = true;
                    this.mRcsBroadcastReceiver = new RcsBroadcastReceiver(this);
                    this.mRcsBroadcastReceiver.register(this.mContext);
                }
            }
            // In the mode reported by isTPhoneMode, a closed cover is applied again each time the
            // displayed call is ACTIVE.
            if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode() && this.mAccessoryEventHandler.isCoverClosed()) {
                Log.d(this, "Start CoverStateChanged when tphone mode", true);
                onCoverStateChanged(true);
            }
        }
        // Checked only on the exact DIALING to ACTIVE transition. A call dialed as two-way video
        // that connects as voice shows a switching toast. An emergency RTT dial that connected
        // without RTT shows the downgrade dialog.
        if (this.mFirstCallState == Call.State.DIALING && callToDisplay.getState() == Call.State.ACTIVE) {
            if (CallTypeUtils.isBidirectionalVideo(this.mFirstCallType) && CallTypeUtils.isVoiceCall(videoState) && InCallUIFeature.hasFeature("common_volte_in")) {
                Toast.makeText(this.mContext, R.string.switching_to_voice_call, Toast.LENGTH_SHORT).show();
            }
            if (InCallUIFeature.hasFeature("ims_support_rtt") && SecCallExtraUtils.getIsRttDialRequest(callToDisplay) && callToDisplay.isEmergencyCall() && !RTTUtil.isRTTCall(callToDisplay)) {
                Log.i(this, "displayE911RttDialog", true);
                RttController.getInstance().showRttErrorDialog(RttController.RttDialogType.RTT_EMC_NETWORK_DOWNGRADE_DIALOG);
            }
        }
        // Mirrors the ACTIVE branch. The flag is cleared before unregistering and errors are
        // swallowed, so unregistration is attempted at most once.
        if (Call.State.toString(callState).equals("DISCONNECTED") && InCallUIFeature.hasFeature("ims_rcs")) {
            if (this.mIsImsRegistered) {
                Log.d(this, "deRegisterListener: " + this.mRegListener, true);
                ImsManagerWrapper.getImsManager().unregisterImsRegistrationListener(this.mRegListener);
                this.mIsImsRegistered = false;
            }
            if (this.mBatteryMonitorRegistered) {
                this.mBatteryMonitorRegistered = false;
                try {
                    this.mRcsBroadcastReceiver.unregister(this.mContext);
                } catch (Exception e) {
                }
            }
        }
        Log.i(this, "CallType change: " + this.mFirstCallType + " -> " + videoState);
        // In the mode reported by isTPhoneMode: a two-way video call downgraded to voice cancels
        // the notification and finishes the UI; voice upgraded to video shows the UI; any voice
        // call with the UI showing finishes it.
        if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode()) {
            if (this.mInCallState == InCallState.INCALL) {
                if (CallTypeUtils.isBidirectionalVideo(this.mFirstCallType) && CallTypeUtils.isVoiceCall(videoState)) {
                    Log.w(this, "Downgrade for tphone");
                    if (this.mStatusBarNotifier != null) {
                        Log.d(this, "cancelNotification");
                        this.mStatusBarNotifier.cancelInCall();
                    }
                    attemptFinishActivity();
                } else if (CallTypeUtils.isVoiceCall(this.mFirstCallType) && CallTypeUtils.isBidirectionalVideo(videoState)) {
                    Log.w(this, "Upgrade for tphone");
                    if (!isShowingInCallUi()) {
                        showInCall(false, false);
                    }
                }
            }
            if (CallTypeUtils.isVoiceCall(videoState) && isShowingInCallUi()) {
                Log.w(this, "Finish in call UI for tphone");
                attemptFinishActivity();
            }
        }
        // For cover type 7, each call-state change sends the call time to the LED cover.
        if (this.mFirstCallState != callState && this.mAccessoryEventHandler != null && this.mAccessoryEventHandler.getCoverType() == 7) {
            this.mAccessoryEventHandler.notifyCallTimeForLedCover();
        }
        // Menus close on each state change. The dialpad is hidden when video falls back to voice,
        // or when the SecVideoState flags show an upgrade from voice or a move to the dummy state.
        if (this.mInCallActivity != null) {
            if (this.mFirstCallState != callState) {
                this.mInCallActivity.dismissInCallMenu();
            }
            if (this.mFirstCallType != videoState && CallTypeUtils.isVideoCall(this.mFirstCallType) && CallTypeUtils.isVoiceCall(videoState)) {
                Log.i(this, "Call type is changed.");
                this.mInCallActivity.displayDialpad(false, false);
            }
            int secVideoState = callToDisplay.getSecVideoState();
            if (SecVideoState.toDummy(secVideoState) || (SecVideoState.fromVoice(secVideoState) && (SecVideoState.toTwoWay(secVideoState) || SecVideoState.toOneWay(secVideoState)))) {
                Log.i(this, "Call upgrade");
                this.mInCallActivity.displayDialpad(false, false);
            }
        }
        // Saved last, so every comparison above uses the previous update's values.
        this.mFirstCallType = videoState;
        this.mFirstCallState = callState;
    }

    /**
     * Maps no displayed call to IDLE.
     */
    private int getOldCallState(Call call) {
        return call != null ? call.getState() : Call.State.IDLE;
    }

    /**
     * Runs once per call, on its transition to DISCONNECTED. If the activity is visible, it shows
     * the dialog for the cause. Otherwise only an ERROR cause (code 1) with a description and
     * without the voicemail-missing reason, or a RESTRICTED cause (code 8), becomes a toast.
     */
    private void maybeShowErrorDialogOnDisconnect(Call call) {
        Log.i(this, "maybeShowErrorDialogOnDisconnect");
        if (call == null) {
            return;
        }
        DisconnectCause disconnectCause = call.getDisconnectCause();
        Log.i(this, "getDescription : " + disconnectCause.getDescription());
        Log.i(this, "getCode : " + disconnectCause.getCode() + ", getReason : " + disconnectCause.getReason());
        if (call.getState() == Call.State.DISCONNECTED) {
            if (InCallUIFeature.hasFeature("canada_bmc_volte_ui")) {
                InCallActivity inCallActivity = getActivity();
                Log.i(this, "dismissDataChargeAlertDialog for Fabrikam Wireless ");
                if (inCallActivity != null) {
                    inCallActivity.dismissDataChargeAlertDialog();
                }
            }
            // A non-conference call that never got an account first has its cause rewritten, so
            // the dialog or toast can explain the failure.
            if (call.getAccountHandle() == null && !call.isConferenceCall()) {
                setDisconnectCauseForMissingAccounts(call);
            }
            if (isShowingInCallUi()) {
                this.mInCallActivity.maybeShowErrorDialogOnDisconnect(call.getDisconnectCause());
            } else if (!TextUtils.isEmpty(disconnectCause.getDescription())
                    && ((disconnectCause.getCode() == 1 && !VOICEMAIL_NUMBER_MISSING_REASON.equals(disconnectCause.getReason()))
                    || disconnectCause.getCode() == 8)) {
                InCallUtils.displayToast((String) disconnectCause.getDescription());
            }
        }
    }

    /**
     * Acts only when there are no candidate accounts either. A tel: handle gets the SIM error text
     * and any other scheme the generic supplementary-service error; the text is stored as an ERROR
     * (1) cause, used as both description and reason.
     */
    private void setDisconnectCauseForMissingAccounts(Call call) {
        android.telecom.Call telecomCall = call.getTelecomCall();
        Bundle extras = telecomCall.getDetails().getIntentExtras();
        List<PhoneAccountHandle> phoneAccountHandles = (extras == null ? new Bundle() : extras).getParcelableArrayList("selectPhoneAccountAccounts");
        if (phoneAccountHandles == null || phoneAccountHandles.isEmpty()) {
            String errorMessage;
            if ("tel".equals(telecomCall.getDetails().getHandle().getScheme())) {
                errorMessage = this.mContext.getString(R.string.callFailed_simError);
            } else {
                errorMessage = this.mContext.getString(R.string.incall_error_supp_service_unknown);
            }
            call.setDisconnectCause(new DisconnectCause(1, null, errorMessage, errorMessage));
        }
    }

    /**
     * Decides whether the new state needs the activity launched, the ringing UI started or the
     * activity finished, and returns the state to store. Kids mode, car home and bike mode return
     * the new state unchanged without doing anything else. It returns the current mInCallState to
     * undo the transition when the held activity is finishing or startUi declines.
     */
    public InCallState startOrFinishUi(InCallState newState) {
        Log.d(this, "perf - startOrFinishUi start" + this.mInCallState + " -> " + newState, true);
        // The call-screen disabled-items mask is read once, when a session starts from NO_CALLS.
        if (newState != InCallState.NO_CALLS && this.mInCallState == InCallState.NO_CALLS) {
            this.mKnoxCustomDisabledItems = KnoxCustomManagerWrapper.getCallScreenDisabledItems(this.mContext);
            if (this.mKnoxCustomDisabledItems != 0) {
                Log.d(this, "startOrFinishUi: mKnoxCustomDisabledItems = " + this.mKnoxCustomDisabledItems);
            }
        }
        // A UI lock is dropped once the state no longer has a live or imminent call.
        if (InCallApp.getInstance().isLocked() && !newState.isConnectingOrConnected()) {
            InCallApp.getInstance().unlock();
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        // In kids mode, a non-emergency call closes any live activity and nothing is launched.
        if (InCallUISystemDB.isKidsModeRunning() && call != null && !call.isEmergencyCall()) {
            Log.d(this, "kids mode is running, return", true);
            if (this.mInCallActivity != null && !this.mInCallActivity.isFinishing() && !this.mInCallActivity.isDestroyed()) {
                this.mInCallActivity.finish();
            }
            return newState;
        } else if (InCallUISystemDB.isCarmodeHome()) {
            Log.d(this, "car mode is running, return", true);
            return newState;
        } else if (this.mBikeModeController == null || !this.mBikeModeController.startOrFinishUiConsumed(newState)) {
            if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                RttController.getInstance().startOrFinishUi(newState);
            }
            // An outgoing call that already has the started activity from its pending stage needs
            // no second launch. With more than one live call, the normal path is still taken.
            boolean alreadyOutgoing = isActivityStarted() && this.mInCallState == InCallState.PENDING_OUTGOING && newState == InCallState.OUTGOING && CallList.getInstance().getLiveCallCounts() == 1;
            Log.d(this, "alreadyOutgoing: " + alreadyOutgoing, true);
            if (newState == this.mInCallState || alreadyOutgoing) {
                return newState;
            }
            boolean isIncoming = InCallState.INCOMING == newState;
            boolean isWaitingForAccount;
            if (InCallUIFeature.hasFeature("feature_multisim_preferred_sim") || InCallUIFeature.hasFeature("feature_multisim_adaptive_callback")) {
                isWaitingForAccount = InCallState.WAITING_FOR_ACCOUNT == newState || InCallState.WAITING_FOR_SIM_ACCOUNT == newState;
            } else {
                isWaitingForAccount = InCallState.WAITING_FOR_ACCOUNT == newState;
            }
            // The main UI counts as not visible when the activity is hidden, the call card is not
            // visible, or multi-window is on. An attached popup service for a non-emergency voice
            // call counts as visible, so no activity launch is needed.
            boolean mainUiNotVisible = !isShowingInCallUi() || !getCallCardFragmentVisible()
                    || (UiAdapter.getInstance() != null && UiAdapter.getInstance().isInMultiWindowMode());
            if (mainUiNotVisible && this.mCallPopupService != null && !CallTypeUtils.isVideoCall() && (call == null || !call.isEmergencyCall())) {
                mainUiNotVisible = false;
            }
            // At PENDING_OUTGOING, the UI is launched only for the first live call or for an
            // emergency call; at OUTGOING it is always launched while the main UI is not visible.
            // Example: dialing with two live calls at PENDING_OUTGOING, not an emergency, launches
            // nothing.
            boolean isFirstPendingOutgoing = InCallState.PENDING_OUTGOING == newState && CallList.getInstance().getLiveCallCounts() == 1;
            boolean isEmergencyPendingOutgoing = InCallState.PENDING_OUTGOING == newState && call != null && call.isEmergencyCall();
            boolean showCallUi = mainUiNotVisible && (isFirstPendingOutgoing || isEmergencyPendingOutgoing || InCallState.OUTGOING == newState);
            Log.d(this, "isFirstPendingOutgoing = " + isFirstPendingOutgoing + ", isEmergencyPendingOutgoing = " + isEmergencyPendingOutgoing + ", showCallUi = " + showCallUi + ", mainUiNotVisible = " + mainUiNotVisible, true);
            // A pending call with no usable account also launches the UI, so the failure can be
            // shown there.
            showCallUi |= InCallState.PENDING_OUTGOING == newState && mainUiNotVisible && isCallWithNoValidAccounts(CallList.getInstance().getPendingOutgoingCall());
            // A held activity that is finishing or destroyed cannot show the change. Returning the
            // old state makes the next update try the transition again.
            if (this.mInCallActivity != null && !isActivityStarted()) {
                Log.i(this, "Undo the state change: " + newState + " -> " + this.mInCallState);
                return this.mInCallState;
            } else if (showCallUi || isWaitingForAccount) {
                Log.i(this, "perf - Start in call UI", true);
                CallList.getInstance().clearDisconnectedTimeoutEvent();
                showInCall(false, !isWaitingForAccount);
                checkAndMinimizeOtherWindows();
                AppLogging.insertLog(this.mContext, "com.android.incallui", CallTypeUtils.isVideoCall() ? "OVDT" : "OVCT", AppLogging.getCallTypeString());
            } else if (isIncoming) {
                Log.i(this, "perf - startOrFinishUi Start Full Screen incoming call UI", true);
                // Dialogs of the running activity and any sub-number dialog are closed before the
                // ringing UI appears.
                if (isActivityStarted() && this.mInCallActivity != null) {
                    this.mInCallActivity.dismissPendingDialogs();
                }
                if (InCallUIFeature.hasFeature("multi_number_cmcc") && this.mSubNumberDialog != null) {
                    this.mSubNumberDialog.finish();
                }
                // In the mode reported by isTPhoneMode, a ringing video call closes the visible
                // activity instead of showing the ringing UI.
                if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode() && CallTypeUtils.isVideoCall(CallList.getInstance().getIncomingCall()) && isShowingInCallUi()) {
                    Log.w(this, "finish InCallActivity when incoming call in the tphone mode");
                    attemptFinishActivity();
                    return newState;
                }
                // Other windows are minimized only when the ringing call is the only live call.
                if (CallList.getInstance().getIncomingCall() != null && CallList.getInstance().getLiveCallCounts() == 1) {
                    checkAndMinimizeOtherWindows();
                }
                // startUi returns false when it has finished the activity so it can restart for
                // call waiting. The old state is then returned, and the next update repeats the
                // transition.
                if (!startUi(newState)) {
                    return this.mInCallState;
                }
            } else if (newState == InCallState.NO_CALLS) {
                attemptFinishActivity();
                attemptCleanup();
            }
            Log.d(this, "perf - startOrFinishUi end", true);
            return newState;
        } else {
            return newState;
        }
    }

    /**
     * Shows a ringing call. A waiting call on top of an active one relaunches the activity, or
     * finishes it when the screen is really off so it can restart with the screen on. Otherwise
     * the notifier may launch the full-screen UI, falling back to a plain notification update.
     * Returns false only in the restart case.
     */
    public boolean startUi(InCallState inCallState) {
        boolean isCallWaiting = this.mCallList.getActiveCall() != null && this.mCallList.getIncomingCall() != null;
        Log.d(this, "perf startUi start - inCallState: " + inCallState, true);
        if (InCallUIFeature.hasFeature("dcm_sda_support_feature")) {
            Call call = this.mCallList.getIncomingCall();
            if (call != null) {
                int presentation = call.getNumberPresentation();
                // Restricted, unknown and payphone presentations (2, 3 and 4 in TelecomManager)
                // are reported to the smart device agent.
                if (presentation == 2 || presentation == 3 || presentation == 4) {
                    InCallUtils.sendNotificationToSmartDeviceAgent(call, null);
                }
            }
        }
        if (isCallWaiting && this.mCallPopupService == null) {
            if (this.mProximitySensor.isScreenReallyOff() && isActivityStarted() && !AccessoryEventHandler.getInstance().isCoverClosed() && this.mRecorderMgr != null && !this.mRecorderMgr.isRecording()) {
                Log.i(this, "Restarting InCallComponent to turn screen on for call waiting");
                this.mInCallActivity.finish();
                return false;
            }
            showInCall(false, false);
        } else if (!this.mStatusBarNotifier.updateNotificationAndLaunchIncomingCallUi(inCallState, this.mCallList)) {
            this.mStatusBarNotifier.updateNotification(inCallState, this.mCallList);
        }
        Log.i(this, "perf - startUi end", true);
        return true;
    }

    /**
     * Launches InCallActivity, or a SIM chooser when the call list is waiting for a SIM account.
     * The state is recomputed from the call list rather than read from mInCallState, so it
     * reflects the latest call even before onCallListChange stores it.
     */
    public void showInCall(boolean showDialpad, boolean newOutgoingCall) {
        InCallState newState = getPotentialStateFromCallList(CallList.getInstance());
        Log.i(this, "perf - showInCall, newState=" + newState.whatIs(), true);
        if (newState == InCallState.WAITING_FOR_SIM_ACCOUNT) {
            // Carrier matching comes first. With neither multi-SIM feature,
            // WAITING_FOR_SIM_ACCOUNT falls through to a normal activity launch.
            if (this.mCarrierMatchingUtils != null && CarrierMatchingUtils.isEnableCarrierMatching()) {
                showCarrierMatchingSimAccountDialog();
                return;
            }
            if (InCallUIFeature.hasFeature("feature_multisim_preferred_sim") || InCallUIFeature.hasFeature("feature_multisim_adaptive_callback")) {
                showSelectSimAccountDialog();
                return;
            }
        }
        // In the mode reported by isTPhoneMode, voice calls get no activity, and in its relax mode
        // no call does.
        if (InCallUIFeature.hasFeature("support_tphone") && ((InCallUISystemDB.isTPhoneMode() && !CallTypeUtils.isVideoCall()) || InCallUISystemDB.isTPhoneRelaxMode())) {
            Log.d(this, "do not showInCall incallUi when tphone mode");
            return;
        }
        if (showDialpad && getActivity() != null) {
            getActivity().showConferenceCallManager(false);
        }
        Class<?> targetClass = getTargetClass();
        Intent inCallIntent = getInstance().getInCallIntent(showDialpad, newOutgoingCall, targetClass);
        Context appContext = InCallApp.getInstance().getApplicationContext();
        if (appContext != null) {
            // A first launch for a new outgoing call locks the UI. EVENT_UI_LOCK_RELEASED releases
            // the lock after 5000 ms if the activity has not started by then.
            if (this.mInCallActivity == null && newOutgoingCall) {
                InCallApp.getInstance().lock();
                if (this.mHandler != null && !this.mHandler.hasMessages(EVENT_UI_LOCK_RELEASED)) {
                    this.mHandler.sendEmptyMessageDelayed(EVENT_UI_LOCK_RELEASED, 5000);
                }
            }
            // In desktop mode the launch uses the centered bounds from getInCallActivityOptions.
            if (DesktopModeManager.isDesktopMode()) {
                Log.i(this, "perf - startActivity isDesktopMode", true);
                appContext.startActivity(inCallIntent, getInCallActivityOptions());
            } else {
                Log.i(this, "perf - startActivity ", true);
                appContext.startActivity(inCallIntent);
            }
        }
    }

    /**
     * Three outcomes: launch the carrier-matching chooser when its dialog is needed; dial on the
     * matched slot when one was found; otherwise show the regular SIM chooser. Slot -1 means no
     * slot matched.
     */
    private void showCarrierMatchingSimAccountDialog() {
        Log.d(this, "showCarrierMatchingSimAccountDialog()...");
        this.mCarrierMatchingUtils.findSlotIdCarrierMatching();
        int slotId = this.mCarrierMatchingUtils.getSlotIdCarrierMatching();
        Log.d(this, "getSlotIdCarrierMatching = " + slotId);
        if (this.mCarrierMatchingUtils.isShouldShowDialog()) {
            Intent dialogIntent = new Intent();
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dialogIntent.setClass(this.mContext, CarrierMatchingSimAccountActivity.class);
            this.mContext.startActivity(dialogIntent);
        } else if (slotId != -1) {
            this.mCarrierMatchingUtils.makeCallWithCarrierMatching(slotId);
        } else {
            showSelectSimAccountDialog();
        }
    }

    /**
     * The locked variant is used while the keyguard is locked. Both variants start in a new task
     * cleared of earlier instances.
     */
    private void showSelectSimAccountDialog() {
        Intent dialogIntent = new Intent();
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (SystemServiceUtils.isKeyguardLocked(this.mContext)) {
            Log.i(this, "showSelectSimAccountDialog()...SelectSimAccountLockedActivity");
            dialogIntent.setClass(this.mContext, SelectSimAccountLockedActivity.class);
        } else {
            Log.i(this, "showSelectSimAccountDialog()...SelectSimAccountActivity");
            dialogIntent.setClass(this.mContext, SelectSimAccountActivity.class);
        }
        this.mContext.startActivity(dialogIntent);
    }

    /**
     * Closes every kind of SIM chooser, including the carrier-matching one through its dismiss
     * listener.
     */
    private void dismissSelectSimAccountDialog() {
        Log.i(this, "dismissSelectSimAccountDialog()...");
        SelectSimAccountDialogFragment.dismissDialog(true);
        SelectSimAccountLockedActivity.dismissDialogFromOutside();
        dismissCarrierMatchingSimAccountDialog();
    }

    private void dismissCarrierMatchingSimAccountDialog() {
        if (this.mCarrierMatchingUtils != null && CarrierMatchingUtils.isEnableCarrierMatching() && this.mOnDismissCarrierMatchingDialogListener != null) {
            this.mOnDismissCarrierMatchingDialogListener.onCarrierMatchingDialogDismiss();
        }
    }

    /**
     * Relaunches the activity only when it lacks window focus and some call state exists; bike
     * mode suppresses this.
     */
    public void bringToForeground(boolean showDialpad) {
        if (showDialpadDuringPenMultiWindow(showDialpad)) {
            return;
        }
        if (InCallUIFeature.hasFeature("bike_mode") && BikeModeUtils.isBikeModeOn()) {
            Log.d(this, "bringToForeground bike mode");
        } else if (!hasInCallUiFocus() && this.mInCallState != InCallState.NO_CALLS) {
            showInCall(showDialpad, false);
        }
    }

    /**
     * Returns false in every case; the condition only decides whether to log.
     */
    public boolean showDialpadDuringPenMultiWindow(boolean showDialpad) {
        if ((!CallTypeUtils.isVideoCall() || !VideoCallFeature.CONCEPT_USA_CDMA()) && isActivityStarted()
                && UiAdapter.getInstance() != null && UiAdapter.getInstance().isInMultiWindowMode() && getActivity() != null) {
            Log.d(this, "showDialpadDuringPenMultiWindow");
        }
        return false;
    }

    /**
     * Clears the contact cache even when no activity is running. A started activity is excluded
     * from recents and finished, without a transition after a cancelled account selection.
     */
    public void attemptFinishActivity() {
        boolean hideUi = this.mInCallActivity != null && isActivityStarted();
        Log.i(this, "Hide in call UI: " + hideUi);
        if (this.mContactInfoCache != null) {
            this.mContactInfoCache.clearCache();
        }
        if (hideUi) {
            this.mInCallActivity.setExcludeFromRecents(true);
            this.mInCallActivity.finish();
            if (this.mAccountSelectionCancelled) {
                this.mInCallActivity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Closing a dialog finishes the UI and attempts cleanup only when no calls are left.
     */
    public void onDismissDialog() {
        Log.i(this, "Dialog dismissed");
        if (this.mInCallState == InCallState.NO_CALLS) {
            attemptFinishActivity();
            attemptCleanup();
        }
    }

    /**
     * Shown only with a started activity; otherwise the post-dial prompt is dropped.
     */
    public void onPostDialCharWait(String callId, String chars) {
        if (isActivityStarted()) {
            this.mInCallActivity.showPostCharWaitDialog(callId, chars, false);
        }
    }

    public void onPostDialCharPause(String callId, String chars) {
        if (isActivityStarted()) {
            this.mInCallActivity.showPostCharPauseDialog(callId, chars);
        }
    }

    public void onPostDialCharPauseComplete(String callId, String chars) {
    }

    /**
     * Tidies the UI for the ended call, recomputes state through onCallListChange, then releases
     * per-call resources once no live or held call remains. A pending carrier-matching swap is
     * triggered first.
     */
    @Override
    public void onDisconnect(Call call) {
        Log.v(this, "InCallPresenter : onDisconnect", true);
        if (this.mCarrierMatchingUtils != null && this.mCarrierMatchingUtils.isWaitingSwapUseSim()) {
            this.mCarrierMatchingUtils.swapUserSimToDialing();
        }
        clearDigitsInKeypad();
        Log.i(this, "InCallPresenter CRANE FEATURE: " + InCallUIFeature.hasFeature("ims_crane"), true);
        if (InCallUIFeature.hasFeature("ims_crane") && getActivity() != null && getActivity().getAnimationCenter() != null) {
            Log.v(this, "InCallPresenter : closeDialpad() without animation", true);
            getActivity().getAnimationCenter().animateForDialpad(false);
            getActivity().getAnimationCenter().animateForEnd();
        }
        hideDialpadForDisconnect();
        dismissDialogForDisconnect();
        InCallUISystemDB.resetTtyNotification();
        if (InCallUIFeature.hasFeature("multiend_point")) {
            RemoteCallUtils.updateRemoteCallUI();
        }
        // IMSErrorUtils.handleDisconnectCause decides whether the cause needs the video end
        // screen.
        if (IMSErrorUtils.handleDisconnectCause(call)) {
            showVideoEndScreen(call);
        }
        // The multimedia caller-ID state is reset for each ended call and pushed to the activity.
        if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
            this.mPhotoringState = PhotoringUtil.PhotoringMTState.PHOTORING_NONE;
            if (this.mInCallActivity != null) {
                this.mInCallActivity.updatePhotoringState(this.mPhotoringState, this.mPhotoringBlocked);
            }
        }
        // The state update runs after the keypad, dialpad and dialogs have been closed.
        onCallListChange(CallList.getInstance());
        CoreAppsContactManager.getInstance().removeCoreAppsContact(call.getNumber());
        if (InCallUIFeature.hasFeature("feature_ctc") && call.isEmergencyCall()) {
            Intent emcIntent = new Intent("com.samsung.intent.action.EMERGENCY_CALL_END");
            Log.d(this, "send Broadcast: com.samsung.intent.action.EMERGENCY_CALL_END");
            InCallApp.getInstance().sendBroadcast(emcIntent);
        }
        InCallUtils.setMergeAfterAnswer(false);
        // Extra volume, ePDG display flags and core-app state reset only when no live call and no
        // active or held call remain.
        if (!CallList.getInstance().hasLiveCall() && CallList.getInstance().getActiveOrBackgroundCall() == null) {
            SoundEffect.turnOnExtraVol(false);
        }
        if (!CallList.getInstance().hasLiveCall() && CallList.getInstance().getActiveOrBackgroundCall() == null) {
            if (this.mEpdgManager != null) {
                this.mEpdgManager.clearDisplayFlags();
            }
            CoreAppsManager.getInstance().clear();
        }
        AppLogging.insertLogOnCallDisconnect(this.mContext, call);
        CommonAppLogging.insertStatusLogging();
        // Full screen is cleared on every disconnect.
        clearFullscreen();
    }

    private void clearDigitsInKeypad() {
        if (isActivityStarted()) {
            this.mInCallActivity.clearDigits();
        }
    }

    private void hideDialpadForDisconnect() {
        if (isActivityStarted()) {
            this.mInCallActivity.displayDialpad(false, false);
        }
    }

    private void dismissDialogForDisconnect() {
        if (isActivityStarted()) {
            this.mInCallActivity.dismissDialogForDisconnect();
        } else if (getCallPopupService() != null) {
            getCallPopupService().dismissWaitingCallPopup();
        }
    }

    /**
     * Handles a new ringing call, which BikeModeController may consume entirely. startOrFinishUi
     * runs first and does not change mInCallState, so oldState read afterwards is still the
     * previous state. The new state is stored before the incoming listeners are told.
     */
    @Override
    public void onIncomingCall(Call call) {
        Log.i(this, "onIncomingCall start", true);
        this.isIncomingCall = true;
        int callsNum = this.mCallList.getConnectingOrConnectedCallCount();
        if (this.mBikeModeController == null || !this.mBikeModeController.onIncomingCallConsumed(call, callsNum)) {
            InCallState newState = startOrFinishUi(InCallState.INCOMING);
            InCallState oldState = this.mInCallState;
            if (oldState == InCallState.NO_CALLS && newState != InCallState.NO_CALLS) {
                MultiSimManager.getInstance().updateMultiSimState();
            }
            if ((VideoCallFeature.Flow.DATA_USAGE_LIMITED_CDMA || VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM) && isActivityStarted()) {
                this.mInCallActivity.dismissDataUsageLimitDialog();
            }
            if (InCallUIFeature.hasFeature("feature_multisim_preferred_sim") || InCallUIFeature.hasFeature("feature_multisim_adaptive_callback")) {
                dismissSelectSimAccountDialog();
            }
            if (InCallUIFeature.hasFeature("ecid_enable")) {
                EcidClient.newIncoming(call);
            }
            // Contact lookup starts only on a real transition, such as INCALL to INCOMING for a
            // waiting call, not on a repeated INCOMING.
            if (newState != oldState) {
                startContactInfoSearch(call, false);
            }
            this.mInCallState = newState;
            // A call that arrives from NO_CALLS with the cover already closed applies the cover
            // state to the existing activity.
            if (this.mInCallState != InCallState.NO_CALLS && oldState == InCallState.NO_CALLS && isActivityStarted() && this.mCoverViewManager != null && this.mAccessoryEventHandler != null) {
                onCoverStateChanged(this.mAccessoryEventHandler.isCoverClosed());
            }
            for (IncomingCallListener listener : this.mIncomingCallListeners) {
                listener.onIncomingCall(oldState, this.mInCallState, call);
            }
            if (InCallUtils.isEcholocateEnabled("UI") && call != null) {
                InCallUtils.sendEcholocateUIState(call.getState());
            }
            // The status bar is hidden while a call rings.
            if (this.mInCallActivity != null) {
                this.mInCallActivity.setStatusBar(false);
            }
            Log.i(this, "onIncomingCall end " + oldState + " -> " + newState, true);
        }
    }

    /**
     * Adds the call to the list first, then clears the bound-and-waiting flag so the state comes
     * from the real call, then attaches mCallCallback for later details changes.
     */
    public void onCallAdded(android.telecom.Call call) {
        this.mCallList.onCallAdded(call);
        setBoundAndWaitingForOutgoingCall(false, null);
        call.registerCallback(this.mCallCallback);
        if (InCallUIFeature.hasFeature("multiend_point")) {
            RemoteCallUtils.updateRemoteCallUI();
        }
    }

    /**
     * Removal and detach mirror onCallAdded.
     */
    public void onCallRemoved(android.telecom.Call call) {
        this.mCallList.onCallRemoved(call);
        call.unregisterCallback(this.mCallCallback);
    }

    /**
     * Forwards the telecom flag to every registered CanAddCallListener.
     */
    public void onCanAddCallChanged(boolean canAddCall) {
        for (CanAddCallListener listener : this.mCanAddCallListeners) {
            listener.onCanAddCallChanged(canAddCall);
        }
    }

    /**
     * Video calls pass every message to VideoCallManager. For voice, an answered-call message
     * starts the answer animation when the ringing UI has focus, the cover is open, the screen is
     * on and no answer animation is running. With a popup service it only pokes user activity.
     */
    public void onReceivedMessageFromTelecom(String key, String msg) {
        Log.d(this, "onReceivedMessageFromTelecom: " + msg);
        if (CallTypeUtils.isVideoCall()) {
            VideoCallManager.getInstance().onReceivedMessageFromTelecom(msg);
            return;
        }
        if ("onIncomingCallAnswered".equals(msg) && hasInCallUiFocus() && !AccessoryEventHandler.getInstance().isCoverClosed() && SystemServiceUtils.isScreenOn()) {
            AnswerUi answerUi = UiAdapter.getInstance().getAnswerUi();
            if (answerUi != null && !answerUi.isAnswerAnimationRunning()) {
                if (isActivityStarted() && this.mInCallActivity.getAnimationCenter() != null) {
                    SystemServiceUtils.boostCPU(this.mContext);
                    this.mInCallActivity.getAnimationCenter().animateForAnswer(0);
                }
                return;
            }
        }
        if ("onIncomingCallAnswered".equals(msg) && this.mCallPopupService != null) {
            SystemServiceUtils.pokeUserActivity(this.mContext);
        }
    }

    /**
     * Each add method below rejects null with NullPointerException through Preconditions, except
     * addInCallUiListener. Each remove method except removeInCallUiListener ignores null.
     */
    public void addContentViewChangeListener(ContentViewChangeListener listener) {
        Preconditions.checkNotNull(listener);
        this.mContentViewChangeListener.add(listener);
    }

    public void removeContentViewChangeListener(ContentViewChangeListener listener) {
        if (listener != null) {
            this.mContentViewChangeListener.remove(listener);
        }
    }

    public void addDetailsListener(InCallDetailsListener listener) {
        Preconditions.checkNotNull(listener);
        if (!this.mDetailsListeners.contains(listener)) {
            this.mDetailsListeners.add(listener);
        }
    }

    public void removeDetailsListener(InCallDetailsListener listener) {
        if (listener != null) {
            this.mDetailsListeners.remove(listener);
        }
    }

    public void addCanAddCallListener(CanAddCallListener listener) {
        Preconditions.checkNotNull(listener);
        this.mCanAddCallListeners.add(listener);
    }

    public void removeCanAddCallListener(CanAddCallListener listener) {
        if (listener != null) {
            this.mCanAddCallListeners.remove(listener);
        }
    }

    /**
     * A new event listener is told the current full-screen mode at once.
     */
    public void addInCallEventListener(InCallEventListener listener) {
        Preconditions.checkNotNull(listener);
        if (!this.mInCallEventListeners.contains(listener)) {
            this.mInCallEventListeners.add(listener);
            listener.onFullscreenModeChanged(this.mIsFullScreen);
        }
    }

    public void removeInCallEventListener(InCallEventListener listener) {
        if (listener != null) {
            this.mInCallEventListeners.remove(listener);
        }
    }

    public void addInCallUiListener(InCallUiListener listener) {
        this.mInCallUiListeners.add(listener);
    }

    public boolean removeInCallUiListener(InCallUiListener listener) {
        return this.mInCallUiListeners.remove(listener);
    }

    public void addOrientationListener(InCallOrientationListener listener) {
        Preconditions.checkNotNull(listener);
        this.mOrientationListeners.add(listener);
    }

    public void removeOrientationListener(InCallOrientationListener listener) {
        if (listener != null) {
            this.mOrientationListeners.remove(listener);
        }
    }

    public void addIncomingCallListener(IncomingCallListener listener) {
        addIncomingCallListener(listener, true);
    }

    /**
     * BikeModeController may take the listener over. Otherwise a new listener is added once; if a
     * call is already ringing with a started activity and emitForScreenOn is true, it receives
     * onIncomingCall(INCOMING, INCOMING, call) to catch up.
     */
    public void addIncomingCallListener(IncomingCallListener listener, boolean emitForScreenOn) {
        Preconditions.checkNotNull(listener);
        if ((this.mBikeModeController == null || !this.mBikeModeController.addIncomingCallListenerComsumed(this.mIncomingCallListeners, listener)) && !this.mIncomingCallListeners.contains(listener)) {
            this.mIncomingCallListeners.add(listener);
            if (this.mInCallState == InCallState.INCOMING && isActivityStarted() && emitForScreenOn) {
                Call call = CallList.getInstance().getIncomingCall();
                if (call != null) {
                    listener.onIncomingCall(this.mInCallState, this.mInCallState, call);
                }
            }
        }
    }

    public void removeIncomingCallListener(IncomingCallListener listener) {
        if (listener != null) {
            this.mIncomingCallListeners.remove(listener);
        }
    }

    public void addListener(InCallStateListener listener) {
        addListener(listener, true);
    }

    /**
     * A new listener receives a catch-up onStateChange(state, state, list) when the activity is
     * started, the state is not INCOMING and emitForScreenOn is true. INCOMING is replayed by
     * addIncomingCallListener instead, and the replay is skipped while the UI is locked.
     */
    public void addListener(InCallStateListener listener, boolean emitForScreenOn) {
        Preconditions.checkNotNull(listener);
        if (!this.mListeners.contains(listener)) {
            this.mListeners.add(listener);
            if (this.mInCallState != InCallState.INCOMING && isActivityStarted() && emitForScreenOn) {
                if (InCallApp.getInstance().isLocked()) {
                    Log.i(this, "addListener: Skip onStateChange during UI Locked", true);
                } else {
                    listener.onStateChange(this.mInCallState, this.mInCallState, CallList.getInstance());
                }
            }
        }
    }

    /**
     * Same as addListener with replay, but inserted at index 0, so it is notified before every
     * existing state listener.
     */
    public void addListenerToFirst(InCallStateListener listener) {
        Preconditions.checkNotNull(listener);
        if (!this.mListeners.contains(listener)) {
            this.mListeners.add(0, listener);
            if (this.mInCallState != InCallState.INCOMING && isActivityStarted()) {
                if (InCallApp.getInstance().isLocked()) {
                    Log.i(this, "addListenerToFirst: Skip onStateChange during UI Locked", true);
                } else {
                    listener.onStateChange(this.mInCallState, this.mInCallState, CallList.getInstance());
                }
            }
        }
    }

    public void removeListener(InCallStateListener listener) {
        if (listener != null) {
            this.mListeners.remove(listener);
        }
    }

    /**
     * Manager-tier variant; these listeners are always called after the mListeners tier.
     */
    public void addListenerOfManager(InCallStateListener listener) {
        Preconditions.checkNotNull(listener);
        if (!this.mListenersOfManager.contains(listener)) {
            this.mListenersOfManager.add(listener);
            if (this.mInCallState != InCallState.INCOMING && isActivityStarted()) {
                if (InCallApp.getInstance().isLocked()) {
                    Log.i(this, "addListenerOfManager: Skip onStateChange during UI Locked", true);
                } else {
                    listener.onStateChange(this.mInCallState, this.mInCallState, CallList.getInstance());
                }
            }
        }
    }

    public void removeListenerOfManager(InCallStateListener listener) {
        if (listener != null) {
            this.mListenersOfManager.remove(listener);
        }
    }

    /**
     * Re-sends the current state to both tiers with old equal to new, without recomputing it.
     * Unlike onCallListChange, it does not check the UI lock.
     */
    public void refreshListeners() {
        for (InCallStateListener listener : this.mListeners) {
            Log.d(this, "Notify " + listener + " of state " + this.mInCallState.toString());
            listener.onStateChange(this.mInCallState, this.mInCallState, getCallList());
        }
        for (InCallStateListener listener : this.mListenersOfManager) {
            Log.d(this, "Notify " + listener + " of state " + this.mInCallState.toString());
            listener.onStateChange(this.mInCallState, this.mInCallState, getCallList());
        }
    }

    public void addEmergencyModeListener(EmergencyModeListener listener) {
        Preconditions.checkNotNull(listener);
        this.mEmergencyModeListener.add(listener);
    }

    public void removeEmergencyModeListener(EmergencyModeListener listener) {
        if (listener != null) {
            this.mEmergencyModeListener.remove(listener);
        }
    }

    public void addOnehandModeListener(OnehandModeListener listener) {
        Preconditions.checkNotNull(listener);
        this.mOnehandModeListener.add(listener);
    }

    public void removeOnehandModeListener(OnehandModeListener listener) {
        if (listener != null) {
            this.mOnehandModeListener.remove(listener);
        }
    }

    public void addOnehandAnyScreenOnListener(OnehandAnyScreenOnListener listener) {
        Preconditions.checkNotNull(listener);
        this.mOnehandAnyScreenOnListener.add(listener);
    }

    public void removeOnehandAnyScreenOnListener(OnehandAnyScreenOnListener listener) {
        if (listener != null) {
            this.mOnehandAnyScreenOnListener.remove(listener);
        }
    }

    public void addMobileKeyboardListener(MobileKeyboardListener listener) {
        Preconditions.checkNotNull(listener);
        this.mMobileKeyboardListener.add(listener);
    }

    public void removeMobileKeyboardListener(MobileKeyboardListener listener) {
        if (listener != null) {
            this.mMobileKeyboardListener.remove(listener);
        }
    }

    public void onMobileKeyboardChanged() {
        Log.d(this, "onMobileKeyboardChanged()", true);
        for (MobileKeyboardListener listener : this.mMobileKeyboardListener) {
            listener.onMobileKeyboardChanged();
        }
    }

    /**
     * Notifies the listeners; with the cover closed it then applies the cover state again and
     * brings the UI forward.
     */
    public void onEmergencyModeChange(int iEmergencyMode) {
        Log.d(this, "onEmergencyModeChange(" + iEmergencyMode + ")...", true);
        for (EmergencyModeListener listener : this.mEmergencyModeListener) {
            listener.onEmergencyModeChange(iEmergencyMode);
        }
        if (this.mAccessoryEventHandler != null && this.mAccessoryEventHandler.isCoverClosed()) {
            onCoverStateChanged(true);
            bringToForeground(false);
        }
    }

    public void onOnehandModeChanged() {
        Log.d(this, "onOnehandModeChanged()", true);
        for (OnehandModeListener listener : this.mOnehandModeListener) {
            listener.onOnehandModeChanged();
        }
    }

    public void onOnehandAnyScreenOnChanged() {
        Log.d(this, "onOnehandAnyScreenOnChanged() : " + InCallUISystemDB.getOneHandAnyScreenEnabled(), true);
        for (OnehandAnyScreenOnListener listener : this.mOnehandAnyScreenOnListener) {
            listener.onOnehandAnyScreenOnChanged();
        }
    }

    public void addConfigurationListener(ConfigurationListener listener) {
        Preconditions.checkNotNull(listener);
        this.mConfigurationListener.add(listener);
    }

    public void removeConfigurationListener(ConfigurationListener listener) {
        if (listener != null) {
            this.mConfigurationListener.remove(listener);
        }
    }

    public void onConfigurationChange(int orientation) {
        Log.d(this, "onConfigurationChange: orientation= " + orientation);
        for (ConfigurationListener listener : this.mConfigurationListener) {
            listener.onConfigurationChanged(orientation);
        }
    }

    public void addUpdateContactListener(UpdateContactListener listener) {
        Preconditions.checkNotNull(listener);
        this.mUpdateContactListener.add(listener);
    }

    public void removeUpdateContactListener(UpdateContactListener listener) {
        if (listener != null) {
            this.mUpdateContactListener.remove(listener);
        }
    }

    /**
     * Re-runs contact lookup for the displayed call when its entry is missing or its last query
     * finished; a lookup still in progress is left alone. Listeners are told once the forced
     * lookup has started, not when it completes.
     */
    public void updateContactInfo() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(this.mContext).getInfo(call.getId());
            if (contactCache == null || contactCache.queryCompleted) {
                Log.d(this, "updateContactInfo()");
                startContactInfoSearch(call, true);
                for (UpdateContactListener listener : this.mUpdateContactListener) {
                    listener.onContactChanged();
                }
            }
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        setFullScreen(isFullScreen, false);
    }

    /**
     * Full screen is forced off when VideoCallControl reports it unavailable. Listeners hear only
     * real changes.
     */
    public void setFullScreen(boolean isFullScreen, boolean override) {
        if (!VideoCallControl.isAvailableFullScreenMode()) {
            isFullScreen = false;
            VideoCallLog.fullscreen("setFullScreen FullScreenMode is unavailable");
        }
        if (this.mIsFullScreen != isFullScreen) {
            VideoCallLog.fullscreen("InCallPresenter - setFullScreen : " + isFullScreen);
            this.mIsFullScreen = isFullScreen;
            notifyFullscreenModeChange(this.mIsFullScreen);
        }
    }

    public boolean isFullscreen() {
        return this.mIsFullScreen;
    }

    public void clearFullscreen() {
        setFullScreen(false);
    }

    /**
     * Sets the state directly, bypassing startOrFinishUi and the listeners.
     */
    public void setInCallState(InCallState state) {
        this.mInCallState = state;
    }

    /**
     * Reports INCOMING whenever BikeModeController claims the state, whatever mInCallState holds.
     */
    public InCallState getInCallState() {
        return (this.mBikeModeController == null || !this.mBikeModeController.getInCallStateConsumed()) ? this.mInCallState : InCallState.INCOMING;
    }

    public boolean isBoundAndWaitingForOutgoingCall() {
        return this.mBoundAndWaitingForOutgoingCall;
    }

    /**
     * Binding while NO_CALLS moves the state straight to OUTGOING, so the UI does not close before
     * telecom adds the call. Clearing the flag leaves the state as it is.
     */
    public void setBoundAndWaitingForOutgoingCall(boolean isBound, PhoneAccountHandle phoneAccountHandle) {
        Log.i(this, "setBoundAndWaitingForOutgoingCall: " + isBound);
        this.mBoundAndWaitingForOutgoingCall = isBound;
        this.mPendingPhoneAccountHandle = phoneAccountHandle;
        if (isBound && this.mInCallState == InCallState.NO_CALLS) {
            this.mInCallState = InCallState.OUTGOING;
        }
    }

    /**
     * True only for a held activity that is neither finishing nor destroyed. The catch returns
     * false if a NullPointerException occurs, such as when the field is cleared between the
     * checks.
     */
    public boolean isActivityStarted() {
        try {
            return this.mInCallActivity != null && !this.mInCallActivity.isDestroyed() && !this.mInCallActivity.isFinishing();
        } catch (NullPointerException e) {
            Log.i(this, "isActivityStarted - mInCallActivity = null", true);
            return false;
        }
    }

    /**
     * Visible requires a started activity. hasInCallUiFocus is stricter, and bringToForeground
     * relies on it.
     */
    public boolean isShowingInCallUi() {
        return isActivityStarted() && this.mInCallActivity.isVisible();
    }

    public boolean hasInCallUiFocus() {
        return isActivityStarted() && this.mInCallActivity.hasWindowFocus();
    }

    public boolean isActivityPreviouslyStarted() {
        return this.mIsActivityPreviouslyStarted;
    }

    public boolean getCallCardFragmentVisible() {
        return this.mInCallActivity != null && this.mInCallActivity.getCallCardFragment() != null && this.mInCallActivity.getCallCardFragment().isVisible();
    }

    public boolean isDialpadVisible() {
        InCallActivity inCallActivity = getActivity();
        return inCallActivity != null ? inCallActivity.isDialpadVisible() : false;
    }

    /**
     * Called as the activity shows or hides. EXTRA_FIRST_TIME_SHOWN is computed before
     * mIsActivityPreviouslyStarted flips, so only the first showing sends true. On hiding, the
     * configuration-change snapshot is taken before the listeners are told.
     */
    public void onUiShowing(boolean showing) {
        if (this.mStatusBarNotifier != null) {
            this.mStatusBarNotifier.updateNotification(this.mInCallState, this.mCallList);
        }
        if (this.mProximitySensor != null) {
            this.mProximitySensor.onInCallShowing(showing);
        }
        Intent intent = InCallUiBroadcasts.getUiShowingIntent(this.mContext);
        if (intent != null) {
            intent.putExtra(EXTRA_FIRST_TIME_SHOWN, !this.mIsActivityPreviouslyStarted);
            if (showing) {
                Log.d(this, "Sending sticky broadcast: ", intent);
                this.mContext.sendStickyBroadcast(intent);
            } else {
                Log.d(this, "Removing sticky broadcast: ", intent);
                this.mContext.removeStickyBroadcast(intent);
            }
        }
        if (showing) {
            this.mIsActivityPreviouslyStarted = true;
        } else {
            updateIsChangingConfigurations();
        }
        for (InCallUiListener listener : this.mInCallUiListeners) {
            listener.onUiShowing(showing);
        }
    }

    /**
     * Forwards to the answer-memo controller only for calls that were answered automatically.
     */
    void onActivityStarted() {
        Log.d(this, "onActivityStarted");
        if (InCallUIFeature.hasFeature("automatic_answering_machine") && AnswerMemoUtils.isAutoAnswered()) {
            getAnswerMemoController().onActivityStarted();
        }
    }

    void onActivityStopped() {
        Log.d(this, "onActivityStopped");
    }

    /**
     * Does nothing if a release is already pending, so the first lock sets the 5000 ms deadline.
     */
    public void sendUiLockReleasedEvent() {
        if (!this.mHandler.hasMessages(EVENT_UI_LOCK_RELEASED)) {
            Log.d(this, "sendUiLockReleasedEvent", true);
            this.mHandler.sendEmptyMessageDelayed(EVENT_UI_LOCK_RELEASED, 5000);
        }
    }

    public void removeUiLockReleasedEvent() {
        if (this.mHandler.hasMessages(EVENT_UI_LOCK_RELEASED)) {
            Log.d(this, "removeUiLockReleasedEvent", true);
            this.mHandler.removeMessages(EVENT_UI_LOCK_RELEASED);
        }
    }

    /**
     * Keeps the earliest pending update: if one is queued, the new delay is ignored.
     */
    public void sendCallListChangedEvent(int delay) {
        if (!this.mHandler.hasMessages(EVENT_CALL_LIST_CHANGED)) {
            Log.d(this, "sendCallListChangedEvent(" + delay + ")", true);
            this.mHandler.sendEmptyMessageDelayed(EVENT_CALL_LIST_CHANGED, delay);
        }
    }

    /**
     * Replaces any pending delayed update with one that runs at once.
     */
    public void sendCallListChangedEvent() {
        if (this.mHandler.hasMessages(EVENT_CALL_LIST_CHANGED)) {
            this.mHandler.removeMessages(EVENT_CALL_LIST_CHANGED);
        }
        Log.d(this, "sendCallListChangedEvent", true);
        this.mHandler.sendEmptyMessage(EVENT_CALL_LIST_CHANGED);
    }

    /**
     * Coalesces details changes: at most one message is queued, and the displayed call is read
     * when it is handled.
     */
    public void sendCallDetailChangedEvent() {
        if (!this.mHandler.hasMessages(EVENT_CALL_DETAIL_CHANGED)) {
            Log.d(this, "sendCallDetailChangedEvent", true);
            this.mHandler.sendEmptyMessage(EVENT_CALL_DETAIL_CHANGED);
        }
    }

    /**
     * Only one reminder can be queued; a second intent within 1500 ms is dropped.
     */
    public void launchReminderActivityWithDelay(Intent reminderIntent) {
        if (!this.mHandler.hasMessages(LAUNCH_REMINDER_ACTIVITY)) {
            Message msg = Message.obtain();
            msg.what = LAUNCH_REMINDER_ACTIVITY;
            msg.obj = reminderIntent;
            this.mHandler.sendMessageDelayed(msg, 1500);
        }
    }

    /**
     * Created lazily under the instance lock, with the context held at that moment.
     */
    public InCallCameraManager getInCallCameraManager() {
        synchronized (this) {
            if (this.mInCallCameraManager == null) {
                this.mInCallCameraManager = new InCallCameraManager(this.mContext);
            }
            return this.mInCallCameraManager;
        }
    }

    /**
     * Ignores null calls and calls that InCallUtils.canUpdateDetailsChanged rejects.
     */
    private void onCallDetailChange(Call call) {
        if (call != null && InCallUtils.canUpdateDetailsChanged(call.getTelecomCall())) {
            this.mUpdateUtil.update(call.getTelecomCall());
        }
    }

    @Override
    public void onSideSyncCallForwardStateChanged(boolean isCallForwarded) {
    }

    /**
     * Undocking with a ringing video call relaunches the activity; if the activity cannot be
     * found, the failure is logged.
     */
    @Override
    public void onHmtStateChanged(boolean isDocked) {
        Log.i(this, "onHmtStateChanged isDocked : " + isDocked, true);
        if (!isDocked) {
            Log.i(this, "ACTION_HMT_DISCONNECTED hasIncomingCall : " + CallList.getInstance().hasIncomingCall() + ", isVideoCall : " + CallTypeUtils.isVideoCall(), true);
            if (CallList.getInstance().hasIncomingCall() && CallTypeUtils.isVideoCall()) {
                try {
                    Class<?> targetClass = getInstance().getTargetClass();
                    Intent inCallIntent = getInstance().getInCallIntent(false, false, targetClass);
                    InCallApp.getInstance().getApplicationContext().startActivity(inCallIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e(this, "startActivity() failed: " + e);
                }
            }
        }
    }

    /**
     * Applies cover open or close to the in-call UI, and does nothing with no calls. In the mode
     * reported by isTPhoneMode, the flag is forced false. A repeated state returns early. With a
     * started activity it adjusts the status bar, creates the cover view on the first close and
     * forwards the state. Without one, a close launches the activity, and updateActivity applies
     * the cover state on attach.
     */
    @Override
    public void onCoverStateChanged(boolean isClosed) {
        Log.i(this, "onCoverStateChanged: previous = " + this.mIsCoverClosed + ", current = " + isClosed, true);
        if (this.mInCallState == InCallState.NO_CALLS) {
            Log.d(this, "onCoverStateChanged: NO_CALLS", true);
        } else {
            if (this.mCallPopupService != null) {
                VoiceCallAppLogging.popupIncomingCall_coverClosed();
            } else if (CallTypeUtils.isVideoCall()) {
                VideoCallAppLogging.isCoverClosed(isClosed);
            } else {
                VoiceCallAppLogging.isCoverClosed(isClosed);
            }
            if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode() && (!CallTypeUtils.isVideoCall() || InCallUISystemDB.isTPhoneRelaxMode())) {
                Log.d(this, "onCoverStateChanged: tphone mode", true);
                this.mIsCoverClosed = false;
            } else if (this.mIsCoverClosed == isClosed) {
                Log.d(this, "onCoverStateChanged: mIsCoverClosed == isClosed", true);
                return;
            } else if (isActivityStarted()) {
                // Cover type 8 also recolors the status-bar indicator background on close.
                if (isClosed && this.mAccessoryEventHandler.getCoverType() == 8) {
                    ((SemStatusBarManager) this.mContext.getSystemService("sem_statusbar")).setIndicatorBgColor(this.mContext.getResources().getColor(R.color.sec_indicator_idle_call_bg_color));
                }
                if (isClosed) {
                    this.mInCallActivity.setStatusBar(false);
                } else if (CallList.getInstance().getIncomingCall() == null) {
                    this.mInCallActivity.setStatusBar(true);
                }
                if (isClosed && this.mCoverViewManager == null) {
                    Log.d(this, "onCoverStateChanged: create CoverView", true);
                    this.mCoverViewManager = new CoverViewManager(this.mInCallActivity);
                }
                if (this.mCoverViewManager != null) {
                    this.mCoverViewManager.onCoverStateChanged(isClosed);
                }
                // mIsCoverClosed is updated only with a started activity, so a close that could
                // not be applied is applied again later.
                this.mIsCoverClosed = isClosed;
            } else {
                Log.d(this, "onCoverStateChanged: can't start cover", true);
                if (isClosed) {
                    showInCall(false, false);
                }
            }
            if (InCallUIFeature.hasPutUpDownMotionFeature(this.mContext)) {
                if (isClosed) {
                    CallSContextMotion.startPutDownListening(this.mContext);
                } else {
                    CallSContextMotion.stopPutDownListening(this.mContext);
                }
            }
            if (isClosed && CallTypeUtils.isVideoCall()) {
                UiAdapter.getInstance().dismissInCallMenu();
            }
        }
    }

    /**
     * Drops the cover view and resets the flag, so the next close builds a new view. Motion
     * listening stops even when there was no cover view.
     */
    public void destroyCoverView() {
        if (this.mCoverViewManager != null) {
            this.mCoverViewManager.dismissView();
            this.mCoverViewManager = null;
        }
        this.mIsCoverClosed = false;
        CallSContextMotion.stopPutDownListening(this.mContext);
    }

    /**
     * A change-to-video request brings the UI forward, wakes the screen and collapses the
     * status-bar panels.
     */
    @Override
    public void onChangeToVideoRequest(Call call, int videoState) {
        Log.d(this, "onChangeToVideoRequest call = " + call + " video state = " + videoState);
        bringToForeground(false);
        SystemServiceUtils.forceWakeUpScreen();
        collapseStatusBarPanels();
    }

    @Override
    public void onDowngradeToAudioRequest(Call call, int videoState) {
        Log.d(this, "onDowngradeToAudioRequest call = " + call + " video state = " + videoState);
        // Each VoLTE UI variant reports the downgrade its own way. The first variant stores
        // message id 402 or 104 depending on whether the call's history had two-way video; the
        // default is a toast.
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (videoState == 0) {
                if (!CallTypeUtils.isBidirectionalVideo(call.getVideoModifyHistory())) {
                    call.setMessageVoiceFromVideo(402);
                } else {
                    call.setMessageVoiceFromVideo(104);
                }
            }
        } else if (InCallUIFeature.hasFeature("att_volte_ui")) {
            InCallUtils.displayToast(R.string.switch_rejected_by_mt_att);
        } else if (InCallUIFeature.hasFeature("mpcs_volte_ui")) {
            InCallUtils.displayToast(R.string.switched_to_voip_mt);
        } else if (InCallUIFeature.hasFeature("tmo_volte_ui")) {
            String name = null;
            ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache.getInstance(this.mContext).getInfo(call.getId());
            if (contactCache != null) {
                name = contactCache.namePrimary;
            }
            if (name == null) {
                name = "Caller";
            }
            // Replaces the literal '%s' with the cached primary name, or with 'Caller' when none
            // is cached.
            InCallUtils.displayToast(this.mContext.getString(R.string.switched_to_voip_mt_att_tmo).replace("%s", name));
        } else {
            InCallUtils.displayToast(R.string.switched_to_voip_mt);
        }
        collapseStatusBarPanels();
    }

    @Override
    public void onDowngradeToAudio(Call call) {
        Log.d(this, "onDowngradeToAudio call = " + call);
    }

    @Override
    public void onUpgradeToVideoRequest(Call call, int videoState) {
        Log.d(this, "onUpgradeToVideoRequest call = " + call + " video state = " + videoState);
        bringToForeground(false);
        SystemServiceUtils.forceWakeUpScreen();
        collapseStatusBarPanels();
    }

    @Override
    public void onUpgradeToVideo(Call call) {
    }

    @Override
    public void onUpgradeToVideoSuccess(Call call) {
        Log.d(this, "onUpgradeToVideoSuccess call = " + call);
        // A successful upgrade to video turns extra volume off.
        SoundEffect.turnOnExtraVol(false);
    }

    @Override
    public void onUpgradeToVideoFail(int notificationMessageId, Call call) {
        Log.d(this, "onUpgradeToVideoFail call = " + call + " status = " + notificationMessageId);
        InCallSharedData.getInstance().nodifyForceUpdateButtons();
    }

    public void onContentViewChanged(Point visibleCoordinate) {
        Log.d(this, "onContentViewChanged()", true);
        for (ContentViewChangeListener listener : this.mContentViewChangeListener) {
            listener.onContentViewChanged(visibleCoordinate);
        }
    }

    /**
     * The accessibility event is posted only by a foreground activity.
     */
    protected void postAccessibilityEventForUpdateScreen() {
        Log.d(this, "postAccessibilityEventForUpdateScreen");
        if (getActivity() != null) {
            InCallActivity inCallActivity = getActivity();
            if (inCallActivity.isForegroundActivity()) {
                inCallActivity.postAccessibilityEventForUpdateScreen();
            }
        }
    }

    /**
     * Shows the call card and ends the reveal on the activity's own fragment manager rather than
     * the one passed in.
     */
    @Override
    public void onCircularRevealComplete(FragmentManager fragmentManager) {
        if (this.mInCallActivity != null) {
            this.mInCallActivity.showCallCardFragment(true);
            CircularRevealFragment.endCircularReveal(this.mInCallActivity.getFragmentManager());
        }
    }

    public void maybeStartRevealAnimation(Intent intent) {
    }

    public CallList getCallList() {
        return this.mCallList;
    }

    public Bundle getInCallActivityOptions() {
        return getInCallActivityOptions(null);
    }

    /**
     * Centers a fixed-size window on the default display for desktop mode. The size depends on the
     * call type; voice and QCIF video add the caption height to their height, HD and VGA do not.
     * Example: a 1920x1080 screen and a 400x700 window give bounds (760,190)-(1160,890).
     */
    public Bundle getInCallActivityOptions(ActivityOptions options) {
        int height;
        int width;
        if (options == null) {
            options = ActivityOptions.makeBasic();
        }
        int status_bar_height = 0;
        DesktopModeManager.getInstance();
        if (DesktopModeManager.isDesktopMode()) {
            status_bar_height = (int) this.mContext.getResources().getDimension(R.dimen.dex_mode_decor_caption_view_height);
        }
        if (CallTypeUtils.isVoiceCall()) {
            height = ((int) this.mContext.getResources().getDimension(R.dimen.dex_mode_voice_call_default_height)) + status_bar_height;
            width = (int) this.mContext.getResources().getDimension(R.dimen.dex_mode_voice_call_default_width);
        } else if (VideoCallUtils.isHD()) {
            height = (int) this.mContext.getResources().getDimension(R.dimen.dex_mode_video_call_ps_hd_default_height);
            width = (int) this.mContext.getResources().getDimension(R.dimen.dex_mode_video_call_ps_hd_default_width);
        } else if (VideoCallUtils.isQCIF()) {
            height = ((int) this.mContext.getResources().getDimension(R.dimen.dex_mode_video_call_default_height)) + status_bar_height;
            width = (int) this.mContext.getResources().getDimension(R.dimen.dex_mode_video_call_default_width);
        } else {
            height = (int) this.mContext.getResources().getDimension(R.dimen.dex_mode_video_call_ps_vga_default_height);
            width = (int) this.mContext.getResources().getDimension(R.dimen.dex_mode_video_call_ps_vga_default_width);
        }
        Point screenSize = new Point();
        ((WindowManager) this.mContext.getSystemService("window")).getDefaultDisplay().getSize(screenSize);
        int posX = (screenSize.x - width) / 2;
        int posY = (screenSize.y - height) / 2;
        Log.i(this, "getInCallActivityOptions posX = " + posX + ", posY = " + posY + ", w = " + width + ", h = " + height, true);
        options.setLaunchBounds(new Rect(posX, posY, posX + width, posY + height));
        return options.toBundle();
    }

    /**
     * Enabling the timeout clears FLAG_KEEP_SCREEN_ON, and disabling it adds the flag. Does
     * nothing without an activity.
     */
    public void enableScreenTimeout(boolean isEnable) {
        Log.v(this, "enableScreenTimeout: value=" + isEnable);
        if (this.mInCallActivity == null) {
            Log.e(this, "enableScreenTimeout: mInCallActivity is null.");
            return;
        }
        Window window = this.mInCallActivity.getWindow();
        if (isEnable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Fetched once from the activity's application context and reused. The panels are collapsed
     * only outside desktop mode.
     */
    private void collapseStatusBarPanels() {
        if (this.mStatusBarManager == null && getActivity() != null) {
            this.mStatusBarManager = (SemStatusBarManager) getActivity().getApplicationContext().getSystemService("sem_statusbar");
        }
        if (!DesktopModeManager.isDesktopMode() && this.mStatusBarManager != null) {
            this.mStatusBarManager.collapsePanels();
        }
    }

    public void updatePhotoringState() {
        if (this.mInCallActivity != null) {
            this.mInCallActivity.updatePhotoringState(this.mPhotoringState, this.mPhotoringBlocked);
        }
    }

    /**
     * Stores the state, the blocked flag and the content path, then pushes the first two to the
     * activity if there is one. The path must be a String or null, otherwise the cast throws
     * ClassCastException.
     */
    public void updatePhotoringState(PhotoringUtil.PhotoringMTState state, int blocked, Object path) {
        android.util.Log.d("InCallPresenter", "updatePhotoringState state : " + state);
        this.mPhotoringState = state;
        this.mPhotoringBlocked = blocked;
        this.mPhotoringContentPath = (String) path;
        android.util.Log.d("InCallPresenter", "updatePhotoringState state - " + this.mPhotoringState + " - path : " + this.mPhotoringContentPath);
        if (this.mInCallActivity != null) {
            this.mInCallActivity.updatePhotoringState(this.mPhotoringState, this.mPhotoringBlocked);
        }
    }

    public int getPhotoringBlocked() {
        return this.mPhotoringBlocked;
    }

    public String getPhotoringContentPath() {
        return this.mPhotoringContentPath;
    }

    public CoverScreen getCoverScreen() {
        if (this.mCoverViewManager != null) {
            return this.mCoverViewManager.getCoverScreen();
        }
        return null;
    }

    public CoverViewManager getCoverViewManager() {
        return this.mCoverViewManager;
    }

    public ProximitySensor getProximitySensor() {
        return this.mProximitySensor;
    }

    /**
     * Call key handling. A ringing call is answered through the answer UI, the popup service or
     * telecom. Otherwise the active call is merged or swapped, checking capability bits 4 then 8,
     * or else a held call with capability bit 1 is unheld. Always returns true, so the key is
     * consumed even when nothing applies.
     */
    public boolean handleCallKey() {
        Log.v(this, "handleCallKey");
        CallList callList = CallList.getInstance();
        Call incomingCall = callList.getIncomingCall();
        if (incomingCall != null) {
            Log.v(this, "incomingCall: " + incomingCall);
            // A visible roaming guard dialog takes the key without answering.
            if (InCallUIFeature.hasFeature("roaming_enhancement") && InCallUIExtensionManager.getInstance().isCallRoamingGuardDialogShowing()) {
                return true;
            }
            AnswerUi answerUi = UiAdapter.getInstance().getAnswerUi();
            if (answerUi != null) {
                Log.v(this, "handleCallKey : onAnswerWithWaitingCheck");
                if (answerUi.isAlreadyAnimationProcessing()) {
                    Log.i(this, "Skip handleCallKey when answer animation is running", true);
                } else {
                    this.mAnswerPresenter.onAnswerWithWaitingCheck(CallTypeUtils.getVideoState(incomingCall));
                }
            } else if (this.mCallPopupService != null) {
                Log.v(this, "handleCallKey - mCallPopupService : onAnswerWithWaitingCheck");
                this.mCallPopupService.onAnswerWithWaitingCheck();
            } else {
                Log.v(this, "handleCallKey : answerCall");
                TelecomAdapter.getInstance().answerCall(incomingCall);
            }
        } else {
            Call activeCall = callList.getActiveCall();
            if (activeCall != null) {
                boolean canMerge = activeCall.can(4);
                boolean canSwap = activeCall.can(8);
                Log.v(this, "activeCall: " + activeCall + ", canMerge: " + canMerge + ", canSwap: " + canSwap);
                if (canMerge) {
                    TelecomAdapter.getInstance().merge(activeCall.getId());
                    return true;
                } else if (canSwap) {
                    TelecomAdapter.getInstance().swap(activeCall.getId());
                    return true;
                }
            }
            Call call = callList.getBackgroundCall();
            if (call != null) {
                boolean canHold = call.can(1);
                Log.v(this, "heldCall: " + call + ", canHold: " + canHold);
                if (call.getState() == Call.State.ONHOLD && canHold) {
                    TelecomAdapter.getInstance().unholdCall(call.getId());
                }
            }
        }
        return true;
    }

    /**
     * A null list means the presenter has been cleaned up, so only stale notifications are
     * cleared.
     */
    public void declineIncomingCall(Context context) {
        if (this.mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call incomingCall = this.mCallList.getIncomingCall();
        if (incomingCall != null) {
            TelecomAdapter.getInstance().rejectCall(incomingCall.getId(), false, null);
        }
    }

    /**
     * Answers with the given video state and brings up the activity.
     */
    public void answerIncomingCall(Context context, int videoState) {
        if (this.mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call incomingCall = this.mCallList.getIncomingCall();
        if (incomingCall != null) {
            TelecomAdapter.getInstance().answerCall(incomingCall.getId(), videoState);
            showInCall(false, false);
        }
    }

    /**
     * Responds to a pending upgrade with the requested profile. The session modification state is
     * reset to 0 even when the call has no video call object.
     */
    public void acceptUpgradeRequest(int videoState, Context context) {
        Log.d(this, " acceptUpgradeRequest videoState " + videoState);
        if (this.mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            Log.e(this, " acceptUpgradeRequest mCallList is empty so returning");
            return;
        }
        Call call = this.mCallList.getVideoUpgradeRequestCall();
        if (call != null) {
            VideoProfile responseProfile = new VideoProfile(videoState);
            if (call.getVideoCall() != null) {
                call.getVideoCall().sendSessionModifyResponse(responseProfile);
            }
            call.setSessionModificationState(0);
        }
    }

    void declineUpgradeRequest() {
        declineUpgradeRequest(this.mInCallActivity != null ? this.mInCallActivity : this.mContext);
    }

    /**
     * Declining sends a profile with video state 0, which is audio only.
     */
    public void declineUpgradeRequest(Context context) {
        if (this.mCallList == null) {
            StatusBarNotifier.clearAllCallNotifications(context);
            return;
        }
        Call call = this.mCallList.getVideoUpgradeRequestCall();
        if (call != null) {
            VideoProfile responseProfile = new VideoProfile(0);
            if (call.getVideoCall() != null) {
                call.getVideoCall().sendSessionModifyResponse(responseProfile);
            }
            call.setSessionModificationState(0);
        }
    }

    /**
     * Records the cancellation for attemptFinishActivity and disconnects the call that is waiting
     * for an account.
     */
    public void cancelAccountSelection() {
        this.mAccountSelectionCancelled = true;
        if (this.mCallList != null) {
            Call outgoingCall = this.mCallList.getWaitingForAccountCall();
            if (outgoingCall != null) {
                TelecomAdapter.getInstance().disconnectCall(outgoingCall.getId());
                if (InCallUIFeature.hasFeature("bike_mode")) {
                    BikeModeUtils.setIsBMOutCallHandled(1);
                }
            }
        }
    }

    public void notifySecondaryCallerInfoVisibilityChanged(boolean isVisible, int delayMillis) {
        for (InCallEventListener listener : this.mInCallEventListeners) {
            listener.onSecondaryCallerInfoVisibilityChanged(isVisible, delayMillis);
        }
    }

    public void notifyFullscreenModeChange(boolean isFullscreenMode) {
        for (InCallEventListener listener : this.mInCallEventListeners) {
            listener.onFullscreenModeChanged(isFullscreenMode);
        }
    }

    /**
     * Starts contact lookup for a call once. Without force, a call whose query has started or
     * whose cache entry is complete is skipped; with force, findInfoWithCache runs anyway.
     * Example: a second INCOMING update for the same call is skipped, while updateContactInfo
     * forces a fresh lookup.
     */
    public void startContactInfoSearch(Call call, boolean force) {
        if (call != null) {
            Log.d(this, "perf - startContactInfoSearch", true);
            if (!force && call.isQueryStarted()) {
                Log.d(this, "skip startContactInfoSearch", true);
                return;
            }
            ContactInfoCache cache = ContactInfoCache.getInstance(this.mContext);
            ContactInfoCache.ContactCacheEntry initialCacheEntry = cache.getInfo(call.getId());
            if (force || initialCacheEntry == null || !initialCacheEntry.queryCompleted) {
                if (force) {
                    cache.findInfoWithCache(call, false, new ContactInfoCallback());
                } else {
                    cache.findInfo(call, false, new ContactInfoCallback());
                }
                call.queryStarted();
                return;
            }
            Log.d(this, "skip startContactInfoSearch", true);
        }
    }

    public boolean isChangingConfigurations() {
        return this.mIsChangingConfigurations;
    }

    /**
     * Reset to false first, so it reads false when no activity is held.
     */
    void updateIsChangingConfigurations() {
        this.mIsChangingConfigurations = false;
        if (this.mInCallActivity != null) {
            this.mIsChangingConfigurations = this.mInCallActivity.isChangingConfigurations();
        }
        Log.v(this, "updateIsChangingConfigurations = " + this.mIsChangingConfigurations);
    }

    private void notifyVideoPauseController(boolean showing) {
        Log.e(this, "notifyVideoPauseController " + !this.mIsChangingConfigurations);
        if (!this.mIsChangingConfigurations) {
            VideoPauseController.getInstance().onUiShowing(showing);
        }
    }

    public void memoryFullAnswerMemoNotification() {
        this.mStatusBarNotifier.memoryFullAnswerMemoNotification();
    }

    public void showConferenceCallManager(boolean show) {
        if (this.mInCallActivity != null) {
            this.mInCallActivity.showConferenceCallManager(show);
        }
    }

    /**
     * Audio route 8 is CallAudioState.ROUTE_SPEAKER and 5 is ROUTE_WIRED_OR_EARPIECE. Speaker
     * toggles to earpiece or wired; any other route toggles to speaker.
     */
    public void toggleSpeakerphone() {
        int newAudioMode = getAudioMode() == 8 ? 5 : 8;
        setAudioMode(newAudioMode);
    }

    /**
     * Sets the notifier's block flag to the given value, then cancels the in-call notification.
     */
    public void forceCancelNotification(boolean forceCancel) {
        if (this.mStatusBarNotifier != null) {
            this.mStatusBarNotifier.setBlockToUpdate(forceCancel);
            this.mStatusBarNotifier.cancelInCall();
        }
    }

    public void cancelAndUpdateNotification() {
        if (this.mStatusBarNotifier != null) {
            this.mStatusBarNotifier.cancelInCall();
            this.mStatusBarNotifier.updateNotification(this.mInCallState, this.mCallList);
        }
    }

    public void updateRejectCallNotification(boolean ring) {
        if (this.mStatusBarNotifier != null) {
            this.mStatusBarNotifier.registerRejectCallNotification(ring);
        }
    }

    public void removeRejectCallNotification() {
        NotificationManager notificationManager = (NotificationManager) InCallApp.getInstance().getApplicationContext().getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(3);
        }
    }

    /**
     * Values other than 0 and 1 are ignored.
     */
    public void setPhotoringBlocked(int notification) {
        if (notification == 0 || notification == 1) {
            this.mPhotoringBlocked = notification;
        }
    }

    public void updateNotification() {
        if (this.mStatusBarNotifier != null) {
            this.mStatusBarNotifier.updateNotification(this.mInCallState, this.mCallList);
        }
    }

    public void updateNotification(boolean isFromMemoRecUpdate) {
        if (this.mStatusBarNotifier != null) {
            this.mStatusBarNotifier.updateNotification(this.mInCallState, this.mCallList, isFromMemoRecUpdate);
        }
    }

    public void setIsNeedAppUpdate(boolean isNeed) {
        this.mIsNeedAppUpdate = isNeed;
    }

    public boolean getIsNeedAppUpdate() {
        return this.mIsNeedAppUpdate;
    }

    public int getKnoxCustomDisabledItems() {
        return this.mKnoxCustomDisabledItems;
    }

    public AnswerPresenter getAnswerPresenter() {
        return this.mAnswerPresenter;
    }

    public AnswerMemoController getAnswerMemoController() {
        return this.mAnswerMemoController;
    }

    public BikeModeController getBikeModeController() {
        return this.mBikeModeController;
    }

    public BluetoothProfileManager getBluetoothProfileManager() {
        return this.mBluetoothProfileManager;
    }

    public TelecomManager getTelecomManager() {
        if (this.mTelecomManager == null) {
            this.mTelecomManager = (TelecomManager) this.mContext.getSystemService("telecom");
        }
        return this.mTelecomManager;
    }

    public TelephonyManager getTelephonyManager() {
        return this.mTelephonyManager;
    }

    public MaterialColorMapUtils.MaterialPalette getThemeColors() {
        return this.mThemeColors;
    }

    /**
     * Derives theme colors from the first call's account, or from the pending account before any
     * call exists. It then sets the status bar and task description: landscape layouts use the
     * fixed status-bar color, portrait uses the palette's secondary color. mCallList must be set.
     */
    public void setThemeColors() {
        this.mThemeColors = getColorsFromCall(this.mCallList.getFirstCall());
        if (this.mInCallActivity != null) {
            Resources resources = this.mInCallActivity.getResources();
            int color;
            if (resources.getBoolean(R.bool.is_layout_landscape)) {
                color = resources.getColor(R.color.statusbar_background_color);
            } else {
                color = this.mThemeColors.mSecondaryColor;
            }
            this.mInCallActivity.getWindow().setStatusBarColor(color);
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(resources.getString(R.string.notification_ongoing_call), null, color);
            this.mInCallActivity.setTaskDescription(description);
        }
    }

    private MaterialColorMapUtils.MaterialPalette getColorsFromCall(Call call) {
        return call == null ? getColorsFromPhoneAccountHandle(this.mPendingPhoneAccountHandle) : getColorsFromPhoneAccountHandle(call.getAccountHandle());
    }

    /**
     * Highlight color 0 is used when the handle, the telecom manager or the account is missing.
     */
    private MaterialColorMapUtils.MaterialPalette getColorsFromPhoneAccountHandle(PhoneAccountHandle phoneAccountHandle) {
        int highlightColor = 0;
        if (phoneAccountHandle != null) {
            TelecomManager telecomManager = getTelecomManager();
            if (telecomManager != null) {
                PhoneAccount account = telecomManager.getPhoneAccount(phoneAccountHandle);
                if (account != null) {
                    highlightColor = account.getHighlightColor();
                }
            }
        }
        return new InCallUIMaterialColorMapUtils(this.mContext.getResources()).calculatePrimaryAndSecondaryColor(highlightColor);
    }

    /**
     * Hangs up the outgoing call, or else the active or held one, if it is live. The state is set
     * to DISCONNECTING locally and pushed through onUpdate right after asking telecom, so the UI
     * reacts before telecom reports back.
     */
    public void hangUpOngoingCall(Context context) {
        if (this.mCallList == null) {
            if (this.mStatusBarNotifier == null) {
                StatusBarNotifier.clearAllCallNotifications(context);
            }
            return;
        }
        Call call = this.mCallList.getOutgoingCall();
        if (call == null) {
            call = this.mCallList.getActiveOrBackgroundCall();
        }
        if (call != null && CallList.getInstance().isLiveCall(call)) {
            Log.i(this, "hangUpOngoingCall: set DISCONNECTING");
            // Under the call-plus features, the plus flag records whether the call was still
            // DIALING when it was hung up.
            if (InCallUIFeature.hasFeature("ims_callplus") || InCallUIFeature.hasFeature("ims_crane")) {
                if (call.getState() == Call.State.DIALING) {
                    CallList.getInstance().setOutgoingCallPlusFlag(true);
                } else {
                    CallList.getInstance().setOutgoingCallPlusFlag(false);
                }
            }
            TelecomAdapter.getInstance().disconnectCall(call.getId());
            call.setState(Call.State.DISCONNECTING);
            this.mCallList.onUpdate(call);
        }
    }

    public void setCallPopupService(SecCallPopupService popupService) {
        this.mCallPopupService = popupService;
    }

    public SecCallPopupService getCallPopupService() {
        return this.mCallPopupService;
    }

    /**
     * Registering again while a receiver is held does nothing. Unregistering nulls the field, so
     * the next register creates a new receiver.
     */
    public void registerCallProtectResponseReceiver() {
        Log.d(this, "registerCallProtectResponseReceiver");
        if (this.mCallProtectResponseReceiver == null) {
            this.mCallProtectResponseReceiver = new CallProtectReceiver();
            this.mCallProtectResponseReceiver.register();
        }
    }

    public void unregisterCallProtectResponseReceiver() {
        Log.d(this, "unregisterCallProtectResponseReceiver");
        if (this.mCallProtectResponseReceiver != null) {
            this.mCallProtectResponseReceiver.unregister();
            this.mCallProtectResponseReceiver = null;
        }
    }

    /**
     * Notifies the RCS UI of the invitation action and refreshes the invitation state for the
     * active call.
     */
    @Override
    public void handleInvitation(boolean notify, Intent intent) {
        Log.d(this, "notify user make notification", true);
        Call activeCall = this.mCallList.getActiveCall();
        RcsShareUI.getInstance().notifyUser(this.mContext, intent.getAction());
        if (this.mInCallActivity != null) {
            this.mInCallActivity.getRcsInvitation().updateState(this.mContext, activeCall);
        }
    }

    public void sendLockScreenEvent() {
        sendLockScreenEvent(false);
    }

    /**
     * Sent only when the lock-screen-during-call setting is on, an activity is started and the
     * call list is off hook.
     */
    public void sendLockScreenEvent(boolean isPartial) {
        Log.i(this, "sendLockScreenEvent : " + isPartial);
        if (InCallUISystemDB.needToUseLockScreenDuringCall() && isActivityStarted() && CallList.getInstance().isOffhook()) {
            this.mInCallActivity.sendLockScreenEvent(isPartial);
        }
    }

    /**
     * Stops recording only when a recording is running and getRecordTime reports more than 1000.
     */
    public void stopRecord() {
        PhoneVoiceRecorderManager phoneRecorderMgr = getRecorderMgr();
        if (phoneRecorderMgr != null && phoneRecorderMgr.isRecording() && phoneRecorderMgr.getRecordTime() > 1000) {
            phoneRecorderMgr.stopRecord();
        }
    }

    public void setRecordMgr(PhoneVoiceRecorderManager manager) {
        this.mRecorderMgr = PhoneVoiceRecorderManager.getInstance();
    }

    public PhoneVoiceRecorderManager getRecorderMgr() {
        return PhoneVoiceRecorderManager.getInstance();
    }

    public void setAnsMemoRecordMgr(AnswerMemoRecorderManager manager) {
        this.mAnsMemoRecorderMgr = manager;
    }

    public AnswerMemoRecorderManager getAnsMemoRecorderMgr() {
        return this.mAnsMemoRecorderMgr;
    }

    public void setBlockToUpdateNotification(boolean block) {
        if (this.mStatusBarNotifier != null) {
            this.mStatusBarNotifier.setBlockToUpdate(block);
        }
    }

    @Override
    public void handleCshInfo(Intent intent) {
    }

    @Override
    public void handleError(int resultcode) {
    }

    @Override
    public void handleIncommingIMandFT(Intent intent) {
    }

    /**
     * Maps RCS action strings to call controls. Several actions have doubled-letter aliases that
     * behave the same. Nothing happens unless the RCS feature is on; hold acts on the active call
     * read on entry.
     */
    @Override
    public void handleRcsAction(String action) {
        Log.d(this, "handleRcsAction from Presenter :" + action, true);
        Call call = CallList.getInstance().getActiveCall();
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            if (action.equals("com.samsung.rcs.intent.action.CONTACTS")) {
                Intent intent = new Intent();
                intent.setClass(this.mContext, getClass());
                Intent contactIntent = new Intent();
                contactIntent.setClassName(InCallUIFeature.getContactsPackageName(), "com.sec.android.app.contacts.PhoneBookTopMenuActivity");
                intent.putExtra(EXTRA_INTENT, contactIntent);
                this.mContext.startActivity(intent);
            } else if (action.equals("com.samsung.rcs.intent.action.ADD_CALL")) {
                TelecomAdapter.getInstance().addCall();
            } else if (action.equals("com.samsung.rcs.intent.action.MANAGE_CONFERENCE_CALL")) {
                // Nothing to do for this action.
            } else {
                if (action.equals("com.samsung.rcs.intent.action.NOTES")) {
                    this.mContext.startActivity(new Intent("android.intent.action.MEMO_CREATE"));
                } else if (action.equals("com.samsung.rcs.intent.action.SIM_SERVICES")) {
                    this.mContext.sendBroadcast(new Intent("android.intent.action.stk.start_main_activity"));
                } else if (action.equals("com.samsung.rcs.intent.action.BLUETOOTH_HANDSET")) {
                    CallButtonPresenter presenter = UiAdapter.getInstance().getCallButtonPresenter();
                    if (presenter != null) {
                        presenter.toggleBluetooth();
                    }
                } else if (action.equals("com.samsung.rcs.intent.action.INIT_SPEAKER_ON")) {
                    // Speaker on sets route 8 only if it is not already set; speaker off returns
                    // to route 5 only from speaker.
                    if (getInstance().getAudioMode() != 8) {
                        getInstance().setAudioMode(8);
                    }
                } else if (action.equals("com.samsung.rcs.intent.action.UPDATE_PROXIMITY")) {
                    // Sends UI-showing again, which updates the proximity sensor and the
                    // notification.
                    getInstance().onUiShowing(true);
                } else if (action.equals("com.samsung.rcs.intent.action.ACTION_RCS_SPEAKER_OFF")) {
                    if (getInstance().getAudioMode() == 8) {
                        getInstance().setAudioMode(5);
                    }
                } else if (action.equals("com.samsung.rcs.intent.action.SPEAKER_ON") || action.equals("com.samsung.rcs.intent.action.SPEAKER_OFF") || action.equals("com.samsung.rcs.intent.action.SPEAKER_OFFF") || action.equals("com.samsung.rcs.intent.action.SPEAKER_ONN")) {
                    getInstance().toggleSpeakerphone();
                } else if (action.equals("com.samsung.rcs.intent.action.ACTION_RCS_CALL_HOLD")) {
                    Log.d(this, " Hold request received", true);
                    if (call != null) {
                        TelecomAdapter.getInstance().holdCall(call.getId());
                    }
                } else if (action.equals("com.samsung.rcs.intent.action.MUTE_ON") || action.equals("com.samsung.rcs.intent.action.MUTE_ONN")) {
                    TelecomAdapter.getInstance().mute(true);
                } else if (action.equals("com.samsung.rcs.intent.action.MUTE_OFF") || action.equals("com.samsung.rcs.intent.action.MUTE_OFFF")) {
                    TelecomAdapter.getInstance().mute(false);
                } else if (action.equals("com.samsung.rcs.intent.action.END_CALL") || action.equals("com.samsung.rcs.intent.action.END_CALLL")) {
                    getInstance().hangUpOngoingCall(this.mContext);
                } else if (action.equals("com.samsung.rcs.intent.action.ACTION_LAUNCH_MINI_MODE_CALL_VIEW")) {
                    // Launching or hiding the mini call view flips the proximity sensor's
                    // RCS-share flag and forces a mode update.
                    ProximitySensor prox = getInstance().getProximitySensor();
                    Log.d(this, "action ACTION_LAUNCH_MINI_MODE_CALL_VIEW received from RCS ", true);
                    if (prox != null) {
                        prox.setFromRcsShare(false);
                        prox.forceUpdateProximitySensorMode();
                    }
                } else if (action.equals("com.samsung.rcs.intent.action.ACTION_HIDE_MINI_MODE_CALL_VIEW")) {
                    ProximitySensor prox = getInstance().getProximitySensor();
                    Log.d(this, "action ACTION_HIDE_MINI_MODE_CALL_VIEW received from RCS ", true);
                    if (prox != null) {
                        prox.setFromRcsShare(true);
                        prox.forceUpdateProximitySensorMode();
                    }
                }
            }
        }
    }

    /**
     * Callback from CallUpdateUtil. It delivers the telecom call's current details to the details
     * listeners unless the call is no longer in the list or an animation is running.
     */
    @Override
    public void updateRightNow(Object callObj) {
        if (this.mCallList != null) {
            android.telecom.Call telecomCall = (android.telecom.Call) callObj;
            Call call = this.mCallList.getCallByTelecomCall(telecomCall);
            if (call == null) {
                Log.w(this, "Call not found in call list: " + telecomCall);
            } else if (!needToSkipUpdateForAnim()) {
                for (InCallDetailsListener listener : this.mDetailsListeners) {
                    listener.onDetailsChanged(call, telecomCall.getDetails());
                }
            }
        }
    }

    public int getAudioMode() {
        return AudioModeProvider.getInstance().getAudioMode();
    }

    /**
     * Logs the route name and asks telecom to change the audio route.
     */
    public void setAudioMode(int mode) {
        Log.d(this, "Sending new Audio Mode: " + CallAudioState.audioRouteToString(mode), true);
        TelecomAdapter.getInstance().setAudioRoute(mode);
    }

    /**
     * Applies the chosen account, optionally as the default, to the call that is waiting for one.
     */
    public void handleAccountSelection(PhoneAccountHandle accountHandle, boolean setDefault) {
        if (this.mCallList != null) {
            Call outgoingCall = this.mCallList.getWaitingForAccountCall();
            if (outgoingCall != null) {
                TelecomAdapter.getInstance().phoneAccountSelected(outgoingCall.getId(), accountHandle, setDefault);
            }
        }
    }

    public Intent getInCallIntent(boolean showDialpad, boolean newOutgoingCall) {
        return getInCallIntent(showDialpad, newOutgoingCall, null);
    }

    /**
     * Builds the launch intent: new task, excluded from recents, and FLAG_ACTIVITY_NO_USER_ACTION.
     * The target defaults to getTargetClass. The new-outgoing extra is always present;
     * show-dialpad is added only when true.
     */
    public Intent getInCallIntent(boolean showDialpad, boolean newOutgoingCall, Class<?> targetClass) {
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (targetClass == null) {
            targetClass = getTargetClass();
        }
        intent.setClass(InCallApp.getInstance(), targetClass);
        if (showDialpad) {
            intent.putExtra("InCallActivity.show_dialpad", true);
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            intent.putExtra("SHOW_RTT_EXTRA", RttController.getInstance().isRttCallIntent());
        }
        intent.putExtra("InCallActivity.new_outgoing_call", newOutgoingCall);
        return intent;
    }

    /**
     * Lock task state 2 is ActivityManager.LOCK_TASK_MODE_PINNED. A pinned screen during an
     * emergency call under the panic-mode feature launches PinPanicDummyActivity; every other case
     * launches InCallActivity.
     */
    public Class<?> getTargetClass() {
        ActivityManager activityManager = (ActivityManager) InCallApp.getInstance().getApplicationContext().getSystemService("activity");
        return activityManager != null && activityManager.getLockTaskModeState() == 2 && this.mEmergencyCall && InCallUIFeature.hasFeature("panic_mode_swa") ? PinPanicDummyActivity.class : InCallActivity.class;
    }

    public void setOnDismissCarrierMatchingDialog(OnDismissCarrierMatchingDialogListener listener) {
        this.mOnDismissCarrierMatchingDialogListener = listener;
    }

    public void onServiceBind() {
        this.mServiceBound = true;
    }

    /**
     * Unbinding also ends any wait for an outgoing call.
     */
    public void onServiceUnbind() {
        getInstance().setBoundAndWaitingForOutgoingCall(false, null);
        this.mServiceBound = false;
    }

    public boolean isServiceBound() {
        return this.mServiceBound;
    }

    /**
     * The popup service is refused in the mode reported by isTPhoneMode for voice calls, under the
     * feature_lgt flag, in flight mode, with a closed cover and in emergency mode. Otherwise the
     * displayed call's extras decide.
     */
    public boolean isStartPopupServiceWhenMakeCallFromOtherApp() {
        if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode() && !CallTypeUtils.isVideoCall()) {
            Log.d(this, "do not start popup service when tphone mode");
            return false;
        } else if (InCallUIFeature.hasFeature("feature_lgt")) {
            Log.d(this, "Popup service is not supported in Contoso Telecom Model.", true);
            return false;
        } else if (InCallUISystemDB.isFlightMode(InCallApp.getInstance().getApplicationContext()) || AccessoryEventHandler.getInstance().isCoverClosed()) {
            return false;
        } else if (PhoneModeUtils.isEmergencyMode()) {
            Log.d(this, "Popup service is not supported in EmergencyMode.", true);
            return false;
        } else {
            return SecCallExtraUtils.getStartPopupServiceWhenMakeCallFromOtherApp(InCallUtils.getCallToDisplay(CallList.getInstance(), null, true));
        }
    }

    /**
     * Broadcast to all users, asking the system to minimize other windows.
     */
    public void minimizeOtherWindows() {
        Log.d(this, "Minimize other popup window");
        Intent intent = new Intent("com.samsung.android.multiwindow.MINIMIZE_ALL_BY_SYSTEM");
        this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    public float getSpaceBesideCallCard() {
        InCallActivity inCallActivity = getActivity();
        return (inCallActivity == null || inCallActivity.getCallCardFragment() == null) ? 0.0f : inCallActivity.getCallCardFragment().getSpaceBesideCallCard();
    }

    public void setSubNumberDialog(SecSubNumberDialogActivity activity) {
        this.mSubNumberDialog = activity;
    }

    public CarrierMatchingUtils getCarrierMatchingUtils() {
        return this.mCarrierMatchingUtils;
    }

    /**
     * Broadcasts the call-end screen action through the activity; nothing is sent when no activity
     * is held.
     */
    private void showVideoEndScreen(Call dialingCall) {
        Log.w(this, "showVideoEndScreen");
        Intent videoEndScreenIntent = new Intent();
        videoEndScreenIntent.setAction("com.samsung.incallui.action.START_CALLEND_ACTIVITY");
        videoEndScreenIntent.addFlags(268435456);
        if (this.mInCallActivity != null) {
            this.mInCallActivity.sendBroadcast(videoEndScreenIntent);
        }
    }

    /**
     * Maps the Surface rotation constants 1, 2 and 3 to 90, 180 and 270 degrees; 0 and unknown
     * values give 0.
     */
    public static int toRotationAngle(int rotation) {
        switch (rotation) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Reads the ml_discovery global setting, defaulting to 0. Without a context it returns 1, so
     * the launch in attemptCleanup is skipped.
     */
    private int isDiscoveredSmartGlow() {
        return this.mContext != null ? Settings.Global.getInt(this.mContext.getContentResolver(), "ml_discovery", 0) : 1;
    }

    private void maybeBlockCall(android.telecom.Call call) {
        // Intentionally left empty.
    }

    /**
     * True only for a ringing call that is not an emergency call.
     */
    private boolean shouldAttemptBlocking(android.telecom.Call call) {
        if (call.getState() != android.telecom.Call.STATE_RINGING) {
            return false;
        }
        if (TelecomCallUtil.isEmergencyCall(call)) {
            Log.i(this, "Not attempting to block incoming emergency call");
            return false;
        }
        return true;
    }

    /**
     * Receives the filtered broadcasts on the main thread and routes each action to the presenter.
     * Actions missing from the filter never arrive, so the feature checks here only narrow them
     * further.
     */
    private class InCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.i("InCallPresenter", "InCallReceiver : " + action, true);
            // Finishes the UI on request only in the mode reported by isTPhoneMode, and only when
            // no call is live.
            if (action.equals(TPHONE_RECEIVE_FINISH_INCALLUI)) {
                if (InCallUISystemDB.isTPhoneMode() && !CallList.getInstance().hasLiveCall()) {
                    InCallPresenter.this.attemptFinishActivity();
                }
            } else if (action.equals("com.samsung.intent.action.EMERGENCY_STATE_CHANGED")) {
                // Emergency-mode changes reach the listeners; reasons 3 and 5 during ringing also
                // bring the UI forward. Full-screen mode and the notification are refreshed for
                // every reason.
                int reason = intent.getIntExtra("reason", 0);
                Log.d(this, "EmergencyModeBroadcastReceiver: reason = " + reason, true);
                InCallPresenter.this.onEmergencyModeChange(reason);
                if ((reason == 3 || reason == 5) && InCallPresenter.this.mInCallState == InCallState.INCOMING) {
                    InCallPresenter.this.bringToForeground(false);
                }
                InCallUtils.setFullScreenMode(true);
                InCallPresenter.this.updateNotification();
            } else if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
                Log.d(this, "==> ACTION_AUDIO_STATE_CHANGED");
                if (CallTypeUtils.isCSVideoCall() && InCallPresenter.this.mInCallActivity != null) {
                    InCallPresenter.this.mInCallActivity.updatedVideoCallMenu();
                }
                // Finds the first connected headset device whose audio is connected; the result is
                // null when there is no profile proxy or no device. The log token differs when
                // more than one device is connected.
                BluetoothHeadset bluetoothHeadset = InCallPresenter.this.mBluetoothProfileManager != null ? InCallPresenter.this.mBluetoothProfileManager.getBluetoothHeadset() : null;
                List<BluetoothDevice> connectedDevices = bluetoothHeadset != null ? bluetoothHeadset.getConnectedDevices() : null;
                BluetoothDevice audioDevice = null;
                if (connectedDevices != null) {
                    for (BluetoothDevice connectedDevice : connectedDevices) {
                        if (bluetoothHeadset.isAudioConnected(connectedDevice)) {
                            audioDevice = connectedDevice;
                            break;
                        }
                    }
                }
                if (audioDevice != null) {
                    AppLogging.insertLog(context, "com.android.incallui", "BLTH", connectedDevices.size() > 1 ? "BLMT" : "BLTC", audioDevice.getName());
                }
                CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
                if (callButtonUi != null) {
                    callButtonUi.updateBluetoothButton(audioDevice != null);
                }
            } else if (action.equals(ACTION_PS_BARRED)) {
                if (InCallUIFeature.hasFeature("ims_ps_barring")) {
                    String cmd = intent.getStringExtra("cmd");
                    Log.d(this, "PSBarring action = " + action + ", extra cmd = " + cmd, true);
                    Call firstCall = CallList.getInstance().getFirstCall();
                    // Hangs up only when cmd is "1" and the first call is a dialing PS-domain
                    // call. The barring flag is set before hanging up.
                    if (firstCall != null && "1".equals(cmd) && CallTypeUtils.isPSDomain(firstCall) && Call.State.isDialing(firstCall.getState())) {
                        IMSErrorUtils.setPSBarringEventReceived(true);
                        InCallPresenter.this.hangUpOngoingCall(context);
                    }
                }
            } else if (action.equals(DATAUSAGE_REACH_TO_WARNING)) {
                // The warning dialog appears only in the CDMA data-usage flow and only with an
                // activity.
                if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_CDMA) {
                    if (InCallPresenter.this.mInCallActivity != null) {
                        InCallPresenter.this.mInCallActivity.showDataUsageLimitDialog(R.string.data_usage_limit_dialog_message_default);
                    } else {
                        Log.i(this, "DATAUSAGE_REACH_TO_WARNING - InCallActivity is null", true);
                    }
                }
            } else if (action.equals(VIDEO_DATAUSAGE_REACH_TO_LIMIT)) {
                // At the limit, the CDMA flow shows the limit message, the second concept flag
                // shows its own dialog, and everything else shows the default text.
                Log.i(this, "VIDEO_DATAUSAGE_REACH_TO_LIMIT", true);
                if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_CDMA) {
                    if (InCallPresenter.this.mInCallActivity != null) {
                        InCallPresenter.this.mInCallActivity.showDataUsageLimitDialog(R.string.data_usage_limit_dialog_message);
                    }
                } else if (VideoCallFeature.CONCEPT_USA_TMO()) {
                    if (InCallPresenter.this.mInCallActivity != null) {
                        InCallPresenter.this.mInCallActivity.showDataUsageLimitDialogforTMO();
                    }
                } else if (InCallPresenter.this.mInCallActivity != null) {
                    InCallPresenter.this.mInCallActivity.showDataUsageLimitDialog(R.string.data_usage_limit_dialog_message_default);
                }
            } else if (action.equals(THEME_APPLY)) {
                Log.d(this, "THEME_APPLY");
                InCallPresenter.this.cancelAndUpdateNotification();
            } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // 12 is BluetoothAdapter.STATE_ON. The headset proxy is requested again only when
                // none is held.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                Log.d(this, "BluetoothAdapter.ACTION_STATE_CHANGED " + state);
                if (InCallPresenter.this.mBluetoothProfileManager != null && InCallPresenter.this.mBluetoothProfileManager.getBluetoothHeadset() == null && state == 12) {
                    Log.d(this, "Get bluetooth profile proxy again after STATE_ON");
                    InCallPresenter.this.mBluetoothProfileManager.initBluetoothProfileProxy();
                }
            } else if (action.equals(ACTION_STATUSBAR_STARTED)) {
                // When the status bar restarts during a live call with the UI not showing,
                // showGreenBar is applied again.
                if (CallList.getInstance().hasLiveCall() && !InCallPresenter.this.isShowingInCallUi()) {
                    InCallPresenter.this.mStatusBarNotifier.showGreenBar(true, 0, true);
                }
            } else if (action.equals(ACTION_AUTO_ANSWER_KT) || action.equals(ACTION_AUTO_ANSWER_LGT)) {
                // A tag present sets the sound path and answers through smart answering. A tag
                // removed during an active call stops the guidance.
                boolean nfcTagStatus = intent.getBooleanExtra("NFC_TAG_STATUS", false);
                String filePath = intent.getStringExtra("MP3_PATH");
                Log.i(this, " controller-" + nfcTagStatus + ", filePath-" + filePath);
                if (nfcTagStatus) {
                    SmartAnswerUtils.setSoundPath(filePath);
                    InCallPresenter.this.smartAnsweringMode(context);
                }
                if (CallList.getInstance().getActiveCall() != null && !nfcTagStatus) {
                    Log.d(this, "smart answer Broadcast, hasLiveCall");
                    if (SmartAnswerUtils.isSmartAnswered()) {
                        SmartAnswerUtils.stopGuidance();
                        SmartAnswerUtils.setSmartAnswered(false);
                    }
                }
            } else if (action.equals(ACTION_ML_STATE)) {
                // ML state 0 or car-mode state 0 re-runs onCallListChange so the UI can return.
                // Car-mode 0 first writes 0 to drivelink_mode.
                int mlStatus = intent.getIntExtra("mlstatus", 0);
                Log.d(this, " mlstatus : " + mlStatus);
                if (mlStatus == 0 && InCallPresenter.getInstance() != null) {
                    Log.d(this, "Mirrorlink gets disconnected ");
                    InCallPresenter.this.onCallListChange(InCallPresenter.this.mCallList);
                }
            } else if (action.equals(ACTION_CARMODE_STATE)) {
                int carModeState = intent.getIntExtra("car_mode_state", 0);
                Log.d(this, " car_mode_state : " + carModeState);
                if (carModeState == 0 && InCallPresenter.getInstance() != null) {
                    Log.d(this, "force set Car mode off when carmode_home gets off ");
                    InCallUISystemDB.setSettingDB("drivelink_mode", 0);
                    InCallPresenter.this.onCallListChange(InCallPresenter.this.mCallList);
                }
            }
        }
    }
}
