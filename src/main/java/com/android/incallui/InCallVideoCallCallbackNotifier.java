/*
 * Single shared hub between the video call callbacks of the calls and the parts of the app that
 * react to them. Listeners register in one of three sets, session modification, video events and
 * surface changes, and each notify method loops over its set and calls the matching listener
 * method with the same arguments. The sets are copy on write, so a listener may register or
 * unregister from inside a callback; that change does not affect the dispatch already running.
 */
package com.android.incallui;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the video call callbacks of the calls' video providers on to the listeners of the app.
 */
public class InCallVideoCallCallbackNotifier {

    /**
     * Created once when the class loads; the constructor is private, so getInstance is the only
     * way to reach the notifier.
     */
    private static final InCallVideoCallCallbackNotifier sInstance =
            new InCallVideoCallCallbackNotifier();

    /**
     * A set ignores a second add of the same listener, so it is called at most once per event;
     * dispatch follows the order listeners were added.
     */
    private final Set<SessionModificationListener> mSessionModificationListeners =
            new CopyOnWriteArraySet<>();
    private final Set<VideoEventListener> mVideoEventListeners = new CopyOnWriteArraySet<>();
    private final Set<SurfaceChangeListener> mSurfaceChangeListeners =
            new CopyOnWriteArraySet<>();

    public static InCallVideoCallCallbackNotifier getInstance() {
        return sInstance;
    }

    private InCallVideoCallCallbackNotifier() {
    }

    public void addSessionModificationListener(SessionModificationListener listener) {
        // Null listeners are ignored here and by every other add and remove, so the loops never
        // meet a null.
        if (listener != null) {
            mSessionModificationListeners.add(listener);
        }
    }

    public void removeSessionModificationListener(SessionModificationListener listener) {
        if (listener != null) {
            mSessionModificationListeners.remove(listener);
        }
    }

    public void addVideoEventListener(VideoEventListener listener) {
        if (listener != null) {
            mVideoEventListeners.add(listener);
        }
    }

    public void removeVideoEventListener(VideoEventListener listener) {
        if (listener != null) {
            mVideoEventListeners.remove(listener);
        }
    }

    public void addSurfaceChangeListener(SurfaceChangeListener listener) {
        if (listener != null) {
            mSurfaceChangeListeners.add(listener);
        }
    }

    public void removeSurfaceChangeListener(SurfaceChangeListener listener) {
        if (listener != null) {
            mSurfaceChangeListeners.remove(listener);
        }
    }

    public void upgradeToVideoRequest(Call call, int videoState) {
        // The three request kinds are logged with the requested video state before dispatch; the
        // result and video event paths below are not logged.
        Log.d(this, "upgradeToVideoRequest call = " + call + " new video state = " + videoState);
        for (SessionModificationListener listener : mSessionModificationListeners) {
            listener.onUpgradeToVideoRequest(call, videoState);
        }
    }

    public void downgradeToAudioRequest(Call call, int videoState) {
        Log.d(this, "downgradeToAudioRequest call = " + call + " new video state = " + videoState);
        for (SessionModificationListener listener : mSessionModificationListeners) {
            listener.onDowngradeToAudioRequest(call, videoState);
        }
    }

    public void changeToVideoRequest(Call call, int videoState) {
        Log.d(this, "changeToVideoRequest call = " + call + " new video state = " + videoState);
        for (SessionModificationListener listener : mSessionModificationListeners) {
            listener.onChangeToVideoRequest(call, videoState);
        }
    }

    /**
     * Reports a finished upgrade to every session modification listener, in the order they were
     * added.
     */
    public void upgradeToVideoSuccess(Call call) {
        for (SessionModificationListener listener : mSessionModificationListeners) {
            listener.onUpgradeToVideoSuccess(call);
        }
    }

    /**
     * The status from the provider is handed on unchanged; its meaning is for the listeners to
     * read.
     */
    public void upgradeToVideoFail(int status, Call call) {
        for (SessionModificationListener listener : mSessionModificationListeners) {
            listener.onUpgradeToVideoFail(status, call);
        }
    }

    public void downgradeToAudio(Call call) {
        for (SessionModificationListener listener : mSessionModificationListeners) {
            listener.onDowngradeToAudio(call);
        }
    }

    public void peerPausedStateChanged(Call call, boolean paused) {
        for (VideoEventListener listener : mVideoEventListeners) {
            listener.onPeerPauseStateChanged(call, paused);
        }
    }

    public void videoQualityChanged(Call call, int videoQuality) {
        for (VideoEventListener listener : mVideoEventListeners) {
            listener.onVideoQualityChanged(call, videoQuality);
        }
    }

    /**
     * Data usage carries no call, so listeners get only the amount.
     */
    public void callDataUsageChanged(long dataUsage) {
        for (VideoEventListener listener : mVideoEventListeners) {
            listener.onCallDataUsageChange(dataUsage);
        }
    }

    /**
     * Delivered through the call and event variant of onCallSessionEvent.
     */
    public void callSessionEvent(Call call, int event) {
        for (VideoEventListener listener : mVideoEventListeners) {
            listener.onCallSessionEvent(call, event);
        }
    }

    /**
     * Peer and camera sizes go only to surface change listeners, with the width and height passed
     * through unchanged.
     */
    public void peerDimensionsChanged(Call call, int width, int height) {
        for (SurfaceChangeListener listener : mSurfaceChangeListeners) {
            listener.onUpdatePeerDimensions(call, width, height);
        }
    }

    public void cameraDimensionsChanged(Call call, int width, int height) {
        for (SurfaceChangeListener listener : mSurfaceChangeListeners) {
            listener.onCameraDimensionsChange(call, width, height);
        }
    }

    /**
     * Requests to change a call between voice and video, and their results.
     */
    public interface SessionModificationListener {
        /**
         * Reached from upgradeToVideoRequest with the video state the other side asked for.
         */
        void onUpgradeToVideoRequest(Call call, int videoState);

        void onDowngradeToAudioRequest(Call call, int videoState);

        void onChangeToVideoRequest(Call call, int videoState);

        /**
         * Reached from upgradeToVideoSuccess once the call's switch to video has gone through.
         */
        void onUpgradeToVideoSuccess(Call call);

        /**
         * Reached from upgradeToVideoFail with the provider's status code.
         */
        void onUpgradeToVideoFail(int status, Call call);

        void onDowngradeToAudio(Call call);
    }

    /**
     * Events of a video call: the peer paused, the quality, the data used, session events.
     */
    public interface VideoEventListener {
        /**
         * Reached from peerPausedStateChanged; paused is true while the peer's video is paused.
         */
        void onPeerPauseStateChanged(Call call, boolean paused);

        void onVideoQualityChanged(Call call, int videoQuality);

        void onCallDataUsageChange(long dataUsage);

        void onCallSessionEvent(int event);

        void onCallSessionEvent(Call call, int event);
    }

    /**
     * Size changes of the peer's video and of the camera.
     */
    public interface SurfaceChangeListener {
        /**
         * Reached from peerDimensionsChanged with the peer video size.
         */
        void onUpdatePeerDimensions(Call call, int width, int height);

        /**
         * Reached from cameraDimensionsChanged with the camera preview size.
         */
        void onCameraDimensionsChange(Call call, int width, int height);
    }
}
