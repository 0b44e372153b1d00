/*
 * Runs a floating call popup for incoming and ongoing calls and hands over to the full in-call
 * screen when the popup should no longer be shown. onCreate registers the service with the
 * presenter, call list, audio, accessory, contact and smart-call sources, and onDestroy removes
 * those registrations. State changes flow into onStateChange, which picks the call to display,
 * builds a provisional contact entry and starts a lookup. The lookup callbacks fill the entry and
 * finally call showPopupWhenQueryCompleted, which shows the popup only after the view is inflated
 * and a query has finished. Several paths (screen off, keyguard, cover closed, popup disallowed
 * during a call) stop the service and open the full screen, guarded by mIsFinishing.
 */
package com.android.incallui.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.KeyguardManager;
import android.app.SemStatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallContentContract;
import com.android.incallui.CallContentContractCrane;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.ia.IAStateListener;
import com.android.incallui.operator.kor.SmartAnswerUtils;
import com.android.incallui.operator.usa.InCallUIExtensionManager;
import com.android.incallui.rtt.RttController;
import com.android.incallui.secrcs.SecRCSCallPopupDialogActivity;
import com.android.incallui.service.ui.JanskyPopupUI;
import com.android.incallui.smartcall.SmartCallController;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SALogging;
import com.android.incallui.util.SecCallerInfoUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.StatusBarManagerWrapper;
import com.android.incallui.wrapper.TypefaceWrapper;
import com.android.incallui.wrapper.WindowManagerPolicyWrapper;
import com.galvanor.nameid.CallProtectInfoNotifier;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for many event sources at once. Each registration made in onCreate has a
 * matching removal in onDestroy, so adding a listener interface also means adding both calls.
 */
public class SecCallPopupService extends HeadUpNotificationService
        implements Loader.OnLoadCompleteListener<Cursor>, AudioModeProvider.AudioModeListener, CallList.CallUpdateListener, CallList.Listener,
        InCallPresenter.InCallDetailsListener, InCallPresenter.InCallStateListener, InCallPresenter.IncomingCallListener,
        AccessoryEventHandler.AccessoryEventListener,
        CoreAppsContactManager.UpdateCoreAppsContactListener, CoreAppsManager.Listener, SmartCallController.SmartCallEventListener,
        SecCallerInfoUtils.NumberChangedListener, CallProtectInfoNotifier.Listener {
    /**
     * When this broadcast arrives, mReceiver hides the popup unless a call is still ringing.
     */
    private static final String ACTION_HOME_PRESSED = "com.samsung.android.action.START_DOCK_OR_HOME";
    public static final String ACTION_INCALL_FULL_SCREEN = "com.android.incalllui.secservice.action.INCALL_FULL_SCREEN";
    private static final String ACTION_STK_TGROUPON_NOTIFY = "com.skt.tgroupon.action.REQUEST_CALL_SCREEN";
    /**
     * Loader id handed to registerListener in updateCallPlusInfo; onLoadComplete matches the same
     * value through the literal case 1.
     */
    private static final int CALLCONTENT_LOADER = 1;
    protected static final int CALL_END_TIME_BLINK_MSG = 105;
    public static final String CATEGORY_ISH_NOTIFICATION = "com.sec.rcs.mediatransfer.ish.category.NOTIFICATION";
    public static final String CATEGORY_VSH_NOTIFICATION = "com.sec.rcs.mediatransfer.vsh.category.NOTIFICATION";
    /**
     * Posted by rejectCallClicked with EVENT_ANIMATE_HIDE_DELAY (400 ms) so the reject can take
     * effect before the popup slides away.
     */
    static final int EVENT_ANIMATE_HIDE = 107;
    static final int EVENT_ANIMATE_HIDE_DELAY = 400;
    /**
     * Armed for 5000 ms after answering from the popup; if the displayed call is still INCOMING
     * when it fires, the popup is shown again.
     */
    static final int EVENT_ANSWER_TIMEOUT = 108;
    static final int EVENT_ANSWER_TIMEOUT_DELAY = 5000;
    static final int EVENT_CHECK_KEYGUARD = 103;
    /**
     * While this message is pending, onStateChange does not hide the popup when no call is left,
     * and voiceCallClicked cancels it before placing a new call.
     */
    static final int EVENT_DISCONNECTED_TIMEOUT = 101;
    /**
     * Posted for 300 ms when a contact has a photo URI, giving the image load a chance to finish
     * before the popup appears.
     */
    static final int EVENT_POSTPNE_SHOWING_POPUP = 180;
    static final int EVENT_POSTPNE_SHOWING_POPUP_DELAY = 300;
    /**
     * Posted from the smart-call query callbacks so the layout refresh runs on mHandler rather
     * than inside the caller.
     */
    static final int EVENT_UPDATE_SMART_CALL_LAYOUT = 120;
    static final int EVENT_UPDATE_SPAM_CALL_LAYOUT = 121;
    /**
     * Posted by onUpdateCoreAppsContact, which removes any pending copy first so only one refresh
     * is queued.
     */
    static final int EVENT_UPDATE_UNKNOWN_CALL_LAYOUT = 122;
    static final int EVENT_VOICE_ASSISTANT_STATE_CHANGE = 170;
    static final int EVENT_VOICE_ASSISTANT_STATE_CHANGE_DELAY = 500;
    public static final String EXTRA_SHARE_ID = "com.sec.rcs.mediatransfer.csh.extra.SHARE_ID";
    public static final String EXTRA_SHARE_TYPE = "com.sec.rcs.mediatransfer.csh.extra.SHARE_TYPE";
    protected static final String LOG_TAG = "SecCallPopupService";
    static final int PLAY_AUTO_ANSWER_MESSAGE = 165;
    static final int PLAY_AUTO_ANSWER_MESSAGE_DELAY = 1000;
    static final int PLAY_AUTO_ANSWER_MESSAGE_DELAY_KDI = 2000;
    public static final String RCS_CSH_ACCEPT = "com.sec.rcs.mediatransfer.csh.action.SHARE_ACCEPT";
    public static final String RCS_POPUP_DIALOG = "com.samsung.android.incalllui.secservice.action.ACTION_RCS_POP_UP";
    public static final String SHARE_ISH_INCOMING = "com.sec.rcs.mediatransfer.ish.notification.SHARE_INCOMING";
    public static final String SHARE_VSH_INCOMING = "com.sec.rcs.mediatransfer.vsh.notification.SHARE_INCOMING";
    
    /**
     * Provider URI read by getHideStatus and watched by mHideStatusObserver; only consulted when
     * InCallUtils.isExistsSuguden() is true.
     */
    private static final Uri DCM_APP_URI = Uri.withAppendedPath(Uri.parse("content://".concat("com.nttdocomo.android.phonemotion")), "hide_name_status");

    /**
     * Contact data for the displayed call; rebuilt on each non-disconnected state change, filled
     * in by the lookup callbacks and cleared in onDestroy.
     */
    ContactInfoCache.ContactCacheEntry mContactInfo;
    /**
     * Created in init only when the ecid feature is enabled, so it stays null otherwise and is
     * passed as such to lookups.
     */
    private EcidClient.Listener mEcidListener;
    /**
     * Set by onStateChange to the call being displayed; used by later refreshes and to remove the
     * per-call listener in onDestroy.
     */
    private Call mPrimaryCall;
    /**
     * Null until onCreateCustomView inflates the popup, which is why most callers check it before
     * use.
     */
    private SecCallPopupContainer mSecCallPopupContainer;
    /**
     * Created in onCreate; its waiting dialog, while showing, blocks showing the popup and
     * configuration updates.
     */
    private SecCallPopupWaitingCall mSecCallPopupWaitingCall = null;
    private StatusBarManagerWrapper mStatusBarManager;
    /**
     * Held while the displayed call is INCOMING (see updateWakeLockState) and released in
     * onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * State of the displayed call at the previous onStateChange, compared with the Call.State
     * constants so analytics fire only on entry into DIALING or INCOMING.
     */
    public int mPrevState = 2;
    public int mPrevOrientation = 1;
    /**
     * Set before any stopSelf-plus-showInCallUI sequence so several triggers arriving together
     * launch the full screen only once.
     */
    private boolean mIsFinishing = false;

    /**
     * Together with mIsQueryCompleted, gates animateForShowIfNecessary: the popup appears only
     * after both the view is inflated and a contact query has finished.
     */
    private boolean mIsViewInflated = false;
    private boolean mIsQueryCompleted = false;

    /**
     * Handles the broadcasts registered in onCreate; an intent without an action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                log("mReceiver: " + action);
                // Checking for an incoming call keeps a ringing popup on screen when the user goes
                // home.
                if (action.equals(ACTION_HOME_PRESSED) && !CallList.getInstance().hasIncomingCall()) {
                    animateForHide();
                } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                    handleEventScreenOff(intent);
                } else if (action.equals(SHARE_VSH_INCOMING) || action.equals(SHARE_ISH_INCOMING)) {
                    Intent popupIntent = new Intent(context, SecRCSCallPopupDialogActivity.class);
                    popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // getLong returns 0 when the key is missing, and the value is boxed before
                        // being put on the intent.
                        Long shareId = extras.getLong(EXTRA_SHARE_ID);
                        int shareType = extras.getInt(EXTRA_SHARE_TYPE);
                        popupIntent.putExtra("sessionId", shareId);
                        popupIntent.putExtra("sessionType", shareType);
                        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(popupIntent);
                    }
                } else if (action.equals(RCS_CSH_ACCEPT)) {
                    animateForHide();
                } else if (action.equals(ACTION_STK_TGROUPON_NOTIFY)) {
                    // Stops the service without opening the full screen and without touching
                    // mIsFinishing.
                    stopSelf();
                }
            }
        }
    };
    
    /**
     * Registered by init only when the contact starts out hidden; any change to the watched URI
     * clears the hide flag and redraws the caller details.
     */
    private ContentObserver mHideStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(this, "NTT DOCOMO : onChange ", true);
            if (mContactInfo != null) {
                mContactInfo.hide_status = false;
                mSecCallPopupContainer.updatePrimaryDisplayInfo(mPrimaryCall, mContactInfo);
            } else {
                Log.i(this, "mContactInfo = null ", true);
            }
        }
    };

    /**
     * Receives contact lookup results; each path ends by trying to show the popup, except
     * incomplete queries and the photo case, which waits for the postpone timer or an image
     * callback.
     */
    ContactInfoCache.ContactInfoCacheCallback mContactInfoCallback = new ContactInfoCache.ContactInfoCacheCallback() {
        @Override
        public void onContactInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
            log("onContactInfoComplete - " + entry + ", IsShowAnimationRunning : " + mIsShowAnimationRunning, true);

            if (entry != null) {
                // Partial results are dropped; the popup waits for the completed entry before
                // showing.
                if (!entry.queryCompleted) {
                    log("onContactInfoComplete - query isn't completed", true);
                    return;
                }

                // The completed entry replaces the provisional one built by onStateChange or init.
                mContactInfo = entry;
                if (InCallUtils.isExistsSuguden()) {
                    mContactInfo.hide_status = getHideStatus();
                }

                if (mSecCallPopupContainer != null) {
                    // Redraws the currently displayed call rather than the one named by callId, so
                    // a late result for another call still updates what is on screen.
                    Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    if (call != null) {
                        mSecCallPopupContainer.updatePrimaryDisplayInfo(call, entry);
                    }
                }

                // Example: a URI is present at time t, so the show is deferred to t+300 ms; if
                // onImageLoadComplete arrives at t+120 ms, showPopupWhenQueryCompleted removes the
                // pending message and shows at once, otherwise the timer shows it at t+300 ms.
                if (entry.displayPhotoUri != null && !TextUtils.isEmpty(entry.displayPhotoUri.toString())) {
                    log("onContactInfoComplete - displayPhotoUri is exist : " + entry.displayPhotoUri, true);
                    // Not re-arming keeps the 300 ms counted from the first completed result.
                    if (!mHandler.hasMessages(EVENT_POSTPNE_SHOWING_POPUP)) {
                        mHandler.sendEmptyMessageDelayed(EVENT_POSTPNE_SHOWING_POPUP, EVENT_POSTPNE_SHOWING_POPUP_DELAY);
                    }
                    return;
                }
            }
            // A null entry or one without a photo URI shows the popup straight away.
            showPopupWhenQueryCompleted();
        }

        @Override
        public void onContactInteractionsInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
        }

        @Override
        public void onImageLoadComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
            log("onImageLoadComplete, IsShowAnimationRunning : " + mIsShowAnimationRunning, true);

            // With no photo, only the gradient is refreshed; this branch uses
            // mSecCallPopupContainer without a null check.
            if (entry == null || entry.photo == null) {
                log("onImageLoadComplete - else", true);
                mSecCallPopupContainer.upgradeGradientColor();
            } else if (mContactInfo != null) {
                mContactInfo.photo = entry.photo;
                mContactInfo.isPersonalPhotoAvailable = entry.isPersonalPhotoAvailable;
                if (mSecCallPopupContainer != null) {
                    mSecCallPopupContainer.setPrimaryImage(mContactInfo);
                    mSecCallPopupContainer.updateLayout(mContactInfo);
                }
            }
            showPopupWhenQueryCompleted();
        }

        @Override
        public void onGifImageLoadComplete(final String callId, final ContactInfoCache.ContactCacheEntry entry) {
            log("onGifImageLoadComplete, IsShowAnimationRunning : " + mIsShowAnimationRunning, true);

            // The gif is applied only when both a gif and a current entry exist; the show attempt
            // runs either way.
            if (entry != null && entry.gifPhoto != null && mContactInfo != null) {
                mContactInfo.gifPhoto = entry.gifPhoto;
                if (mSecCallPopupContainer != null) {
                    mSecCallPopupContainer.setPrimaryGifImage(mContactInfo);
                }
            }
            showPopupWhenQueryCompleted();
        }
    };
    CursorLoader mCursorLoader = null;
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the service; delayed events and posted refreshes all run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log("Message received: what = " + msg.what, true);
            switch (msg.what) {
                case EVENT_DISCONNECTED_TIMEOUT:
                    animateForHide();
                    return;

                // Handled here, but no code in this class posts this message.
                case EVENT_CHECK_KEYGUARD:
                    checkKeyguardLocked();
                    return;

                case CALL_END_TIME_BLINK_MSG:
                    if (mSecCallPopupContainer != null) {
                        mSecCallPopupContainer.stopCallEndTimeBlink();
                        return;
                    }
                    return;

                case EVENT_ANIMATE_HIDE:
                    animateForHide();
                    return;

                // Asks for the call with the flag set to true, the same form used when the timeout
                // is armed in onAnswerWithWaitingCheck.
                case EVENT_ANSWER_TIMEOUT:
                    Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
                    if (callToDisplay != null && callToDisplay.getState() == Call.State.INCOMING) {
                        animateForShow();
                        return;
                    }
                    return;

                // Refreshes smart-call info and the gradient, then replays the current state
                // through updateCurrentState.
                case EVENT_UPDATE_SMART_CALL_LAYOUT:
                    if (mSecCallPopupContainer != null) {
                        mSecCallPopupContainer.getSmartCallPopupUI().updateSmartCallInfo();
                        mSecCallPopupContainer.upgradeGradientColor();
                    }
                    if (mPrimaryCall != null) {
                        // The reject-message content is refreshed only when an enabled smart
                        // source has data (whitepage state of at least 2, or a non-null whowho
                        // name), the call is INCOMING or CALL_WAITING, and the container exists;
                        // every other case just replays state.
                        if ((!InCallUIFeature.hasFeature("support_smart_call_whitepage") || SmartCallUtil.getSmartCallState
                                (mPrimaryCall) < 2) && (!InCallUIFeature.hasFeature("support_smart_call_whowho") || SmartCallUtil
                                .getSmartCallName() == null) || (mPrimaryCall.getState() != Call.State.INCOMING && mPrimaryCall.getState() != Call.State.CALL_WAITING) || mSecCallPopupContainer == null) {
                            updateCurrentState();
                            return;
                        } else {
                            mSecCallPopupContainer.updateRejectMsgContent(mPrimaryCall);
                            updateCurrentState();
                            return;
                        }
                    }
                    return;

                // Does nothing unless a call exists, the spam feature is on and the container is
                // inflated.
                case EVENT_UPDATE_SPAM_CALL_LAYOUT:
                    Call callToDisplay2 = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
                    if (callToDisplay2 != null && InCallUIFeature.hasFeature("support_spam_call") && mSecCallPopupContainer != null) {
                        mSecCallPopupContainer.upgradeGradientColor();
                        // Reject messages are refreshed for a ringing call marked as spam, and for
                        // any waiting call whether spam or not.
                        if ((SpamCallUtils.getIsSpam() && callToDisplay2.getState() == Call.State.INCOMING) || callToDisplay2.getState() == Call.State.CALL_WAITING) {
                            mSecCallPopupContainer.updateRejectMsgContent(callToDisplay2);
                        }
                        if (mSecCallPopupContainer.getSmartCallPopupUI() != null) {
                            // Spam details come from the contact cache entry stored under the call
                            // id, not from mContactInfo.
                            ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(getContext()).getInfo(callToDisplay2.getId());
                            if (info != null) {
                                mSecCallPopupContainer.getSmartCallPopupUI().setPrimarySpamInfo(info.spamCallInfo, info.contactExists, info.isYellowPage, info.isVoiceMail);
                            }
                        }
                        updateCurrentState();
                        return;
                    }
                    return;

                case EVENT_UPDATE_UNKNOWN_CALL_LAYOUT:
                    updateUnknownCall();
                    return;

                // Dereferences the container without a check.
                case EVENT_VOICE_ASSISTANT_STATE_CHANGE:
                    mSecCallPopupContainer.changeVoiceAssistantState();
                    return;

                case EVENT_POSTPNE_SHOWING_POPUP:
                    showPopupWhenQueryCompleted();
                    return;

                default:
                    return;
            }
        }
    };

    /**
     * Adds the view's accessibility text to the event; if the view contributes nothing, a null is
     * appended so each view keeps one slot. Example: the name view adds "Alex" and the number view
     * adds nothing, giving the list ["Alex", null].
     */
    private void dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent, View view) {
        if (view != null) {
            List<CharSequence> text = accessibilityEvent.getText();
            int size = text.size();
            view.dispatchPopulateAccessibilityEvent(accessibilityEvent);
            if (size == text.size()) {
                text.add(null);
            }
        }
    }

    /**
     * Returns true only when the provider returns a row whose first column has type 1
     * (Cursor.FIELD_TYPE_INTEGER) and holds 0. A null cursor, an empty cursor, another type or an
     * Exception all give false, and the cursor is closed on each path; any other Throwable is
     * rethrown after the close.
     */
    private boolean getHideStatus() {
        if (InCallUtils.isExistsSuguden()) {
            boolean status = false;
            Cursor query = InCallApp.getInstance().getApplicationContext().getContentResolver().query(DCM_APP_URI, null, null, null, null);
            if (query != null) {
                try {
                    if (query.getCount() != 0) {
                        query.moveToFirst();
                        if (query.getType(0) == 1) {
                            Log.i(this, "NTT DOCOMO : getHideStatus " + (query.getInt(0) == 0));
                            status = query.getInt(0) == 0;
                            if (query != null) {
                                query.close();
                            }
                            return status;
                        }
                        if (query != null) {
                            query.close();
                        }
                        return false;
                    }
                    if (query != null) {
                        query.close();
                    }
                    return false;
                } catch (Exception e) {
                    Log.e(this, "NTT DOCOMO : getHideStatus Exception" + e);
                    if (query != null) {
                        query.close();
                    }
                    return false;
                } catch (Throwable t) {
                    if (query != null) {
                        query.close();
                    }
                    throw t;
                }
            }
            if (query != null) {
                query.close();
            }
        }
        return false;
    }

    /**
     * A screen turned off by the proximity sensor (phone at the ear) keeps the popup; any other
     * reason stops the service and opens the full screen. A missing "why" extra defaults to the
     * user reason, so it counts as a real screen off.
     */
    private void handleEventScreenOff(Intent intent) {
        int intExtra = intent.getIntExtra("why", WindowManagerPolicyWrapper.OFF_BECAUSE_OF_USER);
        Log.d(this, "handleEventScreenOff: " + intExtra);
        if (intExtra != WindowManagerPolicyWrapper.OFF_BECAUSE_OF_PROX_SENSOR && !mIsFinishing) {
            mIsFinishing = true;
            stopSelf();
            showInCallUI();
        }
    }

    /**
     * Called from onCreate after all listeners are registered; records the orientation, seeds a
     * provisional contact entry and starts its lookup before the view exists.
     */
    private void init() {
        Configuration configuration = getResources().getConfiguration();
        log("onCreate orientation " + configuration.orientation);
        mPrevOrientation = configuration.orientation;
        if (InCallUIFeature.hasFeature("ecid_enable")) {
            mEcidListener = new EcidClient.Listener() {
                @Override
                public void onUpdate(Call call) {
                    if (mSecCallPopupContainer != null) {
                        mSecCallPopupContainer.onEcidUpdate(call);
                    }
                }
            };
        }
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (callToDisplay != null) {
            // The provisional entry gives the container something to draw before the lookup
            // completes; the last argument is true only for an INCOMING call.
            mContactInfo = ContactInfoCache.buildCacheEntryFromCall(mContext, callToDisplay, callToDisplay.getState() == Call.State.INCOMING);
            startContactInfoSearch(callToDisplay);
            if (InCallUIFeature.hasFeature("ecid_enable") && mContext != null) {
                EcidClient.startEcidLookupQuery(callToDisplay, mContext, mContactInfo, mEcidListener);
            }
        }
        
        // The observer is registered only when the contact starts out hidden; onDestroy
        // unregisters it whenever the feature check passes.
        if (InCallUtils.isExistsSuguden() && this.mContactInfo != null) {
            this.mContactInfo.hide_status = this.getHideStatus();
            if (this.mContactInfo.hide_status) {
                Log.i(this, "NTT DOCOMO : registerContentObserver ");
                mContext.getContentResolver().registerContentObserver(DCM_APP_URI, true, this.mHideStatusObserver);
            }
        }
    }

    private void log(String message) {
        Log.i(LOG_TAG, message);
    }

    /**
     * Same as log(String) but passes the force flag through to Log.
     */
    private void log(String message, boolean force) {
        Log.i(LOG_TAG, message, force);
    }

    /**
     * Marks a query as finished (nothing in this class resets the flag), cancels any pending
     * postponed show so it cannot fire twice, then tries to show.
     */
    private void showPopupWhenQueryCompleted() {
        mIsQueryCompleted = true;
        if (mHandler.hasMessages(EVENT_POSTPNE_SHOWING_POPUP)) {
            mHandler.removeMessages(EVENT_POSTPNE_SHOWING_POPUP);
        }
        animateForShowIfNecessary();
    }

    /**
     * Loads extra call content for the ringing call only. Any earlier loader is unregistered,
     * cancelled and reset first so at most one load reports back. A null or empty number leaves
     * the previous loader in place.
     */
    private void updateCallPlusInfo() {
        Call call = null;
        Log.d(this, "updateCallPlusInfo: ", true);
        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        }
        String number = call != null ? call.getNumber() : null;
        if (number != null && number.length() > 0) {
            if (this.mCursorLoader != null) {
                this.mCursorLoader.unregisterListener(this);
                this.mCursorLoader.cancelLoad();
                this.mCursorLoader.reset();
            }
            Uri withAppendedPath;
            if (InCallUIFeature.hasFeature("ims_crane")) {
                // The number is URI-encoded before being appended to the content URI so characters
                // such as '+' or '#' cannot change the path.
                withAppendedPath = Uri.withAppendedPath(CallContentContractCrane.CALLCONTENT_CONTENT_URI, Uri.encode(number));
                this.mCursorLoader = new CursorLoader(this.mContext, withAppendedPath, CallContentContractCrane.COMPOSER_DATA, null, null, null);
            } else {
            	withAppendedPath = Uri.withAppendedPath(CallContentContract.CALLCONTENT_CONTENT_URI, Uri.encode(number));
                this.mCursorLoader = new CursorLoader(this.mContext, withAppendedPath, CallContentContract.COMPOSER_DATA, null, null, null);
            }
            // Id 1 matches CALLCONTENT_LOADER and the case in onLoadComplete.
            this.mCursorLoader.registerListener(1, this);
            this.mCursorLoader.startLoading();
        }
    }

    /**
     * Replays the presenter's current state as both old and new, which refreshes the popup after
     * asynchronous data arrives without implying a transition.
     */
    private void updateCurrentState() {
        InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
        onStateChange(inCallState, inCallState, CallList.getInstance());
    }

    private void updateUnknownCall() {
        log("updateUnknownCall", true);
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (callToDisplay == null) {
            log("call is null");
        } else if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updatePrimaryDisplayInfo(callToDisplay, mContactInfo);
        }
    }

    /**
     * Keeps the lock held exactly while the displayed call is INCOMING. The isHeld checks matter
     * because a wake lock is reference-counted by default: two acquires would need two releases.
     */
    private void updateWakeLockState(int callState) {
        if (mWakeLock != null) {
            if (Call.State.INCOMING == callState) {
                if (!mWakeLock.isHeld()) {
                    Log.d(LOG_TAG, "SCREEN_BRIGHT_WAKE_LOCK Acquire");
                    mWakeLock.acquire();
                }
            } else if (mWakeLock.isHeld()) {
                Log.d(LOG_TAG, "SCREEN_BRIGHT_WAKE_LOCK Release");
                mWakeLock.release();
            }
        }
    }

    /**
     * Collapses the reject-message panel before hiding, and skips the call to the base class while
     * a hide animation is already running so it is not restarted.
     */
    @Override
    public void animateForHide() {
        if (mSecCallPopupContainer.mRejectMsgContent != null) {
            mSecCallPopupContainer.mRejectMsgContent.setVisibility(View.GONE);
        }
        if (isHideAnimationRunning()) {
            log("animateForHide - isHideAnimationRunning", true);
        } else {
            super.animateForHide();
        }
    }

    public void animateForShowIfNecessary() {
        // All four flags must allow it: no show animation running, popup not yet showing, view
        // inflated, and a contact query completed; otherwise the current flag values are logged.
        if (!mIsShowAnimationRunning && !mIsPopupShowing && mIsViewInflated && mIsQueryCompleted) {
            // An open waiting-call dialog takes priority, so the popup stays hidden behind it.
            if (mSecCallPopupWaitingCall.getWaitingDialog() == null || !mSecCallPopupWaitingCall.getWaitingDialog().isShowing()) {
                Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
                // The second call is looked up with the first excluded; it only affects logging
                // here.
                Call otherCall = InCallUtils.getCallToDisplay(CallList.getInstance(), callToDisplay, true);
                if (callToDisplay != null) {
                    // The container must also report its background ready, so an early call
                    // returns without showing and a later callback retries.
                    if (mSecCallPopupContainer == null || !mSecCallPopupContainer.isBackgroundReadyToShow()) {
                        Log.i(this, "animateForShowIfNecessary: not ready", true);
                    } else {
                        Log.i(this, "animateForShowIfNecessary: show", true);
                        animateForShow();
                    }
                } else {
                    Log.i(this, "animateForShowIfNecessary: no call", true);
                }
                if (otherCall != null) {
                    Log.i(this, "animateForShowIfNecessary: second call is exist", true);
                    return;
                }
                return;
            }
            Log.i(this, "WaitingDialog is showing now : skip", true);
            return;
        }
        Log.i(this, "animateForShowIfNecessary: skip " + mIsShowAnimationRunning + " " + mIsPopupShowing + " " + mIsViewInflated + " " + mIsQueryCompleted, true);
    }

    /**
     * If the screen is locked, the popup is replaced by the full in-call screen once, guarded by
     * mIsFinishing.
     */
    void checkKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            Log.d(this, "isKeyguardLocked");
            if (!mIsFinishing) {
                mIsFinishing = true;
                stopSelf();
                showInCallUI();
            }
        }
    }

    public void clearAmViews() {
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.clearAmViews();
        }
    }

    /**
     * After the base class clears focus, focus moves to the caller info area.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        mSecCallPopupContainer.changeFocusToCallPopupInfo();
    }

    /**
     * Width is the shorter screen side, replaced by a fixed dimension in desktop mode.
     */
    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = super.createLayoutParams();
        params.width = getPopupUIDefaultWidth();
        if (DesktopModeManager.isDesktopMode()) {
            params.width = (int) getResources().getDimension(R.dimen.sec_call_popup_width_desktop);
        }
        return params;
    }

    public void dismissWaitingCallPopup() {
        mSecCallPopupWaitingCall.dismissWaitingCallPopup();
    }

    /**
     * Both branches add the caller name and number texts so screen readers announce the caller.
     */
    public void dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Log.i(this, "dispatchPopulateAccessibilityEvent - name = " + mSecCallPopupContainer.mCallerNameForTalkBack.getText() + " number = "
                + mSecCallPopupContainer.mCallerNumberForTalkBack.getText(), true);
        if (event.getEventType() == 32) {
            dispatchPopulateAccessibilityEvent(event, mSecCallPopupContainer.mCallerNameForTalkBack);
            dispatchPopulateAccessibilityEvent(event, mSecCallPopupContainer.mCallerNumberForTalkBack);
        } else {
            dispatchPopulateAccessibilityEvent(event, mSecCallPopupContainer.mCallerNameForTalkBack);
            dispatchPopulateAccessibilityEvent(event, mSecCallPopupContainer.mCallerNumberForTalkBack);
        }
    }

    /**
     * Disconnects the displayed call if there is one, and hides the recording indicator in either
     * case; this uses the container without a null check.
     */
    void endCallClicked() {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        log("popup service : endCallClicked()", true);
        if (callToDisplay != null) {
            TelecomAdapter.getInstance().disconnectCall(callToDisplay.getId());
            VoiceCallAppLogging.popupCall_EndCall(callToDisplay);
        }
        mSecCallPopupContainer.manageRecordInfo(false, false);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public SecCallPopupContainer getPopupContainer() {
        return mSecCallPopupContainer;
    }

    /**
     * Returns the shorter side so the popup width does not change with orientation. Example:
     * 1080x2340 in portrait and 2340x1080 in landscape both give 1080.
     */
    public int getPopupUIDefaultWidth() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (width >= height) {
            return height;
        }
        return width;
    }

    /**
     * Reads the "call_popup" system setting; only a stored value of exactly 1 allows the popup
     * during a call. When unset, it defaults to 1 if the feature_chn flag is on and 0 otherwise.
     */
    public boolean isDuringCallAvailable() {
        boolean hasFeature;
        if (InCallUIFeature.hasFeature("feature_chn")) {
            hasFeature = true;
        } else {
            hasFeature = false;
        }
        boolean available;
        if (Settings.System.getInt(getContext().getContentResolver(), "call_popup", hasFeature ? 1 : 0) == 1) {
            available = true;
        } else {
            available = false;
        }
        log("isDuringCallAvailable: " + available);
        return available;
    }

    /**
     * Hides without stopping, and only when the animation ends resets the flags, stops the service
     * and opens the full screen, so the popup does not vanish mid-animation.
     */
    @Override
    protected void launchFullScreen() {
        Log.d(this, "launchFullScreen");
        VoiceCallAppLogging.popupIncomingCall_MaximizeToFullScreen();
        animateForHideNotStopSelf(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mIsHideAnimationRunning = false;
                mIsPopupShowing = false;
                if (!mIsFinishing) {
                    mIsFinishing = true;
                    stopSelf();
                    showInCallUI();
                }
            }
        });
    }

    public void manageRecordInfo(boolean visible, boolean recording) {
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.manageRecordInfo(visible, recording);
        }
    }

    /**
     * Does nothing without a number. If an SMS compose activity can be resolved, it opens one for
     * the number; otherwise it starts the activity that prompts for the disabled messaging app.
     */
    void messageClicked() {
        String number = SecCallPopupUtils.getNumber(getContext());
        if (number != null) {
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", "", null));
            if (InCallUtils.isIntentRegistered(getContext(), intent)) {
                // With two-phone active, a fixed prefix is put in front of the number before the
                // SMS intent is built.
                if (InCallUIFeature.hasFeature("support_twophone") && InCallUtils.isActiveTwoPhone()) {
                    number = "*77" + number;
                }
                String lineMSISDN = JanskyPopupUI.getLineMSISDN(null);
                Intent smsIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("sms", number, null));
                JanskyPopupUI.putJanskyExtra(smsIntent, lineMSISDN);
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(smsIntent);
                return;
            }
            Intent disableAppIntent = new Intent();
            disableAppIntent.setClassName("com.sec.android.app.popupuireceiver", "com.sec.android.app.popupuireceiver.DisableApp");
            disableAppIntent.putExtra("app_package_name", InCallUIFeature.getMessagePackageName());
            disableAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(disableAppIntent);
        }
    }

    /**
     * Three outcomes: if the popup is not allowed during a call or the call uses RTT, it opens the
     * full screen, answers a ringing call and stops the service. A ringing call otherwise is
     * answered in place. Any other state just stops the service.
     */
    public void onAnswerWithWaitingCheck() {
        boolean isRttCall = false;
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        Call otherCall = InCallUtils.getCallToDisplay(CallList.getInstance(), callToDisplay, true);
        Log.i(this, "onAnswerWithWaitingCheck " + callToDisplay);
        if (callToDisplay != null) {
            if (InCallUIFeature.hasFeature("ims_support_rtt") && RttController.getInstance().isRTTCall()) {
                isRttCall = true;
            }
            if (!isDuringCallAvailable() || isRttCall) {
                if (callToDisplay.getState() == Call.State.INCOMING) {
                    showInCallUIForAnswer();
                    TelecomAdapter.getInstance().answerCall(callToDisplay.getId(), 0);
                }
                stopSelf();
                return;
            } else if (callToDisplay.getState() == Call.State.INCOMING) {
                // Calls that report the capability tested here go through the waiting-call helper
                // instead of being answered directly.
                if (callToDisplay.can(536870912)) {
                    mSecCallPopupWaitingCall.controlWaitingCall();
                } else {
                    TelecomAdapter.getInstance().answerCall(callToDisplay.getId(), 0);
                }
                // The re-show timeout is armed only when there is no second call.
                if (otherCall == null) {
                    mHandler.sendEmptyMessageDelayed(EVENT_ANSWER_TIMEOUT, EVENT_ANSWER_TIMEOUT_DELAY);
                    return;
                }
                return;
            } else {
                stopSelf();
                return;
            }
        }
    }

    @Override
    public void onAudioMode(int mode) {
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updateAudioButtons();
        }
    }

    /**
     * Per-call listener added by onStateChange for INCOMING and CALL_WAITING calls. Once the call
     * leaves INCOMING, the answer timeout is cancelled and the popup may give way to the full
     * screen. The listener is removed when the call is neither ringing nor waiting.
     */
    @Override
    public void onCallChanged(Call call) {
        log("onCallChanged() " + call + " " + this);
        if (call == null) {
            log("call is null");
            return;
        }
        if (call.getState() != Call.State.INCOMING) {
            mHandler.removeMessages(EVENT_ANSWER_TIMEOUT);
            // Uses the same rule as onStateChange: without the during-call setting, or for an RTT
            // call, the popup ends. The full screen opens only if the call became ACTIVE.
            if (!isDuringCallAvailable() || (InCallUIFeature.hasFeature("ims_support_rtt") && RttController.getInstance().isRTTCall())) {
                if (!mIsFinishing) {
                    mIsFinishing = true;
                    if (call.getState() == Call.State.ACTIVE) {
                        if (InCallUIFeature.hasFeature("ims_support_rtt") && RttController.getInstance().isRTTCall()) {
                            SemStatusBarManager statusBarManager = (SemStatusBarManager) getApplicationContext().getSystemService("sem_statusbar");
                            if (statusBarManager != null) {
                                statusBarManager.collapsePanels();
                            }
                        }
                        showInCallUI();
                    }
                    stopSelf();
                }
                log("During call is not available");
                CallList.getInstance().removeCallUpdateListener(call.getId(), this);
                return;
            }
        }
        if (call.getState() != Call.State.INCOMING && call.getState() != Call.State.CALL_WAITING) {
            CallList.getInstance().removeCallUpdateListener(call.getId(), this);
        } else if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updateRejectMsgContent(call);
        }
    }

    @Override
    public void onCallListChange(CallList callList) {
    }

    /**
     * Redraws only when there is a displayed call and the current entry carries a risk rating.
     */
    @Override
    public void onCallProtectInfoQueryComplete(String callId) {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (callToDisplay == null) {
            log("call is null");
        } else if (mContactInfo == null || mContactInfo.callProtectInfo == null || mContactInfo.callProtectInfo.riskRating == null) {
            Log.d(this, "Call Protect riskRating is null--no need to update popup.");
        } else if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updatePrimaryDisplayInfo(callToDisplay, mContactInfo);
        }
    }

    @Override
    public void onChildNumberChange() {
    }

    /**
     * With no call, or an IDLE one, the service is stopped. The method still continues with the
     * update below.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        log("onConfigurationChanged - " + configuration, true);

        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false); if (callToDisplay == null || callToDisplay .getState() == Call.State.IDLE) { this.stopSelf(); }
        // While the waiting-call dialog is showing, the orientation, container and base-class
        // updates are all skipped.
        if (mSecCallPopupWaitingCall.getWaitingDialog() == null || !mSecCallPopupWaitingCall.getWaitingDialog().isShowing()) {
            mPrevOrientation = getResources().getConfiguration().orientation;

            if (mSecCallPopupContainer != null) {
                mSecCallPopupContainer.onConfigurationChanged(configuration);
            }

            super.onConfigurationChanged(configuration);
            return;
        }
        log("onConfigurationChanged - waitingCallDialog showing... return", true);
    }

    /**
     * Closing the cover replaces the popup with the full screen once.
     */
    @Override
    public void onCoverStateChanged(boolean isCoverClosed) {
        if (isCoverClosed && !mIsFinishing) {
            mIsFinishing = true;
            stopSelf();
            showInCallUI();
        }
    }

    /**
     * Order matters: mContext is set before anything uses it, listeners are registered before init
     * seeds contact data, and the check for a showing full screen comes last so it can stop the
     * service after setup.
     */
    @Override
    public void onCreate() {
        IntentFilter intentFilter;
        log("onCreate ", true);
        super.onCreate();
        // Most methods read mContext, so it must be assigned before the theme, wrapper and init
        // calls below.
        mContext = this;
        mContext.setTheme(R.style.SecCallPopupScreen);

        TypefaceWrapper.setAppTypeface(mContext, getPackageName());
        mSecCallPopupWaitingCall = new SecCallPopupWaitingCall(this);

        InCallPresenter.getInstance().addListener(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addDetailsListener(this);
        // Lets the presenter reach this service; onDestroy sets it back to null.
        InCallPresenter.getInstance().setCallPopupService(this);

        CallList.getInstance().addListener(this);

        AccessoryEventHandler.getInstance().addListener(this);

        AudioModeProvider.getInstance().addListener(this);

        CoreAppsContactManager.getInstance().addListener(this);

        CoreAppsManager.getInstance().addListener(this);
        mStatusBarManager = StatusBarManagerWrapper.getSystemService(mContext);
        // Any pulled-down status bar panel is collapsed so the popup is visible.
        mStatusBarManager.collapsePanels();

        if (mReceiver != null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_HOME_PRESSED);
            intentFilter.addAction("android.intent.action.SCREEN_OFF");

            if (InCallUIFeature.hasFeature("support_tgroupon")) {
                intentFilter.addAction(ACTION_STK_TGROUPON_NOTIFY);
            }

            if (InCallUIFeature.hasFeature("ims_rcs")) {
                intentFilter.addAction(SHARE_VSH_INCOMING);
                intentFilter.addAction(SHARE_ISH_INCOMING);
                intentFilter.addAction(RCS_CSH_ACCEPT);
                intentFilter.addCategory(CATEGORY_VSH_NOTIFICATION);
                intentFilter.addCategory(CATEGORY_ISH_NOTIFICATION);
            }
            // Priority 999 places this receiver early among receivers of an ordered broadcast.
            intentFilter.setPriority(999);
            InCallApp.getInstance().registerReceiver(mReceiver, intentFilter);
        }

        if (InCallUIFeature.hasFeature("support_smart_call") || InCallUIFeature.hasFeature("support_spam_call")) {
            SmartCallController.getInstance().addListener(this);
        }

        if (InCallUIFeature.hasFeature("callprotect_enable")) {
            CallProtectInfoNotifier.getInstance().addListener(this);
        }

        // Seeds contact data for any existing call before the popup view is inflated.
        init();
        // A ringing call forces the screen on so the popup is seen.
        if (CallList.getInstance().getIncomingCall() != null) {
            SystemServiceUtils.forceWakeUpScreen(mContext);
        }
        // Created once and held only through updateWakeLockState; a missing PowerManager leaves it
        // null, which updateWakeLockState tolerates.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService("power");
            if (powerManager != null) {
                mWakeLock = powerManager.newWakeLock(10, "SecCallPopupService");
            }
        }
        // When the full screen is already showing, the popup is redundant, so the service ends and
        // the full screen is brought forward.
        if (InCallPresenter.getInstance().isShowingInCallUi()) {
            log("onCreate : InCallActivity isShowingInCallUi", true);
            if (!mIsFinishing) {
                mIsFinishing = true;
                stopSelf();
                showInCallUI();
            }
        }

        InCallUtils.sendBroadcastToTGroupOn("mini");
        if (InCallUIFeature.hasFeature("support_bixby")) {
            com.samsung.android.sdk.bixby.BixbyApi.getInstance().setInterimStateListener(IAStateListener.getInstance());
        }
    }

    /**
     * LayoutInflater.inflate with a non-null root attaches the layout and returns that root, so
     * the cast holds only when the parent passed in is a SecCallPopupContainer. The container gets
     * a back reference to call the click handlers here.
     */
    @Override
    protected void onCreateCustomView(ViewGroup viewGroup) {
        log("onCreateCustomView");
        mSecCallPopupContainer = (SecCallPopupContainer) LayoutInflater.from(getContext()).inflate(R.layout.sec_call_popup, viewGroup);
        mSecCallPopupContainer.setSecCallPopupService(this);
        if (InCallUIFeature.hasFeature("roaming_enhancement")) {
            Call firstCallToDisplay = CallList.getInstance().getFirstCallToDisplay(null);
            Context context = getContext();
            InCallUIExtensionManager.getInstance().showCallRoamingGuardDialog(context, firstCallToDisplay, true);
        }
    }

    /**
     * With TalkBack on, the popup takes focus at once so it is announced.
     */
    @Override
    protected void onCustomCreate() {
        if (PhoneModeUtils.isTalkBackEnabled(getContext())) {
            super.onFocus(true);
        }
    }

    /**
     * Teardown mirrors onCreate. Note that callToDisplay is read before listeners are removed and
     * is reused near the end for the smart-answer check.
     */
    @Override
    public void onDestroy() {
        log("onDestroy ", true);

        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.knoxCustomStopAutoAnswerTimer();
        }

        // If a call remains and the full screen is not showing, the status bar is opened so the
        // user can still reach the call.
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (callToDisplay != null && !InCallPresenter.getInstance().isShowingInCallUi()) {
            if (mStatusBarManager != null) {
                log("requestStatusBarOpen");
                mStatusBarManager.requestStatusBarOpen();
            }
        }

        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeDetailsListener(this);
        InCallPresenter.getInstance().setCallPopupService(null);

        CallList.getInstance().removeListener(this);
        if (mPrimaryCall != null) {
            CallList.getInstance().removeCallUpdateListener(mPrimaryCall.getId(), this);
        }

        // Lifts the block on notification updates and refreshes the notification now that the
        // popup is gone.
        InCallPresenter.getInstance().setBlockToUpdateNotification(false);
        InCallPresenter.getInstance().updateNotification();

        CoreAppsManager.getInstance().stopMediaSound();

        AccessoryEventHandler.getInstance().removeListener(this);

        AudioModeProvider.getInstance().removeListener(this);

        CoreAppsContactManager.getInstance().removeListener(this);

        CoreAppsManager.getInstance().removeListener(this);

        if (InCallUIFeature.hasFeature("support_smart_call") || InCallUIFeature.hasFeature("support_spam_call")) {
            SmartCallController.getInstance().removeListener(this);
        }

        if (InCallUIFeature.hasFeature("callprotect_enable")) {
            CallProtectInfoNotifier.getInstance().removeListener(this);
        }

        // Clearing every pending message stops delayed hides, shows and timeouts from running
        // against a destroyed service.
        mHandler.removeCallbacksAndMessages(null);

        mContactInfo = null;
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.stopGradientAnimation();
            mSecCallPopupContainer.clearViews();
        }

        mSecCallPopupWaitingCall.dismissWaitingCallPopup();

        // mReceiver is nulled after unregistering so a second pass cannot unregister it again.
        if (mReceiver != null) {
            InCallApp.getInstance().unregisterReceiver(mReceiver);
            mReceiver = null;
        }


        if (mWakeLock != null && mWakeLock.isHeld()) {
            Log.d(LOG_TAG, "SCREEN_BRIGHT_WAKE_LOCK Release");
            mWakeLock.release();
            mWakeLock = null;
        }

        // A closed cover at teardown still hands over to the full screen, unless another path
        // already did.
        if (AccessoryEventHandler.getInstance().isCoverClosed()) {
            log("onDestroy : isCoverClosed InCallActivity start", true);
            if (!mIsFinishing) {
                mIsFinishing = true;
                stopSelf();
                showInCallUI();
            }
        }

        if ((InCallUIFeature.hasFeature("ims_callplus") || InCallUIFeature.hasFeature("ims_crane")) && mCursorLoader != null) {
            mCursorLoader.unregisterListener(this);
            mCursorLoader.cancelLoad();
            mCursorLoader.stopLoading();
        }

        if (InCallUIFeature.hasFeature("smart_auto_answering")) {
            log("onDestroy :  isSmartAnswered - " + SmartAnswerUtils.isSmartAnswered(), true);

            // Smart-answer guidance stops only when it was used, the displayed call ended and no
            // call is active.
            if (SmartAnswerUtils.isSmartAnswered() && callToDisplay != null && callToDisplay.getState() == Call.State.DISCONNECTED && !CallList.getInstance().hasActiveCall()) {
                SmartAnswerUtils.stopGuidance();
                SmartAnswerUtils.setSmartAnswered(false);
            }
        }
        InCallUtils.sendBroadcastToTGroupOn("hide");

        if(InCallUtils.isExistsSuguden() && this.mHideStatusObserver != null) {
            Log.i(this, "NTT DOCOMO : unregisterContentObserver ");
            this.mContext.getContentResolver().unregisterContentObserver(this.mHideStatusObserver);
        }

        if (InCallUIFeature.hasFeature("support_bixby")) {
            com.samsung.android.sdk.bixby.BixbyApi.getInstance().clearInterimStateListener();
        }

        // A pending app-update prompt is shown once and its flag cleared.
        if (InCallPresenter.getInstance().getIsNeedAppUpdate()) {
            PackageHelpers.showAppUpdateDialogActivity();
            InCallPresenter.getInstance().setIsNeedAppUpdate(false);
        }

        // The base class is destroyed last, after every listener and view reference is released.
        super.onDestroy();
    }

    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        Log.d(this, "onDetailsChanged... call : " + call);
        // Lets the caller-info helper decide whether the changed details need a new lookup; this
        // service is the listener it reports back to.
        SecCallerInfoUtils.refreshContactInfoCache(mPrimaryCall, call, mContactInfo, this); 
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updateCallButtons(InCallPresenter.getInstance().getInCallState());
            mSecCallPopupContainer.getJanskyPopupUI().updateJanskyinfo();
        }
    }

    /**
     * Shared countdown: a positive value counts disconnects still expected before answering.
     * Example: 2 becomes 1 on the first disconnect, then 0 on the second, which is stored as -1
     * and triggers the answer. Zero or negative values are left alone.
     */
    @Override
    public void onDisconnect(Call call) {
        Log.d(this ,"onDisconnect() " + SecCallPopupUtils.mAnswerCallAfterThisDisconnect);
        if (SecCallPopupUtils.mAnswerCallAfterThisDisconnect > 0) {
            SecCallPopupUtils.mAnswerCallAfterThisDisconnect--;
            if (SecCallPopupUtils.mAnswerCallAfterThisDisconnect == 0) {
                SecCallPopupUtils.mAnswerCallAfterThisDisconnect = -1;
                SecCallPopupUtils.onAnswer(getContext(), 0);
            }
        }
        // A running answer animation is jumped to its end when a call drops.
        if (mSecCallPopupContainer.mAnswerAnimatorSet != null && mSecCallPopupContainer.mAnswerAnimatorSet.isRunning()) {
            mSecCallPopupContainer.mAnswerAnimatorSet.end();
        }
        mSecCallPopupContainer.manageRecordInfo(false, false);
    }

    @Override
    public void onEnableStateChanged() {
    }

    @Override
    public void onHmtStateChanged(boolean enabled) {
    }

    @Override
    public void onIncomingCall(Call call) {
    }

    /**
     * An incoming call is handled exactly like any other state change.
     */
    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call call) {
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onLastForwardedNumberChange() {
    }

    /**
     * Only the call-content loader (id 1) is handled; its cursor updates the call-plus view and
     * the gradient.
     */
    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
        Log.d(this, "Calling onLoadComplete data : " + cursor, true);
        switch (loader.getId()) {
            case 1:
                Log.d(this, "onLoadFinished CALLCONTENT_LOADER :" + cursor, true);
                if (mSecCallPopupContainer != null) {
                    mSecCallPopupContainer.getCallPlusPopupUI().updateView(cursor);
                    mSecCallPopupContainer.updateGradientView();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onMute(boolean muted) {
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updateMuteButton();
        }
    }

    /**
     * A changed number restarts the contact lookup for that call.
     */
    @Override
    public void onNumberChanged(Call call) {
        Log.d(this, "onNumberChanged... call : " + call);
        startContactInfoSearch(call);
    }

    /**
     * Shared content is applied only when it belongs to the call currently displayed.
     */
    @Override
    public void onReceiveShareMessage(Uri uri, File file, Call call) {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (callToDisplay != null && call != null) {
            Log.i(this, "onReceiveShareMessage");
            if (Call.areSame(callToDisplay, call) && mSecCallPopupContainer != null) {
                mSecCallPopupContainer.onSelectAgifContents(uri, file);
            }
        }
    }

    @Override
    public void onSessionModificationStateChange(int state) {
    }

    /**
     * Replays the current state when the popup appears, so buttons and details match the live
     * call.
     */
    @Override
    protected void onShowPopup() {
        log("onShowPopup ", true);
        updateCurrentState();
    }

    @Override
    public void onSideSyncCallForwardStateChanged(boolean enabled) {
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updateSpeakerButton();
        }
    }

    @Override
    public void onSmartImageQueryComplete() {
        Log.d(this, "onSmartImageQueryComplete - popup!", true);
        mHandler.sendEmptyMessage(EVENT_UPDATE_SMART_CALL_LAYOUT);
    }

    /**
     * When both features are on, the smart-call refresh takes priority over the spam refresh.
     */
    @Override
    public void onSmartInfoQueryComplete() {
        Log.d(this, "onSmartInfoQueryComplete - popup!", true);
        if (InCallUIFeature.hasFeature("support_smart_call")) {
            mHandler.sendEmptyMessage(EVENT_UPDATE_SMART_CALL_LAYOUT);
        } else if (InCallUIFeature.hasFeature("support_spam_call")) {
            mHandler.sendEmptyMessage(EVENT_UPDATE_SPAM_CALL_LAYOUT);
        }
    }

    @Override
    public void onSmartInfoQueryStart() {
    }

    /**
     * The main update path. With no call, the popup hides unless a disconnect timeout is pending.
     * Outside INCOMING, disallowed popups hand over to the full screen. Otherwise it records the
     * call, restarts the contact lookup unless disconnected, refreshes the container, and updates
     * the wake lock, analytics and listeners.
     */
    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        log("onStateChange: " + oldState + " -> " + newState, true);
        Call callToDisplay = InCallUtils.getCallToDisplay(callList, null, false);
        if (callToDisplay == null) {
            log("call is null");
            // A pending disconnect timeout already owns the hide, so it is not done twice.
            if (!mHandler.hasMessages(EVENT_DISCONNECTED_TIMEOUT)) {
                animateForHide();
            }
            return;
        }
        if (newState != InCallPresenter.InCallState.INCOMING) {
            mHandler.removeMessages(EVENT_ANSWER_TIMEOUT);
            // The during-call setting and RTT check decide whether the popup may stay once the
            // call is no longer ringing; only an ACTIVE call opens the full screen on the way out.
            if (!isDuringCallAvailable() || (InCallUIFeature.hasFeature("ims_support_rtt") && RttController.getInstance().isRTTCall())) {
                if (!mIsFinishing) {
                    mIsFinishing = true;
                    if (callToDisplay.getState() == Call.State.ACTIVE) {
                        showInCallUI();
                        if (InCallUIFeature.hasFeature("ims_support_rtt") && RttController.getInstance().isRTTCall()) {
                            SemStatusBarManager semStatusBarManager = (SemStatusBarManager) getApplicationContext().getSystemService("sem_statusbar");
                            if (semStatusBarManager != null) {
                                semStatusBarManager.collapsePanels();
                            }
                        }
                    }
                    stopSelf();
                }
                log("During call is not available");
                return;
            }
        }
        mPrimaryCall = callToDisplay;
        boolean isDisconnected = callToDisplay.getState() == Call.State.DISCONNECTED;
        // A disconnected call keeps its last contact entry so the ended call still shows its
        // details; any other state cancels the disconnect hide and starts a fresh lookup.
        if (!isDisconnected) {
            log("onStateChange - isDisconnected is false", true);
            if (mHandler.hasMessages(EVENT_DISCONNECTED_TIMEOUT)) {
                mHandler.removeMessages(EVENT_DISCONNECTED_TIMEOUT);
            }
            mContactInfo = ContactInfoCache.buildCacheEntryFromCall(mContext, callToDisplay, callToDisplay.getState() == Call.State.INCOMING);
            startContactInfoSearch(callToDisplay);
            if (InCallUIFeature.hasFeature("ecid_enable") && mContext != null) {
                EcidClient.startEcidLookupQuery(callToDisplay, mContext, mContactInfo, mEcidListener);
            }
        }
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updatePrimaryDisplayInfo(callToDisplay, mContactInfo);
            mSecCallPopupContainer.updateCallButtons(newState);
            mSecCallPopupContainer.onStateChange(oldState, newState, callList, callToDisplay);
        }
        if (InCallUIFeature.hasFeature("ims_callplus") || InCallUIFeature.hasFeature("ims_crane")) {
            updateCallPlusInfo();
        }
        // Answering moves INCOMING to INCALL, so the waiting-call popup is no longer needed.
        if (oldState == InCallPresenter.InCallState.INCOMING && newState == InCallPresenter.InCallState.INCALL) {
            mSecCallPopupWaitingCall.dismissWaitingCallPopup();
        }
        updateWakeLockState(callToDisplay.getState());
        // Comparing with mPrevState logs each DIALING or INCOMING call once, not on every update
        // while it stays in that state.
        if (mPrevState != Call.State.DIALING && callToDisplay.getState() == Call.State.DIALING) {
            SALogging.sendSAEventLog(SALogging.getScreenId(1), SALogging.getString(R.string.Outgoing_call_type), SALogging.getNetworkType());
        }
        if (mPrevState != Call.State.INCOMING && callToDisplay.getState() == Call.State.INCOMING) {
            SALogging.sendSAEventLog(SALogging.getScreenId(1), SALogging.getString(R.string.Incoming_call_type), SALogging.getNetworkType());
        }
        // The per-call listener is added while ringing or waiting and removed by onCallChanged
        // afterwards.
        if (callToDisplay.getState() == Call.State.INCOMING || callToDisplay.getState() == Call.State.CALL_WAITING) {
            CallList.getInstance().addCallUpdateListener(callToDisplay.getId(), this);
        }
        // mPrevState is updated only after the transition checks above have read it.
        mPrevState = callToDisplay.getState();
        if (InCallUIFeature.hasFeature("smart_auto_answering")) {
            log("onStateChange :  isSmartAnswered - " + SmartAnswerUtils.isSmartAnswered(), true);
            if (SmartAnswerUtils.isSmartAnswered() && callToDisplay.getState() == Call.State.DISCONNECTED && !CallList.getInstance().hasActiveCall()) {
                SmartAnswerUtils.stopGuidance();
                SmartAnswerUtils.setSmartAnswered(false);
            }
        }
        // Once no live call is left, notification updates are no longer blocked.
        if (!callList.hasLiveCallToDisplay()) {
            log("onStateChange :  setBlockToUpdateNotification false", true);
            InCallPresenter.getInstance().setBlockToUpdateNotification(false);
        }
    }

    @Override
    public void onSupportedAudioMode(int mask) {
    }

    /**
     * Makes sure an entry exists, then replaces any queued refresh with a single new one.
     */
    @Override
    public void onUpdateCoreAppsContact() {
        if (mPrimaryCall != null) {
            if (mContactInfo == null) {
                mContactInfo = ContactInfoCache.buildCacheEntryFromCall(getContext(), mPrimaryCall, mPrimaryCall.getState() == Call.State.INCOMING);
            }
            if (mHandler.hasMessages(EVENT_UPDATE_UNKNOWN_CALL_LAYOUT)) {
                mHandler.removeMessages(EVENT_UPDATE_UNKNOWN_CALL_LAYOUT);
            }
            Message message = mHandler.obtainMessage(EVENT_UPDATE_UNKNOWN_CALL_LAYOUT);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onUpgradeToVideo(Call call) {
    }

    /**
     * Rejects the ringing call without a message. The popup hides after 400 ms only if no active
     * or held call remains to show.
     */
    void rejectCallClicked() {
        CallList instance = CallList.getInstance();
        Call incomingCall = instance.getIncomingCall();
        log("popup service : rejectCallClicked()", true);
        if (incomingCall != null) {
            TelecomAdapter.getInstance().rejectCall(incomingCall.getId(), false, null);
        }
        if (instance.getActiveOrBackgroundCall() == null) {
            mHandler.sendEmptyMessageDelayed(EVENT_ANIMATE_HIDE, EVENT_ANIMATE_HIDE_DELAY);
        }
        // Cached ecid data is cleared only when both features are on and no call is active.
        if (InCallUIFeature.hasFeature("ecid_enable") && InCallUIFeature.hasFeature("feature_att") && instance.getActiveCall() == null) {
            EcidClient.clearAllCalls();
        }
    }

    @Override
    protected void removeHeadUpNotification() {
        super.removeHeadUpNotification();
    }

    public void setAMView(boolean show) {
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.setAMView(show);
        }
    }

    public void setIsViewInflated(boolean inflated) {
        mIsViewInflated = inflated;
    }

    /**
     * Opens the full in-call screen unless it is already showing; the intent is marked as coming
     * from the popup, and a failed launch is only logged.
     */
    public void showInCallUI() {
        if (!InCallPresenter.getInstance().isShowingInCallUi()) {
            Intent inCallIntent = InCallPresenter.getInstance().getInCallIntent(false, false);
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                getContext().sendBroadcast(new Intent(ACTION_INCALL_FULL_SCREEN));
            }
            if (inCallIntent != null) {
                inCallIntent.putExtra("fromPopup", true);
                try {
                    if (DesktopModeManager.isDesktopMode()) {
                        Log.i(this, "startActivity with Bundle", true);
                        // In desktop mode the presenter's activity options are passed along with
                        // the intent.
                        startActivity(inCallIntent, InCallPresenter.getInstance().getInCallActivityOptions());
                    } else {
                        startActivity(inCallIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(this, "startActivity() failed: " + e);
                }
            }
            Log.d(LOG_TAG, "showInCallUI", true);
        }
    }

    /**
     * Unlike showInCallUI, this checks whether the activity has started rather than whether it is
     * showing, and marks the intent as coming from an answer.
     */
    void showInCallUIForAnswer() {
        if (!InCallPresenter.getInstance().isActivityStarted()) {
            Intent inCallIntent = InCallPresenter.getInstance().getInCallIntent(false, false);
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                getContext().sendBroadcast(new Intent(ACTION_INCALL_FULL_SCREEN));
            }
            if (inCallIntent != null) {
                inCallIntent.putExtra("fromPopup", true);
                inCallIntent.putExtra("fromPopupForAnswer", true);
                try {
                    if (DesktopModeManager.isDesktopMode()) {
                        Log.i(this, "startActivity with Bundle", true);
                        startActivity(inCallIntent, InCallPresenter.getInstance().getInCallActivityOptions());
                    } else {
                        startActivity(inCallIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(this, "startActivity() failed: " + e);
                }
            }
            Log.d(LOG_TAG, "showInCallUIForAnswer", true);
        }
    }

    /**
     * Opens the full screen asking for the RTT view, and collapses status bar panels when an
     * intent is available.
     */
    public void showInCallUIForRtt() {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Intent inCallIntent = InCallPresenter.getInstance().getInCallIntent(false, false);
            if (inCallIntent != null) {
                inCallIntent.putExtra("fromPopup", true);
                inCallIntent.putExtra("fromPopupForAnswer", true);
                inCallIntent.putExtra("SHOW_RTT_EXTRA", true);
                Log.d(this, "SHOW_RTT_EXTRA : has been set");
                SemStatusBarManager statusBarManager = (SemStatusBarManager) getApplicationContext().getSystemService("sem_statusbar");
                if (statusBarManager != null) {
                    statusBarManager.collapsePanels();
                }
            }
            try {
                if (DesktopModeManager.isDesktopMode()) {
                    Log.i(this, "startActivity with Bundle", true);
                    startActivity(inCallIntent, InCallPresenter.getInstance().getInCallActivityOptions());
                } else {
                    startActivity(inCallIntent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(this, "startActivity() failed: " + e);
            }
            Log.d(LOG_TAG, "showInCallUIForRtt", true);
        }
    }

    /**
     * The lookup is flagged as incoming for both ringing and waiting calls; results arrive at
     * mContactInfoCallback.
     */
    void startContactInfoSearch(Call call) {
        ContactInfoCache.getInstance(mContext).findInfo(call, call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING, mContactInfoCallback);
    }

    void toggleMute(boolean mute) {
        log("popup service : toggleMute() : " + mute);
        TelecomAdapter.getInstance().mute(mute);
    }

    public void toggleRejectMsgContent() {
        if (mSecCallPopupContainer.isShowingRejectMsgContent()) {
            mSecCallPopupContainer.toggleRejectMsgContent();
        }
    }

    /**
     * With the folder closed and no wired headset, the route is left unchanged: a toast is shown
     * and the audio buttons are redrawn so the toggle shows the real route. Otherwise route 8 is
     * requested for speaker on and 5 for off.
     */
    void toggleSpeaker(boolean speakerOn) {
        if (!InCallUtils.isFolerClosed() || SystemServiceUtils.isWiredHeadsetOn()) {
            int route;
            if (speakerOn) {
                route = 8;
            } else {
                route = 5;
            }
            log("popup service : toggleSpeaker() : " + speakerOn);
            TelecomAdapter.getInstance().setAudioRoute(route);
            return;
        }
        InCallUtils.displayToast(R.string.open_folder_for_speakeroff);
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updateAudioButtons();
        }
    }

    public void updateAnswerMemoRecordTime() {
        if (mSecCallPopupContainer != null) {
            mSecCallPopupContainer.updateAnswerMemoRecordTime();
        }
    }

    /**
     * After the popup is recreated, the current state is replayed so the new views match the call.
     */
    @Override
    protected void updateStateAfterRecreate() {
        super.updateStateAfterRecreate();
        updateCurrentState();
    }

    /**
     * Places a video call to the popup's number with the videocall extra; a null number does
     * nothing.
     */
    void videoCallClicked() {
        String number = SecCallPopupUtils.getNumber(getContext());
        if (number != null) {
            TelecomManager telecomManager = (TelecomManager) getContext().getSystemService("telecom");
            Bundle bundle = new Bundle();
            bundle.putBoolean("videocall", true);
            if (InCallUIFeature.hasFeature("support_twophone")) {
                bundle.putString("TwoPhoneDialOption", InCallUtils.isActiveTwoPhone() ? "twophone" : "onephone");
            }
            JanskyPopupUI.putJanskyExtra(bundle);
            telecomManager.placeCall(Uri.fromParts("tel", number, null), bundle);
        }
    }

    /**
     * The pending disconnect hide is cancelled so the popup is not dismissed while the new call is
     * placed.
     */
    void voiceCallClicked() {
        String number = SecCallPopupUtils.getNumber(getContext());
        if (number != null) {
            if (mHandler.hasMessages(EVENT_DISCONNECTED_TIMEOUT)) {
                mHandler.removeMessages(EVENT_DISCONNECTED_TIMEOUT);
            }
            TelecomManager telecomManager = (TelecomManager) getContext().getSystemService("telecom");
            Bundle bundle = new Bundle();
            if (InCallUIFeature.hasFeature("support_twophone")) {
                bundle.putString("TwoPhoneDialOption", InCallUtils.isActiveTwoPhone() ? "twophone" : "onephone");
            }
            JanskyPopupUI.putJanskyExtra(bundle);
            telecomManager.placeCall(Uri.fromParts("tel", number, null), bundle);
        }
    }
}
