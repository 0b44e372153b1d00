/*
 * Runs one contact sync pass driven by boolean flags in a Bundle of extras. onPerformSync first
 * checks the client instance. It then revises core-app contacts from a JSON users list, clears
 * local tables when the service is turned off, and uploads the user's own profile. Revised
 * contacts are written through ActionContactChanged and then handed to a registered
 * LocalContactSyncListener as ProfileDetails. The privacy helpers compare the desired privacy
 * setting with the last uploaded one and send either a plain level or a phone-number list, storing
 * the new value only after the server reports success.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.PrivacyConstants;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.LocalContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.LocalContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.DownloadImageTransaction;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.ToastMsgManager;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.Utils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.datainterface.ContactType;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.CoreAppUserData;
import com.samsung.android.sdk.ssf.contact.io.CoreAppUserList;
import com.samsung.android.sdk.ssf.contact.io.PrivacyRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ContactSyncAdapter {
    private static final String TAG = ContactSyncAdapter.class.getSimpleName();
    protected Context mContext;
    /**
     * Set only through setSyncListener with a LocalContactSyncListener; while it is null, revised
     * contacts are inserted but no listener is told.
     */
    protected LocalContactSyncListener mSyncListener;
    /**
     * Shared by onPerformSync and uploadMeProfile: both write it, and it keeps the result of the
     * latest profile upload attempt.
     */
    protected boolean isSuccess = false;
    public ContactSyncAdapter(Context context) {
        mContext = context;
    }


    /**
     * Convert server results to a list of ProfileDetails.
     *
     * @param changedList server results
     * @return converted list, or null if there is nothing to convert
     */
    private ArrayList<ProfileDetails> contactResponseToProfileData(List<ContactResponse> changedList) {
        // Stays null when the input is null or empty, so callers get null rather than an empty
        // list; a non-empty input of only null entries gives an empty list instead, and [r1, null,
        // r2] gives two entries.
        ArrayList<ProfileDetails> profileData = null;
        if (changedList != null && changedList.size() > 0) {
            profileData = new ArrayList<ProfileDetails>();
            for (ContactResponse contactSyncResponse : changedList) {
                if (contactSyncResponse != null) {
                    profileData.add(Utils.contactResponseToProfileDetails(contactSyncResponse));
                }
            }
        }
        return profileData;
    }

    /**
     * Start download image transaction.
     */
    protected void downloadContactImage(final ArrayList<ImageMetaInfo> imageInfoList,
                                        final ArrayList<ImageMetaInfo> otherServicesImageInfoList,
                                        final DownloadImageListener imageListener,
                                        final LocalContactSyncListener syncListener, final Bundle data) {
        // The adapter keeps no reference to the transaction and does not wait on it beyond the
        // start() call.
        new DownloadImageTransaction(mContext, 0, imageInfoList,otherServicesImageInfoList, imageListener,syncListener,data).start();
    }

    /**
     * Notify server response to LocalSyncListener.
     *
     * @param changedList server results
     * @return ImageMetaData
     */
    protected ImageMetaList notifyReponseToSyncListener(List<ContactResponse> changedList) {
        // Without a listener the conversion is skipped entirely and null is returned.
        if (mSyncListener != null) {

                ArrayList<ProfileDetails> profileData = contactResponseToProfileData(changedList);
                LocalContactSyncResponse syncResponse = new LocalContactSyncResponse(profileData);
                // profileData may be null here when changedList was empty, and the listener's
                // return value is passed straight back to the caller.
                return mSyncListener.onInsertContact(syncResponse);

        }
        return null;
    }

    public ContactSyncResponse onPerformSync(final Bundle data) {
        CLog.i("onPerformSync - entered",TAG);
        try{
            // validateInstance signals a missing registration with IllegalArgumentException; that
            // is the only case answered with code -1.
            CommonApplication.getSsfClient(null).validateInstance();
        }catch (IllegalArgumentException e){
            CLog.e("Failed to get ESU auth info from esu provider",TAG);
            // The exit flag is written back into the caller's own Bundle, so whoever owns the
            // extras can see that this sync should stop.
            data.putBoolean("extra_exit_sync",true);
            return new ContactSyncResponse(-1,"Service not registered");
        }
        ContactSyncResponse syncResult;
        try {
            // Steps run in a fixed order: revise, log core-app contacts, clear tables, upload
            // profile; each flag defaults to false, so an absent extra skips its step.
            if (data.getBoolean("extra_action_revise_contact", false)) {
                CLog.d("Constant.EXTRA_ACTION_REVISE_CONTACT",TAG);
                reviseContact(data);
            }
            AgentQueryHelper.printCoreAppsContacts(mContext);
            if (data.getBoolean("extra_action_service_off", false)) {
                AgentQueryHelper.clearProfileTable(mContext);
                AgentQueryHelper.clearSyncDataTable(mContext);
                AgentQueryHelper.clearSyncRawTable(mContext);
                CLog.d("Constant.EXTRA_ACTION_SERVICE_OFF",TAG);
                CPref.setStatusMessage(null);
            }

            if (data.getBoolean("extra_action_upload_profile_on", false)) {
                CLog.d("Constant.EXTRA_ACTION_SERVICE_ON", TAG);
                // Codes used here are 0 for success and -2 for failure, matching the failure code
                // of the catch block below.
                isSuccess = uploadMeProfile();
                if (isSuccess) {
                    syncResult = new ContactSyncResponse(0, "Upload Profile Success");
                } else {
                    syncResult = new ContactSyncResponse(-2, "Upload Profile Fail");
                }
            } else {
                // Reported as success even when reviseContact skipped every entry or returned
                // early, since it reports nothing back.
                syncResult = new ContactSyncResponse(0, "Sync Success");
            }
        } catch (Exception e) {
            // Any exception from the steps above, including a Gson parse error from reviseContact,
            // ends here with code -2 and the exit flag set.
            data.putBoolean("extra_exit_sync", true);
            CLog.e(e,TAG);
            syncResult = new ContactSyncResponse(-2, e.toString());
        }
        return syncResult;
    }


    /**
     * Perform revise user contact.
     *
     * @param data sync extras holding the users list
     */
    protected void reviseContact(final Bundle data) {
        ActionContactChanged changed = new ActionContactChanged();
        Gson gson = new Gson();
        // Expects a JSON CoreAppUserList under "users_list"; a missing or empty string ends the
        // revise quietly with only a log line.
        String userList = data.getString("users_list", null);
        if (TextUtils.isEmpty(userList)) {
            CLog.e("reviseContact - EXTRA_USERS_LIST is null",TAG);
            return;
        }
        // Malformed JSON makes Gson throw, which propagates to onPerformSync and becomes a -2
        // result.
        CoreAppUserList coreAppList = gson.fromJson(userList, CoreAppUserList.class);
        if (coreAppList == null) {
            CLog.e("reviseContact - userList is null",TAG);
            return;
        }
        List<CoreAppUserData> coreAppUserData = coreAppList.getCoreAppUserData();
        if (coreAppUserData == null || coreAppUserData.size() <= 0) {
            CLog.e("reviseContact - users is null or size is 0",TAG);
            return;
        }

        List<ContactResponse> contactResponseList = new ArrayList<ContactResponse>();
        // An entry is skipped when its duid is empty, when no core-app raw contact matches that
        // duid, or when no msisdn is stored for it.
        for (CoreAppUserData appsUser : coreAppUserData) {
            if(TextUtils.isEmpty(appsUser.getDuid())){
                CLog.e("reviseContact - duid is null",TAG);
                continue;
            }
            String myContactMatchedDuid = AgentQueryHelper.getCoreAppsContactRawIdByDUID(mContext, appsUser.getDuid());
            if (TextUtils.isEmpty(myContactMatchedDuid)) {
                CLog.e("reviseContact - no my contact",TAG);
                continue;
            }
            String msisdn = AgentQueryHelper.getMsisdnByDUID(mContext, appsUser.getDuid());
            if (TextUtils.isEmpty(msisdn)) {
                CLog.e("reviseContact - msisdn is null",TAG);
                continue;
            }

            ContactResponse contactResponse = new ContactResponse();
            contactResponse.setDeviceuniqueId(appsUser.getDuid());
            contactResponse.setMsisdn(msisdn);
            // DELETE entries are sent without touching the service bitmask; every other type is
            // treated as a set of the bitmask.
            if (TextUtils.equals(appsUser.getType(), ContactType.DELETE.getValue())) {
                contactResponse.setTy(Constant.SetContactType.DELETE.getValue());
            } else {
                // The sids value is a bitmask with one bit per service id: with cursorSids 5
                // (binary 101), serviceId 1 and status 1 it becomes 5 | 2 = 7, while serviceId 2
                // and status 0 gives 5 & ~4 = 1.
                int cursorSids = AgentQueryHelper.getSidsByDUID(mContext, appsUser.getDuid());
                int serviceId = appsUser.getServiceID();
                int newSids;
                if (appsUser.getServiceStatus() == 1) {
                    newSids = cursorSids | (1 << serviceId);
                } else {
                    newSids = cursorSids & (~(1 << serviceId));
                }
                // An unchanged mask produces no entry, so no write or listener call happens for
                // it.
                if(newSids == cursorSids){
                    CLog.i("sids is same, just continue",TAG);
                    continue;
                }
                CLog.i("sids is changed. " + cursorSids + "->" + newSids,TAG);

                contactResponse.setTy(Constant.SetContactType.SET.getValue());
                contactResponse.setServiceId(newSids);
            }

            contactResponseList.add(contactResponse);
        }

        // The list is never null, so only the size matters; the local insert runs before the
        // listener is notified, so the listener sees rows that are already written.
        if (contactResponseList != null && contactResponseList.size() > 0) {
            // do actual insert
            changed.insertCoreAppsContact(contactResponseList, false);

            // notify insert to listener if set
            notifyReponseToSyncListener(contactResponseList);

        }


    }

    public void setSyncListener(ContactSyncListener listener) {
        // Any other listener type is ignored, and the previous listener, if any, stays in place.
        if (listener instanceof LocalContactSyncListener) {
            mSyncListener = (LocalContactSyncListener) listener;
        }
    }

    /**
     * Sync privacy change for me
     */
    protected void syncMePrivacy() throws PackageManager.NameNotFoundException {
        CLog.i("syncMePrivacy - entered",TAG);

        // privacySettings is the wanted value and getPrivacy is the value last confirmed by the
        // server, since setPrivacy is only called after a successful upload.
        PrivacyConstants privacySettings = CPref.getPrivacySettings();
        PrivacyConstants currentPrivacy = CPref.getPrivacy();
        if (currentPrivacy == privacySettings) {
            CLog.i("syncMePrivacy - no diff to upload privacy",TAG);
            CLog.i("syncMePrivacy - exit",TAG);
            return; // no diff to upload
        }

        // The favorites and selected branches store the confirmed privacy themselves inside their
        // upload methods.
        if (privacySettings == PrivacyConstants.PRIVACY_FAVORITES) {
            uploadFavorites();
        } else if (privacySettings == PrivacyConstants.PRIVACY_SELECTED) {
            uploadSeletedContact();
        } else {
            // upload privacy change except FAVORITES and SELECTED
            PrivacyRequestInfo privacyRequestInfo = new PrivacyRequestInfo(String.valueOf(privacySettings.getValue()));
            boolean result = false;
            try {
                // Exceptions are swallowed and leave result false, so the stored privacy is not
                // updated and the two values still differ on the next call, which retries the
                // upload.
                result = ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null), privacyRequestInfo);
            } catch (Exception e) {
            }
            if (result) {
                CLog.i("syncMePrivacy - SUCCESS",TAG);
                CPref.setPrivacy(privacySettings);
            } else {
                CLog.i("syncMePrivacy - FAILED",TAG);
            }
        }
        CLog.i("syncMePrivacy - exit",TAG);
    }

    /**
     * Upload favorites in privacy
     */
    protected void uploadFavorites() {
        CLog.i("uploadFavorites - entered",TAG);
        ArrayList<ContactRequestInfo> favoritesList= new ArrayList<ContactRequestInfo>();
        String settings = String.valueOf(PrivacyConstants.PRIVACY_FAVORITES.getValue());
        // get favorites list
        ArrayList<String> phonenumList = ContactQueryHelper.getPhonenumbersForFavorites(mContext);
        // An empty or null favorites list still uploads the favorites setting, with an empty
        // number list.
        if (phonenumList == null || phonenumList.size() == 0) {
            CLog.i("Privacy 'Favorites' but list is null",TAG);
            favoritesList = new ArrayList<ContactRequestInfo>();
        } else {
            for (String phonenum : phonenumList) {
                ContactRequestInfo contactRequestInfo = new ContactRequestInfo();
                contactRequestInfo.setPhoneNumber(phonenum);
                favoritesList.add(contactRequestInfo);
            }
        }

        PrivacyRequestInfo privacyRequestInfo = new PrivacyRequestInfo(settings, favoritesList);
        boolean result = false;
        try {
            // As in syncMePrivacy, a thrown exception is treated the same as a false result.
            result = ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null), privacyRequestInfo);
        } catch (Exception e) {
        }
        if (result) {
            CLog.i("uploadMyFavorites - SUCCESS",TAG);
            // Recorded only after the server accepted the update, keeping getPrivacy equal to what
            // the server holds.
            CPref.setPrivacy(PrivacyConstants.PRIVACY_FAVORITES);
        } else {
            CLog.i("uploadMyFavorites - FAILED",TAG);
        }
    }


    /**
     * Upload selected contacts in privacy
     */
    protected void uploadSeletedContact() {
        CLog.i("uploadSeletedContact - entered",TAG);
        ArrayList<ContactRequestInfo> uploadList= new ArrayList<ContactRequestInfo>();
        String settings = String.valueOf(PrivacyConstants.PRIVACY_SELECTED.getValue());
        // get selected list
        ArrayList<String> phonenumList = AgentQueryHelper.getPhonenumbersForSelectedList(mContext);
        // An empty selection still uploads the selected setting with an empty list rather than
        // skipping the call.
        if (phonenumList == null || phonenumList.size() == 0) {
            CLog.i("Privacy 'Selected but list is null",TAG);
            uploadList = new ArrayList<ContactRequestInfo>();
        } else {
            for (String phonenum : phonenumList) {
                ContactRequestInfo contactRequestInfo = new ContactRequestInfo();
                contactRequestInfo.setPhoneNumber(phonenum);
                uploadList.add(contactRequestInfo);
            }
        }

        // upload privacy
        PrivacyRequestInfo privacyRequestInfo = new PrivacyRequestInfo(settings, uploadList);
        boolean result = false;
        try {
            result = ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null), privacyRequestInfo);
        } catch (Exception e) {
        }
        if (result) {
            CLog.i("uploadSeletedContact - SUCCESS", TAG);
            // Stored only on success; on failure the old confirmed value stays, so syncMePrivacy
            // tries again later.
            CPref.setPrivacy(PrivacyConstants.PRIVACY_SELECTED);
        } else {
            CLog.i("uploadSeletedContact - FAILED",TAG);
        }
    }

    protected boolean uploadMeProfile() {
        CLog.i("uploadMeProfile - entered",TAG);
        ActionProfileChanged changed = new ActionProfileChanged();
        // A null result means there is no profile difference, which counts as success without
        // calling the server.
        ProfileInfo profileInfo = ProfileComparator.compareProfile(changed);
        if (profileInfo == null) {
            CLog.i("No profile diff to upload",TAG);
            return true; // no diff to upload
        }

        // Image is not uploaded with the profile info
        profileInfo.setImage(null);
        // Reset before the call so that a caught exception leaves the result false.
        isSuccess = false;
        try {
            isSuccess = ProfileManager.updateProfileInfo(CommonApplication.getSsfClient(null), profileInfo);
        } catch (ContactException | InterruptedException | ExecutionException e) {
            CLog.e("Exception" + e.toString(),TAG);
        }

        if (isSuccess) {
            // The batch held by changed is applied only after the server accepted the profile, so
            // a failed upload leaves it unapplied.
            changed.applyBatch();
            CLog.i("uploadMeProfile - SUCCESS",TAG);
        } else {
            // A failed upload is also shown to the user as a toast, in addition to the false
            // return value.
            ToastMsgManager.getInstance().showToastMsg(0,null,null);
            CLog.i("uploadMeProfile - FAILED",TAG);
        }
        return isSuccess;
    }
}
