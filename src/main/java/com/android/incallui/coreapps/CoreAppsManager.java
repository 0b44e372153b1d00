/*
 * Tracks, per call, whether the other party can exchange animated call stickers, and exchanges
 * those sticker messages through an enhanced-features SDK. A singleton holds account registration
 * state, a per-call capability map and a queue of UI listeners. checkOpponentState either starts
 * registration or checks capability; confirmations are posted to the main-looper handler, which
 * calls changeEnableState and notifies listeners. Outgoing messages go through sendMessage, which
 * builds a share request. Incoming pushes enter receiveMessage, resolve to a local content URI or
 * a download, and reach listeners through notifyMessageWithSound. init runs once at creation, and
 * initWithFirstCall must run before any per-call method because it creates the capability map.
 */
package com.android.incallui.coreapps;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.incallui.AgifPresenter;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.coreapps.data.AgifLatestInfo;
import com.android.incallui.coreapps.data.AgifShareMessage;
import com.android.incallui.coreapps.eftools.PermissionUtils;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.samsung.android.provider.agifcallprovider.util.AgifCallUtils;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetProfileAndCapabilityListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.AppSerivceIDDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GetProfileAndCapabilityResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountDeAuthResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRecipientData;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareMessagePushStatus;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide coordinator; all shared state lives in instance fields of the single instance
 * returned by getInstance.
 */
public class CoreAppsManager {

    public static final String LOG_HEADER = "Agifflow-";
    static final String LOG_TAG = LOG_HEADER + "CoreAppsManager";
    public static final String REGISTRATION_TYPE_REGISTER = "registartion_type_register";
    public static final String REGISTRATION_TYPE_DEREGISTER = "registartion_type_deregister";
    /**
     * Lazily created by getInstance under the class lock and never reset, so init runs at most
     * once per process.
     */
    static CoreAppsManager sInstance = null;

    private final int MESSAGE_CHANGE_ENABLE_STATE = 1;
    private final int MESSAGE_SEND_AGIF_IMAGE = 100;
    /**
     * Delay in milliseconds before a queued sticker is sent while a redial is in progress;
     * sendUriMessage re-posts with this delay.
     */
    private final int MESSAGE_SEND_AGIF_IMAGE_DELAY = 3000;
    private Context mContext = null;

    /**
     * false means a capability check has started for the call id, true means the other party was
     * confirmed. The map is created in initWithFirstCall and replaced in clear, so it holds only
     * calls since the last reset.
     */
    private HashMap<String/*call id*/, Boolean/*enabled*/> mEnableList;
    /**
     * Keyed by the other party's number and read by getLatestUrl; initWithFirstCall replaces it
     * with a new map.
     */
    private HashMap<String/*Agif Number*/, AgifLatestInfo> mLatestInfo;

    /**
     * A permission counts as checked only when its key maps to true; entries are only ever added
     * as true.
     */
    private HashMap<String/*permssion*/, Boolean/*checked*/> mPermissionList;
    /**
     * Holds at most one notification-sound player; playMediaSound releases any earlier one before
     * creating another.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Concurrent-map-backed sets, so listeners can be added or removed while a notify loop
     * iterates without ConcurrentModificationException.
     */
    private final Set<Listener> mListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<Listener, Boolean>(8, 0.9f, 1));
    private final Set<RegistrationListener> mRegistrationListeners = Collections
            .newSetFromMap(new ConcurrentHashMap<RegistrationListener, Boolean>(8, 0.9f, 1));

    private Uri mContactUri = null;
    /**
     * Set by receiveContactUri and used at most once: changeMessageIfNeeded copies it into an
     * ack-type message and nulls it, and any non-ack message also nulls it.
     */
    private Uri mContactUriforSend = null;
    private boolean mIsRegistered = false;
    /**
     * Counts failed registration attempts; checkOpponentState resets it to 0 before each
     * tryRegister from that path.
     */
    private int mRegisterReapeatCount = 0;
    /**
     * Guards tryRegister against starting a second registration before onSuccessRegister or
     * onFailRegister clears it.
     */
    private boolean isRegisterRunning = false;
    private boolean isDeregisterRunning = false;
    /**
     * Set when a sticker with an image arrives for a number with no matching call; a later
     * confirmation can then trigger an ask message, after which changeEnableState clears it.
     */
    private boolean mIsNeedToSendAskMessage = false;

    /**
     * Cached status: -1 means not yet read, 1 makes isProfileSharingServiceOn true, 0 makes
     * isProfileSharingServiceOff true, and any other value makes both false.
     */
    private int mProfileSharingStatus = -1;

    public interface Listener {
        void onEnableStateChanged();
        void onReceiveShareMessage(Uri uri, File gifImageFile, Call call);
    }

    public interface RegistrationListener {
        void onSuccess(String type,
                EnhancedAccountResponseInfo response);
        void onError(String type, EnhancedAccountErrorResponse errorResponse);
    }

    /**
     * Receives the asynchronous server capability answer for one call id; the id is kept so a
     * match can be posted back as an enable-state change.
     */
    public class ProfileCapabilityListener implements GetProfileAndCapabilityListener {
        String mCallId;

        public ProfileCapabilityListener(String callId) {
            this.mCallId = callId;
        }

        @Override
        public void onError(ProfileErrorResponse profileErrorResponse) {
            Log.i(LOG_TAG, "GetProfileAndCapabilityListener onError : "
                    + profileErrorResponse.getErrorCode() + " " + profileErrorResponse.getErrorMessage(),
                    true);
        }

        @Override
        public void onSuccess(GetProfileAndCapabilityResponse getProfileAndCapabilityResponse) {
            Log.i(LOG_TAG, "GetProfileAndCapabilityListener onSuccess",
                    true);
            List<AppSerivceIDDetails> appSerivceIdDetails = getProfileAndCapabilityResponse
                    .getAppList();
            // Each app entry whose id equals the controller's app id posts a message; repeated
            // matches are harmless because changeEnableState acts only while the call's entry is
            // still false.
            if (appSerivceIdDetails != null) {
                for (AppSerivceIDDetails appSerivceIDDetails : appSerivceIdDetails) {
                    if (appSerivceIDDetails.getAppid().equals(EFController.APP_ID)) {
                        Log.i(LOG_TAG,
                                "GetProfileAndCapabilityListener matched app_id",
                                true);
                        sendChangeEnableStateMessage(mCallId);
                    }
                }
            }
        }
    }

    /**
     * Shared callback for every outgoing share request: success only logs each recipient's push
     * status, while failure shows a toast and cancels any sent-sticker toast.
     */
    private final ShareListener mMessageShareListener = new ShareListener() {
        @Override
        public void onSuccess(ShareResponse shareResponse) {

            List<ShareMessagePushStatus> lists = shareResponse.getPushStatusList();
            for (ShareMessagePushStatus status : lists) {
                Log.i(LOG_TAG, "needToSms = " + status.isNeedToSms()
                        + ", m = " + AgifFlowUtils.toLogSafePhoneNumberforAgif(status.getReceiverMsisdn())
                        + ", pushable = " + status.isPushable()
                        + ", pushFailedReason = " + status.getPushFailedReason(),
                        true);
            }
        }

        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            Log.i(LOG_TAG, "onError - " + errorResponse.getErrorMessage(),
                    true);
            final String toastMessage =
                    mContext.getResources().getString(R.string.agif_sent_fail_message);
            Log.i(LOG_TAG, "mMessageShareListener - toast meesage = " + toastMessage,
                    true);
            // mContext is the application context, so it is wrapped in a device-default light
            // theme before showing the toast.
            Toast.makeText(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light),
                    toastMessage, Toast.LENGTH_SHORT).show();
            AgifPresenter.AgifUi agifUi = UiAdapter.getInstance().getAgifUi();
            // The sticker-toast cancel applies only when the calling-service feature is on and a
            // sticker UI is currently attached.
            if (InCallUIFeature.hasFeature("agif_calling_service")) {
                if (agifUi != null) {
                    agifUi.cancelSentStickerToast();
                }
            }
        }
    };

    /**
     * Download callback for one incoming sticker; the call id is resolved again on completion
     * because the call may have ended while the file was downloading.
     */
    public class AgifDownloadListener implements DownloadListener {
        String mCallId;

        public AgifDownloadListener(String callId, long downloadStartTime) {
            this.mCallId = callId;
        }

        @Override
        public void updateStatus(String packageId, int result) {
            // Result 4 is treated as a finished download, result 5 is logged as a failure, and
            // every other status is ignored.
            if (result == 4) {
                Log.i(LOG_TAG, "packageID = " + packageId,
                        true);

                if (EFController.getEnhancedShop() != null) {
                    File file = EFController.getEnhancedShop().getFile(
                            EFController.SHOP_CONTENT_TYPE, packageId);
                    if (file != null) {
                        Log.i(LOG_TAG, "downloadListener - " + file.getName(),
                                true);
                        // A finished download for a call that is no longer in the call list is
                        // dropped without notifying anyone.
                        Call call = CallList.getInstance().getCallById(mCallId);
                        if (call == null) {
                            Log.i(LOG_TAG, "downloadListener - call = null",
                                    true);
                            return;
                        }
                        // Passing the file with a null URI makes notifyMessageWithSound store a
                        // dummy URI on the call and hand the file to listeners.
                        notifyMessageWithSound(null, call, file);
                        return;
                    }
                }

                // Reached when the shop object is missing or returns no file for the package id.
                Log.i(LOG_TAG,
                        "File(" + packageId + ") downloaded, but failed to access",
                        true);
            } else if (result == 5) {
                Log.i(LOG_TAG, "DownloadListener.STATUS_FAILED",
                        true);
            }
        }

        @Override
        public void onProgress(String progressId, int progressType) {
        }

        @Override
        public void onDownloadCancel(String progressId) {
            Log.i(LOG_TAG, "onDownloadCancel   id = " + progressId,
                    true);
        }
    }

    /**
     * The first call builds the instance and runs init inside the same synchronized block, so no
     * caller sees an uninitialised instance.
     */
    public static synchronized CoreAppsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CoreAppsManager();
            sInstance.init();
        }
        return sInstance;
    }

    CoreAppsManager() {
        Log.i(LOG_TAG, "CoreAppsManager created",
                true);
    }

    /**
     * Returns the live map, not a copy; after initWithFirstCall replaces it, an old reference no
     * longer sees new entries.
     */
    public HashMap<String, AgifLatestInfo> getLatestInfoMap() {
        return mLatestInfo;
    }

    /**
     * Looks up the call's contact entry by call id and returns the URL stored for that entry's
     * number, or null when the number has no latest info.
     */
    public String getLatestUrl(Call call) {
        String loggingid = call.getId();
        ContactInfoCache cic = ContactInfoCache.getInstance(mContext);
        ContactCacheEntry entry = cic.getInfo(loggingid);

        String value = null;
        if (mLatestInfo.containsKey(entry.agifNumber)) {
            value = mLatestInfo.get(entry.agifNumber).getUrl();
        }
        return value;
    }

    /**
     * Calls onSuccess on every registered listener with the operation type, so one listener serves
     * both register and deregister results.
     */
    private void notifyRegistrationSucess(String type,
            EnhancedAccountResponseInfo response) {
        Log.i(LOG_TAG,
                "notifyRegistrationSucess type : " + type,
                true);

        for (RegistrationListener listener : mRegistrationListeners) {
            listener.onSuccess(type, response);
        }
    }

    /**
     * Mirrors notifyRegistrationSucess for failures, passing the type through unchanged.
     */
    private void notifyRegistrationError(String type,
            EnhancedAccountErrorResponse errorResponse) {
        Log.i(LOG_TAG,
                "notifyRegistrationError type : " + type,
                true);

        for (RegistrationListener listener : mRegistrationListeners) {
            listener.onError(type, errorResponse);
        }
    }

    public void addCheckedPermission(String permission) {
        mPermissionList.put(permission, true);
    }

    /**
     * Both checks are needed: an absent key yields null, and unboxing that for the comparison
     * would throw.
     */
    public boolean isCheckedPermission(String permission) {
        return mPermissionList.containsKey(permission) == true
                && mPermissionList.get(permission) == true;
    }

    public void addCheckedPermissions(String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            addCheckedPermission(permissions[i]);
        }
    }

    /**
     * A null array yields false and an empty array yields true; for example, {A, B} with only A
     * checked stops at B and returns false.
     */
    public boolean isCheckedPermissions(String[] permissions) {
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (isCheckedPermission(permissions[i]) == false) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void addListener(Listener listener) {
        Log.i(LOG_TAG, "addListener",
                true);

        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        Log.i(LOG_TAG, "removeListener",
                true);

        // A null listener is ignored on removal; addListener has no such check.
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void addRegistrationListener(RegistrationListener listener) {
        Log.i(LOG_TAG, "addRegistrationListener",
                true);
        mRegistrationListeners.add(listener);
    }

    public void removeRegistrationListener(RegistrationListener listener) {
        Log.i(LOG_TAG, "removeRegistrationListener",
                true);
        if (mRegistrationListeners != null) {
            mRegistrationListeners.remove(listener);
        }
    }

    /**
     * Most recently set handler; a new call to setPermissionHandler replaces it and the old one
     * receives nothing further.
     */
    PermissionUtils.PermissionHandler mLatestPermissionHandler = null;

    public void setPermissionHandler(PermissionUtils.PermissionHandler permissionHandler) {
        mLatestPermissionHandler = permissionHandler;
    }

    /**
     * The status value is used directly as the message's what code, and it is dropped when no
     * handler was set.
     */
    public void sendPermissionStatus(int permissionStatus) {
        if (mLatestPermissionHandler != null) {
            mLatestPermissionHandler.sendEmptyMessage(permissionStatus);
        }
    }

    /**
     * Three outcomes: if the service is not enabled, a fresh registration is attempted and no
     * capability check runs; if the call was already confirmed, nothing happens; otherwise the
     * call is marked pending and checked.
     */
    public void checkOpponentState(String callId) {
        Log.i(LOG_TAG, "checkOpponentState() callID : " + callId,
                true);
        if (isAgifEnabled() == false) {
            mRegisterReapeatCount = 0;
            tryRegister(false);
        } else if (mEnableList.containsKey(callId) && mEnableList.get(callId) == true) {
            Log.i(LOG_TAG,
                    "checkOpponentState() - this is already checked id",
                    true);
        } else {
            // Must precede checkCapability, which proceeds only for ids whose entry is present and
            // false.
            mEnableList.put(callId, false);
            checkCapability(callId);
        }
    }

    /**
     * Confirms capability either synchronously, from a profile query or a locally stored profile
     * for saved contacts, or asynchronously from the server for unsaved numbers; each success
     * posts MESSAGE_CHANGE_ENABLE_STATE rather than changing state directly.
     */
    private void checkCapability(String callId) {
        Log.i(LOG_TAG, "checkCapability()",
                true);
        if (mEnableList.containsKey(callId) && mEnableList.get(callId) == false) {
            ContactCacheEntry entry = ContactInfoCache.getInstance(mContext).getInfo(callId);
            if (entry == null) {
                Log.i(LOG_TAG, "checkCapability() - entry is null",
                        true);
            } else if (TextUtils.isEmpty(entry.agifNumber)) {
                Log.i(LOG_TAG, "checkCapability() - agifNumber is null",
                        true);
            } else {
                Log.i(LOG_TAG,
                        "checkCapability() - contactExists : " + entry.contactExists
                                + ", call id : " + callId,
                        true);
                String agifNumber = entry.agifNumber;
                // With the agent installed the saved-contact check queries its
                // profile-and-capability API; without it a local profile lookup is used, and both
                // paths prefix the number with a plus sign first.
                if (SemsManager.isAgentInstalled()) {
                    if (entry.contactExists) {
                        String changedNum = getNumberToQuery(agifNumber);
                        if (SemsManager.getInstance().getProfileAndCapability(changedNum)) {
                            sendChangeEnableStateMessage(callId);
                        }
                    } else {
                        // The server query is keyed by country code and number, and its answer
                        // arrives later in a ProfileCapabilityListener bound to this call id.
                        EFController.getCapabilityfromEFServer(entry.countryCode,
                                entry.agifNumber,
                                new ProfileCapabilityListener(callId));
                    }
                } else {
                    if (entry.contactExists) {
                        String changedNum = getNumberToQuery(agifNumber);
                        if (AgifCallUtils.hasCoreAppsProfile(changedNum)) {
                            sendChangeEnableStateMessage(callId);
                        }
                    } else {
                        EFController.getCapabilityfromEFServer(entry.countryCode,
                                entry.agifNumber,
                                new ProfileCapabilityListener(callId));
                    }
                }
            }
        }
    }

    /**
     * Posting to the main-looper handler moves the state change onto the main thread, whichever
     * thread confirmed capability, and serialises it with other handler work.
     */
    private void sendChangeEnableStateMessage(String callId) {
        Message message = Message.obtain();
        message.what = MESSAGE_CHANGE_ENABLE_STATE;
        message.obj = callId;
        mHandler.sendMessage(message);
    }

    /**
     * Promotes a pending call to enabled, updates its contact entry, notifies listeners and may
     * send an ask message to the other party.
     */
    private void changeEnableState(String callId) {
        Log.i(LOG_TAG, "changeEnableState - callId = " + callId,
                true);

        // The false-to-true transition happens at most once per call id, and only while the
        // service is still registered and enabled.
        if (mEnableList.containsKey(callId) && mEnableList.get(callId) == false
                && isAgifEnabled()) {
            mEnableList.put(callId, true);

            ContactCacheEntry entry = ContactInfoCache.getInstance(mContext).getInfo(callId);
            if (entry != null) {
                int outgoinCount = AgifCallServiceUtils.getOutgoingAgifCallCount();
                // The outgoing counter is only advanced while below 10, so it is capped there; at
                // 9 it is advanced once more, and at 10 it is left as is.
                if (outgoinCount < 10) {
                    AgifCallServiceUtils.setOutgoingAgifCallCount();
                }
                entry.isEnableAgif = true;
                notifyEnableStateChanged();
                VoiceCallAppLogging.agifScreen_agifAvailable();
                // The ask message goes to the call looked up by id, and the pending-ask flag is
                // cleared after it is sent, whichever condition made it necessary.
                if (isNeedToSendAskMessage(entry)) {
                    sendMessage(CallList.getInstance().getCallById(callId), "check_opponent_ask");
                    mIsNeedToSendAskMessage = false;
                }
            }
        }
    }

    private void notifyEnableStateChanged() {
        Log.i(LOG_TAG, "notifyEnableStateChanged",
                true);

        for (Listener listener : mListeners) {
            listener.onEnableStateChanged();
        }
    }

    /**
     * Sends to the call chosen for display; when there is none, the overload below logs and
     * returns.
     */
    public void sendMessage(String message) {
        Call call =
                InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        sendMessage(call, message);
    }

    /**
     * Returns true when the entry already has a sent-sticker URL, when a contact URI is waiting to
     * be sent, or when an earlier sticker arrived with no call; a null entry returns false.
     */
    private boolean isNeedToSendAskMessage(ContactCacheEntry entry) {
        boolean isNeedToSend = false;

        if (entry == null) {
            return false;
        }

        if (entry.recentSendingUrl != null && !Uri.EMPTY.equals(entry.recentSendingUrl)) {
            isNeedToSend = true;
        } else if (mContactUriforSend != null) {
            isNeedToSend = true;
        } else {
            if (mIsNeedToSendAskMessage) {
                isNeedToSend = true;
            }
        }
        return isNeedToSend;
    }

    /**
     * Builds and sends a share message for the call's contact; it silently does nothing when the
     * service is disabled, the entry or its numbers are missing, or no share object exists.
     */
    public void sendMessage(Call call, String message) {
        if (call == null || message == null) {
            Log.i(LOG_TAG, "sendMessage - call or message = null",
                    true);
            return;
        }
        // While a redial sticker call is still dialing, sends are skipped; sendUriMessage re-posts
        // sticker sends in that case instead.
        if (isAgifEnabled()
                && (call.getState() != Call.State.DIALING || !CallList.getInstance()
                        .isRedialAgifCall())) {
            ContactInfoCache cic = ContactInfoCache.getInstance(mContext);
            ContactCacheEntry entry = cic.getInfo(call.getId());
            Log.i(LOG_TAG, "callid : " + call.getId() + ", message : " + message,
                    true);

            if (entry == null) {

                Log.i(LOG_TAG, "sendMessage - entry is null",
                        true);
            } else if (entry.countryCode == -1 || entry.nationalNumber == -1) {

                Log.i(LOG_TAG, "sendMessage - there are no countryCode or nationalNumber",
                        true);
            } else {

                // Type 0 builds an outgoing message from the text; receiveMessage uses type 1 to
                // parse incoming text.
                AgifShareMessage agifMessage =
                        new AgifShareMessage(0, message,
                                entry.agifNumber);

                // Must run before makeMessageShareRequest, because the request serialises the
                // message text once and later changes to the object would not be sent.
                changeMessageIfNeeded(agifMessage, entry);
                MessageShareRequest messageShareRequest = makeMessageShareRequest(entry,
                        agifMessage);

                if (EFController.getEnhancedShare() != null) {

                    EFController.getEnhancedShare().shareMessage(messageShareRequest,
                            mMessageShareListener);
                }
            }
        }
    }

    /**
     * For ack-type messages, attaches the sticker URL: the entry's saved URL when it has one,
     * otherwise the pending contact URI, which is then saved into the entry and consumed. Any
     * other message type discards the pending URI.
     */
    private void changeMessageIfNeeded(AgifShareMessage agifMessage, ContactCacheEntry entry) {
        if (agifMessage.isAckType()) {
            if (entry.recentSendingUrl == null || Uri.EMPTY.equals(entry.recentSendingUrl)) {
                if (mContactUriforSend != null) {
                    Log.i(LOG_TAG, "changeMessageIfNeeded - isAckType - mContactUriforSend"
                            + " : " + mContactUriforSend, true);
                    // Saving the URI into the entry lets later ack messages for the same call
                    // reuse it after the one-shot field is cleared.
                    entry.recentSendingUrl = mContactUriforSend;
                    agifMessage.setImgUrl(mContactUriforSend);
                    mContactUriforSend = null;
                }
            } else {
                Log.i(LOG_TAG, "changeMessageIfNeeded - entry.recentSendingUrl is not null"
                        + " url : " + entry.recentSendingUrl, true);
                agifMessage.setImgUrl(entry.recentSendingUrl);
            }
        } else {
            if (mContactUriforSend != null) {
                Log.i(LOG_TAG, "changeMessageIfNeeded - normalType - mContactUriforSend change"
                        + " null", true);
                mContactUriforSend = null;
            }
        }
    }

    /**
     * Builds a request with exactly one recipient, whose numbers are turned into strings by
     * concatenation; for example, country code 1 and national number 5550100 become "1" and
     * "5550100". Priority is always set to high.
     */
    private MessageShareRequest makeMessageShareRequest(ContactCacheEntry entry,
            AgifShareMessage agifMessage) {
        ArrayList<MessageShareRecipientData> messageShareRecipientDatas =
                new ArrayList<MessageShareRecipientData>();
        MessageShareRecipientData messageShareRecipientData = new MessageShareRecipientData(""
                + entry.countryCode, "" + entry.nationalNumber);
        messageShareRecipientDatas.add(messageShareRecipientData);

        MessageShareRequest messageShareRequest = new MessageShareRequest();
        messageShareRequest.setMessage(agifMessage.makeSendMessage());
        Log.i(LOG_TAG, "makeMessageShareRequest - full msg : " + agifMessage.makeSendMessage(),
                true);
        messageShareRequest.setRecipientList(messageShareRecipientDatas);
        messageShareRequest.setGcmPriority(GcmType.HIGH);
        return messageShareRequest;
    }

    /**
     * Requires both the feature flag and a registered account; most send, receive and capability
     * paths stop early when this is false.
     */
    public boolean isAgifEnabled() {
        return isAgifFeatureEnabled() && isRegistered();
    }

    // Check Agif enable state with a number which has a call.
    public boolean isAgifEnabledWithOpponent(Call call) {
        boolean isEnabled = false;
        if (call != null) {
            ContactInfoCache cic = ContactInfoCache.getInstance(mContext);
            ContactCacheEntry entry = cic.getInfo(call.getId());
            if (entry != null) {
                // Reads the flag that changeEnableState sets on the contact entry, so it stays
                // false until capability is confirmed for the call.
                isEnabled = entry.isEnableAgif;
            }
        }
        return isEnabled;
    }

    /**
     * Runs once from getInstance: it sets the application context, initialises the SDK, creates
     * the permission and latest-info maps, and seeds the registration flag from the account when
     * an account object exists.
     */
    public void init() {
        Log.i(LOG_TAG,
                "init()... "
                        + "agifFeature enable state = " + isAgifFeatureEnabled() + " 1.0.0",
                true);

        mContext = InCallApp.getInstance().getApplicationContext();
        EFController.initEnhancedFeatures();

        mPermissionList = new HashMap<String, Boolean>();
        mLatestInfo = new HashMap<String, AgifLatestInfo>();

        // Called only so that the manager singleton is created during init.
        SemsManager.getInstance();
        if (EFController.getEnhancedAccount() != null) {
            setIsRegistered(EFController.getEnhancedAccount().isRegistered());
            EFController.getEnhancedAccount().addAuthListener(new EnhancedAccountAuthListener() {

                @Override
                public void onDeAuth(EnhancedAccountDeAuthResponse enhancedAccountDeAuthResponse) {
                    Log.i(LOG_TAG, "onCreate() - onDeAuth",
                            true);
                }
            });
        }
    }

    /**
     * The first call reads and caches the status; later calls reuse it until
     * resetProfileSharingStatus sets it back to -1.
     */
    public boolean isProfileSharingServiceOn() {
        if (mProfileSharingStatus == -1) {
            mProfileSharingStatus = AgifFlowUtils.getProfilSharingServiceStatus();
        }
        if (mProfileSharingStatus != 1) {

            return false;
        }
        return true;
    }

    /**
     * Shares the cached status with isProfileSharingServiceOn, so a value other than 0 or 1 makes
     * both methods return false.
     */
    public boolean isProfileSharingServiceOff() {
        if (mProfileSharingStatus == -1) {
            mProfileSharingStatus = AgifFlowUtils.getProfilSharingServiceStatus();
        }
        if (mProfileSharingStatus != 0) {
            return false;
        }
        return true;
    }

    public void resetProfileSharingStatus() {
        mProfileSharingStatus = -1;
    }

    /**
     * Resets per-call state at the start of a call session, re-reads registration from the account
     * and status from settings, then deregisters when the app is not the default dialer, when that
     * check applies, or when the stored enable state is -2.
     */
    public void initWithFirstCall() {
        Log.i(LOG_TAG, "initWithFirstCall()...",
                true);

        mEnableList = new HashMap<String, Boolean>();
        mLatestInfo = new HashMap<String, AgifLatestInfo>();
        // Cleared first so that, without an account object, the flag stays false instead of
        // keeping a value from an earlier session.
        mIsRegistered = false;
        resetProfileSharingStatus();

        if (EFController.getEnhancedAccount() != null) {
            setIsRegistered(EFController.getEnhancedAccount().isRegistered());
            EFController.getEnhancedAccount().addAuthListener(new EnhancedAccountAuthListener() {

                @Override
                public void onDeAuth(EnhancedAccountDeAuthResponse enhancedAccountDeAuthResponse) {
                    Log.i(LOG_TAG, "onCreate() - onDeAuth",
                            true);
                }
            });
        }
        if (isRegistered()) {
            //default dailer check
            if (AgifFlowUtils.isNeedCheckDefaultDialer() && !AgifFlowUtils.isDefaultDialer(mContext)) {
                Log.i(LOG_TAG, "default dialer is changed",
                        true);
                tryDeregister();
            }
            if (EFController.getAgifEnableState(mContext) == -2) {
                tryDeregister();
            }
        }
    }

    /**
     * Ends a session: clears latest info, resets the start time and sent URL of every tracked
     * call's entry, syncs the stored enable state, then replaces the capability map and drops any
     * pending contact URI.
     */
    public void clear() {
        Log.i(LOG_TAG, "clear()...",
                true);
        if (mLatestInfo != null) {
            mLatestInfo.clear();
        }

        for (String callID : mEnableList.keySet()) {
            ContactCacheEntry entry = ContactInfoCache.getInstance(mContext).getInfo(callID);
            if (entry != null) {
                entry.agifStartTime = -1;
                entry.recentSendingUrl = null;
            }
        }
        // Runs before the map is replaced, but it depends only on registration state and not on
        // the map.
        syncAgifEnableState();
        mEnableList = new HashMap<String, Boolean>();
        mContactUriforSend = null;
    }

    /**
     * Clears the running flag, marks the account registered, and immediately checks the displayed
     * call so its sticker state can turn on without another trigger.
     */
    public void onSuccessRegister(EnhancedAccountResponseInfo response) {
        Log.i(LOG_TAG, "onSuccessRegister()",
                true);
        isRegisterRunning = false;
        setIsRegistered(true);
        Call call =
                InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            checkOpponentState(call.getId());
        }
        notifyRegistrationSucess(REGISTRATION_TYPE_REGISTER, response);
    }

    /**
     * Clears the running flag so later tryRegister calls can start again, counts the failure and
     * reports it to registration listeners.
     */
    public void onFailRegister(EnhancedAccountErrorResponse errorResponse) {
        Log.i(LOG_TAG, "onFailRegister()",
                true);
        isRegisterRunning = false;
        mRegisterReapeatCount++;
        if (mRegisterReapeatCount < 1) {
            tryRegister(false);
        }
        notifyRegistrationError(REGISTRATION_TYPE_REGISTER, errorResponse);
    }

    /**
     * Only a successful deregister clears the registered flag; onFailDeregister leaves it
     * unchanged.
     */
    public void onSuccessDeregister(EnhancedAccountResponseInfo response) {
        Log.i(LOG_TAG, "onSuccessDeregister()",
                true);
        isDeregisterRunning = false;
        setIsRegistered(false);
        notifyRegistrationSucess(REGISTRATION_TYPE_DEREGISTER, response);
    }

    public void onFailDeregister(EnhancedAccountErrorResponse errorResponse) {
        Log.i(LOG_TAG, "onFailDeregister()",
                true);
        isDeregisterRunning = false;
        notifyRegistrationError(REGISTRATION_TYPE_DEREGISTER, errorResponse);
    }

    /**
     * With the agent installed, the geo description update waits until its session connects;
     * otherwise it starts at once.
     */
    public void startAgif(final Context context, final String callId, final String phoneNumber) {
        if (SemsManager.isAgentInstalled()) {
            SemsManager.getInstance().connectSession(new SemsManager.Listener() {
                @Override
                public void onSessionConnected() {
                    EFController.updateGeoDescriptionAsync(context, callId, phoneNumber);
                }
            });
        } else {
            EFController.updateGeoDescriptionAsync(context, callId, phoneNumber);
        }
    }

    /**
     * Starts registration only when every gate passes: the feature is on, the app is the default
     * dialer where that is required, profile sharing is on, no registration is running, and the
     * service is not already enabled.
     */
    public void tryRegister(boolean isGeoDescriptionSaved) {
        Log.i(LOG_TAG, "tryRegister()",
                true);

        if (!isAgifFeatureEnabled()) {
            Log.i(LOG_TAG, "tryRegister() - feature is disalbed",
                    true);
            return;
        }

        if (AgifFlowUtils.isNeedCheckDefaultDialer()
                && !AgifFlowUtils.isDefaultDialer(mContext)) {
            Log.i(LOG_TAG,
                    "tryRegister() - this is not default dialer",
                    true);
            return;
        }

        if (!isProfileSharingServiceOn()) {
            Log.i(LOG_TAG, "tryRegister() - profile sharing is false",
                    true);
            return;
        }
        if (isRegisterRunning) {
            Log.i(LOG_TAG,
                    "register is running",
                    true);
        } else if (!isAgifEnabled()) {
            // The flag is set before the asynchronous register call, so any call arriving before
            // the result is logged and ignored.
            isRegisterRunning = true;
            EFController.register(isGeoDescriptionSaved);
        }
    }

    /**
     * First aligns the stored enable state with the in-memory registration flag (registered and 0
     * becomes 1, unregistered and 1 becomes 0), then calls tryRegister, whose gates still apply.
     */
    public void tryRegisterWithSyncEnableState(boolean isGeoDescriptionSaved) {
        if (isRegistered()) {
            if (EFController.getAgifEnableState(mContext) == 0) {
                //TODO check the this case is possible.
                Log.i(LOG_TAG,
                        "tryRegisterWithSyncEnableState() - change enable state on",
                        true);
                EFController.setAgifEnableState(mContext, 1);
            }
        } else {
            if (EFController.getAgifEnableState(mContext) == 1) {
                Log.i(LOG_TAG,
                        "tryRegisterWithSyncEnableState() - change enable state off",
                        true);
                EFController.setAgifEnableState(mContext, 0);
            }
        }
        tryRegister(isGeoDescriptionSaved);
    }

    /**
     * Starts deregistration only when none is running and the service is currently enabled;
     * otherwise it only logs.
     */
    public void tryDeregister() {
        if (isDeregisterRunning) {
            Log.i(LOG_TAG,
                    "deregister is running",
                    true);
        } else {
            Log.i(LOG_TAG, "tryDeregister",
                    true);
            if (isAgifEnabled()) {
                isDeregisterRunning = true;
                EFController.deRegister();
            }
        }
    }

    /**
     * Profile sharing off triggers deregistration and returns false; otherwise it returns true
     * when the service is enabled or sharing is on, so an unread or other status gives false
     * unless the service is enabled.
     */
    public boolean isNeedtoCheckGeoDescription() {
        if (isProfileSharingServiceOff()) {
            tryDeregister();
            return false;
        } else if (isAgifEnabled() || isProfileSharingServiceOn()) {
            return true;
        }
        return false;
    }

    /**
     * The entry must be non-null; only its enable flag is cleared, and the capability map is left
     * as it is.
     */
    public void resetEnableState(ContactCacheEntry entry) {
        Log.i(LOG_TAG, "resetEnableState",
                true);
        entry.isEnableAgif = false;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    /**
     * The flag is only set in memory; the stored enable state changes only through the sync
     * methods.
     */
    public void setIsRegistered(boolean value) {
        Log.i(LOG_TAG, "setIsRegistered value = " + value,
                true);
        mIsRegistered = value;
    }

    /**
     * Handles an incoming push: it is ignored when the service is disabled, call stickers are
     * turned off or the text is null, and otherwise it is parsed and matched to a call by the
     * sender's number.
     */
    public void receiveMessage(SharePushResponse sharePushResponse) {
        Log.i(LOG_TAG,
                "onReceiveMessage message : " + sharePushResponse.getMessage() + " " + AgifFlowUtils.toLogSafePhoneNumberforAgif(sharePushResponse.getSender()),
                true);
        if (isAgifEnabled() == false) {
            return;
        }

        if (!InCallUISystemDB.isShowCallStickersEnabled()) {
            Log.i(LOG_TAG, "onReceiveMessage show_call_stickers setting is false",
                    true);
            return;
        }

        if (sharePushResponse.getMessage() == null) {
            return;
        }
        AgifShareMessage agifMessage = new
                AgifShareMessage(1,
                        sharePushResponse.getMessage(), sharePushResponse.getSender());

        Call call = CallList.getInstance().getCallByAgifNumber(sharePushResponse.getSender());
        if (call == null) {
            Log.i(LOG_TAG, "receiveMessage - call = null", true);
            // A sticker for a number with no current call is not shown, but the ask flag is raised
            // so a reply can be sent once a call with that party is confirmed.
            if (agifMessage.getImgUrl() != null) {
                Log.i(LOG_TAG, "receiveMessage - mIsNeedToSendAskMessage = true",
                        true);
                mIsNeedToSendAskMessage = true;
            }
            return;
        }
        Log.i(LOG_TAG, "onReceiveMessage callId : " + call.getId(), true);

        // Ack messages pass even when isValidData is false; an ask message first triggers a reply
        // when one is needed, and then any image URL is applied to the call.
        if (agifMessage.isAckType() || agifMessage.isValidData()) {

            if (agifMessage.isAskType()) {
                ContactCacheEntry contactCasheEntry =
                        ContactInfoCache.getInstance(mContext).getInfo(call.getId());
                if (isNeedToSendAskMessage(contactCasheEntry)) {
                    sendMessage(call, "check_opponent_answer");
                }
            }
            updateAgifImage(call, agifMessage.getImgUrl());
        }
    }

    /**
     * Resolves the sticker URL to a local content URI, starts a download when sticker downloads
     * are supported, or otherwise uses the dummy URI; calls flagged as spam or with a smart-call
     * state of 2 or more get nothing.
     */
    private void updateAgifImage(Call call, String imgUrl) {
        if (imgUrl == null) {
            return;
        }
        if ((InCallUIFeature.hasFeature("support_smart_call") &&
                SmartCallUtil.getSmartCallState(call) >= 2)
                ||
                (InCallUIFeature.hasFeature("support_spam_call") &&
                        SpamCallUtils.getIsSpam(mContext))) {
            Log.i(LOG_TAG, "receiveMessage - call is spam", true);
            return;
        }
        Uri contentUri = AgifLoader.getInstance().getAgifContentUri(imgUrl, false, null);
        // An empty URL is not downloaded and passes the lookup result straight on, which may be
        // null; a non-empty URL with no local content is downloaded or replaced by the dummy URI.
        if (!TextUtils.isEmpty(imgUrl) && contentUri == null) {
            if (InCallUIFeature.hasFeature("support_sticker_download")) {
                downloadAgifImage(imgUrl, call);
                return;
            } else {
                contentUri = AgifConstant.AGIF_DUMMY_URI;
            }
        }
        notifyMessageWithSound(contentUri, call);
    }

    private void notifyMessageWithSound(Uri contentUri, Call call) {
        notifyMessageWithSound(contentUri, call, null);
    }

    /**
     * Stores the sticker on the call, then, only when call stickers are enabled, wakes a dark
     * screen, playing a sound first for an active call with the alert setting on, and finally
     * notifies listeners.
     */
    private void notifyMessageWithSound(Uri contentUri, Call call, File gifImageFile) {
        if (call == null) {
            return;
        }
        // A URI and a file are mutually exclusive on the call: with a file, the URI is forced to
        // the dummy value and the file is kept; without one, any earlier file is cleared.
        if (gifImageFile == null) {
            call.setAgifUri(contentUri);
            call.setAgifImageFile(null);
        } else {
            contentUri = AgifConstant.AGIF_DUMMY_URI;
            call.setAgifUri(contentUri);
            call.setAgifImageFile(gifImageFile);
        }

        // only show the sticker when the call stickers setting is on
        if (!InCallUISystemDB.isShowCallStickersEnabled()) {
            return;
        }

        // Sound is considered only while the screen is off; with the screen on, listeners are
        // notified silently.
        if (!SystemServiceUtils.isScreenOn()) {
            //if alert on call setting is on and the call is active, play notification sound
            if (InCallUISystemDB.isAlertOnCall() &&
                        (call.getState() == Call.State.ACTIVE)) {
                playMediaSound();
            }

            SystemServiceUtils.forceWakeUpScreen(mContext);
        }
        notifyReceivedMessage(contentUri, gifImageFile, call);
    }

    /**
     * Plays the our ownd play tone: use Android native device default
     * sound from Settings
     */
    public void playMediaSound() {
        // Use Android media player as sound source for playing.
        Uri notificationUri = Uri
          .parse("content://settings/system/notification_sound");
        // An existing player is stopped if still playing and released before a new one is created.
        if (mMediaPlayer != null) {
          if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
          }
          mMediaPlayer.release();
          mMediaPlayer = null;
        }
        // Listeners are attached after start, and both release the player and clear the field so
        // the next call starts from null.
        mMediaPlayer = new MediaPlayer();
        try {
          // Plays the system notification sound setting on the notification stream, once and
          // synchronously prepared.
          mMediaPlayer.setDataSource(mContext, notificationUri);
          mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
          mMediaPlayer.prepare();
          mMediaPlayer.setLooping(false);
          Log.d(LOG_TAG, "playMediaSound");
          mMediaPlayer.start();
          mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
              if (mp.isPlaying()) {
                mp.stop();
              }
              mp.release();
              mMediaPlayer = null;
            }
          });
          mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
              mp.stop();
              mp.release();
              mMediaPlayer = null;
              return true;
            }
          });
        } catch (IOException ioe) {
          // On any setup failure, the half-built player is released and the field cleared so no
          // player is left behind.
          Log.e(LOG_TAG, "playCameraSound: " + ioe, true);
          mMediaPlayer.release();
          mMediaPlayer = null;
        } catch (Exception e) {
          Log.e(LOG_TAG, "playCameraSound: " + e, true);
          mMediaPlayer.release();
          mMediaPlayer = null;
        }
    }

    /**
     * Stops the notification sound played by our own media player instance
     */
    public void stopMediaSound() {
        // Only a player that is still playing is stopped and released; a finished one has already
        // released itself in its completion listener.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
          mMediaPlayer.stop();
          mMediaPlayer.release();
          mMediaPlayer = null;
        }
    }

    /**
     * Download proceeds even when unregistered; the check only logs. The file name is derived from
     * the URL, and the listener is bound to the call id.
     */
    public void downloadAgifImage(String imgUrl, Call call) {
        if (isRegistered() == false) {
            Log.i(LOG_TAG, "downloadAgifImage isRegistered is false",
                    true);
        }
        EFController.downloadFile(AgifFlowUtils.changeDownloadAgifFileName(imgUrl),
                new AgifDownloadListener(call.getId(), 0L));
    }

    /**
     * Delivers the URI or file, never both as real content, to every current listener along with
     * the call.
     */
    private void notifyReceivedMessage(Uri uri, File gifImageFile, Call call) {
        Log.i(LOG_TAG, "notifyReceivedMessage",
                true);

        for (Listener listener : mListeners) {
            listener.onReceiveShareMessage(uri, gifImageFile, call);
        }
    }

    /**
     * Parses the message into a URI held for the next ack send and logs the sticker as sent; a
     * null message changes nothing and logs nothing to the sent log.
     */
    public void receiveContactUri(String message, String href) {
        Log.i(LOG_TAG,
                "receiveContactUri message = " + message + ", subMessage = " + href,
                true);
        if (message != null) {
            mContactUri = Uri.parse(message);
            mContactUriforSend = Uri.parse(message);

            AgifCallServiceUtils.insertStickerSentLog(mContext);
        }
    }

    /**
     * Feature flag alone, without registration; isAgifEnabled combines the two.
     */
    private boolean isAgifFeatureEnabled() {
        return InCallUIFeature.hasFeature("agif_calling_service");
    }

    /**
     * Writes the stored enable state so it matches the registration flag (registered with 0
     * becomes 1, unregistered with 1 becomes 0) and leaves -2 untouched so the pending deregister
     * is kept.
     */
    public void syncAgifEnableState() {
        int enableState = EFController.getAgifEnableState(mContext);
        Log.i(LOG_TAG, "syncAgifEnableState() - enableState : " + enableState,
                true);
        if (enableState == -2) {
            Log.i(LOG_TAG, "syncAgifEnableState() - AGIF_SERVICE_NEED_DEREGISTER",
                    true);
            return;
        }
        if (isRegistered()) {
            if (enableState == 0) {
                EFController.setAgifEnableState(mContext, 1);
            }
        } else {
            if (enableState == 1) {
                EFController.setAgifEnableState(mContext, 0);
            }
        }
    }

    /**
     * Prefixes a plus sign when missing, so "15550100" becomes "+15550100", while "+15550100" is
     * returned as is; the input must be non-null.
     */
    private String getNumberToQuery(String fullNumber) {
        String changedNum = fullNumber;
        if (!fullNumber.startsWith("+")) {
            changedNum = "+" + changedNum;
            Log.i(LOG_TAG, "checkCapability() - changenum " + AgifFlowUtils.toLogSafePhoneNumberforAgif(changedNum), true);
        }
        return changedNum;
    }

    /**
     * Bound to the main looper, so enable-state changes and delayed sticker sends always run on
     * the main thread in posting order.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            Log.d(LOG_TAG, "message what = " + msg.what, true);

            switch (msg.what) {
                case MESSAGE_CHANGE_ENABLE_STATE:
                    String callId = (String) msg.obj;
                    Call call = CallList.getInstance().getCallById(callId);
                    // A call that has ended by the time the message runs is skipped, so its entry
                    // stays pending.
                    if (call != null) {
                        changeEnableState(call.getId());
                    }
                    break;

                case MESSAGE_SEND_AGIF_IMAGE:
                    Uri uri = (Uri) msg.obj;
                    // The redial flag is cleared before resending, so sendUriMessage takes the
                    // immediate path instead of posting again.
                    CallList.getInstance().setRedialAgifCall(false);

                    sendUriMessage(uri);
            }
        }
    };

    /**
     * While a redial sticker call is in progress, any pending send is replaced by one posted 3000
     * ms later, so only the last URI is sent; otherwise the URI's unique id is sent right away to
     * the displayed call.
     */
    public void sendUriMessage(Uri uri) {
        String uniqueID = AgifLoader.getInstance().getAgifUniqueId(uri);
        if (CallList.getInstance().isRedialAgifCall()) { //send gif
            mHandler.removeMessages(MESSAGE_SEND_AGIF_IMAGE);
            Message msg = new Message();
            msg.what = MESSAGE_SEND_AGIF_IMAGE;
            msg.obj = uri;

            mHandler.sendMessageDelayed(msg, MESSAGE_SEND_AGIF_IMAGE_DELAY);
        } else {
            sendMessage(uniqueID);
        }
    }
}
