/*
 * Shows a guide overlay on an incoming voice call when a Suguden function exists and its answer
 * setting is on. setPrimary and onAnswerAnimationStart recompute whether the guide should show,
 * inflating its stub on first use and setting its top margin. A checked checkbox stores 1 under
 * "SugudenGuideShowNeverAgain" in Settings.Global, which stops the guide on later checks.
 */
package com.android.incallui.fragment.view;

import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.util.InCallUtils;

public class CallCardSugudenView implements ICallCardViewAdapter {

    private static final String LOG_TAG = "CallCardSugudenView";
    private final CallCardFragment mFragment;

    // Suguden guide layout
    private ViewStub mSugudenGuideViewStub;
    /**
     * Guide root and checkbox, found inside the layout that the stub inflates.
     */
    private View mSugudenGuideView;
    private CheckBox mSugudenGuideCheckBox;

    public CallCardSugudenView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry contactCache) {
        // Only voice fragments get the guide.
        if (mFragment instanceof VoiceCallCardFragment) {
            setPrimary((VoiceCallCardFragment) mFragment, contactCache);
        }
    }

    @Override
    public void setCallState(int state) {
    }

    @Override
    public void animateForSwap() {
    }

    @Override
    public void arrangePrimaryLayout() {
    }

    @Override
    public void onViewCreated(View view) {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onResume() {
        if (mFragment instanceof VoiceCallCardFragment) {
            onResume((VoiceCallCardFragment) mFragment);
        }
    }

    private void onResume(VoiceCallCardFragment fragment) {
    }

    private void setPrimary(VoiceCallCardFragment fragment, ContactInfoCache.ContactCacheEntry contactCache) {
        if (InCallUtils.isExistsSuguden()) {
            showSugudenGuideView(fragment);
        }
    }

    private void setCallState(VoiceCallCardFragment fragment, int state) {
        if (InCallUtils.isExistsSuguden()) {
            showSugudenGuideView(fragment);
        }
    }

    private void showSugudenGuideView(VoiceCallCardFragment fragment) {
        boolean showFlag = false;
        final CallList calllist = CallList.getInstance();
        // The second lookup passes the first call and true; any non-null result blocks the guide.
        Call call = InCallUtils.getCallToDisplay(calllist, null, false);
        Call subCall = InCallUtils.getCallToDisplay(calllist, call, true);

        // The guide shows only for an incoming call with no second call, not answered from the
        // popup, with the answer setting on, the flag unset and no answer in progress.
        if (call != null && call.getState() == Call.State.INCOMING && subCall == null
                && !InCallPresenter.getInstance().isFromPopupForAnswer()
                && InCallUtils.getSugudenAnswerSetting(fragment.getContext())) {
            // get value of never show again
            int doNotShowAgain = Settings.Global.getInt(
                    InCallApp.getInstance().getContentResolver(),
                    "SugudenGuideShowNeverAgain", 0);
            // A missing setting reads as 0, so the guide shows until the checkbox has stored 1.
            if (doNotShowAgain == 0
                    && !fragment.isAnswerProcessing()) {
                showFlag = true;
            }
        }
        Log.d(LOG_TAG, "showSugudenGuideView show:" + showFlag);
        // The first check inflates the stub even when the guide will stay hidden, and this needs
        // the fragment's view to exist.
        if (mSugudenGuideViewStub == null) {
            mSugudenGuideViewStub = (ViewStub)fragment.getView().findViewById(R.id.sugudenGuideStub);
            mSugudenGuideViewStub.inflate();
            if (mSugudenGuideView == null) {
                mSugudenGuideView = fragment.getView().findViewById(R.id.suguden_guide_layout);
            }
            if (mSugudenGuideCheckBox == null) {
                mSugudenGuideCheckBox = (CheckBox)fragment.getView().findViewById(
                        R.id.suguden_guide_checkbox);
            }
        }
        updateSugudenGuideViewMargin(fragment);
        // The checkbox is read on every check, so a box ticked while showing is saved at the next
        // update, and from then on showFlag stays false.
        if (mSugudenGuideCheckBox != null && mSugudenGuideCheckBox.isChecked()) {
            Settings.Global.putInt(InCallApp.getInstance().getContentResolver(),
                    "SugudenGuideShowNeverAgain",
                    1);
        }

        // show/hide view
        if (mSugudenGuideView != null) {
            mSugudenGuideView.setVisibility(showFlag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks the top margin by priority: animated image first, then easy mode, then caller info
     * shown, else the default; for example, easy mode without an animated image uses the easy mode
     * margin even when caller info is shown.
     */
    public void updateSugudenGuideViewMargin(VoiceCallCardFragment fragment) {
        RelativeLayout.LayoutParams lp = 
            (RelativeLayout.LayoutParams)mSugudenGuideViewStub.getLayoutParams();
        int topMargin = (int) fragment.getResources()
                .getDimension(R.dimen.suguden_guide_view_top_margin);
        if (fragment.isDisplayingAgif()) {
            topMargin = (int) fragment.getResources()
                    .getDimension(R.dimen.suguden_guide_view_top_margin_with_agif);
        } else if (InCallUtils.isEasyMode()) {
            topMargin = (int) fragment.getResources()
                    .getDimension(R.dimen.suguden_guide_view_top_margin_easymode);
        } else if (!InCallUtils.isHideCallerInfo()) {
            topMargin = (int) fragment.getResources()
                    .getDimension(R.dimen.suguden_guide_view_top_margin_after_showing_caller_info);
        }
        lp.topMargin = topMargin;
        mSugudenGuideViewStub.setLayoutParams(lp);
    }

    /**
     * Recomputes the guide's visibility when the answer animation starts.
     */
    public void onAnswerAnimationStart() {
        if (mFragment instanceof VoiceCallCardFragment) {
            if (InCallUtils.isExistsSuguden()) {
                showSugudenGuideView((VoiceCallCardFragment)mFragment);
            }
        }
    }
}
