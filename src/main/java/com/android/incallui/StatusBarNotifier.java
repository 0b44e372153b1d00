package com.android.incallui;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SemStatusBarManager;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.ContactInfoCache.ContactInfoCacheCallback;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.bike.BikeModeController;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.service.SecCallPopupService;
import com.android.incallui.smartcall.SmartCallInfo;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.widget.remoteviews.SecMiniController;
import com.android.incallui.widget.remoteviews.SecMiniControllerHidden;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.android.incallui.wrapper.NotificationWrapper;
import com.android.incallui.wrapper.ReflectUtil;
import com.android.incallui.wrapper.UserInfoWrapper;
import com.android.incallui.wrapper.UserManagerWrapper;
import com.google.common.base.Preconditions;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.tmowfc.wfcutils.WfcRegistrationStateHelper;
import com.sec.ims.IImsRegistrationListener;
import com.sec.ims.ImsRegistration;
import com.sec.ims.ImsRegistrationError;
import com.sec.ims.volte2.IVolteService;
import com.sec.ims.volte2.ImsCallEventListener;
import com.sec.ims.volte2.data.ImsCallInfo;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.lang.reflect.Field;

public class StatusBarNotifier implements CallList.CallUpdateListener, InCallPresenter.InCallStateListener, InCallPresenter.UpdateContactListener, AccessoryEventHandler.AccessoryEventListener {
    /**
     * Extras key under which the in-call and incoming-call notifications built here store
     * HEADS_UP_NEVER.
     */
    public static final String EXTRA_AS_HEADS_UP = "headsup";
    public static final int HEADS_UP_NEVER = 0;
    /**
     * Delay in milliseconds before DelayedNotificationTimer fires; an outgoing call placed before
     * the in-call activity has ever started waits this long for its notification.
     */
    private static final long IN_CALL_TIMEOUT = 1000;
    private static final String LOG_TAG = "StatusBarNotifier";
    /**
     * The NOTIFICATION_* values double as notification ids: 1 for an ongoing call and 2 for an
     * incoming or waiting call. 0 means no call notification is posted and is never passed to the
     * notification manager.
     */
    public static final int NOTIFICATION_INCOMING_CALL = 2;
    public static final int NOTIFICATION_IN_CALL = 1;
    public static final int NOTIFICATION_NONE = 0;
    /**
     * Id of the rejected-call notification; clearAllCallNotifications cancels only ids 1 and 2 and
     * leaves this one.
     */
    public static final int REJECT_CALL_NOTIFICATION = 3;
    /**
     * The two what codes handled by mHandler; each is sent delayed by its matching 1000
     * millisecond delay.
     */
    private static final int SHOW_GREEN_BAR = 101;
    private static final int SHOW_GREEN_BAR_DELAY = 1000;
    private static final int SHOW_REJECTED_CALL_NOTIFICATION = 100;
    private static final int SHOW_REJECTED_CALL_NOTIFICATION_DELAY = 1000;
    /**
     * Read once at class load; together with mHasTmoWfcPackge it gates the WFC helper, the IMS
     * listeners set up in the constructor, and the WFC icon and hidden-icon choices.
     */
    private static final boolean SUPPORT_SEC_WFC = SemCscFeature.getInstance().getBoolean("CscFeature_Common_SupportSecWFC");
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected;
     * unregisterImsCallStatusListener acts only while it is non-null.
     */
    private static IVolteService mVolteService;
    /**
     * Chooses which of two WFC in-call icons getIconToDisplay returns; fixed at class load from a
     * CSC string.
     */
    private static final boolean TMOBILE_BRANDING = "T-Mobile".equals(SemCscFeature.getInstance().getString("CscFeature_Common_ConfigOpBrandingForWFC"));
    private static ServiceConnection mSvcConn = null;
    /**
     * Latest state from onStateChange, reused when onSessionModificationStateChange refreshes
     * without a state of its own.
     */
    private InCallPresenter.InCallState mInCallState;
    /**
     * Shared callback for non-full-screen lookups, created lazily on first use; full-screen
     * lookups get their own instance.
     */
    private MakeNotificationCallback mMakeNotificationCallback;
    private SemStatusBarManager mStatusBarManager;
    private final NotificationManager mNotificationManager;
    /**
     * Delays the notification for an outgoing call whose in-call UI has not started yet;
     * updateInCallNotification schedules, reads and clears it.
     */
    private NotificationTimer mNotificationTimer = new DelayedNotificationTimer();
    /**
     * Set once in the constructor from whether the named package is installed.
     */
    private final boolean mHasTmoWfcPackge;
    private SemPersonaManager mPersona = null;
    /**
     * Set when a registration callback's IMS profile has emergency support and cleared when IMS
     * reports a call ended; while true, the hide-icon flag is not added to the notification.
     */
    private boolean mIsE911OverVoLTE;
    /**
     * Set at the end of each non-blocked build and cleared by cancelInCall; WFC registration
     * changes refresh the notification only while it is true.
     */
    private boolean mIsShowingNotification = false;
    /**
     * Set through setBlockToUpdate; while true, contact results and builds return without posting,
     * though cancels still run.
     */
    private boolean mBlockToUpdate = false;
    private boolean mIsWFCListenerRegistered = false;
    /**
     * Id of the one call whose CallList updates this instance receives; each new lookup moves the
     * listener from this call to the new one.
     */
    private String mCallId = null;
    /**
     * Id of the call notification currently posted, or NOTIFICATION_NONE; compared with the new
     * type so that a switch between ids 1 and 2 cancels the old one first.
     */
    private int mCurrentNotification = NOTIFICATION_NONE;
    /**
     * Last foreground state that showGreenBar compared against; a repeat of the same state is
     * ignored there, and updateFgCallState resets it.
     */
    private int mFgCallState = Call.State.INVALID;
    /**
     * Passed to the mini controller on each build; set by the three-argument updateNotification
     * and cleared when the presenter goes from INCALL to NO_CALLS.
     */
    private boolean mEmergencyNeedToChange = false;
    private WfcRegistrationStateHelper mWfcRegistrationStateHelper;
    private Handler mWfcRegistrationStateChangeHandler = new WfcRegistrationStateChangeHandler();
    /**
     * Both registration callbacks do the same work: rebuild for VoWifi when that feature is on,
     * then update the E911 flag and refresh for WFC.
     */
    private IImsRegistrationListener mRegiListener = new IImsRegistrationListener.Stub() {
        public void onDeregistered(ImsRegistration imsProfile, ImsRegistrationError error) {
            Log.d(StatusBarNotifier.LOG_TAG, "IIMSListener/onRegistrationFailed(): featureMask=" + imsProfile.getNetworkType() + ", ECMP mode=" + imsProfile.getEcmpStatus() + ", Error code=, EPDG Status: " + imsProfile.getEpdgStatus());
            if (InCallUIFeature.hasFeature("show_vowifi_statusbar_icon")) {
                StatusBarNotifier.this.updateNotificationForVoWifi();
            }
            StatusBarNotifier.this.updateNotificationForTmoWfc(imsProfile);
        }

        public void onRegistered(ImsRegistration imsProfile) {
            Log.d(StatusBarNotifier.LOG_TAG, "IIMSListener/onRegistrationDone(): featureMask=" + imsProfile.getNetworkType() + ", ECMP mode=" + imsProfile.getEcmpStatus() + ", Error code=, EPDG Status: " + imsProfile.getEpdgStatus());
            if (InCallUIFeature.hasFeature("show_vowifi_statusbar_icon")) {
                StatusBarNotifier.this.updateNotificationForVoWifi();
            }
            StatusBarNotifier.this.updateNotificationForTmoWfc(imsProfile);
        }
    };
    /**
     * Only call-ended events are handled; each one clears the E911 flag so later builds may hide
     * the icon again.
     */
    private ImsCallEventListener mInCallImsEventListener = new ImsCallEventListener() {
        public void onCallEnded(ImsCallInfo imsCallInfo, int reason) {
            Log.d(StatusBarNotifier.LOG_TAG, "onCallEnded: " + reason + " peerUri = " + imsCallInfo.getPeerUri() + " errorCode = " + imsCallInfo.getErrorCode() + " errorMsg = " + imsCallInfo.getErrorMessage());
            StatusBarNotifier.this.mIsE911OverVoLTE = false;
        }
    };
    /**
     * SHOW_REJECTED_CALL_NOTIFICATION posts the rejected-call notification. SHOW_GREEN_BAR shows
     * the green bar only while the in-call UI is neither shown nor focused.
     */
    private Handler mHandler = new Handler() {
        // The Handler is created with no looper argument, so these messages run on the thread that
        // constructed this object.
        public void handleMessage(Message message) {
            Log.d(StatusBarNotifier.LOG_TAG, "mHandler: " + message.what);
            switch (message.what) {
                case SHOW_REJECTED_CALL_NOTIFICATION:
                    StatusBarNotifier.this.notifyRejectCallNotification((Notification) message.obj);
                    return;
                case SHOW_GREEN_BAR:
                    // The UI state is checked again on delivery because the in-call screen may
                    // have appeared during the one-second delay; if it has, the indicator is left
                    // unchanged.
                    if (!InCallPresenter.getInstance().isShowingInCallUi() && !InCallPresenter.getInstance().hasInCallUiFocus()) {
                        StatusBarNotifier.this.handleShowGreenBarMessage();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(StatusBarNotifier.LOG_TAG, "Action received: " + action);
            // A locale change rebuilds the notification so getString and the mini controller
            // reload their text in the new language.
            if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                StatusBarNotifier.this.updateNotification(InCallPresenter.getInstance().getInCallState(), InCallPresenter.getInstance().getCallList());
            }
        }
    };
    private final ContactInfoCache mContactInfoCache;
    private final Context mContext;

    /**
     * Tracks one pending delay: schedule moves CLEAR to SCHEDULED, the delayed message moves
     * SCHEDULED to FIRED, and clear returns any state to CLEAR.
     */
    private static interface NotificationTimer {

        public static enum State {
            SCHEDULED,
            FIRED,
            CLEAR;

            private State() {
            }
        }

        void clear();

        State getState();

        void schedule();
    }

    /**
     * Receives WFC registration-state messages from WfcRegistrationStateHelper and refreshes the
     * notification only when the over-Wi-Fi result changes while a notification is showing.
     */
    class WfcRegistrationStateChangeHandler extends Handler {
        /**
         * Starts false, so a first report of false triggers nothing and a first report of true
         * triggers a refresh.
         */
        private boolean prevSecWFCRegState = false;

        WfcRegistrationStateChangeHandler() {
        }

        public void handleMessage(Message message) {
            Log.d(StatusBarNotifier.LOG_TAG, "SecWFC notification helper : incoming msg");
            // This handler is separate from mHandler, so code 100 here is not
            // SHOW_REJECTED_CALL_NOTIFICATION; any other code is ignored.
            if (message.what == 100) {
                Log.d(StatusBarNotifier.LOG_TAG, "SecWFC notification helper : incoming msg");
                if (StatusBarNotifier.this.mWfcRegistrationStateHelper != null) {
                    boolean isRegisteredOverWifi = StatusBarNotifier.this.mWfcRegistrationStateHelper.isRegisteredOverWifi();
                    if (this.prevSecWFCRegState != isRegisteredOverWifi) {
                        // The stored state is updated even when no notification is showing, so a
                        // later refresh waits for the next real change.
                        this.prevSecWFCRegState = isRegisteredOverWifi;
                        if (StatusBarNotifier.this.mIsShowingNotification) {
                            StatusBarNotifier.this.updateNotification(InCallPresenter.getInstance().getInCallState(), InCallPresenter.getInstance().getCallList());
                        }
                    }
                }
            }
        }
    }

    /**
     * Single-shot timer on a Handler of the constructing thread; message code 0 stands for the one
     * pending timeout.
     */
    class DelayedNotificationTimer implements NotificationTimer {
        private final Handler mHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                fire();
                return true;
            }
        });
        private State mState = State.CLEAR;

        DelayedNotificationTimer() {
        }

        private void fire() {
            Log.d(StatusBarNotifier.LOG_TAG, "updateNotification: timer fired");
            // FIRED must be set before the refresh, because updateInCallNotification shows an
            // outgoing call without UI only once the timer reports FIRED.
            this.mState = State.FIRED;
            StatusBarNotifier.this.updateNotification(InCallPresenter.getInstance().getInCallState(), InCallPresenter.getInstance().getCallList());
        }

        public void schedule() {
            // Only a CLEAR timer schedules, so repeated calls keep the first deadline, and a FIRED
            // timer stays FIRED until clear is called.
            if (this.mState == State.CLEAR) {
                Log.d(StatusBarNotifier.LOG_TAG, "updateNotification: timer scheduled");
                this.mHandler.sendEmptyMessageDelayed(0, StatusBarNotifier.IN_CALL_TIMEOUT);
                this.mState = State.SCHEDULED;
            }
        }

        public void clear() {
            Log.d(StatusBarNotifier.LOG_TAG, "updateNotification: timer cleared");
            // Removing message 0 drops a pending timeout, so a timer cleared before its second is
            // up never fires.
            this.mHandler.removeMessages(0);
            this.mState = State.CLEAR;
        }

        public State getState() {
            return this.mState;
        }
    }

    /**
     * Receives ContactInfoCache results and turns each into a notification build;
     * mAllowFullScreenIntent is fixed per lookup and decides whether that build may launch the
     * full-screen UI.
     */
    private class MakeNotificationCallback implements ContactInfoCacheCallback {
        private boolean mAllowFullScreenIntent;

        public MakeNotificationCallback(boolean allowFullScreenIntent) {
            this.mAllowFullScreenIntent = false;
            this.mAllowFullScreenIntent = allowFullScreenIntent;
        }

        public void onContactInfoComplete(String callId, ContactCacheEntry entry) {
            Call call = CallList.getInstance().getCallById(callId);
            // The call is looked up again by id because it may have ended during the lookup; the
            // lookup result is stored in the log state before the block check, so it is kept even
            // when posting is blocked.
            if (call != null && entry != null) {
                call.getLogState().contactLookupResult = entry.contactLookupResult;
                if (!StatusBarNotifier.this.mBlockToUpdate) {
                    StatusBarNotifier.this.makeNotification(call, entry, this.mAllowFullScreenIntent);
                }
            }
            // Reset after the first result, even when the call was gone, so later image callbacks
            // on the same instance build without a full-screen intent and do not relaunch the UI.
            this.mAllowFullScreenIntent = false;
            Log.d(StatusBarNotifier.LOG_TAG, "MakeNotificationCallback - onContactInfoComplete");
        }

        /**
         * Rebuilds when a photo arrives; the block flag is not checked here, but
         * buildAndSendNotification checks it before posting.
         */
        public void onImageLoadComplete(String callId, ContactCacheEntry entry) {
            Call call = CallList.getInstance().getCallById(callId);
            if (call != null) {
                StatusBarNotifier.this.makeNotification(call, entry, this.mAllowFullScreenIntent);
                Log.d(StatusBarNotifier.LOG_TAG, "MakeNotificationCallback - onImageLoadComplete");
            }
        }

        /**
         * Interaction data changes nothing in the notification; it is only logged.
         */
        public void onContactInteractionsInfoComplete(String callId, ContactCacheEntry entry) {
            Log.d(StatusBarNotifier.LOG_TAG, "MakeNotificationCallback - onContactInteractionsInfoComplete");
        }

        /**
         * Same rebuild as onImageLoadComplete, triggered when an animated image finishes loading.
         */
        public void onGifImageLoadComplete(String callId, ContactCacheEntry entry) {
            Call call = CallList.getInstance().getCallById(callId);
            if (call != null) {
                StatusBarNotifier.this.makeNotification(call, entry, this.mAllowFullScreenIntent);
                Log.d(StatusBarNotifier.LOG_TAG, "MakeNotificationCallback - onGifImageLoadComplete");
            }
        }
    }

    /**
     * Everything registered here is undone in tearDown: the accessory listener, the locale
     * receiver, the contact listener and, with WFC enabled, the helper's observer, the IMS
     * registration listener and the VolteService binding.
     */
    public StatusBarNotifier(Context context, ContactInfoCache contactInfoCache) {
        Preconditions.checkNotNull(context);
        this.mContext = context;
        this.mContactInfoCache = contactInfoCache;
        this.mCurrentNotification = NOTIFICATION_NONE;
        this.mNotificationManager = (NotificationManager) this.mContext.getSystemService("notification");
        AccessoryEventHandler.getInstance().addListener(this);
        this.mEmergencyNeedToChange = false;
        this.mHasTmoWfcPackge = isWfcServiceEnabled(this.mContext, "com.samsung.tmowfc.wfccontroller");
        Log.d(LOG_TAG, "registerReceiver for ACTION_LOCALE_CHANGED");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        this.mContext.registerReceiver(this.mIntentReceiver, intentFilter);
        InCallPresenter.getInstance().addUpdateContactListener(this);
        this.mStatusBarManager = (SemStatusBarManager) this.mContext.getSystemService("sem_statusbar");
        // The WFC setup runs only when both the CSC flag and the package are present; tearDown
        // tests the same pair before undoing it.
        if (SUPPORT_SEC_WFC && this.mHasTmoWfcPackge) {
            this.mIsE911OverVoLTE = false;
            this.mWfcRegistrationStateHelper = new WfcRegistrationStateHelper(this.mContext);
            this.mWfcRegistrationStateHelper.registerHandlerForWfcRegistrationStateChage(this.mWfcRegistrationStateChangeHandler);
            this.mWfcRegistrationStateHelper.registerObserver();
            registerImsRegistrationListener();
            registerImsCallStatusListener();
        }
    }

    /**
     * Adds one person reference under the EXTRA_PEOPLE key: the contact lookup URI unless userType
     * is 1, otherwise a tel URI built from the number (for example 5551234 becomes tel:5551234).
     * With neither, nothing is added.
     */
    private void addPersonReference(Notification notification, ContactCacheEntry contactInfo, Call call) {
        if (contactInfo.lookupUri != null && contactInfo.userType != 1) {
            notification.extras.putStringArray("android.people", new String[]{contactInfo.lookupUri.toString()});
        } else if (!TextUtils.isEmpty(call.getNumber())) {
            notification.extras.putStringArray("android.people", new String[]{Uri.fromParts("tel", call.getNumber(), null).toString()});
        }
    }

    /**
     * Synchronized because it runs both on the caller's thread for full-screen builds and on
     * AsyncTask pool threads for the rest, and it reads and writes mCurrentNotification and
     * mFgCallState.
     */
    private synchronized void buildAndSendNotification(Call call, ContactCacheEntry contactCacheEntry, boolean allowFullScreenIntent) {
        log("buildAndSendNotification start - allowFullScreenIntent " + allowFullScreenIntent, true);
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        Call bgCallToDisplay = CallList.getInstance().getBgCallToDisplay(null);
        // Results for a call that is no longer the one to display are dropped, for example a
        // contact lookup that finishes after its call ended or after another call came to the
        // foreground.
        if (callToDisplay != null && callToDisplay.getId().equals(call.getId())) {
            // Nothing is built while updates are blocked or while the presenter reports
            // isFromPopupForAnswer.
            if (this.mBlockToUpdate || InCallPresenter.getInstance().isFromPopupForAnswer()) {
                Log.d(LOG_TAG, "mBlockToUpdate : " + this.mBlockToUpdate);
            } else {
                int notificationType;
                // Registers the VoWifi listener again on the first build after cancelInCall
                // unregistered it.
                if (InCallUIFeature.hasFeature("show_vowifi_statusbar_icon") && !this.mIsWFCListenerRegistered) {
                    Log.d(LOG_TAG, "Registering wfc state listener ");
                    registerImsRegistrationListener();
                }
                int state = callToDisplay.getState();
                // A bike-mode call is handled as INCOMING for the green bar, the notification type
                // and the category, while its text still comes from the call's real state.
                if (BikeModeUtils.isBikeCall()) {
                    state = Call.State.INCOMING;
                }
                // A conference shows the conference title, and getLargeIconToDisplay returns no
                // image for it.
                boolean isConference = CallList.getInstance().isConferenceCall() || CallTypeUtils.isSrvccConference(contactCacheEntry.number);
                int iconToDisplay = getIconToDisplay(callToDisplay);
                // Under that video-call flag, a video call uses the video icon set instead of the
                // voice one.
                if (CallTypeUtils.isVideoCall(callToDisplay) && VideoCallFeature.CONCEPT_USA_ATT()) {
                    iconToDisplay = getIconToDisplayForVT(callToDisplay);
                }
                getLargeIconToDisplay(contactCacheEntry, isConference);
                String contentTitle = getContentTitle(contactCacheEntry, isConference);
                int contentString = getContentString(callToDisplay);
                long userType = contactCacheEntry.userType;
                // For a non-conference number with no saved contact, a CoreApps contact's
                // non-empty name replaces the title; an empty name keeps the title chosen above.
                if (!isConference && !contactCacheEntry.contactExists) {
                    CoreAppsContactManager.getInstance().showAll();
                    String number = callToDisplay.getNumber();
                    CoreAppsContact coreAppsContact = CoreAppsContactManager.getInstance().getCoreAppsContact(number);
                    if (coreAppsContact != null) {
                        contentTitle = TextUtils.isEmpty(coreAppsContact.name) ? contentTitle : coreAppsContact.name;
                        if (coreAppsContact.drawable != null) {
                            ((BitmapDrawable) coreAppsContact.drawable).getBitmap();
                        }
                    }
                }
                // showGreenBar must run before mFgCallState is updated, since it skips any state
                // equal to mFgCallState; updating first would make every build look like a repeat.
                // For example, going from DIALING to ACTIVE reaches the indicator once, and a
                // second ACTIVE build does not.
                showGreenBar(Call.State.isConnectingOrConnected(state), state, false);
                this.mFgCallState = state;
                // In tphone mode only video calls get a notification; voice calls go to the skip
                // log.
                if (!InCallUIFeature.hasFeature("support_tphone") || !InCallUISystemDB.isTPhoneMode() || CallTypeUtils.isVideoCall()) {
                    long connectTimeMillis;
                    // cancelInCall removes any posted call notification and resets
                    // mCurrentNotification, so the full-screen post below is a new notification
                    // rather than an update of the old one.
                    if (allowFullScreenIntent) {
                        cancelInCall();
                    }
                    PendingIntent createLaunchPendingIntent = createLaunchPendingIntent(allowFullScreenIntent);
                    Builder builder = new Builder(this.mContext);
                    builder.setSmallIcon(iconToDisplay).setContentTitle(contentTitle).setContentText(this.mContext.getString(contentString));
                    if (InCallUISystemDB.isDaydreamConnected()) {
                        builder.setColor(this.mContext.getResources().getColor(R.color.sec_reject_call_notification_icon_color));
                    }
                    Notification build = builder.build();
                    // An ongoing event, so the user cannot swipe the notification away.
                    build.extras.putInt(EXTRA_AS_HEADS_UP, HEADS_UP_NEVER);
                    build.flags |= Notification.FLAG_ONGOING_EVENT;
                    build.contentIntent = createLaunchPendingIntent;
                    // Only active and held calls pass a real connect time to both mini
                    // controllers; every other state passes -1.
                    if (state == Call.State.ACTIVE || state == Call.State.ONHOLD) {
                        connectTimeMillis = callToDisplay.getConnectTimeMillis();
                        // With ctc_call_time_duration, a call of phone type 2 (CDMA) shows the
                        // connect time of the earliest CDMA call instead of its own.
                        if (InCallUIFeature.hasFeature("ctc_call_time_duration")) {
                            Call cdmaEarliestCallForTime = CallList.getInstance().getCdmaEarliestCallForTime();
                            if (cdmaEarliestCallForTime != null && callToDisplay.getPhoneType() == 2) {
                                connectTimeMillis = cdmaEarliestCallForTime.getConnectTimeMillis();
                            }
                        }
                    } else {
                        connectTimeMillis = -1;
                    }
                    // contentView and publicVersion are rebuilt on every update from the same
                    // call, background call, title and time.
                    build.contentView = getSecMiniController(callToDisplay, bgCallToDisplay, contentTitle, connectTimeMillis, userType);
                    build.priority = Notification.PRIORITY_MAX;
                    // semPriority is set through reflection and only when the field exists, so
                    // platforms without it keep just PRIORITY_MAX.
                    Field semPriority = ReflectUtil.getField(Notification.class, "semPriority");
                    if (semPriority != null) {
                        ReflectUtil.setFieldValue(build, semPriority, 10);
                    }
                    build.publicVersion = getContentHiddenNotification(callToDisplay, bgCallToDisplay, contentTitle, connectTimeMillis);
                    addPersonReference(build, contactCacheEntry, callToDisplay);
                    // Only INCOMING and CALL_WAITING get the call category and id 2; every other
                    // state, dialing included, uses id 1.
                    if (state == Call.State.INCOMING || state == Call.State.CALL_WAITING) {
                        build.category = "call";
                        notificationType = NOTIFICATION_INCOMING_CALL;
                    } else {
                        notificationType = NOTIFICATION_IN_CALL;
                    }
                    // A full-screen intent needs an incoming notification built from a full-screen
                    // request, and a CALL_WAITING call gets one only while the in-call UI is
                    // hidden. For example, a waiting call with the UI on screen posts id 2 without
                    // a full-screen intent.
                    if (notificationType == NOTIFICATION_INCOMING_CALL && allowFullScreenIntent && (state == Call.State.INCOMING || !InCallPresenter.getInstance().isShowingInCallUi())) {
                        configureFullScreenIntent(build, createLaunchPendingIntent, callToDisplay);
                    }
                    // The call to display may have changed while the notification was being built.
                    Call currentCallToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
                    if (currentCallToDisplay != null && currentCallToDisplay.getId().equals(call.getId())) {
                        // On a WFC device registered over Epdg, a PS-domain call that is not an
                        // E911 call gets the hide-icon bit added to semFlags, with the other bits
                        // kept as read.
                        if (SUPPORT_SEC_WFC && this.mHasTmoWfcPackge && ImsManagerWrapper.getImsManager().isRegisteredEpdg() && CallTypeUtils.isPSDomain(currentCallToDisplay) && !this.mIsE911OverVoLTE) {
                            Log.d(LOG_TAG, "SecWFC notification helper : set inCall notification minimum");
                            Field semFlags = ReflectUtil.getField(Notification.class, "semFlags");
                            if (semFlags != null) {
                                ReflectUtil.setFieldValue(build, semFlags, (Integer) ReflectUtil
                                        .getFieldValue(build, 0, semFlags)
                                        | NotificationWrapper.SEM_FLAG_HIDE_NOTIFICATION_ICON);
                            }
                        }
                        // The block flag is read again because setBlockToUpdate may have been
                        // called while this build ran.
                        if (this.mBlockToUpdate) {
                            Log.d(LOG_TAG, "mBlockToUpdate : " + this.mBlockToUpdate);
                        } else {
                            log("Notifying IN_CALL_NOTIFICATION: " + build, true);
                            log("check fullScreenIntent: " + build.fullScreenIntent, true);
                            log("Displaying notification for " + notificationType, true);
                            // Switching ids cancels the old one for the current user and then for
                            // every eligible user. For example, answering moves from 2 to 1, so 2
                            // is removed before 1 is posted; the same id is simply posted again.
                            if (!(this.mCurrentNotification == notificationType || this.mCurrentNotification == NOTIFICATION_NONE)) {
                                log("Previous notification already showing - cancelling " + this.mCurrentNotification, true);
                                this.mNotificationManager.cancel(this.mCurrentNotification);
                                try {
                                    cancelAsUser(null, this.mCurrentNotification);
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "Error cancelAsUser Exception", e);
                                }
                            }
                            // mCurrentNotification changes only when the post does not throw, so a
                            // failed post leaves the old id recorded for the next cancel.
                            try {
                                notifyAsUser(null, notificationType, build);
                                this.mCurrentNotification = notificationType;
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Error notifyAsUser Exception", e);
                            }
                            if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode() && !CallTypeUtils.isVideoCall()) {
                                log("cancelInCall buildAndSendNotification when tphone mode", true);
                                cancelInCall();
                            }
                            this.mIsShowingNotification = true;
                            log("buildAndSendNotification end ", true);
                        }
                    }
                } else {
                    log("skip buildAndSendNotification when tphone mode", true);
                }
            }
        }
    }

    /**
     * Static so it works without an instance; it cancels ids 1 and 2 for the calling user only.
     */
    public static void clearAllCallNotifications(Context context) {
        Log.i(StatusBarNotifier.class.getSimpleName(), "Something terrible happened. Clear all InCall notifications");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        notificationManager.cancel(NOTIFICATION_IN_CALL);
        notificationManager.cancel(NOTIFICATION_INCOMING_CALL);
    }

    private void configureFullScreenIntent(Notification notification, PendingIntent pendingIntent, Call call) {
        Log.d(LOG_TAG, "- Setting fullScreenIntent: " + pendingIntent);
        notification.fullScreenIntent = pendingIntent;
        // A call counts as waiting when it is CALL_WAITING, or INCOMING while a background call
        // exists, such as a second call arriving during a held call.
        boolean isCallWaiting = call.getState() == Call.State.CALL_WAITING || (call.getState() == Call.State.INCOMING && CallList.getInstance().getBackgroundCall() != null);
        if (isCallWaiting) {
            Log.i(LOG_TAG, "updateInCallNotification: call-waiting! force relaunch...");
            // Id 1 is the ongoing-call notification; cancelling it leaves only the incoming
            // notification that carries the full-screen intent.
            this.mNotificationManager.cancel(1);
        }
    }

    private PendingIntent createCallLogPendingIntent() {
        log("createCallLogPendingIntent", true);
        // An implicit VIEW of the calls directory type, wrapped by TaskStackBuilder with request
        // code 0 and no flags.
        Intent intent = new Intent("android.intent.action.VIEW", null);
        intent.setType("vnd.android.cursor.dir/calls");
        TaskStackBuilder create = TaskStackBuilder.create(this.mContext);
        create.addNextIntent(intent);
        return create.getPendingIntent(0, 0);
    }

    /**
     * A full-screen request cancels and replaces any earlier intent. Plain updates pass 0. On a NullPointerException this returns null and the
     * notification gets no content intent.
     */
    private PendingIntent createLaunchPendingIntent(boolean allowFullScreenIntent) {
        PendingIntent pendingIntent = null;
        Intent inCallIntent = InCallPresenter.getInstance().getInCallIntent(false, false);
        try {
            Bundle bundle;
            // Activity options are passed only in desktop mode; otherwise the bundle stays null.
            if (DesktopModeManager.isDesktopMode()) {
                bundle = InCallPresenter.getInstance().getInCallActivityOptions();
            } else {
                bundle = null;
            }
            pendingIntent = PendingIntent.getActivity(this.mContext, 0, inCallIntent, allowFullScreenIntent ? PendingIntent.FLAG_CANCEL_CURRENT : 0, bundle);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "createLaunchPendingIntent() - NullPointerException");
        }
        return pendingIntent;
    }

    private PendingIntent createNotificationPendingIntent(String action, String number) {
        // An explicit intent to NotificationBroadcastReceiver, so only that receiver gets the
        // action and the number.
        Intent intent = new Intent(action, null, this.mContext, NotificationBroadcastReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("number", number);
        // With request code 0, a later intent with the same action replaces the number extra of
        // an earlier one.
        return PendingIntent.getBroadcast(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createPendingIntentForSReminder(String number, ContactCacheEntry contactCacheEntry) {
        Intent intent = new Intent();
        // Targets the SReminderDialog activity by class name in this package, carrying the number
        // and the contact's personId.
        intent.setClassName(this.mContext, "com.android.incallui.operator.chn.SReminderDialog");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("number", number);
        intent.putExtra("personId", contactCacheEntry.personId);
        // Request code 0 with FLAG_UPDATE_CURRENT, so a newer reminder intent replaces the extras
        // of an earlier one.
        return PendingIntent.getActivity(this.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This is the lock-screen version: it is public, and it uses the hidden mini-controller
     * layout.
     */
    private Notification getContentHiddenNotification(Call call, Call backgroundCall, String contentTitle, long connectTimeMillis) {
        Notification.Builder builder = new Notification.Builder(this.mContext);
        // Auto-cancel is set only on this public version; the main notification is marked ongoing
        // instead.
        builder.setContent(getSecMiniControllerHidden(call, backgroundCall, contentTitle, connectTimeMillis)).setVisibility(Notification.VISIBILITY_PUBLIC).setAutoCancel(true);
        return builder.build();
    }

    /**
     * Checks run in priority order: incoming or waiting, on hold, dialing, then a session
     * modification state of 3 for the video-request text; anything else reads as ongoing.
     */
    private int getContentString(Call call) {
        int ongoingCallString = R.string.notification_ongoing_call;
        if (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) {
            return R.string.notification_incoming_call;
        }
        if (call.getState() == Call.State.ONHOLD) {
            return R.string.notification_on_hold;
        }
        if (Call.State.isDialing(call.getState())) {
            return R.string.notification_dialing;
        }
        int contentString;
        if (call.getSessionModificationState() == 3) {
            contentString = R.string.notification_requesting_video_call;
        } else {
            contentString = ongoingCallString;
        }
        return contentString;
    }

    /**
     * A name is shown unless caller info is hidden and a number exists. For example, name Ann with
     * number 555 gives Ann, or 555 when caller info is hidden; with no name the number is
     * returned, and it may be null.
     */
    private String getContentTitle(ContactCacheEntry contactCacheEntry, boolean isConference) {
        if (isConference) {
            return this.mContext.getResources().getString(R.string.card_title_conf_call);
        }
        if (!TextUtils.isEmpty(contactCacheEntry.namePrimary)) {
            if (!InCallUtils.isHideCallerInfo() || contactCacheEntry.number == null) {
                return contactCacheEntry.namePrimary;
            }
        }
        return contactCacheEntry.number;
    }

    /**
     * The first matching rule wins: WFC icons over Epdg, then hold, audio mode 2, voice privacy,
     * per-SIM icons and the default. Most rules pick a static icon while the UI counts as visible
     * (shown, or the InCallUISystemDB check true) and an _anim variant otherwise.
     */
    private int getIconToDisplay(Call call) {
        boolean isInCallUiVisible;
        boolean isVoicePrivacy;
        int bluetoothIcon = R.drawable.stat_sys_phone_call_bluetooth;
        boolean isShowingInCallUi = InCallPresenter.getInstance().isShowingInCallUi();
        boolean isDaydreamConnected = InCallUISystemDB.isDaydreamConnected();
        if (isShowingInCallUi || isDaydreamConnected) {
            isInCallUiVisible = true;
        } else {
            isInCallUiVisible = false;
        }
        Log.d(LOG_TAG, "getIconToDisplay : isShowingInCallUi = " + isShowingInCallUi + ", isDaydreamConnected = " + isDaydreamConnected, true);
        // With the VoWifi feature, an mmtel registration and a PS-domain Epdg call give the IMS
        // icon; any other case falls through.
        if (InCallUIFeature.hasFeature("show_vowifi_statusbar_icon")) {
            boolean isServiceRegistered = ImsCommonUtils.isServiceRegistered("mmtel", true);
            Log.d(LOG_TAG, "getIconToDisplay : serviceRegistered=" + isServiceRegistered, true);
            if (isServiceRegistered) {
                if (call == null || !CallTypeUtils.isPSDomain(call) || !CallTypeUtils.isEpdgCall(call)) {
                    Log.d(LOG_TAG, "Registered over Wi-Fi but call is normal");
                } else {
                    Log.d(LOG_TAG, "getIconToDisplay return ims_incall_icon ", true);
                    return R.drawable.ims_incall_icon;
                }
            } else {
                Log.d(LOG_TAG, "Not-Registered over Wi-Fi");
            }
        }
        // The same test on WFC devices chooses between two IMS icons by the branding flag.
        if (SUPPORT_SEC_WFC && this.mHasTmoWfcPackge) {
            boolean isServiceRegistered2 = ImsCommonUtils.isServiceRegistered("mmtel", true);
            Log.d(LOG_TAG, "getIconToDisplay : serviceRegistered=" + isServiceRegistered2, true);
            if (isServiceRegistered2) {
                if (call == null || !CallTypeUtils.isPSDomain(call) || !CallTypeUtils.isEpdgCall(call)) {
                    Log.d(LOG_TAG, "Registered over Wi-Fi but call is normal");
                } else {
                    Log.d(LOG_TAG, "getIconToDisplay return ims_incall_icon ", true);
                    return TMOBILE_BRANDING ? R.drawable.ims_incall_icon : R.drawable.mtr_ims_incall_icon;
                }
            } else {
                Log.d(LOG_TAG, "Not-Registered over Wi-Fi");
            }
        }
        if (call == null || !call.hasProperty(android.telecom.Call.Details.PROPERTY_HAS_CDMA_VOICE_PRIVACY)) {
            isVoicePrivacy = false;
        } else {
            isVoicePrivacy = true;
        }
        // A held call shows the hold icon, or the voice-privacy hold icon; a held bike-mode call
        // without voice privacy skips both and falls through to the rules below.
        if (call != null && call.getState() == Call.State.ONHOLD) {
            if (isVoicePrivacy) {
                return R.drawable.stat_sys_vp_phone_call_on_hold;
            }
            if (!BikeModeUtils.isBikeCall()) {
                return isInCallUiVisible ? R.drawable.stat_sys_phone_call_on_hold : R.drawable.stat_sys_phone_call_on_hold_anim;
            }
        }
        // Audio mode 2 selects the Bluetooth icons only for calls that are not incoming, so a
        // ringing call keeps the normal icon.
        if (AudioModeProvider.getInstance().getAudioMode() == 2 && call != null && !Call.State.isIncoming(call.getState())) {
            if (!isInCallUiVisible) {
                bluetoothIcon = R.drawable.stat_sys_phone_call_bluetooth_anim;
            }
            return bluetoothIcon;
        } else if (isVoicePrivacy) {
            return R.drawable.stat_sys_vp_phone_call;
        } else {
            // On devices with both feature_multisim and feature_ctc, phone id 0 or 1 picks the
            // SIM-specific icon; any other id uses the default.
            if (InCallUIFeature.hasFeature("feature_multisim") && InCallUIFeature.hasFeature("feature_ctc")) {
                if (InCallUtilsMultiSIM.getPhoneId(call) == 0) {
                    return R.drawable.stat_sys_phone_call_sim1;
                }
                if (InCallUtilsMultiSIM.getPhoneId(call) == 1) {
                    return R.drawable.stat_sys_phone_call_sim2;
                }
            }
            return isInCallUiVisible ? R.drawable.stat_sys_phone_call : R.drawable.stat_sys_phone_call_anim;
        }
    }

    /**
     * Video counterpart of getIconToDisplay without the WFC rules; voice privacy comes from a
     * capability bit rather than a property, and visibility counts only isShowingInCallUi.
     */
    private int getIconToDisplayForVT(Call call) {
        boolean isVoicePrivacy;
        boolean isShowingInCallUi = InCallPresenter.getInstance().isShowingInCallUi();
        if (call == null || !call.can(16777216)) {
            isVoicePrivacy = false;
        } else {
            isVoicePrivacy = true;
        }
        if (call != null && call.getState() == Call.State.ONHOLD) {
            if (isVoicePrivacy) {
                return R.drawable.stat_sys_vp_video_call_hold;
            }
            if (!BikeModeUtils.isBikeCall()) {
                return isShowingInCallUi ? R.drawable.stat_sys_video_call_hold : R.drawable.stat_sys_video_call_hold_anim;
            }
        }
        if (AudioModeProvider.getInstance().getAudioMode() == 2 && call != null && !Call.State.isIncoming(call.getState())) {
            int bluetoothIcon;
            if (isShowingInCallUi) {
                bluetoothIcon = R.drawable.stat_sys_video_call_bluetooth;
            } else {
                bluetoothIcon = R.drawable.stat_sys_video_call_bluetooth_anim;
            }
            return bluetoothIcon;
        } else if (isVoicePrivacy) {
            return R.drawable.stat_sys_vp_video_call;
        } else {
            // The SIM icons here are the same voice-call drawables that getIconToDisplay uses.
            if (InCallUIFeature.hasFeature("feature_multisim") && InCallUIFeature.hasFeature("feature_ctc")) {
                if (InCallUtilsMultiSIM.getPhoneId(call) == 0) {
                    return R.drawable.stat_sys_phone_call_sim1;
                }
                if (InCallUtilsMultiSIM.getPhoneId(call) == 1) {
                    return R.drawable.stat_sys_phone_call_sim2;
                }
            }
            return isShowingInCallUi ? R.drawable.stat_sys_video_call : R.drawable.stat_sys_video_call_anim;
        }
    }

    /**
     * Returns false when the persona manager cannot be obtained.
     */
    private boolean getKnoxKeyguardShowState() {
        SemPersonaManager personaManager = getPersonaManager();
        return personaManager != null ? personaManager.isKnoxKeyguardShown() : false;
    }

    /**
     * Falls back in three steps: the contact image framed for the notification, a one-letter text
     * icon from the name, then the default caller icon tinted with the quick-panel color.
     */
    private Bitmap getLargeIconForRejectedCall(Call call, ContactCacheEntry contactInfo) {
        Bitmap bitmap = null;
        Log.d(LOG_TAG, "getLargeIconForRejectedCall");
        Bitmap largeIconToDisplay = getLargeIconToDisplay(contactInfo, CallList.getInstance().isConferenceCall(call));
        // The conference flag fills the downloadComplete parameter, so a conference call never
        // gets a letter icon.
        String largeIconTextToDisplay = getLargeIconTextToDisplay(contactInfo, largeIconToDisplay, CallList.getInstance().isConferenceCall(call));
        if (largeIconToDisplay != null) {
            bitmap = GraphicResourceUtils.getImageIconForNotification(this.mContext, largeIconToDisplay, 0);
        } else if (largeIconToDisplay == null && !TextUtils.isEmpty(largeIconTextToDisplay)) {
            bitmap = GraphicResourceUtils.getTextIconForNotification(this.mContext, largeIconTextToDisplay);
        } else {
            bitmap = GraphicResourceUtils.getImageIconForNotification(this.mContext, GraphicResourceUtils.getBitmapFromSprDrawable(this.mContext, R.drawable.contacts_default_caller_id_list), R.color.sec_quick_panel_photo_tint_color);
        }
        return bitmap;
    }

    /**
     * Null when a bitmap exists, the flag is set or the name is empty; otherwise the first
     * character in upper case, so anna gives A.
     */
    private String getLargeIconTextToDisplay(ContactCacheEntry contactInfo, Bitmap largeIconToDisplay, boolean downloadComplete) {
        if (largeIconToDisplay != null || downloadComplete || TextUtils.isEmpty(contactInfo.namePrimary)) {
            return null;
        }
        return contactInfo.namePrimary.substring(0, 1).toUpperCase();
    }

    /**
     * Returns null for any conference, else the contact's personal photo when available, else
     * smart-call images for unsaved or unnamed numbers. The hide-caller-info setting replaces any
     * result with the default popup image, and the result is cropped to a circle of the
     * quick-panel photo diameter.
     */
    private Bitmap getLargeIconToDisplay(ContactCacheEntry contactInfo, boolean isConfCall) {
        Bitmap bitmap = null;
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        SmartCallInfo smartCallInfo = contactInfo.smartCallInfo;
        int smartCallState = SmartCallUtil.getSmartCallState(callToDisplay);
        try {
            // Three conference tests, including IMS and MT conferences, run before any image work.
            if (isConfCall || ImsCommonUtils.isIMSConferenceCall() || CallTypeUtils.isMtConfCall(callToDisplay)) {
                return null;
            }
            if (contactInfo.isPersonalPhotoAvailable) {
                bitmap = ((BitmapDrawable) contactInfo.photo).getBitmap();
            } else if (!contactInfo.contactExists || TextUtils.isEmpty(contactInfo.namePrimary) || !Character.isLetter(contactInfo.namePrimary.charAt(0))) {
                // Without smart call support and spam checking both on, unsaved numbers get no
                // image.
                if (!InCallUIFeature.hasFeature("support_smart_call") || !SmartCallUtil.isSpamEnable()) {
                    return null;
                }
                // A stored image file is used only for smart-call state 0 or 1. Above 1, or
                // without a file, the state picks a drawable: 1, 2 and 3 map in order to the three
                // unsaved-number smart-call drawables, and 0 gives null. For example, state 2 with
                // a stored image still shows the state-2 drawable.
                if (smartCallInfo == null || smartCallInfo.imageUri == null || smartCallState > 1) {
                    if (smartCallState == 0) {
                        return null;
                    }
                    if (smartCallState == 1) {
                        bitmap = GraphicResourceUtils.getBitmapFromSprDrawable(this.mContext, R.drawable.phone_smartcall_ic_unsaved_safe);
                    } else if (smartCallState == 2) {
                        bitmap = GraphicResourceUtils.getBitmapFromSprDrawable(this.mContext, R.drawable.phone_smartcall_ic_unsaved_spam);
                    } else if (smartCallState == 3) {
                        bitmap = GraphicResourceUtils.getBitmapFromSprDrawable(this.mContext, R.drawable.phone_smartcall_ic_unsaved_scam);
                    }
                } else {
                    Options options = new Options();
                    // A sample size of 1 decodes the file at full resolution before it is cropped.
                    options.inSampleSize = 1;
                    bitmap = new BitmapDrawable(null, BitmapFactory.decodeFile(smartCallInfo.imageUri, options)).getBitmap();
                }
            }
            if (InCallUtils.isHideCallerInfo()) {
                bitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.voicecall_popup_default);
            }
            if (bitmap != null) {
                bitmap = GraphicResourceUtils.getCircledBitmap(bitmap, (int) this.mContext.getResources().getDimension(R.dimen.sec_quick_panel_photo_diameter));
            }
            return bitmap;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getLargeIconToDisplay: " + e);
        } catch (OutOfMemoryError e2) {
            Log.e(LOG_TAG, "getLargeIconToDisplay: " + e2);
        }
        return bitmap;
    }

    /**
     * Fetched on first use and cached; if the service is unavailable it stays null and is fetched
     * again next time.
     */
    private SemPersonaManager getPersonaManager() {
        if (this.mPersona == null) {
            this.mPersona = (SemPersonaManager) this.mContext.getSystemService("persona");
        }
        return this.mPersona;
    }

    private RemoteViews getSecMiniController(Call call, Call backgroundCall, String contentTitle, long connectTimeMillis, long userType) {
        SecMiniController secMiniController = new SecMiniController(this.mContext, R.layout.sec_mini_controller);
        // mEmergencyNeedToChange and userType reach only this full view; the hidden lock-screen
        // view gets neither.
        secMiniController.updateInCallQuickPanel(call, backgroundCall, contentTitle, connectTimeMillis, this.mEmergencyNeedToChange, userType);
        return secMiniController;
    }

    private RemoteViews getSecMiniControllerHidden(Call call, Call backgroundCall, String contentTitle, long connectTimeMillis) {
        SecMiniControllerHidden secMiniControllerHidden = new SecMiniControllerHidden(this.mContext, R.layout.sec_mini_controller_hidden);
        secMiniControllerHidden.updateInCallQuickPanel(call, backgroundCall, contentTitle, connectTimeMillis);
        return secMiniControllerHidden;
    }

    private void handleShowGreenBarMessage() {
        // Runs from the delayed message, so it checks again that a call is off-hook and the UI
        // hidden; a held call gets the hold color and any other state the active-call color.
        if (CallList.getInstance().isOffhook() && !InCallPresenter.getInstance().isShowingInCallUi() && !InCallPresenter.getInstance().hasInCallUiFocus()) {
            Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
            if (callToDisplay != null) {
                this.mStatusBarManager.setIndicatorBgColor(callToDisplay.getState() == Call.State.ONHOLD ? this.mContext.getResources().getColor(R.color.sec_indicator_hold_call_bg_color) : this.mContext.getResources().getColor(R.color.sec_indicator_active_call_bg_color));
            }
        }
    }

    /**
     * This only tests whether the package is installed.
     */
    private static boolean isWfcServiceEnabled(Context context, String packageName) {
        boolean enabled = true;
        try {
            // GET_META_DATA only adds metadata to the lookup; NameNotFoundException is the only
            // failure caught.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * forceLog goes to the app's Log wrapper; every call in this class passes true.
     */
    private static void log(String msg, boolean forceLog) {
        Log.d(LOG_TAG, msg, forceLog);
    }

    /**
     * The service connection and IVolteService are static, so they are shared by every instance.
     */
    private void registerImsCallStatusListener() {
        Log.d(LOG_TAG, "registerCallStatusListener()");
        Intent intent = new Intent();
        // Binds by explicit component with BIND_AUTO_CREATE; on connect the call-event listener is
        // registered, and on disconnect the service reference is dropped without registering again
        // here.
        intent.setClassName("com.sec.imsservice", "com.sec.internal.ims.imsservice.VolteService2");
        mSvcConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d(StatusBarNotifier.LOG_TAG, "onServiceConnected: Connected to Volte service.");
                StatusBarNotifier.mVolteService = IVolteService.Stub.asInterface(iBinder);
                try {
                    if (StatusBarNotifier.mVolteService != null) {
                        StatusBarNotifier.mVolteService.registerForCallStateEvent(StatusBarNotifier.this.mInCallImsEventListener);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onServiceDisconnected(ComponentName componentName) {
                Log.d(StatusBarNotifier.LOG_TAG, "onServiceDisconnected: Disconnected.");
                StatusBarNotifier.mVolteService = null;
            }
        };
        this.mContext.bindService(intent, mSvcConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registers mRegiListener and sets the flag that cancelInCall and tearDown use to decide
     * whether to unregister.
     */
    private void registerImsRegistrationListener() {
        ImsManagerWrapper.getImsManager().registerImsRegistrationListener(this.mRegiListener);
        this.mIsWFCListenerRegistered = true;
    }

    /**
     * Moves the single per-call update listener to this call, then starts an asynchronous contact
     * lookup whose callback builds the notification.
     */
    private void showNotification(Call call, boolean allowFullScreenIntent) {
        boolean isIncoming;
        if (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) {
            isIncoming = true;
        } else {
            isIncoming = false;
        }
        if (!TextUtils.isEmpty(this.mCallId)) {
            CallList.getInstance().removeCallUpdateListener(this.mCallId, this);
        }
        this.mCallId = call.getId();
        CallList.getInstance().addCallUpdateListener(call.getId(), this);
        if (this.mMakeNotificationCallback == null) {
            this.mMakeNotificationCallback = new MakeNotificationCallback(false);
        }
        // A full-screen request gets a new callback with its flag set, so ordinary updates through
        // the shared callback cannot reset or reuse that flag.
        if (allowFullScreenIntent) {
            this.mContactInfoCache.findInfo(call, isIncoming, new MakeNotificationCallback(true));
        } else {
            this.mContactInfoCache.findInfo(call, isIncoming, this.mMakeNotificationCallback);
        }
    }

    /**
     * Does nothing when the service was never connected or has disconnected.
     */
    private void unregisterImsCallStatusListener() {
        try {
            if (mVolteService != null) {
                mVolteService.deregisterForCallStateEvent(this.mInCallImsEventListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterImsRegistrationListener() {
        // The flag makes repeated calls harmless and pairs with registerImsRegistrationListener.
        if (this.mIsWFCListenerRegistered) {
            ImsManagerWrapper.getImsManager().unregisterImsRegistrationListener(this.mRegiListener);
            this.mIsWFCListenerRegistered = false;
        }
    }

    /**
     * Chooses one of three outcomes: start a contact lookup and post, cancel the notification, or
     * leave it as it is for an incoming call whose activity has not started.
     */
    private void updateInCallNotification(boolean allowFullScreenIntent, InCallPresenter.InCallState inCallState, CallList callList) {
        // In tphone mode a voice call, or any call in relax mode, keeps no notification: it is
        // cancelled on every update.
        if (InCallUIFeature.hasFeature("support_tphone") && ((InCallUISystemDB.isTPhoneMode() && !CallTypeUtils.isVideoCall()) || InCallUISystemDB.isTPhoneRelaxMode())) {
            Log.w(LOG_TAG, "do not updateInCallNotification when tphone mode", true);
            cancelInCall();
            return;
        }
        log("updateInCallNotification(allowFullScreenIntent = " + allowFullScreenIntent + ")...", true);
        Call callToDisplay = InCallUtils.getCallToDisplay(callList, null, true);
        // An outgoing call placed before the in-call activity ever started waits for the timer.
        // For example, state OUTGOING with the timer CLEAR cancels and schedules; one second later
        // the timer is FIRED and the same test lets the notification through.
        boolean isOutgoingWithoutInCallUi = (inCallState == InCallPresenter.InCallState.PENDING_OUTGOING || inCallState == InCallPresenter.InCallState.OUTGOING) && !InCallPresenter.getInstance().isActivityPreviouslyStarted();
        // In desktop mode, a connected call shown by the popup service gets no notification.
        boolean isDesktopModeWithServicePopup = DesktopModeManager.isDesktopMode() && callToDisplay != null && Call.State.isConnectingOrConnected(callToDisplay.getState()) && InCallPresenter.getInstance().getCallPopupService() != null;
        Log.d(LOG_TAG, "isOutgoingWithoutIncallUi = " + isOutgoingWithoutInCallUi + ", isDeskTopModeWithServicePopup : " + isDesktopModeWithServicePopup, true);
        // An InCallApp lock blocks ordinary updates but not full-screen ones.
        if (callToDisplay != null && inCallState != null && inCallState.isConnectingOrConnected() && (allowFullScreenIntent || !InCallApp.getInstance().isLocked()) && (!isOutgoingWithoutInCallUi || this.mNotificationTimer.getState() == NotificationTimer.State.FIRED) && !isDesktopModeWithServicePopup) {
            showNotification(callToDisplay, allowFullScreenIntent);
        } else if (inCallState == null || !inCallState.isIncoming() || InCallPresenter.getInstance().isActivityStarted()) {
            if (!InCallApp.getInstance().isLocked()) {
                cancelInCall();
            }
            if (isOutgoingWithoutInCallUi && this.mNotificationTimer.getState() == NotificationTimer.State.CLEAR) {
                this.mNotificationTimer.schedule();
            }
        } else {
            Log.d(LOG_TAG, "updateInCallNotification: skip");
        }
        // The pending timer is dropped once the UI is visible or no call remains, so a later
        // outgoing call starts from CLEAR.
        if (InCallPresenter.getInstance().isShowingInCallUi() || callToDisplay == null) {
            this.mNotificationTimer.clear();
        }
    }

    /**
     * Same listener handover as showNotification, but it uses findInfoWithCache and always the
     * shared non-full-screen callback.
     */
    private void updateNotificationForContact(Call call) {
        boolean isIncoming;
        if (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) {
            isIncoming = true;
        } else {
            isIncoming = false;
        }
        if (!TextUtils.isEmpty(this.mCallId)) {
            CallList.getInstance().removeCallUpdateListener(this.mCallId, this);
        }
        this.mCallId = call.getId();
        CallList.getInstance().addCallUpdateListener(call.getId(), this);
        if (this.mMakeNotificationCallback == null) {
            this.mMakeNotificationCallback = new MakeNotificationCallback(false);
        }
        this.mContactInfoCache.findInfoWithCache(call, isIncoming, this.mMakeNotificationCallback);
    }

    /**
     * Registration callbacks only set the E911 flag and never clear it; the refresh runs only
     * while a notification is showing.
     */
    private void updateNotificationForTmoWfc(ImsRegistration imsProfile) {
        if (SUPPORT_SEC_WFC && this.mHasTmoWfcPackge) {
            Log.d(LOG_TAG, "updateNotificationForTmoWfc: ", true);
            if (imsProfile.getImsProfile().hasEmergencySupport()) {
                this.mIsE911OverVoLTE = true;
            }
            if (this.mIsShowingNotification) {
                updateNotification(InCallPresenter.getInstance().getInCallState(), InCallPresenter.getInstance().getCallList());
            }
        }
    }

    /**
     * Runs the build on the calling thread with the cached contact info and no full-screen intent,
     * after removing the ongoing-call notification id 1.
     */
    private void updateNotificationForVoWifi() {
        Log.d(LOG_TAG, "updateNotificationForVoWifi: ", true);
        ((NotificationManager) this.mContext.getSystemService("notification")).cancel(1);
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (callToDisplay != null) {
            buildAndSendNotification(callToDisplay, this.mContactInfoCache.getInfo(callToDisplay.getId()), false);
        }
    }

    /**
     * For each user from getUsers(true), skipping id -1 and managed profiles, calls the non-public
     * NotificationManager.cancelAsUser through reflection; a null user list cancels nothing.
     */
    public void cancelAsUser(String tag, int notificationId) {
        List users = UserManagerWrapper.getSystemService(this.mContext).getUsers(true);
        if (users != null) {
            Iterator it = users.iterator();
            while (it.hasNext()) {
                UserInfoWrapper userInfoWrapper = (UserInfoWrapper) it.next();
                if (userInfoWrapper != null) {
                    int id = userInfoWrapper.getId();
                    if (!(id == -1 || userInfoWrapper.isManagedProfile())) {
                        log("cancel user: " + id, true);
                        UserHandle userHandle = userInfoWrapper.getUserHandle();
                        Method method = ReflectUtil.getMethod(ReflectUtil.classForName("android.app.NotificationManager"), "cancelAsUser", String.class, Integer.TYPE, UserHandle.class);
                        ReflectUtil.invoke(this.mNotificationManager, method, tag, Integer.valueOf(notificationId), userHandle);
                    }
                }
            }
        }
    }

    /**
     * Stops watching the call, cancels the posted call notification for every eligible user and
     * resets the notification state; with no call off-hook, the indicator returns to the idle
     * color.
     */
    public void cancelInCall() {
        int activeNotificationId = 0;
        Log.d(LOG_TAG, "cancelInCall()...");
        if (!TextUtils.isEmpty(this.mCallId)) {
            CallList.getInstance().removeCallUpdateListener(this.mCallId, this);
            this.mCallId = null;
        }
        // With no live call, a posted notification this instance lost track of is found by
        // scanning its own package's active notifications for id 1 or 2, taking the first match.
        if (!CallList.getInstance().hasLiveCall()) {
            for (StatusBarNotification statusBarNotification : this.mNotificationManager.getActiveNotifications()) {
                if (statusBarNotification.getPackageName().equalsIgnoreCase(this.mContext.getPackageName()) && (statusBarNotification.getId() == NOTIFICATION_INCOMING_CALL || statusBarNotification.getId() == NOTIFICATION_IN_CALL)) {
                    activeNotificationId = statusBarNotification.getId();
                    Log.d(LOG_TAG, "The active notification id is " + activeNotificationId);
                    break;
                }
            }
        }
        try {
            // mCurrentNotification takes precedence over the scanned id; when a live call exists
            // and nothing is recorded, nothing is cancelled.
            if (this.mCurrentNotification != NOTIFICATION_NONE) {
                cancelAsUser(null, this.mCurrentNotification);
            } else if (activeNotificationId != 0) {
                cancelAsUser(null, activeNotificationId);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error cancelAsUser Exception", e);
        }
        // The state is reset even when cancelling threw.
        this.mCurrentNotification = NOTIFICATION_NONE;
        this.mIsShowingNotification = false;
        if (InCallUIFeature.hasFeature("show_vowifi_statusbar_icon")) {
            Log.d(LOG_TAG, "unregistering wfc state listener ");
            unregisterImsRegistrationListener();
        }
        if (!CallList.getInstance().isOffhook()) {
            if (this.mStatusBarManager == null) {
                this.mStatusBarManager = (SemStatusBarManager) this.mContext.getSystemService("sem_statusbar");
            }
            this.mStatusBarManager.setIndicatorBgColor(this.mContext.getResources().getColor(R.color.sec_indicator_idle_call_bg_color));
        }
    }

    /**
     * Cancels for the current user only, matching notifyRejectCallNotification.
     */
    public void clearRejectCallNotification() {
        this.mNotificationManager.cancel(3);
    }

    /**
     * A full-screen build runs synchronously on the caller's thread; ordinary builds go to the
     * AsyncTask pool, and a rejected task leaves the notification as it was.
     */
    public void makeNotification(Call call, ContactCacheEntry contactCacheEntry, boolean allowFullScreenIntent) {
        if (allowFullScreenIntent) {
            buildAndSendNotification(call, contactCacheEntry, allowFullScreenIntent);
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voidArr) {
                StatusBarNotifier.this.buildAndSendNotification(call, contactCacheEntry, allowFullScreenIntent);
                return null;
            }
        };
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
            Log.w(LOG_TAG, "makeNotification : " + e);
        }
    }

    public void memoryFullAnswerMemoNotification() {
        Log.d(LOG_TAG, "memoryFullAnswerMemoNotification");
        NotificationManager notificationManager = (NotificationManager) this.mContext.getSystemService("notification");
        // Request code 0 with no flags, so an existing matching PendingIntent is reused as it is.
        PendingIntent activity = PendingIntent.getActivity(this.mContext, 0, new Intent("com.android.phone.Answermemo.SHOW_MEMO_LIST"), 0);
        Builder builder = new Builder(this.mContext);
        builder.setSmallIcon(R.drawable.quick_indi_memo_memory_full).setContentTitle(this.mContext.getString(R.string.message_list_full_title)).setContentText(this.mContext.getString(R.string.message_list_full_desc)).setContentIntent(activity).build();
        Notification build = builder.build();
        // Id 1003 does not collide with the call ids 1 to 3.
        build.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1003, build);
    }

    /**
     * Unlike notifyAsUser, it posts only for user id 0; other users are logged and skipped.
     */
    public void notifyAsMultiUser(String tag, int notificationId, Notification notification) {
        List users = UserManagerWrapper.getSystemService(this.mContext).getUsers(true);
        if (users != null) {
            Iterator it = users.iterator();
            while (it.hasNext()) {
                UserInfoWrapper userInfoWrapper = (UserInfoWrapper) it.next();
                if (userInfoWrapper != null) {
                    int id = userInfoWrapper.getId();
                    log("notify Multiuser: " + id, true);
                    if (id == 0) {
                        UserHandle userHandle = userInfoWrapper.getUserHandle();
                        Method method = ReflectUtil.getMethod(ReflectUtil.classForName("android.app.NotificationManager"), "notifyAsUser", String.class, Integer.TYPE, Notification.class, UserHandle.class);
                        ReflectUtil.invoke(this.mNotificationManager, method, tag, Integer.valueOf(notificationId), notification, userHandle);
                    }
                }
            }
        }
    }

    /**
     * Uses the same user filter as cancelAsUser, so each user posted to here is also reached when
     * cancelInCall cancels.
     */
    public void notifyAsUser(String tag, int notificationId, Notification notification) {
        List users = UserManagerWrapper.getSystemService(this.mContext).getUsers(true);
        if (users != null) {
            Iterator it = users.iterator();
            while (it.hasNext()) {
                UserInfoWrapper userInfoWrapper = (UserInfoWrapper) it.next();
                if (userInfoWrapper != null) {
                    int id = userInfoWrapper.getId();
                    if (!(id == -1 || userInfoWrapper.isManagedProfile())) {
                        log("notify user: " + id, true);
                        UserHandle userHandle = userInfoWrapper.getUserHandle();
                        Method method = ReflectUtil.getMethod(ReflectUtil.classForName("android.app.NotificationManager"), "notifyAsUser", String.class, Integer.TYPE, Notification.class, UserHandle.class);
                        ReflectUtil.invoke(this.mNotificationManager, method, tag, Integer.valueOf(notificationId), notification, userHandle);
                    }
                }
            }
        }
    }

    /**
     * Posted for the calling user with plain notify, once the delay set in
     * registerRejectCallNotification has passed.
     */
    public void notifyRejectCallNotification(Notification notification) {
        Log.d(LOG_TAG, "notifyRejectCallNotification");
        this.mNotificationManager.notify(REJECT_CALL_NOTIFICATION, notification);
    }

    /**
     * Left empty, so call updates alone do not rebuild the notification; it follows presenter
     * state and session-modification changes instead.
     */
    public void onCallChanged(Call call) {
    }

    public void onChildNumberChange() {
    }

    public void onContactChanged() {
        updateNotificationForContact(InCallUtils.getCallToDisplay(InCallPresenter.getInstance().getCallList(), null, true));
    }

    /**
     * Cover and HMT events trigger nothing here; showGreenBar reads the cover state directly when
     * it runs.
     */
    public void onCoverStateChanged(boolean coverClosed) {
    }

    public void onHmtStateChanged(boolean hmtConnected) {
    }

    public void onLastForwardedNumberChange() {
    }

    /**
     * State 0 drops the per-call listener and refreshes with the last presenter state; a new
     * lookup adds the listener again if the notification is shown.
     */
    public void onSessionModificationStateChange(int sessionModificationState) {
        if (sessionModificationState == 0) {
            if (this.mCallId != null) {
                CallList.getInstance().removeCallUpdateListener(this.mCallId, this);
            }
            updateNotification(this.mInCallState, CallList.getInstance());
        }
    }

    public void onSideSyncCallForwardStateChanged(boolean forwarded) {
        updateNotification(InCallPresenter.getInstance().getInCallState(), CallList.getInstance());
    }

    /**
     * The foreground state is refreshed after the notification update, so showGreenBar compares
     * against it from the next build on.
     */
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        Log.d(this, "onStateChange");
        this.mInCallState = newState;
        // Only the INCALL to NO_CALLS transition clears the emergency flag; other endings keep it.
        if (oldState == InCallPresenter.InCallState.INCALL && newState == InCallPresenter.InCallState.NO_CALLS && this.mEmergencyNeedToChange) {
            this.mEmergencyNeedToChange = false;
        }
        updateNotification(newState, callList);
        updateFgCallState();
    }

    /**
     * Builds a rejected-call notification only in SE mode with support_sassistant, and posts it
     * after one second through mHandler; a newer request within that second replaces the pending
     * one.
     */
    public void registerRejectCallNotification(boolean isSEmode) {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (callToDisplay != null) {
            ContactCacheEntry info = ContactInfoCache.getInstance(this.mContext).getInfo(callToDisplay.getId());
            if (isSEmode && InCallUIFeature.hasFeature("support_sassistant")) {
                String number = callToDisplay.getNumber();
                Builder builder = new Builder(this.mContext);
                // Tapping opens the call log, dismissing sends the delete action with the number,
                // and the two actions send a voice-call broadcast or open the SReminder dialog.
                builder.setSmallIcon(R.drawable.stat_notify_rejected_call).setColor(this.mContext.getResources().getColor(R.color.sec_reject_call_notification_icon_color)).setContentTitle(this.mContext.getString(R.string.rejected_call_notification_title)).setContentIntent(createCallLogPendingIntent()).setFullScreenIntent(null, true).setDeleteIntent(createNotificationPendingIntent("com.samsung.android.incallui.ACTION_DELETE_REJECT_NOTIFICATION", number)).setOngoing(false).setAutoCancel(true);
                builder.setContentText(getContentTitle(info, CallList.getInstance().isConferenceCall(callToDisplay)));
                builder.setLargeIcon(getLargeIconForRejectedCall(callToDisplay, info));
                builder.addAction(0, this.mContext.getString(R.string.secOnscreenVoiceCallText), createNotificationPendingIntent("com.samsung.android.incallui.ACTION_VOICE_CALL", number));
                builder.addAction(0, this.mContext.getString(R.string.rejected_call_notification_action_reminder), createPendingIntentForSReminder(number, info));
                Notification build = builder.build();
                // Removing the pending message first keeps a single rejected-call notification per
                // burst; for example, two rejects 500 ms apart post only the second.
                if (this.mHandler.hasMessages(SHOW_REJECTED_CALL_NOTIFICATION)) {
                    this.mHandler.removeMessages(SHOW_REJECTED_CALL_NOTIFICATION);
                }
                Log.d(LOG_TAG, "registerRejectCallNotification");
                Message obtainMessage = this.mHandler.obtainMessage(SHOW_REJECTED_CALL_NOTIFICATION, build);
                this.mHandler.sendMessageDelayed(obtainMessage, SHOW_REJECTED_CALL_NOTIFICATION_DELAY);
                return;
            }
            Log.d(LOG_TAG, "The rejected call notification was hide.");
        }
    }

    /**
     * Only gates future posts; a notification already showing stays until cancelled.
     */
    public void setBlockToUpdate(boolean isblock) {
        Log.d(LOG_TAG, "setBlockToUpdate : " + isblock);
        this.mBlockToUpdate = isblock;
    }

    /**
     * Runs only when ignoreCallState is set, or when the state is neither dialing nor incoming and
     * differs from mFgCallState. For example, with mFgCallState DIALING a state of ACTIVE passes,
     * and a second ACTIVE is skipped.
     */
    public void showGreenBar(boolean show, int state, boolean ignoreCallState) {
        Log.d(LOG_TAG, "showGreenBar show: " + show + " state: " + state + " forceUpdate: " + ignoreCallState + " mFgCallState: " + this.mFgCallState);
        if (ignoreCallState || (!Call.State.isDialing(state) && !Call.State.isIncoming(state) && this.mFgCallState != state)) {
            if (this.mStatusBarManager == null) {
                this.mStatusBarManager = (SemStatusBarManager) this.mContext.getSystemService("sem_statusbar");
            }
            // tphone voice calls and a closed cover force the idle color.
            if (InCallUIFeature.hasFeature("support_tphone") && InCallUISystemDB.isTPhoneMode() && !CallTypeUtils.isVideoCall()) {
                show = false;
            }
            if (AccessoryEventHandler.getInstance().isCoverClosed()) {
                show = false;
            }
            Log.d(LOG_TAG, "showGreenBar = " + show, true);
            // Showing waits one second with at most one message queued; hiding removes any queued
            // message and sets the idle color at once.
            if (show && !InCallPresenter.getInstance().isShowingInCallUi() && !InCallPresenter.getInstance().hasInCallUiFocus()) {
                if (!this.mHandler.hasMessages(SHOW_GREEN_BAR)) {
                    this.mHandler.sendEmptyMessageDelayed(SHOW_GREEN_BAR, SHOW_GREEN_BAR_DELAY);
                }
            } else {
                if (this.mHandler.hasMessages(SHOW_GREEN_BAR)) {
                    this.mHandler.removeMessages(SHOW_GREEN_BAR);
                }
                this.mStatusBarManager.setIndicatorBgColor(this.mContext.getResources().getColor(R.color.sec_indicator_idle_call_bg_color));
            }
        }
    }

    /**
     * Undoes the constructor's registrations; the WFC part runs only under the same flag pair, and
     * the static connection is unbound and cleared.
     */
    public void tearDown() {
        log("tearDown", true);
        AccessoryEventHandler.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeUpdateContactListener(this);
        if (this.mIntentReceiver != null) {
            this.mContext.unregisterReceiver(this.mIntentReceiver);
        }
        if (SUPPORT_SEC_WFC && this.mHasTmoWfcPackge) {
            this.mWfcRegistrationStateHelper.unregisterObserver();
            this.mWfcRegistrationStateHelper = null;
            unregisterImsRegistrationListener();
            unregisterImsCallStatusListener();
            if (mSvcConn != null) {
                this.mContext.unbindService(mSvcConn);
                mSvcConn = null;
            }
        }
    }

    /**
     * No call sets INVALID, a call that is no longer alive records its state, and a live call
     * keeps the value from the last build. So after the last call ends, the next call's first
     * ACTIVE always differs and the indicator updates.
     */
    void updateFgCallState() {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (callToDisplay == null) {
            this.mFgCallState = Call.State.INVALID;
        } else if (!Call.State.isAlive(callToDisplay.getState())) {
            this.mFgCallState = callToDisplay.getState();
        }
        Log.d(LOG_TAG, "updateFgCallState mFgCallState :" + this.mFgCallState, true);
    }

    /**
     * Returns false when the bike-mode controller consumes the update; otherwise runs a
     * non-full-screen update and returns true.
     */
    public boolean updateNotification(InCallPresenter.InCallState state, CallList callList) {
        BikeModeController bikeModeController = InCallPresenter.getInstance().getBikeModeController();
        if (bikeModeController == null || !bikeModeController.updateNotificationConsumed()) {
            updateInCallNotification(false, state, callList);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The flag persists for later builds until onStateChange sees INCALL to NO_CALLS or another
     * call sets it.
     */
    public boolean updateNotification(InCallPresenter.InCallState state, CallList callList, boolean needNotificationChange) {
        this.mEmergencyNeedToChange = needNotificationChange;
        return updateNotification(state, callList);
    }

    /**
     * Always returns true. Cases are tried in order: tphone mode does nothing, then a consuming
     * bike-mode controller, game no-interruption, a second system check, full-screen launch, and
     * finally the popup service.
     */
    public boolean updateNotificationAndLaunchIncomingCallUi(InCallPresenter.InCallState state, CallList callList) {
        if (InCallUIFeature.hasFeature("support_tphone") && ((InCallUISystemDB.isTPhoneMode() && !CallTypeUtils.isVideoCall()) || InCallUISystemDB.isTPhoneRelaxMode())) {
            return true;
        }
        BikeModeController bikeModeController = InCallPresenter.getInstance().getBikeModeController();
        if (bikeModeController != null && bikeModeController.updateNotificationAndLaunchIncomingCallUiConsumed()) {
            return true;
        }
        // Game no-interruption and the next system check both turn full screen off and only
        // refresh the notification.
        if (InCallUIFeature.hasFeature("game_no_interruption") && InCallUISystemDB.isGameNoInterruption()) {
            InCallUtils.setFullScreenMode(false);
            updateInCallNotification(false, state, callList);
            return true;
        } else if (InCallUISystemDB.isDaydreamConnected()) {
            InCallUtils.setFullScreenMode(false);
            updateInCallNotification(false, state, callList);
            return true;
        } else if (InCallUtils.needToShowAsFullScreen()) {
            InCallUtils.setFullScreenMode(true);
            // If the activity has not started, InCallApp is locked before the update, so later
            // ordinary updates neither post nor cancel until the lock is released.
            if (!InCallPresenter.getInstance().isActivityStarted()) {
                InCallApp.getInstance().lock();
                InCallPresenter.getInstance().sendUiLockReleasedEvent();
            }
            Log.i(LOG_TAG, "perf - updateNotificationAndLaunchIncomingCallUi", true);
            SystemServiceUtils.boostCPU(this.mContext);
            // Only this path passes true, which lets the incoming notification carry a full-screen
            // intent.
            updateInCallNotification(true, state, callList);
            // Writes a usage log entry whose code depends on whether the call is video.
            AppLogging.insertLog(this.mContext, "com.android.incallui", CallTypeUtils.isVideoCall() ? "IVDT" : "IVCT", AppLogging.getCallTypeString());
            return true;
        } else {
            InCallUtils.setFullScreenMode(false);
            // The popup service starts only outside lock task mode; the notification refresh runs
            // either way.
            if (!InCallUtils.isInLockTaskMode()) {
                SystemServiceUtils.boostCPU(this.mContext);
                this.mContext.startService(new Intent(this.mContext, SecCallPopupService.class));
            }
            updateInCallNotification(false, state, callList);
            return true;
        }
    }
}
