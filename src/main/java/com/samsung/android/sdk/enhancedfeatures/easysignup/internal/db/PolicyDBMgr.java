/*
 * Keeps the policy table in step with the server's list of supported services. Rows are reached
 * through EasySignUpDBHandler and the PolicyTable content URI, and containsKey decides between
 * insert and update, since the table has no unique constraint on sid. setPolicies seeds the base
 * rows, applies each service's feature flag and configuration, broadcasts the change in the
 * core-apps agent, and then turns off any locally active service that no longer reports supported
 * features.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

import java.util.ArrayList;

public class PolicyDBMgr {
    public static final int FEATURE_ON = 1;
    private static final String TAG = PolicyDBMgr.class.getSimpleName();

    /**
     * Writes only the sid column. An existing row keeps its config, and a new row gets none.
     */
    public static void updatePolicy(int sid) {
        EasySignUpDBHandler handler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
        if (handler != null) {
            ContentValues values = new ContentValues();
            values.put("sid", Integer.valueOf(sid));
            if (containsKey(String.valueOf(sid))) {
                handler.update(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values, "sid=?", new String[]{String.valueOf(sid)});
            } else {
                handler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
            }
        }
    }

    public static void removePolicy(int sid) {
        EasySignUpDBHandler handler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
        if (handler != null) {
            handler.delete(EasySignUpDBHelper.PolicyTable.CONTENT_URI, "sid=?", new String[]{String.valueOf(sid)});
        }
    }

    /**
     * Synchronized so that two policy responses cannot interleave their check-then-insert steps
     * and create duplicate sid rows.
     */
    public static synchronized void setPolicies(PolicyResponse.SupportedService[] supportedServices) {
        // The timestamp is recorded even when the response is null and nothing else changes.
        EPref.putLong("policy_set_time", System.currentTimeMillis());
        if (supportedServices == null) {
            ELog.e("Wrong Supported Service is received, ignore.", TAG);
        } else {
            Context ctx = CommonApplication.getContext();
            // Base rows are ensured before the loop, so a service that comes back with a feature
            // other than 1 is deleted even if it is one of the seeded sids.
            initPolicyDb(ctx);
            for (PolicyResponse.SupportedService service : supportedServices) {
                int serviceId = service.getServiceId();
                int feature = service.getFeature();
                String config = service.getConfigurationDocument();
                ELog.i("setPolicies - sid :" + serviceId + ", feature : " + feature + ", config : " + config, TAG);
                // Only feature value 1 keeps or creates the row; any other value deletes it.
                if (feature == 1) {
                    ContentValues values = new ContentValues();
                    values.put("sid", Integer.valueOf(serviceId));
                    // An empty config is not put, so an update leaves the previously stored config
                    // in place instead of clearing it.
                    if (!TextUtils.isEmpty(config)) {
                        values.put(EasySignUpDBHelper.PolicyColumns.KEY_CONFIG, config);
                        // The config is also written to Settings.Global under a per-sid key, for
                        // example "coreapps_configuration_sid_2" for service 2.
                        Settings.Global.putString(ctx.getContentResolver(), "coreapps_configuration_sid_" + service.getServiceId(), config);
                    }
                    EasySignUpDBHandler handler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
                    if (handler != null) {
                        if (!containsKey(Integer.toString(serviceId))) {
                            handler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
                        } else {
                            handler.update(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values, "sid=?", new String[]{String.valueOf(serviceId)});
                        }
                    }
                } else {
                    EasySignUpDBHandler handler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
                    if (handler != null) {
                        handler.delete(EasySignUpDBHelper.PolicyTable.CONTENT_URI, "sid=?", new String[]{String.valueOf(serviceId)});
                    }
                }
            }
            // The broadcast goes out after all rows are written, so a receiver that reads the
            // table sees the new policies.
            if (EnhancedFeatures.isCoreAppsAgent(ctx)) {
                sendPolicyChangedBroadcast();
            }
            ArrayList<Integer> listOffData = new ArrayList<>();
            int sid;
            // The agent checks sids 0 to 3, while another app checks only its own service id. A
            // sid is switched off when EasySignUpInterface reports negative supported features
            // while its service status is still 1.
            if (EnhancedFeatures.isCoreAppsAgent(ctx)) {
                for (sid = 0; sid <= 3; sid++) {
                    if (EasySignUpInterface.getSupportedFeatures(CommonApplication.getContext(), sid) < 0 && EasySignUpInterface.getServiceStatus(CommonApplication.getContext(), sid) == 1) {
                        listOffData.add(Integer.valueOf(sid));
                    }
                }
            } else {
                sid = PackageUtils.getServiceId(ctx);
                if (sid > -1 && EasySignUpInterface.getSupportedFeatures(CommonApplication.getContext(), sid) < 0 && EasySignUpInterface.getServiceStatus(CommonApplication.getContext(), sid) == 1) {
                    listOffData.add(Integer.valueOf(sid));
                }
            }
            // serviceOff is called once with every collected sid, and not at all when none
            // qualify.
            if (!listOffData.isEmpty()) {
                EasySignUpInterface.serviceOff(CommonApplication.getContext(), listOffData);
            }
        }
    }

    private static void sendPolicyChangedBroadcast() {
        CommonApplication.getContext().sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED"));
        ELog.i("sendBroadcastcom.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED", TAG);
    }

    public static void clearTable() {
        EasySignUpDBHelper.getInstance(CommonApplication.getContext()).clearTable(EasySignUpDBHelper.Tables.TABLE_POLICY);
    }

    /**
     * Inserts the seed sid rows that are missing and leaves existing rows, with their config,
     * unchanged. Exceptions are logged rather than thrown, so setPolicies goes on to apply the
     * response anyway.
     */
    private static void initPolicyDb(Context ctx) {
        EasySignUpDBHandler handler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
        if (handler == null) {
            ELog.e("cannot get DbHandler instance. fail initPolicyDb", TAG);
            return;
        }
        try {
            int i;
            ContentValues values;
            if (EnhancedFeatures.isCoreAppsAgent(ctx)) {
                for (i = 0; i <= 3; i++) {
                    values = new ContentValues();
                    values.put("sid", Integer.valueOf(i));
                    if (!containsKey(Integer.toString(i))) {
                        handler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
                    }
                }
                // The agent never falls through to its own package's service id.
                return;
            }
            i = PackageUtils.getServiceId(ctx);
            if (i > -1) {
                values = new ContentValues();
                values.put("sid", Integer.valueOf(i));
                if (!containsKey(Integer.toString(i))) {
                    handler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
                }
            }
        } catch (Exception e) {
            ELog.e(e, TAG);
        }
    }

    /**
     * Returns true if at least one policy row has this sid. When no handler is available, it
     * returns false, which leads callers to insert.
     */
    private static boolean containsKey(String sid) {
        String[] args = new String[]{sid};
        boolean exist = false;
        Cursor c = null;
        try {
            EasySignUpDBHandler handler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
            if (handler != null) {
                c = handler.query(EasySignUpDBHelper.PolicyTable.CONTENT_URI, null, "sid = ?", args, null);
            }
            if (c != null) {
                if (c.getCount() > 0) {
                    exist = true;
                }
                ELog.i("containsKey cursor not null ", TAG);
            }
        } finally {
            // The cursor is closed on every path, including when the query throws.
            CommonUtils.closeSilently(c);
        }
        ELog.i("contains Key1 : " + sid + " = " + exist, TAG);
        return exist;
    }
}
