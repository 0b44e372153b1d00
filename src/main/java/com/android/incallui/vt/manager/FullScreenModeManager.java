/*
 * Turns fullscreen mode on for a video call after five seconds without it, using a delayed Handler
 * message as the timer. enable registers this object as an in-call event listener only for a video
 * call with no modify in progress; from then on each report that fullscreen has ended starts the
 * timer again. disable cancels the timer, unregisters the listener and leaves fullscreen off.
 * mIsReadyInCallEventListener records whether the listener is registered, so that registering and
 * removing each happen only once.
 */
package com.android.incallui.vt.manager;

import android.os.Handler;
import android.os.Message;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;

/*
 * Enable/Disable fullscreen mode.
 */
public class FullScreenModeManager implements InCallPresenter.InCallEventListener {

    /**
     * Delay in milliseconds before fullscreen is applied again.
     */
    private static final int TIMER_DURATION_5000 = 5000;

    private static final int MSG_FULLSCREEN_MODE_EXPIRED = 100;

    /**
     * Created with the default constructor, so the Handler is bound to the looper of the thread
     * that builds this manager, and expiry runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_FULLSCREEN_MODE_EXPIRED:
                    expiredFullScreenModeTimer();
                    break;
            }
        }
    };

    private boolean mIsReadyInCallEventListener = false;

    private void cancelTimer(int timerType) {
        if (mHandler.hasMessages(timerType)) {
            mHandler.removeMessages(timerType);
        }
    }

    /**
     * Availability is checked again at expiry, because it may have changed during the five
     * seconds; if it is no longer available, fullscreen is set off.
     */
    private void expiredFullScreenModeTimer() {
        VideoCallLog.fullscreen("expiredFullScreenModeTimer - isAvailableFullScreenMode : "
                + VideoCallControl.isAvailableFullScreenMode());

        if (VideoCallControl.isAvailableFullScreenMode()) {
            InCallPresenter.getInstance().setFullScreen(true);
        } else {
            InCallPresenter.getInstance().setFullScreen(false);
        }
    }

    private void registerInCallEventListener() {
        if (mIsReadyInCallEventListener == false) {
            VideoCallLog.fullscreen("enableFullScreenMode - registerInCallEventListener");
            mIsReadyInCallEventListener = true;
            InCallPresenter.getInstance().addInCallEventListener(this);
            // Registration starts with fullscreen off, so the UI is visible until a timer expires.
            InCallPresenter.getInstance().setFullScreen(false);
        }
    }

    private void removeInCallEventListener() {
        if (mIsReadyInCallEventListener) {
            VideoCallLog.fullscreen("disableFullScreenMode - removeInCallEventListener");
            mIsReadyInCallEventListener = false;
            InCallPresenter.getInstance().removeInCallEventListener(this);
            InCallPresenter.getInstance().setFullScreen(false);
        }
    }

    private void startTimer(int timerType, int timerDuration) {
        mHandler.sendEmptyMessageDelayed(timerType, timerDuration);
    }

    public void clear() {
        disable();
        mIsReadyInCallEventListener = false;
    }

    public void disable() {
        cancelTimer(MSG_FULLSCREEN_MODE_EXPIRED);

        removeInCallEventListener();
    }

    /**
     * With no active or background call, nothing happens and the listener stays unregistered.
     */
    public void enable() {
        Call call = CallList.getInstance().getActiveOrBackgroundCall();

        if (call != null) {
            if (call.hasVideoState() == false) {
                return;
            }

            if (call.isModifyProgressing()) {
                return;
            }

            registerInCallEventListener();
        }
    }

    /**
     * Any change cancels a pending timer; only leaving fullscreen, while fullscreen is available,
     * starts a new five-second wait.
     */
    @Override
    public void onFullscreenModeChanged(boolean isFullscreenMode) {
        cancelTimer(MSG_FULLSCREEN_MODE_EXPIRED);

        if (!isFullscreenMode) {
            if (VideoCallControl.isAvailableFullScreenMode()) {
                startTimer(MSG_FULLSCREEN_MODE_EXPIRED, TIMER_DURATION_5000);
            }
        }
    }

    @Override
    public void onSecondaryCallerInfoVisibilityChanged(boolean visible, int height) {

    }

    /**
     * When unregistered, it tries to enable; when fullscreen is on, it turns it off; otherwise it
     * restarts the countdown as if fullscreen had just ended.
     */
    public void reset() {
        if (mIsReadyInCallEventListener == false) {
            enable();
        } else {
            if (InCallPresenter.getInstance().isFullscreen()) {
                InCallPresenter.getInstance()
                        .setFullScreen(false);
            } else {
                onFullscreenModeChanged(false);
            }
        }
    }
}
