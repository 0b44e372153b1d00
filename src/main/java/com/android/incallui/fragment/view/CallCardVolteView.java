/*
 * Adds VoLTE and Wi-Fi calling extras to the call card owned by a CallCardFragment: an HD/Wi-Fi
 * icon for the primary call, a dimmed icon for the secondary call, and banners inflated from view
 * stubs only when their feature flag is on. The fragment drives it through the adapter interface:
 * onViewCreated finds and inflates the views and registers the icon with the activity's animation
 * center, setCallState refreshes icons and banners on each state change, onResume and onPause
 * register and unregister a menu-change receiver, and onDestroyView undoes the animation
 * registration. Most decisions read shared singletons such as CallList, UiAdapter and the feature
 * flags rather than arguments. The modify-state banner reads TextView's private marquee state by
 * reflection, cached in static fields, to wait for its scroll to finish before starting a timer.
 */
package com.android.incallui.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.AgifPresenter;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.anim.CallCardCommonViewElement;
import com.android.incallui.callerinfocard.CallerInfoCardView;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.operator.usa.InCallUIExtensionManager;
import com.android.incallui.operator.usa.VoWifiSettingsDataBaseManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.vt.config.VideoCallFeature;
import com.samsung.android.view.interpolator.CubicEaseInOut;

import java.lang.reflect.Field;

public class CallCardVolteView implements View.OnClickListener, ICallCardViewAdapter {
    private static final String LOG_TAG = "CallCardVolteView";
    /**
     * Action that the receiver is registered for in onResume; broadcasts carrying it supply new
     * menu text.
     */
    private static final String ACTION_MENU_CHANGE = "com.samsung.android.incalllui.rcsshareui.action.ACTION_MENU_CHANGE";
    /**
     * Holds mHdWifiIcon for the activity's animation center under key 16; created in onViewCreated
     * and cleared in onDestroyView, and updateIcons dereferences it, so onViewCreated must run
     * first.
     */
    private CallCardCommonViewElement mAnimationElement;
    private final CallCardFragment mFragment;
    private ImageView mHdWifiIcon;
    private TextView mAttemptingTextSPR;
    private ImageView mUHDIconImageSecondary;

    /**
     * Stub fields are looked up only while null and inflated at most once per onViewCreated; the
     * matching text fields stay null when the feature flag is off, which every show method checks.
     */
    private ViewStub mModifyStateInfoBanner;
    private TextView mModifyStateInfoText = null;
    private ViewStub mEpdgNotifyInfoBanner;
    private TextView mEpdgNotifyInfoText = null;
    private TextView mOnholdLayoutForwardSlash;
    private TextView mOnholdLayoutText;
    private ViewStub mOnholdStub;
    private ViewStub mConferenceInfoBanner;
    private TextView mConferenceInfoText = null;
    private ViewStub mSwitchToVideoButtonStub;
    private ImageButton mSwitchToVideoButton;
    /**
     * These four static reflection caches are shared by every instance and every TextView, so the
     * first TextView probed decides the cached marquee object until showModifyStateInfoBanner
     * resets them to null and -1.
     */
    private static Field mMarqueeField = null;
    private static Field mFadeStopField = null;
    private static Object marqueeObject = null;
    private static float mFadeStop = -1;
    /**
     * Previous state passed to setCallState, starting at 2; setCallState reads it before
     * overwriting it so a transition from 6 can be recognised.
     */
    private int mOldCallState = 2;
    /**
     * Set only when the EPDG banner view exists and the banner is shown;
     * arrangeEpdgNotifyInfoBanner lays the banner out only while this is true.
     */
    private boolean mShowEpdgNotifyBanner = false;
    /**
     * Copies the MENU_STRING extra into the fragment's menu text; a broadcast without extras is
     * ignored, and nothing is copied when either blind-transfer option is enabled.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(LOG_TAG, "onReceive called", true);
            Bundle bundleData = intent.getExtras();
            if (bundleData != null) {
                String menuText = bundleData.getString("MENU_STRING");
                Log.i(LOG_TAG, "value of string:" + menuText, true);
                if (!InCallUIFeature.hasFeature("support_call_transfer_blind_ect")
                        && !InCallUIConfig.isNEESupportBlindECT()) {
                    mFragment.setMenuText(menuText);
                }
            }
        }
    };

    public CallCardVolteView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void arrangePrimaryLayout() {
        arrangeEpdgNotifyInfoBanner();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        Log.d(LOG_TAG, "onClick(View " + view + ", id " + id + ")...");
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        switch (id) {
            case R.id.addCallMenuText:
                Log.d(LOG_TAG, "onClick add call menu");
                VoiceCallAppLogging.fullScreen_addCall(call);
                if (mFragment.getInCallMenu() != null) {
                    mFragment.getInCallMenu().addCallClicked();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void setCallState(int state) {
        if (mFragment instanceof CallCardFragment) {
            setCallState(mFragment, state);
        }
        mOldCallState = state;
    }

    @Override
    public void onViewCreated(View view) {
        if (mFragment instanceof CallCardFragment) {
            onViewCreated(mFragment, view);
        }
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry contactCacheEntry) {
    }

    public void updateIcon() {
        if (mFragment instanceof CallCardFragment) {
            updateIcon(mFragment);
        }
    }

    @Override
    public void animateForSwap() {
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (UiAdapter.getInstance().isSwapProcessing() && mUHDIconImageSecondary != null) {
                mUHDIconImageSecondary.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        if (mFragment instanceof CallCardFragment) {
            onResume(mFragment);
        }
    }

    @Override
    public void onDestroyView() {
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            UiAdapter.getInstance().showVoiceCallModifyStateMessage(false, 0, 1);
        }
        removeAnimationElement();
    }

    /**
     * Must pair with onResume; unregisterReceiver throws IllegalArgumentException if the receiver
     * was never registered or already removed.
     */
    public void onPause(CallCardFragment fragment) {
        fragment.getActivity().unregisterReceiver(mReceiver);
    }

    public boolean isShowEpdgNotifyBanner() {
        return mShowEpdgNotifyBanner;
    }
    /**
     * True only under the vzw_volte_ui flag and when the modify-state or conference text is
     * visible; a text that was never inflated counts as not showing.
     */
    public boolean isShowVZWInfoBanner() {
        boolean isShowing = false;
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (mModifyStateInfoText != null && mModifyStateInfoText.getVisibility() == View.VISIBLE) {
                isShowing = true;
            }
            if (mConferenceInfoText != null && mConferenceInfoText.getVisibility() == View.VISIBLE) {
                isShowing = true;
            }
        }
        Log.d(LOG_TAG, "isShowVZWInfoBanner = " + isShowing);
        return isShowing;
    }
    public void onAnswerAnimationStart() {
        animateEpdgNotifyInfoForAnswer();
    }

    private void addAnimationElement() {
        // Key 16 here must match the key removed in removeAnimationElement.
        mAnimationElement = new CallCardCommonViewElement(16);
        mAnimationElement.putImageView(mHdWifiIcon);

        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().add(mAnimationElement);
        }
    }

    private void animateEpdgNotifyInfoForAnswer() {
        // Fades the banner to transparent with the answer card's duration; the end listener
        // restores alpha to 1 while hiding it, so the next time it is made visible it is fully
        // opaque instead of staying invisible.
        if (mEpdgNotifyInfoText != null) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(mEpdgNotifyInfoText,
                    View.ALPHA, 0.0f);
            animation.setDuration(mFragment.getResources().getInteger(
                    R.integer.answer_caller_info_card_alpha_duration));
            animation.setInterpolator(new CubicEaseInOut());

            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEpdgNotifyInfoText.setAlpha(1.0f);
                    mEpdgNotifyInfoText.setVisibility(View.GONE);
                    // Clearing the flag stops arrangeEpdgNotifyInfoBanner from laying out the
                    // banner again after it has faded away.
                    mShowEpdgNotifyBanner = false;
                }
            });
            animation.start();
        }
    }

    private void arrangeEpdgNotifyInfoBanner() {
        // Places the banner just below the primary call info: its top margin becomes that view's
        // measured height, or the top-margin dimension when no info view exists.
        if (isShowEpdgNotifyBanner()) {
            ViewGroup callInfoLabel = mFragment.getPrimaryCallInfo();
            int defaultMarginTop = (int) mFragment
                    .getResources().getDimension(R.dimen.sec_voice_epdg_notify_banner_top_margin);
            int measuredHeight;
            if (callInfoLabel != null) {
                callInfoLabel.measure(0, 0);   /* 0, 0 for wrap content */
                measuredHeight = callInfoLabel.getMeasuredHeight();
            } else {
                measuredHeight = defaultMarginTop;
            }

            int circleMarginBottom =
                    (int) mFragment.getResources().getDimension(R.dimen.incoming_call_tab_circle_margin_delta_bottom);
            int circleHeight =
                    (int) mFragment.getResources().getDimension(R.dimen.incoming_call_target_circle_size);
            // topMargin is only used to test whether the answer circle would overlap the info; for
            // a 2000 px display, a 300 px circle bottom margin and a 200 px circle it is 1500, so
            // a measured height of 1600 hides the banner in multi-window mode, while outside
            // multi-window it is still shown.
            int topMargin = mFragment.getDisplayHeight() - circleMarginBottom - circleHeight;
            if (topMargin <= measuredHeight && UiAdapter.getInstance().isInMultiWindowMode()) {
                // mEpdgNotifyInfoBanner is non-null here because mShowEpdgNotifyBanner is only set
                // true after that null check in showEpdgNotifyBanner.
                mEpdgNotifyInfoBanner.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                        mEpdgNotifyInfoBanner.getLayoutParams();
                lp.topMargin = measuredHeight;
                mEpdgNotifyInfoBanner.setLayoutParams(lp);
                mEpdgNotifyInfoBanner.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Compares a drawable id with the voicecall_hd_cu resource of this package; returns false when
     * the fragment has no view or context, and getIdentifier returns 0 when no such drawable
     * exists.
     */
    private boolean isCuHdIcon(CallCardFragment fragment, int id) {
        boolean ret = false;
        if (fragment == null || fragment.getView() == null) {
            return ret;
        }
        Context context = fragment.getView().getContext();
        if (context == null) {
            return ret;
        }
        int cuIconId = context.getResources().getIdentifier("voicecall_hd_cu", "drawable", context
                .getPackageName());
        if (id != -1 && id == cuIconId) {
            ret = true;
        }
        return ret;
    }

    // Reads the TextView's private marquee state via reflection to tell whether it is still scrolling.
    private static boolean isMarqueeRunning(TextView textView) {
        if (textView == null) {
            return false;
        }
        boolean result = false;
        try {
            if (mMarqueeField == null) {
                // getDeclaredField sees only fields the class itself declares, so for that subclass the
                // lookup goes one class up.
                if (textView instanceof AppCompatTextView) {
                    mMarqueeField = textView.getClass().getSuperclass()
                            .getDeclaredField("mMarquee");
                } else {
                    mMarqueeField = textView.getClass().getDeclaredField("mMarquee");
                }
            }
            if (mMarqueeField == null) {
                Log.d(LOG_TAG, "isMarqueeRunning : mMarqueeField is null.");
                return result;
            }
            mMarqueeField.setAccessible(true);

            // The marquee object is taken from the first TextView that reaches this point and
            // reused until the caches are reset, even for a different TextView.
            if (marqueeObject == null) {
                marqueeObject = mMarqueeField.get(textView);
            }

            if (marqueeObject == null) {
                Log.d(LOG_TAG, "isMarqueeRunning : marqueeObject is null.");
                return result;
            }

            if (mFadeStopField == null) {
                mFadeStopField = marqueeObject.getClass().getDeclaredField("mFadeStop");
            }
            if (mFadeStopField == null) {
                Log.d(LOG_TAG, "isMarqueeRunning : mFadeStopField is null.");
                return result;
            }
            mFadeStopField.setAccessible(true);
            // mFadeStop is refreshed on every call, but the mScroll field is looked up anew each
            // time because it is not cached.
            mFadeStop = (Float) mFadeStopField.getFloat(marqueeObject);

            final Field scrollField = marqueeObject.getClass().getDeclaredField("mScroll");
            if (scrollField == null) {
                Log.d(LOG_TAG, "isMarqueeRunning : mScrollField is null.");
                return result;
            }
            scrollField.setAccessible(true);
            float scroll = (Float) scrollField.getFloat(marqueeObject);
            // The marquee counts as running only while scroll is strictly between 0 and half of
            // mFadeStop; with mFadeStop 300, a scroll of 120 is running and 0 or 150 are not.
            if ((0 < scroll) && (scroll < mFadeStop / 2)) {
                result = true;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "isMarqueeRunning : fail to set.");
            result = false;
        }
        return result;
    }

    /**
     * Shows the on-hold text only when the displayed call's other party has put it on hold while
     * the call itself is not on hold, disconnecting or disconnected, and the us_show_on_hold flag
     * is on.
     */
    private boolean isPossibleToShowHoldText() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        return (call != null &&
                InCallUIFeature.hasFeature("us_show_on_hold") &&
                call.isTheOtherPartyOnHold() &&
                (call.getState() != Call.State.ONHOLD) &&
                (call.getState() != Call.State.DISCONNECTING) &&
                (call.getState() != Call.State.DISCONNECTED));
    }

    private void onResume(CallCardFragment fragment) {
        // Registered on each resume and removed in onPause, so the receiver only runs while the
        // fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MENU_CHANGE);
        fragment.getActivity().registerReceiver(mReceiver, filter);
    }

    private void onViewCreated(CallCardFragment fragment, View view) {
        // The icon is looked up on each call, while stubs are reused if already found;
        // ViewStub.inflate throws if a stub has already been inflated, so each stub is expected to
        // be inflated once per view.
        mHdWifiIcon = (ImageView) view.findViewById(R.id.HdWifiIcon);
        if (InCallUIFeature.hasFeature("spr_display_hd_icon")) {
            mAttemptingTextSPR = (TextView) view.findViewById(R.id.attemptingTextSPR);
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (mEpdgNotifyInfoBanner == null) {
                mEpdgNotifyInfoBanner = (ViewStub) view.findViewById(R.id.epdgNotifyInfoBanner);
            }
            if (mEpdgNotifyInfoBanner != null) {
                mEpdgNotifyInfoBanner.inflate();
                // Text views are found only after inflating, because they exist in the view tree
                // only once the stub has been replaced.
                mEpdgNotifyInfoText = (TextView) view.findViewById(R.id.epdgNotifyInfoText);
            }
        }

        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            if (mModifyStateInfoBanner == null) {
                mModifyStateInfoBanner = (ViewStub) view.findViewById(R.id.modifyStateInfoBanner);
            }
            if (mModifyStateInfoBanner != null) {
                mModifyStateInfoBanner.inflate();
                mModifyStateInfoText = (TextView) view.findViewById(R.id.modifyStateInfoText);
            }
        }
        if (InCallUIFeature.hasFeature("us_show_on_hold")) {
            if (mOnholdStub == null) {
                mOnholdStub = (ViewStub) view.findViewById(R.id.onhold_stub);
            }
            if (mOnholdStub != null) {
                mOnholdStub.inflate();
                mOnholdLayoutForwardSlash = (TextView) view
                        .findViewById(R.id.onholdLayoutForwardSlash);
                mOnholdLayoutText = (TextView) view
                        .findViewById(R.id.onholdLayoutText);
            }
        }
        if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
            if (mConferenceInfoBanner == null) {
                mConferenceInfoBanner = (ViewStub) view.findViewById(R.id.conferenceInfoBanner);
            }
            if (mConferenceInfoBanner != null) {
                mConferenceInfoBanner.inflate();
                mConferenceInfoText = (TextView) view.findViewById(R.id.conferenceStateInfoText);
            }
        }

        if (InCallUIFeature.hasFeature("show_switch_icon_on_callcard")) {
            if (mSwitchToVideoButtonStub == null) {
                mSwitchToVideoButtonStub = (ViewStub) view.findViewById(R.id.switchToVideoButtonStub);
            }
            if (mSwitchToVideoButtonStub != null) {
                mSwitchToVideoButtonStub.inflate();
                mSwitchToVideoButton = (ImageButton) view.findViewById(R.id.switchToVideoButton);
                // Clicks and long clicks go to the fragment, not to this class's onClick.
                mSwitchToVideoButton.setOnClickListener(fragment);
                mSwitchToVideoButton.setOnLongClickListener(fragment);
            }
        }
        // Runs last so mHdWifiIcon, found above, is the view handed to the animation element.
        addAnimationElement();
    }

    private void removeAnimationElement() {
        // Clears the element's views, then removes key 16 from the animation center; either step
        // is skipped when its object is missing, so calling this twice is harmless.
        if (mAnimationElement != null) {
            mAnimationElement.clear();
        }
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().remove(16);
        }
    }

    private void setCallState(CallCardFragment fragment, int state) {
        // Icons are refreshed unless the previous state was 6 and the new one is 10 or 9, or,
        // under vzw_volte_ui, the new state is 8 during a multiparty call; e.g. going from 6 to 9
        // leaves the icons as they were.
        if (!(mOldCallState == 6
                && (state == 10
                || state == 9))) {
            if (InCallUIFeature.hasFeature("vzw_volte_ui")
                    && state == 8
                    && CallList.getInstance().isMultipartyCall()) {
                Log.v(LOG_TAG, "setCallState: skip update HD Icon", true);
            } else {
                Log.d(LOG_TAG, "setCallState updateIcon");
                updateIcon(fragment);
            }
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            showEpdgNotifyBanner(fragment, state);
        }
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            // The modify-state message and the on-hold text follow the displayed call, which can
            // differ from the active call used by the EPDG banner.
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                showMessageVoiceFromvideo(call);
            }
            showOnholdLayout();
        }

        if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
            Log.d(LOG_TAG, "onStateChange - showConferenceStateInfoBanner");
            showConferenceStateInfoBanner();
        }

        if (InCallUIFeature.hasFeature("show_switch_icon_on_callcard")) {
            Log.d(LOG_TAG, "onStateChange - updateSwitchToVideoButton");
            updateSwitchToVideoButton();
        }
    }

    private void showConferenceStateInfoBanner() {
        // Does nothing when the flag is off, because the stub and text then stay null.
        if (mConferenceInfoBanner == null || mConferenceInfoText == null) {
            return;
        }
        Log.v(LOG_TAG, "showConferenceStateInfoBanner", true);

        Call activeCall = CallList.getInstance().getActiveCall();
        Call waitingCall = CallList.getInstance().getIncomingCall();

        // The banner shows only for an active VoLTE conference that is not ending and has no
        // incoming call ringing; otherwise it is hidden, and "NONE" is set as text in those two
        // cases.
        if (activeCall != null) {
            boolean isVolteConf = SecCallExtraUtils.getIsVolteConference(activeCall);
            Log.v(LOG_TAG, "secCallExtra.isVolteConference() : " + isVolteConf);
            if (isVolteConf) {
                if (activeCall.getState() == Call.State.DISCONNECTED ||
                        activeCall.getState() == Call.State.DISCONNECTING) {
                    mConferenceInfoText.setText("NONE");
                    mConferenceInfoText.setVisibility(View.GONE);
                } else if (waitingCall != null && waitingCall.getState() == Call.State.INCOMING) {
                    mConferenceInfoText.setText("NONE");
                    mConferenceInfoText.setVisibility(View.GONE);
                } else {
                    // Every %s in the template string is replaced with the primary caller name;
                    // with a null name the banner keeps its previous text and visibility.
                    if (NameNumberUtils.getPrimaryCallerName(activeCall) != null) {
                        String conferanceCardText =
                                mFragment.getResources().getString(R.string.banner_conferenc_call_with)
                                        .replace("%s", NameNumberUtils.getPrimaryCallerName(activeCall));
                        mConferenceInfoText.setText(conferanceCardText);
                        mConferenceInfoText.setVisibility(View.VISIBLE);
                        mConferenceInfoText.bringToFront();
                    }
                }
            } else {
                mConferenceInfoText.setVisibility(View.GONE);
            }
        } else {
            mConferenceInfoText.setVisibility(View.GONE);
        }

        // The AGIF UI visibility is recomputed after every banner change so the two views are kept
        // in step.
        if (InCallUIFeature.hasFeature("agif_calling_service")) {
            final AgifPresenter.AgifUi agifUi = UiAdapter.getInstance().getAgifUi();
            if (mConferenceInfoText != null && agifUi != null) {
                agifUi.setVisible(AgifCallServiceUtils.needToShowAgifFragment(mFragment.getContext()));
            }
        }
    }

    private void showEpdgNotifyBanner(CallCardFragment fragment, int state) {
        // Needs both an active call and an incoming call; with no active call nothing changes, and
        // with no incoming call the banner text is hidden but mShowEpdgNotifyBanner keeps its
        // value.
        Call activeCall = CallList.getInstance().getActiveCall();
        Call waitingCall = CallList.getInstance().getIncomingCall();

        if (activeCall == null) {
            return;
        }

        if (waitingCall == null) {
            if (mEpdgNotifyInfoText != null) {
                mEpdgNotifyInfoText.setVisibility(View.GONE);
            }
            return;
        }

        boolean hasDowngradedEPDGCall = false;
        boolean isIncomingEpdgCall = CallTypeUtils.isEpdgCall(waitingCall);

        boolean isActiveEpdgCall = CallTypeUtils.isEpdgCall(activeCall);
        boolean isHasBeenVideo = CallTypeUtils.isHasBeenVideoCall(activeCall);
        if (isActiveEpdgCall && isHasBeenVideo) {
            hasDowngradedEPDGCall = true;
        }

        // First rule: in state 4 with a non-EPDG incoming call while the active EPDG call has been
        // video; it is cleared when the EPDG_CALL config is off.
        boolean isEpdgReceived = state == 4
                && (!isIncomingEpdgCall && hasDowngradedEPDGCall);
        Log.d(LOG_TAG, "showEpdgNotifyBanner - hasDowngradedEPDGCall : " + hasDowngradedEPDGCall);

        if (!VideoCallFeature.Config.EPDG_CALL) {
            isEpdgReceived = false;
            Log.d(LOG_TAG, "showEpdgNotifyBanner epdg ");
        }

        // fragment.getView() is dereferenced without a check, so this must only run while the
        // fragment has a view.
        Context context = fragment.getView().getContext();
        boolean isWifiCallStatus = false;
        if (context != null) {
            // Wi-Fi calling counts as enabled only when the wifi_call_enable setting reads exactly
            // 1; a missing value defaults to 0.
            if (VoWifiSettingsDataBaseManager.getInt(
                    context, "wifi_call_enable", 0) == 1) {
                isWifiCallStatus = true;
            } else {
                isWifiCallStatus = false;
            }
        }
        boolean isVideoCall = CallTypeUtils.isVideoCall(activeCall);
        boolean hasVTEpdgCall = isActiveEpdgCall & isVideoCall;
        Log.d(LOG_TAG, "showEpdgNotifyBanner hasVTEpdgCall:" + hasVTEpdgCall
                + " isVoWiFiFeature: " + InCallUIFeature.hasFeature("support_vowifi")
                + " isWifiCallStatus: " + isWifiCallStatus);
        boolean showVolteWifiUI = false;
        // Second rule, under support_vowifi: an active EPDG call that is video or has been video,
        // an incoming call that has never been video, and Wi-Fi calling off; when it holds it
        // forces the banner on regardless of the first rule and the EPDG_CALL config.
        if (InCallUIFeature.hasFeature("support_vowifi") && (hasVTEpdgCall || hasDowngradedEPDGCall) &&
                !CallTypeUtils.isHasBeenVideoCall(waitingCall) && !isWifiCallStatus) {
            showVolteWifiUI = true;
            isEpdgReceived = showVolteWifiUI;
        }

        if (mEpdgNotifyInfoBanner != null) {
            if (isEpdgReceived) {
                // The caller info card is hidden in caller-info-card mode so it and the banner are
                // not shown together.
                CallerInfoCardView cardView = fragment.getCallerInfoCardView();
                if (cardView != null && InCallUISystemDB.isCallerInfoCardMode()) {
                    cardView.setVisibility(View.GONE);
                }
                if (mEpdgNotifyInfoText != null) {
                    mEpdgNotifyInfoText.setVisibility(View.VISIBLE);
                }
                mShowEpdgNotifyBanner = true;
            } else {
                if (mEpdgNotifyInfoText != null) {
                    mEpdgNotifyInfoText.setVisibility(View.GONE);
                }
                mShowEpdgNotifyBanner = false;
            }
        }
        // Always re-run so the banner's position follows the flag just set, even when the banner
        // view is missing.
        arrangeEpdgNotifyInfoBanner();
    }

    private void showMessageVoiceFromvideo(Call call) {
        // A non-zero message id is shown once while the call is active and then reset to 0, so
        // later state changes do not show it again; an ended call hides any message instead.
        int messageId = call.getMessageVoiceFromVideo();
        if (messageId != 0 && call.getState() == Call.State.ACTIVE &&
                mModifyStateInfoBanner != null) {
            UiAdapter.getInstance().showVoiceCallModifyStateMessage(true,
                    messageId, 1);
            call.setMessageVoiceFromVideo(0);
        } else if (call.getState() == Call.State.DISCONNECTED ||
                call.getState() == Call.State.DISCONNECTING) {
            UiAdapter.getInstance().showVoiceCallModifyStateMessage(false, 0, 1);
        }
    }

    private void showOnholdLayout() {
        // Both views exist only when the us_show_on_hold stub was inflated.
        if (mOnholdLayoutForwardSlash == null || mOnholdLayoutText == null) {
            return;
        }
        if (isPossibleToShowHoldText()) {
            mOnholdLayoutForwardSlash.setVisibility(View.VISIBLE);
            mOnholdLayoutText.setVisibility(View.VISIBLE);
        } else {
            mOnholdLayoutForwardSlash.setVisibility(View.GONE);
            mOnholdLayoutText.setVisibility(View.GONE);
        }
    }

    private void updateIcon(CallCardFragment fragment) {
        // The primary icon is updated from the presenter's primary call; the secondary view is
        // looked up each time because it lives in the fragment's layout rather than in a stub.
        Call primary = fragment.getPresenter().getPrimaryCall();
        if (primary != null) {
            updateIcons(fragment, primary);
        }
        Call secondary = fragment.getPresenter().getSecondaryCall();
        if (InCallUIFeature.hasFeature("vzw_volte_ui") && secondary != null && fragment.getView() != null) {
            mUHDIconImageSecondary = (ImageView) fragment.getView().findViewById(R.id.secondaryIcon);
            updateSecondaryUHDIcon(fragment, secondary);
        }
    }

    private void updateIcons(CallCardFragment fragment, Call call) {
        // Icon type 0 means no icon and hides it; any other type selects a drawable through
        // getIconName.
        int type = InCallUtils.getIconType(call);
        if (mHdWifiIcon != null && type != 0) {
            int iconId = InCallUtils.getIconName("", type);
            mHdWifiIcon.setImageResource(iconId);
            mHdWifiIcon.setVisibility(View.VISIBLE);
            // For the voicecall_hd_cu drawable the color filter is cleared and the icon is
            // detached from the animation element, so it keeps its own colors.
            if (isCuHdIcon(fragment, iconId)) {
                mHdWifiIcon.clearColorFilter();
                mAnimationElement.removeImageView(mHdWifiIcon);
            }
        } else if (mHdWifiIcon != null) {
            mHdWifiIcon.setVisibility(View.GONE);
        }
        // The text is updated only when the spr_display_hd_icon flag is on and the fragment still
        // has a view with a context.
        if (InCallUIFeature.hasFeature("spr_display_hd_icon") &&
                mAttemptingTextSPR != null &&
                fragment != null &&
                fragment.getView() != null &&
                fragment.getView().getContext() != null) {
            InCallUIExtensionManager.getInstance().updateHDVoiceCallText(
                    fragment.getView().getContext(), mAttemptingTextSPR, call.getState());
        }

    }

    private void updateSecondaryUHDIcon(CallCardFragment fragment, Call call) {
        int type = InCallUtils.getIconType(call);
        // A PS video call with no icon type gets type 3, so it still shows a secondary icon.
        if (type == 0 && CallTypeUtils.isPSVideoCall(call)) {
            type = 3;
        }
        if (mUHDIconImageSecondary != null) {
            if (type != 0) {
                int iconId = InCallUtils.getSecondIconName("", type, call);
                mUHDIconImageSecondary.setImageResource(iconId);
                mUHDIconImageSecondary.setVisibility(View.VISIBLE);
                // The secondary icon is drawn at 40% opacity.
                mUHDIconImageSecondary.setAlpha(0.4f);
            } else {
                mUHDIconImageSecondary.setVisibility(View.GONE);
            }
        }
    }

    private void updateSwitchToVideoButton() {
        // With no call to display the button keeps its current visibility.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean showSwitch = false;
        if (call != null) {
            // Shown only when the call reports the capability value passed to can, is active, and
            // safety assistance mode is off; an auto-answered call or NSRI secure call mode then
            // hides it again.
            if (call.can(268435456) &&
                     call.getState() == Call.State.ACTIVE &&
                     !PhoneModeUtils.isSafetyAssistanceMode()) {
                showSwitch = true;
            }
            /* sec automatic_answering_machine { */
            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                Log.d(LOG_TAG, "updateSwitchToVideoButton : isAutoAnswered - "
                        + AnswerMemoUtils.isAutoAnswered());
                if (AnswerMemoUtils.isAutoAnswered() == true) {
                    showSwitch = false;
                }
            }
            /* } sec automatic_answering_machine */
            // Hide the switch button in NSRI secure call mode
            if (InCallUIFeature.hasFeature("support_nsri_secure")
                     && InCallUISystemDB.isNsriSecureCallMode()) {
                showSwitch = false;
            }

            Log.d(LOG_TAG, "updateSwitchToVideoButton - showSwitch = " + showSwitch);
            if (showSwitch) {
                if (mSwitchToVideoButton != null) {
                    mSwitchToVideoButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (mSwitchToVideoButton != null) {
                    mSwitchToVideoButton.setVisibility(View.GONE);
                }
            }

        }
    }

    public void showMenu(CallCardFragment fragment, boolean showAddCall) {
    }

    /**
     * Shows the text only when the stub was inflated, which also guarantees mModifyStateInfoText
     * is set; otherwise it hides any existing text.
     */
    public void showModifyStateInfoBanner(boolean show, String text, int messageId) {
        Log.d(LOG_TAG, "showModifyStateInfoBanner message:" + text);
        if (mModifyStateInfoBanner != null && show) {
            mModifyStateInfoText.setText(text);
            mModifyStateInfoText.setVisibility(View.VISIBLE);
            // After 5 s the text is selected so a marquee can start, and the reflection caches are
            // reset so the next probe reads this view's fresh marquee state.
            mModifyStateInfoText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mModifyStateInfoText != null) {
                        mModifyStateInfoText.setSelected(true);
                        marqueeObject = mMarqueeField = mFadeStopField = null;
                        mFadeStop = -1;
                    }
                }
            }, 5000L);

            // Starts 500 ms after the reset and re-posts itself every 100 ms while the marquee
            // runs; once it stops, timer 105 is started through UiAdapter.
            mModifyStateInfoText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiAdapter adapter = UiAdapter.getInstance();
                    if (mModifyStateInfoText != null) {
                        if (isMarqueeRunning(mModifyStateInfoText)) {
                            mModifyStateInfoText.postDelayed(this, 100L);
                        } else {
                            Log.v(LOG_TAG, "showModifyStateInfoBanner Marquee animation stop");
                            if (mModifyStateInfoText != null) {
                                mModifyStateInfoText.removeCallbacks(this);
                            }
                            adapter.startTimer(105, 0, 1);
                        }
                    }
                }
            }, 5500L);

        } else {
            if (mModifyStateInfoText != null) {
                mModifyStateInfoText.setVisibility(View.GONE);
            }
        }
        // As with the conference banner, the AGIF UI visibility is recomputed after each change.
        if (InCallUIFeature.hasFeature("agif_calling_service")) {
            final AgifPresenter.AgifUi agifUi = UiAdapter.getInstance().getAgifUi();
            if (mModifyStateInfoText != null && agifUi != null) {
                agifUi.setVisible(AgifCallServiceUtils.needToShowAgifFragment(mFragment.getContext()));
            }
        }
    }
}
