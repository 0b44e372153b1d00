/*
 * Rate-limits update callbacks: the first update in a quiet period is delivered at once, and
 * updates arriving soon after are merged into one delayed delivery of the latest object. update
 * stores the object, needToUpdateDirectly uses the handler's queued messages as timers, and the
 * handler calls notifyUpdateCallback when the delayed message fires.
 */
package com.android.incallui.util;

import android.os.Handler;
import android.os.Message;

import com.android.incallui.Log;

public class CallUpdateUtil {
    /**
     * Built without a Looper, so it uses the constructing thread's Looper. The block message is
     * only a marker that times out and does no work.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
            case UPDATE_WITH_DELAY:
                notifyUpdateCallback();
                break;
            default:
                break;
            }
        }
    };

    public interface UpdateCallback {
        public void updateRightNow(Object object);
    }

    private static final int BLOCK_UPDATE_WITHIN_TOO_SHORT_TIME_DELAY = 100;
    private static final int BLOCK_UPDATE_WITHIN_TOO_SHORT_TIME = 100;
    private static final int UPDATE_WITH_DELAY_DELAY = 100;
    private static final int UPDATE_WITH_DELAY = 101;

    private UpdateCallback mCallback;
    private Object mObject;
    private String mClientLogTag;

    public CallUpdateUtil(String clientLogTag, UpdateCallback callback) {
        mClientLogTag = clientLogTag;
        mCallback = callback;
    }

    /**
     * Example: a call in a quiet period posts the marker and returns true. A second call within
     * 100 ms swaps the marker for a 100 ms delayed update. A third call restarts that delay.
     */
    private boolean needToUpdateDirectly() {
        boolean needUpdateDirectly = false;

        if(mHandler.hasMessages(BLOCK_UPDATE_WITHIN_TOO_SHORT_TIME)) {
            mHandler.removeMessages(BLOCK_UPDATE_WITHIN_TOO_SHORT_TIME);
            mHandler.sendEmptyMessageDelayed(UPDATE_WITH_DELAY, UPDATE_WITH_DELAY_DELAY);
            Log.i(this, mClientLogTag+" needToUpdateDirectly: send UPDATE_WITH_DELAY");
        } else if(mHandler.hasMessages(UPDATE_WITH_DELAY)) {
            mHandler.removeMessages(UPDATE_WITH_DELAY);
            mHandler.sendEmptyMessageDelayed(UPDATE_WITH_DELAY, UPDATE_WITH_DELAY_DELAY);
            Log.i(this, mClientLogTag+" needToUpdateDirectly: remove and send UPDATE_WITH_DELAY");
        } else {
            mHandler.sendEmptyMessageDelayed(BLOCK_UPDATE_WITHIN_TOO_SHORT_TIME,
                                            BLOCK_UPDATE_WITHIN_TOO_SHORT_TIME_DELAY);
            needUpdateDirectly = true;
            Log.i(this, mClientLogTag+" needToUpdateDirectly: send BLOCK_UPDATE_WITHIN_TOO_SHORT_TIME");
        }

        return needUpdateDirectly;
    }

    private void notifyUpdateCallback() {
        Log.i(this, mClientLogTag+" notifyUpdateCallback");
        mCallback.updateRightNow(mObject);
        // Cleared so a later delivery never reuses an object already handed over.
        mObject = null;
    }

    public void update(Object object) {
        // Stored before deciding, so a delayed delivery carries the newest object.
        mObject = object;

        if(needToUpdateDirectly()) {
            notifyUpdateCallback();
        }
    }
}
