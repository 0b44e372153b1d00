/*
 * Asks for a set of runtime permissions on behalf of a caller and reports the outcome through a
 * Messenger passed in the intent. onCreate reads both extras, then asks PermissionUtils with
 * request code 1000. A grant or denial that comes back at once is posted and the activity
 * finishes. For any other result it stays open until onRequestPermissionsResult posts the outcome.
 */
package com.android.incallui.coreapps.eftools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.incallui.Log;
import com.android.incallui.coreapps.CoreAppsManager;

public class PermissionActivity extends Activity{
	private static final String TAG = "CoreAppsPermissionActivity";
	public static final String KEY_PERMISSION_ARRAY = "permission_list";
	public static final String KEY_PERMISSION_INTERFACE = "permission_interface";

	/**
	 * Sent as Message.what. PERMISSION_GRANTED here is -1, the same value as
	 * PackageManager.PERMISSION_DENIED, so receivers must compare against these constants.
	 */
	public static final int PERMISSION_DENIED = 10000;
	public static final int PERMISSION_GRANTED = -1;

	private String[] mPermissions;
	private Messenger mMessenger = null;
	private PermissionInterface mPInterface;

	private void requestPermission() {
		if (mPermissions != null) {
			int permissionResult = PermissionUtils.checkPermissions(this, mPermissions, 1000);
			if(permissionResult == PackageManager.PERMISSION_DENIED){
				sendPermissionResult(PERMISSION_DENIED);
		        finish();
		    }else if(permissionResult == PackageManager.PERMISSION_GRANTED){
	            sendPermissionResult(PERMISSION_GRANTED);
	            finish();
	        }
		}
	}

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Log.i(TAG, "onCreate", true);
         Intent intent = getIntent();
         mPermissions = intent.getStringArrayExtra(KEY_PERMISSION_ARRAY);
         mMessenger = (Messenger) intent.getParcelableExtra(KEY_PERMISSION_INTERFACE);

         // Without permissions or a Messenger there is nothing to ask or nowhere to report, so the
         // activity finishes without a result.
         if(mPermissions == null || mPermissions.length == 0 || mMessenger == null ){
             Log.d(TAG, "Empty permssions...");
             finish();
             return;
         }
         requestPermission();
     }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if(PermissionUtils.verifyPermissions(grantResults)){
                    sendPermissionResult(PERMISSION_GRANTED);
                    CoreAppsManager.getInstance().addCheckedPermissions(permissions);
                }else{
                    sendPermissionResult(PERMISSION_DENIED);
                }
            }
        }
        finish();
    }


    /**
     * A RemoteException is only printed, and the caller then gets no result.
     */
    public void sendPermissionResult(int permissionResult){
        Message message = Message.obtain();
        message.what = permissionResult;
        try {
            mMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
