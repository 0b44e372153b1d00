/*
 * Checks, requests and tracks Android runtime permissions for callers holding a Context or an
 * Activity. checkPermission and verifyPermissions give a yes/no answer over permission strings or
 * grant results. checkPermissions and requestPermissions ask the platform only after
 * shouldShowRequestPermissionRationale agrees. That gate keeps a per-permission flag in
 * CommonPref, so a permission without a rationale passes once. After that it opens
 * PermissionDialogActivity with the groups built by groupPermission and finishes the calling
 * activity. dialogCheckPermission tests those group names, and permissionRequest hands the flow to
 * PermissionActivity, which reports back through a Messenger.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.sdk.enhancedfeatures.internal.common.PermissionInterface;
import com.android.incallui.coreapps.eftools.PermissionActivity;
import com.android.incallui.coreapps.eftools.PermissionDialogActivity;

import java.util.ArrayList;

public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();
    /**
     * Return codes of checkPermissions: -1 for a null or empty list or a request the rationale
     * gate refused, 0 when every permission is already granted, and 1 when a request was sent.
     */
    public static final int CHECK_ERROR_PERMISSION = -1;
    public static final int CHECK_ALREADY_PERMISSION = 0;
    public static final int CHECK_SUCCESS_PERMISSION = 1;

    /**
     * Maps full permission names to the group names that dialogCheckPermission understands,
     * matching by substring and keeping first-appearance order without duplicates. For example,
     * READ_CONTACTS, WRITE_CONTACTS and SEND_SMS give CONTACTS and SMS. A null array throws when
     * its length is read.
     */
    public static String[] groupPermission(String[] permissions) {
        SDKLog.i("groupPermission.", TAG);

        String permissionGroup = null;
        ArrayList<String> groupList = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A name containing STORAGE is tested first, so it never reaches the later group
            // checks.
            if (permissions[i].contains("STORAGE")) {
                permissionGroup = "EXTERNAL_STORAGE";
            } else if (permissions[i].contains("PHONE_STATE")) {
                permissionGroup = "PHONE_STATE";
            } else if (permissions[i].contains("CONTACTS")) {
                permissionGroup = "CONTACTS";
            } else if (permissions[i].contains("SMS")) {
                permissionGroup = "SMS";
            }

            // permissionGroup is not cleared between entries, so an unmatched entry repeats the
            // previous group and this check drops it; unmatched entries before any match add
            // nothing.
            if (permissionGroup != null && !groupList.contains(permissionGroup)) {
                groupList.add(permissionGroup);
            }
        }
        String[] result = groupList.toArray(new String[groupList.size()]);
        SDKLog.i("groupPermission. return size : " + result.length, TAG);

        return result;
    }

    /**
     * True only when the array is non-empty and every entry is granted; the loop stops at the
     * first one that is not.
     */
    public static boolean checkPermission(Context context, String[] permission) {
        boolean result = false;
        if (permission == null || permission.length < 1) {
            SDKLog.i("checkPermissions : permission is null.", TAG);
            return result;
        }
        for (int i = 0; i < permission.length; i++) {
            if (ActivityCompat.checkSelfPermission(context, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
        }
        result = true;

        return result;
    }

    /**
     * Collects only the permissions not yet granted and requests just those, so permissions
     * already held are left out of the platform request.
     */
    public static int checkPermissions(Activity activity, String[] permission, int requestCode) {
        int result = CHECK_ALREADY_PERMISSION;
        ArrayList<String> permissionList = new ArrayList<String>();

        if (permission == null || permission.length < 1) {
            SDKLog.i("checkPermissions : permission is null.", TAG);
            return CHECK_ERROR_PERMISSION;
        }

        for (int i = 0; i < permission.length; i++) {
            ActivityCompat.checkSelfPermission(activity, permission[i]);

            if (ActivityCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission[i]);
            }
        }

        SDKLog.i("checkPermissions. PermissionList Size : " + permissionList.size(), TAG);

        if (permissionList.size() > 0) {
            String[] temp = permissionList.toArray(new String[permissionList.size()]);
            // The gate may itself launch PermissionDialogActivity and finish the activity; then
            // nothing is requested and -1 is returned.
            if (shouldShowRequestPermissionRationale(activity, temp)) {
                ActivityCompat.requestPermissions(activity, temp, requestCode);
                result = CHECK_SUCCESS_PERMISSION;
            } else {
                result = CHECK_ERROR_PERMISSION;
            }
        }

        return result;

    }

    /**
     * Takes group names as produced by groupPermission, not permission strings. Returns true when
     * at least one known group has a denied permission; a null array or unknown names count as
     * nothing to ask.
     */
    public static boolean dialogCheckPermission(Context context, String[] permission) {
        boolean needPermission = false;

        SDKLog.i("dialogCheckPermission.", TAG);
        if (permission == null) {
            SDKLog.i("permissionList Null", TAG);
        } else {
            int count = 0;
            for (int i = 0; i < permission.length; i++) {
                SDKLog.i("permission[" + i + "] = " + permission[i], TAG);
                switch (permission[i]) {
                    case "PHONE_STATE":
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                            count++;
                        }
                        break;
                    case "SMS":
                        // SMS, CONTACTS and EXTERNAL_STORAGE each cover two permissions, and a
                        // single denied one marks the whole group.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED ||
                                ActivityCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_DENIED) {
                            count++;
                        }
                        break;
                    case "CONTACTS":
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED ||
                                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                            count++;
                        }
                        break;
                    case "EXTERNAL_STORAGE":
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            count++;
                        }
                        break;
                    default:
                        break;
                }
            }
            if(count != 0) {
                needPermission = true;
            }
        }
        return needPermission;
    }


    /**
     * Starts PermissionActivity and calls back on caller once a message returns. The no-argument
     * Handler binds to the calling thread's Looper, so this must run on a thread that has one,
     * such as the main thread.
     */
    public static void permissionRequest(Context context, final String[] permissions, final PermissionInterface caller) {
        Handler permissionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what values -1 and 10000 reach caller; any other message is ignored.
                switch (msg.what) {
                    case -1:
                        caller.onPermissionGranted();
                        break;
                    case 10000:
                        caller.onPermissionDenied();
                        break;
                }
            }
        };

        Intent intent = new Intent(context, PermissionActivity.class);
        // The Messenger lets PermissionActivity send its result back to permissionHandler.
        intent.putExtra("permission_interface", new Messenger(permissionHandler));
        intent.putExtra("permission_list", permissions);
        // NEW_TASK is needed because context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Requests every given permission without filtering out granted ones, and only when the
     * rationale gate returns true.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        SDKLog.i("requestPermission : permission has NOT been granted. Requesting permissions.", TAG);
        if (shouldShowRequestPermissionRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Returns true when every permission may show a rationale, or when the first one that may not
     * has never been requested; that case sets its CommonPref flag, so it passes only once. A
     * later call for it opens PermissionDialogActivity with the grouped list, finishes the
     * activity and returns false. An empty array returns false and a null one throws.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissionList) {
        boolean result = false;
        if (permissionList.length < 1) {
            SDKLog.i("shouldShowRequestPermissionRationale : permission is null.", TAG);
            return result;
        }
        // The loop returns at the first permission without a rationale, so entries after it are
        // not examined in that call.
        for (int i = 0; i < permissionList.length; i++) {
            SDKLog.i("shouldShowRequestPermissionRationale. permission : " + permissionList[i], TAG);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionList[i])) {
                SDKLog.i("shouldShowRequestPermissionRationale. need to " + permissionList[i], TAG);
            } else {
                SDKLog.i("shouldShowRequestPermissionRationale. Never Ask Again : " + permissionList[i], TAG);

                // The key joins a fixed prefix with the permission name, giving one flag per
                // permission.
                boolean isFirstPermissionrequest = CommonPref.getBoolean("first_permission_request" + permissionList[i], false);
                if (!isFirstPermissionrequest) {
                    SDKLog.i("shouldShowRequestPermissionRationale. FirstTime pass", TAG);
                    result = true;
                    CommonPref.putBoolean("first_permission_request" + permissionList[i], true);
                    return result;
                } else {
                    Intent intent = new Intent(activity, PermissionDialogActivity.class);
                    intent.putExtra("permission", groupPermission(permissionList));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                    return result;
                }
            }
        }
        result = true;
        return result;
    }

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @param grantResults The grant results for the permissions
     * @return Returns true if all permissions have been granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        boolean result = false;
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return result;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int permissionResult : grantResults) {
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
        }
        result = true;
        return result;
    }
}
