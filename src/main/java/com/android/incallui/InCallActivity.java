/*
 * Hosts the in-call screen. It inflates one layout and creates the per-area fragment managers
 * (dialpad, call buttons, call card, answer, conference manager, video, RTT and the animated-GIF
 * area) in initializeInCall. That step runs from mHandler after a short delay set in onResume, or
 * at once on window focus or a multi-window change, and destroyInCall tears the managers down
 * again from onDestroy. The lifecycle callbacks register the activity with InCallPresenter and
 * VideoCallManager and unregister it when it finishes, and they switch status-bar locking, home
 * and app-switch key capture, the status-bar indicator colour, keep-screen-on and the requested
 * orientation. Intents and saved state are reduced to pending dialpad and RTT requests, which
 * showDialpadRequest and initializeInCall consume once the managers exist. Error, data-usage,
 * post-dial and TTY dialogs are held in fields so that disconnect, stop and finish can dismiss
 * them; while mDialog is set, finish() is held back.
 */
package com.android.incallui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.SemStatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SemSystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.contacts.common.activity.TransactionSafeActivity;
import com.android.contacts.common.widget.SelectPhoneAccountDialogFragment;
import com.android.contacts.common.widget.SelectPhoneAccountDialogFragment.SelectPhoneAccountListener;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.anim.AnimationCenter;
import com.android.incallui.anim.ColoredBackgroundElement;
import com.android.incallui.button.CallButtonFragmentManager;
import com.android.incallui.button.VoiceCallButtonVCCFragment;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.coreapps.eftools.PermissionUtils;
import com.android.incallui.fragment.RTTFragment;
import com.android.incallui.fragment.manager.AgifFragmentManager;
import com.android.incallui.fragment.manager.AnswerFragmentManager;
import com.android.incallui.fragment.manager.CallCardFragmentManager;
import com.android.incallui.fragment.manager.ConferenceManagerFragmentManager;
import com.android.incallui.fragment.manager.DialpadFragmentManager;
import com.android.incallui.fragment.manager.RTTFragmentManager;
import com.android.incallui.ia.IAStateListener;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.operator.usa.InCallUIConstants;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.operator.usa.InCallUIExtensionManager;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.rtt.RttController;
import com.android.incallui.secrcs.RcsBroadcastReceiver;
import com.android.incallui.secrcs.RcsInvitation;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.service.LockScreenDuringCall;
import com.android.incallui.service.SecCallPopupService;
import com.android.incallui.service.VideoPipService;
import com.android.incallui.util.AccessibilityUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallLog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.PhotoringUtil;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SecErrorDialogActivity;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VisualCallCenter;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.incallui.vt.ui.VideoCallFragmentManager;
import com.android.incallui.wrapper.ReflectUtil;
import com.android.incallui.wrapper.TypefaceWrapper;
import com.android.incallui.wrapper.ViewWrapper;
import com.android.phone.common.animation.AnimationListenerAdapter;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.hardware.context.SemContextListener;
import com.samsung.android.hardware.context.SemContextManager;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.tsp.SemTspStateManager;
import com.samsung.android.view.SemWindowManager;
import com.galvanor.nameid.NameIdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Phone app "in call" screen.
 */
public class InCallActivity extends TransactionSafeActivity implements
        PopupMenu.OnMenuItemClickListener, FragmentDisplayManager,
        AccessoryEventHandler.AccessoryEventListener, RcsBroadcastReceiver.RcsActionHandler {

    /**
     * Key used both as an intent extra read by internalResolveIntent and as a saved-state key
     * written by onSaveInstanceState and read back in onCreate, so one name carries the dialpad
     * request across both paths.
     */
    public static final String SHOW_DIALPAD_EXTRA = "InCallActivity.show_dialpad";
    public static final String SHOW_RTT_EXTRA = "InCallActivity.show_rtt";
    public static final String NEW_OUTGOING_CALL_EXTRA = "InCallActivity.new_outgoing_call";
    /**
     * Saved and restored only when one of the two IVR caller-id features is on; without them
     * mHasIVR is not written to or read from the saved state.
     */
    public static final String HAS_IVR = "InCallActivity.has_ivr";
    /**
     * When a launch intent carries this extra as true, internalResolveIntent adds a window
     * extension flag through reflection before the window is shown.
     */
    public static final String ADD_SEM_EXTENSION_FLAG_FORCE_HIDE_DEX_LOADING_SCREEN =
            "InCallActivity.force_hide_dex_loading_screen";

    /**
     * Thresholds in dp. A smallestScreenWidthDp of 600 or more selects tablet UX in
     * checkMultiWindowAndUpdate. In desktop mode, a non-tablet window under 568 dp high or 320 dp
     * wide gets the multi-window UX. In split-screen, either window dimension under 900 does: a
     * 1280 x 800 dp window qualifies because 800 < 900.
     */
    private static int TABLET_SMALL_WIDTH_VALUE = 600;
    private static int MULTI_WINDOW_HEIGHT_VALUE = 568;
    private static int MULTI_WINDOW_WIDTH_VALUE = 320;
    private static int MULTI_WINDOW_UX_VALUE = 900;

    private static final String TAG = "InCallActivity";
    /**
     * Fully qualified class names compared against the class of the top running activity by
     * shouldShowPopup, isFreeFormMultiWindow and startVideoPipService.
     */
    private static final String INCALL_ACTIVITY = "com.android.incallui.InCallActivity";
    private static final String RCS_ACTIVITY = "com.samsung.rcs.share.ContentShareActivity";
    /**
     * App types passed to launchPopup; shouldShowPopup applies different rules to each, and any
     * other value shows the popup whenever a live call exists.
     */
    private static final int PHONE_APP = 0;
    private static final int RCS_APP = 1;

    private static final String TAG_ANSWER_FRAGMENT = "tag_answer_fragment";
    private static final String TAG_CALLCARD_FRAGMENT = "tag_callcard_fragment";
    private static final String TAG_CONFERENCE_FRAGMENT = "tag_conference_manager_fragment";
    private static final String TAG_DIALPAD_FRAGMENT = "tag_dialpad_fragment";
    /**
     * Tag under which the account-selection dialog is shown, so that onCreate can find the
     * recreated dialog and reattach mSelectAcctListener after a configuration change.
     */
    private static final String TAG_SELECT_ACCT_FRAGMENT = "tag_select_acct_fragment";

    /**
     * Pending-dialpad states held in mShowDialpadRequest. SHOW comes from a dialer intent or from
     * saved state, HIDE only from saved state that recorded a hidden dialpad, and
     * showDialpadRequest acts on either and then resets the value to NONE.
     */
    private static final int DIALPAD_REQUEST_NONE = 1;
    private static final int DIALPAD_REQUEST_SHOW = 2;
    private static final int DIALPAD_REQUEST_HIDE = 3;

    /**
     * Applied in onCreate through reflective window-parameter setters when the in-call
     * screen-timeout feature is on and desktop mode is off: a 30000 ms screen timeout with a 20000
     * ms dim duration.
     */
    public static final int SAMSUNG_CALL_SCREEN_TIMEOUT = 30000;
    public static final int SAMSUNG_CALL_SCREEN_DIM_DELAY = 20000;
    /**
     * mHandler message codes, each paired with its delay in ms. SHOW_GREEN_BAR fires 1000 ms after
     * showGreenBar(true), so a short loss of focus does not recolour the status-bar indicator.
     */
    private static final int SHOW_GREEN_BAR = 160;
    private static final int SHOW_GREEN_BAR_DELAY = 1000;
    /**
     * Posted 500 ms after onResume when an incoming call exists; the handler wakes the screen only
     * if the call is still incoming by then.
     */
    private static final int TURN_ON_SCREEN_FOR_NEW_INCOMING = 161;
    private static final int TURN_ON_SCREEN_FOR_NEW_INCOMING_DELAY =500;
    /**
     * Auto-dismisses the post-dial pause dialog 2000 ms after showPostCharPauseDialog shows it.
     */
    private static final int PAUSE_DIALOG_COMPLETE = 162;
    private static final int PAUSE_DIALOG_COMPLETE_TIMEOUT = 2000;
    /**
     * Retry interval used by updatePhotoringState when the call card UI does not exist yet.
     */
    private static final int UPDATE_MCID_STATE = 163;
    private static final int UPDATE_MCID_STATE_TIMEOUT = 300;
    /**
     * Second notification refresh 2000 ms after resuming with an incoming call, done only on
     * builds with both feature flags checked in the handler.
     */
    private static final int UPDATE_NOTI_INCOMING_FOR_BT = 164;
    private static final int UPDATE_NOTI_INCOMING_FOR_BT_DELAY = 2000;
    /**
     * Delay after the last touch or focus gain before the lock-screen-during-call service starts;
     * sendLockScreenEvent restarts it on every call.
     */
    private static final int SHOW_LOCKSCREEN_DURING_CALL = 167;
    private static final int SHOW_LOCKSCREEN_DURING_CALL_TIMEOUT = 3000;
    /**
     * Five seconds after setIsFromPopupForAnswer(true), the handler clears the flag and redraws
     * for any still-incoming call.
     */
    private static final int EVENT_RESET_ANSWER_ANIM = 168;
    private static final int EVENT_RESET_ANIM_DELAY = 5 * 1000;
    /**
     * Delays the window-state accessibility event by 500 ms, so the event fires once the
     * caller-info query has had time to finish.
     */
    private static final int EVENT_SEND_ACCESSIBILITYEVENT_DELAY = 169;
    private static final int SEND_ACCESSIBILITYEVENT_DELAY = 500;
    /**
     * Retry interval for updateRttFragment while the RTT fragment manager has not been created.
     */
    private static final int EVENT_UPDATE_RTT_FRAGMENT = 170;
    private static final int EVENT_UPDATE_RTT_FRAGMENT_DELAY = 300;

    /**
     * Delays before initializeInCall: 1000 ms normally and 500 ms when an incoming call must wake
     * the screen. onResume uses 0 for video calls, multi-window, popup launches or the
     * immediate-inflate feature.
     */
    private static final int INITIALIZE_INCALL = 166;
    private static final int INITIALIZE_INCALL_DELAY = 1000;
    private static final int INITIALIZE_INCALL_SMALL_DELAY = 500;

    private static final int CALLCONTENT_LOADER = 1;
    private static final int UI_ENTRY_POINTS_LOADER = 2;

    private static final String ARG_MSISDN = "ARG_MSISDN";
    private static final String ARG_COLUMNS = "ARG_COLUMNS";

    /**
     * Set when an error dialog is shown for the "FDN_BLOCKED" disconnect reason and cleared by
     * onDialogDismissed. onStop dismisses mDialog only while this is true, so other error dialogs
     * survive a stop.
     */
    private boolean mFNDBlockedDialog = false;

    private InCallMenu mMenu = null;

    // A few important fields we expose to the fragment.
    private ColoredBackgroundElement mColoredBackground;

    /**
     * The single tracked error or data-charge dialog. While it is non-null, hasPendingErrorDialog
     * is true and finish() does nothing, so the user can read the message before the screen
     * closes.
     */
    private AlertDialog mDialog;
    /**
     * At most one post-dial pause or wait dialog exists; each show method first dismisses the
     * previous one through dismissPostCharPauseDialog.
     */
    private PostCharDialogFragment mPostCharDialogFragment;
    /**
     * Separate from mDialog, so a data-usage dialog never holds back finish();
     * dismissDialogForDisconnect removes it once no live call remains.
     */
    private AlertDialog mDataUsageLimitDialog;
    private AlertDialog mWifiDialog;
    private AlertDialog mTtyNotificationDialog;

    /**
     * Created in initializeInCall and nulled in destroyInCall. Every getXxxFragment getter returns
     * null before initialisation and after destruction, so each caller null-checks the result.
     */
    private CallButtonFragmentManager mCallButtonFragmentManager;
    private CallCardFragmentManager mCallCardFragmentManager;
    private AgifFragmentManager mAgifFragmentManager;
    private AnimationCenter mAnimationCenter;
    private AnswerFragmentManager mAnswerFragmentManager;
    private DialpadFragmentManager mDialpadFragmentManager;
    private ConferenceManagerFragmentManager mConferenceManagerFragmentManager;
    private VideoCallFragmentManager mVideoCallFragmentManager;
    private RTTFragmentManager mRTTFragmentManager;

    /**
     * True from onResume until onPause; gates the status-bar indicator colour, the RCS popup and
     * the accessibility re-announce.
     */
    private boolean mIsForegroundActivity;
    /**
     * Last app-switch key request sent to the window manager; updateAppSwitchSystemKeyEvent only
     * issues a new request when the wanted state differs from this one.
     */
    private boolean mIsAppSwitchSystemKeyEventRequested;

    /**
     * Pending dialpad request; see DIALPAD_REQUEST_*. onResume applies it through
     * showDialpadRequest, which does nothing until the dialpad manager exists.
     */
    private int mShowDialpadRequest = DIALPAD_REQUEST_NONE;
    /**
     * RTT request from saved state or the launch intent; initializeInCall consumes it once the RTT
     * manager exists, and onCreate reads the intent only when saved state has not set it already.
     */
    private boolean mShowRTTRequest = false;
    private boolean mHasIVR = false;
    AlertDialog confirmDialog = null;
    AlertDialog.Builder confirmDialogBuilder = null;

    /**
     * Slide animations loaded on first use and then reused; the landscape or portrait variant is
     * fixed by mIsLandscape at the time of that first load.
     */
    @Deprecated
    private Animation mSlideIn;
    @Deprecated
    private Animation mSlideOut;
    @Deprecated
    private boolean mIsSlideInRunning;
    @Deprecated
    private boolean mIsSlideOutRunning;
    private boolean mIsEnabled;
    /**
     * Updated in onCreate and onConfigurationChanged from the configuration orientation; it
     * selects the slide direction and the content-size normalisation in getContentViewSize.
     */
    private boolean mIsLandscape;

    /**
     * Last orientation reported to InCallPresenter. onConfigurationChanged updates it, while
     * checkAndUpdateDeivceOrientation only compares against it.
     */
    private int mCurrentOrientation;
    /**
     * Mirrors onWindowFocusChanged and is reset in onStop. hasWindowFocus() is overridden to
     * return it, and the status-bar indicator and the RCS popup are suppressed while it is true.
     */
    private boolean mHasWindowFocus;
    /**
     * When mShowPostCharWaitDialogOnResume is set, onResume shows the post-dial wait dialog for
     * this call id and these characters.
     */
    private String mShowPostCharWaitDialogCallId;
    private String mShowPostCharWaitDialogChars;
    private boolean mShowPostCharWaitDialogOnResume;
    private WindowManager mWindowManager;

    /**
     * mInCallMenu is supplied from outside through setInCallMenuInstance and holds the menu state;
     * mInCallActivityMenu is the popup built in setupInCallMenu that shows it.
     */
    private InCallMenu mInCallMenu;
    private InVideoCallMenu mInVideoCallMenu;
    private PopupMenu mInCallActivityMenu;
    /**
     * Both flags come from intent extras. mIsFromPopup removes the initialisation delay in
     * onResume, and mIsFromPopupForAnswer is reset by EVENT_RESET_ANSWER_ANIM five seconds after
     * it is set.
     */
    private boolean mIsFromPopup = false;
    private boolean mIsFromPopupForAnswer = false;
    /**
     * Computed by checkMultiWindowAndUpdate from each configuration; a change of either flag
     * refreshes the fragment managers that depend on the layout.
     */
    private boolean mIsTabletUX = false;
    private boolean mIsMultiWindowUX = false;

    /**
     * True from onCreate until initializeInCall runs. While true, onFragmentAttached removes any
     * fragment the system attaches, and the INITIALIZE_INCALL message is posted from onResume,
     * focus gain or a multi-window change.
     */
    private boolean mNeedToInitialize;

    /**
     * Last keyboard-cover value read from the configuration; onConfigurationChanged tells the
     * presenter only when the value changes.
     */
    private int mCurrentMobileKeyboardCovered;

    /**
     * mContentView is the R.id.main view. mContentViewSize holds its raw pixel size as updated by
     * the global layout listener, and getContentViewSize derives an orientation-adjusted copy from
     * it.
     */
    private View mContentView;
    private Point mContentViewSize;
    /**
     * Content size reported by mInCallContentViewListener and forwarded to InCallNotifier as it
     * changes.
     */
    private int mContentViewWidthPixel;
    private int mContentViewHeightPixel;

    /**
     * Last window size in dp, stored in portrait terms. getMultiWindowUX compares against it to
     * tell a resized split-screen window from an unchanged one.
     */
    private int mCurrentScreenWidthDp;
    private int mCurrentScreenHeightDp;

    /**
     * Fetched lazily by name through the application context and reused by showGreenBar,
     * handleShowGreenBarMessage and setStatusBar.
     */
    private SemStatusBarManager mStatusBarManager;
    private SemContextListener mScontextListener;
    private SemContextManager mScontextManager;

    /**
     * When set, it sees every touch first; a true return consumes the event before the lock-screen
     * timer restarts or the views receive it.
     */
    private View.OnTouchListener mDispatchTouchEventListener;

    private RcsInvitation mRcsInvitation;
    private RcsBroadcastReceiver mRcsBroadcastReceiver;

    protected VideoCallMetrics mVideoCallMetrics;
    private InCallContentViewListener mInCallContentViewListener;

    /**
     * Formatted elapsed time of the current call, or "" when setCallElapsedTime receives 0.
     */
    public String mLastestCallTime = "";
    /**
     * Post-dial wait request held while the screen is off; onDisplayStateChanged(true) replays it
     * and clears both fields.
     */
    private String mWaitDialogCallId = null;
    private String mWaitDialogChars = null;

    @Deprecated
    AnimationListenerAdapter mSlideInListner = new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            mIsSlideInRunning = false;
            onDialpadVisibilityChange();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mIsSlideInRunning = true;
        }
    };

    @Deprecated
    AnimationListenerAdapter mSlideOutListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            mIsSlideOutRunning = false;
            showDialpad(false);
            onDialpadVisibilityChange();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mIsSlideOutRunning = true;
        }
    };

    /**
     * Forwards an account choice, with the set-default flag, to InCallPresenter; dismissing the
     * dialog without a choice cancels account selection.
     */
    private SelectPhoneAccountListener mSelectAcctListener = new SelectPhoneAccountListener() {
        @Override
        public void onPhoneAccountSelected(PhoneAccountHandle selectedAccountHandle, boolean setDefault) {
            InCallPresenter.getInstance().handleAccountSelection(selectedAccountHandle, setDefault);
        }

        @Override
        public void onDialogDismissed() {
            InCallPresenter.getInstance().cancelAccountSelection();
        }
    };

    /**
     * Posted on the decor view with a 500 ms delay. It sends a window-state-changed event only
     * while accessibility is enabled, which prompts the screen reader to announce the window
     * again.
     */
    final Runnable mAccessibilityTask = new Runnable() {
        @Override
        public void run() {
            AccessibilityEvent event = AccessibilityEvent.obtain(
                    AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

            Log.d(this, "mAccessibilityTask");
            if (AccessibilityUtil.isEnabled(getApplicationContext())) {
                getWindow().getDecorView().sendAccessibilityEventUnchecked(event);
            }
        }
    };

    /**
     * Registered in onCreate with MODIFY_PHONE_STATE required of the sender. A missing "tone"
     * extra gives ' ' and a missing "duration" gives 0, and sendDtmf rejects both.
     */
    private BroadcastReceiver mDtmfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(this, "mDtmfReceiver: " + intent.getAction());
            char tone = intent.getCharExtra("tone", ' ');
            int duration = intent.getIntExtra("duration", 0);
            sendDtmf(tone, duration);
        }
    };

    /**
     * Created during field initialisation, so it runs on the main thread. Every delayed UI step in
     * the activity goes through it, and onDestroy removes the pending INITIALIZE_INCALL message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The flag is checked again because focus gain or a multi-window change may
                // already have run initialisation since this message was posted.
                case INITIALIZE_INCALL:
                    InCallLog.activity("perf - INITIALIZE_INCALL, " + mNeedToInitialize + ", isLocked=" + InCallApp.getInstance().isLocked());
                    if (mNeedToInitialize) {
                        initializeInCall();
                    }
                    break;
                // Skipped when the activity has come back to the foreground during the 1000 ms
                // delay.
                case SHOW_GREEN_BAR:
                    if (!mIsForegroundActivity) {
                        handleShowGreenBarMessage();
                    }
                    break;
                // Wakes the screen only if the call is still incoming after the delay and the
                // system reports that the screen needs waking.
                case TURN_ON_SCREEN_FOR_NEW_INCOMING:
                    Log.i(this, "perf - TURN_ON_SCREEN_FOR_NEW_INCOMING", true);
                    if (CallList.getInstance().getIncomingCall() != null && SystemServiceUtils.needToWakeUpScreen()) {
                        Log.i(this, "perf - TURN_ON_SCREEN_FOR_NEW_INCOMING: wake up", true);
                        SystemServiceUtils.forceWakeUpScreen(getApplicationContext());
                    }
                    break;
                case PAUSE_DIALOG_COMPLETE:
                    dismissPostCharPauseDialog();
                    break;
                case UPDATE_MCID_STATE:
                    InCallPresenter.getInstance().updatePhotoringState();
                    break;
                case UPDATE_NOTI_INCOMING_FOR_BT:
                    if (InCallUIFeature.hasFeature("feature_multisim") && InCallUIFeature.hasFeature("feature_hktw" )) {
                        Log.d(this, "Update notification once again to display correct icon in multisim models", true);
                        InCallPresenter.getInstance().updateNotification();
                    }
                    break;
                // Fires once no touch has arrived for SHOW_LOCKSCREEN_DURING_CALL_TIMEOUT; the
                // service itself starts only when InCallUtils reports that the lock is needed.
                case SHOW_LOCKSCREEN_DURING_CALL:
                    startLockScreenDuringCallService();
                    break;
                // Ends the popup-answer window: clears the flag, hides the call buttons and
                // resends the call list so the answer UI redraws for a call that is still
                // incoming.
                case EVENT_RESET_ANSWER_ANIM:
                    setIsFromPopupForAnswer(false);
                    if (CallList.getInstance().getIncomingCall() != null) {
                        if (getCallButtonFragment() != null) {
                            getCallButtonFragment().setVisible(false);
                        }
                        InCallPresenter.getInstance().sendCallListChangedEvent();
                    }
                    break;
                case EVENT_SEND_ACCESSIBILITYEVENT_DELAY:
                    AccessibilityEvent event = AccessibilityEvent.obtain(
                            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    if (AccessibilityUtil.isEnabled(getApplicationContext())) {
                        getWindow().getDecorView().sendAccessibilityEventUnchecked(event);
                    }
                    break;
                // Retries that call updateRttFragment, which reposts this message until the RTT
                // fragment manager exists.
                case EVENT_UPDATE_RTT_FRAGMENT:
                    updateRttFragment();
                    break;
            }
        }
    };

    /**
     * Reports a new content size to InCallPresenter only when the width or height differs from the
     * stored size, so layout passes that do not resize the view cause no notification.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mContentViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mContentView == null) {
                Log.i(this, "onGlobalLayout : ContentView is null");
                return;
            }

            if (mContentView.getViewTreeObserver().isAlive()
                    && (mContentViewSize.x != mContentView.getWidth() || mContentViewSize.y != mContentView.getHeight())) {
                mContentViewSize.x = mContentView.getWidth();
                mContentViewSize.y = mContentView.getHeight();
                Log.i(this, "onGlobalLayout : mContentViewSize = " + mContentViewSize);
                InCallPresenter.getInstance().onContentViewChanged(getContentViewSize());
            }
        }
    };

    /**
     * Paired with removeContentViewGlobalLayout in onDestroy; both do nothing when onCreate has
     * not set mContentView.
     */
    private void addContentViewGlobalLayout() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    mContentViewGlobalLayoutListener);
        }
    }

    /**
     * onStart and destroyInCall set the turn-screen-on flag and onStop clears it, so the window
     * wakes the screen only while the activity is started.
     */
    private void addFlagTurnOnScreen(boolean isOn) {
        Log.d(this, "addFlagTurnOnScreen: " + isOn, true);
        if (isOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Registered in initializeInCall and unregistered in destroyInCall, both under the same
     * rotation-support check; on an auto-rotate change it recomputes the requested orientation and
     * notifies the video call UI.
     */
    private ContentObserver mRotationEnabledObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (VideoCallFeature.Floating.SUPPORT_ROTATION) {
                updateScreenType(false);
                InCallNotifier.getInstance().notifyVideoCallUiEvent(VideoCallConstants.UiEvent.ACCELEROMETER_CHANGED);
            }
        }
    };

    /**
     * Registered and unregistered under the one-hand-operation feature, together with the
     * any-screen observer below; each change is forwarded to InCallPresenter.
     */
    private ContentObserver mOnehandEnabledObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            InCallPresenter.getInstance().onOnehandModeChanged();
        };
    };

    private ContentObserver mOnehandAnyScreenEnabledObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            InCallPresenter.getInstance().onOnehandAnyScreenOnChanged();
        };
    };

    /**
     * Called after super.finish(). The close transition is overridden unless the task's base
     * activity is the home launcher, in which case the default transition stays.
     */
    private void animateForActivityClosed() {
        String packageName = PackageHelpers.getBaseActivity();
        String launcherPackageName = PackageHelpers.getHomeActivity();

        if (packageName != null && launcherPackageName != null
                && packageName.equals(launcherPackageName)) {
            // Do not transition the activity
            Log.d(this, "animateForActivityClosed: baseActivity is launcher");
        } else {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    @Deprecated
    private void animateForDialpad(boolean showDialpad) {
        if (getDialpadFragment() != null) {
            if (mSlideIn == null || mSlideOut == null) {
                boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                        == View.LAYOUT_DIRECTION_RTL;
                if (mIsLandscape) {
                    mSlideIn = AnimationUtils.loadAnimation(this, isRTL ? R.anim.dialpad_slide_in_left
                            : R.anim.dialpad_slide_in_right);
                    mSlideOut = AnimationUtils.loadAnimation(this, isRTL ? R.anim.dialpad_slide_out_left
                            : R.anim.dialpad_slide_out_right);
                } else {
                    mSlideIn = AnimationUtils.loadAnimation(this,
                            R.anim.dialpad_slide_in_bottom);
                    mSlideOut = AnimationUtils.loadAnimation(this,
                            R.anim.dialpad_slide_out_bottom);
                }
                mSlideIn.setAnimationListener(mSlideInListner);
                mSlideOut.setAnimationListener(mSlideOutListener);
            }
            // Cancels any animation still running on the dialpad view before starting the new one;
            // the call card then moves to match.
            if (getDialpadFragment().getView() != null) {
                getDialpadFragment().getView().clearAnimation();
                getDialpadFragment().getView().startAnimation(showDialpad ? mSlideIn : mSlideOut);
            }
        }

        if (getCallCardFragment() != null) {
            getCallCardFragment().animateForMoveDialpad(showDialpad);
        }
    }

    /**
     * Detects a rotation that happened while the activity was not receiving configuration changes
     * and notifies the presenter. mCurrentOrientation is left unchanged here.
     */
    private void checkAndUpdateDeivceOrientation() {
        if (mCurrentOrientation != getResources().getConfiguration().orientation) {
            VideoCallLog.rotation("InCallActivity - checkAndUpdateDeivceOrientation");
            InCallPresenter.getInstance().onConfigurationChange(
                    getResources().getConfiguration().orientation);
        }
    }

    /**
     * Recomputes the tablet and multi-window UX flags and refreshes only the fragment managers a
     * change affects. For a voice call, a change in either flag refreshes dialpad, conference,
     * call card, buttons and RTT. For a video call it refreshes the video and call card managers
     * only in QCIF, and the buttons only while the call is disconnecting or disconnected. uxMode
     * exists only for the log line.
     */
    private void checkMultiWindowAndUpdate(Configuration newConfig) {
        if (newConfig == null) {
            return;
        }

        boolean updateForDialpad = false;
        boolean updateForConference = false;
        boolean updateForCallCard = false;
        boolean updateForCallButton = false;
        boolean updateForVideo = false;
        boolean updateForRTT = false;

        boolean oldIsTabletUX;
        boolean oldIsMultiWindowUX;
        int uxMode = 0;

        // Example: a phone reporting smallestScreenWidthDp 411 gets false; a tablet reporting 800
        // gets true.
        if (newConfig.smallestScreenWidthDp >= TABLET_SMALL_WIDTH_VALUE) {
            oldIsTabletUX = true;
        } else {
            oldIsTabletUX = false;
        }

        oldIsMultiWindowUX = getMultiWindowUX(newConfig, oldIsTabletUX);

        if (CallTypeUtils.isVoiceCall()) {
            // Example: a phone voice call entering split-screen with a 411 x 700 dp window turns
            // multi-window UX from false to true, so all five voice-call managers refresh.
            if (oldIsTabletUX != mIsTabletUX || oldIsMultiWindowUX != mIsMultiWindowUX) {
                updateForDialpad = true;
                updateForConference = true;
                updateForCallCard = true;
                updateForCallButton = true;
                updateForRTT = true;
                uxMode = 0x01;
            } else {
                uxMode = 0x02;
            }
        } else if (CallTypeUtils.isVideoCall()) {
            if (oldIsTabletUX != mIsTabletUX || oldIsMultiWindowUX != mIsMultiWindowUX) {
                uxMode = 0x10;
                if (VideoCallUtils.isQCIF()) {
                    updateForVideo = true;
                    updateForCallCard = true;
                    uxMode |= 0x01;
                }
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (call != null) {
                    if (call.getState() == Call.State.DISCONNECTING
                            || call.getState() == Call.State.DISCONNECTED) {
                        updateForCallButton = true;
                        uxMode |= 0x02;
                    }
                }
            } else {
                uxMode = 0x20;
            }
        }
        Log.v(this, "checkMultiWindowAndUpdate: " + uxMode, true);

        // Stored before the managers are notified, so a manager that reads isTabletUX() or
        // isMultiWindowUX() during its refresh sees the new values.
        mIsTabletUX = oldIsTabletUX;
        mIsMultiWindowUX = oldIsMultiWindowUX;

        if (updateForCallButton && mCallButtonFragmentManager != null) {
            mCallButtonFragmentManager.onSMultiWindowOnChanged();
        }
        if (updateForCallCard && mCallCardFragmentManager != null) {
            mCallCardFragmentManager.onSMultiWindowOnChanged();
        }
        if (updateForDialpad && mDialpadFragmentManager != null) {
            mDialpadFragmentManager.onSMultiWindowOnChanged();
        }
        if (updateForConference && mConferenceManagerFragmentManager != null) {
            mConferenceManagerFragmentManager.onSMultiWindowOnChanged();
        }
        if (updateForVideo && mVideoCallFragmentManager != null) {
            mVideoCallFragmentManager.onSMultiWindowOnChanged();
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt")
                && mRTTFragmentManager != null && updateForRTT) {
            mRTTFragmentManager.onSMultiWindowOnChanged();
        }
    }

    /**
     * Shared by onStop, when finishing with the presenter still holding an activity, and by
     * onDestroy. It drops the content-view listener, unregisters from the presenter and video
     * manager, tears down metrics and stops the picture-in-picture service.
     */
    private void clearActivity() {
        removeInCallContentViewListener();
        InCallPresenter.getInstance().unsetActivity(this);
        VideoCallManager.getInstance().onActivityDestroyed(this);
        if (mVideoCallMetrics != null) {
            mVideoCallMetrics.tearDown();
        }
        stopVideoPipService();
    }

    /**
     * Keeps immersive-sticky set in desktop mode and clear otherwise, writing the visibility flags
     * only when the bit differs from what the state needs.
     */
    private void controlSystemUiVisibilityImmersiveSticky() {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int visibility = decorView.getSystemUiVisibility();

            if (DesktopModeManager.isDesktopMode()) {
                if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) !=
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(visibility);
                }
            } else {
                if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) ==
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) {
                    visibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(visibility);
                }
            }
        }
    }

    /**
     * Reverses initializeInCall: destroys each fragment manager and nulls it so the getters return
     * null, unregisters the observers under the same feature checks used when registering them,
     * and de-initialises UiAdapter.
     */
    private void destroyInCall() {
        addFlagTurnOnScreen(true);

        if (mCallButtonFragmentManager != null) {
            mCallButtonFragmentManager.onDestroy();
            mCallButtonFragmentManager = null;
        }

        if (mCallCardFragmentManager != null) {
            mCallCardFragmentManager.onDestroy();
            mCallCardFragmentManager = null;
        }

        if (mAgifFragmentManager != null) {
            mAgifFragmentManager.onDestroy();
            mAgifFragmentManager = null;
        }

        if (mAnswerFragmentManager != null) {
            mAnswerFragmentManager.onDestroy();
            mAnswerFragmentManager = null;
        }

        if (mDialpadFragmentManager != null) {
            mDialpadFragmentManager.onDestroy();
            mDialpadFragmentManager = null;
        }

        if (mConferenceManagerFragmentManager != null) {
            mConferenceManagerFragmentManager.onDestroy();
            mConferenceManagerFragmentManager = null;
        }

        if (mVideoCallFragmentManager != null) {
            mVideoCallFragmentManager.onDestroy();
            mVideoCallFragmentManager = null;
        }

        if (mRTTFragmentManager != null) {
            mRTTFragmentManager.onDestroy();
            mRTTFragmentManager = null;
        }

        if (VideoCallFeature.Floating.SUPPORT_ROTATION) {
            getContentResolver().unregisterContentObserver(mRotationEnabledObserver);
        }

        if (InCallUIFeature.hasFeature("support_onehand_operation")) {
            getContentResolver().unregisterContentObserver(mOnehandEnabledObserver);
            getContentResolver().unregisterContentObserver(mOnehandAnyScreenEnabledObserver);
        }

        UiAdapter.deInit();
    }

    /**
     * Besides dismissing the dialog, resets the stored TTY notification flag to 0 so onResume does
     * not show it again.
     */
    private void dismissTtyNotificationOnFinish() {
        if (mTtyNotificationDialog != null) {
            mTtyNotificationDialog.dismiss();
            mTtyNotificationDialog = null;
            InCallUISystemDB.setTtyNotification(0);
        }
    }

    /**
     * Places a new call through TelecomManager with the "cs_voice_call_outgoing" extra set, after
     * storing the speaker state as off; a null number places nothing.
     */
    public static void divertToVoiceCall(String number) {
        if (number == null) {
            return;
        }
        TelecomAdapter.getInstance().storeSpeakerState(false);
        TelecomManager telecomManager =
                (TelecomManager)InCallApp.getInstance().getSystemService(Context.TELECOM_SERVICE);
        Bundle extras = new Bundle();
        extras.putBoolean("cs_voice_call_outgoing", true);
        telecomManager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null),
                extras);
    }

    /**
     * Returns the multi-window UX flag for a configuration. A video call outside desktop mode
     * follows the framework multi-window state. Otherwise the dp size is first put into portrait
     * order, then desktop windows use the small-window test. Outside split-screen the result is
     * false, an unchanged split window keeps the previous value, and a resized one uses the 900 dp
     * test. Example: a 1280 x 800 dp split window gives true.
     */
    private boolean getMultiWindowUX(Configuration newConfig, boolean tabletUX) {
        if (newConfig == null) {
            return mIsMultiWindowUX;
        }
        boolean oldIsMultiWindowUX = mIsMultiWindowUX;
        boolean isDesktopMode = DesktopModeManager.isDesktopMode();
        boolean inMultiWindowMode = isInMultiWindowMode();
        int uxMode = 2;
        int width = 0;
        int height = 0;

        if (CallTypeUtils.isVideoCall() && !isDesktopMode) {
            uxMode = 0x1000;
            oldIsMultiWindowUX = inMultiWindowMode;
        } else {
            // Landscape swaps width and height, so the same window is compared in portrait terms
            // in either orientation.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = newConfig.screenHeightDp;
                height = newConfig.screenWidthDp;
                uxMode = 1;
            } else {
                width = newConfig.screenWidthDp;
                height = newConfig.screenHeightDp;
            }

            if (isDesktopMode) {
                Log.v(this, "getMultiWindowUX: isDesktopMode");
                oldIsMultiWindowUX = (!tabletUX && (newConfig.screenHeightDp < MULTI_WINDOW_HEIGHT_VALUE ||
                        newConfig.screenWidthDp < MULTI_WINDOW_WIDTH_VALUE));
                uxMode += 0x04;
            } else {
                if (!inMultiWindowMode) {
                    oldIsMultiWindowUX = false;
                    uxMode += 0x10;
                } else if (mCurrentScreenHeightDp == height && mCurrentScreenWidthDp == width) {
                    // keep the previous UX while the window size is unchanged
                    uxMode += 0x40;
                } else {
                    // When the result is true this also clears mIsTabletUX before the caller
                    // compares it, so on a tablet the caller's comparison with its freshly
                    // computed tablet flag sees a change.
                    oldIsMultiWindowUX = (inMultiWindowMode && (newConfig.screenWidthDp < MULTI_WINDOW_UX_VALUE
                                    || newConfig.screenHeightDp < MULTI_WINDOW_UX_VALUE));
                    if (oldIsMultiWindowUX) {
                        mIsTabletUX = false;
                    }
                    uxMode += 0x20;
                }
                // Stored only on the non-desktop path, so desktop-mode sizes never count as the
                // previous split-screen size.
                mCurrentScreenWidthDp = width;
                mCurrentScreenHeightDp = height;
            }
        }
        Log.v(this, "getMultiWindowUX: " + oldIsMultiWindowUX + "(" + uxMode + ")", true);
        return oldIsMultiWindowUX;
    }

    /**
     * Chooses the requested orientation. The default is no sensor, the tablet full-screen feature
     * gives unspecified, and a call with a video state gives portrait. Sensor permission upgrades
     * that to full sensor, and forced landscape, checked last, overrides both.
     */
    private int getScreenType() {
        int screenType = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

        if (InCallUIFeature.hasFeature("tablet_fullscreen_mode")) {
            screenType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        if (CallTypeUtils.hasVideoState()) {
            screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (VideoCallControl.canUseScreenTypeSensor()) {
                screenType = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            }
            if (VideoCallControl.canUseScreenTypeLandscape()) {
                screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return screenType;
    }

    /**
     * The bike-mode controller sees every key first and its result is ignored; the dialpad then
     * consumes the key only when okToDialDtmfTones allows it and a dialpad fragment exists.
     */
    private boolean handleDialerKeyDown(int keyCode, KeyEvent event) {
        Log.v(this, "handleDialerKeyDown: keyCode " + keyCode + ", event " + event + "...");

        if (InCallPresenter.getInstance().getBikeModeController() != null) {
            InCallPresenter.getInstance().getBikeModeController().handleDialerKeyDown(keyCode, event);
        }

        return okToDialDtmfTones(keyCode) && getDialpadFragment() != null
                ? getDialpadFragment().onDialerKeyDown(event) : false;
    }

    /**
     * Runs from the delayed SHOW_GREEN_BAR message. It applies the hold or active indicator colour
     * for the displayed call, but only with the cover open, a call off-hook, no window focus and
     * the activity in the background.
     */
    private void handleShowGreenBarMessage() {
        if (!AccessoryEventHandler.getInstance().isCoverClosed()) {
            if (mStatusBarManager == null) {
                mStatusBarManager = (SemStatusBarManager) getApplicationContext()
                        .getSystemService("sem_statusbar");
            }
            if (CallList.getInstance().isOffhook() && !mHasWindowFocus && !mIsForegroundActivity) {
                Call foregroundCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                        true);
                if (foregroundCall != null) {
                    mStatusBarManager.setIndicatorBgColor(foregroundCall.getState() == Call.State.ONHOLD ?
                            getResources().getColor(R.color.sec_indicator_hold_call_bg_color) :
                            getResources().getColor(R.color.sec_indicator_active_call_bg_color));
                }
            }
        }
    }

    /**
     * Stops the call popup service only when the presenter reports that one is running.
     */
    private void hideCallPopup() {
        if (InCallPresenter.getInstance().getCallPopupService() != null) {
            stopService(new Intent(this, SecCallPopupService.class));
        }
    }

    /**
     * Builds the in-call UI once. The flag is cleared first, so another queued INITIALIZE_INCALL
     * message does nothing, and the method returns early when the activity is finishing. Only
     * missing managers are created, so a repeated call keeps the existing ones. A locked app state
     * is unlocked and the call list resent after 500 ms, and any pending RTT request is shown
     * after the RTT manager exists.
     */
    private void initializeInCall() {
        mNeedToInitialize = false;
        SystemServiceUtils.boostCPU(getApplicationContext());
        Trace.beginSection("initializeInCall");
        if (isFinishing() || isDestroyed()) {
            InCallLog.activity("perf - initializeInCall: activity finishing");
            return;
        }
        InCallLog.activity("perf - initializeInCall: start");

        updateBackgroundColor();
        // Create the different Fragment Manager
        if (mDialpadFragmentManager == null) {
            mDialpadFragmentManager = new DialpadFragmentManager(this);
        }
        if (mCallButtonFragmentManager == null) {
            mCallButtonFragmentManager = new CallButtonFragmentManager(this);
        }
        if (mCallCardFragmentManager == null) {
            mCallCardFragmentManager = new CallCardFragmentManager(this);
        }
        if (mAgifFragmentManager == null) {
            mAgifFragmentManager = new AgifFragmentManager(this);
        }
        if (mAnswerFragmentManager == null) {
            mAnswerFragmentManager = new AnswerFragmentManager(this);
        }
        if (mConferenceManagerFragmentManager == null) {
            mConferenceManagerFragmentManager = new ConferenceManagerFragmentManager(this);
        }
        if (mVideoCallFragmentManager == null) {
            mVideoCallFragmentManager = new VideoCallFragmentManager(this);
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (mRTTFragmentManager == null) {
                mRTTFragmentManager = new RTTFragmentManager(this);
            }
        }

        InCallLog.activity("perf - initializeInCall: created fragment manger");
        UiAdapter.init();

        if (VideoCallFeature.Floating.SUPPORT_ROTATION) {
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    true, mRotationEnabledObserver);
        }

        if (InCallUIFeature.hasFeature("support_onehand_operation")) {
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("interactionarea_switch"), true,
                    mOnehandEnabledObserver);
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("any_screen_running"), true,
                    mOnehandAnyScreenEnabledObserver);
            Log.i(this, "registerContentObserver about onehand mode");
        }

        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager.getInstance().updateRecorderState();
        }
        // The lock is released here so the presenter's call-list event, sent 500 ms later, reaches
        // the fragments that now exist.
        if (InCallApp.getInstance().isLocked()) {
            InCallApp.getInstance().unlock();
            InCallPresenter.getInstance().sendCallListChangedEvent(500);
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (mShowRTTRequest) {
                mShowRTTRequest = false;
                showRttAfterRequest();
            }
        }
        InCallLog.activity("perf - initializeInCall: done");
        Trace.endSection();
    }

    /**
     * Turns a launch intent into pending state and dialogs. Only ACTION_MAIN is handled; popup
     * extras, the dialpad request, new-outgoing-call account checks, the extension-flag extra and
     * a waiting account selection are processed in that order, and the last step decides whether
     * the call card is shown.
     */
    private void internalResolveIntent(Intent intent) {
        String action = intent.getAction();
        if (!action.equals(Intent.ACTION_MAIN)) {
            return;
        }

        if (intent.hasExtra("fromPopup")) {
            mIsFromPopup = intent.getBooleanExtra("fromPopup", false);
        }
        if (intent.hasExtra("fromPopupForAnswer")) {
            setIsFromPopupForAnswer(intent.getBooleanExtra("fromPopupForAnswer", false));
        }

        if (intent.hasExtra(SHOW_DIALPAD_EXTRA)) {
            boolean showDialpad = intent.getBooleanExtra(SHOW_DIALPAD_EXTRA, false);

            Log.d(this, "- internalResolveIntent: SHOW_DIALPAD_EXTRA: " + showDialpad, true);
            // For video calls under the CDMA video concept the dialpad extra is logged but not
            // applied.
            if (!CallTypeUtils.isVideoCall() || !VideoCallFeature.CONCEPT_USA_CDMA()) {
                relaunchedFromDialer(showDialpad);
            }
        }

        if (intent.getBooleanExtra(NEW_OUTGOING_CALL_EXTRA, false)) {
            // The extra is removed so that handling the same intent again, for example after
            // recreation, does not repeat the account check.
            intent.removeExtra(NEW_OUTGOING_CALL_EXTRA);

            Call outgoingCall = CallList.getInstance().getOutgoingCall();
            if (outgoingCall == null) {
                outgoingCall = CallList.getInstance().getPendingOutgoingCall();
            }

            Bundle intentExtras = null;
            if (outgoingCall != null) {
                intentExtras = outgoingCall.getTelecomCall().getDetails().getIntentExtras();
            }
            if (intentExtras == null) {
                intentExtras = new Bundle();
            }
            // Setting the activity class loader lets the extras unparcel the PhoneAccountHandle
            // list read below.
            intentExtras.setClassLoader(getClassLoader());

            // Drop a non-emergency outgoing call that has no account and no accounts to choose from.
            if (outgoingCall != null && !isEmergencyCall(outgoingCall)) {
                List<PhoneAccountHandle> availHandles = intentExtras.getParcelableArrayList(
                        "selectPhoneAccountAccounts");
                if (outgoingCall.getAccountHandle() == null &&
                        (availHandles == null || availHandles.isEmpty())) {
                    TelecomAdapter.getInstance().disconnectCall(outgoingCall.getId());
                }
            }
        }

        // Hide the DeX loading screen when requested
        if (intent.getBooleanExtra(ADD_SEM_EXTENSION_FLAG_FORCE_HIDE_DEX_LOADING_SCREEN, false)) {
            // Adds the window extension flag through reflection and writes the attributes back,
            // since changes to the LayoutParams copy take effect only after setAttributes.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            ReflectUtil.invoke(layoutParams, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                    "semAddExtensionFlags", int.class), 0x00001000);
            getWindow().setAttributes(layoutParams);
            Log.d(this, "forceHideDexLoadingScreen layoutParams " + layoutParams);
        }

        // Only when no call is ringing does a call waiting for an account hide the call card and
        // open the selector. Its choices come from the call's intent extras, or an empty list when
        // the call has none.
        Call pendingAccountSelectionCall =
                CallList.getInstance().getWaitingForAccountCall();
        if (CallList.getInstance().getIncomingCall() == null && pendingAccountSelectionCall != null) {
            Log.d(this, "- internalResolveIntent: pendingAccountSelectionCall", true);
            showCallCardFragment(false);

            Bundle intentExtras = pendingAccountSelectionCall.getTelecomCall().getDetails()
                    .getIntentExtras();
            List<PhoneAccountHandle> phoneAccountHandles =
                    intentExtras != null ?
                            intentExtras.<PhoneAccountHandle>getParcelableArrayList(
                                    "selectPhoneAccountAccounts") :
                                new ArrayList<PhoneAccountHandle>();

            SelectPhoneAccountDialogFragment.newInstance(R.string.select_phone_account_for_calls,
                    true /* canSetDefault */, phoneAccountHandles, mSelectAcctListener)
                    .show(getFragmentManager(), TAG_SELECT_ACCT_FRAGMENT);
        }
        else {
            // With RTT supported and an RTT call active, the call card is left as it is, so the
            // RTT view stays on top.
            if (InCallUIFeature.hasFeature("ims_support_rtt") && RttController.getInstance().isRTTCall()) {
                Log.d(this, "- internalResolveIntent: showCallCardFragment, isRTTCall: true");
            } else {
                showCallCardFragment(true);
            }
        }
    }

    /**
     * Checks the scheme-specific part of the call's handle, e.g. "112" from a tel: URI; a call
     * without a handle counts as non-emergency.
     */
    private boolean isEmergencyCall(Call call) {
        Uri uri = call.getHandle();
        if (uri == null) {
            return false;
        }
        return PhoneNumberUtils.isEmergencyNumber(uri.getSchemeSpecificPart());
    }

    /**
     * True for the twelve DTMF keys: 0 to 9, star and pound.
     */
    private boolean isKeyEventDtmfCharacters(int keyCode) {
        return (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_POUND;
    }

    private void launchPopup(int appType) {
        if (shouldShowPopup(appType)) {
            Intent intent = new Intent(this, SecCallPopupService.class);
            startService(intent);
        } else {
            Log.d(this, "shouldShowPopup()... false", true);
        }
    }

    /**
     * With the folder-hardkey feature, a DTMF key is allowed only while the first call is dialing
     * or active, and it creates the dialpad fragment if none exists; a disconnecting or
     * disconnected call refuses it. Without the feature, keys are allowed whenever the dialpad is
     * visible. With no dialpad manager the answer is false.
     */
    private boolean okToDialDtmfTones(int keyCode) {
        boolean hardKeyOkToDial = false;
        if (mDialpadFragmentManager != null) {
            if (InCallUIFeature.hasFeature("support_folder_hardkey")) {
                if (isKeyEventDtmfCharacters(keyCode)) {
                    Call call = CallList.getInstance().getFirstCall();
                    if (call != null) {
                        if (call.getState() == Call.State.DISCONNECTING
                                || call.getState() == Call.State.DISCONNECTED) {
                            Log.d(this, "okToDialDTMFTones call disconnect and return false");
                            return hardKeyOkToDial;
                        }
                        if (call.getState() == Call.State.DIALING
                                || call.getState() == Call.State.ACTIVE) {
                            hardKeyOkToDial = true;
                        }
                    }
                    if (getDialpadFragment() == null && isKeyEventDtmfCharacters(keyCode) && hardKeyOkToDial) {
                        mDialpadFragmentManager.checkAndSet(true);
                    }
                }
            } else {
                if (isDialpadVisible()) {
                    hardKeyOkToDial = true;
                }
            }
        }
        Log.d(this, "okToDialDTMFTones okToDial : " + hardKeyOkToDial);
        return hardKeyOkToDial;
    }

    /**
     * Clearing mDialog lets finish() proceed again; the presenter is told so it can finish the
     * screen if no call remains.
     */
    private void onDialogDismissed() {
        mDialog = null;
        InCallPresenter.getInstance().onDismissDialog();
        mFNDBlockedDialog = false;
    }

    /**
     * Picks the call to share with in priority order: incoming, then active, then outgoing, then
     * pending outgoing. The static context is set before setupConnection, which then receives the
     * separator-stripped number, or null when there is no call.
     */
    private void queryForCrane() {
        Call call;
        boolean activeCallExist = false;
        if (CallList.getInstance().getActiveCall() != null) {
            activeCallExist = true;
        } else {
            activeCallExist = false;
        }

        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        } else if (activeCallExist) {
            call = CallList.getInstance().getActiveCall();
        } else {
            call = CallList.getInstance().getOutgoingCall();
            if (call == null) {
                call = CallList.getInstance().getPendingOutgoingCall();
            }
        }
        String callnumber = call != null ? RcsShareUI.stripSeparators(call.getNumber()) : null;
        RcsShareUI.getInstance();
        RcsShareUI.mContext = InCallApp.getInstance().getApplicationContext();
        RcsShareUI.getInstance().setupConnection(callnumber);
    }

    /**
     * A false request maps to NONE, not HIDE, so an intent asking to hide the dialpad leaves it as
     * it is.
     */
    private void relaunchedFromDialer(boolean showDialpad) {
        mShowDialpadRequest = showDialpad ? DIALPAD_REQUEST_SHOW : DIALPAD_REQUEST_NONE;

        // Resume a held call when the dialpad is requested.
        if (mShowDialpadRequest == DIALPAD_REQUEST_SHOW) {
            // Opening the dialpad from the dialer resumes a held foreground or background call, so
            // that typed tones reach a live call.
            Call call = CallList.getInstance().getActiveOrBackgroundCall();
            if (call != null && call.getState() == Call.State.ONHOLD) {
                TelecomAdapter.getInstance().unholdCall(call.getId());
            }
        }
    }

    private void removeContentViewGlobalLayout() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    mContentViewGlobalLayoutListener);
        }
    }

    /**
     * Plays a DTMF tone received by broadcast on the outgoing or active call
     * and stops it after 'duration' msec.
     */
    private void sendDtmf(char tone, int duration) {
        Log.d(this, "sendDtmf('" + tone + "', " + duration + ")");

        if (!PhoneNumberUtils.is12Key(tone)) {
            Log.d(this, "sendDtmf: invalid key");
            return;
        }

        // Accepts 100 to 5000 ms inclusive: 50 is rejected while 100 and 5000 pass.
        if (duration < 100 || duration > 5000) {
            Log.d(this, "sendDtmf: invalid duration");
            return;
        }

        // Tones go to the outgoing call if one exists, otherwise to the active call.
        Call outgoingCall = CallList.getInstance().getOutgoingCall();
        if (outgoingCall == null) {
            outgoingCall = CallList.getInstance().getActiveCall();
        }

        if (outgoingCall == null) {
            Log.d(this, "sendDtmf: no active call");
            return;
        }
        final String callId = outgoingCall.getId();
        TelecomAdapter.getInstance().playDtmfTone(callId, tone);
        // The call id is captured, so the stop reaches the same call even if the call list changes
        // during the delay; the handler runs on the thread that received the broadcast.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TelecomAdapter.getInstance().stopDtmfTone(callId);
            }
        }, duration);
    }

    /**
     * The flag is true when the cover closes. Most fragment views become INVISIBLE, which keeps
     * their layout, the animated-GIF area uses its own setVisible, and the conference manager is
     * only faded through alpha, and only while it is showing.
     */
    private void setInCallViewsVisibility(boolean flag) {
        Log.d(this, "setInCallViewsVisibility: " + flag, true);
        if (mCallButtonFragmentManager != null
                && mCallButtonFragmentManager.getFragment() != null
                && mCallButtonFragmentManager.getFragment().getView() != null) {
            mCallButtonFragmentManager.getFragment().getView().setVisibility(
                    flag ? View.INVISIBLE : View.VISIBLE);
        }

        if (mCallCardFragmentManager != null
                && mCallCardFragmentManager.getFragment() != null
                && mCallCardFragmentManager.getFragment().getView() != null) {
            mCallCardFragmentManager.getFragment().onCoverStateChanged(flag);
            mCallCardFragmentManager.getFragment().getView().setVisibility(
                    flag ? View.INVISIBLE : View.VISIBLE);
        }

        // agif view
        if (mAgifFragmentManager != null
                && mAgifFragmentManager.getFragment() != null
                && mAgifFragmentManager.getFragment().getView() != null) {
            mAgifFragmentManager.getFragment().setVisible(!flag);
        }

        // answer view
        if (mAnswerFragmentManager != null
                && mAnswerFragmentManager.getFragment() != null
                && mAnswerFragmentManager.getFragment().getView() != null) {
            mAnswerFragmentManager.getFragment().getView().setVisibility(
                    flag ? View.INVISIBLE : View.VISIBLE);
        }

        // dialpad view
        if (mDialpadFragmentManager != null
                && mDialpadFragmentManager.getFragment() != null
                && mDialpadFragmentManager.getFragment().getView() != null) {
            mDialpadFragmentManager.getFragment().getView().setVisibility(
                    flag ? View.INVISIBLE : View.VISIBLE);
        }

        // conference manager view
        if (mConferenceManagerFragmentManager != null
                && mConferenceManagerFragmentManager.getFragment() != null
                && mConferenceManagerFragmentManager.getFragment().getView() != null
                && mConferenceManagerFragmentManager.getFragment().isFragmentVisible()) {
            mConferenceManagerFragmentManager.getFragment().getView().setAlpha(flag ? 0 : 1);
        }
        if (mVideoCallFragmentManager != null
                && mVideoCallFragmentManager.getFragment() != null
                && mVideoCallFragmentManager.getFragment().getView() != null) {
            mVideoCallFragmentManager.getFragment().getView().setVisibility(
                    flag ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Requires a live call and neither tphone mode nor kids mode. For PHONE_APP the popup is
     * refused while this activity or the RCS share activity is on top. For RCS_APP it is allowed
     * only when the proximity sensor has not turned the screen off and the activity is unfocused
     * and in the background.
     */
    private boolean shouldShowPopup(int appType) {
        boolean isNeededPopup = false;

        if (CallList.getInstance().hasLiveCallToDisplay()) {
            if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode()) {
                Log.d(this, "shouldShowPopup: tphone mode", true);
            } else if (InCallUISystemDB.isKidsModeCallApp()) {
                Log.d(this, "shouldShowPopup: Kids mode", true);
            } else {
                switch (appType) {
                    case PHONE_APP:
                        if (PackageHelpers.isTopActivityRunning(INCALL_ACTIVITY)) {
                            Log.d(this, "shouldShowPopup: INCALL_ACTIVITY is top activity", true);
                            break;
                        }
                        if (InCallUIFeature.hasFeature("ims_rcs")) {
                            if (PackageHelpers.isTopActivityRunning(RCS_ACTIVITY)) {
                                Log.d(this, "shouldShowPopup: RCS_ACTIVITY is top activity", true);
                                break;
                            }
                        }
                        isNeededPopup = true;
                        break;
                    case RCS_APP:
                        ProximitySensor sensor = InCallPresenter.getInstance().getProximitySensor();
                        boolean isProximityEnabled = sensor != null && sensor.isScreenReallyOff();
                        if (!isProximityEnabled && !mHasWindowFocus && !mIsForegroundActivity) {
                            isNeededPopup = true;
                        }
                        break;
                    default:
                        isNeededPopup = true;
                        break;
                }
                if (isNeededPopup) {
                    Log.d(this, "shouldShowPopup: return true");
                }
            }
        }

        return isNeededPopup;
    }

    /**
     * Dismisses any pending dialog first, so mDialog refers to at most one dialog. OK and cancel
     * both go through onDialogDismissed, which clears mDialog and releases a deferred finish().
     */
    private void showErrorDialog(CharSequence msg) {
        Log.i(this, "showErrorDialog: " + msg);
        dismissPendingDialogs();

        mDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                this, R.style.AlertDialogDefault))
                .setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogDismissed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onDialogDismissed();
                    }
                })
                .create();
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().setDimAmount(0.5f);
        mDialog.show();
    }

    public static void showErrorToast(String errorMsg) {
        InCallUtils.displayToast(errorMsg, Toast.LENGTH_LONG);
    }

    /**
     * Each veto (tphone mode, cover closed, no connecting or connected call, window focus) forces
     * the result to false. True posts SHOW_GREEN_BAR only when none is pending, so repeated calls
     * do not push the 1000 ms delay back. False cancels any pending message and sets the idle
     * colour at once. An active RCS share returns before any of this.
     */
    private void showGreenBar(boolean show) {
        if (mStatusBarManager == null) {
            mStatusBarManager = (SemStatusBarManager) getApplicationContext()
                    .getSystemService("sem_statusbar");
        }
        if (InCallUIFeature.hasFeature("ims_rcs")
                && (new RcsShareUI()).isShareActive(getApplicationContext())) {
            Log.d(this, "SHARE active");
            return;
        }
        boolean showGreenBar = show;

        if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode()
                && !CallTypeUtils.isVideoCall()) {
            Log.d(this, "don't show green bar during tphone mode.");
            showGreenBar = false;
        }

        if (AccessoryEventHandler.getInstance().isCoverClosed()) {
            Log.d(this, "don't show green bar during cover closed");
            showGreenBar = false;
        }

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call == null || !Call.State.isConnectingOrConnected(call.getState())) {
            Log.d(this, "don't show green bar when connected call is not existed");
            showGreenBar = false;
        }

        if (mHasWindowFocus) {
            Log.d(this, "don't show green bar when has window focus");
            showGreenBar = false;
        }

        Log.d(this, "showGreenBar = " + showGreenBar, true);
        if (showGreenBar) {
            if (!mHandler.hasMessages(SHOW_GREEN_BAR)) {
                mHandler.sendEmptyMessageDelayed(SHOW_GREEN_BAR, SHOW_GREEN_BAR_DELAY);
            }
        } else {
            if (mHandler.hasMessages(SHOW_GREEN_BAR)) {
                mHandler.removeMessages(SHOW_GREEN_BAR);
            }
            mStatusBarManager.setIndicatorBgColor(getResources().getColor(R.color.sec_indicator_idle_call_bg_color));
        }

    }

    /**
     * Clearing the light-navigation-bar flag gives white icons; setting it gives dark ones. Only
     * that bit of the decor view's flags changes.
     */
    private void showNavigationBarWhiteIcon(boolean showWhiteIcon) {
        Log.i(this, "showNavigationBarWhiteIcon = " + showWhiteIcon, true);
        View v = getWindow().getDecorView();
        if (v != null) {
            if (showWhiteIcon) {
                v.setSystemUiVisibility(v.getSystemUiVisibility()
                        & (~ViewWrapper.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
            } else {
                v.setSystemUiVisibility(v.getSystemUiVisibility()
                        | ViewWrapper.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
    }

    /**
     * Same rule for the status bar: clearing the light flag gives white icons, setting it gives
     * dark ones.
     */
    private void showStatusBarWhiteIcon(boolean showWhiteIcon) {
        Log.i(this, "showStatusBarWhiteIcon = " + showWhiteIcon, true);
        View v = getWindow().getDecorView();
        if (v != null) {
            if (showWhiteIcon) {
                v.setSystemUiVisibility(v.getSystemUiVisibility()
                        & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            } else {
                v.setSystemUiVisibility(v.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Runs once the lock-screen delay expires, or at once from sendLockScreenEvent(true).
     */
    private void startLockScreenDuringCallService() {
        Log.d(this, "startLockScreenDuringCallService", true);
        if (InCallUtils.needToShowTabLock()) {
            Log.d(this, "- startService LockScreenDuringCall...", true);
            Intent lockIntent = new Intent(this, LockScreenDuringCall.class);
            startService(lockIntent);
        }
    }

    /**
     * The indicator area is hidden only for a QCIF video layout shown in desktop mode or
     * multi-window; every other case shows it.
     */
    private void updateIndicatorArea() {
        if ((DesktopModeManager.isDesktopMode() || isInMultiWindowMode()) && VideoCallUtils.isQCIF()) {
            UiAdapter.getInstance().showIndicatorArea(false);
        } else {
            UiAdapter.getInstance().showIndicatorArea(true);
        }
    }

    /**
     * RTT shows its indicator in full screen and hides it in multi-window, when the RTT fragment
     * exists.
     */
    private void updateRTTIndicatorArea() {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            RTTUi rttUi = getRTTFragment();
            if (rttUi != null) {
                Log.i(this, "updateRTTIndicatorArea");
                if (isInMultiWindowMode()) {
                    rttUi.showIndicator(false);
                } else {
                    rttUi.showIndicator(true);
                }
            }
        }
    }

    /**
     * A mirror-link connection forces portrait. In multi-window, the no-sensor default is replaced
     * by portrait and the update forced. setRequestedOrientation is called only when the value
     * differs or force is set, which avoids needless relayouts.
     */
    private void updateScreenType(boolean force) {
        int orientation = getScreenType();
        StringBuilder stringBuilder = new StringBuilder("updateScreenType");

        if (InCallUISystemDB.isConnectedMirrorLink()) {
            stringBuilder.append(", isConnectedMirrorLink");
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (isInMultiWindowMode() && orientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
            orientation =  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            force = true;
            stringBuilder.append(", isInMultiWindowMode");
        }

        int currentOrientation = getRequestedOrientation();
        stringBuilder.append(", " + currentOrientation + " -> " + orientation)
                .append(", forceUpdate=" + force);

        if (currentOrientation != orientation || force) {
            setRequestedOrientation(orientation);
        }
        InCallLog.activity(stringBuilder.toString());
    }

    /**
     * Places a voice call to the number NameNumberUtils reports. On LGT roaming builds the dial
     * option is "korea" or "abroad", depending on whether the number was converted, and on
     * multi-SIM builds the extras gain an available phone account before the call is placed.
     */
    private void voiceCallClicked() {
        String number = NameNumberUtils.getPhoneNumber();
        if (number == null) {
            return;
        }
        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        Bundle extras = new Bundle();
        if (InCallUIFeature.hasFeature("roaming_auto_dial") && InCallUtils.isRoamingArea()
                && InCallUIFeature.hasFeature("feature_lgt")) {
            extras.putString("RADDialOption", InCallUtils.isCallNumberConverted() ? "korea" : "abroad");
        }
        Bundle callExtras = InCallUIFeature.hasFeature("feature_multisim")
                ? InCallUtilsMultiSIM.setAvailablePhoneAccountHandle(this, extras) : extras;
        telecomManager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), callExtras);
    }

    /**
     * Builds and shows the speaker-on confirmation dialog. onContinue and onSpeakerOff both
     * dismiss confirmDialog, so they expect this method to have run first.
     */
    public void SmartIVR_speakerOnConfirm() {
        Log.d(this, "Smart IVR - Confirm Speaker on dialog shown");
        confirmDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                this, R.style.AlertDialogDefault));
        confirmDialogBuilder.setTitle(R.string.confirm_speaker_title);
        View dialogView = getLayoutInflater().inflate(R.layout.confirm_speaker_on_dialog, null);
        confirmDialogBuilder.setView(dialogView);
        confirmDialog = confirmDialogBuilder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    public void addFlags(int flag) {
        getWindow().addFlags(flag);
    }

    /**
     * Reads the framework's "config_showNavigationBar" boolean by name; an id of 0 means the
     * resource was not found, and the result is then false.
     */
    public boolean canUseNavigationBar() {
        Resources resources = getApplicationContext().getResources();
        if (resources != null) {
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return resources.getBoolean(id);
            }
        }
        return false;
    }

    /**
     * Does nothing for a null call; otherwise calls updateScreenType without forcing, only when
     * the orientation getScreenType now wants differs from the requested one.
     */
    public void checkAndUpdateScreenType(Call call) {
        boolean needToUpdate = false;
        int newOriantation = getScreenType();
        int oldOriantation = getRequestedOrientation();

        if (call == null)  {
            return;
        }

        if (oldOriantation != newOriantation) {
            needToUpdate = true;
        }

        if (needToUpdate) {
            updateScreenType(false);
            VideoCallLog.rotation("InCallActivity - checkAndUpdateScreenType - updated");
        }
    }

    public void clearDigits() {
        if (getDialpadFragment() != null) {
            getDialpadFragment().clearDigits();
        }
    }

    public void clearFlags(int flag) {
        getWindow().clearFlags(flag);
    }

    /**
     * Calls onDialogDismissed even when no dialog was showing, so the presenter is notified in
     * both cases.
     */
    public void dismissDataChargeAlertDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        onDialogDismissed();
    }

    public void dismissDataUsageLimitDialog() {
        if (mDataUsageLimitDialog != null) {
            mDataUsageLimitDialog.dismiss();
            mDataUsageLimitDialog = null;
        }
    }

    /**
     * The waiting-call popup is always closed. The data-usage dialog is closed only on data-limit
     * builds and only once no live call remains, so a limit warning survives the end of one call
     * among several.
     */
    public void dismissDialogForDisconnect() {
        // Dismiss the waiting call UI if present

        if (mAnswerFragmentManager != null
                && mAnswerFragmentManager.getFragment() != null) {
            mAnswerFragmentManager.getFragment().dismissWaitingCallPopup(true);
        }

        if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_CDMA
        || VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM) {
            CallList calllist = CallList.getInstance();
            if (mDataUsageLimitDialog != null && !calllist.hasLiveCallToDisplay()) {
                mDataUsageLimitDialog.dismiss();
                mDataUsageLimitDialog = null;
            }
        }
    }

    public void dismissInCallMenu() {
        if (mInCallMenu != null && mInCallMenu.isMenuOpen()) {
            if (mInCallActivityMenu != null) {
                Log.d(this, "- dismissInCallMenu");
                mInCallActivityMenu.dismiss();
            }
        }
    }

    /**
     * Dismisses the keyguard through reflection only when it is locked but not secure; a secure
     * keyguard is left in place.
     */
    public void dismissKeyguard() {
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (manager.isKeyguardLocked() && !manager.isKeyguardSecure()) {
            ReflectUtil.invoke(manager, ReflectUtil.getMethod(KeyguardManager.class, "semDismissKeyguard"));
            Log.i(TAG, "dismissKeyguard");
        }
    }

    /**
     * Closes mDialog, the answer fragment's dialogs and, with roaming enhancement, the roaming
     * guard dialog. It does not call onDialogDismissed, so the presenter is not notified here.
     */
    public void dismissPendingDialogs() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mAnswerFragmentManager != null
                && mAnswerFragmentManager.getFragment() != null) {
            mAnswerFragmentManager.getFragment().dismissPendingDialogues();
        }

        if (InCallUIFeature.hasFeature("roaming_enhancement")) {
            InCallUIExtensionManager.getInstance().dismissCallRoamingGuardDialog(false);
        }
    }

    /**
     * Removes the pending auto-dismiss message first. dismissAllowingStateLoss is used because
     * this may run after the activity state is saved. The field is cleared even when the dialog
     * was never shown.
     */
    public void dismissPostCharPauseDialog() {
        if (mHandler.hasMessages(PAUSE_DIALOG_COMPLETE)) {
            mHandler.removeMessages(PAUSE_DIALOG_COMPLETE);
        }
        if (mPostCharDialogFragment != null) {
            if (mPostCharDialogFragment.getDialog() != null) {
                mPostCharDialogFragment.dismissAllowingStateLoss();
            }
            mPostCharDialogFragment = null;
        }
    }

    /**
     * The call id and message are ignored; the current post-dial dialog is closed either way.
     */
    public void dismissPostCharPauseDialog(String callId, String msg) {
        dismissPostCharPauseDialog();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        ContactInfoCache.ContactCacheEntry entry = null;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            entry = ContactInfoCache.getInstance(InCallApp.getInstance())
                    .getInfo(call.getId());
        }
        if (entry != null && !entry.queryCompleted) {
            if (mHandler.hasMessages(EVENT_SEND_ACCESSIBILITYEVENT_DELAY)) {
                mHandler.removeMessages(EVENT_SEND_ACCESSIBILITYEVENT_DELAY);
            }
            mHandler.sendEmptyMessageDelayed(EVENT_SEND_ACCESSIBILITYEVENT_DELAY,
                    SEND_ACCESSIBILITYEVENT_DELAY);
        } else if (getCallCardFragment() != null) {
            getCallCardFragment().dispatchPopulateAccessibilityEvent(event);
        } else {
            getWindow().getDecorView().removeCallbacks(mAccessibilityTask);
            getWindow().getDecorView().postDelayed(mAccessibilityTask,
                    SEND_ACCESSIBILITYEVENT_DELAY);
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mDispatchTouchEventListener != null && mDispatchTouchEventListener.onTouch(null, event)) {
            return true;
        }
        sendLockScreenEvent();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns at once when the dialpad is already in the wanted state, or when showing it is
     * refused for a JPN-UX video call. Animation is turned off for single-LCD folders, for a
     * keyboard cover with a pending show request, and while the conference manager shows. Without
     * animation, the state changes and the dependent UI is notified at once. With animation,
     * showing makes the view visible first so it can slide in, while hiding leaves it visible for
     * the slide-out.
     */
    public synchronized void displayDialpad(boolean show, boolean animate) {
        // If video call, and if JPN UX we do not show the dialpad
        if (CallTypeUtils.isVideoCall() && VideoCallFeature.isJpnUX() && show) {
            return;
        }

        // If the dialpad is showing and we want to hide, or the
        // dialpad is not showing and we want to show
        if ((show && isDialpadVisible()) || (!show && !isDialpadVisible())) {
            return;
        }

        if (InCallUIFeature.hasFeature("support_folder_single_lcd")
                || (InCallUtils.isMobileKeyboardCovered() && mShowDialpadRequest == DIALPAD_REQUEST_SHOW)) {
            animate = false;
        }
        // no animation while the conference manager is showing
        if (isConferenceCallManagerShowing()) {
            animate = false;
        }

        Log.v(this, "displayDialpad: " + show + ", " + animate, true);
        if (!animate) {
            showDialpad(show);
            onDialpadVisibilityChange();
        } else {
            if (show) {
                showDialpad(true);
            }
            if (CallTypeUtils.isVoiceCall()) {
                mAnimationCenter.animateForDialpad(show);
            } else {
                animateForDialpad(show);
            }
        }

        // The animated-GIF area is told about the dialpad appearing even when the slide animation
        // is still running.
        if (show && getAgifFragment() != null) {
            getAgifFragment().onDialpadVisibilityChange(true);
        }
    }

    /**
     * Only on RTT-capable builds. Without animation, RTT shows or hides at once and the
     * elapsed-time container, call card layout and buttons update with it. With animation, showing
     * makes the view visible first, and both directions slide using the animations shared with
     * animateForDialpad. Afterwards the status-bar icon colour and the proximity mode are
     * refreshed for the new state.
     */
    public void displayRTT(boolean show, boolean animate){
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Call call = InCallUtils.getCallToDisplay(
                    CallList.getInstance(), null, false);
            RTTUi rttUi = getRTTFragment();
            if (!animate) {
                Log.i(this, "displayRTT aimate false");
                showRTT(show);
                if (rttUi != null) {
                    if (rttUi.getView() != null) {
                        rttUi.showElapsedTimeContainer();
                    }
                    if (getCallCardFragment() != null) {
                        getCallCardFragment().changeViewForMoveDialpad(show);
                    }
                }
                if (getCallButtonFragment() != null) {
                    getCallButtonFragment().updateCallButtons(call);
                }
            } else {
                if (show) {
                    Log.i(this, "show RTT if showRTTFragment true");
                    showRTT(true);
                }
                if (rttUi != null) {
                    if (!show) {
                        rttUi.hideElapsedTimeContainer();
                    }
                    if (mSlideIn == null || mSlideOut == null) {
                        boolean isRTL =
                                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                                        == View.LAYOUT_DIRECTION_RTL;
                        if (mIsLandscape) {
                            mSlideIn = AnimationUtils
                                    .loadAnimation(this, isRTL ? R.anim.dialpad_slide_in_left
                                            : R.anim.dialpad_slide_in_right);
                            mSlideOut = AnimationUtils
                                    .loadAnimation(this, isRTL ? R.anim.dialpad_slide_out_left
                                            : R.anim.dialpad_slide_out_right);
                        } else {
                            mSlideIn = AnimationUtils
                                    .loadAnimation(this, R.anim.dialpad_slide_in_bottom);
                            mSlideOut = AnimationUtils
                                    .loadAnimation(this, R.anim.dialpad_slide_out_bottom);
                        }
                        mSlideIn.setAnimationListener(mSlideInListner);
                        mSlideOut.setAnimationListener(mSlideOutListener);
                    }
                    if (rttUi.getView() != null) {
                        rttUi.getView().clearAnimation();
                        rttUi.getView().startAnimation(show ? mSlideIn : mSlideOut);
                    }
                }
            }
            Call mainCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
            if (mainCall != null) {
                updateStatusBarWhiteIcon(mainCall.getState());
            }
            if (InCallPresenter.getInstance().getProximitySensor() != null) {
                InCallPresenter.getInstance().getProximitySensor().forceUpdateProximitySensorMode();
            }
        }
    }

    /**
     * Returns while a TTY dialog is already showing. With needHide, the back and call keys are
     * swallowed while the dialog is up. The window is not focusable and hides the navigation bar.
     * The stored flag is reset to 0 after showing, so onResume does not show it again.
     */
    public void displayTtyNotification(final boolean needHide) {
        Log.i(this, "displayTtyNotification : " + needHide, true);

        if (mTtyNotificationDialog != null && mTtyNotificationDialog.isShowing()) {
            Log.i(this, "displayTtyNotification return ", true);
            return;
        }

        mTtyNotificationDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setMessage(R.string.tty_notification_msg)
                .setTitle(R.string.tty_mode_option_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mTtyNotificationDialog.dismiss();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if(needHide) {
                            return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_CALL;
                        } else {
                            return false;
                        }
                    }
                })
                .create();

        mTtyNotificationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mTtyNotificationDialog.getWindow().getDecorView()
                .setSystemUiVisibility(mTtyNotificationDialog.getWindow().getDecorView()
                        .getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mTtyNotificationDialog.show();

        InCallUISystemDB.setTtyNotification(0);
    }

    @Override
    public void finish() {
        Log.i(this, "finish(). Dialog showing: " + (mDialog != null));

        if (InCallPresenter.getInstance().getBikeModeController() != null) {
            InCallPresenter.getInstance().getBikeModeController().finish(InCallActivity.this);
        }

        if (!hasPendingErrorDialog()) {
            super.finish();
            animateForActivityClosed();
        }
    }

    public void forceFinish() {
        Log.i(this, "forceFinish(). Dialog showing: " + (mDialog != null));
        super.finish();
        animateForActivityClosed();
    }

    public AgifPresenter.AgifUi getAgifFragment() {
        return mAgifFragmentManager != null ? mAgifFragmentManager.getFragment() : null;
    }

    /**
     * Returns null while the activity is finishing or destroyed, so animations are not started on
     * a dying window.
     */
    public AnimationCenter getAnimationCenter() {
        return (isFinishing() || isDestroyed()) ? null : mAnimationCenter;
    }

    public AnswerUi getAnswerFragment() {
        return mAnswerFragmentManager != null ? mAnswerFragmentManager.getFragment() : null;
    }

    public CallButtonUi getCallButtonFragment() {
        return mCallButtonFragmentManager != null
                ? mCallButtonFragmentManager.getFragment() : null;
    }

    public CallCardUi getCallCardFragment() {
        return mCallCardFragmentManager != null ? mCallCardFragmentManager.getFragment() : null;
    }

    public String getCallElapsedTime() {
        return mLastestCallTime;
    }

    /**
     * Relies on the fragment's own visibility flag, whereas isConferenceCallManagerShowing uses
     * Fragment.isVisible(); the two can differ while the fragment is added but hidden.
     */
    public boolean getConferenceCallManagerShowingState() {
        if (mConferenceManagerFragmentManager != null && mConferenceManagerFragmentManager.getFragment() != null) {
            return mConferenceManagerFragmentManager.getFragment().isFragmentVisible();
        }
        return false;
    }

    public ConferenceManagerUi getConferenceManagerFragment() {
        return mConferenceManagerFragmentManager != null ?
                mConferenceManagerFragmentManager.getFragment() : null;
    }

    public View getContentView() {
        return getWindow().findViewById(android.R.id.content);
    }

    /**
     * Returns a new Point each time. Outside multi-window, the stored size is swapped to match
     * mIsLandscape. In a normal window the navigation bar is subtracted: its width in landscape,
     * its height otherwise. Example: portrait with 1080 x 2200 stored and a 126 px bar gives 1080
     * x 2074. A size still 0 before the first layout falls back to the display size.
     */
    public Point getContentViewSize() {
        if (mContentViewSize == null) {
            mContentViewSize = new Point();
        }

        // Outside multi-window mode, swap the stored size to match the current orientation
        Point contentViewSize = new Point();

        if (isInMultiWindowMode()) {
            contentViewSize.x = mContentViewSize.x;
            contentViewSize.y = mContentViewSize.y;
        } else {
            if (mIsLandscape) {
                if (mContentViewSize.x < mContentViewSize.y) {
                    contentViewSize.x = mContentViewSize.y;
                    contentViewSize.y = mContentViewSize.x;
                } else {
                    contentViewSize.x = mContentViewSize.x;
                    contentViewSize.y = mContentViewSize.y;
                }
            } else {
                if (mContentViewSize.x > mContentViewSize.y) {
                    contentViewSize.x = mContentViewSize.y;
                    contentViewSize.y = mContentViewSize.x;
                } else {
                    contentViewSize.x = mContentViewSize.x;
                    contentViewSize.y = mContentViewSize.y;
                }
            }
        }
        if (ScreenControlUtils.hasNavigationBar(this) && isNormalWindow()) {
            if (mIsLandscape && mContentViewSize.x > mContentViewSize.y) {
                contentViewSize.x -= ScreenControlUtils.getNavigationBarWidth(this);
            } else {
                contentViewSize.y -= ScreenControlUtils.getNavigationBarHeight(this);
            }
        }
        if (contentViewSize.x <= 0 || contentViewSize.y <= 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            contentViewSize.x = size.x;
            contentViewSize.y = size.y;
        }

        return contentViewSize;
    }

    public int getCurrentOrientation() {
        return mCurrentOrientation;
    }

    public DialpadUi getDialpadFragment() {
        return mDialpadFragmentManager != null ? mDialpadFragmentManager.getFragment() : null;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public InCallMenu getInCallMenu() {
        return mInCallMenu;
    }

    public InVideoCallMenu getInVideoCallMenu() {
        // Created on first request and kept for the activity's lifetime.
        if (mInVideoCallMenu == null) {
            mInVideoCallMenu = new InVideoCallMenu(this);
        }
        return mInVideoCallMenu;
    }

    /**
     * When the manager has no fragment but one already sits in rtt_container, for example after a
     * restore, that fragment is adopted into the manager before it is returned.
     */
    public RTTUi getRTTFragment() {
        RTTUi rttFragment = null;
        
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (mRTTFragmentManager  != null) {
                if (mRTTFragmentManager.getFragment() != null) { 
                    rttFragment = mRTTFragmentManager.getFragment();
                } else if (getFragmentManager().findFragmentById(R.id.rtt_container) != null) {
                    mRTTFragmentManager.setCurrentFragment((RTTFragment)getFragmentManager().findFragmentById(R.id.rtt_container));
                    rttFragment = mRTTFragmentManager.getFragment();
                }
            }
        }
        return rttFragment;
    }

    public RcsInvitation getRcsInvitation() {
        return mRcsInvitation;
    }

    /**
     * Raw size from the last layout, not adjusted for orientation or the navigation bar.
     */
    public Point getRealContentViewSize() {
        return mContentViewSize;
    }

    /**
     * Returns 0 when the window has no decor view yet.
     */
    public int getSystemUiVisibility() {
        int visibility = 0;
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            visibility = decorView.getSystemUiVisibility();
        }
        return visibility;
    }

    public VideoCallUi getVideoCallFragment() {
        return mVideoCallFragmentManager != null ?
                mVideoCallFragmentManager.getFragment() : null;
    }

    public VideoCallMetrics getVideoCallMetrics() {
        return mVideoCallMetrics;
    }

    @Override
    public void handleCshInfo(Intent action) {
        if (InCallUIFeature.hasFeature("ims_rcs")) {
        }
    }

    @Override
    public void handleError(int from) {
        Log.d(this, "handleError", true);

        if (!RcsShareUI.getInstance().isCshTopMostActivity(getApplicationContext())) {
            if (mRcsInvitation != null) {
                mRcsInvitation.discardInvitation();
            }
            switch (from) {
                case 2:
                    Toast.makeText(this, R.string.rcs_share_toast_endremoteuser, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this, R.string.rcs_share_toast_endsystem, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(this, R.string.TS_SHARING_INVITATION_DECLINED_TPOP_VODA, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(this, R.string.rcs_share_toast_refused, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(this, R.string.rcs_share_toast_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(this, R.string.rcs_share_toast_lowmemory, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(this, R.string.rcs_share_toast_toolarge, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(this, R.string.rcs_share_toast_canceled, Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Toast.makeText(this, R.string.rcs_share_toast_terminated, Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                case 13:
                    Toast.makeText(this, R.string.rcs_share_toast_network_terminated, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleIncommingIMandFT(Intent intent) {
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "handleIncommingIMandFT", true);
            if (CallList.getInstance().getActiveOrBackgroundCall() != null) {
                TelecomAdapter.getInstance().onNewIncomingRcsSession(intent.getAction());
            }
        }
    }

    @Override
    public void handleInvitation(boolean accept, Intent intent) {
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "handleRcsAction", true);
            if (accept) {
                TelecomAdapter.getInstance().onNewIncomingRcsSession(intent.getAction());
            }
        }
    }

    @Override
    public void handleRcsAction(String action) {
        Log.d(this, "handleRcsAction from secInCall", true);
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            if (action.equals("com.samsung.rcs.intent.action.STOP_SHARING_SERVICE_DIALOG")) {
                Call rcsCall = CallList.getInstance().getActiveCall();
                if (mRcsInvitation != null && rcsCall != null) {
                    Log.d(this, "Showing invitation dialog...", true);
                    mRcsInvitation.updateState(getApplicationContext(), rcsCall);
                }
            }
        }
    }

    public boolean hasIVR() {
        return mHasIVR;
    }

    /**
     * Drives the deferral in finish(): a non-null mDialog means an error message is still on
     * screen.
     */
    public boolean hasPendingErrorDialog() {
        return mDialog != null;
    }

    @Override
    public boolean hasWindowFocus() {
        return mHasWindowFocus;
    }

    /**
     * Hides RTT without animation and refreshes its manager only when both the fragment and the
     * manager exist; the active-RTT status is cleared in every case.
     */
    public void hideRTTViewsForDisconnect() {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if ((getRTTFragment() != null) && (mRTTFragmentManager != null)) {
                displayRTT(false, false);
                mRTTFragmentManager.updateFragment();
            }
            RTTUtil.setRttActiveStatus(false);
        }
    }

    public void hideRcsCallCard() {
        RcsShareUI.getInstance().hideRcsCallCard(mRcsInvitation);
    }

    /**
     * True when the default display's width and height, read through the application context,
     * match the metrics from the activity's own window manager.
     */
    public boolean isActivityFullWindow() {
        WindowManager wm = (WindowManager) InCallApp.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        boolean isFullWindow = display.getWidth() == metrics.widthPixels && display.getHeight() == metrics.heightPixels;

        Log.d("InCallActivity", "isActivityFullWindow: " + isFullWindow, true);
        return isFullWindow;
    }

    public boolean isBackgroundAnimationRunning() {
        return mColoredBackground != null ? mColoredBackground.isBackgroundAnimationRunning() : false;
    }

    public boolean isConferenceCallManagerShowing() {
        if (mConferenceManagerFragmentManager != null && mConferenceManagerFragmentManager.getFragment() != null) {
            return mConferenceManagerFragmentManager.getFragment().isVisible();
        }
        return false;
    }

    public boolean isDialpadVisible() {
        return mDialpadFragmentManager != null ? mDialpadFragmentManager.isShowing() : false;
    }

    /**
     * Returns whether no FDN blocked error dialog is pending.
     */
    public boolean isFDNDialogDismissed() {
        return !mFNDBlockedDialog;
    }

    public boolean isForegroundActivity() {
        return mIsForegroundActivity;
    }

    /**
     * Checks only the top running task. When it is this activity, the reflective free-form query
     * decides, and a null result counts as false.
     */
    public boolean isFreeFormMultiWindow() {
        ActivityManager am = (ActivityManager) (getSystemService(ACTIVITY_SERVICE));

        for (ActivityManager.RunningTaskInfo tInfo : am.getRunningTasks(1)) {
            if (tInfo.topActivity.getClassName().equals(INCALL_ACTIVITY)) {
                return Boolean.TRUE.equals(ReflectUtil.invoke(tInfo,
                        ReflectUtil.getMethod(ActivityManager.RunningTaskInfo.class, "semIsFreeform")));
            }
        }

        return false;
    }

    public boolean isFromPopupForAnswer() {
        return mIsFromPopupForAnswer;
    }

    @Override
    public boolean isInMultiWindowMode() {
        return super.isInMultiWindowMode();
    }

    public boolean isMenuOpen() {
        return mInCallMenu != null ? mInCallMenu.isMenuOpen() : false;
    }

    public boolean isMultiWindowUX() {
        return mIsMultiWindowUX;
    }

    /**
     * True unless the hide-navigation flag is set on the decor view.
     */
    public boolean isNavigationBarVisible() {
        int visibility = getSystemUiVisibility();
        return ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * A normal window is one that is neither in multi-window mode nor covered by a mobile
     * keyboard; content-size and navigation-bar handling depend on it.
     */
    protected boolean isNormalWindow() {
        return !isInMultiWindowMode() && !InCallUtils.isMobileKeyboardCovered();
    }

    public boolean isRttFragmentVisible() {
        boolean ret = false;
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (mRTTFragmentManager != null
                    && mRTTFragmentManager.getFragment() != null) {
                ret = mRTTFragmentManager.getFragment().isVisible();
            }
            Log.i(this, "isRttFragmentVisible " + ret);
        }
        return ret;
    }

    /**
     * Besides reporting the active-RTT status, marks the call as an RTT call the first time the
     * status is seen as true.
     */
    public boolean isRttVisible() {
        boolean ret = false;
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            ret = RTTUtil.getRttActiveStatus();
            Log.i(this, "isRTTVisible " + ret);
            if (ret) {
                if (!RTTUtil.wasRttCall()) {
                    RTTUtil.setRTTCall(true);
                }
            }
        }
        return ret;
    }

    public boolean isTabletUX() {
        return mIsTabletUX;
    }

    /**
     * Visible here means fragment transactions can be committed, as reported by
     * TransactionSafeActivity.
     */
    boolean isVisible() {
        return isSafeToCommitTransactions();
    }

    public void maybeShowErrorDialogOnDisconnect(DisconnectCause disconnectCause) {
        Log.i(this, "maybeShowErrorDialogOnDisconnect");
        if (!isFinishing()) {
            // message will be the reason for disconnection
            CharSequence message = disconnectCause.getDescription();
            // For some of the disconnect causes, we have no message to be shown.
            // First check if we have a non-empty message that we can show.
            if (!TextUtils.isEmpty(message)
                    && (disconnectCause.getCode() == DisconnectCause.ERROR
                        || disconnectCause.getCode() == DisconnectCause.RESTRICTED
                        || disconnectCause.getCode() == DisconnectCause.REMOTE)) {
                // We prefer to show error dialog only for particular cases
                Log.i(this, "show ErrorDialog or ErrorToast");
                // On these builds the extension may show a toast instead; when it does, no dialog
                // is shown.
                if (InCallUIFeature.hasFeature("feature_vzw")) {
                  if (InCallUIExtension.maybeShowErrorToastOnDisconnect(this, disconnectCause)) {
                      return;
                  }
                }
                // Marks the dialog as FDN-blocked so onStop dismisses it instead of leaving it
                // behind the stopped activity.
                if ("FDN_BLOCKED".equals(disconnectCause.getReason())) {
                    mFNDBlockedDialog = true;
                }
                showErrorDialog(message);
            }
        }
    }

    @Override
    public void onBackPressed() {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Log.i(this, "onBackPressed()...");
        if (call == null) {
            Log.i(this, "There is no Call to display so should fall back to default behavior ");
            super.onBackPressed();
            return;
        }

        if (InCallUIFeature.hasFeature("ims_crane") && getCallButtonFragment() != null) {
            getCallButtonFragment().onBackPress();
        }

        // DialpadFragment has a special behavior for the back button.
        // If it is shown, it must be *hidden* upon pressing back.
        if (getCallCardFragment() != null && !getCallCardFragment().isVisible()) {
            // The call card is hidden, so the back press is ignored.
        } else if (isDialpadVisible()) {
            displayDialpad(false /* show */, true);
        } else if (isConferenceCallManagerShowing()) {
            showConferenceCallManager(false);
            if (getCallCardFragment() != null) {
                getCallCardFragment().showManageConferenceCallButton(true);
            }
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                updateCallCardFragment();
            }
        } else if (CallList.getInstance().getIncomingCall() != null) {
            /* right now incall screen does not support Back button press, block this event; */
            if (mAnswerFragmentManager != null && mAnswerFragmentManager.getFragment() != null) {
                mAnswerFragmentManager.getFragment().closeDrawer();
            }
            Log.i(this, "Consume Back press for an incoming call");
        } else if (getAgifFragment() != null && getAgifFragment().isShowAgifList()) {
            VoiceCallAppLogging.agifScreen_closePopup();
            getAgifFragment().showAgifList(false);
        } else if (InCallUIFeature.hasFeature("ims_support_rtt") && isRttVisible()) {
            RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
            if (rttPresenter != null && rttPresenter.isKeypadShowing()) {
                rttPresenter.toggleKeypad();
            }
        } else if ((CallList.getInstance().getActiveOrBackgroundCall() == null)
                && (CallList.getInstance().getOutgoingCall() == null)
                && (CallList.getInstance().getPendingOutgoingCall() == null)) {
            if (InCallUISystemDB.isLostPhoneLock()) {
                Log.i(this, "Consume Back press for isLostPhoneLock");
            } else {
                // No call is left, so fall back to the default behavior.
                setExcludeFromRecents(true);
                // super.onBackPressed can throw IllegalStateException once state has been saved;
                // the exception is logged and the back press dropped.
                try {
                    super.onBackPressed();
                } catch(IllegalStateException e) {
                    Log.e(TAG, "super.onBackPressed() error");
                }
            }
        } else {
            Log.i(this, "Consume Back press for calling");
        }
    }

    /**
     * Ordered so that later steps see current values. mIsLandscape is set before super and the
     * sensor update. A change in keyboard cover is forwarded and, when the cover is removed, the
     * navigation bar turns transparent. An orientation change updates mCurrentOrientation, the
     * presenter, the navigation bar and the content size. Multi-window flags are recomputed last.
     * In portrait, a voice call that is not ringing gets its navigation bar shown again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            Log.i(this, "onConfigurationChanged - return : newConfig is null");
            super.onConfigurationChanged(newConfig);
            return;
        }

        Log.i(this, "onConfigurationChanged " + newConfig.orientation);
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        // Set before super.onConfigurationChanged, so fragments reacting to the new configuration
        // already read the new orientation through this activity.
        mIsLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);

        ProximitySensor sensor = InCallPresenter.getInstance().getProximitySensor();
        if (sensor != null) {
            sensor.onConfigurationChanged(newConfig);
        }

        if (VideoCallControl.canUseScreenTypeSensor()) {
            VideoCallAppLogging.orientationMode(this);
        }

        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "onConfigurationChanged()->setOrientation()", true);
            mRcsInvitation.setOrientation(newConfig.orientation);
        }

        if (InCallUIFeature.hasFeature("support_mobile_keyboard")
                && getMobileKeyboardCovered(newConfig) != mCurrentMobileKeyboardCovered) {
            // The cover state is read again and stored, so the next configuration compares against
            // it.
            mCurrentMobileKeyboardCovered = getMobileKeyboardCovered(newConfig);
            InCallPresenter.getInstance().onMobileKeyboardChanged();

            if (mCurrentMobileKeyboardCovered == 0) {
                updateNavigationBarFlag();
                getWindow().setNavigationBarColor(
                        getResources().getColor(android.R.color.transparent, null));
            }
        }

        if (mCurrentOrientation != newConfig.orientation) {
            mCurrentOrientation = newConfig.orientation;

            InCallPresenter.getInstance().onConfigurationChange(mCurrentOrientation);

            UiAdapter.getInstance().updateNavigationBar();

            InCallPresenter.getInstance().onContentViewChanged(getContentViewSize());
        }

        checkMultiWindowAndUpdate(newConfig);

        if (CallTypeUtils.isVoiceCall()) {
            if (!ScreenControlUtils.isShowingNavigationBar(this)) {
                if (!mIsLandscape) {
                    if (call != null && call.getState() != Call.State.INCOMING
                            && call.getState() != Call.State.CALL_WAITING) {
                        ScreenControlUtils.showNavigationBar(this, true);
                    }
                }
            }
        }
    }

    /**
     * Switches the audio mode to in-call with the speakerphone on, toggles the presenter's speaker
     * state, and closes the confirmation dialog shown by SmartIVR_speakerOnConfirm.
     */
    public void onContinue(View view){
        Log.d(this, "Smart IVR - Speaker switched on");
        AudioManager audioMode = (AudioManager) InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        audioMode.setMode(AudioManager.MODE_IN_CALL);
        audioMode.setSpeakerphoneOn(true);

        InCallPresenter.getInstance().toggleSpeakerphone();
        confirmDialog.dismiss();
    }

    @Override
    public void onCoverStateChanged(boolean isClosed) {
        Log.d(this, "onCoverStateChanged isClosed " + isClosed);

        if (isClosed && isInMultiWindowMode()) {
            returnToNormalWindowMode();
        }

        setInCallViewsVisibility(isClosed);

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            updateStatusBarColor(call.getState());
            updateStatusBarWhiteIcon(call.getState());
            updateNavigationBarBgColor();
            updateNavigationBarIconColor(call.getState());
        }

        if (InCallUIFeature.hasFeature("automatic_answering_machine")
                && !isClosed) {
            Log.d(this, "onCoverStateChanged : isAutoAnswered - " + AnswerMemoUtils.isAutoAnswered());
            if (AnswerMemoUtils.isAutoAnswered()
                    && getCallCardFragment() != null) {
                getCallCardFragment().setAMView(!AnswerMemoUtils.isGuidancePlaying());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.util.Log.i("VerificationLog", "onCreate");
        InCallLog.activity("perf - onCreate()... enter,  this = " + this);

        mNeedToInitialize = true;
        updateScreenType(true);
        super.onCreate(savedInstanceState);

        TypefaceWrapper.setAppTypeface(
                new ContextThemeWrapper(
                        this, android.R.style.Theme_DeviceDefault_Light),
                getPackageName());

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        // On tablets without full-screen mode the activity finishes, but the rest of onCreate
        // still runs on this instance.
        if (InCallUIFeature.hasFeature("tablet_device")  && !InCallUIFeature.hasFeature("tablet_fullscreen_mode")) {
            Log.i(this, "TABLET_DEVICE , finish", true);
            finish();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("perf - onCreate()... exit");

        if (InCallPresenter.getInstance().getBikeModeController() != null) {
            InCallPresenter.getInstance().getBikeModeController().onCreate(InCallActivity.this);
        }

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
              | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
              | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        updateNavigationBarFlag();

        if (call != null) {
            updateStatusBarColor(call.getState());
            updateStatusBarWhiteIcon(call.getState());
            updateNavigationBarIconColor(call.getState());
        }
        updateNavigationBarBgColor();

        // The reflective setters change a copy of the attributes, so setAttributes writes them
        // back even when the timeout feature is off.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (InCallUIFeature.hasFeature("samsung_screen_timeout_incall")
                && !DesktopModeManager.isDesktopMode()) {
            ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                    "semSetScreenTimeout", long.class), SAMSUNG_CALL_SCREEN_TIMEOUT);
            ReflectUtil.invoke(lp, ReflectUtil.getMethod(WindowManager.LayoutParams.class,
                    "semSetScreenDimDuration", long.class), SAMSUNG_CALL_SCREEN_DIM_DELAY);
        }
        getWindow().setAttributes(lp);
        Log.d(this, "getWindow().setAttributes(lp) " + lp);

        setContentView(R.layout.sec_incall_screen);

        mVideoCallMetrics = new VideoCallMetrics(this);
        // Registered on the content view before the layout listener below;
        // removeInCallContentViewListener undoes it in clearActivity, and onStop clears it in its
        // other branch.
        registerInCallContentViewListener();

        mAnimationCenter = new AnimationCenter();
        mContentView = findViewById(R.id.main);
        mContentViewSize = new Point();

        addContentViewGlobalLayout();
        mColoredBackground = new ColoredBackgroundElement(mContentView);
        // At the end of each background animation, the presenter resends call-list and call-detail
        // events and the recorder state refreshes, so fragments redraw against the final
        // background.
        mColoredBackground.putListener(new com.android.incallui.anim.AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(int type) {
                InCallPresenter.getInstance().sendCallListChangedEvent();
                InCallPresenter.getInstance().sendCallDetailChangedEvent();
                if (InCallUIFeature.hasFeature("voice_call_recording")) {
                    PhoneVoiceRecorderManager instance = PhoneVoiceRecorderManager.getInstance();
                    if (instance != null) {
                        instance.updateRecorderState();
                    }
                }
            }
        });
        mAnimationCenter.add(mColoredBackground);

        if (InCallUIFeature.hasFeature("ims_rcs")) {
            mRcsBroadcastReceiver = new RcsBroadcastReceiver(this);
            mRcsBroadcastReceiver.register(this);
            Log.d(this, "mRcsBroadcastReceiver.register", true);
            // The RCS invitation view is inflated from its stub only on RCS builds; elsewhere
            // mRcsInvitation stays null.
            ViewStub stub = (ViewStub) findViewById(R.id.rcs_invitation_stub);
            if (stub != null) {
                stub.inflate();
                mRcsInvitation = (RcsInvitation) findViewById(R.id.rcsInvitation);
            }
        }

        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (!InCallUIFeature.hasFeature("vzw_volte_ui"))
                RTTUtil.setRttCapability(InCallUISystemDB.isRTTOn());
        }

        mNeedToInitialize = true;
        // The intent is resolved before the orientation fields are set. Any dialpad request it
        // makes can be overridden by saved state just below.
        internalResolveIntent(getIntent());

        Configuration newConfig = getResources().getConfiguration();

        mCurrentOrientation = newConfig.orientation;
        mIsLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            mCurrentMobileKeyboardCovered = getMobileKeyboardCovered(newConfig);
        }

        checkMultiWindowAndUpdate(newConfig);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SHOW_DIALPAD_EXTRA)) {
                boolean showDialpad = savedInstanceState.getBoolean(SHOW_DIALPAD_EXTRA);
                // Saved state distinguishes an explicit hide from no request, unlike the intent
                // path in relaunchedFromDialer.
                mShowDialpadRequest = showDialpad ? DIALPAD_REQUEST_SHOW : DIALPAD_REQUEST_HIDE;
            }
            if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                if (savedInstanceState.containsKey(SHOW_RTT_EXTRA)) {
                    mShowRTTRequest = savedInstanceState.getBoolean(SHOW_RTT_EXTRA);
                }
            }
            SelectPhoneAccountDialogFragment dialogFragment =
                    (SelectPhoneAccountDialogFragment) getFragmentManager()
                            .findFragmentByTag(TAG_SELECT_ACCT_FRAGMENT);
            if (dialogFragment != null) {
                // The recreated account dialog lost its listener along with the old activity, so
                // the current one is attached again.
                dialogFragment.setListener(mSelectAcctListener);
            }
            if (InCallUIFeature.hasFeature("visual_call_center_callerid_info")
                    || InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
                mHasIVR = savedInstanceState.getBoolean(HAS_IVR);
            }
        }

        // Restore an RTT request passed with the launch intent
        if (InCallUIFeature.hasFeature("ims_support_rtt") && !mShowRTTRequest) {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                boolean isRequestDialog = intent.getExtras().getBoolean("SHOW_RTT_EXTRA");
                mShowRTTRequest = isRequestDialog;
                sb.append(", SHOW_RTT_EXTRA=" + isRequestDialog);
                if (intent.getBooleanExtra("DOWNGRADE_TOAST", false)) {
                    Toast.makeText(this, NameNumberUtils.getPrimaryCallerName()
                            + " " + getResources().getString(R.string.rtt_downgrade_on_other_party_toast), Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (mDtmfReceiver != null) {
            IntentFilter ifDtmf = new IntentFilter();
            ifDtmf.addAction("samsung.intent.action.knoxcustom.SEND_DTMF");
            // Only senders holding MODIFY_PHONE_STATE can deliver DTMF requests to this receiver.
            registerReceiver(mDtmfReceiver, ifDtmf, android.Manifest.permission.MODIFY_PHONE_STATE, null);
        }

        InCallPresenter.getInstance().destroyCoverView();
        AccessoryEventHandler.getInstance().setActivity(this);
        AccessoryEventHandler.getInstance().addListener(this);

        // The caller-name helper is initialised only when the CSC feature is on and its package is
        // installed.
        if (SemCscFeature.getInstance().getBoolean("CscFeature_Contact_SupportGalvaNor")
                && NameIdHelper.isGalvanorInstalled()) {
            NameIdHelper.initialize();
        }

        if (CallList.getInstance().getIncomingCall() == null) {
            RcsShareUI.isMT = false;
        }
        if (InCallUIFeature.hasFeature("ims_crane")) {
            sb.append(", queryForCrane");
            queryForCrane();
        }
        if (InCallUIFeature.hasFeature("ims_capability_check_on_call_end")) {
            ImsCommonUtils.connectCapabilityManager(getApplicationContext());
        }

        InCallLog.activity(sb.toString());
    }

    @Override
    protected void onDestroy() {
        InCallLog.activity("perf - onDestroy()... enter, this = " + this);
        super.onDestroy();

        mHandler.removeMessages(INITIALIZE_INCALL);

        StringBuilder sb = new StringBuilder();
        sb.append("perf - onDestroy()... exit");

        if (InCallPresenter.getInstance().getBikeModeController() != null) {
            InCallPresenter.getInstance().getBikeModeController().onDestroy(InCallActivity.this);
        }

        clearActivity();

        InCallPresenter.getInstance().updateIsChangingConfigurations();
        removeContentViewGlobalLayout();

        if (InCallApp.getInstance().isLocked()) {
            sb.append(", isLocked");
            InCallApp.getInstance().unlock();
        }

        // A status-bar indicator change still pending at destroy is applied at once in
        // multi-window or when no outgoing call exists; otherwise it is dropped.
        if (mHandler.hasMessages(SHOW_GREEN_BAR)) {
            mHandler.removeMessages(SHOW_GREEN_BAR);

            if (isInMultiWindowMode() || !CallList.getInstance().hasOutgoingCall()) {
                handleShowGreenBarMessage();
            }
        }
        if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode()) {
            showGreenBar(false);
        }

        setStatusBar(true);
        // The RCS receiver and share connection are released only when no live call remains, since
        // another instance of this screen may still need them.
        if (!CallList.getInstance().hasLiveCall()) {
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                sb.append(", no live call ");
                mRcsBroadcastReceiver.unregister(this);
                RcsShareUI.getInstance().disconnect(getApplicationContext());
            }
            InCallPresenter.getInstance().destroyCoverView();
        }
        RcsShareUI.getInstance();
        RcsShareUI.isDataAndVoiceSim = true;

        if (mAnimationCenter != null) {
            mAnimationCenter.clear();
        }
        destroyInCall();

        if (mDtmfReceiver != null) {
            unregisterReceiver(mDtmfReceiver);
        }

        AccessoryEventHandler.getInstance().setActivity(null);
        AccessoryEventHandler.getInstance().removeListener(this);

        if (InCallUIFeature.hasFeature("visual_call_center_callerid_info")) {
            if (SystemServiceUtils.isDeviceOnWiFi() && Settings.System.getInt(getContentResolver(),
                    "visual_call_status", 1) == 1) {
                // Runs off the main thread and waits 2000 ms before the update check; an
                // interrupted wait is logged and the check still runs.
                new Thread(new Runnable() {
                    public void run() {
                        Log.d(this, "run() ivrUpdate");
                        Log.d(this, "SystemServiceUtils.isDeviceOnLTE():" + SystemServiceUtils.isDeviceOnLTE());
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ie) {
                            Log.e(this, "VCC_checkUpdate: " + ie);
                        }
                        VisualCallCenter.VCC_checkUpdate();
                    }
                }).start();
            }
            VisualCallCenter.VCC_setDisplayDailpad(false);
        }

        if (InCallUIFeature.hasFeature("ims_capability_check_on_call_end")) {
            ImsCommonUtils.disconnectCapabilityManager();
        }

        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            RttController.getInstance().showRttGuideDialog(getApplicationContext());
        }

        InCallLog.activity(sb.toString());
    }

    public void onDialpadVisibilityChange() {
        // Reads the dialpad state once and passes the same value to every dependent part:
        // animation centre, call card, buttons, dialpad, the GIF area and the proximity sensor.
        boolean isShowing = isDialpadVisible();
        Log.v(this, "onDialpadVisibilityChange: " + isShowing, true);
        if (mAnimationCenter != null) {
            mAnimationCenter.onDialpadVisibilityChange(isShowing);
        }

        if (getCallCardFragment() != null) {
            getCallCardFragment().onDialpadVisibilityChange(isShowing);
        }

        if (getCallButtonFragment() != null) {
            getCallButtonFragment().onDialpadVisibilityChange(isShowing);
        }

        if (getDialpadFragment() != null) {
            getDialpadFragment().onDialpadVisibilityChange(isShowing);
        }

        if (getAgifFragment() != null) {
            getAgifFragment().onDialpadVisibilityChange(isShowing);
        }

        InCallPresenter.getInstance().getProximitySensor().onDialpadVisible(isShowing);
    }

    public void onDisplayStateChanged(boolean isOn) {
        // Ignored when no live call exists. On screen-on, the accessibility announcement is
        // reposted if the activity is in front of a locked keyguard with the screen reader on, and
        // a post-dial wait dialog deferred while the screen was off is shown. Both directions
        // report the screen state when that reporting is enabled, and an active RTT view updates
        // its keep-screen-on flag.
        if (!CallList.getInstance().hasLiveCall()) {
            return;
        }

        Log.d(this, "onDisplayStateChanged: " + isOn, true);

        if (mStatusBarManager != null && !DesktopModeManager.isDesktopMode()) {
            this.mStatusBarManager.collapsePanels();
        }
        if (isOn) {
            if (mIsForegroundActivity && SystemServiceUtils.isKeyguardLocked(null) && PhoneModeUtils.isTalkBackEnabled(null)) {
                getWindow().getDecorView().removeCallbacks(mAccessibilityTask);
                getWindow().getDecorView().postDelayed(mAccessibilityTask,
                        SEND_ACCESSIBILITYEVENT_DELAY);
            }

            if (InCallUtils.isEcholocateEnabled() && InCallUtils.isEcholocateEnabled("UI")) {
                TelecomAdapter.getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(),
                            InCallUIConstants.UICallState.SCREEN_ON.ordinal());
            }

            if (!TextUtils.isEmpty(mWaitDialogCallId)) {
                Log.d(this, "showPostCharWaitDialog wait dialgog: ");
                showPostCharWaitDialog(mWaitDialogCallId, mWaitDialogChars, true);
            }
            mWaitDialogChars = null;
            mWaitDialogCallId = null;
        } else {
            if (InCallUtils.isEcholocateEnabled() && InCallUtils.isEcholocateEnabled("UI")) {
                TelecomAdapter.getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber(), InCallUIConstants.UICallState.SCREEN_OFF.ordinal());
            }
        }

        if (InCallUIFeature.hasFeature("ims_support_rtt")) {

            if (isRttVisible() ) {
                RTTUi rttFragment = getRTTFragment();

                if (rttFragment != null) {
                    rttFragment.updateKeepScreenOnFlag(isOn);
                }
            }
        }
    }

    @Override
    public void onFragmentAttached(Fragment f) {
        if (mNeedToInitialize) {
            if (f != null) {
                getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();

                Log.i(this, "onFragmentAttached " + f + " is removed");
            }
        } else {
            Log.i(this, "onFragmentAttached " + f);
        }
    }

    @Override
    public void onHmtStateChanged(boolean connected) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // push input to the dialer.

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                if (InCallPresenter.getInstance().getBikeModeController() != null
                        && InCallPresenter.getInstance().getBikeModeController().onKeyDownConsumed(keyCode, event)) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_CALL:
                // Always consume CALL to be sure the PhoneWindow won't do anything
                // with it
                boolean handled = InCallPresenter.getInstance().handleCallKey();

                if (!handled) {
                    Log.w(this,
                            "InCallActivity should always handle KEYCODE_CALL in onKeyDown");
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (InCallPresenter.getInstance().getBikeModeController() != null
                        && InCallPresenter.getInstance().getBikeModeController().onKeyDownConsumed(keyCode, event)) {
                    return true;
                }
                // fall through
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case 164:
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (getCallCardFragment() !=null)) {
                    if (getCallCardFragment().onVolumeKeyDown(keyCode, event)) {
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_MUTE:
                TelecomAdapter.getInstance().mute(!AudioModeProvider
                        .getInstance().getMute());
                return true;

            // Various testing/debugging features, enabled ONLY when VERBOSE == true.
            case KeyEvent.KEYCODE_SLASH:
                if (Log.VERBOSE) {
                    Log.v(this, "----------- InCallActivity View dump --------------");
                    // Dump starting from the top-level view of the entire activity:
                    Log.d(this, "View dump:" + getWindow().getDecorView());
                    return true;
                }
                break;
        }

        // Requiring a repeat count of 0 stops a held key from sending the tone again on each
        // repeat.
        if (event.getRepeatCount() == 0 && handleDialerKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // push input to the dialer.
        if ((getDialpadFragment() != null)
                && isDialpadVisible()
                && getDialpadFragment().onDialerKeyUp(keyCode, event)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

            if (InCallUIFeature.hasFeature("support_folder_hardkey")
                    && !InCallUtils.isFolerClosed() && call != null
                    && call.getState() == Call.State.DISCONNECTED) {
                Log.i(this, "onKeyUp KEYCODE_CALL");
                voiceCallClicked();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            boolean isMenuShowing = getCallCardFragment() != null ? getCallCardFragment().isMenuShowing() : false;
            if (isMenuShowing  && mInCallMenu != null && !mInCallMenu.isMenuOpen() && mInCallMenu.getUniqueMenuItem() == null)  {
                Log.i(this, "KEYCODE_MENU showInCallMenu");
                if (CallTypeUtils.isCSVideoCall()) {
                    if (UiAdapter.getInstance().isPrimaryVisible()) {
                        showInCallMenu();
                    } else {
                        // For a circuit-switched video call whose primary view is not yet visible,
                        // the menu opens 250 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                showInCallMenu();
                            }
                        }, 250);
                    }
                } else {
                    showInCallMenu();
                }
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.d(this, "- onMenuItemClick: " + item, true);
        // Returns false when no in-call menu has been set.
        return getInCallMenu() == null ? false : getInCallMenu().optionsItemSelected(item);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Log.i(this, "onMultiWindowModeChanged = " + isInMultiWindowMode, true);

        updateScreenType(true);

        mVideoCallMetrics.onMultiWindowModeChanged(isInMultiWindowMode);

        if (mInCallMenu != null && mInCallMenu.isMenuOpen() && UiAdapter.getInstance() != null) {
            UiAdapter.getInstance().dismissInCallMenu();
        }

        if (mNeedToInitialize) {
            Log.i(this, "onModeChanged: initializeInCall()...", true);

            mHandler.removeMessages(INITIALIZE_INCALL);
            mHandler.sendEmptyMessage(INITIALIZE_INCALL);
        } else {
            checkMultiWindowAndUpdate(getResources().getConfiguration());
        }

        updateRTTIndicatorArea();
        updateIndicatorArea();
        updateNavigationBarFlag();

        boolean hasIncomingCall = CallList.getInstance().hasIncomingCall();

        if (hasIncomingCall) {
            if (isVisible()) {
                setStatusBar(false);
            } else {
                setStatusBar(true);
            }
        }

        if (AccessoryEventHandler.getInstance().isCoverClosed() &&
                InCallPresenter.getInstance().getCoverViewManager() != null) {
            InCallPresenter.getInstance().getCoverViewManager().onCoverStateChanged(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(this, "onNewIntent: intent = " + intent, true);
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Intent action = intent.getParcelableExtra("EXTRA_INTENT");
            Log.i(this, "onNewIntent()->startActivity()", true);
            if (action != null) {
                action.setFlags(action.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                ActivityInfo targetInfo = action.resolveActivityInfo(getPackageManager(), 0);
                if (targetInfo == null || !targetInfo.exported) {
                    Log.e(this, "onNewIntent: target activity is not available");
                    return;
                }
                action.setComponent(new ComponentName(targetInfo.packageName, targetInfo.name));
                try {
                    startActivity(action);
                }catch (ActivityNotFoundException e){
                        Log.e(this, "onNewIntent: " + e);
                }
                return;
            }
        }
        // Replacing the stored intent first means a later recreation resolves this intent rather
        // than the original launch intent.
        setIntent(intent);
        internalResolveIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = mInCallMenu.optionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        InCallLog.activity("perf - onPause()... enter");
        super.onPause();
        StringBuilder sb = new StringBuilder();
        sb.append("perf - onPause()... exit");

        Call foregroundCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        mIsForegroundActivity = false;

        if (getDialpadFragment() != null) {
            // Sends a key-up with code -1 and a null event, so a tone started by a held dialpad
            // key does not keep playing after the pause.
            getDialpadFragment().onDialerKeyUp(-1, null);
        }

        // Update proximity sensor and onUIshowing
        InCallPresenter.getInstance().onUiShowing(false);

        VideoCallManager.getInstance().onActivityPaused(this);

        if (isFinishing()) {
            sb.append(", unsetActivity");
            InCallPresenter.getInstance().unsetActivity(this);
            VideoCallManager.getInstance().onActivityDestroyed(this);
        }

        updateAppSwitchSystemKeyEvent(false);
        if (InCallPresenter.getInstance().getBikeModeController() != null) {
            InCallPresenter.getInstance().getBikeModeController().onPause(InCallActivity.this);
        }

        setStatusBar(true);
        // In multi-window the activity stays visible while paused, so the status-bar indicator is
        // requested immediately.
        if (isInMultiWindowMode()) {
            showGreenBar(true);
        }

        if (!VideoCallUtils.isQCIF() && foregroundCall != null) {
            updateStatusBarWhiteIcon(foregroundCall.getState());
        }

        // Home-key capture is released unconditionally; during a domestic OTA, both home and
        // app-switch are released.
        requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, false);
        if ("true".equals(SemSystemProperties.get("ril.domesticOtaStart"))) {
            Log.i(this, "domesticOtaStart - Enable home key");
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, false);
            requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, false);
        }

        sb.append(", enable home key");

        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "RcsShareUI.unregisterRcsObservers", true);
            RcsShareUI.getInstance().unregisterRcsObserver(1);
            Intent inactiveIntent = new Intent("com.samsung.rcs.framework.mediatransfer.contentshare.notification.PHONE_INACTIVE");
            inactiveIntent.addCategory("com.samsung.rcs.framework.mediatransfer.contentshare.notification");
            sendBroadcast(inactiveIntent);
        }

        if (InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
            Log.d(this, "Alex : in onPause before if statement ", true);
            Log.d(this, "Alex : before if : VoiceCallButtonVCCFragment.wasIvrCall =  " + VoiceCallButtonVCCFragment.wasIvrCall + " call object : " + foregroundCall, true);
            Log.d(this, "Alex : before if : VoiceCallButtonVCCFragment.wasIvrCall =  " + VoiceCallButtonVCCFragment.wasIvrCall + " call object : " + foregroundCall, true);

            // After an IVR call ends (no displayed call, or a disconnected one), existing
            // shortcuts are removed. A shortcut dialog is then offered for the recorded path
            // unless it already has one, and the path is cleared either way.
            if (VoiceCallButtonVCCFragment.wasIvrCall) {
                if (foregroundCall == null || foregroundCall.getState() == Call.State.DISCONNECTED) {
                    VoiceCallButtonVCCFragment.SMART_IVR_first = true;
                    if (VisualCallCenter.getInstance() != null) {
                        VisualCallCenter.getInstance().VCC_deleteShortCutsFromInCallUI();
                    }
                    String path = VoiceCallButtonVCCFragment.publicCallPath;
                    if (path != null && !VisualCallCenter.getInstance()
                            .VCC_isShortcutPath(path)) {
                        Log.d(this, "Alex : in onPause path fetched is : " + path, true);
                        Log.d(this, "Alex : in onPause getting inCallApp Context: " + InCallApp.getInstance(), true);
                        Context context = InCallApp.getInstance();
                        Intent shortcutSmartIvr = new Intent(context, SmartIVRDialogActivity.class);
                        shortcutSmartIvr.putExtra("shortcut_path", path);
                        shortcutSmartIvr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        VoiceCallButtonVCCFragment.wasIvrCall = false;
                        context.startActivity(shortcutSmartIvr);
                    }
                    VoiceCallButtonVCCFragment.publicCallPath = null;
                }
            }
        }

        if (mInCallMenu != null && mInCallMenu.isMenuOpen() && UiAdapter.getInstance() != null) {
            UiAdapter.getInstance().dismissInCallMenu();
        }

        if (InCallUISystemDB.needToUseLockScreenDuringCall()) {
            if (mHandler.hasMessages(SHOW_LOCKSCREEN_DURING_CALL)) {
                mHandler.removeMessages(SHOW_LOCKSCREEN_DURING_CALL);
            }
            Log.d(this, "stopService LockScreenDuringCall...", true);
            Intent lockIntent = new Intent(this, LockScreenDuringCall.class);
            stopService(lockIntent);
        }

        if (InCallUIFeature.hasFeature("support_bixby")) {
            BixbyApi.getInstance().clearInterimStateListener();
        }

        InCallLog.activity(sb.toString());
    }

    /**
     * Permission results for request code 1000 are reported to CoreAppsManager, and the granted
     * permissions are recorded only when all were granted; other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    CoreAppsManager.getInstance().sendPermissionStatus(-1);
                    CoreAppsManager.getInstance().addCheckedPermissions(permissions);
                } else {
                    CoreAppsManager.getInstance().sendPermissionStatus(10000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        android.util.Log.i("VerificationLog", "onResume");
        InCallLog.activity("perf - onResume()... enter");
        super.onResume();

        int delay = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("perf - onResume()... exit");
        SystemServiceUtils.awaken();

        if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")
                && !InCallUISystemDB.isMcidDownloadble()) {
            // Marks the window secure when multimedia caller-id content is not downloadable, so
            // the screen content cannot be captured.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            sb.append(", FLAG_SECURE");
        }

        mIsForegroundActivity = true;

        updateScreenType(false);

        if (AccessoryEventHandler.getInstance().isCoverClosed()) {
            InCallPresenter.getInstance().onCoverStateChanged(true);
            if (isInMultiWindowMode()) {
                returnToNormalWindowMode();
            }
        }

        InCallPresenter.getInstance().onUiShowing(true);

        VideoCallManager.getInstance().onActivityResumed(this);

        InCallPresenter.getInstance().clearFullscreen();

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean isDesktopMode = DesktopModeManager.isDesktopMode();

        if (CallTypeUtils.isVoiceCall()) {
            // A voice call shows the navigation bar unless it is ringing. With no call it is shown
            // only in lock-task mode, and it is also shown in a non-normal window outside desktop
            // mode. Example: a ringing call in a normal window keeps it hidden.
            boolean showNavigationBar = (call != null && call.getState() != Call.State.INCOMING)
                    || (call == null && InCallUtils.isInLockTaskMode())
                    || (!isNormalWindow() && !isDesktopMode);
            ScreenControlUtils.showNavigationBar(this, showNavigationBar);
        }

        checkAndUpdateDeivceOrientation();
        stopVideoPipService();
        hideCallPopup();
        updateKeepScreenOnFlag();
        showGreenBar(false);
        showDialpadRequest();

        // The keyguard is dismissed only for an active, held or outgoing call, never for a ringing
        // one.
        if (CallList.getInstance().getActiveOrBackgroundCall() != null || CallList.getInstance().getOutgoingCall() != null) {
            dismissKeyguard();
        }

        boolean hasIncomingCall = false;
        hasIncomingCall = CallList.getInstance().getIncomingCall() != null;

        if (hasIncomingCall) {
            // Each delayed message is posted only when not already pending, so repeated resumes do
            // not stack wake-ups or notification refreshes.
            if (!mHandler.hasMessages(TURN_ON_SCREEN_FOR_NEW_INCOMING)) {
                mHandler.sendEmptyMessageDelayed(TURN_ON_SCREEN_FOR_NEW_INCOMING,
                        TURN_ON_SCREEN_FOR_NEW_INCOMING_DELAY);
            }

            if (!mHandler.hasMessages(UPDATE_NOTI_INCOMING_FOR_BT)) {
                mHandler.sendEmptyMessageDelayed(UPDATE_NOTI_INCOMING_FOR_BT,
                        UPDATE_NOTI_INCOMING_FOR_BT_DELAY);
            }

            updateAppSwitchSystemKeyEvent(true);
            setStatusBar(false);
        } else {
            if (InCallUISystemDB.isLostPhoneLock() || PhoneModeUtils.isOtaMode()) {
                setStatusBar(false);
            } else {
                setStatusBar(true);
            }
        }

        if (!VideoCallUtils.isQCIF() && call != null) {
            updateStatusBarWhiteIcon(call.getState());
        }

        // Home is captured during kids mode or a ringing call, so the screen cannot be left by the
        // home key; onPause releases it.
        if (InCallUISystemDB.isKidsModeCallApp() || hasIncomingCall) {
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, true);
            sb.append(", disable home key");
        }

        if ("true".equals(SemSystemProperties.get("ril.domesticOtaStart"))) {
            Log.i(this, "domesticOtaStart - Disable home key");
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, true);
            requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, true);
        }

        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "RcsShareUI.registerRcsObservers", true);

            RcsShareUI.getInstance().stopOverlayService(this);
            RcsShareUI.getInstance().registerRcsObserver(this, 1);

            Window window = getWindow();
            if (window != null) {
                // The resume broadcast is posted to the decor view, so it is sent after the
                // current frame instead of during resume.
                window.getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent resumeIntent = new Intent("com.samsung.rcs.intent.action.RESUME_SHARING_SERVICE_DIALOG");
                        InCallActivity.this.sendBroadcast(resumeIntent);
                    }
                });
            }
            Intent activeIntent = new Intent("com.samsung.rcs.framework.mediatransfer.contentshare.notification.PHONE_ACTIVE");
            activeIntent.addCategory("com.samsung.rcs.framework.mediatransfer.contentshare.notification");
            sendBroadcast(new Intent(activeIntent));

            CallList activeCallList = CallList.getInstance();
            boolean hasActiveCall = activeCallList.hasActiveCall();
            sb.append(", hasActiveCall=" + hasActiveCall + ", hasIncomingCall=" + hasIncomingCall);
            // A share is resumed only for an active call with nothing ringing and outside desktop
            // mode.
            if (!hasIncomingCall && hasActiveCall && !isDesktopMode) {
                Log.d(this, " RcsShareUI resumeShare called", true);
                RcsShareUI.getInstance().resumeShare(getApplicationContext(), activeCallList.getActiveOrBackgroundCall());
            }
        }
        if (mShowPostCharWaitDialogOnResume) {
            showPostCharWaitDialog(mShowPostCharWaitDialogCallId, mShowPostCharWaitDialogChars, false);
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (InCallUISystemDB.getTtyNotification()) {
                displayTtyNotification(true);
            }
        }

        if (InCallUISystemDB.needToUseLockScreenDuringCall()) {
            sendLockScreenEvent(true);
        }

        checkMultiWindowAndUpdate(getResources().getConfiguration());

        if (InCallUIFeature.hasFeature("support_bixby")) {
            BixbyApi.getInstance().setInterimStateListener(IAStateListener.getInstance());
        }

        // Example: a voice call in a normal window, not launched from the popup and with no
        // incoming call, waits 1000 ms; with a ringing call that must wake the screen it waits 500
        // ms; a video call waits 0 ms. Focus gain can run initialisation sooner by replacing this
        // message.
        if (mNeedToInitialize && !mHandler.hasMessages(INITIALIZE_INCALL)) {
            if (!InCallUIFeature.hasFeature("inflate_fragments_immediately") && !CallTypeUtils.isVideoCall()
                    && !isInMultiWindowMode() && !mIsFromPopup) {
                delay = hasIncomingCall && SystemServiceUtils.needToWakeUpScreen()
                            ? INITIALIZE_INCALL_SMALL_DELAY
                                    : INITIALIZE_INCALL_DELAY;
            }
            updateBackgroundColor();

            Log.i(this, "perf - onResume: initializeInCall will be called after " + delay + "ms", true);
            mHandler.sendEmptyMessageDelayed(INITIALIZE_INCALL, delay);
        }
        android.util.Log.i("VerificationLog", "Executed");

        InCallLog.activity(sb.toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        if (getCallButtonFragment() != null) {
            out.putBoolean(SHOW_DIALPAD_EXTRA, isDialpadVisible());
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (getRTTFragment() != null) {
                out.putBoolean(SHOW_RTT_EXTRA, isRttVisible());
            }
        }
        if (InCallUIFeature.hasFeature("visual_call_center_callerid_info")
                || InCallUIFeature.hasFeature("smart_ivr_callerid_info")) {
            out.putBoolean(HAS_IVR, mHasIVR);
        }
        super.onSaveInstanceState(out);
    }

    @Override
    public void onSideSyncCallForwardStateChanged(boolean isStarted) {
    }

    /**
     * Dismisses the confirmation dialog without touching audio routing.
     */
    public void onSpeakerOff (View view){
        Log.d(this, "Smart IVR - Speaker not switched on");
        confirmDialog.dismiss();
    }

    @Override
    protected void onStart() {
        InCallLog.activity("perf - onStart()...");

        super.onStart();

        controlSystemUiVisibilityImmersiveSticky();

        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Intent resumeIntent = new Intent("com.samsung.rcs.intent.action.RESUME_SHARING_SERVICE_DIALOG");
            sendBroadcast(resumeIntent);
            Call rcsCall = CallList.getInstance().getActiveCall();
            if (mRcsInvitation != null && rcsCall != null) {
                Log.d(this, "Showing invitation dialog...", true);
                mRcsInvitation.updateState(getApplicationContext(), rcsCall);
            }
        }

        addFlagTurnOnScreen(true);
        InCallPresenter.getInstance().setActivity(this);
        InCallPresenter.getInstance().onActivityStarted();

        VideoCallManager.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        InCallLog.activity("perf - onStop()... enter");
        super.onStop();
        StringBuilder sb = new StringBuilder();
        sb.append("perf - onStop()... exit");

        InCallPresenter.getInstance().updateIsChangingConfigurations();
        InCallPresenter.getInstance().onActivityStopped();

        VideoCallManager.getInstance().onActivityStopped(this);
        mHasWindowFocus = false;
        addFlagTurnOnScreen(false);
        showGreenBar(true);
        setStatusBar(true);

        if (mFNDBlockedDialog && mDialog != null) {
            mDialog.dismiss();
            onDialogDismissed();
        }

        dismissTtyNotificationOnFinish();

        if (!isFinishing() && !CallList.getInstance().hasLiveCallToDisplay()) {
            Log.d(this, "onStop(): finish", true);

            setExcludeFromRecents(true);
            finish();
        }

        if (isFinishing() && InCallPresenter.getInstance().getActivity() != null) {
            sb.append(", clearActivity");
            clearActivity();
        } else {
            sb.append(", not clearActivity");
            startVideoPipService();
            if (mInCallContentViewListener != null) {
                mInCallContentViewListener.clear();
            }
        }
        InCallLog.activity(sb.toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        InCallLog.activity("perf - onWindowFocusChanged(" + hasFocus + ")...");
        mHasWindowFocus = hasFocus;
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        final Call incallCall = CallList.getInstance().getIncomingCall();
        if (mHasWindowFocus) {
            hideCallPopup();

            if (call != null && getCallButtonFragment() != null)
                getCallButtonFragment().updateCallButtons(call);

            if (InCallUtils.isMobileKeyboardCovered() && isDialpadVisible() && !CallTypeUtils.isVideoCall()) {
                if (getDialpadFragment() != null) {
                    getDialpadFragment().showSoftInput();
                }
            }

            if (InCallUISystemDB.needToUseLockScreenDuringCall()) {
                sendLockScreenEvent();
            }

            // All conditions must hold: a voice call ringing, portrait, no keyboard cover, not
            // multi-window, and an answer UI whose reject-with-message drawer is closed.
            boolean isIncomingInNormalView = (incallCall != null && !mIsLandscape && CallTypeUtils.isVoiceCall(incallCall))
                    && !InCallUtils.isMobileKeyboardCovered() && !UiAdapter.getInstance().isInMultiWindowMode()
                    && (UiAdapter.getInstance().getAnswerUi() != null)
                    && !UiAdapter.getInstance().getAnswerUi().isRejectCallWithMsgDrawerOpened();

            if (isIncomingInNormalView) {
                ScreenControlUtils.showNavigationBar(this, false);
            }
        }

        if (InCallUIFeature.hasFeature("block_data_during_call") && !AccessoryEventHandler.getInstance().isCoverClosed()) {
            TelecomAdapter.getInstance().setCallProtectionValue(mHasWindowFocus);
            Log.i(this, "onWindowFocusChanged: setCallProtectionValue()...");
        }

        if (!mHasWindowFocus && !InCallUISystemDB.isCarModeOn()) {
            showGreenBar(true);
        }
        TelecomAdapter.getInstance().notifyInCallUIWindowFocus(mHasWindowFocus);

        if (mHasWindowFocus && mNeedToInitialize) {
            Log.i(this, "perf - onWindowFocusChanged: initializeInCall()...", true);

            mHandler.removeMessages(INITIALIZE_INCALL);
            updateBackgroundColor();
            mHandler.sendEmptyMessage(INITIALIZE_INCALL);
        }
        Log.i(this, "perf - onWindowFocusChanged: done", true);
    }

    /**
     * Sends a window-content-changed event sourced from the decor view, and only when
     * accessibility is enabled.
     */
    public void postAccessibilityEventForUpdateScreen() {
        Log.d(this, "postAccessibilityEventForUpdateScreen");
        AccessibilityEvent event = null;
        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            event = AccessibilityEvent.obtain(
                                             AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            if (getWindow() != null && getWindow().getDecorView() != null){
                event.setSource(getWindow().getDecorView());
            }
            accessibilityManager.sendAccessibilityEvent(event);
            Log.d(this, "sent TYPE_WINDOW_CONTENT_CHANGED");
        }
    }

    /**
     * Only on RCS builds with the call-button manager created; it re-checks which button fragment
     * to use.
     */
    public void refreshFragmentForRcs() {
        Log.i(this, "refreshFragmentForRcs");
        if (InCallUIFeature.hasFeature("ims_rcs") && (mCallButtonFragmentManager != null)) {
            mCallButtonFragmentManager.checkAndSet(true);
        }
    }

    /**
     * Creating it only when absent makes repeated calls harmless; the listener stores the pixel
     * size and forwards it to InCallNotifier.
     */
    public void registerInCallContentViewListener() {
        if (mInCallContentViewListener == null) {
            mInCallContentViewListener = new InCallContentViewListener() {
                @Override
                public void onContentViewChange(int width, int height) {
                    mContentViewWidthPixel = width;
                    mContentViewHeightPixel = height;
                    InCallLog.activity("onContentViewChange, " + width + " X " + height);
                    InCallNotifier.getInstance().notifyInCallContentViewChange(width, height);
                }
            };
            mInCallContentViewListener.registerListener(getContentView());
        }
    }

    public void removeInCallContentViewListener() {
        if (mInCallContentViewListener != null) {
            mInCallContentViewListener.removeListener();
            mInCallContentViewListener = null;
        }
    }

    /**
     * The answer-memo controller can claim the key first, in which case no request is made and
     * false is returned. Otherwise the result of the window manager request is returned, or false
     * when that manager is unavailable.
     */
    public boolean requestSystemKeyEvent(int keyCode, boolean request) {
        boolean ret = false;

        if (AnswerMemoUtils.getController() != null) {
            if (AnswerMemoUtils.getController().handleSystemEvent(keyCode)) {
                return ret;
            }
        }

        SemWindowManager semWindowManager = SemWindowManager.getInstance();
        if (semWindowManager != null) {
            ret = semWindowManager.requestSystemKeyEvent(keyCode, getComponentName(), request);
        }
        return ret;
    }

    /**
     * Leaves multi-window through a reflective call; a NoSuchMethodError is caught and its stack
     * trace printed.
     */
    public void returnToNormalWindowMode() {
        Log.i(this, "returnToNormalWindowMode", true);
        try {
            ReflectUtil.invoke(this, ReflectUtil.getMethod(Activity.class, "semExitMultiWindowMode"));
        } catch (NoSuchMethodError exception) {
            exception.printStackTrace();
        }
    }

    public void sendLockScreenEvent() {
        sendLockScreenEvent(false);
    }

    /**
     * Only when the lock-screen-during-call setting is in use. Any pending start is cancelled
     * first, so each touch restarts the 3000 ms timer; isRightNow starts the service at once
     * instead.
     */
    public void sendLockScreenEvent(boolean isRightNow) {
        if (InCallUISystemDB.needToUseLockScreenDuringCall()) {
            Log.d(this, "sendLockScreenEvent", true);
            if (mHandler.hasMessages(SHOW_LOCKSCREEN_DURING_CALL)) {
                mHandler.removeMessages(SHOW_LOCKSCREEN_DURING_CALL);
            }
            if (isRightNow) {
                startLockScreenDuringCallService();
            } else {
                mHandler.sendEmptyMessageDelayed(SHOW_LOCKSCREEN_DURING_CALL,
                    SHOW_LOCKSCREEN_DURING_CALL_TIMEOUT);
            }
        }
    }

    /**
     * Milliseconds are converted to whole seconds before formatting: 65000 ms becomes 65 s.
     * Exactly 0 clears the text.
     */
    public void setCallElapsedTime(long elapsedTime) {
        if (elapsedTime == 0) {
            mLastestCallTime = "";
        } else {
            mLastestCallTime = PhoneDateUtils.formatElapsedTime(elapsedTime / DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * Applies the flag only to this activity's own task among the app tasks; per-task exceptions
     * are logged and the loop continues.
     */
    public void setExcludeFromRecents(boolean value) {
        Log.d(TAG,"setExcludeFromRecents : " + value);
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        int thisTaskId = getTaskId();

        for (int i = 0; i < appTaskList.size(); i++) {
            ActivityManager.AppTask appTask = appTaskList.get(i);
            try {
                if (appTask.getTaskInfo().id == thisTaskId) {
                    appTask.setExcludeFromRecents(value);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException when excluding task from recents.", e);
            } catch (RuntimeException e) {
                Log.e(TAG, "RuntimeException when excluding task from recents.", e);
            }
        }
    }

    public void setIVR(boolean value) {
        mHasIVR = value;
    }

    public void setInCallMenuInstance(InCallMenu inCallMenu) {
        mInCallMenu = inCallMenu;
    }

    /**
     * True schedules the reset in five seconds; false cancels a pending reset. The flag itself is
     * set last, after the handler has been updated.
     */
    public void setIsFromPopupForAnswer(boolean isFromPopupForAnswer) {
        Log.i(TAG, "setIsFromPopupForAnswer=" + isFromPopupForAnswer, true);
        if (isFromPopupForAnswer) {
            mHandler.sendEmptyMessageDelayed(EVENT_RESET_ANSWER_ANIM, EVENT_RESET_ANIM_DELAY);
        } else {
            mHandler.removeMessages(EVENT_RESET_ANSWER_ANIM);
        }
        mIsFromPopupForAnswer = isFromPopupForAnswer;
    }

    /**
     * When the fragment manager has no RTT fragment, the fragment in rtt_container is looked up
     * directly, so the time still reaches a restored fragment.
     */
    public void setPrimaryCallElapsedTimeForRTT(boolean isPrimary, String elapsedTime) {
        RTTUi rttUi = getRTTFragment();
        if (rttUi != null) {
            rttUi.setPrimaryCallElapsedTime(isPrimary, elapsedTime);
        } else {
            rttUi = (RTTFragment) getFragmentManager().findFragmentById(R.id.rtt_container);
            if (rttUi != null) {
                rttUi.setPrimaryCallElapsedTime(isPrimary, elapsedTime);
            }
        }
    }

    /**
     * Multi-window always takes the isHide path, which passes 0 to the status bar manager;
     * otherwise false applies the value the comment below describes. The bike-mode controller gets
     * the same decision after this.
     */
    public void setStatusBar(boolean isHide) {
        Log.i(this, "setStatusBar = " + isHide, true);

        if (mStatusBarManager == null) {
            mStatusBarManager = (SemStatusBarManager) getApplicationContext()
                    .getSystemService("sem_statusbar");
        }

        boolean needToHide = isHide;

        if (isInMultiWindowMode()) {
            needToHide = true;
        }

        if (mStatusBarManager != null) {
            if (needToHide) {
                mStatusBarManager.disable(0);
            } else {
                // disable expanding the status bar
                mStatusBarManager.disable(65536);
            }
        }

        if (InCallPresenter.getInstance().getBikeModeController() != null) {
            InCallPresenter.getInstance().getBikeModeController().setStatusBar(InCallActivity.this,
                    mStatusBarManager, needToHide);
        }
    }

    public void setUpRcsCallCard(Call call) {
        Log.d(this, "setUpRcsCallCard", true);
        RcsShareUI.getInstance().setupRcsCallCard(getApplicationContext(), mRcsInvitation, call);
    }

    /**
     * The popup is rebuilt with the given menu resource and anchor, except while the menu is open,
     * which keeps the open menu in one piece.
     */
    public void setupInCallMenu(int menuRes, View anchorView) {
        Log.d(this, "- setupInCallMenu: " + anchorView);

        // do not rebuild the menu while it is open
        if (mInCallMenu != null && mInCallMenu.isMenuOpen()) {
            return;
        }

        final ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.SecInCallPopupMenuStyle);
        mInCallActivityMenu = new InCallActivityMenu(wrapper, anchorView);

        if (mInCallActivityMenu != null) {
            mInCallActivityMenu.inflate(menuRes);
            mInCallActivityMenu.setOnMenuItemClickListener(this);
        }
    }

    /**
     * The call buttons are shown or hidden with the card only when no call is ringing; during a
     * ringing call their visibility is left to the answer flow.
     */
    public void showCallCardFragment(boolean show) {
        if (getCallCardFragment() != null) {
            getCallCardFragment().setVisible(show);
        }
        if (getCallButtonFragment() != null) {
            if (CallList.getInstance().getIncomingCall() == null) {
                getCallButtonFragment().setVisible(show);
            }
        }
    }

    public void showConferenceCallManager() {
        showConferenceCallManager(true);
    }

    public void showConferenceCallManager(boolean show) {
        if (mConferenceManagerFragmentManager != null && mConferenceManagerFragmentManager.getFragment() != null) {
            mConferenceManagerFragmentManager.getFragment().setVisible(show);
        }
    }

    /**
     * Shown only while the "never again" setting is 0; the checkbox writes 1 or 0 immediately on
     * each click. OK and cancel both go through dismissDataChargeAlertDialog.
     */
    public void showDataChargeAlertDialog() {
        int value = Settings.System.getInt(getContentResolver(), "videoAlertShowNeverAgainIncomingCall", 0);
        VideoCallLog.message("showIncomingDataChargeAlert showNeverAgain = " + value);
        if (value == 0) {
            View checkboxView = View.inflate(this, R.layout.custom_dialog_incoming_call, null);
            final View dialogCheckbox = checkboxView.findViewById(R.id.video_call_incomig_checkbox);
            dialogCheckbox.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    Settings.System.putInt(getContentResolver(),
                            "videoAlertShowNeverAgainIncomingCall",
                            ((Checkable) dialogCheckbox).isChecked() ? 1 : 0);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(checkboxView);
            builder.setTitle(R.string.video_calling_incoming).
            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismissDataChargeAlertDialog();
                }
            }).
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissDataChargeAlertDialog();
                }
            });

            mDialog = builder.create();
            mDialog.show();
        }
    }

    public void showDataChargeAlertToast() {
        Toast.makeText(this, R.string.usa_att_data_usage_charge_alert, Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces any existing data-usage dialog. "Continue" on a GSM-limited video call sets the
     * banner and sends a session modify request with 0 first. "End" asks the call-button presenter
     * to end the call. Touches outside are ignored.
     */
    public void showDataUsageLimitDialog(int msgId) {
        Log.i(this, "showDataUsageLimitDialog", true);

        if (mDataUsageLimitDialog != null) {
            mDataUsageLimitDialog.dismiss();
            mDataUsageLimitDialog = null;
        }

        mDataUsageLimitDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                this, R.style.AlertDialogCustom))
                .setMessage(msgId)
                .setNegativeButton(R.string.data_usage_limit_dialog_continue_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM &&
                                CallTypeUtils.isVideoCall()) {
                            VideoBanner.setVideoBanner(205);
                            ModifyCallUtils.sendSessionModifyRequest(0);
                        }
                        onDialogDismissed();
                    }
                })
                .setPositiveButton(R.string.data_usage_limit_dialog_end_current_call,
                      new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              CallButtonPresenter callButtonPresenter = UiAdapter.getInstance().getCallButtonPresenter();
                              if (callButtonPresenter != null) {
                                  callButtonPresenter.endCallClicked();
                              }
                              onDialogDismissed();
                          }
                      })
                .create();

        mDataUsageLimitDialog.getWindow().setDimAmount(0.5f);
        mDataUsageLimitDialog.setCanceledOnTouchOutside(false);
        mDataUsageLimitDialog.show();
    }

    /**
     * Replaces any existing data-usage dialog. For a video call, the banner and session modify
     * request are sent at once, not on the button.
     */
    public void showDataUsageLimitDialogforTMO() {
        Log.i(this, "showDataUsageLimitDialogforTMO", true);

        if (mDataUsageLimitDialog != null) {
            mDataUsageLimitDialog.dismiss();
            mDataUsageLimitDialog = null;
        }

        mDataUsageLimitDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                this, R.style.AlertDialogCustom))
                .setMessage(R.string.data_usage_limit_dialog_message_tmo)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        mDataUsageLimitDialog.getWindow().setDimAmount(0.5f);
        mDataUsageLimitDialog.setCanceledOnTouchOutside(false);
        mDataUsageLimitDialog.show();
        if (CallTypeUtils.isVideoCall()) {
            VideoBanner.setVideoBanner(205);
            ModifyCallUtils.sendSessionModifyRequest(0);
        }
    }

    /**
     * Showing sets a touch dead-zone description on the decor view; hiding clears it and hides the
     * dialpad background. The dead zone is applied only on builds that support it and never for
     * video calls.
     */
    public void showDialpad(boolean show) {
        if (mDialpadFragmentManager != null) {
            Bundle bundle = new Bundle();

            if (show) {
                mDialpadFragmentManager.showDialpad();
                bundle.putString("deadzone_v2", "0, 6.67%, 30%");
            } else {
                View v = findViewById(R.id.dialpad_background);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                mDialpadFragmentManager.hideDialpad();
                bundle.putString("deadzone_v2", null);
            }
            if (InCallUIFeature.hasFeature("support_touch_dead_zone") && !CallTypeUtils.isVideoCall()) {
                SemTspStateManager.setDeadZone(getWindow().getDecorView(), bundle);
            }
        }
    }

    /**
     * Does nothing before the dialpad manager exists, so onResume can call it early and a later
     * resume applies the request. A show request also leaves full screen. Either way the dialpad
     * changes without animation and the request resets to NONE.
     */
    public void showDialpadRequest() {
        if (mDialpadFragmentManager == null) {
            Log.i(this, "showDialpadRequest : not ready", true);
            return;
        }

        if (mShowDialpadRequest == DIALPAD_REQUEST_NONE) {
            return;
        }

        if (mShowDialpadRequest == DIALPAD_REQUEST_SHOW) {
            InCallPresenter.getInstance().setFullScreen(false, true);
            Log.i(this, "showDialpadRequest : show", true);
            displayDialpad(true, false);
        } else {
            Log.i(this, "showDialpadRequest : hide", true);
            if (getDialpadFragment() != null) {
                displayDialpad(false, false);
            }
        }
        mShowDialpadRequest = DIALPAD_REQUEST_NONE;
    }

    /**
     * The error dialog runs as a separate activity in a new task, started from the application
     * context, with the message and number as extras.
     */
    public void showErrorDialog_Divert(String msg, String number) {
        Log.d(this, "showIMSErrorDialog_Divert: " + msg);
        Context context = InCallApp.getInstance();
        Intent errorDialog = new Intent(context, SecErrorDialogActivity.class);
        errorDialog.putExtra("error_message", msg);
        errorDialog.putExtra("number", number);
        errorDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(errorDialog);
        Log.d(this, "sendStartUpErrorViaATCommand");
    }

    public void showInCallMenu() {
        Log.d(this, "- showInCallMenu");
        if (mInCallActivityMenu != null) {
            mInCallActivityMenu.show();
        }
    }

    /**
     * Replaces any previous Wi-Fi notice with a new dialog built from the custom alert layout.
     */
    public void showNotifyWifiToLteDialog() {
        Log.d(this, "showNotifyWifiToLteDialog", true);
        if (mWifiDialog != null) {
            mWifiDialog.dismiss();
            mWifiDialog = null;
        }

        View popupContainer = LayoutInflater.from(this).inflate(R.layout.custom_alerting_dialog, null);
        TextView messageTextView = (TextView) popupContainer.findViewById(R.id.popup_main_string);
        messageTextView.setText(getString(R.string.usa_att_notify_wifi_to_lte_popup_text));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(popupContainer);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mWifiDialog = builder.create();

        mWifiDialog.getWindow().setDimAmount(0.5f);
        mWifiDialog.show();
    }

    /**
     * The auto-dismiss is scheduled only after show() succeeds; an exception, for example after
     * state is saved, drops the dialog and schedules nothing.
     */
    public void showPostCharPauseDialog(String callId, String msg) {
        dismissPostCharPauseDialog();
        mPostCharDialogFragment = new PostCharDialogFragment(callId, msg, "postCharPause");
        try {
            mPostCharDialogFragment.show(getFragmentManager(), "postCharPause");
            /* To dismiss Pause dialog on expiry of 2 sec */
            mHandler.sendEmptyMessageDelayed(PAUSE_DIALOG_COMPLETE, PAUSE_DIALOG_COMPLETE_TIMEOUT);
        } catch (Exception e) {
            Log.d(this, "showPostCharPauseDialog is ignored", true);
        }
    }

    /**
     * With the screen off, and the caller not reporting it on, the request is stored for
     * onDisplayStateChanged(true). Otherwise any pause or wait dialog is replaced, and a failed
     * show is logged and dropped.
     */
    public void showPostCharWaitDialog(String callId, String message, boolean isScreenOnState) {
        // While the screen is off, keep the request until the display turns on.
        if (!SystemServiceUtils.isScreenOn() && !isScreenOnState) {
            Log.d(this, "showPostCharWaitDialog during Screen off callId  : " + callId + "  chars  :" + message, true);
            mWaitDialogCallId = callId;
            mWaitDialogChars = message;

        } else {
            dismissPostCharPauseDialog();
            mPostCharDialogFragment = new PostCharDialogFragment(callId, message, "postCharWait");
            try {
                mPostCharDialogFragment.show(getFragmentManager(), "postCharWait");
            } catch (Exception e) {
                Log.d(this, "showPostCharWaitDialog is ignored", true);
            }
        }
    }

    /**
     * Showing sets the active-RTT status, refreshes the indicator and fixes the icon colour.
     * Hiding restores the call card menu before clearing the status. The call buttons refresh in
     * both cases.
     */
    public void showRTT(boolean show) {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            if (mRTTFragmentManager != null) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
                boolean isAnyActiveCall = CallList.getInstance().getActiveOrBackgroundCall() != null;

                Log.i(this, "showRTT: " + show);

                if (show) {
                    mRTTFragmentManager.showRTT();
                    RTTUtil.setRttActiveStatus(true);
                    updateRTTIndicatorArea();

                    if (call != null) {
                        updateStatusBarWhiteIcon(call.getState());
                    }
                } else {
                    if (getCallCardFragment() != null) {
                        getCallCardFragment().showMenu(isAnyActiveCall);
                        getCallCardFragment().setupInCallMenuAfterRTT(true);
                    }

                    RTTUtil.setRttActiveStatus(false);
                    mRTTFragmentManager.hideRTT();
                }
            }

            if (getCallButtonFragment() != null) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                getCallButtonFragment().updateCallButtons(call);
            }
        }
    }

    /**
     * Skipped while the call is still dialing. Otherwise RTT shows without animation, the call is
     * marked as RTT, and the container moves in front of sibling views.
     */
    public void showRttAfterRequest() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        Log.d(this, "showRttAfterRequest call: " + call);
        if (InCallUIFeature.hasFeature("ims_support_rtt") && (call != null) && (call.getState() != Call.State.DIALING)) {
            displayRTT(true, false);

            View rttFragmentView = findViewById(R.id.rtt_container);
            call.setRttCall(true);
            if (rttFragmentView != null) {
                rttFragmentView.bringToFront();
            }
        }
    }

    /**
     * Picture-in-picture starts only with overlay permission. The displayed call must be an active
     * or held packet-domain video call, outside multi-window, kids mode and desktop mode, and this
     * activity must not be on top.
     */
    public void startVideoPipService() {
        if (VideoCallFeature.Config.MULTITASKING_PIP_ENABLED) {
            StringBuilder sb = new StringBuilder();
            sb.append("InCall: InCallActivity - startVideoPipService");
            boolean needToStartService = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(this)) {
                sb.append("- failed, overlay popup permission is not granted.");
            } else {
                Call call = CallList.getInstance().getFirstCallToDisplay(null);
                if (call != null
                        && call.isVideoCall()
                        && call.isPSDomain()
                        && (call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD)
                        && !isInMultiWindowMode()
                        && !InCallUISystemDB.isKidsModeCallApp()
                        && !DesktopModeManager.isDesktopMode()) {
                    needToStartService = true;
                }
                if (PackageHelpers.isTopActivityRunning(INCALL_ACTIVITY)) {
                    needToStartService = false;
                }
                sb.append("- start : " + needToStartService);

                if (needToStartService) {
                    Intent intent = new Intent(this, VideoPipService.class);
                    startService(intent);
                }
            }
            VideoCallLog.pip(sb.toString());
        }
    }

    /**
     * Stops the picture-in-picture service only when the video manager holds one.
     */
    public void stopVideoPipService() {
        if (VideoCallManager.getInstance().getVideoPipService() != null) {
            VideoCallLog.pip("InCall: InCallActivity - stopVideoPipService");
            VideoCallManager.getInstance().getVideoPipService().stopPipService();
        }
    }

    /**
     * Bike mode and the answer-memo controller can each claim the app-switch key; otherwise a
     * request goes to the window manager only when the wanted state differs from the cached one.
     */
    public void updateAppSwitchSystemKeyEvent(boolean isRequested) {
        if (InCallPresenter.getInstance().getBikeModeController() != null &&
                InCallPresenter.getInstance().getBikeModeController().updateAppSwitchSystemKeyEventConsumed()) {
            // If bike mode is enabled, do not update here
        } else if (AnswerMemoUtils.getController() != null && AnswerMemoUtils.getController().handleSystemEvent(KeyEvent.KEYCODE_APP_SWITCH)) {
            return;
        } else if (mIsAppSwitchSystemKeyEventRequested != isRequested) {
            Log.d(this, "updateAppSwitchSystemKeyEvent(" + isRequested + ")");
            mIsAppSwitchSystemKeyEventRequested = isRequested;
            requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, isRequested);
        }
    }

    public void updateBackgroundColor() {
        updateBackgroundColor(null);
    }

    /**
     * A null drawable lets the background element choose its own colour.
     */
    public void updateBackgroundColor(Drawable resId) {
        if (mColoredBackground != null) {
            mColoredBackground.updateBackgroundColor(resId);
        }
    }

    /**
     * Asks the call-card manager to re-check its fragment without forcing a rebuild.
     */
    public void updateCallCardFragment() {
        if (mCallCardFragmentManager != null) {
            mCallCardFragmentManager.checkAndSet(false);
        }
    }

    /**
     * The screen stays on for video calls, a ringing call, an active RTT view, and an
     * auto-answered call past its guidance. Otherwise the flag is cleared and the normal timeout
     * applies.
     */
    public void updateKeepScreenOnFlag() {
        boolean needToKeepScreenOn = false;

        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            if (AnswerMemoUtils.isAutoAnswered() && !AnswerMemoUtils.isGuidancePlaying()) {
                Log.d(this, "updateKeepScreenOnFlag: isAnswermemoRecording " + needToKeepScreenOn);
                needToKeepScreenOn = true;
            }
        }

        if (CallTypeUtils.isVideoCall() || CallList.getInstance().hasIncomingCall()
                || needToKeepScreenOn || isRttVisible()) {
            Log.d(this, "updateKeepScreenOnFlag: add FLAG_KEEP_SCREEN_ON", true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Log.d(this, "updateKeepScreenOnFlag: clear FLAG_KEEP_SCREEN_ON", true);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Only while the navigation bar shows. An open GIF list with the cover open gets the
     * incoming-call colour; outside multi-window and keyboard cover the bar is transparent; other
     * cases keep the current colour.
     */
    public void updateNavigationBarBgColor() {
        Log.d(this, "updateNavigationBarBgColor");

        if (!ScreenControlUtils.isShowingNavigationBar(this)) {
            return;
        }

        if (getAgifFragment() != null && getAgifFragment().isShowAgifList()
                && !AccessoryEventHandler.getInstance().isCoverClosed()) {
            getWindow().setNavigationBarColor(
                    getResources().getColor(R.color.navigationbar_bg_incomingcall_color, null));
        } else if (!UiAdapter.getInstance().isShowMultiWindowMode()
                && !InCallUtils.isMobileKeyboardCovered()) {
            getWindow().setNavigationBarColor(
                    getResources().getColor(android.R.color.transparent, null));
        }
    }

    /**
     * A normal window outside desktop mode lays content behind both bars. A keyboard-covered
     * window lays it behind the status bar only. Every other window keeps the content inside both
     * bars.
     */
    public void updateNavigationBarFlag() {
        View v = getWindow().getDecorView();
        if (v != null) {
            if (isNormalWindow()
                    && !DesktopModeManager.isDesktopMode()) {
                v.setSystemUiVisibility(v.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (InCallUtils.isMobileKeyboardCovered()) {
                v.setSystemUiVisibility(v.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                v.setSystemUiVisibility(v.getSystemUiVisibility()
                        & (~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        & (~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION));
            }
        }
    }

    /**
     * Incoming and disconnected states use dark icons; other states use white ones, unless the GIF
     * list is open.
     */
    public void updateNavigationBarIconColor(int state) {
        Log.d(this, "updateNavigationBarIconColor state: " + state);

        switch (state) {
            case Call.State.INCOMING:
            case Call.State.DISCONNECTED:
                showNavigationBarWhiteIcon(false);
                break;
            default:
                if (getAgifFragment() != null && getAgifFragment().isShowAgifList()) {
                    showNavigationBarWhiteIcon(false);
                } else {
                    showNavigationBarWhiteIcon(true);
                }
                break;
        }
    }

    /**
     * Updates the call card at once when its UI exists; otherwise a retry is scheduled, and it
     * goes through the presenter instead of repeating these arguments.
     */
    public void updatePhotoringState(PhotoringUtil.PhotoringMTState state, int error) {
        android.util.Log.d(TAG, "updatePhotoring state state : " + state);
        if (mCallCardFragmentManager != null
                && mCallCardFragmentManager.getFragment() != null
                && mCallCardFragmentManager.getFragment().getUi() != null) {
            android.util.Log.d(TAG, "call ui.updatePhotoringState");
            mCallCardFragmentManager.getFragment().getUi().updatePhotoringState(state, error);
        } else {
            android.util.Log.d(TAG, "UI not ready update later");
            mHandler.sendEmptyMessageDelayed(UPDATE_MCID_STATE, UPDATE_MCID_STATE_TIMEOUT);
        }
    }

    /**
     * Forces a recheck when the RTT manager exists; otherwise it reposts itself every 300 ms,
     * replacing any pending retry, until the manager appears.
     */
    public void updateRttFragment() {
        if (mRTTFragmentManager != null) {
            mRTTFragmentManager.checkAndSet(true);
        } else {
            Log.i(this, "updateRttFragment mRTTFragmentManager null");
            if (mHandler.hasMessages(EVENT_UPDATE_RTT_FRAGMENT)) {
                mHandler.removeMessages(EVENT_UPDATE_RTT_FRAGMENT);
            }
            mHandler.sendEmptyMessageDelayed(EVENT_UPDATE_RTT_FRAGMENT, EVENT_UPDATE_RTT_FRAGMENT_DELAY);
        }
    }

    /**
     * A closed cover and non-video calls get a transparent status bar. Video calls pick the colour
     * by state: incoming depends on the QCIF or HD layout, connected states share the active
     * colour, and ending calls use the banner colour only after a rejected or missed incoming
     * call.
     */
    public void updateStatusBarColor(int state) {
        if (AccessoryEventHandler.getInstance().isCoverClosed()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            Call mainCall = CallList.getInstance().getFirstCallToDisplay(null);
            boolean hasVideo = (mainCall != null)
                    && mainCall.hasVideoState();

            if (CallTypeUtils.hasVideoState()) {
                CallList callList = CallList.getInstance();
                boolean abnormalCall = callList.isIncomingRejectedCall() || callList.isIncomingMissedCall();
                switch (state) {
                    case Call.State.INCOMING:
                        if (VideoCallUtils.isQCIF()) {
                            getWindow().setStatusBarColor(getResources().
                                    getColor(R.color.sec_video_call_banner_active_bg_qcif_theme));
                        } else if (VideoCallUtils.isHD()) {
                            getWindow().setStatusBarColor(Color.TRANSPARENT);
                        } else {
                            getWindow().setStatusBarColor(getResources().
                                    getColor(R.color.sec_video_call_banner_incoming_bg_theme));
                        }
                        break;
                    case Call.State.ACTIVE:
                    case Call.State.DIALING:
                    case Call.State.ONHOLD:
                    case Call.State.CONNECTING:
                        getWindow().setStatusBarColor(getResources().
                                getColor(R.color.sec_video_call_indicator_active_bg));
                        break;
                    case Call.State.DISCONNECTING:
                    case Call.State.DISCONNECTED:
                        if ((VideoCallUtils.isQCIF() || hasVideo) && abnormalCall) {
                            getWindow().setStatusBarColor(getResources().
                                    getColor(R.color.sec_video_call_banner_active_bg_qcif_theme));
                        } else {
                            getWindow().setStatusBarColor(getResources().
                                    getColor(R.color.sec_video_call_main_bg_color));
                        }
                        break;
                }
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * A closed clear cover forces white icons. Non-video calls use dark icons only once
     * disconnected. For video calls, each state listed below selects white icons.
     */
    public void updateStatusBarWhiteIcon(int state) {
        Log.d(this, "updateStatusBarWhiteIcon = " + state);
        if (AccessoryEventHandler.getInstance().isClearCoverClosed()) {
            showStatusBarWhiteIcon(true);
        } else if (!CallTypeUtils.hasVideoState()) {
            switch (state) {
                case Call.State.DISCONNECTED:
                    showStatusBarWhiteIcon(false);
                    break;
                default:
                    showStatusBarWhiteIcon(true);
            }
        } else  {
            switch (state) {
                case Call.State.INCOMING:
                    showStatusBarWhiteIcon(true);
                    break;
                case Call.State.ACTIVE:
                case Call.State.DIALING:
                case Call.State.ONHOLD:
                case Call.State.CONNECTING:
                    showStatusBarWhiteIcon(true);
                    break;
                case Call.State.DISCONNECTING:
                case Call.State.DISCONNECTED:
                    showStatusBarWhiteIcon(true);
                    break;
            }
        }
    }

    /**
     * An open menu is closed and reopened 500 ms later, so it is rebuilt with the current video
     * call items.
     */
    public void updatedVideoCallMenu() {
        if (mInCallMenu != null && mInCallMenu.isMenuOpen()) {
            dismissInCallMenu();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showInCallMenu();
                }
            }, 500);
        }
    }

    /**
     * Keeps InCallMenu's open flag matched to the popup: show prepares the items and marks it
     * open, and dismiss marks it closed.
     */
    private class InCallActivityMenu extends PopupMenu implements PopupMenu.OnDismissListener {
        public InCallActivityMenu(Context context, View anchor) {
            super(context, anchor, Gravity.END);
        }

        @Override
        public void onDismiss(PopupMenu popup) {
            InCallMenu inCallMenu = InCallActivity.this.getInCallMenu();

            if (inCallMenu != null) {
                inCallMenu.setMenuOpen(false);
            }
        }

        @Override
        public void show() {
            Menu menu = getMenu();
            InCallMenu inCallMenu = InCallActivity.this.getInCallMenu();

            if (inCallMenu != null) {
                inCallMenu.prepareOptionsMenu(menu);
                inCallMenu.setMenuOpen(true);
            }
            setOnDismissListener(this);

            super.show();
        }
    }

    /**
     * The device-only semMobileKeyboardCovered of the configuration; 0 where the device lacks it.
     */
    private static int getMobileKeyboardCovered(Configuration config) {
        // The unboxing assumes the reflective read returns an Integer; the 0 passed in is the
        // fallback value.
        return (Integer) ReflectUtil.getFieldValue(config, 0,
                ReflectUtil.getField(Configuration.class, "semMobileKeyboardCovered"));
    }
}
