/*
 * Exposes an IMCIDService binder whose updatePhotoringState calls arrive on binder threads. Each
 * call is posted to a handler on the main looper, which converts the state with PhotoringUtil and
 * passes it, with the mode and number, to InCallPresenter. As a result, presenter updates happen
 * on the main thread.
 */
package com.android.incallui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.incallui.InCallPresenter;
import com.android.incallui.util.PhotoringUtil;
import com.android.phone.IMCIDService;

public class MCIDService extends Service {

    private static final int ON_UPDATE_MCID_STATE = 1;
    /**
     * Highest message code the handler knows; larger codes are only logged.
     */
    private static final int LARGEST_MSG_ID = ON_UPDATE_MCID_STATE;

    private static final String TAG = MCIDService.class.getSimpleName();

    private Handler mHandler;

    /**
     * mHandler is created in onCreate, which runs before onBind hands out this binder, so it is
     * set when calls arrive.
     */
    private final IMCIDService.Stub mBinder = new IMCIDService.Stub () {
        @Override
        public void updatePhotoringState(int state, int mode, String number) {
            // Packs the state in arg1, the mode in arg2 and the number in obj.
            mHandler.sendMessage(mHandler.obtainMessage(
                    ON_UPDATE_MCID_STATE, state, mode, number));
        }
    };

    private class MainHandler extends Handler {
        MainHandler() {
            super(getApplicationContext().getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            executeMessage(msg);
        }
    }

    private void executeMessage(Message msg) {
        // An unknown code is only logged; the equality check below still makes sure nothing runs
        // for it.
        if (msg.what > LARGEST_MSG_ID) {
            Log.d(TAG, "Cannot handle message larger than LARGEST_MSG_ID");
        }

        if (msg.what == ON_UPDATE_MCID_STATE) {
            InCallPresenter.getInstance().updatePhotoringState(
                    PhotoringUtil.convertToPhotoringMTState(msg.arg1), msg.arg2, msg.obj);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        if (mHandler == null) {
            mHandler = new MainHandler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
