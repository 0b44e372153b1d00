/*
 * Decides whether the app already holds a set of runtime permissions and, if not, asks for them,
 * then reports the outcome through a PermissionInterface. permissionRequest first consults the
 * checked-permission cache kept by CoreAppsManager, then checks each permission against the
 * application context, and adds any fully granted set to that cache. For an ungranted set it
 * registers a main-thread PermissionHandler with CoreAppsManager. It then asks through the current
 * InCallActivity via checkPermissions or, with no activity, starts PermissionActivity carrying
 * that handler inside a Messenger. checkPermissions and shouldShowRequestPermissionRationale share
 * a private preferences file with one boolean flag per permission name, set the first time the
 * system gives no rationale for it.
 */
package com.android.incallui.coreapps.eftools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;

import com.android.contacts.common.util.PermissionsUtil;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.Log;
import com.android.incallui.coreapps.CoreAppsManager;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.util.ArrayList;

/**
 * Permission helpers shared by the eftools screens. checkPermissions returns one of the
 * CHECK_ERROR, CHECK_ALREADY and CHECK_SUCCESS constants below.
 */
public class PermissionUtils {
    /**
     * Request code that permissionRequest passes through checkPermissions to
     * ActivityCompat.requestPermissions, so the permission result delivered to the activity
     * carries this value.
     */
    public static final int AGIF_PERMISSION_REQUEST_CODE = 1000;
    public static final int CHECK_ALREADY_PERMISSION = 0;
    public static final int CHECK_ERROR_PERMISSION = -1;
    public static final int CHECK_SUCCESS_PERMISSION = 1;
    /**
     * Name of the private preferences file whose boolean entries are keyed by full permission
     * strings; an entry becomes true on the first no-rationale pass for that permission.
     */
    public static final String MyPREFERENCES = "mypreferences";
    private static final String TAG = "PermissionUtils";
    /**
     * Reassigned on every no-rationale branch of shouldShowRequestPermissionRationale, so it holds
     * only the most recent lookup and is shared by all callers.
     */
    static SharedPreferences sharedpreferences;

    /**
     * Delivers one permission outcome to one PermissionInterface on the main thread, whether the
     * message is sent directly by permissionRequest or through the Messenger given to
     * PermissionActivity.
     */
    public static class PermissionHandler extends Handler {
        PermissionInterface pInterface;

        public PermissionHandler(PermissionInterface pInterface) {
            super(Looper.getMainLooper());
            this.pInterface = pInterface;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(PermissionUtils.TAG, "handleMessage - msg what : " + msg.what, true);
            if (this.pInterface == null) {
                Log.i(PermissionUtils.TAG, "handleMessage - pInterface = null", true);
                return;
            }
            // what -1 means granted and 10000 means denied, the same values permissionRequest
            // sends; any other value calls nothing but still drops the interface below.
            switch (msg.what) {
                case -1:
                    this.pInterface.onPermissionGranted();
                    break;
                case 10000:
                    this.pInterface.onPermissionDenied();
                    break;
            }
            // Clearing the reference makes the handler one-shot: a second message, e.g. a denial
            // after a grant, only logs the null case.
            this.pInterface = null;
        }
    }

    /**
     * Ends in one of four ways: nothing at all for a null or empty array, a synchronous
     * onPermissionGranted, a message posted to a PermissionHandler, or a pending request whose
     * answer is not delivered by this method.
     */
    public static void permissionRequest(Context context, String[] permissions, PermissionInterface permissionInterface) {
        if (permissions == null || permissions.length == 0) {
            Log.i(TAG, "permissionRequest permissions is null", true);
            return;
        } else if (CoreAppsManager.getInstance().isCheckedPermissions(permissions)) {
            permissionInterface.onPermissionGranted();
            return;
        } else {
            // Stays 1 only if every permission passes; one missing permission sets it to 0, but
            // the loop still runs to the end so each missing one is logged.
            int isGranted = 1;
            for (int i = 0; i < permissions.length; i++) {
                if (!PermissionsUtil.hasPermission(InCallApp.getInstance().getApplicationContext(), permissions[i])) {
                    Log.i(TAG, permissions[i] + " is not exist", true);
                    isGranted = 0;
                }
            }
            if (isGranted != 0) {
                // Called on the caller's thread before the set is cached, unlike the handler paths
                // below, which post to the main looper.
                permissionInterface.onPermissionGranted();
                CoreAppsManager.getInstance().addCheckedPermissions(permissions);
                return;
            }
            // Storing the handler on CoreAppsManager is the only link kept to it on the activity
            // path; for CHECK_SUCCESS this method sends nothing, so the callback depends on a
            // later message to that stored handler.
            PermissionHandler permissionHandler = new PermissionHandler(permissionInterface);
            CoreAppsManager.getInstance().setPermissionHandler(permissionHandler);
            InCallActivity activity = InCallPresenter.getInstance().getActivity();
            if (activity != null) {
                int result = checkPermissions(activity, permissions, AGIF_PERMISSION_REQUEST_CODE);
                Log.i(TAG, "permissionRequest activity result : " + result, true);
                switch (result) {
                    case CHECK_ERROR_PERMISSION:
                        // Reached when shouldShowRequestPermissionRationale found a permission
                        // whose preference flag was already set; by then it has opened
                        // PermissionDialogActivity and finished the activity.
                        permissionHandler.sendEmptyMessage(10000);
                        return;
                    case CHECK_ALREADY_PERMISSION:
                        // Possible when everything was granted between the application-context
                        // check above and this activity check.
                        permissionHandler.sendEmptyMessage(-1);
                        CoreAppsManager.getInstance().addCheckedPermissions(permissions);
                        return;
                    // CHECK_SUCCESS: the system request is showing and no message is sent here.
                    default:
                        return;
                }
            }
            // Without an in-call activity PermissionActivity does the asking; NEW_TASK is needed
            // because context may be the application context, and the Messenger lets the started
            // activity post messages to the handler.
            Intent permissionIntent = new Intent(context, PermissionActivity.class);
            permissionIntent.putExtra("permission_interface", new Messenger(permissionHandler));
            permissionIntent.putExtra("permission_list", permissions);
            permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(permissionIntent);
        }
    }

    /**
     * Returns CHECK_ERROR_PERMISSION for an empty array or when
     * shouldShowRequestPermissionRationale says false. Returns CHECK_SUCCESS_PERMISSION after
     * passing the ungranted subset to ActivityCompat.requestPermissions with requestCode. Returns
     * CHECK_ALREADY_PERMISSION when ActivityCompat.checkSelfPermission grants every permission.
     */
    public static int checkPermissions(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> deniedpermissionList = new ArrayList<>();
        if (permissions.length < 1) {
            SDKLog.i("checkPermissions : permission is null.", TAG);
            return CHECK_ERROR_PERMISSION;
        } else {
            for (int i = 0; i < permissions.length; i++) {
                // Only ungranted permissions go into the list, so a request for {A, B} with A
                // already granted asks only for B.
                if (ActivityCompat.checkSelfPermission((Context) activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    deniedpermissionList.add(permissions[i]);
                }
            }
            SDKLog.i("checkPermissions. PermissionList Size : " + deniedpermissionList.size(), TAG);
            if (deniedpermissionList.size() > 0) {
                String[] ungrantedpermissions = deniedpermissionList.toArray(new String[deniedpermissionList.size()]);
                // Despite its name, this helper returns true unless the array is empty or a
                // permission was already flagged in preferences, and in that flagged case it also
                // finishes the activity.
                if (shouldShowRequestPermissionRationale(activity, ungrantedpermissions)) {
                    ActivityCompat.requestPermissions(activity, ungrantedpermissions, requestCode);
                    return CHECK_SUCCESS_PERMISSION;
                } else {
                    return CHECK_ERROR_PERMISSION;
                }
            }
        }
        return CHECK_ALREADY_PERMISSION;
    }

    /**
     * A permission the system does want a rationale for is only logged. For one it gives no
     * rationale for, an unset flag is set and the loop continues, while an already set flag opens
     * PermissionDialogActivity, finishes the passed activity and returns false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] ungrantedpermissions) {
        if (ungrantedpermissions.length < 1) {
            SDKLog.i("shouldShowRequestPermissionRationale : permission is null.", TAG);
        } else {
            for (int i = 0; i < ungrantedpermissions.length; i++) {
                SDKLog.i("shouldShowRequestPermissionRationale. permission : " + ungrantedpermissions[i], TAG);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, ungrantedpermissions[i])) {
                    SDKLog.i("shouldShowRequestPermissionRationale. need to " + ungrantedpermissions[i], TAG);
                } else {
                    SDKLog.i("shouldShowRequestPermissionRationale. Never Ask Again : " + ungrantedpermissions[i], TAG);
                    sharedpreferences = activity.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    // The first no-rationale pass for a permission finds false and falls through
                    // to set the flag; the next pass finds true. Flags set for earlier entries in
                    // this call stay set even when a later entry takes this return.
                    if (sharedpreferences.getBoolean(ungrantedpermissions[i], false)) {
                        Intent permissionsDialogIntent = new Intent(activity, PermissionDialogActivity.class);
                        // The dialog receives all ungranted permissions grouped, not only the
                        // flagged one; e.g. READ_PHONE_STATE plus READ_CONTACTS gives
                        // {PHONE_STATE, CONTACTS}.
                        permissionsDialogIntent.putExtra("permission", groupPermission(ungrantedpermissions));
                        permissionsDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(permissionsDialogIntent);
                        activity.finish();
                        return false;
                    }
                    SDKLog.i("shouldShowRequestPermissionRationale. FirstTime pass", TAG);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(ungrantedpermissions[i], true);
                    // apply writes to disk asynchronously, but the in-memory value is visible to
                    // the next getBoolean at once.
                    editor.apply();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only when the array is non-empty and every entry is 0, the value of
     * PackageManager.PERMISSION_GRANTED; e.g. {0, 0} gives true, while {0, -1} and {} give false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        int length = grantResults.length;
        int i = 0;
        while (i < length) {
            if (grantResults[i] == 0) {
                i++;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps permission names to group labels by substring, tested in the order STORAGE,
     * PHONE_STATE, CONTACTS, SMS, so the first match wins. Labels keep first-seen order without
     * duplicates and unmatched names are dropped; e.g. {READ_EXTERNAL_STORAGE,
     * WRITE_EXTERNAL_STORAGE, CAMERA} yields {EXTERNAL_STORAGE}.
     */
    public static String[] groupPermission(String[] permissions) {
        SDKLog.i("groupPermission.", TAG);
        ArrayList<String> permissionGroupList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String group = null;
            if (permissions[i].contains("STORAGE")) {
                group = "EXTERNAL_STORAGE";
            } else if (permissions[i].contains("PHONE_STATE")) {
                group = "PHONE_STATE";
            } else if (permissions[i].contains("CONTACTS")) {
                group = "CONTACTS";
            } else if (permissions[i].contains("SMS")) {
                group = "SMS";
            }
            if (!(group == null || permissionGroupList.contains(group))) {
                permissionGroupList.add(group);
            }
        }
        String[] returnPermissionList = permissionGroupList.toArray(new String[permissionGroupList.size()]);
        SDKLog.i("groupPermission. return size : " + returnPermissionList.length, TAG);
        return returnPermissionList;
    }
}
