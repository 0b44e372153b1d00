/*
 * Short-lived activity that receives a number and an optional contact id in its extras. It hands
 * them to a reminder app, or opens a download page in a browser if that app is missing. onCreate
 * collapses the status bar panels, removes the reject-call notification, chooses a path with
 * isReminderTagEnabled, and finishes at once, so the activity itself shows nothing.
 */
package com.android.incallui.operator.chn;

import android.app.Activity;
import android.app.SemStatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.incallui.InCallPresenter;

public class SReminderDialog extends Activity{

    private SemStatusBarManager mStatusBarManager;
    private String mNumber;
    private long mContactId;
    // logging
    private static final String TAG = SReminderDialog.class.getSimpleName();
    
    public boolean isReminderTagEnabled() {
        boolean isReminderTag = true;
        try {
            // Only the presence of the package matters: the returned info is discarded, and a
            // failed lookup means the app is not installed.
            getPackageManager().getApplicationInfo("com.samsung.android.app.sreminder", 0);
        } catch (PackageManager.NameNotFoundException e) {
            isReminderTag = false;
        }
        return isReminderTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        Bundle data = getIntent().getExtras();
        if(data != null) {
            mNumber = data.getString("number");
            // 0 is the default when no id is passed; sendReminderInfos then leaves out the
            // contact-id extra.
            mContactId = data.getLong("personId", 0);
        }

        // The service is looked up by name and may be null, in which case collapsing is skipped.
        mStatusBarManager = (SemStatusBarManager) getSystemService("sem_statusbar");
        if(mStatusBarManager != null){
            mStatusBarManager.collapsePanels();
        }

        InCallPresenter.getInstance().removeRejectCallNotification();

        if(isReminderTagEnabled() != true) {
            openDownloadPage();
        } else {
            sendReminderInfos();
        }
        // Finishing inside onCreate keeps the activity off screen, and the started activity or
        // browser comes to the front instead.
        SReminderDialog.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void openDownloadPage() {
        String url = "http://www.assistant.example/landing/index.html"; 
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(i);
        } catch (Exception e) {
            Log.e(TAG, "openDownloadPage: " + e);
        }
    }

    protected void sendReminderInfos() {
        try {
            Intent i = new Intent();
            i.setClassName("com.samsung.android.app.sreminder", "com.samsung.android.app.sreminder.cardproviders.mycard.activity.MyCardReminderActivity");
            i.setAction("com.samsung.android.app.sreminder.intent.action.CREATE_REMINDER");
            // Starts the target in its own task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
            if(mContactId > 0) {
                i.putExtra("EXTRA_CONTACT_ID", mContactId);
            }
            i.putExtra("EXTRA_PHONE_NUMBER", mNumber);

            // The package can be installed without any activity that handles this action, so the
            // download page serves as the fallback in that case too.
            if(i.resolveActivity(this.getPackageManager()) != null) {
                startActivity(i);
            } else {
                openDownloadPage();
            }

        } catch(ActivityNotFoundException e) {
            Log.e(TAG, "sendReminderInfos: " + e);
        }
    }
}
