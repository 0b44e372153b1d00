/*
 * Keeps the in-call sticker UI in step with call state, the sticker setting and UI lifecycle
 * events. Each event asks AgifCallServiceUtils.needToShowAgifFragment whether the UI should be
 * visible, and closes the sticker list when it should not be. A one-shot flag, set when the first
 * live call starts going out and cleared when no calls remain or the animation plays, gates the
 * outgoing animation; startOutgoingCallAnimationIfNeeded re-checks it after most events. The
 * AgifManager listener is registered in onUiReady and removed in onUiUnready, so manager callbacks
 * arrive only while a UI is attached.
 */
package com.android.incallui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.IAgifListener;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.util.InCallUtils;

/**
 * Presenter for the AGIF sticker UI shown during calls.
 */
public class AgifPresenter extends Presenter<AgifPresenter.AgifUi> {
    private static final String TAG = "AgifPresenter";
    private AgifManager mAgifManager;
    private IAgifListener mAgifListener;
    /**
     * True from the moment a lone live call enters PENDING_OUTGOING or OUTGOING until the
     * animation plays or NO_CALLS is reached; it is written through the synchronized setter.
     */
    private boolean mIsNeedToOutgoingAnim;

    public AgifPresenter() {
        Log.i(TAG, "AgifPresenter: created");
        mAgifManager = AgifManager.getInstance();
        // Built once so that the same instance added in onUiReady is the one removed in
        // onUiUnready.
        mAgifListener = createAgifListener();
    }

    private IAgifListener createAgifListener() {
        return new IAgifListener() {
            @Override
            public void onAgifDataSetChanged() {
                // Forwards manager callbacks into the presenter so they follow the same UI update
                // path as other events.
                AgifPresenter.this.onAgifDataSetChanged();
            }

            @Override
            public void onShowCallStickersChanged(boolean enabled) {
                AgifPresenter.this.onShowCallStickerSettingChanged(enabled);
            }
        };
    }

    private boolean isNeedToOutgoingAnim() {
        return mIsNeedToOutgoingAnim;
    }

    private void onAgifDataSetChanged() {
        AgifUi ui = getUi();
        ui.notifyAgifSetChanged();
        // The animation conditions are re-checked here because a data change may be the first
        // moment they all hold.
        startOutgoingCallAnimationIfNeeded();
    }

    private synchronized void setNeedToOutgoingAnim(boolean needToOutgoingAnim) {
        mIsNeedToOutgoingAnim = needToOutgoingAnim;
    }

    public Activity getActivity() {
        final AgifUi ui = getUi();
        // The UI's context is cast to Activity; null is returned when no UI is attached.
        return ui == null ? null : (Activity) ui.getContext();
    }

    public Uri getAgifUriAtCurrentCall() {
        final Call c = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        return c != null ? c.getAgifUri() : null;
    }

    @Override
    public AgifUi getUi() {
        return super.getUi();
    }

    /**
     * Handles the call state change.
     *
     * @param oldState Previous call state
     * @param newState New call state
     * @param callList Call list
     */
    public void onInCallStateChanged(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
                                     CallList callList) {
        final AgifUi ui = getUi();
        if (ui != null) {
            // Read before the flag is updated below, so the log shows the earlier value while the
            // check further down sees the new one.
            boolean isNeedToOutgoingAnim = isNeedToOutgoingAnim();
            // Example: dialling the first call moves NO_CALLS to OUTGOING with one live call, so
            // the flag is set; dialling while another call is live gives a count of 2, and the
            // flag is left unchanged.
            if (!isNeedToOutgoingAnim && oldState != newState &&
                    (newState == InCallPresenter.InCallState.PENDING_OUTGOING ||
                            newState == InCallPresenter.InCallState.OUTGOING) &&
                    CallList.getInstance().getLiveCallCounts() == 1) {
                setNeedToOutgoingAnim(true);
            } else if (newState == InCallPresenter.InCallState.NO_CALLS) {
                setNeedToOutgoingAnim(false);
            }
            final Call c = InCallUtils.getCallToDisplay(callList, null, false);
            boolean isShowAgif = AgifCallServiceUtils.needToShowAgifFragment(ui.getContext());
            Log.d(TAG, "onInCallStateChanged: oldState-" + oldState + " newState-" + newState +
                    " mIsNeedToOutgoingAnim-" + isNeedToOutgoingAnim + " needToShowAgifFragment-" +
                    isShowAgif);
            // While the outgoing animation is still pending, visibility is not changed here.
            if (!isNeedToOutgoingAnim()) {
                ui.setVisible(isShowAgif);
            }
            if (!isShowAgif) {
                ui.showAgifList(false);
            }
            // Attempted after visibility is updated, so a tray icon made visible in this pass can
            // start the animation.
            startOutgoingCallAnimationIfNeeded();
            if (c != null) {
                ui.updateButtonColor(true);
                int state = c.getState();
                // A held displayed call closes an open sticker list and disables the tray icon;
                // the icon is re-enabled on the next event where the call is no longer held.
                boolean isCurrentCallHolden = state == Call.State.ONHOLD;
                if (ui.isShowAgifList() && isCurrentCallHolden) {
                    ui.showAgifList(false);
                }
                ui.setEnableSlidingTrayIcon(!isCurrentCallHolden);
            }
        }
    }

    /**
     * Handles the incomming call state.
     */
    public void onIncomming() {
        Log.d(TAG, "onIncomming: ");
        final AgifUi ui = getUi();
        if (ui != null) {
            // An incoming call hides both the sticker UI and its list.
            ui.setVisible(false);
            ui.showAgifList(false);
        }
    }

    public void onShowCallStickerSettingChanged(boolean enabled) {
        final AgifUi ui = getUi();
        if (ui != null) {
            Log.d(TAG, "onShowCallStickersChanged()");
            final Call c = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            // Unlike onInCallStateChanged, this passes the displayed call to the visibility check.
            boolean isShowAgif = AgifCallServiceUtils.needToShowAgifFragment(ui.getContext(), c);
            ui.setVisible(isShowAgif);
            if (!isShowAgif) {
                ui.showAgifList(false);
            } else {
                boolean hasHoldCall = CallList.getInstance().hasHoldCall();
                boolean inMultiWindowMode = UiAdapter.getInstance().isInMultiWindowMode();
                // The tray icon is disabled when any call is on hold or the UI is in multi-window
                // mode, even if stickers are shown.
                if (hasHoldCall || inMultiWindowMode) {
                    ui.setEnableSlidingTrayIcon(false);
                } else {
                    ui.setEnableSlidingTrayIcon(true);
                }
            }
            UiAdapter.getInstance().updateAgifFragmentStateChange();
        }

    }

    /**
     * Handles smart info query complete.
     */
    public void onSmartInfoQueryComplete() {
        final AgifUi ui = getUi();
        if (ui != null) {
            Log.d(TAG, "SmartCallback onQueryComplete");
            // Smart info changes reach the UI only when at least one of these two features is
            // present.
            if (InCallUIFeature.hasFeature("support_smart_call") ||
                    InCallUIFeature.hasFeature("support_spam_call")) {
                ui.onSmartInfoChanged();
            }
        }
    }

    @Override
    public void onUiReady(AgifUi ui) {
        super.onUiReady(ui);

        Log.i(TAG, "AgifPresenter: onUiReady");
        // Both registrations are undone in onUiUnready.
        mAgifManager.setPresenter(this);
        mAgifManager.addAgifListener(mAgifListener);
        boolean isShowAgif = AgifCallServiceUtils.needToShowAgifFragment(getContext());
        ui.setVisible(isShowAgif);
        if (!isShowAgif) {
            ui.showAgifList(false);
        }
        StickerOrderManager stickerOrderManager = StickerOrderManager.getInstance();
        boolean hasBeenLoaded = stickerOrderManager.hasBeenLoaded();
        // If the sticker order has not been loaded yet, a load is requested and the animation is
        // not attempted now; otherwise it is attempted at once.
        if (!hasBeenLoaded) {
            stickerOrderManager.requestLoadStickerOrder();
        }
        if (hasBeenLoaded) {
            startOutgoingCallAnimationIfNeeded();
        }
    }

    @Override
    public void onUiResume() {
        super.onUiResume();
        final AgifUi ui = getUi();
        if (ui != null) {
            boolean hasHoldCall = CallList.getInstance().hasHoldCall();
            // The tray icon is enabled only when no call is on hold.
            ui.setEnableSlidingTrayIcon(!hasHoldCall);
            // When the service is unavailable the UI is hidden; otherwise a list that was open is
            // shown again on resume.
            if (!AgifCallServiceUtils
                    .isAvailableAgifCallService(getContext())) {
                ui.setVisible(false);
            } else if (ui.isShowAgifList()) {
                ui.showAgifList(true);
            }
        }
    }

    /**
     * Handler for Ui state change events, e.g. multi window mode, fullscreen mode.
     */
    public void onUiStateChanged() {
        final AgifUi ui = getUi();
        if (ui != null) {
            Log.d(TAG, "onUiStateChanged()");
            final Call c = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            boolean needToShowAgifFragment = AgifCallServiceUtils
                    .needToShowAgifFragment(ui.getContext(), c);
            ui.setVisible(needToShowAgifFragment);
            if (!needToShowAgifFragment) {
                ui.showAgifList(false);
            }
            startOutgoingCallAnimationIfNeeded();
            // UiAdapter is told about the visibility change after it has been applied.
            UiAdapter.getInstance().updateAgifFragmentStateChange();
        }
    }

    @Override
    public void onUiUnready(AgifUi ui) {
        super.onUiUnready(ui);
        mAgifManager.setPresenter(null);
        mAgifManager.removeAgifListener(mAgifListener);
    }

    public void selectAgifPage(int index) {
        Log.i(TAG, "selectAgifPage: ");
        getUi().selectAgifPage(index);
    }

    public void setAgifUriAtCurrentCall(Uri agifUri) {
        final Call c = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (c != null) {
            // The URI is stored on the displayed call, so getAgifUriAtCurrentCall returns it
            // later; with no displayed call it is not stored.
            c.setAgifUri(agifUri);
        }
    }

    public void setCallButtonUIVisible(boolean show) {
        CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
        if (callButtonUi != null) {
            callButtonUi.setVisible(show);
        }
    }

    /**
     * Plays Agif call outgoing animation on the demand.
     */
    public void startOutgoingCallAnimationIfNeeded() {
        final AgifUi ui = getUi();
        if (ui != null) {
            Context context = ui.getContext();
            if (context != null) {
                boolean needToShowAgifFragment = AgifCallServiceUtils
                        .needToShowAgifFragment(context);
                boolean agifSlidingTrayIconIsVisible = ui.isShownAgifSlidingTrayIcon();
                boolean isNeedToOutgoingAnim = isNeedToOutgoingAnim();
                Log.d(TAG, "startOutgoingCallAnimationIfNeeded: " +
                        "needToShowAgifFragment-" + needToShowAgifFragment +
                        " shownAgifSlidingTrayIcon-" + agifSlidingTrayIconIsVisible +
                        " needToOutgoingAnim-" + isNeedToOutgoingAnim);
                // All three conditions must hold, and the flag is cleared only after playing, so
                // the animation runs at most once per outgoing call; if a condition fails the flag
                // stays set and a later event retries.
                if (isNeedToOutgoingAnim && needToShowAgifFragment &&
                        agifSlidingTrayIconIsVisible) {
                    ui.startOutgoingCallAnimation();
                    setNeedToOutgoingAnim(false);
                }
            }
        }
    }

    /**
     * View operations the presenter relies on; getContext must return an Activity for getActivity
     * to work.
     */
    public interface AgifUi extends Ui {

        void cancelSentStickerToast();

        Context getContext();

        boolean isShowAgifContainer();

        boolean isShowAgifList();

        boolean isShowRecommendPage();

        boolean isShownAgifSlidingTrayIcon();

        void notifyAgifSetChanged();

        void onAgifViewStateChanged(boolean isExpanded);

        void onDialpadVisibilityChange(boolean isOpened);

        void onSelectAgifContents(Uri uri);

        void onSmartInfoChanged();

        void refreshAgifPage();

        void selectAgifPage(int index);

        void setEnableSlidingTrayIcon(boolean enabled);

        void setVisible(boolean on);

        void showAgifList(boolean show);

        void showBubbleTip();

        void showRecommendPage(boolean show);

        void startOutgoingCallAnimation();

        void updateAgifListSubText(String subText);

        void updateButtonColor(boolean isActivated);

        void updatePickerTitle(int resId);

        void updateRecommendPage();
    }
}
