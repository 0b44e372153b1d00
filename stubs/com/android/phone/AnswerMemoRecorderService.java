/*
 * Small working replacement for the device phone app's answer-memo recorder service
 * (com.android.phone.AnswerMemoRecorderService, behind IAnswerMemoRecorderService). It records
 * the caller's memo with MediaRecorder into AnswerMemo/<number>_<time>.3gp under its files
 * directory, can pause and resume, and tells registered callbacks (100) when its state changes.
 */
package com.android.phone;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AnswerMemoRecorderService extends Service {
    private static final String TAG = "AnswerMemoRecorderService";
    private static final int INFO_STATE_CHANGED = 100;

    private final RemoteCallbackList<IAnswerMemoRecorderServiceCallback> mCallbacks =
            new RemoteCallbackList<>();
    private MediaRecorder mRecorder;
    private boolean mPaused;
    private long mStartedAt;
    private long mPausedAt;
    private long mPausedTotal;
    private String mCallerNumber;

    private final IAnswerMemoRecorderService.Stub mBinder = new IAnswerMemoRecorderService.Stub() {
        @Override
        public void startRecord() {
            synchronized (AnswerMemoRecorderService.this) {
                if (mRecorder != null) {
                    return;
                }
                File dir = new File(getFilesDir(), "AnswerMemo");
                dir.mkdirs();
                File file = new File(dir, mCallerNumber + "_" + System.currentTimeMillis() + ".3gp");
                Log.d(TAG, "startRecord: " + file);
                MediaRecorder recorder = new MediaRecorder();
                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(file.getPath());
                    recorder.prepare();
                    recorder.start();
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "startRecord: " + e);
                    recorder.release();
                    return;
                }
                mRecorder = recorder;
                mPaused = false;
                mStartedAt = SystemClock.elapsedRealtime();
                mPausedTotal = 0;
            }
            notifyCallbacks();
        }

        @Override
        public void stopRecord() {
            synchronized (AnswerMemoRecorderService.this) {
                if (mRecorder == null) {
                    return;
                }
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    Log.e(TAG, "stopRecord: " + e);
                }
                mRecorder.release();
                mRecorder = null;
                mPaused = false;
            }
            notifyCallbacks();
        }

        @Override
        public void pauseRecord() {
            synchronized (AnswerMemoRecorderService.this) {
                if (mRecorder == null || mPaused) {
                    return;
                }
                mRecorder.pause();
                mPaused = true;
                mPausedAt = SystemClock.elapsedRealtime();
            }
            notifyCallbacks();
        }

        @Override
        public void resumeRecord() {
            synchronized (AnswerMemoRecorderService.this) {
                if (mRecorder == null || !mPaused) {
                    return;
                }
                mRecorder.resume();
                mPaused = false;
                mPausedTotal += SystemClock.elapsedRealtime() - mPausedAt;
            }
            notifyCallbacks();
        }

        @Override
        public boolean isVoiceRecording() {
            return mRecorder != null;
        }

        @Override
        public boolean isPaused() {
            return mPaused;
        }

        /** Milliseconds recorded so far, pauses left out. */
        @Override
        public long getRecordTime() {
            synchronized (AnswerMemoRecorderService.this) {
                if (mRecorder == null) {
                    return 0;
                }
                long now = mPaused ? mPausedAt : SystemClock.elapsedRealtime();
                return now - mStartedAt - mPausedTotal;
            }
        }

        @Override
        public void setCallerNumber(String callerNumber) {
            mCallerNumber = callerNumber;
        }

        @Override
        public void registerCallback(IAnswerMemoRecorderServiceCallback callback) {
            if (callback != null) {
                mCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IAnswerMemoRecorderServiceCallback callback) {
            if (callback != null) {
                mCallbacks.unregister(callback);
            }
        }
    };

    private void notifyCallbacks() {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).messageCallback(INFO_STATE_CHANGED);
            } catch (RemoteException e) {
                Log.e(TAG, "messageCallback: " + e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        try {
            mBinder.stopRecord();
        } catch (RemoteException e) {
            Log.e(TAG, "onDestroy: " + e);
        }
        super.onDestroy();
    }
}
