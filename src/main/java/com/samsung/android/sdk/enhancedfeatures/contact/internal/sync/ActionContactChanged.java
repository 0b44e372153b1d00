/*
 * Mirrors contact changes into the agent's sync tables, in two directions. Local changes arrive
 * through the comparator callbacks. These queue agent provider operations in agentCPO for
 * applyBatch to run later. For changed or deleted rows, they also remove the core-apps contact for
 * that number when no other contact still carries it. Server contact lists go through the static
 * insertCoreAppsContact, which turns each ContactResponse into batched writes on sync_raw_contacts
 * and sync_data, resolves the raw ids of new rows, records profile image info and publishes the
 * affected raw ids as ";"-joined strings. The context and both id strings are static and shared:
 * the constructor sets the context and clears the strings, so an instance must exist before
 * insertCoreAppsContact runs and before the getters are read.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.PrivacyConstants;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.LocalContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.ImageFileManager;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.contact.io.AddressInfo;
import com.samsung.android.sdk.ssf.contact.io.AppListInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.EmailInfo;
import com.samsung.android.sdk.ssf.contact.io.EventInfo;
import com.samsung.android.sdk.ssf.contact.io.ImageInfo;
import com.samsung.android.sdk.ssf.contact.io.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

public class ActionContactChanged implements ContactComparator.ContactChangeAction {

    private static final String DELIMITER = ";";
    private static final String TAG = ActionContactChanged.class.getSimpleName();
    /**
     * Operations queued by onChanged, onDeleted and onInserted; they reach the provider only when
     * applyBatch is called.
     */
    private ArrayList<CustomCPO> agentCPO;
    /**
     * Set through setStarredChanged and read only by ifOrNotUploadFavorites, where it is the first
     * condition that must hold.
     */
    private boolean isStarredChanged;
    /**
     * Optional callback target; while it is null, deleteCoreAppsContactIfCan still deletes or
     * keeps core-apps contacts but reports nothing.
     */
    public LocalContactSyncListener mSyncListener;
    /**
     * Shared by all instances and by the static insertCoreAppsContact; it stays null until the
     * first constructor call sets it.
     */
    private static Context mContext = null;

    /**
     * Raw ids joined by DELIMITER: ids removed by a patch delete plus ids whose profile or images
     * changed in the last insertCoreAppsContact run.
     */
    private static String changedContactIds = "";
    /**
     * Raw ids joined by DELIMITER for contacts newly inserted by the last insertCoreAppsContact
     * run.
     */
    private static String newContactIds = "";

    /**
     * Clearing the two static strings here means that creating another instance discards the ids
     * produced by an earlier insertCoreAppsContact call.
     */
    public ActionContactChanged() {
        super();
        agentCPO = new ArrayList<CustomCPO>();
        mContext = CommonApplication.getContext();
        isStarredChanged = false;
        changedContactIds = "";
        newContactIds = "";
    }

    /**
     * Runs for each changed or deleted local row. It removes the core-apps raw contacts stored
     * under the row's number only when no remaining contact still uses that number. Otherwise it
     * keeps them and reports the number as a duplicate.
     */
    private void deleteCoreAppsContactIfCan(Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndex("conatct_number"));
        // The delete callback fires for every row before the existence check, so a number that is
        // still in use produces both onDeleteContact and onInsertContactForDuplicateNumber.
        if (mSyncListener != null) {
            ProfileDetails profileDetail = new ProfileDetails();
            profileDetail.setMsisdn(number);
            mSyncListener.onDeleteContact(profileDetail);
        }
        // The feature flag picks how "still in use" is decided: the number together with the row's
        // contacts_id, or the MSISDN alone.
        if (CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER) {
            // Without number normalization the lookup also takes the row's contacts_id, so the
            // check is not made on the raw number string alone.
            if (!AgentQueryHelper.contactExist(mContext,number, cursor.getString(
            cursor.getColumnIndex("contacts_id")))) {
                String rawID[] = AgentQueryHelper.getCoreAppsContactRawIdsByMSISDN(mContext, number);
                // A null id array means there is nothing to remove; empty ids inside the array are
                // skipped rather than passed to the delete.
                if (rawID != null) {
                    CLog.d("rawID.length : " + rawID.length, TAG);
                    for (String ID : rawID) {
                        if(!TextUtils.isEmpty(ID)) {
                            AgentQueryHelper.deleteCoreAppsContact(mContext, ID, number);
                            CLog.d("deleteCoreAppsContactIfCan() " +
                            number + " CoreApps contact's raw id is " + ID, TAG);
                        }
                    }
                }
            } else {
                // Another contact still holds this number, so the core-apps contact is kept and
                // only the duplicate callback is sent.
                if (mSyncListener != null) {
                    ProfileDetails profileDetails = new ProfileDetails();
                    profileDetails.setMsisdn(number);
                    mSyncListener.onInsertContactForDuplicateNumber(profileDetails);
                }
                CLog.d("deleteCoreAppsContactIfCan() can find " +
                        number + ", so should not delete coreapps contact", TAG);
            }
        } else {
            // Normalized path: the number is looked up as an MSISDN only, with no contact id
            // involved.
            if (!ContactQueryHelper.canFindContactByMSISDN(mContext, number)) {
                String rawID[] = AgentQueryHelper.getCoreAppsContactRawIdsByMSISDN(mContext, number);
                if (rawID != null) {
                    CLog.d("rawID.length : "+rawID.length, TAG);
                    for (String ID : rawID) {
                        if(!TextUtils.isEmpty(ID)) {
                            AgentQueryHelper.deleteCoreAppsContact(mContext, ID, number);
                            CLog.d("deleteCoreAppsContactIfCan() " +
                                    number + " CoreApps contact's raw id is " + ID, TAG);
                        }
                    }
                }
            } else {
                if (mSyncListener != null) {
                    ProfileDetails profileDetails = new ProfileDetails();
                    profileDetails.setMsisdn(number);
                    mSyncListener.onInsertContactForDuplicateNumber(profileDetails);
                }
                CLog.d("deleteCoreAppsContactIfCan() can find " +
                        number + ", so should not delete coreapps contact", TAG);
            }
        }
    }

    /**
     * Applies a server contact list to the agent tables. Each entry either gets a new
     * sync_raw_contacts row with its data rows back-referenced to it, or updates the data rows of
     * the raw contact found by its duid. Operations are applied in batches. New raw ids are then
     * mapped back to duids, profile image info is stored, and the changed and new raw ids are
     * published. isPatch turns on the D/W/U entry types. The method is synchronized on the class,
     * so concurrent calls run one at a time.
     */
    public static synchronized ImageMetaList insertCoreAppsContact(List<ContactResponse> list,
                                                             boolean isPatch) {
        ArrayList<CustomCPO> cpo = new ArrayList<CustomCPO>();
        // batch operation index -> duid of the raw contact inserted by that operation
        LongSparseArray<String> operationIndexWithDuidMap = new LongSparseArray<String>();
        // Keyed by the duid parsed as a long; it holds raw ids of existing contacts at once and of
        // new contacts after their batch is applied, and the final pass reads it.
        LongSparseArray<String> rawIdWithDuidMap = new LongSparseArray<String>();
        // Duids queued for insertion in this call; a later entry with the same duid is dropped so
        // that one raw contact is not inserted twice.
        ArrayList<Long> duIdList = new ArrayList<Long>();
        // Starts with raw ids removed by patch deletes; the final pass adds raw ids of contacts in
        // changedDuididlist, and the result becomes changedContactIds.
        ArrayList<String> deletedRawIdlist = new ArrayList<String>();
        // Duids whose status or profile images differ from what is stored, or that are new with a
        // status or image.
        ArrayList<String> changedDuididlist = new ArrayList<String>();
        ArrayList<String> insertedRawIdlist = new ArrayList<String>();
        ArrayList<String> insertedDuididlist = new ArrayList<String>();

        for (ContactResponse entry : list) {
            // Position in cpo of this entry's raw contact insert; only meaningful for new
            // contacts, whose data inserts back-reference it.
            int backReferenceIndex = 0;
            boolean insertProfileIcon = false;
            boolean dataExists = false;
            
            String RawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(mContext,
                    entry.getDeviceuniqueId());
            // A new contact without a number gets its id rebuilt from the first six characters of
            // its duid by updateContactsId.
            if (TextUtils.isEmpty(RawId) && TextUtils.isEmpty(entry.getMsisdn())){
                entry.setId(updateContactsId(entry.getId(),entry.getDeviceuniqueId()));
            }
            // A digits-only number is prefixed with "+", so "12345" is stored and compared as
            // "+12345".
            if (!TextUtils.isEmpty(entry.getMsisdn()) &&
                TextUtils.isDigitsOnly(entry.getMsisdn())) {
                entry.setMsisdn("+" + entry.getMsisdn());
            }
            
            CLog.d(entry.getDeviceuniqueId() + DELIMITER + entry.getMsisdn()
            + DELIMITER + RawId, TAG);
            
            // In patch mode the entry type decides: D deletes and stops, W blanks the profile and
            // continues as an update, and U is skipped. Any other type is processed normally.
            if (isPatch) {
                if (TextUtils.equals(entry.getTy(),
                        Constant.SetContactType.DELETE.getValue())) {
                    CLog.d(entry.getDeviceuniqueId() + DELIMITER + entry.getMsisdn()
                    + " is D", TAG);
                    // The delete runs immediately rather than through the batch. The raw id is
                    // recorded so it appears in changedContactIds.
                    AgentQueryHelper.deleteCoreAppsContact(mContext, RawId, entry.getMsisdn());
                    deletedRawIdlist.add(RawId);
                    continue;
                } else if (TextUtils.equals(entry.getTy(),
                        Constant.SetContactType.WITHDRAW.getValue())) {
                    CLog.d(entry.getDeviceuniqueId() + DELIMITER + entry.getMsisdn()
                    + DELIMITER + entry.getServiceId() + " is W", TAG);
                    // Emptying these fields makes the sections below clear the stored data. Empty
                    // lists delete the existing rows and insert none, the organization is
                    // overwritten with empty strings, and the empty status becomes a null data3.
                    entry.setAddreses(new ArrayList<AddressInfo>());
                    entry.setEvents(new ArrayList<EventInfo>());
                    entry.setMails(new ArrayList<EmailInfo>());
                    entry.setOrganization(new OrganizationInfo("", "", ""));
                    entry.setStatus("");
                    entry.setUrl("");
                    entry.setDevice_idx("");
                } else if (TextUtils.equals(entry.getTy(),
                        Constant.SetContactType.UPDATE.getValue())) {
                    // An update entry queues no operations and gets no raw id mapping, so the
                    // final pass finds no raw id for it.
                    CLog.d(entry.getDeviceuniqueId() + DELIMITER + entry.getMsisdn()
                    + " is U", TAG);
                    continue;
                }
            }
            
            // No raw contact exists for this duid, so a new raw contact row is queued and every
            // data row below refers to it by back reference.
            if (TextUtils.isEmpty(RawId)) {
                backReferenceIndex = cpo.size();
                // The duid must parse as a long. A duplicate within this call is skipped before
                // any of its operations are queued.
                if (duIdList.contains(Long.parseLong(entry.getDeviceuniqueId()))) {
                    CLog.e("There is already duid", TAG);
                    continue;
                }
                // Records which operation index creates this duid's raw contact, so the id
                // returned for that index can be mapped to the duid after the batch.
                operationIndexWithDuidMap.put(backReferenceIndex,
                        entry.getDeviceuniqueId());
                duIdList.add(Long.parseLong(entry.getDeviceuniqueId()));
                
                // A new contact with a status or image counts as a profile change and is added to
                // changedDuididlist below.
                if (!TextUtils.isEmpty(entry.getStatus())
                        || !TextUtils.isEmpty(entry.getImage())) {
                    insertProfileIcon = true;
                }
                
                if (!insertedDuididlist.contains(entry.getDeviceuniqueId()))
                    insertedDuididlist.add(entry.getDeviceuniqueId());
                
                // A missing number is stored as an empty string rather than null.
                String number = (entry.getMsisdn() == null) ? "" : entry.getMsisdn();
                cpo.add(CustomCPO.newInsert(
                        "sync_raw_contacts")
                        .withValue(
                                "raw_contact_number", number)
                        .withValue(
                                "raw_contact_duid",
                                entry.getDeviceuniqueId()).build());
            } else {
                // The raw contact already exists, so its id is known now; all data operations
                // below target it directly instead of by back reference.
                rawIdWithDuidMap.put(Long.parseLong(entry.getDeviceuniqueId()), RawId);
                dataExists = true;
            }

            // Builds the main profile row, mimetype 0, which holds the number, service id, status,
            // type, duid, name, device index and status timestamp.
            if (entry.getServiceId() >= 0 || entry.getDeviceuniqueId() != null) {
                CustomCPO.Builder builder = null;
                if (dataExists) {
                    // For an existing contact the main row is inserted if it is missing and
                    // updated otherwise, so at most one such row per contact is written here.
                    if (!AgentQueryHelper.isDataAvailable(mContext,
                            RawId, "mimetype", 0, null, null)) {
                        builder = CustomCPO.newInsert("sync_data");
                        builder.withValue("contact_id", RawId);
                    } else {
                        builder = CustomCPO.newUpdate("sync_data");
                        builder.withSelection(
                              "contact_id = ? AND mimetype = ?",
                              new String[]{RawId, String.valueOf(0)});
                    }
                } else {
                    // For a new contact, contact_id is filled from the result of the raw insert at
                    // backReferenceIndex when the batch runs.
                    builder = CustomCPO.newInsert(
                        "sync_data").withValueBackReference(
                        "contact_id", backReferenceIndex);
                }
                builder.withValue(
                        "mimetype", 0);
                builder.withValue(
                        "data1", entry.getMsisdn());
                builder.withValue(
                        "data2",
                        entry.getServiceId());
                // Null fields are left out, so an update keeps the stored values and an insert
                // leaves those columns unset; a type of 0 is treated as absent.
                if (entry.getStatus() != null) {
                    builder.withValue(
                            "data3", entry.getStatus());
                }
                if (entry.getType() != 0) {
                    builder.withValue(
                            "data10", entry.getType());
                }
                if (entry.getDeviceuniqueId() != null) {
                    builder.withValue(
                            "data4", entry.getDeviceuniqueId());
                }
                if (entry.getName() != null) {
                    builder.withValue(
                            "data5", entry.getName());
                }
                if (entry.getDevice_idx() != null) {
                    builder.withValue(
                            "data6", entry.getDevice_idx());
                }

                if (entry.getStatusTimestamp() != 0) {
                    builder.withValue(
                    		"timestamp", entry.getStatusTimestamp());
                }
                cpo.add(builder.build());
            }

            // For an existing contact this update runs after the main row operation in the same
            // batch, so it applies to the row just inserted or updated.
            if (entry.getType() != 0 ) {
                if (dataExists) {
                    CustomCPO.Builder builder = CustomCPO.newUpdate(
                            "sync_data");
                    builder.withSelection(
                            "contact_id = ? AND mimetype = ?",
                            new String[]{RawId, String.valueOf(0)});
                    builder.withValue(
                            "data10", entry.getType());
                    cpo.add(builder.build());
                }
            }

            // An empty name is written as null here, which clears data5 on the existing main row.
            if (entry.getName() != null) {
                if (dataExists) {
                    CustomCPO.Builder builder = CustomCPO.newUpdate(
                            "sync_data");
                    builder.withSelection(
                            "contact_id = ? AND mimetype = ?",
                            new String[]{RawId, String.valueOf(0)});
                    builder.withValue(
                            "data5",
                            TextUtils.isEmpty(entry.getName()) ? null : entry.getName());
                    cpo.add(builder.build());
                }
            }

            // Events are replaced, not merged: existing mimetype 3 rows are deleted first, then
            // the listed events are inserted. Only events whose type is "3" are stored.
            if (entry.getEvents() != null) {
                if (dataExists) {
                    CustomCPO contactOperation = AgentQueryHelper
                            .buildDataOpForDelete(
                                    RawId,
                                    "mimetype",
                                    3);
                    cpo.add(contactOperation);
                }

                for (EventInfo event : entry.getEvents()) {
                    if (TextUtils.equals(
                            String.valueOf(3), event.getType())) {
                        CustomCPO.Builder builder = null;
                        if (!dataExists) {
                            builder = CustomCPO
                                    .newInsert(
                                            "sync_data")
                                    .withValueBackReference(
                                            "contact_id",
                                            backReferenceIndex)
                                    .withValue(
                                            "mimetype",
                                            3);
                        } else {
                            builder = CustomCPO
                                    .newInsert(
                                            "sync_data")
                                    .withValue(
                                            "contact_id",
                                            RawId)
                                    .withValue(
                                            "mimetype",
                                            3);
                        }
                        builder.withValue("data1", event.getDate());
                        builder.withValue("data2", event.getType());
                        // data3 is always written as null for these event rows.
                        builder.withValue("data3", null);
                        builder.withValue("data14", event.getD14());
                        builder.withValue("data15", event.getD15());
                        cpo.add(builder.build());
                    }
                }
            } else {
                CLog.i(
                        "entry.getEvent()is null", TAG);
            }

            // Addresses are replaced the same way: mimetype 2 rows are deleted for an existing
            // contact, then every listed address is inserted with all its parts.
            if (entry.getAddresses() != null) {
                
                if (dataExists) {
                    CustomCPO contactOperation = AgentQueryHelper
                            .buildDataOpForDelete(
                                    RawId,
                                    "mimetype",
                                    2);
                    cpo.add(contactOperation);
                }

                for (AddressInfo address : entry.getAddresses()) {
                    CustomCPO.Builder builder = null;
                    if (!dataExists) {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data")
                                .withValueBackReference(
                                        "contact_id",
                                        backReferenceIndex)
                                .withValue(
                                        "mimetype",
                                        2);
                    } else {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data")
                                .withValue(
                                        "contact_id",
                                        RawId)
                                .withValue(
                                        "mimetype",
                                        2);
                    }
                    builder.withValue(
                            "data1", address.getD1());
                    builder.withValue(
                            "data2", address.getType());
                    builder.withValue(
                            "data3", address.getLabel());
                    builder.withValue(
                            "data4", address.getStreet());
                    builder.withValue(
                            "data5", address.getPoBox());
                    builder.withValue(
                            "data6", address.getD6());
                    builder.withValue(
                            "data7", address.getCity());
                    builder.withValue(
                            "data8", address.getRegion());
                    builder.withValue(
                            "data9", address.getPostCode());
                    builder.withValue(
                            "data10", address.getCountry());
                    cpo.add(builder.build());
                }
            } else {
                CLog.i(
                        "entry.getEvent()is null", TAG);
            }

            // Emails follow the same replace pattern on mimetype 1, storing address, type and
            // label.
            if (entry.getMails() != null) {
                if (dataExists) {
                    CustomCPO contactOperation = AgentQueryHelper
                            .buildDataOpForDelete(
                                    RawId,
                                    "mimetype",
                                    1);
                    cpo.add(contactOperation);
                }

                for (EmailInfo email : entry.getMails()) {
                    CustomCPO.Builder builder = null;
                    if (!dataExists) {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data")
                                .withValueBackReference(
                                        "contact_id",
                                        backReferenceIndex)
                                .withValue(
                                        "mimetype",
                                        1);
                    } else {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data")
                                .withValue(
                                        "contact_id",
                                        RawId)
                                .withValue(
                                        "mimetype",
                                        1);
                    }
                    builder.withValue(
                            "data1", email.getAddress());
                    builder.withValue(
                            "data2", email.getType());
                    builder.withValue(
                            "data3", email.getLabel());
                    cpo.add(builder.build());
                }
            } else {
                CLog.i("entry.getMail()is null", TAG);
            }

            // The organization is one mimetype 4 row with data2 set to 1. The existence check
            // requires data2 = "1", but the update selection matches on contact_id and mimetype
            // only.
            if (entry.getOrganization() != null) {
                CustomCPO.Builder builder = null;
                if (dataExists) {
                    if (!AgentQueryHelper.isDataAvailable(
                            mContext,
                            RawId,
                            "mimetype",
                            4,
                            "data2",
                            String.valueOf(1))) {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data");
                        builder.withValue(
                                "contact_id", RawId);
                    } else {
                        builder = CustomCPO
                                .newUpdate(
                                        "sync_data");
                        builder.withSelection(
                                "contact_id = ? AND mimetype = ?",
                              new String[]{RawId,
                                String.valueOf(
                                        4)});
                    }
                } else {
                    builder = CustomCPO.newInsert(
                            "sync_data");
                    builder.withValueBackReference(
                            "contact_id",
                            backReferenceIndex);
                }
                // Company is always written, even when null; position and department are written
                // only when present.
                builder.withValue(
                        "mimetype",
                        4)
                        .withValue(
                                "data2",
                            1)
                        .withValue(
                                "data1",
                            entry.getOrganization().getCompany());

                if (entry.getOrganization().getPosition() != null) {
                    builder.withValue(
                            "data4",
                            entry.getOrganization().getPosition());
                }
                if (entry.getOrganization().getDepartment() != null) {
                    builder.withValue(
                            "data5",
                            entry.getOrganization().getDepartment());
                }
                cpo.add(builder.build());
            } else {
                CLog.i("entry.getOrganization()is null", TAG);
            }

            // The URL is one mimetype 7 row, inserted when missing and updated otherwise; a null
            // URL leaves the stored row untouched.
            if (entry.getUrl() != null) {
                CustomCPO.Builder builder = null;
                if (dataExists) {
                    if (!AgentQueryHelper.isDataAvailable(mContext,
                            RawId, "mimetype",
                            7, null, null)) {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data");
                        builder.withValue(
                                "contact_id", RawId);
                    } else {
                        builder = CustomCPO
                                .newUpdate(
                                        "sync_data");
                        builder.withSelection(
                                "contact_id = ? AND mimetype = ?",
                              new String[]{RawId,
                                String.valueOf(
                                        7)});
                    }
                } else {
                    builder = CustomCPO.newInsert(
                            "sync_data");
                    builder.withValueBackReference(
                            "contact_id",
                            backReferenceIndex);
                }
                cpo.add(builder.withValue(
                        "mimetype",
                        7)
                     .withValue("data1", entry.getUrl())
                     .build());
            }

            // The app list replaces all mimetype 8 rows; each app stores its app id in data1 and
            // its service id in data2.
            if (entry.getAppList() != null) {
                
                if (dataExists) {
                    CustomCPO contactOperation = AgentQueryHelper
                            .buildDataOpForDelete(
                                    RawId,
                                    "mimetype",
                                    8);
                    cpo.add(contactOperation);
                }

                for (AppListInfo app : entry.getAppList()) {
                    CustomCPO.Builder builder = null;
                    if (!dataExists) {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data")
                                .withValueBackReference(
                                        "contact_id",
                                        backReferenceIndex);
                    } else {
                        builder = CustomCPO
                                .newInsert(
                                        "sync_data")
                            .withValue(
                                    "contact_id",
                                    RawId);
                    }
                    builder.withValue("mimetype",
                            8);
                    builder.withValue("data1",
                            app.getAppId());
                    builder.withValue("data2",
                            app.getSvcId());
                    CLog.d("appId = " + app.getAppId() +
                    "   svcId = " + app.getSvcId(), TAG);
                    cpo.add(builder.build());
                }
            } else {
                CLog.i("entry.getAppList() is null", TAG);
            }
            
            // For an existing contact a non-null status is rewritten, with empty becoming null,
            // and always counts as a profile change.
            if (entry.getStatus() != null) {
                if (dataExists) {
                    CustomCPO.Builder builder = CustomCPO.newUpdate(
                            "sync_data");
                    builder.withSelection(
                            "contact_id = ? AND mimetype = ?",
                            new String[]{RawId, String.valueOf(0)});
                    builder.withValue(
                            "data3",
                            TextUtils.isEmpty(entry.getStatus()) ? null : entry.getStatus());
                    cpo.add(builder.build());
                    insertProfileIcon = true;
                }
            }

            // Compares the incoming image set with the stored one. Example: image "a" with imgs
            // "a", "" and "b" gives count 2. If 2 images are stored and the stored main URL is
            // "a", nothing changed. A stored count of 3 or a different main URL marks a change.
            if (dataExists) {
                int count = 0;
                if (!TextUtils.equals(entry.getImage(), "") && entry.getImage() != null) {
                    if (entry.getImgs() != null) {
                        for (ImageInfo imgInfo : entry.getImgs()) {
                            if(!TextUtils.isEmpty(imgInfo.getImage()))
                                count++;
                        }
                    } else {
                        // With a main image but no image list, exactly one image is expected.
                        count = 1;
                    }
                }
                
                int profileNo = AgentQueryHelper.getProfileImageNumber(mContext, RawId);
                String profileImageUrl = AgentQueryHelper.getProfileImageUrl(mContext,
                        RawId, 1);
                if (count != profileNo ||
                !TextUtils.equals(entry.getImage(), profileImageUrl)){
                    
                    insertProfileIcon = true;
                    
                }
                
            }
            
            // Each changed duid is recorded once; the final pass turns it into a raw id for
            // changedContactIds.
            if (insertProfileIcon && !changedDuididlist.contains(entry.getDeviceuniqueId())) {
                changedDuididlist.add(entry.getDeviceuniqueId());
            }

            // Removes stored profile images, mimetype 6 rows with the image number in data3,
            // together with their files, for an existing contact.
            if (dataExists) {
                // No main image means the contact has no images at all, so every mimetype 6 row
                // and every stored profile file are removed.
                if (TextUtils.isEmpty(entry.getImage())) {
                    CustomCPO.Builder builder = CustomCPO
                            .newDelete(
                                    "sync_data");
                    builder.withSelection(
                            "contact_id = ? AND mimetype = ?",
                          new String[]{RawId,
                            String.valueOf(
                                    6)});
                    cpo.add(builder.build());
                    ImageFileManager.deleteUserProfile(mContext, RawId);
                } else if (entry.getImgs() != null){
                    for (ImageInfo imgInfo : entry.getImgs()) {
                        if (TextUtils.equals(imgInfo.getImage(), "")) {
                            CustomCPO.Builder builder = CustomCPO
                                    .newDelete(
                                            "sync_data");
                            builder.withSelection(
                                    "contact_id = ? AND mimetype = ? AND data3 = ?",
                                  new String[]{RawId,
                                    String.valueOf(
                                            6), String.valueOf(imgInfo.getNo())});
                            cpo.add(builder.build());
                            ImageFileManager.deleteUserProfile(mContext, RawId, imgInfo.getNo());
                        }
                    }
                } else {
                    // Without an image list, only a withdraw entry triggers cleanup, and it keeps
                    // image number 1 while removing the rest.
                    if (TextUtils.equals(entry.getTy(),
                            Constant.SetContactType.WITHDRAW.getValue())) {
                        CustomCPO.Builder builder = CustomCPO
                                .newDelete(
                                        "sync_data");
                        builder.withSelection(
                                "contact_id = ? AND mimetype = ? AND data3 != ?",
                              new String[]{RawId,
                                String.valueOf(
                                        6), String.valueOf(1)});
                        cpo.add(builder.build());
                        // The count comes from the stored state, since the queued delete has not
                        // run yet. Example: a count of 3 removes files numbered 2, 3 and 4.
                        int profileCount = AgentQueryHelper.getProfileImageNumber(mContext,RawId);
                        // images other than the main one (no. 1) are numbered from 2
                        int photoNo = 2;
                        while (profileCount > 0) {
                            ImageFileManager.deleteUserProfile(mContext, RawId, photoNo);
                            profileCount--;
                            photoNo++;
                        }
                    }
                }
            }

            // The size is checked only after an entry's operations are all queued, so an entry
            // never spans two batches and its back-reference indexes stay valid. A batch may
            // therefore exceed 250 by one entry's operations.
            if (cpo.size() > 0 && cpo.size() > 250) {
                try {
                    CLog.i(
                            "create rawid and insert details except presence, batch size is " +
                    cpo.size(), TAG);
                    
                    CAgentProvider provider = new CAgentProvider(
                            mContext);
                    // The returned array is indexed by operation position; the value at each raw
                    // insert's position is taken as that contact's new raw id.
                    long[] backReferences = provider.applyBatchWithBackReference(cpo);
                    CLog.i("finish some batch, " + cpo.size(), TAG);
                    for (int i = 0; i < operationIndexWithDuidMap.size(); i++) {
                        long order = operationIndexWithDuidMap.keyAt(i);
                        rawIdWithDuidMap.put(Long.parseLong(
                                operationIndexWithDuidMap.get(order)),
                                String.valueOf(backReferences[(int) order]));
                    }
                    // After the batch, cpo and the index map start empty again, so the next new
                    // entry's backReferenceIndex restarts at 0.
                    operationIndexWithDuidMap.clear();
                } catch (Exception e) {
                    // A failed batch is only logged. Its new duids get no raw id, so later steps
                    // find nothing for them.
                    CLog.e(e, TAG);
                } finally {
                    cpo.clear();
                    operationIndexWithDuidMap.clear();
                }
            }
        } ////end for
        
        // Applies whatever the loop left queued; the mapping of new raw ids to duids is the same
        // as for the batches inside the loop.
        if (cpo.size() > 0) {
            try {
                CLog.i("create rawid and insert details except presence, batch size is "
                        + cpo.size(), TAG);
                CAgentProvider provider = new CAgentProvider(
                        mContext);
                long[] backReferences = provider.applyBatchWithBackReference(cpo);
                CLog.i("finish some batch, " + cpo.size(), TAG);
                for (int i = 0; i < operationIndexWithDuidMap.size(); i++) {
                    long order = operationIndexWithDuidMap.keyAt(i);
                    rawIdWithDuidMap.put(Long.parseLong(operationIndexWithDuidMap
                            .get(order)), String.valueOf(backReferences[(int) order]));
                }
                operationIndexWithDuidMap.clear();
            } catch (Exception e) {
                CLog.e(e, TAG);
            } finally {
                cpo.clear();
            }
        }

        // Runs after every batch has been applied, so raw ids of new contacts are known here.
        // rawID is null for duids with no mapping, such as patch deletes and U entries.
        for (ContactResponse response : list) {
            String rawID = rawIdWithDuidMap.get(Long
                    .parseLong(response.getDeviceuniqueId()), null);
            // Raw ids of changed profiles join the patch deletes, so changedContactIds covers
            // both.
            if (changedDuididlist.contains(response.getDeviceuniqueId()))
                deletedRawIdlist.add(rawID);
            if (insertedDuididlist.contains(response.getDeviceuniqueId())) {
                insertedRawIdlist.add(rawID);
            }

            // The main image is stored as number 1 with its timestamp; extra images numbered above
            // 1 with a non-empty URL are stored under their own numbers.
            if (!TextUtils.isEmpty(response.getImage())) {
                if (!TextUtils.isEmpty(rawID)) {
                    AgentQueryHelper.insertProfileImageInfo(mContext, rawID,
                            1, response.getImage(), response.getImageTimestamp());
                }
                if (response.getImgs() != null && response.getImgs().size()>0) {
                    if (!TextUtils.isEmpty(rawID)) {
                        for (ImageInfo image : response.getImgs()) {
                            if (image.getNo() > 1 &&
                            !TextUtils.isEmpty(image.getImage())) {
                                AgentQueryHelper.insertProfileImageInfo(mContext, rawID,
                                        image.getNo(), image.getImage(),image.getImageTimestamp());
                            }
                        }
                    }
                }
            }
        }

        // Each string is overwritten only when its list is non-empty, so otherwise the value from
        // before this call remains.
        if (!deletedRawIdlist.isEmpty()) {
            changedContactIds = TextUtils.join(DELIMITER, deletedRawIdlist);
        }

        if (!insertedRawIdlist.isEmpty()) {
            newContactIds = TextUtils.join(DELIMITER, insertedRawIdlist);
        }

        // The returned list is read back from the provider using only the context, after this
        // call's image info has been written.
        ImageMetaList rawids = AgentQueryHelper.getImageInfoList(mContext);
        
        return rawids;
    }

	/**
	 * Returns id only when both id and duid are null; otherwise it parses the first six characters
	 * of duid as an int. Example: duid "0012349999" gives "001234", which becomes "1234" with the
	 * leading zeros dropped.
	 */
	private static String updateContactsId(String id,String duid) {
        
        return (id == null && duid == null) ? id : Integer.toString(Integer.parseInt(duid.substring(0, 6)));
        
    }

    /**
     * Sends every queued local operation to the agent provider in one batch; an empty queue
     * touches nothing. When no exception is thrown the result is true.
     */
    public boolean applyBatch() throws RemoteException, OperationApplicationException {
        if (agentCPO.size() > 0) {
            CAgentProvider provider = new CAgentProvider(mContext);
            provider.applyBatch(agentCPO);
        }
        return true;
    }
    
    /**
     * Valid only after insertCoreAppsContact on the shared static state; the constructor resets it
     * to empty.
     */
    public String getChangedContactIds() {
        return changedContactIds;
    }

    /**
     * Read from the same static state as getChangedContactIds and reset the same way by the
     * constructor.
     */
    public String getNewContactIds() {

        return newContactIds;
    }

    /**
     * Favorites are uploaded only when starring changed, the service status for 0 is 1, and the
     * privacy setting is PRIVACY_FAVORITES. A NameNotFoundException yields false.
     */
    public boolean ifOrNotUploadFavorites() {
        
        boolean condition = false;
        
        try {
            condition =
            isStarredChanged &&
            EasySignUpInterface.getServiceStatus(mContext, 0) ==
            1 &&
            CPref.getPrivacySettings() == PrivacyConstants.PRIVACY_FAVORITES;
            
        } catch (PackageManager.NameNotFoundException e) {
            return condition;
        }
        
        return condition ;
    }

    /**
     * Queues an update built from both cursors, then removes the core-apps contact for the current
     * row's number if no contact still uses it.
     */
    @Override
    public void onChanged(Cursor increased, Cursor current) {
        agentCPO.add(AgentQueryHelper.updateContact(
                mContext, increased, current));
        deleteCoreAppsContactIfCan(current);
    }

    /**
     * Queues a delete for the current row and applies the same core-apps cleanup as onChanged.
     */
    @Override
    public void onDeleted(Cursor increased, Cursor current) {
        agentCPO.add(AgentQueryHelper.deleteContact(current));
        deleteCoreAppsContactIfCan(current);
    }

    /**
     * Only the increased cursor is used, and no core-apps cleanup runs for inserted contacts.
     */
    @Override
    public void onInserted(Cursor increased, Cursor current) {
        agentCPO.add(AgentQueryHelper.insertContact(mContext, increased));
        
    }

    /**
     * Set this before the comparator runs so deleteCoreAppsContactIfCan can report deleted and
     * duplicate numbers.
     */
    public void setSyncListener(LocalContactSyncListener mSyncListener) {
        
        this.mSyncListener = mSyncListener;
        
    }

    /**
     * Supplies the starred flag that ifOrNotUploadFavorites checks first.
     */
    public void setStarredChanged(boolean isChanged) {
        this.isStarredChanged = isChanged;
    }
}
