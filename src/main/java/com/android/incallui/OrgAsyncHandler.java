/*
 * Loads the organization title, company and department for a call's contact without blocking, and
 * stores them as one line of text in that call's contact cache entry. startQuery chooses the data
 * URI, tags the request with the call id in a CookieWrapper and starts AsyncQueryHandler's
 * background query. onQueryComplete writes the result through setOrgInfoCache and then notifies
 * CallOrgInfoController listeners with the same call id. getInstance lazily creates one shared
 * instance on the application context.
 */
package com.android.incallui;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.incallui.util.InCallUtils;

public class OrgAsyncHandler extends AsyncQueryHandler {

    /**
     * Carries the call id from startQuery through the async query to onQueryComplete.
     */
    public static final class CookieWrapper {
        public String callId;
    }

    private static OrgAsyncHandler sMe = null;
    private static final String LOG_TAG = "OrgAsyncHandler";
    private static final String[] projection =
        {
            ContactsContract.CommonDataKinds.Organization.TITLE,
            ContactsContract.CommonDataKinds.Organization.COMPANY,
            ContactsContract.CommonDataKinds.Organization.DEPARTMENT};
    private static final String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
        + ContactsContract.Data.MIMETYPE + " = ?";

    public static OrgAsyncHandler getInstance() {
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (OrgAsyncHandler.class) {
            if (sMe == null) {
                sMe = new OrgAsyncHandler(InCallApp.getInstance());
            }
            return sMe;
        }
    }

    public OrgAsyncHandler(Context context) {
        super(context.getContentResolver());
    }

    /**
     * The query asks for Organization rows of the given raw contact. The URI stays
     * Data.CONTENT_URI unless the call's cache entry exists, has contactExists set and has
     * personId 0; only then may a knox id switch it to a user-scoped URI.
     */
    public void startQuery(long raw_contact_id, String callId, int mKnoxId, long simId) {
        String[] selectionVars = new String[2];
        selectionVars[0] = String.valueOf(raw_contact_id);
        selectionVars[1] = ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
        CookieWrapper cookieWrapper = new CookieWrapper();
        cookieWrapper.callId = callId;
        ContactInfoCache cache = ContactInfoCache.getInstance(InCallApp.getInstance());
        ContactInfoCache.ContactCacheEntry cacheEntry = cache.getInfo(callId);
        Uri url = ContactsContract.Data.CONTENT_URI;

        if (cacheEntry != null && cacheEntry.contactExists) {
            if (cacheEntry.personId == 0) {
                int knoxId = InCallUtils.getKnoxId(InCallApp.getInstance().getApplicationContext());

                // With a registered two-phone setup, the caller's id is kept unless the SIM id matches
                if (InCallUIFeature.hasFeature("support_twophone") &&
                        InCallUISystemDB.isTwoPhoneRegistered()) {
                    int dealtAsOnePhone = 1;
                    int dealtAsTwoPhone = 2;
                    int dualPhoneBoth = 3;
                    if (simId == dealtAsOnePhone || simId == dealtAsTwoPhone
                            || simId == dualPhoneBoth) {
                        mKnoxId = knoxId;
                    }
                } else {
                    mKnoxId = knoxId;
                }

                if (mKnoxId > -1) {
                    url = Uri.parse("content://" + mKnoxId + "@com.android.contacts/data");
                }
            }
        }

        // The request uses token 0 and no sort order; its cursor arrives in onQueryComplete with
        // this cookie.
        startQuery(0, cookieWrapper, url,
                OrgAsyncHandler.projection, OrgAsyncHandler.selection, selectionVars, null);
    }

    /**
     * Only the first row is read. The result is an empty string when the cursor is null or empty
     * or has no TITLE column, and null when the column value itself is null; the company and
     * department readers below follow the same rules.
     */
    public static String getJobTitle(Cursor cursor) {
        String title = "";
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
            if (index != -1) {
                title = cursor.getString(index);
            }
        }
        return title;
    }

    public static String getCompany(Cursor cursor) {
        String company = "";
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
            if (index != -1) {
                company = cursor.getString(index);
            }
        }
        return company;
    }

    public static String getDepartment(Cursor cursor) {
        String department = "";
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
            if (index != -1) {
                department = cursor.getString(index);
            }
        }
        return department;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {
        // The cookie is the CookieWrapper passed by startQuery, so the cast yields the call id the
        // query was started for.
        CookieWrapper cookieWrapper = (CookieWrapper) cookie;
        setOrgInfoCache(c, cookieWrapper.callId);
        CallOrgInfoController.getInstance().notifyListenersOfOrgInfoQueryComplete(cookieWrapper.callId);
    }

    /**
     * Title and company are joined with ", ", and department is added only when one of them is
     * missing. For example, "Lead", "Shop", "Sales" gives "Lead, Shop"; "", "Shop", "Sales" gives
     * "Shop, Sales"; and three empty values store null.
     */
    public void setOrgInfoCache(Cursor cursor, String callId) {
        ContactInfoCache cache = ContactInfoCache.getInstance(InCallApp.getInstance());
        ContactInfoCache.ContactCacheEntry entry = cache.getInfo(callId);

        if (entry != null) {
            if (cursor != null) {
                String jobTitle = getJobTitle(cursor);
                String company = getCompany(cursor);
                String department = getDepartment(cursor);
                StringBuilder orgInfo = new StringBuilder();
                boolean jobTitlePrefixed = false;
                boolean companyPrefixed = false;

                if (!TextUtils.isEmpty(jobTitle)) {
                    jobTitlePrefixed = true;
                    orgInfo.append(jobTitle);
                }
                if (!TextUtils.isEmpty(company)) {
                    if (jobTitlePrefixed) {
                        orgInfo.append(", ");
                    }
                    companyPrefixed = true;
                    orgInfo.append(company);
                }
                if ((!companyPrefixed || !jobTitlePrefixed)
                        && !TextUtils.isEmpty(department)) {
                    if (jobTitlePrefixed || companyPrefixed) {
                        orgInfo.append(", ");
                    }
                    orgInfo.append(department);
                }
                if (!TextUtils.isEmpty(orgInfo.toString())) {
                    entry.callOrgInfo = orgInfo.toString();
                    Log.d(LOG_TAG, "setOrgInfoCache : " + entry.callOrgInfo);
                } else {
                    entry.callOrgInfo = null;
                }
                // This method owns the cursor: it is closed here after reading, and also closed
                // below when no cache entry exists for the call.
                cursor.close();
            } else {
                entry.callOrgInfo = null;
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
