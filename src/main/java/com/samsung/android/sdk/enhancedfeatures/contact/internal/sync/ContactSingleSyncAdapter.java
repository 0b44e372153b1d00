/*
 * Handles one contact sync request by choosing a path from boolean flags in the extras Bundle:
 * agent-database recovery, upload only, download only, an agent-driven path, or a default path
 * that downloads and then uploads. Uploading compares local numbers into an ActionContactChanged,
 * sends the delta to the server with ContactsManager, applies the batch only after an HTTP 200,
 * and inserts any contacts the server returns. Downloading reads the server list and feeds it
 * through the same insertion step, which ends in an image download or a localContactSyncDone call
 * on mSyncListener. The CPref first-upload flag and timestamp tie the paths together: the first
 * upload creates the server list, later ones update it, and success clears the flag.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.ToastMsgManager;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ContactsManager;
import com.samsung.android.sdk.ssf.contact.io.ContactReadResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.server.ContactException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ContactSingleSyncAdapter extends ContactSyncAdapter {
    private static final String TAG = ContactSingleSyncAdapter.class.getSimpleName();
    /**
     * Compared with Build.VERSION.SDK_INT, so the me-profile upload in the default path runs only
     * on API levels 25 and below.
     */
    private static final int BUILD_VERSION_O_OS = 26;

    /**
     * Passed down to both the upload and download paths and from there to downloadContactImage.
     */
    private DownloadImageListener listener = null;

    public ContactSingleSyncAdapter(Context context, DownloadImageListener listAdapter) {
        super(context);
        listener = listAdapter;
    }

    @Override
    public ContactSyncResponse onPerformSync(Bundle extras) {
        // Recovery returns before super.onPerformSync and always reports success, because
        // recoveryAgentDB catches its own checked exceptions.
        if(extras.getBoolean("extra_recovery_agent_db", false)) {
            recoveryAgentDB();

            return new ContactSyncResponse(0, "Success");
        }

        // Runs for every path except recovery, and its return value is ignored.
        super.onPerformSync(extras);

        // Checked only after the superclass has run, so the exit request still goes through that
        // call before returning -1.
        if (extras.getBoolean("extra_exit_sync", false)) {
            return new ContactSyncResponse(-1, "Service not registered");
        } else if (extras.getBoolean("extra_set_contact", false)){
            try {
                CLog.i("This device cannot support multi sim", TAG);

                ActionContactChanged actionChanged = new ActionContactChanged();

                if (syncContactList(actionChanged, listener)) {
                    return new ContactSyncResponse(0, "Set Contact Success");
                } else {
                    return new ContactSyncResponse(-2, "Set Contact Fails");
                }
            } catch (Exception e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(-2, e.toString());
            } finally {
                CLog.i("onPerformSync - exited", TAG);
            }
        } else if (extras.getBoolean("extra_get_contact", false)) {
            try {
                // Reads without polling and without the service-on flag, so the insertion step
                // reports changed and new ids rather than a full sync unless the first-upload flag
                // is still set.
                if (getContactFromServer(false, false, listener)) {
                    CLog.i("Get Contact from server - success getContactFromServer", TAG);
                    return new ContactSyncResponse(0, "Success");
                } else {
                    CLog.i("Get Contact from server - error from getContactFromServer", TAG);
                    return new ContactSyncResponse(-1, "getContact - error from getContactFromServer");
                }
            } catch (Exception e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(-2, e.toString());
            } finally {
                CLog.i("onPerformSync - exited", TAG);
            }
        } else if (extras.getBoolean("extra_is_agent", false)) {
            return performSyncAgent(extras);
        } else {
            try {
                // Download runs before upload, and the upload is attempted even when the download
                // fails; the result is 0 only when both return true, otherwise -1.
                boolean getContactSuccess = false;
                boolean setContactSuccess = false;

                CLog.i("This device cannot support multi sim", TAG);

                ActionContactChanged actionChanged = new ActionContactChanged();
                boolean isPolling = extras.getBoolean("extra_get_polling", false);
                getContactSuccess = getContactFromServer(isPolling, false, listener);
                if (getContactSuccess == false) {
                    CLog.i("onPerformSync - error from getContactFromServer", TAG);
                }

                setContactSuccess = syncContactList(actionChanged, listener);
                if (setContactSuccess == false) {
                    CLog.i("onPerformSync - error from syncContactList", TAG);
                }

                // The me profile is uploaded only when the contact service check is non-zero, the
                // agent status for index 0 is not 1, and the SDK level is below 26; each other
                // case only logs.
                if (EnhancedProfile.isContactServiceEnabled(mContext) != 0) {

                    int agentServiceStatus = EasySignUpInterface.getAgentServiceStatus(mContext, 0);

                    if (agentServiceStatus == 1) {
                        CLog.i("Sync contacts - upload me profile by agent", TAG);
                    } else {
                        if(Build.VERSION.SDK_INT < BUILD_VERSION_O_OS) {
                            uploadMeProfile();
                        } else {
                            CLog.i("Sync contacts - don't upload me profile above N OS.", TAG);
                        }
                    }
                } else {
                    CLog.i("Sync contacts - contact service is off", TAG);
                }
                if (getContactSuccess && setContactSuccess) {
                    return new ContactSyncResponse(0, "Success");
                } else {
                    return new ContactSyncResponse(-1, "Error");
                }
            } catch (RemoteException e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(-2, e.toString());
            } catch (OperationApplicationException e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(-2, e.toString());
            } catch (IllegalArgumentException e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(30012, e.toString());
            } catch (SecurityException e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(30011, e.toString());
            } catch (InterruptedException e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(-4, e.toString());
            } catch (IllegalStateException e) {
                CLog.e(e, TAG);
                return new ContactSyncResponse(-4, e.toString());
            } finally {
                CLog.i("onPerformSync - exited", TAG);
            }
        }
    }

    /**
     * With extra_get_contact_from_server the method downloads and fails with -1 only if that read
     * fails; without it the method only uploads and returns 0 even when syncContactList returns
     * false. Any exception becomes -2.
     */
    private ContactSyncResponse performSyncAgent(Bundle extras) {
        try {
            boolean isGetContactsFromServer =  extras.getBoolean("extra_get_contact_from_server", false);
            if (isGetContactsFromServer) {
                CLog.i("only get changed contacts infos", TAG);

                // While the first-upload flag is set, the local list is uploaded before the read;
                // a successful upload clears the flag inside syncContactList, so later agent syncs
                // skip straight to the read.
                if (CPref.isFirstUpload()) {
                    CLog.i("onPerformSync - isFirstUpload : true", TAG);

                    syncMePrivacy();

                    ActionContactChanged actionChanged = new ActionContactChanged();
                    actionChanged.setSyncListener(mSyncListener);

                    // Favorites are sent only after an upload that returned true and only when the
                    // batch object asks for it.
                    if (syncContactList(actionChanged, listener)) {
                        if (actionChanged.ifOrNotUploadFavorites()) {
                            uploadFavorites();
                        }
                    }
                }

                boolean isPolling = extras.getBoolean("extra_get_polling", false);
                boolean isServiceOn = extras.getBoolean("extra_action_service_on", false);
                if (!getContactFromServer(isPolling, isServiceOn, listener)) {
                    CLog.i("onPerformSync - error from getContactFromServer", TAG);
                    return new ContactSyncResponse(-1,
                                                   "onPerformSync - error from getContactFromServer");
                }
            } else { // only change local contacts
                CLog.i("Run sync contact lists", TAG);

                // Privacy is synced only on the first upload, but the contact list is uploaded on
                // every call of this branch.
                if (CPref.isFirstUpload()) {
                    CLog.d("contactSingleSyncAdapter syncMePrivacy();", TAG);

                    syncMePrivacy();
                }

                ActionContactChanged actionChanged = new ActionContactChanged();
                actionChanged.setSyncListener(mSyncListener);
                if (syncContactList(actionChanged, listener)) {
                    if (actionChanged.ifOrNotUploadFavorites()) {
                        uploadFavorites();
                    }
                }
            }
            return new ContactSyncResponse(0, "Success");
        } catch (Exception e) {
            CLog.e(e, TAG);
            return new ContactSyncResponse(-2, e.toString());
        } finally {
            CLog.i("onPerformSync - exited", TAG);
        }
    }

    /**
     * Rebuilds the local state without any server call: the comparison result is applied locally
     * and the first-upload flag is cleared. If comparing or applying throws, the flag stays set
     * and only the stack trace is printed.
     */
    private void recoveryAgentDB() {
        ActionContactChanged actionChanged = new ActionContactChanged();
        actionChanged.setSyncListener(mSyncListener);
        List<ContactRequestInfo> deltaChangedContacts = null;
        try {
            deltaChangedContacts = ContactComparator.compareNumber(mContext, actionChanged, CPref.isFirstUpload());
            actionChanged.applyBatch();
            CPref.setFirstUpload(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // The delta list is only logged here; nothing is sent to the server.
        if (deltaChangedContacts != null) {
            CLog.i("Delta Contacts size: " + deltaChangedContacts.size(), TAG);
        }

    }

    /**
     * Returns true on an HTTP 200 or when a non-first upload has an empty delta; returns false
     * when the request throws a caught server exception or the status is not 200. Exceptions from
     * the comparison or from applyBatch propagate to the caller.
     */
    private boolean syncContactList(ActionContactChanged actionChanged, DownloadImageListener listener) throws InterruptedException, RemoteException, OperationApplicationException {

        CLog.i("Contact sync - entered", TAG);

        boolean ret = false;

        // The first argument is the timeout in milliseconds, 10000 here.
        ConnectTimeout connectTimeout = new ConnectTimeout(10000 /* 10sec */, 1, 1.0f);
        List<ContactRequestInfo> deltaChangedContacts = ContactComparator.compareNumber(mContext, actionChanged, CPref.isFirstUpload());
        if (deltaChangedContacts != null) {
            CLog.e("Delta Contacts size: " + deltaChangedContacts.size(), TAG);
        }

        ContactsListResponse response = null;
        try {
            // The first upload creates the whole list on the server; later uploads send only the
            // delta as an update.
            if (CPref.isFirstUpload()) {
                response = ContactsManager.createContactList(CommonApplication.getSsfClient(null), deltaChangedContacts, connectTimeout);
            } else {
                // An empty, non-null delta, for example size 0 after no local change, returns true
                // before any request and without applying actionChanged; a null delta still goes
                // to updateContactList.
                if (deltaChangedContacts != null && deltaChangedContacts.size() <= 0) {
                    return true;
                }
                response = ContactsManager.updateContactList(CommonApplication.getSsfClient(null), deltaChangedContacts, connectTimeout);
            }
        } catch( ContactException e) {
            CLog.e("Exception" + e.toString(), TAG);
        } catch (ExecutionException e) {
            CLog.e("Exception" + e.toString(), TAG);
        }

        // In effect requires a non-null response with status 200.
        if (response != null && (response == null || response.httpStatusCode == 200) ) {
            if (response.httpStatusCode == 200) {
                // The timestamp is saved only on the first upload, while the flag is still set.
                if (CPref.isFirstUpload()) {
                    CLog.e("syncContactList response tt = " + response.getTimeStamp(), TAG);
                    CPref.setTimeStamp(response.getTimeStamp());
                }

                // Local changes are committed only after the server accepted the list; if this
                // throws, the first-upload flag below is never cleared.
                actionChanged.applyBatch();
                CLog.i("syncContactList : SUCCESS getContactsList : " + response.getContactsList(), TAG);

                if (response.getContactsList() != null) {
                    CLog.i("syncContactList size: " + response.getContactsList().size(), TAG);
                    // Passes false for first download and service-on, so the insertion step
                    // reports full sync only while the first-upload flag is still set.
                    insertCoreAppsInfoToContactDB(response.getContactsList(), actionChanged, false, false, listener);
                } else {
                    CLog.e("getContactsList size is null !!", TAG);
                }

                // Cleared last, so an upload that failed earlier is retried as a full create on
                // the next sync.
                CPref.setFirstUpload(false);
            }

            CLog.i("Contact sync - ended", TAG);

            ret = true;
        } else {
            CLog.e("network error occured", TAG);

            // 30002: bad access token
            if (response != null && response.resultCode == 30002) {
                CLog.e("This error is occured by bad access token. So request re-login", TAG);
                sendBadAccessTokenErrorResponse();
            }
        }

        return ret;
    }

    private void insertCoreAppsInfoToContactDB(List<ContactResponse> contacts,
            ActionContactChanged actionChanged,
            boolean isFirstDownload,
            boolean isServiceOn,
            DownloadImageListener listener) {
        // The superclass call returns the images already known locally, and insertCoreAppsContact
        // returns the images still to fetch; both lists go to downloadContactImage.
        ImageMetaList localImageList = notifyReponseToSyncListener(contacts);
        ImageMetaList coreAppsImageList = ActionContactChanged.insertCoreAppsContact(contacts, isFirstDownload);

        Bundle extras = new Bundle();
        if (mSyncListener != null) {
            // Full sync is reported on the first upload or when the service was just turned on;
            // otherwise the listener receives the changed and new contact ids collected in
            // actionChanged.
            if (CPref.isFirstUpload() || isServiceOn) { // full db
                extras.putBoolean("full_sync", true);
            } else {
                extras.putString("changed_contact_id", actionChanged.getChangedContactIds());
                extras.putString("new_contact_id", actionChanged.getNewContactIds());
            }
        }

        // When there are images to fetch, completion is left to downloadContactImage with these
        // extras; otherwise the listener is told at once that the local sync is done.
        if (coreAppsImageList.getImageList() != null && coreAppsImageList.getImageList().size() > 0) {
            downloadContactImage(coreAppsImageList.getImageList(),
                    localImageList != null ? localImageList.getImageList() : null, listener, mSyncListener, extras);
        } else {
            if (mSyncListener != null) {
                mSyncListener.localContactSyncDone(extras);
            }
        }
    }

    /**
     * Always shows a toast; only a response carrying result code 30002 also raises the bad-token
     * error, so a null response from a thrown exception shows just the toast.
     */
    private void notyfyNetworkError(ContactReadResponse response) {
        CLog.e("network error occured", TAG);
        ToastMsgManager.getInstance().showToastMsg(0, null, null);

        // 30002: bad access token
        if (response != null && response.resultCode == 30002) {
            CLog.e("This error is occured by bad access token. So request re-login", TAG);
            sendBadAccessTokenErrorResponse();
        }
    }

    /**
     * Does nothing when no sync listener is set.
     */
    private void sendBadAccessTokenErrorResponse() {
        if (mSyncListener != null) {
            mSyncListener.onError(new ProfileErrorResponse(12001, "Server Bad Access Token"));
        }
    }

    /**
     * Reads the server list, and on HTTP 200 clears the stacked-push flag, stores the new
     * timestamp and inserts the contacts as a first download. Returns true on any 200, even with a
     * null contact list; returns false after notyfyNetworkError otherwise.
     */
    private boolean getContactFromServer(boolean isPolling,
                                         boolean isServiceOn,
                                         DownloadImageListener listener) throws InterruptedException {
        // Stays 0 for the read below; the stored CPref timestamp is not used here.
        Long timeStamp = 0L;
        ContactReadResponse response = null;

        if (isPolling) {
            CLog.i("This is polling contact", TAG);
        }

        CLog.e("getContactFromServer timeStamp = " + timeStamp + ", isServiceOn = " + isServiceOn, TAG);
        try {
            response = ContactsManager.readContactList(CommonApplication.getSsfClient(null), isPolling, timeStamp);
        } catch( ContactException e) {
            CLog.e("Exception" + e.toString(), TAG);
        } catch (ExecutionException e) {
            CLog.e("Exception" + e.toString(), TAG);
        }

        if (response != null && response.httpStatusCode == 200) {
            CLog.i("GetContactsInfo : SUCCESS", TAG);

            CPref.setStackedPush(false);
            CPref.setTimeStamp(response.getTimeStamp());

            List<ContactResponse> contacts = response.getContactsList();
            if (contacts != null) {
                CLog.i("getContactsList size: " + contacts.size() + " getContactsList : " + contacts, TAG);

                ActionContactChanged actionChanged = new ActionContactChanged();
                actionChanged.setSyncListener(mSyncListener);
                // A fresh ActionContactChanged is used, so the changed and new ids reported come
                // only from this insertion.
                insertCoreAppsInfoToContactDB(response.getContactsList(), actionChanged, true, isServiceOn, listener);
            } else {
                CLog.e("getContactsList size is null !!", TAG);
            }
            return true;
        } else {
            notyfyNetworkError(response);
        }
        return false;
    }
}
