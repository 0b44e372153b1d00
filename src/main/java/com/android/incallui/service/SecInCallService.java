/*
 * Bound service through which Telecom sends named commands with Bundle arguments to the in-call
 * UI. The binder's invoke maps each method name to a local command number and copies the needed
 * Bundle values into an array. It then posts a message to a main-looper handler, which calls into
 * InCallPresenter, InCallNotifier, RttController, AnswerMemoUtils or TelecomAdapter. Only
 * needToShowAsFullScreen is answered on the calling thread, because its result travels back in the
 * returned Bundle. Unbinding clears the adapter that setSecInCallAdapter registered.
 */
package com.android.incallui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.rtt.RttController;
import com.android.incallui.util.InCallUtils;
import com.android.server.telecom.ISecInCallInterface;

public class SecInCallService extends Service {
    public static final String TAG = "SecInCallService";

    /**
     * Message codes for mHandler; they differ from the command numbers in invoke, for example
     * "stopAnswerMemo" is command 7 but message 9.
     */
    private static final int MSG_SET_SEC_IN_CALL_ADAPTER = 1;
    private static final int MSG_ANSWER_RINGING_CALL = 3;
    private static final int MSG_POST_DIAL_PAUSE = 4;
    private static final int MSG_POST_DIAL_PAUSE_COMPLETE = 5;
    private static final int MSG_RECEIVED_MESSAGE = 6;
    private static final int MSG_HANDLE_CALL_SESSION_MESSAGE = 7;
    private static final int MSG_CALL_CREATION_TIME_RTT = 8;
    private static final int MSG_ANSWER_MEMO_STOP_GUIDANCE = 9;

    /**
     * Runs every posted action on the main thread, so presenter and UI objects are touched from
     * one thread whichever binder thread delivered the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case MSG_SET_SEC_IN_CALL_ADAPTER :
                    TelecomAdapter.getInstance().setSecInCallAdapter(
                            (ISecInCallInterface) msg.obj);
                    break;
                case MSG_ANSWER_RINGING_CALL :
                    InCallPresenter.getInstance().handleCallKey();
                    break;
                case MSG_POST_DIAL_PAUSE: {
                    // Arrays are filled in invoke with the call id at index 0 and the second value
                    // at index 1; either may be null if the key was absent from the Bundle.
                    String[] tmp = (String[]) msg.obj;
                    InCallPresenter.getInstance().onPostDialCharPause(tmp[0], tmp[1]);
                    break;
                }
                case MSG_POST_DIAL_PAUSE_COMPLETE: {
                    String[] tmp = (String[]) msg.obj;
                    InCallPresenter.getInstance().onPostDialCharPauseComplete(tmp[0], tmp[1]);
                    break;
                }
                case MSG_RECEIVED_MESSAGE: {
                    String[] tmp = (String[]) msg.obj;
                    InCallPresenter.getInstance().onReceivedMessageFromTelecom(tmp[0], tmp[1]);
                    break;
                }
                case MSG_HANDLE_CALL_SESSION_MESSAGE: {
                    String[] tmp = (String[]) msg.obj;
                    InCallNotifier.getInstance().handleCallSessionMessage(tmp[0], tmp[1]);
                    break;
                }
                case MSG_CALL_CREATION_TIME_RTT: {
                    long[] tmp = (long[]) msg.obj;
                    // The creation time is dropped unless ims_support_rtt is enabled.
                    if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                        RttController.getInstance().handleCreationTimeRtt(tmp[0]);
                    }
                    break;
                }
                case MSG_ANSWER_MEMO_STOP_GUIDANCE:
                    AnswerMemoUtils.stopGuidance();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new SecInCallServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clears the adapter registered through setSecInCallAdapter so it is not used after
        // Telecom unbinds.
        TelecomAdapter.getInstance().clearSecInCallAdapter();
        return super.onUnbind(intent);
    }

    private final class SecInCallServiceBinder extends ISecInCallInterface.Stub {
        @Override
        public Bundle invoke(String method, Bundle data) {
            Log.d(TAG, "invoke: " + method);
            Bundle retVal = new Bundle();

            try {
                int command;
                // A null method name throws in this string switch and ends in the catch block;
                // unknown names become -1 and are only logged.
                switch (method) {
                    case "answerRingingCallInUI":
                        command = 1;
                        break;
                    case "onPostDialPause":
                        command = 2;
                        break;
                    case "onPostDialPauseComplete":
                        command = 3;
                        break;
                    case "sendMessageToUI":
                        command = 4;
                        break;
                    case "needToShowAsFullScreen":
                        command = 5;
                        break;
                    case "handleCallSessionMessage":
                        command = 6;
                        break;
                    case "sendCreationTimeRtt":
                        command = 8;
                        break;
                    case "stopAnswerMemo":
                        command = 7;
                        break;
                    case "setSecInCallAdapter":
                        command = 0;
                        break;
                    default:
                        command = -1;
                }
                switch (command) {
                    case 0 : {
                        // The binder is wrapped as an interface here, but it is registered with
                        // TelecomAdapter only when the handler runs on the main thread.
                        IBinder binder = data.getBinder("secInCallAdapter");
                        ISecInCallInterface newAdapter = ISecInCallInterface.Stub.asInterface(binder);
                        mHandler.obtainMessage(MSG_SET_SEC_IN_CALL_ADAPTER, newAdapter).sendToTarget();
                        break;
                    }
                    case 1 : {
                        mHandler.sendEmptyMessage(MSG_ANSWER_RINGING_CALL);
                        break;
                    }
                    case 2 : {
                        String[] tmp = new String[2];
                        tmp[0] = data.getString("callId");
                        tmp[1] = data.getString("remainingChars");
                        mHandler.obtainMessage(MSG_POST_DIAL_PAUSE, tmp).sendToTarget();
                        break;
                    }
                    case 3 : {
                        String[] tmp = new String[2];
                        tmp[0] = data.getString("callId");
                        tmp[1] = data.getString("remainingChars");
                        mHandler.obtainMessage(MSG_POST_DIAL_PAUSE_COMPLETE, tmp).sendToTarget();
                        break;
                    }
                    case 4 : {
                        String[] tmp = new String[2];
                        tmp[0] = data.getString("telecomCallId");
                        tmp[1] = data.getString("info");
                        mHandler.obtainMessage(MSG_RECEIVED_MESSAGE, tmp).sendToTarget();
                        break;
                    }
                    case 5 : {
                        // Answered synchronously on the binder thread, since a posted message
                        // could not fill the returned Bundle.
                        retVal.putBoolean("retValue", InCallUtils.needToShowAsFullScreen());
                        break;
                    }
                    case 6 : {
                        String[] tmp = new String[2];
                        tmp[0] = data.getString("telecomCallId");
                        tmp[1] = data.getString("message");
                        mHandler.obtainMessage(MSG_HANDLE_CALL_SESSION_MESSAGE, tmp)
                                .sendToTarget();
                        break;
                    }
                    case 8 : {
                        long[] tmp = new long[1];
                        tmp[0] = data.getLong("creationTime");
                        mHandler.obtainMessage(MSG_CALL_CREATION_TIME_RTT, tmp).sendToTarget();
                        break;
                    }
                    case 7:
                        mHandler.sendEmptyMessage(MSG_ANSWER_MEMO_STOP_GUIDANCE);
                        break;
                    default:
                        Log.d(TAG, "invoke: unknown command");
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, "invoke: " + e);
            }
            return retVal;
        }
    }
}
