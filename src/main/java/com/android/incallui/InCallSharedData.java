/*
 * Keeps in-call UI state in static flags and broadcasts each change as an integer type code to
 * registered listeners. setUp must run first, because it creates the listener set and the Handler;
 * tearDown drops both and resets the flags. Setters notify only when a value actually changes.
 * Each start method sets a progress flag, queues a timeout message and notifies. When the message
 * arrives, MyHandler routes it to handleMessage, which runs the matching end step: clear the flag
 * and notify again. The flags are static fields of Common and Video, while the singleton from
 * getInstance owns the listeners and the handler.
 */
package com.android.incallui;

import android.os.Handler;
import android.os.Message;

import com.android.incallui.vt.manager.PrivatePolicy;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InCallSharedData {
    public static final int DURATION_1000MS = 1000;
    public static final int DURATION_2500MS = 2500;
    public static final int DURATION_3000MS = 3000;
    public static final int DURATION_300MS = 300;
    public static final int DURATION_500MS = 500;
    /**
     * Created lazily by getInstance and never reset, so every caller shares one listener set and
     * one handler.
     */
    private static InCallSharedData sInCallSharedData;
    /**
     * This set is null before setUp and after tearDown. While it is null, addListener drops
     * registrations and notifyListener sends nothing.
     */
    private Set<SharedDataListener> mListener = null;
    /**
     * This handler is null outside setUp and tearDown. Then the start methods still set their
     * flags but queue no timeout, and startSwapProgressing's flag stays set until clear, since
     * only the handler's message ends it.
     */
    private MyHandler mHandler = null;

    /**
     * Codes 1 and 2 share one numbering with the Video codes 100 to 109. The same values serve
     * both as listener type codes and as Handler message what values.
     */
    public static class Common {
        public static final int FORCE_UPDATE_BUTTON = 2;
        public static final int SWAP_CALL_STATE = 1;
        private static boolean isStartedSwapCall = false;
        private static String savedDtmfText = null;

        /**
         * Resets the fields without notifying listeners.
         */
        public static void initialize() {
            isStartedSwapCall = false;
            savedDtmfText = null;
        }
    }

    public static class Video {
        public static final int CAMERA_PRIVATE_STATE = 105;
        public static final int CAMERA_SWITCH_STATE = 106;
        public static final int CANDID_SHOT_TIMER = 109;
        public static final int EXCHANGE_VIEW_STATE = 103;
        public static final int NOTIFICATION_FOR_CAPTURE = 108;
        public static final int PAUSED_PREVIEW_WITH_IMAGE = 104;
        public static final int RESIZE_VIEW_STATE = 102;
        public static final int UPDATE_PREVIEW_IMAGE = 107;
        public static final int ZOOM_ABILITY = 101;
        public static final int ZOOM_SETTINGS = 100;
        private static boolean canUseZoom = false;
        private static boolean isEnabledPrivateMode = false;
        private static boolean isExchangedViews = false;
        private static boolean isRunningNotificationForCapture = false;
        private static boolean isStartedSwitchCamera = false;
        private static boolean isVideoResized = false;
        private static boolean isZoomInVideo = false;
        /**
         * This field is public, so a write that does not go through setPausedImageFile sends no
         * PAUSED_PREVIEW_WITH_IMAGE notification.
         */
        public static String pausedImageFile = null;

        /**
         * Resets every Video flag without notifying and without removing queued messages. A later
         * CAMERA_SWITCH_STATE or NOTIFICATION_FOR_CAPTURE message then finds its flag false and
         * does nothing.
         */
        public static void initialize() {
            canUseZoom = false;
            isZoomInVideo = false;
            isVideoResized = false;
            isExchangedViews = false;
            isEnabledPrivateMode = false;
            isStartedSwitchCamera = false;
            pausedImageFile = null;
            isRunningNotificationForCapture = false;
        }
    }

    public interface SharedDataListener {
        /**
         * The argument is one of the Common or Video type codes; typeToString turns it into a name
         * for logging.
         */
        void onInCallSharedDataChanged(int i);
    }

    /**
     * The weak reference lets a queued message do nothing if the target has been collected. The
     * no-argument Handler constructor binds to the Looper of the thread that calls setUp, so every
     * timeout end step runs on that thread.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<InCallSharedData> mInCallSharedDataRef;

        public MyHandler(InCallSharedData data) {
            this.mInCallSharedDataRef = new WeakReference<>(data);
        }

        @Override
        public void handleMessage(Message msg) {
            InCallSharedData sharedData = this.mInCallSharedDataRef.get();
            if (sharedData != null) {
                sharedData.handleMessage(msg);
            }
        }
    }

    private InCallSharedData() {
    }

    /**
     * Only three codes are removed here. A leftover UPDATE_PREVIEW_IMAGE or
     * NOTIFICATION_FOR_CAPTURE delivered after tearDown finds the listener set null and the
     * capture flag already reset, so it notifies nothing.
     */
    private void cancelAllTimer() {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(Video.CAMERA_SWITCH_STATE);
            this.mHandler.removeMessages(Common.SWAP_CALL_STATE);
            this.mHandler.removeMessages(Video.CANDID_SHOT_TIMER);
        }
    }

    /**
     * The flag is cleared before notifying so listeners read the ended state. SWAP_CALL_STATE is
     * sent both on start and on end, so listeners tell them apart through isProgressingSwapCall.
     * Removing its message stops an early end from being followed by the timeout.
     */
    private void endSwapCall() {
        if (Common.isStartedSwapCall) {
            Common.isStartedSwapCall = false;
            if (this.mHandler != null) {
                this.mHandler.removeMessages(Common.SWAP_CALL_STATE);
            }
            notifyListener(Common.SWAP_CALL_STATE);
        }
    }

    public static synchronized InCallSharedData getInstance() {
        InCallSharedData inCallSharedData;
        synchronized (InCallSharedData.class) {
            if (sInCallSharedData == null) {
                sInCallSharedData = new InCallSharedData();
            }
            inCallSharedData = sInCallSharedData;
        }
        return inCallSharedData;
    }

    /**
     * Message codes match the notification types. SWAP_CALL_STATE and CAMERA_SWITCH_STATE end
     * their progress states, UPDATE_PREVIEW_IMAGE is only forwarded, NOTIFICATION_FOR_CAPTURE stops
     * the capture notification, and CANDID_SHOT_TIMER is passed to PrivatePolicy. Any other code
     * is ignored.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case Common.SWAP_CALL_STATE:
                endSwapCall();
                return;
            case Video.CAMERA_SWITCH_STATE:
                endSwitchCamera();
                return;
            case Video.UPDATE_PREVIEW_IMAGE:
                notifyListener(Video.UPDATE_PREVIEW_IMAGE);
                return;
            case Video.NOTIFICATION_FOR_CAPTURE:
                stopNotificationForCapture();
                return;
            case Video.CANDID_SHOT_TIMER:
                PrivatePolicy.getInstance().handleForegroundUi();
                return;
            default:
                return;
        }
    }

    /**
     * The set is backed by ConcurrentHashMap, so its iterator is weakly consistent. A listener
     * that adds or removes listeners inside its callback does not cause a
     * ConcurrentModificationException.
     */
    private void notifyListener(int type) {
        if (this.mListener == null) {
            return;
        }
        for (SharedDataListener listener : this.mListener) {
            listener.onInCallSharedDataChanged(type);
        }
    }

    /**
     * A listener already in the set is not added twice, so it is notified once per change.
     */
    public void addListener(SharedDataListener listener) {
        if (this.mListener != null && !this.mListener.contains(listener)) {
            this.mListener.add(listener);
        }
    }

    public boolean canUseZoom() {
        return Video.canUseZoom;
    }

    /**
     * Resets both groups without notifying and without cancelling queued messages. setUp calls it
     * only when it creates a new listener set, and tearDown only when it drops one.
     */
    public void clear() {
        Video.initialize();
        Common.initialize();
    }

    /**
     * Each call queues its own message, so two calls produce two UPDATE_PREVIEW_IMAGE
     * notifications about 1000 ms later.
     */
    public void delayedUpdatePreviewImage() {
        if (this.mHandler != null) {
            this.mHandler.sendEmptyMessageDelayed(Video.UPDATE_PREVIEW_IMAGE, DURATION_1000MS);
        }
    }

    /**
     * Same pattern as endSwapCall: clear the flag, drop the 3000 ms timeout, then notify
     * CAMERA_SWITCH_STATE.
     * Calling it when no switch is running does nothing.
     */
    public void endSwitchCamera() {
        if (Video.isStartedSwitchCamera) {
            Video.isStartedSwitchCamera = false;
            if (this.mHandler != null) {
                this.mHandler.removeMessages(Video.CAMERA_SWITCH_STATE);
            }
            notifyListener(Video.CAMERA_SWITCH_STATE);
        }
    }

    public String getPauseImageFile() {
        return Video.pausedImageFile;
    }

    public String getSavedDtmfText() {
        return Common.savedDtmfText;
    }

    /**
     * Unlike setPreviewPrivateMode, this resets the flag without sending CAMERA_PRIVATE_STATE.
     */
    public void initializePrivateMode() {
        Video.isEnabledPrivateMode = false;
    }

    public boolean isExchangedViews() {
        return Video.isExchangedViews;
    }

    /**
     * True only when both conditions hold. With pausedImageFile "x", or with a capture
     * notification running, the result is false.
     */
    public boolean isLivePreview() {
        return Video.pausedImageFile == null && !Video.isRunningNotificationForCapture;
    }

    public boolean isPreviewPrivateMode() {
        return Video.isEnabledPrivateMode;
    }

    public boolean isProgressingSwapCall() {
        return Common.isStartedSwapCall;
    }

    public boolean isProgressingSwitchCamera() {
        return Video.isStartedSwitchCamera;
    }

    public boolean isRunningNotificationForCapture() {
        return Video.isRunningNotificationForCapture;
    }

    public boolean isVideoResized() {
        return Video.isVideoResized;
    }

    public boolean isZoomInVideo() {
        return Video.isZoomInVideo;
    }

    /**
     * Sends FORCE_UPDATE_BUTTON without changing any state, which lets listeners refresh on
     * request.
     */
    public void nodifyForceUpdateButtons() {
        notifyListener(Common.FORCE_UPDATE_BUTTON);
    }

    public void removeListener(SharedDataListener listener) {
        if (this.mListener != null && this.mListener.contains(listener)) {
            this.mListener.remove(listener);
        }
    }

    public void removeTimerForCandidShot() {
        if (this.mHandler != null && this.mHandler.hasMessages(Video.CANDID_SHOT_TIMER)) {
            this.mHandler.removeMessages(Video.CANDID_SHOT_TIMER);
        }
    }

    /**
     * The setters that follow share this pattern: notify only on a real change. For example,
     * setExchangedViews(true) called twice sends EXCHANGE_VIEW_STATE once.
     */
    public void setExchangedViews(boolean on) {
        if (Video.isExchangedViews != on) {
            Video.isExchangedViews = on;
            notifyListener(Video.EXCHANGE_VIEW_STATE);
        }
    }

    /**
     * The comparison covers null on both sides. The value is always stored, but PAUSED_PREVIEW_WITH_IMAGE is
     * sent only on change: "a" then "a", or null then null, sends nothing.
     */
    public void setPausedImageFile(String url) {
        boolean changed = true;
        if (url == null) {
            if (Video.pausedImageFile == null) {
                changed = false;
            }
        } else if (url.equals(Video.pausedImageFile)) {
            changed = false;
        }
        Video.pausedImageFile = url;
        if (changed) {
            notifyListener(Video.PAUSED_PREVIEW_WITH_IMAGE);
        }
    }

    public void setPreviewPrivateMode(boolean on) {
        if (Video.isEnabledPrivateMode != on) {
            Video.isEnabledPrivateMode = on;
            notifyListener(Video.CAMERA_PRIVATE_STATE);
        }
    }

    public void setResizedVideo(boolean on) {
        if (Video.isVideoResized != on) {
            Video.isVideoResized = on;
            notifyListener(Video.RESIZE_VIEW_STATE);
        }
    }

    public void setSavedDtmfText(String text) {
        Common.savedDtmfText = text;
    }

    /**
     * Safe to call repeatedly: the set and handler are created only when missing. On the first
     * call after construction or tearDown, the flags are reset as well.
     */
    public void setUp() {
        if (this.mListener == null) {
            // Initial capacity 8, load factor 0.9 and concurrency level 1 for a small set of
            // listeners.
            this.mListener = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
            clear();
        }
        if (this.mHandler == null) {
            this.mHandler = new MyHandler(this);
        }
    }

    public void setZoomAbility(boolean on) {
        if (Video.canUseZoom != on) {
            Video.canUseZoom = on;
            notifyListener(Video.ZOOM_ABILITY);
        }
    }

    public void setZoomInVideo(boolean on) {
        if (Video.isZoomInVideo != on) {
            Video.isZoomInVideo = on;
            notifyListener(Video.ZOOM_SETTINGS);
        }
    }

    /**
     * delay is in milliseconds. A second start while one is running is ignored, so the timeout is
     * not pushed back. Start and stop send the same code, and listeners read
     * isRunningNotificationForCapture to tell them apart.
     */
    public void startNotificationForCapture(long delay) {
        if (!Video.isRunningNotificationForCapture) {
            Video.isRunningNotificationForCapture = true;
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessageDelayed(Video.NOTIFICATION_FOR_CAPTURE, delay);
            }
            notifyListener(Video.NOTIFICATION_FOR_CAPTURE);
        }
    }

    /**
     * The swap flag clears itself through SWAP_CALL_STATE 2500 ms later. Until then, repeated
     * calls change nothing.
     */
    public void startSwapProgressing() {
        if (!Common.isStartedSwapCall) {
            Common.isStartedSwapCall = true;
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessageDelayed(Common.SWAP_CALL_STATE, DURATION_2500MS);
            }
            notifyListener(Common.SWAP_CALL_STATE);
        }
    }

    /**
     * The timeout fires after 3000 ms unless endSwitchCamera ends the switch earlier, which also
     * removes the queued message.
     */
    public void startSwitchCamera() {
        if (!Video.isStartedSwitchCamera) {
            Video.isStartedSwitchCamera = true;
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessageDelayed(Video.CAMERA_SWITCH_STATE, DURATION_3000MS);
            }
            notifyListener(Video.CAMERA_SWITCH_STATE);
        }
    }

    /**
     * Any pending CANDID_SHOT_TIMER is removed first, so only one fires, 300 ms after the most recent call.
     * Without a handler, nothing is scheduled.
     */
    public void startTimerForCandidShot() {
        if (this.mHandler != null) {
            removeTimerForCandidShot();
            this.mHandler.sendEmptyMessageDelayed(Video.CANDID_SHOT_TIMER, DURATION_300MS);
        }
    }

    /**
     * Reached either from the timeout message or by a direct call. Removing the message stops a
     * direct stop from being followed by a second one.
     */
    public void stopNotificationForCapture() {
        if (Video.isRunningNotificationForCapture) {
            Video.isRunningNotificationForCapture = false;
            if (this.mHandler != null) {
                this.mHandler.removeMessages(Video.NOTIFICATION_FOR_CAPTURE);
            }
            notifyListener(Video.NOTIFICATION_FOR_CAPTURE);
        }
    }

    /**
     * Listeners are dropped before clear runs, so the reset is not broadcast. Timers are cancelled
     * before the handler is released.
     */
    public void tearDown() {
        if (this.mListener != null) {
            this.mListener.clear();
            this.mListener = null;
            clear();
        }
        if (this.mHandler != null) {
            cancelAllTimer();
            this.mHandler = null;
        }
    }

    /**
     * Produces names for logging. Codes without a branch, such as 2 or 109, come back as their
     * digits, "2" or "109".
     */
    public String typeToString(int type) {
        return type == 100 ? "ZOOM_SETTINGS" : type == 101 ? "ZOOM_ABILITY" : type == 102 ? "RESIZE_VIEW_STATE" : type == 103 ? "EXCHANGE_VIEW_STATE" : type == 104 ? "PAUSED_PREVIEW_WITH_IMAGE" : type == 105 ? "CAMERA_PRIVATE_STATE" : type == 106 ? "CAMERA_SWITCH_STATE" : type == 1 ? "SWAP_CALL_STATE" : type == 107 ? "UPDATE_PREVIEW_IMAGE" : type == 108 ? "NOTIFICATION_FOR_CAPTURE" : Integer.toString(type);
    }
}
