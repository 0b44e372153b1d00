/*
 * Coordinates in-call sticker features through one lazily created instance that gathers
 * call-state, incoming-call, core-apps, smart-call, accessory and emergency-mode callbacks. It
 * forwards them to the presenter, the sticker loader and registered listeners. The constructor
 * builds the callback objects, and only when the "agif_call_service" feature is present.
 * setup()/setupListener() attach them and tearDown()/tearDownListeners() detach them. An outgoing
 * call carrying a sticker in its intent is sent through sendAgifImage, which sends "reject"
 * content to rejectWithAgif, sends other content to the displayed call, and then records it as
 * recent. Received share messages are stored per call and pushed to the subscriber presenters.
 */
package com.android.incallui.agif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.AgifPresenter;
import com.android.incallui.Call;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.agif.induceservice.AgifInduceServiceManager;
import com.android.incallui.agif.mms.AgifMMSServiceManager;
import com.android.incallui.agif.model.AgifContentInfo;
import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.subscriber.IAgifSubscriberContract;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.log.InCallUILog;
import com.android.incallui.smartcall.SmartCallController;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AgifManager {

    private static final String TAG = "AgifManager";
    /**
     * Created on the first getInstance call and kept for the process lifetime.
     */
    private static AgifManager sInstance;
    private Context mContext;
    private CallList mCallList;
    private InCallPresenter mInCallPresenter;
    private CoreAppsManager mCoreAppsManager;
    private AgifLoader mAgifLoader;
    private AgifPresenter mAgifPresenter;
    /**
     * Set through setAgifPackageName. It is copied into the next outgoing call whose intent
     * package name is empty, and cleared once that call's sticker has been sent.
     */
    private String mAgifPackageName;

    private Uri mAgifUri;
    /**
     * Reset to null whenever the in-call state becomes outgoing, pending outgoing or incoming.
     */
    private Uri mAgifRecentUri;

    /**
     * Notified of dataset and show-stickers setting changes; tearDown empties it.
     */
    private List<IAgifListener> mAgifListeners;
    private List<IAgifSubscriberContract.Presenter> mSubscriberPresenters;
    /**
     * Keyed by call; ConcurrentHashMap.put throws NullPointerException for a null key or value, so
     * callers need a non-null call and URI.
     */
    private ConcurrentHashMap<Call, Uri> mCallSendUriMap;
    /**
     * URIs from received share messages, keyed by the call they arrived on; the same null-key rule
     * applies.
     */
    private ConcurrentHashMap<Call, Uri> mCallReceiveUriMap;

    private InCallPresenter.InCallStateListener mInCallStateListener;
    private InCallPresenter.IncomingCallListener mIncomingCallListener;
    private CoreAppsManager.Listener mCoreAppsManagerListener;
    private SmartCallController.SmartCallEventListener mSmartCallEventListener;
    private BroadcastReceiver mEmergencyModeReceiver;
    private AccessoryEventHandler.AccessoryEventListener mAccessoryEventListener;

    private static final String SETTING_KEY_SHOW_CALL_STICKERS = "show_call_stickers";
    /**
     * A Handler built with no arguments binds to the current thread's Looper, so the thread that
     * first calls getInstance needs one.
     */
    private ContentObserver mShowCallStickersObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onShowCallStickersChanged();
        }
    };

    /**
     * Private so getInstance is the only way in. The settings observer is registered only under
     * the "agif_calling_service" flag, which is checked separately from the "agif_call_service"
     * flag that createListeners uses.
     */
    private AgifManager() {
        Log.i(TAG, "AgifManager: created");
        mContext = InCallApp.getInstance() ;
        mCallList = CallList.getInstance();
        mCoreAppsManager = CoreAppsManager.getInstance();
        mInCallPresenter = InCallPresenter.getInstance();
        mAgifLoader = AgifLoader.getInstance();
        mAgifListeners = new ArrayList<>();
        mSubscriberPresenters = new ArrayList<>();
        mCallSendUriMap = new ConcurrentHashMap<>();
        mCallReceiveUriMap = new ConcurrentHashMap<>();

        mAgifLoader = AgifLoader.getInstance();
        createListeners();

        if (InCallUIFeature.hasFeature("agif_calling_service")) {
            Uri uri = Settings.System.getUriFor(SETTING_KEY_SHOW_CALL_STICKERS);
            // Passing true for notifyForDescendants also reports changes to URIs below the
            // settings key.
            mContext.getContentResolver().registerContentObserver(uri, true, mShowCallStickersObserver);
        }
        AgifFeature.printAgifFeature();
    }

    /**
     * On an enable-state change, all sticker data is reloaded before the presenter refreshes, so
     * the UI redraws with current data. Share messages go to the singleton, which records them per
     * call.
     */
    private CoreAppsManager.Listener createCoreAppsManagerListener() {
        return new CoreAppsManager.Listener() {
            @Override
            public void onEnableStateChanged() {
                Log.i(TAG, "onEnableStateChanged");
                mAgifLoader.loadWholeStickerData();
                if(mAgifPresenter != null) {
                       mAgifPresenter.onUiStateChanged();
                }
            }

            @Override
            public void onReceiveShareMessage(Uri uri, File file, Call call) {
                Log.i(TAG, "onReceiveShareMessage: ");
                AgifManager.getInstance().onReceiveShareMessage(uri, file, call);
            }
        };
    }

    private BroadcastReceiver createEmergencyModeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores every other action. A missing "reason" extra reads as 0, which
                // onEmergencyModeChange ignores.
                if (intent.getAction().equals(
                        "com.samsung.intent.action.EMERGENCY_STATE_CHANGED")) {
                    int mReason = intent.getIntExtra("reason", 0);
                    Log.d(TAG, "EmergencyModeBroadcastReceiver: reason = " + mReason);
                    onEmergencyModeChange(mReason);
                }
            }
        };
    }

    private InCallPresenter.InCallStateListener createInCallStateListener() {
        return new InCallPresenter.InCallStateListener() {
            // Remembers the last outgoing call handled, because OUTGOING and PENDING_OUTGOING can
            // both arrive for one call; onOutgoingCall then runs once per distinct call.
            private Call mOutgoingCall;

            @Override
            public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
                    CallList callList) {
                // The presenter sees every transition, including those that change nothing below.
                if (mAgifPresenter != null) {
                    mAgifPresenter.onInCallStateChanged(oldState, newState, callList);
                }
                Log.i(TAG, "onStateChange: ");
                if (newState == InCallPresenter.InCallState.OUTGOING ||
                        newState == InCallPresenter.InCallState.PENDING_OUTGOING ||
                        newState == InCallPresenter.InCallState.INCOMING) {
                    mAgifRecentUri = null;
                }

                if (newState == InCallPresenter.InCallState.OUTGOING
                        || newState == InCallPresenter.InCallState.PENDING_OUTGOING) {
                    final Call call = callList.getOutgoingCall();
                    // For example, PENDING_OUTGOING then OUTGOING for call A triggers
                    // onOutgoingCall once. A later call B triggers it again because B does not
                    // equal A.
                    if (call != null && !call.equals(mOutgoingCall)) {
                        mOutgoingCall = call;
                        onOutgoingCall(call);
                    }
                }
            }
        };
    }

    private InCallPresenter.IncomingCallListener createIncomingCallListener() {
        return new InCallPresenter.IncomingCallListener() {
            @Override
            public void onIncomingCall(InCallPresenter.InCallState oldState,
                    InCallPresenter.InCallState newState, Call call) {
                // A repeat callback with an unchanged state would otherwise reload all sticker
                // data again.
                if (newState == oldState) {
                    return;
                }
                // Requires both the call and the reject service flags. The presenter is told of
                // the incoming call before the reload starts.
                if (mAgifLoader != null && InCallUIFeature.hasFeature("agif_call_service") &&
                        InCallUIFeature.hasFeature("agif_reject_service")) {
                    if(mAgifPresenter != null) {
                           mAgifPresenter.onIncomming();
                    }
                    mAgifLoader.loadWholeStickerData();
                }
            }
        };
    }

    /**
     * With "agif_call_service" absent every listener field stays null. The smart-call listener
     * also needs the smart or spam call feature, and setupListener and tearDownListeners check the
     * same pair.
     */
    private void createListeners() {
        if (InCallUIFeature.hasFeature("agif_call_service")) {
            Log.i(TAG, "createListeners: ");
            mInCallStateListener = createInCallStateListener();
            mIncomingCallListener = createIncomingCallListener();
            mCoreAppsManagerListener = createCoreAppsManagerListener();

            if (InCallUIFeature.hasFeature("support_smart_call") ||
                    InCallUIFeature.hasFeature("support_spam_call")) {
                mSmartCallEventListener = createSmartCallEventListener();
            }

            mEmergencyModeReceiver = createEmergencyModeReceiver();
            mAccessoryEventListener = getAccessoryEventListener();
        }
    }

    /**
     * Only a completed smart-info query reaches the presenter; the other two callbacks do nothing.
     */
    private SmartCallController.SmartCallEventListener createSmartCallEventListener() {
        return new SmartCallController.SmartCallEventListener() {
            @Override
            public void onSmartInfoQueryStart() {
            }

            @Override
            public void onSmartInfoQueryComplete() {
                if(mAgifPresenter != null) {
                   mAgifPresenter.onSmartInfoQueryComplete();
                }
            }

            @Override
            public void onSmartImageQueryComplete() {
            }
        };
    }

    /**
     * Only cover open/close changes act; they refresh the presenter UI.
     */
    private AccessoryEventHandler.AccessoryEventListener getAccessoryEventListener() {
        return new AccessoryEventHandler.AccessoryEventListener() {
            @Override
            public void onHmtStateChanged(boolean hmtEnabled) {
            }

            @Override
            public void onSideSyncCallForwardStateChanged(boolean enabled) {
            }

            @Override
            public void onCoverStateChanged(boolean isCoverOpen) {
                Log.i(TAG, "onCoverStateChanged: ");
                if(mAgifPresenter != null) {
                    mAgifPresenter.onUiStateChanged();
                }
            }
        };
    }

    /**
     * The synchronized recheck stops two threads that both saw null from each constructing an
     * instance.
     */
    public static AgifManager getInstance() {
        if (sInstance == null) {
            synchronized (AgifManager.class) {
                if (sInstance == null) {
                    sInstance = new AgifManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Logs the time from startTime, taken at the top of setup, to the end of this load request.
     */
    private void loadData(long startTime) {
        mAgifLoader.loadWholeStickerData();
        InCallUILog.p(TAG, "setup", startTime, System.currentTimeMillis());
    }

    /**
     * Takes a sticker picked before dialing from the call's intent. A pending package name fills
     * the call's package name only when the call has none. With both URI and package present, core
     * apps receive the URI, the content is built with category "calling", and it is sent. The
     * induce service is notified for every outgoing call, with or without a sticker.
     */
    private void onOutgoingCall(Call call) {
        Log.i(TAG, "onOutgoingCall");
        if (!TextUtils.isEmpty(mAgifPackageName) && call != null) {
            if (TextUtils.isEmpty(call.getAgifPackageNameFromIntent())) {
                call.setAgifPackageNameFromIntent(mAgifPackageName);
            }

        }

        if (call != null && call.getAgifUriFromIntent() != null
                && !TextUtils.isEmpty(call.getAgifPackageNameFromIntent())) {
            Log.i(TAG, "onOutgoingCall Intent include sticker Uri");

            CoreAppsManager.getInstance().receiveContactUri(
                    call.getAgifUriFromIntent().toString(), null);

            // The "calling" category makes sendAgifImage take the non-reject path to
            // sendCallingAgifImage.
            AgifContentInfo agifContentInfo = new AgifContentInfo()
                    .setContentUri(call.getAgifUriFromIntent())
                    .setAgifName(AgifLoader.getInstance().getAgifUniqueId(call.getAgifUriFromIntent()))
                    .setPackageName(call.getAgifPackageNameFromIntent())
                    .setCategory("calling");

            call.setIsFromDialerAgif(true);
            // Clearing the intent values and the pending name makes the check above fail on any
            // later pass, so the sticker is sent once.
            call.setAgifUriFromIntent(null);
            call.setAgifPackageNameFromIntent(null);
            mAgifPackageName = null;
            sendAgifImage(agifContentInfo);
        }

        AgifInduceServiceManager.getInstance().onOutgoingCall();
    }

    /**
     * Stores the URI before showing it, so the map holds it by the time subscribers load the
     * content.
     */
    private void onReceiveShareMessage(Uri uri, File file, Call call) {
        InCallUILog.i(TAG, "onReceveShareMessage: uri-" + uri + " file-" + file  + " call-" + call);
        mCallReceiveUriMap.put(call, uri);
        showSticker(call, uri);
    }

    private void onRejectCall() {
        AgifInduceServiceManager.getInstance().onRejectCall();
    }

    /**
     * Reads the current setting once and passes the same value to every listener.
     */
    private void onShowCallStickersChanged() {
        boolean isEnabled = InCallUISystemDB.isShowCallStickersEnabled();
        Log.d(TAG, "onShowCallStickersChanged() : " + isEnabled);
        for (IAgifListener listener : mAgifListeners) {
            listener.onShowCallStickersChanged(isEnabled);
        }
    }

    /**
     * Static, so it works without the instance; does nothing when no sticker UI exists.
     */
    public static void refreshAgifUI(){
        AgifPresenter.AgifUi agifUi = UiAdapter.getInstance().getAgifUi();
        if(agifUi != null){
            agifUi.refreshAgifPage();
        }
    }

    /**
     * Records the content URI as both current and last-sent on the displayed call, along with the
     * package. The UI is notified of the selection even when no call is displayed.
     */
    private void sendCallingAgifImage(AgifContentInfo agifContentInfo) {
        final Uri contentUri = agifContentInfo.getContentUri();
        VoiceCallAppLogging.agifScreen_selectAgif(agifContentInfo.getAgifName());

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            call.setAgifUri(contentUri);
            call.setLastSentAgifUri(contentUri);
            call.setLastSentAgifPackageName(agifContentInfo.getPackageName());
        }
        UiAdapter.getInstance().onSelectAgifContents(contentUri);
    }

    /**
     * Preconditions rejects null with NullPointerException. The list allows the same listener
     * twice, and it is then notified twice.
     */
    public void addAgifListener(IAgifListener listener) {
        Preconditions.checkNotNull(listener);
        mAgifListeners.add(listener);
    }

    /**
     * Unlike addAgifListener, null is silently ignored here.
     */
    public void addSubscriberListener(IAgifSubscriberContract.Presenter subscriberPresenter) {
        if (subscriberPresenter != null && mSubscriberPresenters != null) {
            mSubscriberPresenters.add(subscriberPresenter);
        }
    }

    public void onAgifDataSetChanged() {
        Log.d(TAG, "onNotifyAgifDatasetChanged() : ");
        for (IAgifListener listener : mAgifListeners) {
            listener.onAgifDataSetChanged();
        }
    }

    /**
     * Only reason value 5 acts, and only while a live call exists; it then reloads all sticker
     * data.
     */
    public void onEmergencyModeChange(int reason) {
        Log.d(TAG, "onEmergencyModeChange(" + reason + ")...");
        if (!InCallUIFeature.hasFeature("agif_call_service")) {
            return;
        }

        if (reason == 5) {
            CallList callList = CallList.getInstance();
            if (callList.hasLiveCall()) {
                mAgifLoader.loadWholeStickerData();
            }
        }
    }

    /**
     * With no incoming call it logs an error and returns. Otherwise the sticker message is sent
     * before telecom rejects the call, and the induce service hears of the reject last.
     */
    public void rejectWithAgif(AgifContentInfo agifContentInfo) {
        final Uri imageUri = agifContentInfo.getContentUri();
        final String resName = agifContentInfo.getAgifName();
        Call incomingCall = CallList.getInstance().getIncomingCall();

        if (incomingCall == null) {
            InCallUILog.e(TAG, "incomingCall is NULL.");
            return;
        }

        VoiceCallAppLogging.agifScreen_selectAgif(resName, incomingCall);

        AgifMMSServiceManager.getInstance().sendRejectWithAgifMessage(imageUri, incomingCall);

        TelecomAdapter.getInstance().rejectCall(incomingCall.getId(), false, null);

        onRejectCall();
    }

    public void removeAgifListener(IAgifListener listener) {
        if (listener != null) {
            mAgifListeners.remove(listener);
        }
    }

    public void removeSubscriberListener(IAgifSubscriberContract.Presenter subscriberPresenter) {
        if (subscriberPresenter != null && mSubscriberPresenters != null) {
            mSubscriberPresenters.remove(subscriberPresenter);
        }
    }

    public void selectAgifPage(int tabIndex) {
        if(mAgifPresenter != null) {
           mAgifPresenter.selectAgifPage(tabIndex);
        }
    }

    /**
     * Clears any image file on the displayed call before routing by category. A null argument does
     * nothing. The recent-sticker record happens on both paths, even when rejectWithAgif returned
     * early for lack of an incoming call.
     */
    public void sendAgifImage(AgifContentInfo agifContentInfo) {
        if (agifContentInfo != null) {
            Log.d(TAG, "sendAgifImage agifContentInfo:" + agifContentInfo);
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if(call != null){
                call.setAgifImageFile(null);
            }

            String category = agifContentInfo.getCategory();
            if ("reject".equals(category)) {
                rejectWithAgif(agifContentInfo);
            } else {
                sendCallingAgifImage(agifContentInfo);
            }

            RecentStickerManager recentStickerManager = RecentStickerManager.getInstance();
            recentStickerManager.onNewRecentSticker(agifContentInfo);
        }
    }

    /**
     * Only records the URI against the displayed call; both must be non-null for the map.
     */
    public void sendShareMessage(AgifContentInfo agifContentInfo) {
        Call call = InCallUtils.getCallToDisplay();
        Uri uri = agifContentInfo.getContentUri();
        mCallSendUriMap.put(call, uri);
    }

    public void setAgifPackageName(String agifPackageName) {
        Log.d(TAG, "setAgifPackageName packageName:" + agifPackageName);
        mAgifPackageName = agifPackageName;
    }

    /**
     * May be set to null. Every callback that uses the presenter checks it first.
     */
    public void setPresenter(AgifPresenter mAgifPresenter) {
        this.mAgifPresenter = mAgifPresenter;
    }

    /**
     * Attaches listeners, then sets up the order, recommend and recent sticker managers, then
     * loads all sticker data and logs the elapsed setup time.
     */
    public void setup() {
        long startTime = System.currentTimeMillis();

        setupListener();

        StickerOrderManager stickerOrderManager = StickerOrderManager.getInstance();
        stickerOrderManager.setup();

        RecommendStickerManager recommendStickerManager = RecommendStickerManager.getInstance();
        recommendStickerManager.setup();

        RecentStickerManager recentStickerManager = RecentStickerManager.getInstance();
        recentStickerManager.setup();

        loadData(startTime);
    }

    /**
     * Registers each listener created in the constructor. The emergency receiver is registered on
     * the application context, and tearDownListeners unregisters it.
     */
    public void setupListener() {
        Log.i(TAG, "setupListener");
        mInCallPresenter.addListener(mInCallStateListener);
        mInCallPresenter.addIncomingCallListener(mIncomingCallListener);
        mCoreAppsManager.addListener(mCoreAppsManagerListener);
        mContext.registerReceiver(mEmergencyModeReceiver, new IntentFilter(
                "com.samsung.intent.action.EMERGENCY_STATE_CHANGED"));
        AccessoryEventHandler.getInstance().addListener(mAccessoryEventListener);
        if (InCallUIFeature.hasFeature("support_smart_call") ||
                InCallUIFeature.hasFeature("support_spam_call")) {
            SmartCallController.getInstance().addListener(mSmartCallEventListener);
        }
    }

    /**
     * Every registered subscriber presenter loads the same URI.
     */
    public void showSticker(Call call, Uri uri) {
        Log.d(TAG, "loadStickerContent() : uri-" + uri);

        for (IAgifSubscriberContract.Presenter subscriberPresenter : mSubscriberPresenters) {
            subscriberPresenter.loadStickerContent(uri);
        }
    }

    /**
     * Tears down the three sticker managers in setup order, empties the listener list and then
     * detaches the callbacks. Subscriber presenters stay registered.
     */
    public void tearDown() {
        StickerOrderManager stickerOrderManager = StickerOrderManager.getInstance();
        stickerOrderManager.tearDown();

        RecommendStickerManager recommendStickerManager = RecommendStickerManager.getInstance();
        recommendStickerManager.tearDown();

        RecentStickerManager recentStickerManager = RecentStickerManager.getInstance();
        recentStickerManager.tearDown();

        mAgifListeners.clear();

        tearDownListeners();
    }

    public void tearDownListeners() {
        mInCallPresenter.removeListener(mInCallStateListener);
        mInCallPresenter.removeIncomingCallListener(mIncomingCallListener);
        mCoreAppsManager.removeListener(mCoreAppsManagerListener);
        if (InCallUIFeature.hasFeature("support_smart_call") ||
                InCallUIFeature.hasFeature("support_spam_call")) {
            SmartCallController.getInstance().removeListener(mSmartCallEventListener);
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it lets the accessory listener removal below still run.
        try {
            mContext.unregisterReceiver(mEmergencyModeReceiver);
        } catch (Exception ex) {
            Log.e(TAG, "tearDownListeners: exception occurred", ex);
        }
        AccessoryEventHandler.getInstance().removeListener(mAccessoryEventListener);
    }

    /**
     * Posts to the main looper so callers on any thread reach the UI on the main thread. Listeners
     * hear of the dataset change before the page refreshes.
     */
    public void updateAGifUI() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "updateAGifUI");
                onAgifDataSetChanged();
                refreshAgifUI();
            }
        });
    }

    /**
     * Passes the current show-stickers setting to the call card, which decides whether to show the
     * sticker container; nothing happens without a call card.
     */
    public void updateInCallUI() {
        CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();
        if (callCardUi != null) {
            callCardUi.updateAgifContainer(InCallUISystemDB.isShowCallStickersEnabled());
        }
    }
}
