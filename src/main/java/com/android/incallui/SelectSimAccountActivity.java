package com.android.incallui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the SIM-choice dialog while the device is unlocked; the lock-screen twin is
 * SelectSimAccountLockedActivity. Closing the dialog ends the activity.
 */
public class SelectSimAccountActivity extends Activity {
    private static final String TAG = SelectSimAccountActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate...");
        if (savedInstanceState == null) {
            new SelectSimAccountDialogFragment().show(getFragmentManager(),
                    SelectSimAccountDialogFragment.TAG);
        }
    }
}
