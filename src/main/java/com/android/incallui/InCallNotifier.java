package com.android.incallui;

import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notify decoupled in-call UI listeners
 */
public class InCallNotifier {

    private static final String TAG = "InCallNotifier";

    /**
     * Created when the class loads; every caller shares this instance and its listener sets.
     */
    private static InCallNotifier sInstance = new InCallNotifier();
    /** list of video call metrics listeners */
    private final Set<VideoCallMetricsListener> mVideoCallMetricsListener =
            Collections.newSetFromMap(new ConcurrentHashMap<VideoCallMetricsListener, Boolean>
                    (8, 0.9f, 1));
    /** list of video session event listeners */
    private final Set<VideoSessionEventListener> mVideoSessionEventListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<VideoSessionEventListener, Boolean>
                    (8, 0.9f, 1));
    /** list of video call ui event listeners */
    private final Set<VideoCallUiEventListener> mVideoCallUiEventListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<VideoCallUiEventListener, Boolean>
                    (8, 0.9f, 1));
    /** list of video details listeners */
    private final Set<VideoDetailsListener> mVideoDetailsListener =
            Collections.newSetFromMap(new ConcurrentHashMap<VideoDetailsListener, Boolean>
                    (8, 0.9f, 1));
    /**
     * list of inCall Content view change listener
     */
    private final Set<InCallContentViewListener> mInCallContentViewListener =
            Collections.newSetFromMap(new ConcurrentHashMap<InCallContentViewListener, Boolean>
                    (8, 0.9f, 1));
    /**
     * video call metrics
     */
    private VideoCallMetrics mMetrics;

    /**
     * private constructor
     */
    private InCallNotifier() {
    }

    /**
     * gets the static instance
     *
     * @return InCallNotifier
     */
    public static InCallNotifier getInstance() {
        return sInstance;
    }

    /**
     * registers listener to view change notification
     *
     * @param listener
     */
    public void addInCallContentViewListener(InCallContentViewListener listener) {
        // A null listener throws NullPointerException here, while the remove methods silently
        // ignore null.
        Preconditions.checkNotNull(listener);
        if (!mInCallContentViewListener.contains(listener)) {
            mInCallContentViewListener.add(listener);
        }
    }

    /**
     * registers a {@code VideoCallMetricsListener}.
     * <p>
     * This method ensures that the recipient gets the current version of the {@code
     * mMetrics} when registering regardless of the notification history.
     * </p>
     *
     * @param listener The recipient of the notification.
     */
    public void addVideoCallMetricsListener(VideoCallMetricsListener listener) {
        Preconditions.checkNotNull(listener);

        // The check keeps a repeat registration from receiving the stored metrics a second time.
        if (!mVideoCallMetricsListener.contains(listener)) {
            mVideoCallMetricsListener.add(listener);

            // forward already captured metrics to the new listener.
            if (mMetrics != null) {
                // Replays the last metrics so a late subscriber starts with current values;
                // nothing is replayed before the first notify or after tearDown.
                listener.onVideoCallMetricsChanged(mMetrics);
            }
        }
    }

    /**
     * registers a {@code VideoDetailsListener}.
     *
     * @param listener The recipient of the notification.
     */
    public void addVideoDetailsListener(VideoDetailsListener listener) {
        Preconditions.checkNotNull(listener);
        // Adding the same listener twice stores it once, so it is still notified once per change.
        mVideoDetailsListener.add(listener);
    }

    /**
     * registers a {@code VideoCallUiEventListener}.
     *
     * @param listener The recipient of the notification.
     */
    public void addVideoCallUiEventListener(VideoCallUiEventListener listener) {
        Preconditions.checkNotNull(listener);
        if (!mVideoCallUiEventListeners.contains(listener)) {
            mVideoCallUiEventListeners.add(listener);
        }
    }

    /**
     * registers a {@code VideoSessionEventListener}.
     *
     * @param listener The recipient of the notification.
     */
    public void addVideoSessionEventListener(VideoSessionEventListener listener) {
        Preconditions.checkNotNull(listener);
        if (!mVideoSessionEventListeners.contains(listener)) {
            mVideoSessionEventListeners.add(listener);
        }
    }

    /**
     * Handles call session event messages in vt
     *
     * @param callId Telecom's id of the call
     * @param event the session event code (VideoCallConstants.SessionEvent) as text
     */
    public void handleCallSessionMessage(String callId, String event) {
        notifyVideoSessionEvent(Integer.parseInt(event),
                CallList.getInstance().getCallByTelecomCallId(callId));
    }

    /**
     * notify changes to inCall View Content Change listeners
     *
     * @param widthPixels  current width
     * @param heightPixels current height
     */
    public void notifyInCallContentViewChange(int widthPixels, int heightPixels) {
        // Iterating a ConcurrentHashMap key set never throws ConcurrentModificationException, so a
        // listener may add or remove listeners from inside its callback.
        for (InCallContentViewListener listener : mInCallContentViewListener) {
            listener.onInCallContentViewChange(widthPixels, heightPixels);
        }
    }

    /**
     * notify changes to UI listeners like remote surface changed.
     *
     * @param uiEventId the UI event
     */
    public void notifyVideoCallUiEvent(int uiEventId) {
        for (VideoCallUiEventListener listener : mVideoCallUiEventListeners) {
            listener.onVideoCallUiEvent(uiEventId);
        }
    }

    /**
     * notify changes to video details listeners
     *
     * @param call current call
     */
    public void notifyVideoDetailsChange(Call call) {
        for (VideoDetailsListener listener : mVideoDetailsListener) {
            listener.onVideoDetailsChanged(call);
        }
    }

    /**
     * notify changes to recipient {@code VideoCallMetricsListener}s.
     *
     * @param metrics current metric to notify.
     */
    public void notifyVideoMetricsChange(VideoCallMetrics metrics) {
        // A null value is stored too, which clears the replay for later registrations, but current
        // listeners are not called with null.
        mMetrics = metrics;
        VideoCallLog.window("VideoCallMetrics - notifyVideoMetricsChange, "
                + VideoCallMetrics.toString(mMetrics));
        if (mMetrics != null) {
            for (VideoCallMetricsListener listener : mVideoCallMetricsListener) {
                // The argument is passed on, and it is the same object just stored in mMetrics.
                listener.onVideoCallMetricsChanged(metrics);
            }
        }
    }

    /**
     * notify video session events
     *
     * @param sessionEventId
     *            video session event
     * @param call
     *            current call information
     */
    public void notifyVideoSessionEvent(int sessionEventId, Call call) {
        for (VideoSessionEventListener listener : mVideoSessionEventListeners) {
            listener.onVideoSessionEvent(sessionEventId, call);
        }
    }

    /**
     * removes the listener from the changes to view size change
     *
     * @param listener
     */
    public void removeInCallContentViewListener(InCallContentViewListener listener) {
        // Removing a listener that was never added does nothing.
        if (listener != null) {
            mInCallContentViewListener.remove(listener);
        }
    }

    /**
     * unregisters a {@code VideoCallMetricsListener}.
     *
     * @param listener The recipient of the notification.
     */
    public void removeVideoCallMetricsListener(VideoCallMetricsListener listener) {
        if (listener != null) {
            mVideoCallMetricsListener.remove(listener);
        }
    }

    /**
     * unregisters a {@code VideoCallUIEventListener}.
     *
     * @param listener The recipient of the notification.
     */
    public void removeVideoCallUiEventListener(VideoCallUiEventListener listener) {
        if (listener != null) {
            mVideoCallUiEventListeners.remove(listener);
        }
    }

    /**
     * unregisters a {@code VideoDetailsListener}.
     *
     * @param listener The recipient of the notification.
     */
    public void removeVideoDetailsListener(VideoDetailsListener listener) {
        if (listener != null) {
            mVideoDetailsListener.remove(listener);
        }
    }

    /**
     * UnRegisters a {@code VideoSessionEventListener}.
     *
     * @param listener The recipient of the notification.
     */
    public void removeVideoSessionEventListener(VideoSessionEventListener listener) {
        if (listener != null) {
            mVideoSessionEventListeners.remove(listener);
        }
    }

    /**
     * Clears the video session, UI event and metrics listeners and the metrics
     */
    public void tearDown() {
        Log.d(TAG, "tearDown", true);
        // Content view and video details listeners are not cleared here and stay registered after
        // tearDown.
        mVideoSessionEventListeners.clear();
        mVideoCallUiEventListeners.clear();
        mVideoCallMetricsListener.clear();
        // With no stored metrics, listeners registered after this get no replay until the next
        // non-null notify.
        mMetrics = null;
    }

    /**
     * interface to receive video details changes
     */
    public interface VideoDetailsListener {
        void onVideoDetailsChanged(Call call);
    }

    /**
     * interface to notify all listeners when video call metrics changed.
     */
    public interface VideoCallMetricsListener {
        /**
         * called when the video call metrics has been changed.
         *
         * @param mMetrics
         *            current quality monitoring results.
         */
        void onVideoCallMetricsChanged(VideoCallMetrics mMetrics);
    }

    /**
     * interface to be implemented when video session event received
     */
    public interface VideoSessionEventListener {
        void onVideoSessionEvent(int sessionEvent, Call call);
    }

    /**
     * interface to be implemented for the in call content view change listener
     */
    public interface InCallContentViewListener {
        void onInCallContentViewChange(int widthPixels, int heightPixels);
    }

    /**
     * interface to notify all listeners when UI changes on video call
     */
    public interface VideoCallUiEventListener {
        /**
         * called when the video call UI changes.
         *
         * @param uiEventId the UI event.
         */
        void onVideoCallUiEvent(int uiEventId);
    }
}
