/*
 * Small working replacement for the device phone app's call recorder service (bound by the
 * in-call UI with the action "com.samsung.phone.PhoneVoiceRecorderService"). It records the call
 * audio with MediaRecorder into a file that it opens in the directory it is given, named as it
 * is told plus ".m4a" (the name that the app opens and deletes), can pause and resume, and
 * reports to registered callbacks: 100 when its state changes, 20 when a file is saved.
 */
package com.samsung.phone;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.phone.IPhoneVoiceRecorderService;
import com.android.phone.IPhoneVoiceRecorderServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Start, stop, pause and resume change the one MediaRecorder under the service's lock: a start is
 * ignored while a recorder exists, pause and resume act only from the matching state, and stop
 * closes the file before freeing the recorder. Recorded time comes from elapsedRealtime marks, and
 * callbacks are told only after the lock is released. onDestroy stops any recording still running.
 */
public class PhoneVoiceRecorderService extends Service {
    private static final String TAG = "PhoneVoiceRecorderService";
    private static final int INFO_RECORD_SAVED = 20;
    private static final int INFO_STATE_CHANGED = 100;

    private final RemoteCallbackList<IPhoneVoiceRecorderServiceCallback> mCallbacks =
            new RemoteCallbackList<>();
    private MediaRecorder mRecorder;
    private File mFile;
    private FileOutputStream mOutput;
    private boolean mPaused;
    private long mStartedAt;
    private long mPausedAt;
    private long mPausedTotal;
    private String mCallerName;
    private String mCallerNumber;

    private final IPhoneVoiceRecorderService.Stub mBinder = new IPhoneVoiceRecorderService.Stub() {
        @Override
        public void startRecord(String dirPath, String fileName) {
            synchronized (PhoneVoiceRecorderService.this) {
                if (mRecorder != null) {
                    return;
                }
                File dir = new File(dirPath);
                dir.mkdirs();
                mFile = new File(dir, fileName + ".m4a");
                Log.d(TAG, "startRecord: " + mFile + " caller " + mCallerName + " " + mCallerNumber);
                MediaRecorder recorder = new MediaRecorder();
                try {
                    mOutput = new FileOutputStream(mFile);
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(mOutput.getFD());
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
            notifyCallbacks(INFO_STATE_CHANGED);
        }

        @Override
        public void stopRecord() {
            synchronized (PhoneVoiceRecorderService.this) {
                if (mRecorder == null) {
                    return;
                }
                try {
                    mRecorder.stop();
                    mOutput.close();
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "stopRecord: " + e);
                }
                mRecorder.release();
                mRecorder = null;
                mPaused = false;
            }
            notifyCallbacks(INFO_STATE_CHANGED);
            notifyCallbacks(INFO_RECORD_SAVED);
        }

        @Override
        public void pauseRecord() {
            synchronized (PhoneVoiceRecorderService.this) {
                if (mRecorder == null || mPaused) {
                    return;
                }
                mRecorder.pause();
                mPaused = true;
                mPausedAt = SystemClock.elapsedRealtime();
            }
            notifyCallbacks(INFO_STATE_CHANGED);
        }

        @Override
        public void resumeRecord() {
            synchronized (PhoneVoiceRecorderService.this) {
                if (mRecorder == null || !mPaused) {
                    return;
                }
                mRecorder.resume();
                mPaused = false;
                mPausedTotal += SystemClock.elapsedRealtime() - mPausedAt;
            }
            notifyCallbacks(INFO_STATE_CHANGED);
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
        public synchronized long getRecordTime() {
            if (mRecorder == null) {
                return 0;
            }
            long now = mPaused ? mPausedAt : SystemClock.elapsedRealtime();
            return now - mStartedAt - mPausedTotal;
        }

        @Override
        public void setCallerName(String callerName) {
            mCallerName = callerName;
        }

        @Override
        public void setCallerNumber(String callerNumber) {
            mCallerNumber = callerNumber;
        }

        @Override
        public void registerCallback(IPhoneVoiceRecorderServiceCallback callback) {
            if (callback != null) {
                mCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IPhoneVoiceRecorderServiceCallback callback) {
            if (callback != null) {
                mCallbacks.unregister(callback);
            }
        }
    };

    private void notifyCallbacks(int msgId) {
        int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mCallbacks.getBroadcastItem(i).messageCallback(msgId);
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
