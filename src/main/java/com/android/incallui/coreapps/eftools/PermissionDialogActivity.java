/*
 * Tells the user which permission groups are still missing and leads them to the app settings page
 * to grant them. With the "noti" extra it goes straight to a settings page and clears a
 * notification. Otherwise onCreate turns the requested group names into tokens for groups with a
 * denied permission and finishes at once if none remain. If some remain, it builds an AlertDialog
 * whose message names the app or a function and whose rows show each missing group's platform icon
 * and label. Settings opens this app's details page; Cancel, back and cancellation just close it.
 */
package com.android.incallui.coreapps.eftools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.util.ArrayList;

public class PermissionDialogActivity extends Activity {

    public static final String TAG = PermissionDialogActivity.class.getSimpleName();
    private AlertDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SDKLog.i("onCreate.", TAG);
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // "permission" lists group names, "functionname" optionally names the feature for the
        // message, and "noti" selects the notification path below.
        String[] permissionArray = getIntent().getStringArrayExtra("permission");
        String functionName =  getIntent().getStringExtra("functionname");

        ArrayList<String> permissionList = new ArrayList<>();

        // Checked before the permission array, so this path runs even with no array. It opens the
        // details page of a fixed package, cancels the notification tagged
        // "COREAPPS_PERMISSION_NOTI" with id 0, and finishes without a dialog.
        if (getIntent().getBooleanExtra("noti", false)) {
            Intent appInfoIntent = new Intent();
            appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appInfoIntent.setData(Uri.parse("package:com.samsung.android.coreapps"));
            startActivity(appInfoIntent);
            NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancel("COREAPPS_PERMISSION_NOTI", 0);
            finish();
            return;
        }

        // A null array leaves nothing to ask about, so the activity closes without any UI.
        if (permissionArray == null) {
            finish();
            return;
        } else {
            for (int index = 0; index < permissionArray.length; index++) {

                // Each requested group name becomes a token only while some permission in that
                // group is still denied. Unknown names are skipped, and a null element would throw
                // NullPointerException in the string switch.
                switch (permissionArray[index]) {
                    case "PHONE_STATE":
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                            permissionList.add("PERMISSION_PHONE");
                            SDKLog.i("PHONE PERMISSION DENIED", TAG);
                        } else {
                            SDKLog.i("PHONE PERMISSION ALREADY GRANTED", TAG);
                        }
                        break;

                    case "CONTACTS":
                        // Either half of a read/write pair being denied is enough: READ_CONTACTS
                        // granted with WRITE_CONTACTS denied still adds the contacts token.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                            permissionList.add("PERMISSION_CONTACTS");
                            SDKLog.i("CONTACTS PERMISSION DENIED", TAG);
                        } else {
                            SDKLog.i("CONTACTS PERMISSION ALREADY GRANTED", TAG);
                        }
                        break;

                    case "EXTERNAL_STORAGE":
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            permissionList.add("PERMISSION_STORAGE");
                            SDKLog.i("STORAGE PERMISSION DENIED", TAG);
                        } else {
                            SDKLog.i("STORAGE PERMISSION ALREADY GRANTED", TAG);
                        }
                        break;

                    case "SMS":
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED
                                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                            permissionList.add("PERMISSION_SMS");
                            SDKLog.i("SMS PERMISSION DENIED", TAG);
                        } else {
                            SDKLog.i("SMS PERMISSION ALREADY GRANTED", TAG);
                        }
                        break;
                }
            }
            // If every requested group is already granted, no dialog is shown.
            if (permissionList.size() == 0) {
                finish();
                return;
            }
        }

        SDKLog.i("permissionList Size : " + permissionList.size(), TAG);
        final String[] permission = permissionList.toArray(new String[permissionList.size()]);

        // With no function name the message is filled with this app's name; otherwise the function
        // description is filled with the given name, so a caller passing "Share" sees "Share" in
        // the text.
        if (functionName == null) {
            builder.setMessage(String.format(getString(R.string.dialog_permission_app_desc), getString(R.string.app_name)));
        }
        else {
            builder.setMessage(String.format(getString(R.string.dialog_permission_function_desc), functionName));
        }

        // Cancelable, so a cancel that does not come from a button reaches the cancel listener
        // below.
        builder.setCancelable(true);

        View dialogView =  getLayoutInflater().inflate(R.layout.layout_permission_dialog_view, null);
        builder.setView(dialogView);

        LinearLayout permission_dialog_Telephone = (LinearLayout) dialogView.findViewById(R.id.permission_dialog_Telephone);
        LinearLayout permission_dialog_Contacts = (LinearLayout) dialogView.findViewById(R.id.permission_dialog_Contacts);
        LinearLayout permission_dialog_Storage = (LinearLayout) dialogView.findViewById(R.id.permission_dialog_Storage);
        LinearLayout permission_dialog_SMS = (LinearLayout) dialogView.findViewById(R.id.permission_dialog_SMS);

        ImageView permission_dialog_Telephone_icon = (ImageView) dialogView.findViewById(R.id.permission_dialog_Telephone_icon);
        TextView permission_dialog_Telephone_name = (TextView)  dialogView.findViewById(R.id.permission_dialog_Telephone_name);

        ImageView permission_dialog_Contacts_icon = (ImageView) dialogView.findViewById(R.id.permission_dialog_Contacts_icon);
        TextView permission_dialog_Contacts_name = (TextView)  dialogView.findViewById(R.id.permission_dialog_Contacts_name);

        ImageView permission_dialog_Storage_icon = (ImageView) dialogView.findViewById(R.id.permission_dialog_Storage_icon);
        TextView permission_dialog_Storage_name = (TextView)  dialogView.findViewById(R.id.permission_dialog_Storage_name);

        ImageView permission_dialog_SMS_icon = (ImageView) dialogView.findViewById(R.id.permission_dialog_SMS_icon);
        TextView permission_dialog_SMS_name = (TextView)  dialogView.findViewById(R.id.permission_dialog_SMS_name);

        // Makes one row visible per token; rows for groups not listed are not touched here. Icons
        // and labels are looked up by name among the platform's own resources at run time, and
        // getIdentifier returns 0 when the platform has no such name.
        for (int index = 0; index < permission.length; index++) {
            switch (permission[index]) {

                case "PERMISSION_PHONE":
                    permission_dialog_Telephone.setVisibility(View.VISIBLE);

                    permission_dialog_Telephone_icon.setImageResource(Resources.getSystem().getIdentifier(
                            "perm_group_phone_calls",
                            "drawable",
                            "android"));

                    permission_dialog_Telephone_name.setText(getString(Resources.getSystem().getIdentifier(
                            "permgrouplab_phone",
                            "string",
                            "android")));
                    break;

                case "PERMISSION_CONTACTS":
                    permission_dialog_Contacts.setVisibility(View.VISIBLE);

                    permission_dialog_Contacts_icon.setImageResource(Resources.getSystem().getIdentifier(
                            "perm_group_contacts",
                            "drawable",
                            "android"));

                    permission_dialog_Contacts_name.setText(getString(Resources.getSystem().getIdentifier(
                            "permgrouplab_contacts",
                            "string",
                            "android")));

                    break;

                case "PERMISSION_STORAGE":
                    permission_dialog_Storage.setVisibility(View.VISIBLE);

                    permission_dialog_Storage_icon.setImageResource(Resources.getSystem().getIdentifier(
                            "perm_group_storage",
                            "drawable",
                            "android"));

                    permission_dialog_Storage_name.setText(getString(Resources.getSystem().getIdentifier(
                            "permgrouplab_storage",
                            "string",
                            "android")));

                    break;

                case "PERMISSION_SMS":
                    permission_dialog_SMS.setVisibility(View.VISIBLE);

                    permission_dialog_SMS_icon.setImageResource(Resources.getSystem().getIdentifier(
                            "perm_group_sms",
                            "drawable",
                            "android"));

                    permission_dialog_SMS_name.setText(getString(Resources.getSystem().getIdentifier(
                            "permgrouplab_sms",
                            "string",
                            "android")));

                    break;

                default:
                    SDKLog.i("default. All layout is GONE", TAG);
                    permission_dialog_Telephone.setVisibility(View.GONE);
                    permission_dialog_Contacts.setVisibility(View.GONE);
                    permission_dialog_Storage.setVisibility(View.GONE);
                    permission_dialog_SMS.setVisibility(View.GONE);
                    break;
            }
        }

        // Opens the details page of this app's own package, unlike the fixed package used on the
        // notification path, so the user can grant the missing groups there; then finishes.
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent appInfoIntent = new Intent();
                appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appInfoIntent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivity(appInfoIntent);
                finish();
            }
        });

        // Each button, the back key and a cancel all dismiss the dialog and finish the activity.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the activity finishes here rather than
                // through the cancel listener.
                if (keyCode == KeyEvent.KEYCODE_BACK) { //KEYCODE_BACK Blocking
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });

        mPermissionDialog = builder.create();
        mPermissionDialog.show();
    }

    /**
     * Dismisses a dialog that is still showing so its window does not stay attached after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            mPermissionDialog.dismiss();
        }
        super.onDestroy();
    }
}
