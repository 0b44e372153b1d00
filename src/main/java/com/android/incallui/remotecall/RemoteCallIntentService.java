/*
 * Handles each intent on the IntentService worker thread and forwards it to the
 * RemoteCallPresenter singleton. Extras are checked in priority order: a disconnect cancels the
 * status-bar remote call; a test intent initializes and then injects num and state; pull_remote
 * requests pulling; anything else just initializes. sIsTest is static and rewritten by every
 * intent, so isTest reports the most recent one.
 */
package com.android.incallui.remotecall;

import android.app.IntentService;
import android.content.Intent;

import com.android.incallui.remotecall.utils.Log;

public class RemoteCallIntentService extends IntentService {
    private static boolean sIsTest = false;
    private static String LOG_TAG = "RemoteCallIntentService";
    public static String PULL_REMOTE = "pull_remote";


    public static boolean isTest() {
        return sIsTest;
    }

    public RemoteCallIntentService() {
        super("RemoteCallIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra resets the flag to false, and a missing state is passed as -1.
        sIsTest = intent.getBooleanExtra("isTest", false);
        int state = intent.getIntExtra("state", -1);
        String num = intent.getStringExtra("num");
        boolean pullRemote = intent.getBooleanExtra(PULL_REMOTE, false);
        boolean isDisconnected = intent.getBooleanExtra("isDisconnected", false);

        Log.d(LOG_TAG, "onHandleIntent isDisconnected : " + isDisconnected + "  isTest : " + sIsTest + " pullRemote :" + pullRemote);

        if (isDisconnected) {
            RemoteCallPresenter.getInstance().forceCancelStatusBarRemoteCall();

        } else if (sIsTest) {
            RemoteCallPresenter.getInstance().init();
            RemoteCallPresenter.getInstance().setSelfTest(num, state);
        } else if (pullRemote) {
            Log.d(LOG_TAG, "receive pull_remote");
            RemoteCallPresenter.getInstance().requestPulling();
        } else {
            RemoteCallPresenter.getInstance().init();
        }

    }
}
