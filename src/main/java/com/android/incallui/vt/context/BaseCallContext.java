/*
 * Keeps the last seen primary call with its state and video state, and turns each setPrimaryCall()
 * update into listener events by comparing the new call with that stored snapshot. One listener is
 * held at a time; addListener replaces it and removeListener drops it. 0 and -1 serve as "nothing
 * recorded" markers for call state and video state, so the change checks report false right after
 * a reset.
 */
package com.android.incallui.vt.context;

import com.android.incallui.Call;
import com.android.incallui.CallList;

public abstract class BaseCallContext {

    public static interface Listener {
        public void onCallChanged(Call call);

        public void onCallChangedAfterDisconnected(Call call);

        public void onCallDestroyed();

        public void onCallDisconnect(Call call);

        public void onCallNew(Call call);

        public void onCallSwapped(Call call);

        public void onDowngradeToAudio(Call call);

        public void onUpgradeToVideo(Call call);
    }

    /**
     * Single receiver of all events; each notify method skips the call when it is null.
     */
    private Listener mListener;
    protected int mCallState = 0;
    protected boolean mVideoSession = false;
    /**
     * -1 until a call is recorded; isVideoStateChanged treats it as unknown and returns false.
     */
    protected int mVideoState = -1;

    protected Call mPrimary = null;

    private void onCallNew(Call call) {
        if (mListener != null) {
            mListener.onCallNew(call);
        }
    }

    public void addListener(Listener listener) {
        if (listener != mListener) {
            mListener = listener;
        }
    }

    public Call getPrimaryCall() {
        return mPrimary;
    }

    public int getState() {
        return mCallState;
    }

    public int getVideoState() {
        return mVideoState;
    }

    public boolean hasVideoSession() {
        return mVideoSession;
    }

    /**
     * False when no state has been recorded (0), so the first update never counts as a change.
     */
    public boolean isCallStateChanged(Call call) {
        return (call != null) && (mCallState != 0)
                && (mCallState != call.getState());
    }

    public boolean isVideoSessionChanged(Call call) {
        return (call != null) && (mVideoSession != call.hasVideoState());
    }

    public boolean isVideoStateChanged(Call call) {
        return (call != null) && (mVideoState != -1)
                && (mVideoState != call.getUnPausedVideoState());
    }

    protected void onCallChanged(Call call) {
        if (mListener != null) {
            mListener.onCallChanged(call);
        }
    }

    protected void onCallChangedAfterDisconnected(Call call) {
        if (mListener != null) {
            mListener.onCallChangedAfterDisconnected(call);
        }
    }

    protected void onCallDestroyed() {
        if (mListener != null) {
            mListener.onCallDestroyed();
        }
    }

    protected void onCallDisconnect(Call call) {
        if (mListener != null) {
            mListener.onCallDisconnect(call);
        }
    }

    protected void onCallSwapped(Call call) {
        if (mListener != null) {
            mListener.onCallSwapped(call);
        }
    }

    protected void onDowngradeToAudio(Call call) {
        if (mListener != null) {
            mListener.onDowngradeToAudio(call);
        }
    }

    protected void onUpgradeToVideo(Call call) {
        if (mListener != null) {
            mListener.onUpgradeToVideo(call);
        }
    }

    public void removeListener() {
        mListener = null;
    }

    /**
     * The change checks compare against fields that are only overwritten at the end of this
     * method, so they must run before those assignments.
     */
    public void setPrimaryCall(Call call) {
        if (call != null) {
            if (Call.State.isAlive(call.getState())) {
                if (mPrimary == null) {
                    // The listener runs before mPrimary is assigned, so getPrimaryCall() inside
                    // the callback still returns the previous value (null here); the same holds
                    // for the swap below.
                    onCallNew(call);
                    mPrimary = call;
                } else if (!Call.areSame(mPrimary, call)) {
                    onCallSwapped(call);
                    mPrimary = call;
                } else {
                    onCallChanged(mPrimary);

                    // Compares the video state stored by the previous update with the current one;
                    // e.g. stored 3 and now 0 gives a downgrade, stored 0 and now 3 an upgrade.
                    if (isVideoStateChanged(mPrimary)) {
                        // 0: audio only
                        if (mPrimary.getUnPausedVideoState() == 0) {
                            onDowngradeToAudio(mPrimary);
                        } else {
                            onUpgradeToVideo(mPrimary);
                        }
                    }
                }
                mVideoSession = call.hasVideoState();
            } else if (Call.State.isAlive(mCallState)) {
                onCallDisconnect(call);
                mPrimary = call;
            } else if (CallList.getInstance().isCallDisconnectingOrDisconnected(
                    call)) {
                // Reached for non-alive updates after the disconnect has already been reported.
                onCallChangedAfterDisconnected(call);
            }

            mCallState = call.getState();
            mVideoState = call.getUnPausedVideoState();
        } else {
            // Destroy fires only if a primary existed, so repeated null updates are silent.
            if (mPrimary != null) {
                onCallDestroyed();
            }

            // Restores the "nothing recorded" markers used by the change checks.
            mCallState = 0;
            mVideoState = -1;
            mVideoSession = false;
            mPrimary = null;
        }
    }
}
