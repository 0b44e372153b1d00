/*
 * Compares the device's phone-number rows against the agent's stored contacts table and turns the
 * differences into a list of ContactRequestInfo entries marked SET or WITHDRAW. compareNumber runs
 * both queries sorted on the same ID, walks them in step with a CursorJoiner, and handles each row
 * as added, deleted or present in both. On each path it calls back into the supplied
 * ContactChangeAction before building entries. Star-only changes are not returned; they are
 * collected as batch updates to the agent table and applied once both cursors are closed.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactComparator {
    private final static String TAG = ContactComparator.class.getSimpleName();

    public static final String SIM_ACCOUNT_TYPE = "vnd.sec.contact.sim";

    /**
     * Callbacks fired once per joined row, with both cursors placed on that row. The cursors must
     * not be moved or closed inside a callback, because the joiner keeps iterating them
     * afterwards.
     */
    public interface ContactChangeAction {
        void onInserted(Cursor contactCursor, Cursor agentCursor);
        void onDeleted(Cursor contactCursor, Cursor agentCursor);
        void onChanged(Cursor contactCursor, Cursor agentCursor);
    }

    /**
     * Returns null, not an empty list, when either query yields no cursor, so callers must tell
     * the two apart. The action must also be an ActionContactChanged whenever a star flag is
     * involved, because it is cast to that type below.
     */
    public static List<ContactRequestInfo> compareNumber(Context appContext, ContactChangeAction action, boolean isUploaded) {
        Context contextApp = CommonApplication.getContext();

        ContentResolver cr = contextApp.getContentResolver() ;
        Cursor cCursor = null;
        Cursor aCursor = null;

        CAgentProvider provider = null;

        ArrayList<CustomCPO> ops = null;
        List<ContactRequestInfo> cInfoList = null;
        provider = new CAgentProvider(appContext);
        ops = new ArrayList<>();
        cInfoList = new ArrayList<>();

        StringBuilder selectionBuilder = new StringBuilder();
        // Excludes rows with no account type and rows of the coreapps account, so those numbers
        // never reach the comparison.
        selectionBuilder.append(ContactsContract.RawContacts.ACCOUNT_TYPE)
                .append(" IS NOT NULL AND ")
                .append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '").append("com.samsung.android.coreapps").append("' AND ");
        // SIM contacts are filtered out unless the feature flag allows syncing them.
        if (!CommonFeature.SUPPORT_SYNC_SIM_CONTACT) {
            selectionBuilder.append(ContactsContract.RawContacts.ACCOUNT_TYPE)
                    .append(" NOT LIKE '").append(SIM_ACCOUNT_TYPE).append("' AND ");
        }
        // The non-null test follows the number column used later: the raw number when unnormalized
        // numbers are supported, otherwise only rows that already have a normalized number.
        if(CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER){
            selectionBuilder.append(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    .append(" IS NOT NULL AND ")
                    .append(ContactsContract.Data.MIMETYPE).append(" IS '").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("'");
        }else {
            selectionBuilder.append(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)
                    .append(" IS NOT NULL AND ")
                    .append(ContactsContract.Data.MIMETYPE).append(" IS '").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("'");
        }

        // Both cursors are sorted ascending on the key passed to CursorJoiner. The joiner relies
        // on this order, and unsorted input would pair the wrong rows.
        cCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, selectionBuilder.toString(), null, ContactsContract.CommonDataKinds.Phone._ID);
        aCursor = provider.query("contacts",
                null, null, null, "contacts_id" + " ASC");
        if (cCursor == null || aCursor == null) {
            CLog.e("a cursor is null", TAG);

            if (cCursor != null)
                cCursor.close();
            if (aCursor != null)
                aCursor.close();

            return null;
        }
        CLog.i("cCursor count is : " + cCursor.getCount(), TAG);
        CLog.i("aCursor count is : " + aCursor.getCount(), TAG);
        // Phone _ID on the device side is matched against contacts_id in the agent table. LEFT
        // means the row exists only on the device, RIGHT only in the agent table, and BOTH in
        // each.
        CursorJoiner cursorJoiner = new CursorJoiner(cCursor, new String[] { ContactsContract.CommonDataKinds.Phone._ID },
                aCursor, new String[] { "contacts_id" });

        for (CursorJoiner.Result joinerResult : cursorJoiner) {
            switch (joinerResult) {
                case LEFT:
                    //added
                    if(CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER){
                        CLog.d("Added(" + cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)) + ") : name="
                                + cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                                + " phonenumber=" + cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                + " normalized phonenumber = "+cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)), TAG);
                    }else {
                        CLog.d("Added : name=" + cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                                + " phonenumber=" + cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)), TAG);
                    }
                    // The callback runs before the entry is built, so it sees the row even if the
                    // number later fails to parse.
                    action.onInserted(cCursor, aCursor);
                    if (cCursor.getInt(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) > 0) {
                        ((ActionContactChanged)action).setStarredChanged(true);
                    }
                    // Passing true makes extraction return null when the number cannot be parsed,
                    // and such rows are skipped without an entry.
                    ContactRequestInfo newContactRequestInfo = ContactQueryHelper.extractContactEntry(contextApp, cCursor, true);
                    if (newContactRequestInfo != null) {
                        // Before the first upload every new row is sent as SET. Otherwise the type
                        // is left as the entry was built.
                        if (!isUploaded) {
                            //at the first time, we start to imitate the set
                            newContactRequestInfo.setType(Constant.SetContactType.SET.getValue());
                        }

                        if (newContactRequestInfo.getPhoneNumber() != null) {
                            cInfoList.add(newContactRequestInfo);
                        }
                    }

                    break;
                case RIGHT:
                    //deleted
                    CLog.d("Deleted(" + aCursor.getString(aCursor.getColumnIndex("contacts_id")) + ") : name="
                            + aCursor.getString(aCursor.getColumnIndex("contacts_name"))
                            + " phonenumber=" + aCursor.getString(aCursor.getColumnIndex("conatct_number")), TAG);
                    action.onDeleted(cCursor, aCursor);
                    if (aCursor.getInt(aCursor.getColumnIndex("contacts_starred")) > 0) {
                        ((ActionContactChanged)action).setStarredChanged(true);
                    }

                    // Before a withdraw is queued, the code checks whether the same number still
                    // exists on the device under another row. A number that survives elsewhere is
                    // only logged, so it is not withdrawn while still in use.
                    ContactRequestInfo removeContactRequestInfo = AgentQueryHelper.extractContactEntry(aCursor, true);
                    if (removeContactRequestInfo != null) {
                        boolean isExist;

                        if (CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER) {
                            isExist = AgentQueryHelper.contactExist(contextApp, aCursor.getString(aCursor.getColumnIndex("conatct_number")),
                                    aCursor.getString(aCursor.getColumnIndex("contacts_id")));

                        } else {
                            isExist = ContactQueryHelper.isContact(contextApp, aCursor.getString(aCursor.getColumnIndex("conatct_number")));
                        }

                        if (isExist) {
                            // Only the last four characters are logged when the number is longer
                            // than four. For example, "+821012345678" has length 13, so
                            // substring(9, 13) gives "5678".
                            int len = aCursor.getString(aCursor.getColumnIndex("conatct_number")).length();
                            if (len > 4) {
                                CLog.e("Same phone number is contact.db : "+aCursor.getString(aCursor.getColumnIndex("conatct_number")).substring(len - 4 ,len),TAG);
                            }else {
                                CLog.e("Same phone number is contact.db : "+aCursor.getString(aCursor.getColumnIndex("conatct_number")),TAG);
                            }
                        } else {
                            removeContactRequestInfo.setType(Constant.SetContactType.WITHDRAW.getValue());
                            cInfoList.add(removeContactRequestInfo);
                        }
                    }
                    break;
                case BOTH:
                    String contactPhone;
                    String agentPhone;
                    int contactStarred = cCursor.getInt(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                    int agentStarred = aCursor.getInt(aCursor.getColumnIndex("contacts_starred"));

                    // The device number is compared with the agent's display number when
                    // unnormalized numbers are supported, otherwise with the stored normalized
                    // number.
                    if (CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER) {
                        contactPhone = cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        agentPhone = aCursor.getString(aCursor.getColumnIndex("conatct_display_number"));

                    } else {
                        contactPhone = cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                        agentPhone = aCursor.getString(aCursor.getColumnIndex("conatct_number"));
                    }
                    String contactName = cCursor.getString(cCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String agentName = aCursor.getString(aCursor.getColumnIndex("contacts_name"));
                    // Only the device side is reduced to its network portion. For example, "+1
                    // (555) 010-9999" becomes "+15550109999" before comparing, while the agent
                    // value is compared as stored.
                    contactPhone = PhoneNumberUtils.extractNetworkPortion(contactPhone);

                    // The star flag is raised whenever the stars differ, even if a number or name
                    // change below takes priority for the returned entries.
                    if (contactStarred != agentStarred) {
                        ((ActionContactChanged)action).setStarredChanged(true);
                    }
                    // A changed number is sent as a WITHDRAW of the old agent entry followed by a
                    // SET of the new device entry, in that order.
                    if (!TextUtils.equals(contactPhone, agentPhone)) {
                        CLog.i("BOTH : phoneNumber has some changed",TAG);
                        CLog.d("BOTH : contactPhone = "+contactPhone+"  agentPhone = "+agentPhone,TAG);
                        action.onChanged(cCursor, aCursor);
                        ContactRequestInfo removeContactInfo = AgentQueryHelper.extractContactEntry(aCursor, true);
                        if (removeContactInfo != null) {
                            removeContactInfo.setType(Constant.SetContactType.WITHDRAW.getValue());
                            cInfoList.add(removeContactInfo);
                        }

                        ContactRequestInfo contactRequestInfo = ContactQueryHelper.extractContactEntry(contextApp, cCursor, true);
                        if (contactRequestInfo != null) {
                            contactRequestInfo.setType(Constant.SetContactType.SET.getValue());
                            cInfoList.add(contactRequestInfo);
                        }
                    } else {
                        // With the same number, a changed name needs only a SET of the current
                        // device entry.
                        if (!TextUtils.equals(contactName, agentName)) {
                            //updated contact
                            CLog.i("BOTH : Name has some changed",TAG);
                            action.onChanged(cCursor, aCursor);
                            ContactRequestInfo updateContactRequestInfo = ContactQueryHelper.extractContactEntry(contextApp, cCursor, true);

                            if (updateContactRequestInfo != null) {
                                updateContactRequestInfo.setType(Constant.SetContactType.SET.getValue());
                                cInfoList.add(updateContactRequestInfo);
                            }
                        } else {
                            // With the same number and name, a star change produces no request
                            // entry. The agent row is queued for a local update instead.
                            if (contactStarred != agentStarred) {
                                CLog.i("starred has changed "+agentStarred+"->"+contactStarred,TAG);
                                ops.add(AgentQueryHelper.updateContact(contextApp,cCursor,aCursor));
                            }
                        }
                    }
                    break;
            }
        }

        // Both cursors are closed on the normal path only after iteration ends, since the joiner
        // reads from them throughout.
        cCursor.close();

        aCursor.close();

        // The queued star updates are applied in one batch through a new provider instance, after
        // the cursors are released.
        if (ops.size() > 0) {
            new CAgentProvider(appContext).applyBatch(ops);
        }
        return cInfoList;
    }
}
