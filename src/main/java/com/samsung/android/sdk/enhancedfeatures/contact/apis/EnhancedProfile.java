/*
 * Exposes contact-profile operations through one shared EnhancedProfile object, which getInstance
 * builds only for a non-anonymous EnhancedFeatures and which registers a callback object with that
 * EnhancedFeatures. Remote calls such as profile lookups, searches, privacy updates and number
 * changes go to ProfileManager or ContactsManager with an SsfListener. That listener turns the
 * server result into a response object or a ProfileErrorResponse for the caller's listener. Most
 * listener-based methods report bad arguments and call exceptions through sendProfileErrorResponse
 * instead of throwing, while getProfileAndCapability throws. Contact and profile sync run as
 * AsyncTasks steered by boolean flags in a Bundle, and local lookups query the sync_data and
 * contacts tables through CAgentProvider and AgentQueryHelper. The registered callbacks clear
 * local data on register and deregister, and they either pass push events to the listener set by
 * addProfilePushListener or start a sync themselves.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.BaseListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.EnhancedProfilePushListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetGroupProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetProfileAndCapabilityListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetServiceProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ProfileSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SearchResponseListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SetPrivacyListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.request.GroupProfileRequest;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.request.ServiceProfileRequest;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GroupProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfilePushInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.SearchResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.AgentQueryHelper;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.ProfileSyncTask;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.SyncTask;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.GetProfile4CallTransation;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.GetProfileAndCapabilityTransaction;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.Utils;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.contact.ContactsManager;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactSearchResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.io.GetContactTokenResponse;
import com.samsung.android.sdk.ssf.contact.io.GetGroupProfileReqInfo;
import com.samsung.android.sdk.ssf.contact.io.GetServiceProfileRequest;
import com.samsung.android.sdk.ssf.contact.io.PrivacyRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileNumberRequest;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One instance is kept in sInstance, and every field below belongs to that instance. When
 * getInstance replaces sInstance, the new object starts with no push listener and an empty list of
 * sync tasks.
 */
public class EnhancedProfile {
    /**
     * These are the values meant for the apiVersion argument of the two-argument getInstance,
     * which passes them unchanged to ContactsManager.setApiVersion.
     */
    public static final int API_VERSION_1 = 1;
    public static final int API_VERSION_2 = 2;
    /**
     * Only the synchronized static getInstance methods read or write this field. The instance
     * methods do no locking of their own.
     */
    private static EnhancedProfile sInstance = null;
    private static final String TAG = EnhancedProfile.class.getSimpleName();
    /**
     * Every SsfListener below treats only an exact 200 as success. Any other status, including
     * other 2xx codes, goes to the caller's onError.
     */
    private static final int HTTP_STATUS_CODE_SUCCESS = 200;
    private EnhancedFeatures mEnhancedFeatures;
    /**
     * This is a single slot set by addProfilePushListener. When it is non-null, the register and
     * push callbacks hand events to it instead of starting a contact sync.
     */
    private EnhancedProfilePushListener mPushListener;
    private SsfClient mSsfClient;
    /**
     * This is the same context as mEnhancedFeatures.getContext(), cached by the constructor. The
     * register callback uses it to send its broadcast after a successful sync.
     */
    private Context mContext;
    /**
     * setUserPrivacy passes this request code to updatePrivacy and matches it in its listener's
     * switch. A response that carries any other request code is ignored there.
     */
    private static final int TOKEN_SET_ME_PRIVACY = 1;
    /**
     * startContactSync appends each SyncTask it starts, and the task stays here until onDeregister
     * cancels the unfinished ones and clears the list. ProfileSyncTask instances are never added.
     */
    private ArrayList<SyncTask> mSyncTaskArrayList;

    /**
     * CPref is initialized first so that later preference calls have a context. The field
     * initializer for enhancedFeatureInterface runs before this constructor body, so the object
     * passed to registerFeature is never null. The value 0 is passed to registerFeature unchanged.
     */
    private EnhancedProfile(EnhancedFeatures enhancedFeatures) {
        mEnhancedFeatures = enhancedFeatures;
        CPref.init(enhancedFeatures.getContext());
        mContext = enhancedFeatures.getContext();
        mSyncTaskArrayList = new ArrayList<SyncTask>();
        mEnhancedFeatures.registerFeature(0, enhancedFeatureInterface);
    }

    private EnhancedFeatures getEnhancedFeatures() {
        return mEnhancedFeatures;
    }

    /**
     * Makes {@link EnhancedProfile} work by getting instance of {@link EnhancedFeatures}.
     * 
     * @param enhancedFeatures
     *            {@link EnhancedFeatures} reference
     * @return {@link EnhancedProfile} reference generated by {@link EnhancedFeatures} when it is
     *         not anonymous type
     */
    public static synchronized EnhancedProfile getInstance(EnhancedFeatures enhancedFeatures) {
        // Null and anonymous inputs return null rather than throwing, so callers must check the
        // result before using it.
        if (enhancedFeatures == null) {
            CLog.i("EnhancedFeatures instance null", TAG);
            return null;
        }

        if (enhancedFeatures.isAnonymous()) {
            CLog.i("EnhancedProfile is not available for anonymous type", TAG);
            return null;
        }

        // The stored instance is reused only while the caller passes an EnhancedFeatures equal to
        // the stored one. For example, getInstance(a) followed by getInstance(b), where a does not
        // equal b, returns a new object, and a later getInstance(a) builds yet another one. Each
        // rebuild runs the constructor again, including CPref.init and registerFeature.
        if (sInstance == null) {
            sInstance = new EnhancedProfile(enhancedFeatures);
        } else if (!sInstance.getEnhancedFeatures().equals(enhancedFeatures)) {
            sInstance = new EnhancedProfile(enhancedFeatures);
        }
        return sInstance;
    }

    /**
     * Makes {@link EnhancedProfile} work by getting instance of {@link EnhancedFeatures}.
     * 
     * @param enhancedFeatures
     *            {@link EnhancedFeatures} reference
     * @param apiVersion
     *            API version
     * @return {@link EnhancedProfile} reference generated by {@link EnhancedFeatures} when it is
     *         not anonymous type
     */
    public static synchronized EnhancedProfile getInstance(EnhancedFeatures enhancedFeatures,
            int apiVersion) {
        // This applies the same null, anonymous and reuse rules as the one-argument form, and both
        // early returns happen before the API version is touched.
        if (enhancedFeatures == null) {
            CLog.i("EnhancedFeatures instance null", TAG);
            return null;
        }

        if (enhancedFeatures.isAnonymous()) {
            CLog.i("EnhancedProfile is not available for anonymous type", TAG);
            return null;
        }

        if (sInstance == null) {
            sInstance = new EnhancedProfile(enhancedFeatures);
        } else if (!sInstance.getEnhancedFeatures().equals(enhancedFeatures)) {
            sInstance = new EnhancedProfile(enhancedFeatures);
        }
        // This runs on every successful call, even when the instance is reused. setApiVersion is a
        // static call on ContactsManager, so the value is not tied to this instance.
        ContactsManager.setApiVersion(apiVersion);
        return sInstance;
    }

    /**
     * @param context
     *            {@link Context}
     * @return Service state of the device.
     */
    public static int isContactServiceEnabled(Context context) {
        // This is static, so no instance is needed. It returns whatever
        // EasySignUpInterface.getServiceStatus gives for the argument 0, the same value the
        // constructor passes to registerFeature.
        return EasySignUpInterface.getServiceStatus(context, 0);
    }

    /**
     * Add {@link EnhancedProfilePushListener}.
     * 
     * @param listener
     *            listener receiving profile push events
     */
    public void addProfilePushListener(EnhancedProfilePushListener listener) {
        // This replaces any earlier listener. Passing null switches the register and push
        // callbacks back to starting a local contact sync themselves.
        mPushListener = listener;
    }

    /**
     * Clear DB.
     */
    public void clearDB() {
        // Preferences are cleared before the agent DB. Both the register and the deregister
        // callbacks call this, so nothing kept by CPref or the local agent DB carries over into a
        // new registration.
        CPref.clearAllPreference();
        AgentQueryHelper.clearLocalDB(mEnhancedFeatures.getContext());
        CLog.i("Cleared local Data files", TAG);
    }

    /**
     * These are the callbacks registered with EnhancedFeatures in the constructor. They read
     * mPushListener when each event arrives, so a listener added after construction still takes
     * effect.
     */
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {

        @Override
        public void onRegister() {
            CLog.d("onRegister", TAG);
            // Local data is wiped before anything else, so a sync started below begins from an
            // empty agent DB and empty preferences.
            clearDB();

            // With a push listener set, the listener alone handles registration and no sync is
            // started here.
            if (mPushListener != null) {
                mPushListener.onRegister(new ProfileBaseResponse());
            } else {
                // These listeners only log, except that a successful sync sends the
                // contact-register broadcast. Sync and image errors are not passed on anywhere.
                ContactSyncListener contactSyncListener = new ContactSyncListener() {
                    @Override
                    public void onSuccess(ProfileBaseResponse response) {
                        CLog.i("onRegister syncLocalContacts success", TAG);
                        // The broadcast carries no extras; it only tells receivers that the first
                        // sync after registration finished.
                        if (mContext != null) {
                            Intent intent = new Intent(
                                    "com.samsung.android.coreapps.contact.ACTION_CONTACT_REGISTER");
                            mContext.sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void onError(ProfileErrorResponse errors) {
                        CLog.i("onRegister syncLocalContacts Errors", TAG);

                    }
                };
                DownloadImageListener downloadImageListener = new DownloadImageListener() {
                    @Override
                    public void onSuccess(DownloadImageResponse response) {
                        CLog.i(
                                "OnDownloadImageListener success : "
                                        + response.getImageLocalFilePath(), TAG);
                        CLog.i("OnDownloadImageListener success : " + response.getRawId(), TAG);
                    }

                    @Override
                    public void onError(ProfileErrorResponse errors) {
                        CLog.i("OnDownloadImageListener Errors", TAG);
                    }
                };
                // When the join-auth feature is supported, the sync runs only if the contact sync
                // agreement is recorded; otherwise it runs unconditionally. For example, if the
                // feature is supported and there is no agreement, registration clears local data
                // and starts nothing.
                if (CommonFeature.supportCoreAppsJoinAuth(mContext)) {
                    CLog.d("Support CoreAppsJoinAuth", TAG);
                    if (EasySignUpInterface.getContactSyncAgreement(mContext)) {
                        syncLocalContact(contactSyncListener, downloadImageListener);
                    }
                } else {
                    CLog.d("Not Support CoreAppsJoinAuth", TAG);
                    syncLocalContact(contactSyncListener, downloadImageListener);
                }
            }
        }

        @Override
        public void onPushReceive(Context context, Intent intent, int type) {
            CLog.d("Received Contact Push", TAG);
            // With a push listener set, the intent extras are packed into a ProfilePushInfo for
            // that listener and no sync is started.
            if (mPushListener != null) {
                String sessionInfo = intent.getStringExtra("sessionInfo");
                String appData = intent.getStringExtra("appData");
                Long timeStamp;
                // Push type 1 carries the timestamp as a string, and Long.parseLong throws
                // NumberFormatException if that extra is missing or not numeric. Other types carry
                // a long extra, and -1 stands in for a missing value.
                if (type == 1) {
                    String temp = intent.getStringExtra("timeStamp");
                    timeStamp = Long.parseLong(temp);
                } else {
                    timeStamp = (Long) intent.getLongExtra("timeStamp", -1);
                }
                ProfilePushInfo info = new ProfilePushInfo(type, sessionInfo, appData, timeStamp);
                mPushListener.onPushReceive(info);
            } else {
                // Without a push listener, a push starts an incremental sync since the last one,
                // and its listeners only log.
                ContactSyncListener contactSyncListener = new ContactSyncListener() {
                    @Override
                    public void onSuccess(ProfileBaseResponse response) {
                        CLog.i("onReceive Contact Push syncLocalContacts success", TAG);

                    }

                    @Override
                    public void onError(ProfileErrorResponse errors) {
                        CLog.i("onReceive Contact Push syncLocalContacts Errors", TAG);

                    }
                };
                DownloadImageListener downloadImageListener = new DownloadImageListener() {
                    @Override
                    public void onSuccess(DownloadImageResponse response) {
                        CLog.i("onReceive Contact Push OnDownloadImageListener success : "
                                + response.getImageLocalFilePath(), TAG);
                        CLog.i(
                                "onReceive Contact Push OnDownloadImageListener success : "
                                        + response.getRawId(), TAG);
                    }

                    @Override
                    public void onError(ProfileErrorResponse errors) {
                        CLog.i("onReceive Contact Push OnDownloadImageListener Errors", TAG);
                    }
                };
                syncContactSinceLastSync(contactSyncListener, downloadImageListener);
            }
        }

        @Override
        public void onDeregister() {
            CLog.d("onDeregister", TAG);
            // Only tasks not yet FINISHED are cancelled, with interruption allowed.
            // AsyncTask.cancel returns without waiting, so a task may still be stopping when
            // clearDB runs below.
            if (!mSyncTaskArrayList.isEmpty()) {
                CLog.d("onDeregister syncTaskArrayList = " + mSyncTaskArrayList.size(), TAG);
                for (SyncTask syncTask : mSyncTaskArrayList) {
                    if (syncTask.getStatus() != AsyncTask.Status.FINISHED) {
                        CLog.d("onDeregister syncTask cancel", TAG);
                        syncTask.cancel(true);
                    }
                }
                // Clearing drops the finished and cancelled tasks alike, so a later registration
                // starts with an empty list.
                mSyncTaskArrayList.clear();
            }
            // This runs whether or not any tasks were tracked, so deregistration always wipes
            // preferences and the agent DB.
            clearDB();
        }
    };

    /**
     * This downloads Profile Image.
     * 
     * @param url
     *            URL String
     * @return
     *            image data
     */
    public byte[] downLoadProfileImage(String url) {
        // The download call is synchronous, and its result is read right after it returns. Every
        // exception is logged and swallowed, which leaves obj null.
        byte[] result = null;
        DownloadFileResponse obj = null;
        try {
            // The client is fetched with a null argument, and the two other nullable arguments are
            // passed as null. Only the URL comes from the caller.
            obj = ProfileManager
                    .downloadProfileImageBlocking(CommonApplication.getSsfClient(null), null, url, null);
        } catch (IllegalArgumentException e) {
            CLog.e("IllegalArgumentException =" + e.toString(), TAG);
        } catch (IOException e) {
            CLog.e("IOException =" + e.toString(), TAG);
        } catch (RuntimeException e) {
            CLog.e("RuntimeException =" + e.toString(), TAG);
        } catch (Exception e) {
            CLog.e("Exception =" + e.toString(), TAG);
        }
        // FileResponseListener fills httpStatusCode of a download only on failure, so 0 is success.
        if (obj != null && obj.httpStatusCode == 0) {
            result = obj.getResponse();
        }

        // The result is null after any exception, after a null response, or for a non-zero status.
        // Otherwise it holds whatever getResponse returns.
        return result;
    }

    /**
     * API to get buddy information from local DB.
     * 
     * @param number
     *            number to search
     * @param uType
     *            mimetype to match
     * @return cursor over the matching rows, or null for an empty number
     */
    public Cursor getBuddyInfo(String number, int uType) {
        StringBuilder selection = null;
        Cursor cursor = null;
        selection = new StringBuilder();
        // A null or empty number skips the query and returns null. When a cursor is returned, the
        // caller owns it and must close it.
        if (!TextUtils.isEmpty(number)) {
            CLog.d("getBuddyInfo : " + number, TAG);
            // The number is bound as a parameter, but uType is written straight into the SQL text.
            // For example, uType 5 gives the selection "data1 = ? and mimetype = 5".
            selection.append("data1");
            selection.append(" = ?");
            selection.append(" and ");
            selection.append("mimetype");
            selection.append(" = ");
            selection.append(Integer.toString(uType));
            selection.append("");
            // The number is normalized by NumberUtils before matching, so a row matches only if
            // its data1 holds the same normalized form.
            String[] selectionArgs = {
                    String.valueOf(NumberUtils.normalizeNumber(number))
            };
            cursor = readContactList(null, selection.toString(), selectionArgs, null);
        }
        return cursor;
    }

    /**
     * Retrieves all buddies from the server; the retrieved contacts are polled.
     * 
     * @param contactSyncListener
     *            ContactSyncListener
     * @param downloadImageListener
     *            OnDownloadImageListener
     */
    public void getContacts(ContactSyncListener contactSyncListener,
            DownloadImageListener downloadImageListener) {
        // Both extra_get_contact and extra_get_polling are set to true, and SyncTask reads these
        // flags to choose its work. Results arrive only through the two listeners.
        CLog.d("Get contact details from server.", TAG);
        Bundle syncbundle = new Bundle();
        syncbundle.putBoolean("extra_get_contact", true);
        syncbundle.putBoolean("extra_get_polling", true);
        startContactSync(mEnhancedFeatures.getContext(), syncbundle, contactSyncListener,
                downloadImageListener);

    }

    /**
     * API to get Group Profile
     * 
     * @param getGroupProfileReq
     *            GetGroupProfileRequest
     * @param uType
     *            4(summary)/8(detail)
     * @param getGroupProfileListner
     *            getGroupProfileListner
     */
    public void getGroupProfileInfo(GroupProfileRequest getGroupProfileReq, final int uType,
            final GetGroupProfileListner getGroupProfileListner) {

        // A null request, a null DUID list and an empty one are all rejected with error 30012
        // before any network call.
        if (getGroupProfileReq != null && getGroupProfileReq.getDuidList() != null
                && getGroupProfileReq.getDuidList().size() > 0) {

            // Only the type and the DUID list are copied into the request object; uType is passed
            // to the call separately.
            GetGroupProfileReqInfo request = new GetGroupProfileReqInfo();
            request.setType(getGroupProfileReq.getType());
            request.setDuidList(getGroupProfileReq.getDuidList());
            SsfListener responseLister = new SsfListener() {

                @Override
                public void onProgress(int requestCode, int progress, Object progressData) {
                }

                @Override
                public void onResponse(int requestCode, Object data, SsfResult result,
                        Object responseData) {
                    // A null payload is treated like a failed status. The error takes the HTTP
                    // status as its code, and its text comes from postErrorDetails using the
                    // separate result code.
                    if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                        if (getGroupProfileListner != null) {
                            getGroupProfileListner.onError(new ProfileErrorResponse(
                                    result.httpStatusCode, postErrorDetails(result)));
                        }
                        return;
                    }

                    if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                        CLog.i("getGroupProfileInfo successfully updated.", TAG);
                        // This is created before parsing, so the listener gets a
                        // GroupProfileDetails even when the payload cannot be cast or holds no
                        // contacts. In that case setCts is never called on it.
                        GroupProfileDetails profileDetail = new GroupProfileDetails();
                        ContactsListResponse contactList = null;
                        try {

                            contactList = (ContactsListResponse) data;
                        } catch (ClassCastException e) {
                            CLog.e(" ClassCastException " + e.toString(), TAG);
                        }
                        if (contactList != null && contactList.getContactsList() != null
                                && contactList.getContactsList().size() > 0) {

                            ArrayList<ProfileDetails> profileList = new ArrayList<ProfileDetails>();
                            ProfileDetails profileDetails = null;
                            ContactResponse contactResponse = null;
                            // Null entries are skipped, so the list can be shorter than the
                            // server's. For example, three entries with one null give two
                            // ProfileDetails.
                            for (int i = 0; i < contactList.getContactsList().size(); i++) {
                                contactResponse = contactList.getContactsList().get(i);
                                if (contactResponse != null) {
                                    profileDetails = Utils
                                            .contactResponseToProfileDetails(contactResponse);
                                    profileList.add(profileDetails);
                                    profileDetails = null;

                                }
                            }

                            profileDetail.setCts(profileList);
                        }

                        if (getGroupProfileListner != null) {
                            getGroupProfileListner.onSuccess(profileDetail);
                        }
                    }
                }
            };

            try {
                // Exceptions thrown at once by the call are converted and posted rather than
                // rethrown: IllegalArgumentException becomes 30012 and SecurityException becomes
                // 30011.
                ProfileManager.getProfileForGroup(CommonApplication.getSsfClient(null), request,
                        uType, responseLister);
            } catch (IllegalArgumentException e) {
                sendProfileErrorResponse(getGroupProfileListner, 30012, e.toString());
            } catch (SecurityException e) {
                sendProfileErrorResponse(getGroupProfileListner, 30011, e.toString());
            }

        } else {
            CLog.d("GetGroupProfileReq cannot be null ", TAG);
            // The listener is checked here and again inside the Runnable built by
            // sendProfileErrorResponse.
            if (getGroupProfileListner != null) {
                sendProfileErrorResponse(getGroupProfileListner, 30012,
                        "GetGroupProfileReq cannot be null");
            }
        }

    }

    /**
     * API to mapping Service Profile Profile Information
     * 
     * @param serviceProfileReq
     *            ServiceProfileRequest
     * @param uType
     *            4(summary)/8(detail)
     * @param getServiceProfileListnr
     *            ServiceProfile Listner
     */
    public void getServiceProfileInfo(ServiceProfileRequest serviceProfileReq, final int uType,
            final GetServiceProfileListner getServiceProfileListnr) {

        // The request must hold at least one MSISDN. A null request or an empty list posts 30012
        // and makes no call.
        if (serviceProfileReq != null && serviceProfileReq.getMsisdnList() != null
                && serviceProfileReq.getMsisdnList().size() > 0) {
            GetServiceProfileRequest request = new GetServiceProfileRequest();
            request.setMsisdnList(serviceProfileReq.getMsisdnList());
            SsfListener responseLister = new SsfListener() {

                @Override
                public void onProgress(int requestCode, int progress, Object progressData) {
                }

                @Override
                public void onResponse(int requestCode, Object data, SsfResult result,
                        Object responseData) {
                    // The failure handling matches the group lookup: the HTTP status becomes the
                    // error code, and the message text comes from the result code.
                    if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                        if (getServiceProfileListnr != null) {
                            getServiceProfileListnr.onError(new ProfileErrorResponse(
                                    result.httpStatusCode, postErrorDetails(result)));
                        }
                        return;
                    }

                    if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                        CLog.i("GetServiceProfileRequest successfully updated.", TAG);
                        ServiceProfileResponse profileResponse = new ServiceProfileResponse();
                        ContactsListResponse contactList = null;
                        try {

                            contactList = (ContactsListResponse) data;
                        } catch (ClassCastException e) {
                            CLog.e(" ClassCastException " + e.toString(), TAG);
                        }
                        // Each non-null contact is reduced to its DUID, MSISDN and service ID, and
                        // no other field of the ContactResponse is kept.
                        if (contactList != null && contactList.getContactsList() != null
                                && contactList.getContactsList().size() > 0) {

                            ArrayList<ServiceProfileDetails> serviceList = new ArrayList<ServiceProfileDetails>();
                            ServiceProfileDetails serviceProfileDetails = null;
                            ContactResponse contactResponse = null;
                            for (int i = 0; i < contactList.getContactsList().size(); i++) {
                                contactResponse = contactList.getContactsList().get(i);
                                if (contactResponse != null) {
                                    serviceProfileDetails = new ServiceProfileDetails();
                                    serviceProfileDetails.setDuid(contactResponse
                                            .getDeviceuniqueId());
                                    serviceProfileDetails
                                            .setMsisdn(contactResponse.getMsisdn());
                                    serviceProfileDetails
                                            .setServiceId(contactResponse.getServiceId());
                                    serviceList.add(serviceProfileDetails);
                                    serviceProfileDetails = null;

                                }
                            }

                            profileResponse.setContactList(serviceList);
                        }

                        // An unreadable payload still ends in onSuccess, with a
                        // ServiceProfileResponse whose contact list was never set.
                        if (getServiceProfileListnr != null) {
                            getServiceProfileListnr.onSuccess(profileResponse);
                        }
                    }
                }
            };

            try {
                // The exception mapping matches the group lookup: IllegalArgumentException becomes
                // 30012 and SecurityException becomes 30011.
                ProfileManager.getProfileForService(CommonApplication.getSsfClient(null), request,
                        uType, responseLister);
            } catch (IllegalArgumentException e) {
                sendProfileErrorResponse(getServiceProfileListnr, 30012, e.toString());
            } catch (SecurityException e) {
                sendProfileErrorResponse(getServiceProfileListnr, 30011, e.toString());
            }

        } else {
            CLog.d("ServiceProfileRequest cannot be null ", TAG);
            if (getServiceProfileListnr != null) {
                sendProfileErrorResponse(getServiceProfileListnr, 30012,
                        "ServiceProfileRequest cannot be null");
            }
        }

    }

    /**
     * API to mapping MSISDN-User Profile Information
     * 
     * @param msisdn
     *            MSISDN String
     * @param uType
     *            4(summary)/8(detail).
     * @param getProfileListner
     *            getProfile Listner
     */
    public void getUserProfile(String msisdn, final int uType,
            final GetProfileListner getProfileListner) {

        // TextUtils.isEmpty treats null and "" the same way, so both fail with 30012 even though
        // the message text only mentions null.
        if (TextUtils.isEmpty(msisdn)) {
            CLog.d("msisdn cannot be Empty ", TAG);
            if (getProfileListner != null) {
                sendProfileErrorResponse(getProfileListner, 30012, "msisdn cannot be null");
            }
        } else {
            SsfListener responseLister = new SsfListener() {

                @Override
                public void onProgress(int requestCode, int progress, Object progressData) {
                }

                @Override
                public void onResponse(int requestCode, Object data, SsfResult result,
                        Object responseData) {
                    if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                        if (getProfileListner != null) {
                            getProfileListner.onError(new ProfileErrorResponse(
                                    result.httpStatusCode, postErrorDetails(result)));
                        }
                        return;
                    }
                    // This starts as null and stays null if the payload is not a ContactResponse,
                    // so onSuccess can receive null and listeners must allow for it.
                    ProfileDetails profileDetails = null;
                    if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                        CLog.i("Profile details success.", TAG);
                        ContactResponse contactResponse = null;
                        try {
                            contactResponse = (ContactResponse) data;
                        } catch (ClassCastException e) {
                            CLog.e(" ClassCastException " + e.toString(), TAG);
                        }
                        if (contactResponse != null) {
                            profileDetails = Utils
                                    .contactResponseToProfileDetails(contactResponse);
                        }
                        if (getProfileListner != null) {
                            getProfileListner.onSuccess(profileDetails);
                        }
                    }
                }
            };

            try {
                // uType is passed through without a range check, and the MSISDN is sent as given
                // with no normalization.
                ProfileManager.getProfile(CommonApplication.getSsfClient(null), msisdn, uType,
                        responseLister);
            } catch (IllegalArgumentException e) {
                sendProfileErrorResponse(getProfileListner, 30012, e.toString());
            } catch (SecurityException e) {
                sendProfileErrorResponse(getProfileListner, 30011, e.toString());
            }
        }
    }

    /**
     * The mapping uses the library's result code, not the HTTP status. For example, resultCode
     * 11001 gives "Network Timeout", and any code not listed, such as 0, gives "Undefined error".
     */
    private String postErrorDetails(SsfResult result) {
        String errorMsg = "Undefined error";
        if (result.resultCode == 11000) {
            errorMsg = "Network Error";
        } else if (result.resultCode == 11001) {
            errorMsg = "Network Timeout";
        } else if (result.resultCode == 11002) {
            errorMsg = "Network No Connection";
        } else if (result.resultCode == 11003) {
            errorMsg = "Network IO Error";
        } else if (result.resultCode == 12000) {
            errorMsg = "Server Errors";
        } else if (result.resultCode == 12001) {
            errorMsg = "Server Bad Access Token";
        } else if (result.resultCode == 12002) {
            errorMsg = "Server Invalid Response";
        } else if (result.resultCode == 30001) {
            errorMsg = "Main Thread Not Allowed";
        } else if (result.resultCode == 30002) {
            errorMsg = "Contact Bad Access Token";
        } else if (result.resultCode == 30010) {
            errorMsg = "Contact No Contents";
        }
        return errorMsg;
    }

    /**
     * API to set the Me Contact Information with list of DUID's.
     * 
     * @param number
     *            String number
     * @param deviceIds
     *            list of device unique ids to be associated
     * @param listener
     *            ProfileSyncListener listener the listener which is used to receive the message
     */
    public void setMeProfileNumber(String number, ArrayList<String> deviceIds,
            final ProfileSyncListener listener) {

        // Neither the number nor the DUID list is checked here. Any rejection comes back as an
        // exception from changeMeProfileNumber or as a non-200 response.
        SsfListener responseLister = new SsfListener() {

            @Override
            public void onProgress(int requestCode, int progress, Object progressData) {
            }

            @Override
            public void onResponse(int requestCode, Object data, SsfResult result,
                    Object responseData) {
                if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                    CLog.i("setMeProfileNumber network error occured : ", TAG);
                    if (listener != null) {
                        listener.onError(new ProfileErrorResponse(result.httpStatusCode,
                                postErrorDetails(result)));
                    }
                    return;
                }

                if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                    CLog.i("setMeProfileNumber success : ", TAG);
                    if (listener != null) {
                        // Success carries an empty ProfileBaseResponse, and nothing from the
                        // payload is returned to the caller.
                        listener.onSuccess(new ProfileBaseResponse());
                    }
                }
            }

        };
        ProfileNumberRequest request = new ProfileNumberRequest();
        request.setMsisdn(number);
        request.setDuidList(deviceIds);
        try {
            // The values 0 and null are passed unchanged for the second and last arguments. Only
            // the request object carries caller data.
            ProfileManager.changeMeProfileNumber(CommonApplication.getSsfClient(null), 0, request,
                    responseLister, null);
        } catch (IllegalArgumentException e) {
            sendProfileErrorResponse(listener, 30012, e.toString());
        } catch (SecurityException e) {
            sendProfileErrorResponse(listener, 30011, e.toString());
        }
    }

    /**
     * Common method for enabling/disabling Profile Setting details to be uploaded to server.
     * 
     * @param email
     *            Enabling/Disabling Email Id to be upload to server
     * @param address
     *            Enabling/Disabling Address to be upload to server
     * @param date
     *            Enabling/Disabling Date to be upload to server
     * @param organisation
     *            Enabling/Disabling Organisation to be upload to server
     */
    public void setProfileSetting(boolean email, boolean address, boolean date, boolean organisation) {

        // The value -1 marks a flag to leave alone, and only true becomes 1 and gets written, so
        // passing false never turns a stored setting off. For example, (true, false, false, true)
        // writes email_checking and organisation_checking as 1 and leaves address_checking and
        // date_checking as they were.
        int isEmail = -1;
        int isAddress = -1;
        int isOrganization = -1;
        int isDate = -1;

        if (email) {
            isEmail = 1;
        }
        if (address) {
            isAddress = 1;

        }
        if (organisation) {
            isOrganization = 1;

        }
        if (date) {
            isDate = 1;

        }

        // The writes happen in the order email, organisation, address, date, which differs from
        // the parameter order. Each write is independent of the others.
        if (isEmail != -1) {
            CPref.setContactAgentIndividualItemsEnabled("email_checking", isEmail);

        }
        if (isOrganization != -1) {
            CPref.setContactAgentIndividualItemsEnabled("organisation_checking", isOrganization);

        }
        if (isAddress != -1) {
            CPref.setContactAgentIndividualItemsEnabled("address_checking", isAddress);
        }
        if (isDate != -1) {
            CPref.setContactAgentIndividualItemsEnabled("date_checking", isDate);
        }
    }

    /**
     * API to set user privacy to Samsung MyProfile
     * 
     * @param privacyLevel
     *            PRIVACY_NOONE / PRIVACY_FAVORITES / PRIVACY_SELECTED / PRIVACY_EVERYONE
     * @param selectedBuddyList
     *            array list of selected buddy
     * @param listener
     *            SetPrivacyListener listener the listener which is used to receive the message
     */
    public void setUserPrivacy(PrivacyConstants privacyLevel, ArrayList<String> selectedBuddyList,
            final SetPrivacyListener listener) {

        // privacyLevel must be non-null, because getValue is called before any check.
        final int privacyLevelVal = privacyLevel.getValue();
        // Favorites and Selected need a buddy list, which may be empty but not null. A null list
        // posts 30012 and returns before any preference or network change.
        if (privacyLevelVal == PrivacyConstants.PRIVACY_FAVORITES.getValue()
                || privacyLevelVal == PrivacyConstants.PRIVACY_SELECTED.getValue()) {
            if (selectedBuddyList == null) {
                CLog.d(
                        "selectedMembers cannot be null for 'Selected' or 'Favourites' privacy level",
                        TAG);
                if (listener != null) {
                    sendProfileErrorResponse(listener, 30012,
                            "selectedMembers cannot be null for 'Selected' or 'Favourites' privacy level");

                }
                return;
            }
        }

        ArrayList<ContactRequestInfo> selectedMemberList = new ArrayList<ContactRequestInfo>();
        // On devices that CommonFeature does not report as supported, the level is stored locally
        // before the server call, so the stored value stays set even if the update later fails.
        if (!CommonFeature.getIsSupportedSamsungDevice()) {
            CPref.setContactAgentPrivacySettings(String.valueOf(privacyLevelVal));
        }

        // For the other levels the member list is sent empty, even when a buddy list was passed.
        // Each number is sent as given, without normalization.
        if (privacyLevelVal == PrivacyConstants.PRIVACY_FAVORITES.getValue()
                || privacyLevelVal == PrivacyConstants.PRIVACY_SELECTED.getValue()) {
            for (String number : selectedBuddyList) {
                ContactRequestInfo info = new ContactRequestInfo();
                info.setPhoneNumber(number);
                selectedMemberList.add(info);
            }
        }

        // The level is sent as its numeric value in string form. The listener later turns it back
        // into a PrivacyConstants with fromString.
        final PrivacyRequestInfo privacyInfo = new PrivacyRequestInfo(
                String.valueOf(privacyLevelVal), selectedMemberList);

        SsfListener mSsfListener = new SsfListener() {

            @Override
            public void onProgress(int requestCode, int progress, Object progressData) {
            }

            @Override
            public void onResponse(int requestCode, Object data, SsfResult result,
                    Object responseData) {
                if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                    if (listener != null) {
                        listener.onError(new ProfileErrorResponse(result.httpStatusCode,
                                postErrorDetails(result)));
                    }
                    return;
                }

                // Only responses tagged with TOKEN_SET_ME_PRIVACY are handled. CPref.setPrivacy
                // runs only after a 200 response, and only then is onSuccess called.
                switch (requestCode) {
                    case TOKEN_SET_ME_PRIVACY:
                        if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {

                            CPref.setPrivacy(PrivacyConstants.fromString(privacyInfo.getLevel()));
                            CLog.i("ME Privacy successfully updated.", TAG);
                            if (listener != null) {
                                listener.onSuccess(new ProfileBaseResponse());
                            }
                        }
                        break;
                }
            }
        };

        try {
            ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null), privacyInfo,
                    TOKEN_SET_ME_PRIVACY, mSsfListener);
        } catch (IllegalArgumentException e) {
            sendProfileErrorResponse(listener, 30012, e.toString());
        } catch (SecurityException e) {
            sendProfileErrorResponse(listener, 30011, e.toString());
        }

    }

    /**
     * Started a AsyncTask to sync contacts from the device to the server
     * 
     * @param contactSyncListener
     *            ContactSyncListener
     * @param downloadImageListener
     *            OnDownloadImageListener
     */
    public void setContacts(ContactSyncListener contactSyncListener,
            DownloadImageListener downloadImageListener) {
        // Only extra_set_contact is set, and SyncTask reads the bundle flags to choose its work.
        // The results arrive through the two listeners.
        CLog.d("Sync native contacts to server.", TAG);
        Bundle syncbundle = new Bundle();
        syncbundle.putBoolean("extra_set_contact", true);
        startContactSync(mEnhancedFeatures.getContext(), syncbundle, contactSyncListener,
                downloadImageListener);

    }

    /**
     * doSyncContactsSinceLastSync - the call to get updated buddies since last successful data sync
     * 
     * @param contactSyncListener
     *            ContactSyncListener
     * @param downloadImageListener
     *            OnDownloadImageListener
     */
    public void syncContactSinceLastSync(ContactSyncListener contactSyncListener,
            DownloadImageListener downloadImageListener) {
        // Manual sync and polling are set, which is the same bundle the push callback uses when no
        // push listener is set.
        CLog.d("Sync contacts - syncContactsSinceLastSync", TAG);
        Bundle syncbundle = new Bundle();
        syncbundle.putBoolean("extra_manual_contact_sync", true);
        syncbundle.putBoolean("extra_get_polling", true);
        startContactSync(mEnhancedFeatures.getContext(), syncbundle, contactSyncListener,
                downloadImageListener);
    }

    /**
     * Started a AsyncTask to Process the local contacts As well as make a call to get the contact
     * details based on syncid from server
     * 
     * @param bundle
     *            bundle
     * @param contactSyncListener
     *            ContactSyncListener
     * @param downloadImageListener
     *            OnDownloadImageListener
     */
    public void syncLocalContact(Bundle bundle, ContactSyncListener contactSyncListener,
            DownloadImageListener downloadImageListener) {
        // The caller's bundle is passed as it is. A null bundle makes startContactSync return
        // without calling either listener.
        CLog.d("Sync contacts - syncLocalContacts", TAG);

        startContactSync(mEnhancedFeatures.getContext(), bundle, contactSyncListener,
                downloadImageListener);
    }

    /**
     * API to Process the local contacts As well as make a call to get the contact details based on
     * syncid from server
     * 
     * @param contactSyncListener
     *            ContactSyncListener
     * @param downloadImageListener
     *            OnDownloadImageListener
     */
    public void syncLocalContact(ContactSyncListener contactSyncListener,
            DownloadImageListener downloadImageListener) {
        CLog.d("Sync contacts - syncLocalContacts", TAG);
        // Manual sync and fetch-from-server are on and polling is off. The register callback
        // starts this variant when no push listener is set.
        Bundle syncbundle = new Bundle();
        syncbundle.putBoolean("extra_manual_contact_sync", true);
        syncbundle.putBoolean("extra_get_contact_from_server", true);
        syncbundle.putBoolean("extra_get_polling", false);
        syncLocalContact(syncbundle, contactSyncListener, downloadImageListener);
    }

    /**
     * Start AsyncTask to sync contacts.
     */
    private void startContactSync(Context mContext, Bundle bundle,
            ContactSyncListener contactSyncListener, DownloadImageListener downloadImageListener) {
        // The parameter hides the mContext field, and every caller passes
        // mEnhancedFeatures.getContext(). A null context or bundle is logged and dropped, and
        // neither listener is called.
        if (mContext == null || bundle == null) {
            CLog.e("startContactSync() context is null - return", TAG);
            return;
        }

        // Each task is recorded before it starts so that onDeregister can find it and cancel it.
        SyncTask syncTask = new SyncTask(mContext, contactSyncListener, downloadImageListener);
        mSyncTaskArrayList.add(syncTask);
        // THREAD_POOL_EXECUTOR lets several syncs run side by side instead of queueing on
        // AsyncTask's default serial executor, so overlapping calls run concurrently.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
    }

    /**
     * API syncProfile to upload the contact details available in Samsung My Profile to server
     * 
     * @param profileSyncListener
     *            ProfileSyncListener probileSyncListener the listener which is used to receive the
     *            message
     */
    public void syncProfile(final ProfileSyncListener profileSyncListener) {
        // The only flag set is extra_action_upload_profile_on, and ProfileSyncTask reads it. The
        // outcome arrives through the listener.
        CLog.d("Sync Profile - Profile Sync", TAG);
        Bundle syncbundle = new Bundle();
        syncbundle.putBoolean("extra_action_upload_profile_on", true);
        startProfileSync(mEnhancedFeatures.getContext(), syncbundle, profileSyncListener);
    }

    /**
     * Start AsyncTask to sync profile.
     */
    private void startProfileSync(Context mContext, Bundle bundle,
            final ProfileSyncListener probileSyncListener) {
        if (mContext == null || bundle == null) {
            CLog.e("startProfileSync() context is null - return", TAG);
            return;
        }
        // This task is not added to mSyncTaskArrayList, so onDeregister does not cancel profile
        // syncs.
        ProfileSyncTask syncTask = new ProfileSyncTask(mContext, probileSyncListener);
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
    }

    /**
     * Queries the sync data table of the local agent DB.
     * 
     * @return cursor over the matching rows
     */
    public Cursor readContactList(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A new CAgentProvider is built for each query. The caller owns the returned cursor and
        // must close it; getBuddyInfo hands it on unchanged.
        Cursor cursor = new CAgentProvider(mEnhancedFeatures.getContext()).query(
                "sync_data", projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            CLog.d("readContactList - cursor count : " + cursor.getCount(), TAG);
        } else {
            CLog.d("readContactList - cursor is null", TAG);
        }
        return cursor;
    }

    /**
     * Queries the contacts table of the local agent DB.
     * 
     * @return cursor over the matching rows
     */
    public Cursor readAgentContactTable(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // This works like readContactList, but it queries the contacts table and logs nothing. The
        // caller owns the cursor.
        return new CAgentProvider(mEnhancedFeatures.getContext()).query(
                "contacts", projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Use this to determine whether input MSISDN is coreapps available or not
     * 
     * @param msisdn
     *            validated msisdn
     * @return true if he is coreapps avilable false otherwise
     */
    public boolean isCoreAppsUser(String msisdn) {
        boolean result = false;
        String rawId = null;
        // A null or empty MSISDN returns false without any lookup.
        if (TextUtils.isEmpty(msisdn)) {
            return result;
        }

        rawId = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(mEnhancedFeatures.getContext(),
                msisdn);
        // A null raw id and an empty raw id both count as not found.
        if (rawId != null && !rawId.isEmpty()) {
            result = true;
        }
        return result;
    }

    /**
     * API query on the Sync DB table of local CoreApps Contacts DB.
     * 
     * @param msisdn
     *            msisdn String
     * @param servicename
     *            ServiceName String
     * @return true if the contact has an entry for the given service
     */
    public boolean isAppUser(String msisdn, String servicename) {
        // Both arguments must be non-empty; otherwise false is returned at once.
        if (TextUtils.isEmpty(msisdn) || TextUtils.isEmpty(servicename)) {
            return false;
        }

        String rawId = null;
        boolean bIsAppUser = false;
        rawId = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(mEnhancedFeatures.getContext(),
                msisdn);
        // Only a null raw id stops here. An empty one goes on to the query below.
        if (rawId == null) {
            return bIsAppUser;
        }
        String[] projection = {
            "data2"
        };
        // This matches rows for the raw id whose mimetype is 8 and whose data1 equals the service
        // name. Only the row count matters, not the projected data2 value.
        String selection = "contact_id = ? AND mimetype = ? AND data1 = ? ";
        String[] selectionArgs = {
                rawId, String.valueOf(8), servicename
        };

        Cursor cursor = new CAgentProvider(mEnhancedFeatures.getContext()).query(
                "sync_data", projection, selection, selectionArgs, null);
        // The cursor is closed here, and a null cursor leaves the result false.
        if (cursor != null) {
            int count = cursor.getCount();
            bIsAppUser = (count > 0) ? true : false;
            cursor.close();
        }
        return bIsAppUser;
    }

    /**
     * API to get Profile Image by MSISDN.
     * 
     * @param msisdn
     *            msisdn valid number of contact
     * @param resolution
     *            image resolution
     * @return path to Image
     */
    public String getProfileImageByMsisdn(String msisdn, int resolution) {

        // Empty input gives null and an unknown contact gives null. Otherwise AgentQueryHelper
        // resolves the image path for the raw id and resolution.
        if (TextUtils.isEmpty(msisdn)) {
            return null;
        }
        String rawId = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(
                mEnhancedFeatures.getContext(), msisdn);
        if (rawId != null) {
            return AgentQueryHelper.getProfileImage(mEnhancedFeatures.getContext(), rawId,
                    resolution);
        }
        return null;
    }

    /**
     * API to get Profile Image by DUID.
     * 
     * @param deviceUid
     *            valid uId
     * @param resolution
     *            image resolution
     * @return path to Image
     */
    public String getProfileImageByDuid(String deviceUid, int resolution) {

        if (TextUtils.isEmpty(deviceUid)) {
            return null;
        }

        // This works like the MSISDN form, but the raw id is looked up by DUID.
        String rawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(
                mEnhancedFeatures.getContext(), deviceUid);

        if (rawId != null) {
            return AgentQueryHelper.getProfileImage(mEnhancedFeatures.getContext(), rawId,
                    resolution);

        }
        return null;
    }

    /**
     * API to get Profile ImageUrl by DUID
     * 
     * @param deviceUid
     *            valid device unique Number
     * @return image url
     */
    public String getProfileImageUrlByDuid(String deviceUid, int imageSize) {

        if (TextUtils.isEmpty(deviceUid)) {
            return null;
        }
        // This returns the stored URL for the requested size rather than a local path. It gives
        // null for empty input or an unknown DUID.
        String rawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(
                mEnhancedFeatures.getContext(), deviceUid);

        if (rawId != null) {
            return AgentQueryHelper.getProfileImageUrl(mEnhancedFeatures.getContext(), rawId,
                    imageSize);
        }
        return null;
    }

    /**
     * API to get mapping Profile Image Image Number Information
     * 
     * @param msisdn
     *            msisdn valid number of contact
     * @return imageNumber
     */
    public int getProfileImageNumberByMsisdn(String msisdn) {

        // There are three outcomes: -1 for empty input, 0 when no raw id is found, and otherwise
        // the helper's value. The two failure cases return different numbers.
        if (TextUtils.isEmpty(msisdn)) {
            return -1;
        }
        String rawId = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(
                mEnhancedFeatures.getContext(), msisdn);
        if (rawId != null) {
            return AgentQueryHelper.getProfileImageNumber(mEnhancedFeatures.getContext(), rawId);
        }
        return 0;
    }

    /**
     * API to get mapping Profile Image Image Number Information
     * 
     * @param deviceUid
     *            valid valid DUID
     * @return imageNumber
     */
    public int getProfileImageNumberByDuid(String deviceUid) {

        // The return rule matches the MSISDN form: -1 for empty input and 0 for an unknown DUID.
        if (TextUtils.isEmpty(deviceUid)) {
            return -1;
        }
        String rawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(
                mEnhancedFeatures.getContext(), deviceUid);
        if (rawId != null) {
            return AgentQueryHelper.getProfileImageNumber(mEnhancedFeatures.getContext(), rawId);
        }
        return 0;
    }

    /**
     * API to get User Profile bitmap image from server
     * 
     * @param deviceUid
     *            valid device unique id
     * @param imageSize
     *            valid image resolution small or medium or large
     * @param downloadImageListener
     *            downloadImageListener listener the listener which is used to receive the message
     */
    public void getProfile4Call(String deviceUid, String imageSize, String msisdn,
            DownloadImageListener downloadImageListener) {
        // No argument is checked here. The transaction is built and started at once, and it
        // reports through the listener it was given.
        GetProfile4CallTransation getProfile4CallTransation = new GetProfile4CallTransation(
                deviceUid, imageSize, msisdn, downloadImageListener);
        getProfile4CallTransation.start();
    }

    /**
     * API to get Profile And Capability
     * 
     * @param appId
     *            Valid AppId of specific application
     * @param msisdn
     *            Valid number of given contact
     * @param getProfileAndCapabilityListener
     *            getProfileAndCapability listener the listener which is used to receive the
     *            message
     */
    public void getProfileAndCapability(String appId, String msisdn,
            GetProfileAndCapabilityListener getProfileAndCapabilityListener) {

        // Unlike the other listener-based methods, bad arguments throw IllegalArgumentException on
        // the caller's thread instead of reaching the listener. appId is not checked.
        if (TextUtils.isEmpty(msisdn)) {
            throw new IllegalArgumentException("phoneNumber is empty");
        }
        if (getProfileAndCapabilityListener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        GetProfileAndCapabilityTransaction transaction = new GetProfileAndCapabilityTransaction(
                appId, msisdn, getProfileAndCapabilityListener);
        transaction.start();
    }

    /*
     * Service profile search
     * 
     * @param duid duid
     * 
     * @param keyword keyword need to be search
     * 
     * @param searchResponseListner search response listener
     */
    public void searchContact(final String duid, final String keyword,
            final SearchResponseListner searchResponseListner) {

        // Both the DUID and the keyword must be non-empty, or 30012 is posted and no request is
        // made.
        if (TextUtils.isEmpty(duid) || TextUtils.isEmpty(keyword)) {
            if (searchResponseListner != null) {
                sendProfileErrorResponse(searchResponseListner, 30012,
                        "Duid or keyword cannot be empty");
            }
        } else {
            // This is final because responseLister2 uses it to run the search once a token has
            // been fetched.
            final SsfListener responseLister = new SsfListener() {

                @Override
                public void onProgress(int requestCode, int progress, Object progressData) {
                }

                @Override
                public void onResponse(int requestCode, Object data, SsfResult result,
                        Object responseData) {
                    if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                        if (searchResponseListner != null) {
                            searchResponseListner.onError(new ProfileErrorResponse(
                                    result.httpStatusCode, postErrorDetails(result)));
                        }
                        return;
                    }

                    if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                        CLog.i("searchContact successfully updated.", TAG);
                        SearchResponse searchResponse = new SearchResponse();
                        ContactSearchResponse searchResult = null;
                        try {
                            searchResult = (ContactSearchResponse) data;
                        } catch (ClassCastException e) {
                            CLog.e(" ClassCastException " + e.toString(), TAG);
                        }

                        if (searchResult != null && searchResult.getResult() != null) {

                            // A zero count gives a response with count 0 and a null result list
                            // rather than an empty one.
                            if (searchResult.getResult_count() == 0) {
                                searchResponse.setResult_count(0);
                                searchResponse.setResult(null);
                            } else {

                                // The count is copied from the server, while the list holds only
                                // non-null entries, so the two can differ. For example, count 3
                                // with one null entry gives count 3 and a list of two.
                                searchResponse.setResult_count(searchResult
                                        .getResult_count());
                                ArrayList<ProfileDetails> profileList = new ArrayList<ProfileDetails>();
                                ProfileDetails profileDetails = null;
                                ContactResponse contactResponse = null;
                                for (int i = 0; i < searchResult.getResult().size(); i++) {
                                    contactResponse = searchResult.getResult().get(i);
                                    if (contactResponse != null) {
                                        profileDetails = Utils
                                                .contactResponseToProfileDetails(contactResponse);
                                        profileList.add(profileDetails);
                                        profileDetails = null;

                                    }
                                }

                                searchResponse.setResult(profileList);
                            }
                        }
                        if (searchResponseListner != null) {
                            searchResponseListner.onSuccess(searchResponse);
                        }
                    }
                }
            };

            // This listener is used only when no cached token is available. It stores the fetched
            // token with its expiry, then runs the same search with it.
            SsfListener responseLister2 = new SsfListener() {

                @Override
                public void onProgress(int requestCode, int progress, Object progressData) {
                }

                @Override
                public void onResponse(int requestCode, Object data, SsfResult result,
                        Object responseData) {
                    if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                        if (searchResponseListner != null) {
                            searchResponseListner.onError(new ProfileErrorResponse(
                                    result.httpStatusCode, postErrorDetails(result)));
                        }
                        return;
                    }

                    if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                        CLog.i("Get Contact Token success", TAG);
                        GetContactTokenResponse getContactToken = null;
                        try {

                            getContactToken = (GetContactTokenResponse) data;
                        } catch (ClassCastException e) {
                            CLog.e(" ClassCastException " + e.toString(), TAG);
                        }

                        // Storing the token before searching lets later searches reuse it through
                        // CPref.getContactToken instead of asking for a new one.
                        if (getContactToken != null
                                && !TextUtils.isEmpty(getContactToken.contact_token)) {
                            CPref.setContactToken(getContactToken.expire_time,
                                    getContactToken.contact_token);
                            try {
                                ContactsManager.searchContact(CommonApplication.getSsfClient(null),
                                        duid, keyword, getContactToken.contact_token, 1,
                                        responseLister);
                            } catch (IllegalArgumentException e) {
                                sendProfileErrorResponse(searchResponseListner, 30012,
                                        e.toString());
                            } catch (SecurityException e) {
                                sendProfileErrorResponse(searchResponseListner, 30011,
                                        e.toString());
                            }
                        }
                    }
                }
            };
            // CPref.getContactToken is given the current time and returns the cached token or an
            // empty result. A non-empty token skips the token request entirely.
            Long currentTimeStamp = System.currentTimeMillis();
            CLog.e("currentTimeStamp = " + currentTimeStamp, TAG);
            String contactToken = CPref.getContactToken(currentTimeStamp);
            if (!TextUtils.isEmpty(contactToken)) {
                try {
                    ContactsManager.searchContact(CommonApplication.getSsfClient(null), duid, keyword,
                            contactToken, 1, responseLister);
                } catch (IllegalArgumentException e) {
                    sendProfileErrorResponse(searchResponseListner, 30012, e.toString());
                } catch (SecurityException e) {
                    sendProfileErrorResponse(searchResponseListner, 30011, e.toString());
                }

            } else {
                try {
                    // The token request passes 2 and 1 unchanged. The search continues inside
                    // responseLister2 once the token response arrives.
                    ContactsManager.getContactToken(CommonApplication.getSsfClient(null), 2, 1,
                            responseLister2);
                } catch (IllegalArgumentException e) {
                    sendProfileErrorResponse(searchResponseListner, 30012, e.toString());
                } catch (SecurityException e) {
                    sendProfileErrorResponse(searchResponseListner, 30011, e.toString());
                }
            }
        }
    }

    /*
     * Service profile wild card search
     * 
     * @param keyword keyword need to be search
     * 
     * @param searchResponseListner search response listener
     */
    public void searchProfile(final String keyword,
            final SearchResponseListner searchResponseListner) {

        // This follows the same two-step token flow as searchContact, without a DUID and through
        // ProfileManager.searchProfile.
        if (TextUtils.isEmpty(keyword)) {
            if (searchResponseListner != null) {
                sendProfileErrorResponse(searchResponseListner, 30012, "Keyword cannot be empty");
            }
        } else {
            final SsfListener responseLister = new SsfListener() {

                @Override
                public void onProgress(int requestCode, int progress, Object progressData) {
                }

                @Override
                public void onResponse(int requestCode, Object data, SsfResult result,
                        Object responseData) {
                    if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                        if (searchResponseListner != null) {
                            searchResponseListner.onError(new ProfileErrorResponse(
                                    result.httpStatusCode, postErrorDetails(result)));
                        }
                        return;
                    }

                    if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                        CLog.i("searchProfile successfully updated.", TAG);
                        SearchResponse searchResponse = new SearchResponse();
                        ContactSearchResponse searchResult = null;
                        try {
                            searchResult = (ContactSearchResponse) data;
                        } catch (ClassCastException e) {
                            CLog.e(" ClassCastException " + e.toString(), TAG);
                        }

                        // A null or unreadable payload still ends in onSuccess, with a
                        // SearchResponse on which neither setter was called.
                        if (searchResult != null && searchResult.getResult() != null) {

                            if (searchResult.getResult_count() == 0) {
                                searchResponse.setResult_count(0);
                                searchResponse.setResult(null);
                            } else {

                                searchResponse.setResult_count(searchResult
                                        .getResult_count());
                                ArrayList<ProfileDetails> profileList = new ArrayList<ProfileDetails>();
                                ProfileDetails profileDetails = null;
                                ContactResponse contactResponse = null;
                                for (int i = 0; i < searchResult.getResult().size(); i++) {
                                    contactResponse = searchResult.getResult().get(i);
                                    if (contactResponse != null) {
                                        profileDetails = Utils
                                                .contactResponseToProfileDetails(contactResponse);
                                        profileList.add(profileDetails);
                                        profileDetails = null;

                                    }
                                }

                                searchResponse.setResult(profileList);
                            }
                        }
                        if (searchResponseListner != null) {
                            searchResponseListner.onSuccess(searchResponse);
                        }
                    }
                }
            };

            // This listener stores the fetched token in CPref and then runs the profile search
            // with it.
            SsfListener responseLister2 = new SsfListener() {

                @Override
                public void onProgress(int requestCode, int progress, Object progressData) {
                }

                @Override
                public void onResponse(int requestCode, Object data, SsfResult result,
                        Object responseData) {
                    if (data == null || result.httpStatusCode != HTTP_STATUS_CODE_SUCCESS) {
                        if (searchResponseListner != null) {
                            searchResponseListner.onError(new ProfileErrorResponse(
                                    result.httpStatusCode, postErrorDetails(result)));
                        }
                        return;
                    }

                    if (result.httpStatusCode == HTTP_STATUS_CODE_SUCCESS) {
                        CLog.i("Get Contact Token success", TAG);
                        GetContactTokenResponse getContactToken = null;
                        try {
                            getContactToken = (GetContactTokenResponse) data;
                        } catch (ClassCastException e) {
                            CLog.e(" ClassCastException " + e.toString(), TAG);
                        }

                        if (getContactToken != null
                                && !TextUtils.isEmpty(getContactToken.contact_token)) {
                            CPref.setContactToken(getContactToken.expire_time,
                                    getContactToken.contact_token);
                            try {
                                ProfileManager.searchProfile(CommonApplication.getSsfClient(null),
                                        keyword, getContactToken.contact_token, 1,
                                        responseLister);
                            } catch (IllegalArgumentException e) {
                                sendProfileErrorResponse(searchResponseListner, 30012,
                                        e.toString());
                            } catch (SecurityException e) {
                                sendProfileErrorResponse(searchResponseListner, 30011,
                                        e.toString());
                            }
                        }
                    }
                }
            };

            // Both search methods read and write the same CPref token, so a token fetched by one
            // is reused by the other until CPref no longer returns it.
            String contactToken = CPref.getContactToken(System.currentTimeMillis());
            if (!TextUtils.isEmpty(contactToken)) {
                try {
                    ProfileManager.searchProfile(CommonApplication.getSsfClient(null), keyword,
                            contactToken, 1, responseLister);
                } catch (IllegalArgumentException e) {
                    sendProfileErrorResponse(searchResponseListner, 30012, e.toString());
                } catch (SecurityException e) {
                    sendProfileErrorResponse(searchResponseListner, 30011, e.toString());
                }

            } else {
                try {
                    ContactsManager.getContactToken(CommonApplication.getSsfClient(null), 2, 1,
                            responseLister2);
                } catch (IllegalArgumentException e) {
                    sendProfileErrorResponse(searchResponseListner, 30012, e.toString());
                } catch (SecurityException e) {
                    sendProfileErrorResponse(searchResponseListner, 30011, e.toString());
                }
            }
        }
    }

    public long insertContactImageUrl(final String dsid, final String url, final int size) {
        // This inserts one sync_data row with contact_id set to dsid, data1 to the URL, mimetype 6
        // and data3 to the size. It returns what CAgentProvider.insert returns, and no existing
        // row is looked up or replaced here.
        ContentValues values = new ContentValues();
        values.put("contact_id", dsid);
        values.put("data1", url);
        values.put("mimetype", 6);
        values.put("data3", size);
        return new CAgentProvider(mEnhancedFeatures.getContext()).insert("sync_data", values);
    }

    private void sendProfileErrorResponse(final BaseListener listener, final int errorCode,
            final String details) {
        // The listener is called from the Runnable given to CommonApplication.post, not directly,
        // and the null check runs inside that Runnable. The error code and details reach onError
        // unchanged.
        CommonApplication.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onError(new ProfileErrorResponse(errorCode, details));
                }
            }
        });
    }
}
