/*
 * Stand-in for the voice assistant's first-generation app SDK (com.samsung.android.sdk.bixby):
 * the app registers its state listeners here and answers the assistant's states with NLG requests
 * and a success or failure result. The assistant itself is not part of this build: nothing
 * delivers states on its own, and requests and results are only logged.
 */
package com.samsung.android.sdk.bixby;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.bixby.data.NlgRequestInfo;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

public class BixbyApi {
    private static final String TAG = "BixbyApi";
    private static BixbyApi sInstance;

    private final String mAppName;
    private StartStateListener mStartStateListener;
    private InterimStateListener mInterimStateListener;

    public enum ResponseResults {
        STATE_SUCCESS, STATE_FAILURE, FAILURE
    }

    public interface StartStateListener {
        void onStateReceived(State state);
    }

    public interface InterimStateListener {
        void onStateReceived(State state);

        void onRuleCanceled(String rule);

        boolean onParamFillingReceived(ParamFilling paramFilling);

        ScreenStateInfo onScreenStatesRequested();
    }

    private BixbyApi(String appName) {
        mAppName = appName;
    }

    public static synchronized BixbyApi createInstance(Context context, String appName) {
        if (sInstance == null) {
            sInstance = new BixbyApi(appName);
        }
        return sInstance;
    }

    public static synchronized BixbyApi getInstance() {
        return sInstance;
    }

    public void setStartStateListener(StartStateListener listener) {
        mStartStateListener = listener;
    }

    public void setInterimStateListener(InterimStateListener listener) {
        mInterimStateListener = listener;
    }

    public void clearInterimStateListener() {
        mInterimStateListener = null;
    }

    public void requestNlg(NlgRequestInfo info) {
        Log.i(TAG, mAppName + " NLG " + info);
    }

    public void sendResponse(ResponseResults result) {
        Log.i(TAG, mAppName + " response " + result);
    }
}
