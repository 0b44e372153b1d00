/*
 * Stand-in for the watch system's shared library class
 * com.google.android.wearable.compat.WearableActivityController, which androidx.wear's
 * AmbientModeSupport drives: it keeps whether ambient mode is enabled and whether the activity is
 * ambient, and tells the callback when that changes. Nothing here puts the screen into ambient
 * mode by itself.
 */
package com.google.android.wearable.compat;

import android.app.Activity;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class WearableActivityController {
    private final String mTag;
    private final AmbientCallback mCallback;
    private boolean mAmbientEnabled;
    private boolean mAmbient;

    public WearableActivityController(String tag, Activity activity, AmbientCallback callback) {
        mTag = tag;
        mCallback = callback;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    /** Leaving the screen ends ambient mode. */
    public void onPause() {
        if (mAmbient) {
            mAmbient = false;
            mCallback.onExitAmbient();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void setAmbientEnabled() {
        mAmbientEnabled = true;
    }

    public void setAmbientOffloadEnabled(boolean enabled) {
    }

    public void setAutoResumeEnabled(boolean enabled) {
    }

    public boolean isAmbient() {
        return mAmbient;
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + mTag + " ambientEnabled=" + mAmbientEnabled + " ambient=" + mAmbient);
    }

    public abstract static class AmbientCallback {
        public void onEnterAmbient(Bundle ambientDetails) {
        }

        public void onExitAmbient() {
        }

        public void onUpdateAmbient() {
        }

        public void onAmbientOffloadInvalidated() {
        }
    }
}
