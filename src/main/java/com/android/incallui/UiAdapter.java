/*
 * Acts as a lazily created, process-wide facade. It looks up the current in-call activity through
 * InCallPresenter and forwards queries and UI updates to whichever fragment is attached: call
 * card, buttons, dialpad, video, answer, AGIF, RTT or conference manager. When the activity or
 * fragment is absent, queries return false, null, zero or an empty Point. It also owns a Handler
 * that times the modify-state and conference info banners. Showing a banner posts a delayed hide
 * message keyed by call slot, and the handler's hide cases call back into
 * showVoiceCallModifyStateMessage to remove it. Callers reach the instance through getInstance or
 * init, and deInit removes pending banner messages before dropping the instance.
 */
package com.android.incallui;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.agif.view.AgifFragment;
import com.android.incallui.button.CallButtonFragment;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.ConferenceManagerFragment;
import com.android.incallui.fragment.RTTFragment;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.incallui.vt.ui.VideoCallFragment;

import java.io.File;

public class UiAdapter {
    private static final String LOG_TAG = "UiAdapter";

    /**
     * Slot indices for the three modify-state banners, passed as index or callId. Each slot maps
     * to its own hide event: 0 to EVENT_VOICE_MODIFY_BANNER_HIDE, 1 to the PRIMARY event and 2 to
     * the SECONDARY event.
     */
    public static final int CONFERENCE_CALL = 0;
    public static final int ACTIVE_CALL = 1;
    public static final int BACKGROUND_CALL = 2;

    /**
     * Delays in milliseconds. Every hide timer scheduled here uses the 5 second value, 5 * 1000 =
     * 5000 ms.
     */
    public static final int TIMER_VOICE_MODIFY_BANNER_1_SEC = 1 * 1000;
    public static final int TIMER_VOICE_MODIFY_BANNER_5_SEC = 5 * 1000;

    /**
     * Message what codes. Both cancelTimer and hasMessages match on what alone. Since startTimer
     * posts only when none is pending and restartTimer removes before reposting, each code has at
     * most one queued message when posted through these methods.
     */
    public static final int EVENT_VOICE_MODIFY_BANNER_HIDE = 103;
    public static final int EVENT_VOICE_MODIFY_BANNER_SHOW = 104;
    public static final int EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE = 105;
    public static final int EVENT_VOICE_SECONDARY_MODIFY_BANNER_HIDE = 106;

    /**
     * Set by init and cleared by deInit, both holding the class lock.
     */
    private static UiAdapter sInstance = null;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the singleton, and every banner callback runs on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case EVENT_VOICE_MODIFY_BANNER_HIDE:
                case EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE:
                case EVENT_VOICE_SECONDARY_MODIFY_BANNER_HIDE:
                    // Hide messages carry the slot index as a decimal string set by startTimer or
                    // restartTimer. It is parsed back, and that slot's banner is hidden with
                    // videoState 0.
                    String index = (String) msg.obj;
                    if (index != null) {
                        showVoiceCallModifyStateMessage(false, 0, Integer.parseInt(index));
                    }
                    // The conference banner shares the ACTIVE_CALL hide timer (see
                    // showConferenceStateMessage). Only that hide event clears it when the feature
                    // is on.
                    if (msg.what == EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE
                            && InCallUIFeature.hasFeature("enable_conference_info_banner")) {
                        showConferenceStateMessage(false, "NONE", false);
                    }
                    break;
                case EVENT_VOICE_MODIFY_BANNER_SHOW:
                    // The retry message from showVoiceCallModifyStateMessage packs show,
                    // videoState and index as three strings in that order. For example, {"true",
                    // "3", "1"} re-invokes showVoiceCallModifyStateMessage(true, 3, 1).
                    String[] objs = (String[]) msg.obj;
                    if (objs != null) {
                        showVoiceCallModifyStateMessage(Boolean.parseBoolean(objs[0]), Integer.parseInt(objs[1]),
                                Integer.parseInt(objs[2]));
                    }
                    break;
            }
        }
    };

    /**
     * Private, so the only instances are the ones init creates.
     */
    private UiAdapter() {
    }

    /**
     * Removes the show retry and all hide messages before clearing the reference. A later
     * getInstance then builds a fresh adapter with a new Handler.
     */
    public static void deInit() {
        synchronized (UiAdapter.class) {
            if (sInstance != null) {
                sInstance.cancelAllTimer();
                sInstance = null;
            }
        }
    }

    /**
     * Checks outside the lock and defers to init, which checks again under the lock. Once the
     * instance exists, the common path never synchronizes.
     */
    public static UiAdapter getInstance() {
        if (sInstance == null) {
            init();
        }
        return sInstance;
    }

    public static UiAdapter init() {
        synchronized (UiAdapter.class) {
            if (sInstance == null) {
                sInstance = new UiAdapter();
            }
            return sInstance;
        }
    }

    /**
     * Covers the pending show retry and all three slot hide timers.
     */
    protected void cancelAllTimer() {
        cancelTimer(EVENT_VOICE_MODIFY_BANNER_SHOW);
        cancelTimer(EVENT_VOICE_MODIFY_BANNER_HIDE);
        cancelTimer(EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE);
        cancelTimer(EVENT_VOICE_SECONDARY_MODIFY_BANNER_HIDE);

    }

    /**
     * Removes every queued message with this what code, whatever slot it carries. If none is
     * pending, this does nothing.
     */
    public void cancelTimer(int what) {
        if (mHandler != null) {
            if (mHandler.hasMessages(what)) {
                mHandler.removeMessages(what);
            }
        }
    }

    /**
     * Maps a slot to its hide event and cancels that event. An index outside 0 to 2 cancels
     * nothing.
     */
    protected void cancelTimerToHideVoiceCallModifyStateMessage(int callId) {
        if (callId == CONFERENCE_CALL) {
            cancelTimer(EVENT_VOICE_MODIFY_BANNER_HIDE);
        }

        if (callId == ACTIVE_CALL) {
            cancelTimer(EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE);
        }

        if (callId == BACKGROUND_CALL) {
            cancelTimer(EVENT_VOICE_SECONDARY_MODIFY_BANNER_HIDE);
        }
    }

    public void dismissInCallMenu() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            inCallActivity.dismissInCallMenu();
        }
    }

    public void displayDialpad(boolean showDialpad, boolean animate) {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            inCallActivity.displayDialpad(showDialpad, animate);
        }
    }

    /**
     * Casts the activity's AGIF UI to AgifFragment to reach its presenter. Returns null when
     * either the activity or the fragment is missing.
     */
    public AgifPresenter getAgifPresenter() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            if (inCallActivity.getAgifFragment() != null) {
                return ((AgifFragment) inCallActivity.getAgifFragment()).getPresenter();
            }
        }
        return null;
    }

    public AgifPresenter.AgifUi getAgifUi() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            return inCallActivity.getAgifFragment();
        }
        return null;
    }

    public AnswerPresenter getAnswerPresenter() {
        return InCallPresenter.getInstance().getAnswerPresenter();
    }

    public AnswerUi getAnswerUi() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            return inCallActivity.getAnswerFragment();
        }
        return null;
    }

    /**
     * Takes heightPixels from the default display's metrics, obtained through the activity's
     * WindowManager. Returns 0 when no activity is attached, so callers must cope with a zero
     * size.
     */
    public int getApplicationHeight() {
        int height = 0;
        Log.d(LOG_TAG, "getInCallActivity() : "+getInCallActivity());
        if (getInCallActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getInCallActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
        }
        return height;
    }

    public int getApplicationWidth() {
        int width = 0;
        Log.d(LOG_TAG, "getInCallActivity() : "+getInCallActivity());
        if (getInCallActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getInCallActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }
        return width;
    }

    /**
     * Uses the same cast as getCallButtonUiDelegate and returns the same CallButtonFragment
     * presenter, typed here as CallButtonPresenter rather than the delegate interface.
     */
    @Deprecated
    public CallButtonPresenter getCallButtonPresenter() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            if (inCallActivity.getCallButtonFragment() != null) {
                return ((CallButtonFragment) inCallActivity.getCallButtonFragment()).getPresenter();
            }
        }
        return null;
    }

    public CallButtonUi getCallButtonUi() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            return inCallActivity.getCallButtonFragment();
        }
        return null;
    }

    public CallButtonUiDelegate getCallButtonUiDelegate() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            if (inCallActivity.getCallButtonFragment() != null) {
                return  ((CallButtonFragment) inCallActivity.getCallButtonFragment()).getPresenter();
            }
        }
        return null;
    }

    public CallCardPresenter getCallCardPresenter() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            if (inCallActivity.getCallCardFragment() != null) {
                return ((CallCardFragment) inCallActivity.getCallCardFragment()).getPresenter();
            }
        }
        return null;
    }

    public CallCardUi getCallCardUi() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            return inCallActivity.getCallCardFragment();
        }
        return null;
    }

    public boolean getConferenceCallManagerShowingState() {
        InCallActivity inCallActivity = getInCallActivity();
        return inCallActivity != null ? inCallActivity.getConferenceCallManagerShowingState() : false;
    }

    public ConferenceManagerPresenter getConferenceManagerPresenter() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            if (inCallActivity.getConferenceManagerFragment() != null) {
                return ((ConferenceManagerFragment) inCallActivity.getConferenceManagerFragment()).getPresenter();
            }
        }
        return null;
    }

    /**
     * Starts from a fresh Point at (0, 0), so callers receive a non-null value even with no
     * activity.
     */
    public Point getContentViewSize() {
        Point contentViewSize = new Point();

        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            contentViewSize = inCallActivity.getContentViewSize();
        }
        return contentViewSize;
    }

    public String getCurrentSecondaryCallName() {
        CallCardUi ui = getCallCardUi();
        return ui != null ? ui.getCurrentSecondaryCallName() : null;
    }

    /**
     * Reads the system Resources instead of the activity's. This works with no activity attached
     * and does not depend on the in-call window.
     */
    public int getDeviceDefaultHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getDeviceDefaultWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public DialpadUi getDialpadUi() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            return inCallActivity.getDialpadFragment();
        }
        return null;
    }

    /**
     * Every activity-based getter here goes through this method, so results follow whichever
     * activity InCallPresenter holds at call time, or null when it holds none.
     */
    public InCallActivity getInCallActivity() {
        return InCallPresenter.getInstance().getActivity();
    }

    /**
     * Reaches the presenter by casting the activity's RTT UI to RTTFragment, the same pattern as
     * the other presenter getters.
     */
    public RTTPresenter getRTTPresenter() {
        RTTPresenter rttPresenter = null;
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            RTTUi rttUi = inCallActivity.getRTTFragment();
            if (rttUi != null) {
                rttPresenter = ((RTTFragment) rttUi).getPresenter();
            }
        }
        return rttPresenter;
    }

    public VideoCallMetrics getVideoCallMetrics() {
        InCallActivity inCallActivity = getInCallActivity();
        return inCallActivity != null ? inCallActivity.getVideoCallMetrics() : null;
    }

    public VideoCallPresenter getVideoCallPresenter() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            if (inCallActivity.getVideoCallFragment() != null) {
                return ((VideoCallFragment) inCallActivity.getVideoCallFragment()).getPresenter();
            }
        }
        return null;
    }

    public VideoCallUi getVideoCallUi() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            return inCallActivity.getVideoCallFragment();
        }
        return null;
    }

    public void hideConferenceCallManager() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            inCallActivity.showConferenceCallManager(false);
        }
    }

    /**
     * Full-screen mode needs the call card, when present, to allow it. It also needs the dialpad
     * hidden, the conference manager not showing, the menu closed, no camera effect UI, and the
     * cover not closed. With no call card, the first check is skipped and only the remaining
     * conditions decide.
     */
    public boolean isAvailableFullScreenMode() {
        boolean available = true;
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            available =  callCardUi.isAvailableFullScreenMode();
        }
        if (available) {
            available = !isDialpadVisible() &&
                !getConferenceCallManagerShowingState() &&
                !isMenuOpen() &&
                !isShowingCameraEffectUi() &&
                !AccessoryEventHandler.getInstance().isCoverClosed();
        }
        return available;
    }

    public boolean isDialpadVisible() {
        InCallActivity inCallActivity = getInCallActivity();
        boolean occupied = false;
        if (inCallActivity != null) {
            occupied = inCallActivity.isDialpadVisible();
        }
        return occupied;
    }

    /**
     * Ready only when a video UI exists and it no longer needs the preparing image. No video UI
     * means not ready.
     */
    public boolean isDisplayReady() {
        boolean displayReady = false;
        VideoCallUi videoCallUi = getVideoCallUi();
        if (videoCallUi != null && !videoCallUi.needToShowPreparingImage()) {
            displayReady = true;
        }
        return displayReady;
    }

    public boolean isInExceptionArea(int x, int y) {
        CallCardUi ui = getCallCardUi();
        return ui != null ? ui.isInExceptionArea(x, y) : false;
    }

    public boolean isInMultiWindowMode() {
        InCallActivity inCallActivity = getInCallActivity();
        return inCallActivity != null ? inCallActivity.isInMultiWindowMode() : false;
    }

    public boolean isMenuOpen() {
        InCallActivity inCallActivity = getInCallActivity();
        boolean occupied = false;
        if (inCallActivity != null) {
            occupied = inCallActivity.isMenuOpen();
        }
        return occupied;
    }

    public boolean isPrimaryVisible() {
        CallCardUi ui = getCallCardUi();
        return ui != null ? ui.isPrimaryVisible() : false;
    }

    public boolean isShowAgifFragment() {
        boolean isShow = false;
        Log.i(this, "isShowAgifFragment() ", true);
        AgifPresenter.AgifUi agifUi = getAgifUi();
        if (agifUi != null) {
            isShow = agifUi.isShowAgifList();
        }
        return isShow;
    }

    public boolean isShowAgifImageView() {
        CallCardUi ui = getCallCardUi();
        return ui != null ? ui.isDisplayingAgif() : false;
    }

    public boolean isShowMultiWindowMode() {
        InCallActivity inCallActivity = getInCallActivity();
        return inCallActivity != null ? inCallActivity.isMultiWindowUX() : false;
    }

    public boolean isShowVZWInfoBanner() {
        CallCardUi ui = getCallCardUi();
        return ui != null ? ui.isShowVZWInfoBanner() : false;
    }

    public boolean isShowingCameraEffectUi() {
        CallCardUi ui = getCallCardUi();
        return ui != null ? ui.isShowingCameraEffectUi() : false;
    }

    public boolean isSwapProcessing() {
        CallCardUi ui = getCallCardUi();
        return ui != null ? ui.isSwapProcessing() : false;
    }

    public boolean isTabletUX() {
        InCallActivity inCallActivity = getInCallActivity();
        return inCallActivity != null ? inCallActivity.isTabletUX() : false;
    }

    /**
     * Finds the call to display from CallList to get its AGIF image file, which is null when there
     * is no call. It passes the uri and file to the call card and clears the card's random
     * container, then forwards the uri to the AGIF UI. Each UI is skipped independently when
     * absent.
     */
    public void onSelectAgifContents(Uri uri) {
        Log.i(this, "onSelectAgifContents = " + uri, true);

        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        File agifImageFile = null;
        if (primaryCall != null) {
            agifImageFile = primaryCall.getAgifImageFile();
        }
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.onSelectAgifContents(uri, agifImageFile, false);
            callCardUi.clearAgifRandomContainer();
        }

        AgifPresenter.AgifUi agifUi = getAgifUi();
        if (agifUi != null) {
            agifUi.onSelectAgifContents(uri);
        }
    }

    /**
     * Only reschedules a timer that is already pending. A queued message is replaced by a fresh
     * one with the same what and slot, due timeout ms from now. If nothing is queued, nothing is
     * posted. Example: show at 0 s starts a 5 s hide; a second show at 3 s restarts it, so the
     * hide fires at 8 s.
     */
    public void restartTimer(int event, int timeout, int call) {
        if (mHandler != null) {
            if (mHandler.hasMessages(event)) {
                cancelTimer(event);
                Message msg = mHandler.obtainMessage(event);
                msg.obj = Integer.toString(call);
                mHandler.sendMessageDelayed(msg, timeout);
            }
        }
    }

    /**
     * All three slots reschedule with the 5 second delay. Unlike the start path, the active slot
     * has no call-type condition, because restartTimer only acts on an already pending timer.
     */
    protected void restartTimerToHideVoiceCallModifyStateMessage(int callId) {
        if (callId == CONFERENCE_CALL) {
            restartTimer(EVENT_VOICE_MODIFY_BANNER_HIDE, TIMER_VOICE_MODIFY_BANNER_5_SEC, callId);
        }

        if (callId == ACTIVE_CALL) {
            restartTimer(EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE, TIMER_VOICE_MODIFY_BANNER_5_SEC, callId);
        }

        if (callId == BACKGROUND_CALL) {
            restartTimer(EVENT_VOICE_SECONDARY_MODIFY_BANNER_HIDE, TIMER_VOICE_MODIFY_BANNER_5_SEC, callId);
        }
    }

    public void returnToNormalWindowMode() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            inCallActivity.returnToNormalWindowMode();
        }
    }

    public void setPrimaryImage(Drawable image, boolean isFirstObtain) {
        VideoCallUi videoCallUi = getVideoCallUi();
        if (videoCallUi != null) {
            videoCallUi.setPrimaryImage(image, isFirstObtain);
        }
    }

    public void setSwapProcessing(boolean isSwapProcessing) {
        CallCardUi ui = getCallCardUi();
        if (ui != null) {
            ui.setSwapProcessing(isSwapProcessing);
        }
    }

    public void showAddUserForConferenceCall() {
        CallButtonUi callButtonUi = getCallButtonUi();
        if (callButtonUi != null) {
            callButtonUi.showAddUserForConferenceCall();
        }
    }

    public void showCallCardIndicatorArea(boolean visibleMainIndicatorArea) {
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.showCallCardIndicatorArea(visibleMainIndicatorArea);
        }
    }

    public void showCameraEffectLayout(boolean isShowCameraEffectLayout) {
        CallButtonUi callButtonUi = getCallButtonUi();
        if (callButtonUi  != null) {
            callButtonUi.showCameraEffectLayout(isShowCameraEffectLayout);
        }

        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.showCameraEffectLayout(isShowCameraEffectLayout);
        }
    }

    public void showConferenceCallManager() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            inCallActivity.showConferenceCallManager();
        }
    }

    /**
     * The conference banner shares the ACTIVE_CALL hide timer. A transient show starts or extends
     * that timer. A hide, or a group end call message, cancels it so the timer never clears a
     * persistent banner. Cancelling also drops any pending auto-hide of the active-slot modify
     * banner. With no call card nothing happens: no retry is queued, unlike the voice modify
     * banner.
     */
    public void showConferenceStateMessage(boolean show, String curState, boolean isGroupEndCall) {
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            Log.d(LOG_TAG, "showConferenceStateMessage show:"+show+" message:"+curState +" persistent:"+isGroupEndCall);
            if (show && !isGroupEndCall) {
                // Restart acts only on a pending timer and start only when none is pending, so
                // exactly one of them can post.
                if (mHandler.hasMessages(EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE)) {
                    restartTimerToHideVoiceCallModifyStateMessage(UiAdapter.ACTIVE_CALL);
                } else {
                    startTimerToHideVoiceCallModifyStateMessage(UiAdapter.ACTIVE_CALL);
                }
            } else {
                cancelTimerToHideVoiceCallModifyStateMessage(UiAdapter.ACTIVE_CALL);
            }
            callCardUi.showConferenceStateInfoBanner(show, curState);
        }
    }

    public void showInCallMenu() {
        InCallActivity inCallActivity = getInCallActivity();
        if (inCallActivity != null) {
            inCallActivity.showInCallMenu();
        }
    }

    /**
     * The call card indicator area is toggled only for voice calls or QCIF video, while the
     * request is always passed on to the video indicator area.
     */
    public void showIndicatorArea(boolean visible) {
        Log.i(this, "showIndicatorArea = " + visible, true);
        if (CallTypeUtils.isVoiceCall() || VideoCallUtils.isQCIF()) {
            showCallCardIndicatorArea(visible);
        }
        showVideoIndicatorArea(visible);
    }

    public void showRecordingInfo(boolean enable) {
        CallCardUi ui = getCallCardUi();
        if (ui != null) {
            ui.showRecordingInfo(enable);
        }
    }

    public void showVideoBanner(String bannerMessage) {
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.showVideoStateMessageUi(bannerMessage);
        }
    }

    public void showVideoIndicatorArea(boolean visibleSubIndicatorArea) {
        VideoCallUi videoCallUi = getVideoCallUi();
        if (videoCallUi != null) {
            videoCallUi.showVideoIndicatorArea(visibleSubIndicatorArea);
        }
    }

    /**
     * Shows or hides the modify-state banner for a slot. If the call card does not exist yet, a
     * show is deferred: any earlier retry is replaced and a new one is posted 1 s later. The
     * handler calls back here, so the retry repeats every second until a call card appears. A hide
     * with no call card is dropped.
     */
    public void showVoiceCallModifyStateMessage(boolean show, int videoState, int index) {
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi == null) {
            // Call card not ready yet: retry showing the banner shortly.
            if (show) {
                if (mHandler.hasMessages(EVENT_VOICE_MODIFY_BANNER_SHOW)) {
                    mHandler.removeMessages(EVENT_VOICE_MODIFY_BANNER_SHOW);
                }
                Message msg = mHandler.obtainMessage(EVENT_VOICE_MODIFY_BANNER_SHOW);
                msg.obj = new String[] {Boolean.toString(show), Integer.toString(videoState), Integer.toString(index)};
                mHandler.sendMessageDelayed(msg, 1 * 1000);
            }
            return;
        }

        // Stays empty on hide. Each shown slot takes its text from the video state; the background
        // slot uses the two-argument form with false.
        String messageText = "";

        // On show, each slot either starts or extends its own 5 second auto-hide. On hide, that
        // slot's pending auto-hide is cancelled. Example: showing slot 1 twice, 3 s apart, during
        // a conference starts the timer on the first call and restarts it on the second, so the
        // banner hides 5 s after the second show.
        if (show) {
            if (index == CONFERENCE_CALL) {
                messageText = VideoBanner.MessageType.getMessageForVideoState(videoState);
                if (mHandler.hasMessages(EVENT_VOICE_MODIFY_BANNER_HIDE)) {
                    restartTimerToHideVoiceCallModifyStateMessage(index);
                } else {
                    startTimerToHideVoiceCallModifyStateMessage(index);
                }
            }
            if (index == ACTIVE_CALL) {
                messageText = VideoBanner.MessageType.getMessageForVideoState(videoState);
                if (mHandler.hasMessages(EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE)) {
                    restartTimerToHideVoiceCallModifyStateMessage(index);
                } else {
                    startTimerToHideVoiceCallModifyStateMessage(index);
                }
            }
            if (index == BACKGROUND_CALL) {
                messageText = VideoBanner.MessageType.getMessageForVideoState(videoState, false);
                if (mHandler.hasMessages(EVENT_VOICE_SECONDARY_MODIFY_BANNER_HIDE)) {
                    restartTimerToHideVoiceCallModifyStateMessage(index);
                } else {
                    startTimerToHideVoiceCallModifyStateMessage(index);
                }
            }
        } else {
            cancelTimerToHideVoiceCallModifyStateMessage(index);
        }

        // Only indices 0, 1 and 2 reach the call card. Any other index leaves every banner
        // untouched.
        if (index == CONFERENCE_CALL) {
            callCardUi.showModifyStateInfoBanner(show, messageText, CONFERENCE_CALL);
        }
        if (index == ACTIVE_CALL) {
            callCardUi.showModifyStateInfoBanner(show, messageText, ACTIVE_CALL);
        }

        if (index == BACKGROUND_CALL) {
            callCardUi.showModifyStateInfoBanner(show, messageText, BACKGROUND_CALL);
        }
    }

    /**
     * Posts only when no message with this what is pending, so repeated starts keep the original
     * deadline rather than extending it. The slot travels as a decimal string for the handler to
     * parse. A timeout of zero or less sends at once instead of delaying.
     */
    public void startTimer(int event, int timeout, int call) {
        if (mHandler != null) {
            if (!mHandler.hasMessages(event)) {
                Message msg = mHandler.obtainMessage(event);
                msg.obj = Integer.toString(call);
                if (timeout > 0) {
                    mHandler.sendMessageDelayed(msg, timeout);
                } else {
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    protected void startTimerToHideVoiceCallModifyStateMessage(int callId) {
        if (callId == CONFERENCE_CALL) {
            startTimer(EVENT_VOICE_MODIFY_BANNER_HIDE, TIMER_VOICE_MODIFY_BANNER_5_SEC, callId);
        }

        // For the active slot, the auto-hide is scheduled only during a conference, a multiparty
        // call or a video call. Otherwise the banner stays until an explicit hide.
        if (callId == ACTIVE_CALL) {
            CallList callList = CallList.getInstance();
            if (callList.isConferenceCall() || callList.isMultipartyCall() || CallTypeUtils.isVideoCall()) {
                startTimer(EVENT_VOICE_PRIMARY_MODIFY_BANNER_HIDE, TIMER_VOICE_MODIFY_BANNER_5_SEC, callId);
            }
        }

        if (callId == BACKGROUND_CALL) {
            startTimer(EVENT_VOICE_SECONDARY_MODIFY_BANNER_HIDE, TIMER_VOICE_MODIFY_BANNER_5_SEC, callId);
        }
    }

    public void switchVideoDisplay() {
        VideoCallUi videoCallUi = getVideoCallUi();
        if (videoCallUi != null) {
            videoCallUi.switchVideoDisplay();
        }
    }

    public void updateAgifContainer(boolean show) {
        CallCardUi ui = getCallCardUi();
        if (ui != null) {
            ui.updateAgifContainer(show);
        }
    }

    public void updateAgifFragmentStateChange() {
        CallCardUi ui = getCallCardUi();
        if (ui != null) {
            ui.updateAgifFragmentStateChange();
        }
    }

    /**
     * Updates are dropped, not queued, when the button fragment is absent.
     */
    public void updateCallButtons(Call call) {
        CallButtonUi callButtonUi = getCallButtonUi();
        if (callButtonUi != null) {
            callButtonUi.updateCallButtons(call);
        }
    }

    public void updateCallCard(Call call) {
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.updateCallCard(call);
        }
    }

    /**
     * Both the button UI and the call card UI are refreshed, and each is skipped on its own when
     * absent.
     */
    public void updateCameraEffectLayout() {
        CallButtonUi callButtonUi = getCallButtonUi();
        if (callButtonUi  != null) {
            callButtonUi.updateCameraEffectLayout();
        }

        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.updateCameraEffectLayout();
        }
    }

    public void updateInviteGroupVideoButtonLayout() {
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.updateInviteGroupVideoButtonLayout();
        }
    }

    public void updateModifyRequestButtons(Call call) {
        CallButtonUi callButtonUi = getCallButtonUi();
        if (callButtonUi != null) {
            callButtonUi.updateModifyRequestButtons(call);
        }
    }

    /**
     * Refreshes the navigation bar on the call card first, then on the buttons, skipping whichever
     * is absent.
     */
    public void updateNavigationBar() {
        CallCardUi callCardUi = getCallCardUi();
        if (callCardUi != null) {
            callCardUi.updateNavigationBar();
        }

        CallButtonUi callButtonUi = getCallButtonUi();
        if (callButtonUi != null) {
            callButtonUi.updateNavigationBar();
        }
    }

    /**
     * Forwards the call to the video UI's small view, and does nothing when no video UI is
     * attached.
     */
    public void updateSmallView(Call call) {
        VideoCallUi videoCallUi = getVideoCallUi();
        if (videoCallUi != null) {
            videoCallUi.updateSmallView(call);
        }
    }
}
