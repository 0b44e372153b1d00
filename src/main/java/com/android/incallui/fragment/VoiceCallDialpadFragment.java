/*
 * Lays out the DTMF keypad during a voice call relative to the call buttons and the display
 * height. It also registers an animation element with the activity's AnimationCenter, whose end
 * callbacks update InCallActivity. onCreateView fixes mMultiWindowUX and picks the tablet,
 * multi-window or normal layout. onViewCreated binds the top spacer and the activity's dialpad
 * background, then runs setupLayout. Outside multi-window UX, arrangeLayout sizes the spacer,
 * grid, background and tablet digit container from the helpers below.
 */
package com.android.incallui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.incallui.CallButtonUi;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.anim.AnimationCenter;
import com.android.incallui.anim.AnimationListenerAdapter;
import com.android.incallui.anim.VoiceDialpadElement;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;

public class VoiceCallDialpadFragment extends DialpadFragment {
    /**
     * Set only in onCreateView, so it reflects conditions at inflation time.
     */
    private boolean mMultiWindowUX;
    private View mTopMargin;
    /**
     * Found in the activity rather than the fragment's root, which is why onDestroyView and
     * onDialpadVisibilityChange set its visibility explicitly.
     */
    private View mBackground;

    /**
     * Gives the element the keypad and background. Its height matches the background height used
     * in arrangeLayout: full display height on tablets, otherwise keypad height plus bottom
     * margin.
     */
    private void addAnimationElement(AnimationCenter animationCenter) {
        VoiceDialpadElement element = new VoiceDialpadElement();
        element.putViews(mDialpadView, mBackground);
        if (InCallUIFeature.hasFeature("tablet_device")) {
            element.setHeight(getResources().getDisplayMetrics().heightPixels);
        } else {
            element.setHeight(getDialpadHeight() + getBottomMargin());
        }
        element.setBottomMargin(getBottomMargin());
        element.setMultiWindowUX(mMultiWindowUX);
        element.putListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(int id) {
                final InCallActivity callActivity =
                        UiAdapter.getInstance().getInCallActivity();
                switch (id) {
                    // Id 8 only reports the visibility change, while id 16 also hides the dialpad
                    // first.
                    case 8:
                        if (callActivity != null) {
                            callActivity.onDialpadVisibilityChange();
                        }
                        break;
                    case 16:
                        // Dialpad hide animation finished
                        if (callActivity != null) {
                            callActivity.showDialpad(false);
                            callActivity.onDialpadVisibilityChange();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        animationCenter.add(element);
    }

    private void arrangeLayout() {
        Log.i(this, "arrangeLayout");
        if (mDialpadView != null) {
            // Side padding is 5% of display width in multi-window UX and 7% otherwise, for example
            // 54 or 75 px on a 1080 px display.
            int margin = getDialpadSideMargin();
            mDialpadView.setPadding(margin, 0, margin, 0);
        }
        // The multi-window layout keeps its inflated sizes; only the padding above applies.
        if (!mMultiWindowUX) {
            if (mTopMargin != null) {
                ViewGroup.LayoutParams params = mTopMargin.getLayoutParams();
                params.height = getTopMargin();
                mTopMargin.setLayoutParams(params);
            }
            if (mDialpad != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        mDialpad.getLayoutParams();
                params.height = getDialpadGridHeight();
                mDialpad.setLayoutParams(params);
            }
            if (mBackground != null) {
                ViewGroup.LayoutParams params = mBackground.getLayoutParams();
                if (InCallUIFeature.hasFeature("tablet_device")) {
                    params.height = getResources().getDisplayMetrics().heightPixels;
                } else {
                    params.height = getDialpadHeight() + getBottomMargin();
                }
                mBackground.setLayoutParams(params);
            }
            if (mDigitContainer != null) {
                if (InCallUIFeature.hasFeature("tablet_device")) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            mDigitContainer.getLayoutParams();
                    // On tablets the digit container takes what the grid leaves of the keypad
                    // height.
                    params.height = getDialpadHeight() - getDialpadGridHeight();
                    mDigitContainer.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Distance from the buttons' centre to the bottom_of_buttons view, in window coordinates. For
     * example, 1800 - 1600 = 200. It is 0 when the button UI, its view or that child is missing.
     */
    private int getBottomMargin() {
        int margin = 0;
        CallButtonUi uiAdapter = UiAdapter.getInstance().getCallButtonUi();
        if (uiAdapter != null && uiAdapter.getView() != null) {
            int[] locationOfView = new int[2];
            View buttons = uiAdapter.getView().findViewById(R.id.bottom_of_buttons);
            if (buttons != null) {
                buttons.getLocationInWindow(locationOfView);
                margin += (locationOfView[1] - uiAdapter.getCenterOfButtonsY());
            }
        }
        return margin;
    }

    /**
     * Grid height is 40% of display height, for example 960 px on a 2400 px display.
     */
    private int getDialpadGridHeight() {
        return (int)(getResources().getDisplayMetrics().heightPixels * 0.4f);
    }

    /**
     * On phones the spacer is the buttons' centre Y minus the keypad height, so the keypad ends at
     * that centre: 1600 - 1114 = 486. Tablets use a fixed dimension. Without a button UI the
     * margin starts at 0, and in multi-window mode the caption height is subtracted.
     */
    private int getTopMargin() {
        int margin = 0;
        CallButtonUi uiAdapter = UiAdapter.getInstance().getCallButtonUi();
        if (uiAdapter != null) {
            if (InCallUIFeature.hasFeature("tablet_device")) {
                margin = getResources().getDimensionPixelSize(
                        R.dimen.sec_dialpad_container_margin_top_tablet);
            } else {
                margin = uiAdapter.getCenterOfButtonsY() - getDialpadHeight();
            }
        }
        if (!UiAdapter.getInstance().isInMultiWindowMode()) {
            return margin;
        }
        return margin - getResources().getDimensionPixelSize(
                R.dimen.caption_height_mw);
    }

    @Override
    public int getDialpadHeight() {
        int dialpadPadding = 0;
        if (InCallUIFeature.hasFeature("tablet_device")) {
            dialpadPadding = getResources().getDisplayMetrics().heightPixels
                    - getBottomMargin()
                    - getResources().getDimensionPixelSize(
                            R.dimen.sec_dialpad_container_margin_top_tablet);
        } else {
            dialpadPadding = getResources().getDimensionPixelSize(R.dimen.voice_dialpad_digits_height)
                    + 2 + getDialpadGridHeight() + 2;
        }
        return dialpadPadding;
    }

    @Override
    public int getDialpadSideMargin() {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (mMultiWindowUX) {
            return (int)(width * 0.05f);
        }
        return (int)(width * 0.07f);
    }

    @Override
    public void onContentViewChanged(Point size) {
        arrangeLayout();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(this, "onCreateView()...");
        // Any of the three conditions selects the multi-window UX for this view's lifetime.
        mMultiWindowUX = InCallUtils.isMobileKeyboardCovered()
                || UiAdapter.getInstance().isShowMultiWindowMode()
                || ScreenControlUtils.isSplitMode();
        if (InCallUIFeature.hasFeature("tablet_device")) {
            mRootView = inflater.inflate(R.layout.voice_dtmf_twelve_key_dialer_tablet_view,
                    container, false);
        } else if (mMultiWindowUX) {
            mRootView = inflater.inflate(R.layout.voice_dtmf_twelve_key_dialer_mw_view,
                    container, false);
        } else {
            mRootView = inflater.inflate(R.layout.voice_dtmf_twelve_key_dialer_view,
                    container, false);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The background lives outside this fragment's view, so it must be hidden by hand. The
        // animation entry with id 512 is removed from the activity's AnimationCenter.
        super.onDestroyView();
        if (mBackground != null) {
            mBackground.setVisibility(View.GONE);
        }
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().remove(512);
        }
    }

    @Override
    public void onDialpadVisibilityChange(boolean show) {
        Log.d(this, "onDialpadVisibilityChange: " + show, true);
        // Sizes are recomputed from the current button positions before the keypad becomes
        // visible; hiding skips this.
        if (show == true) {
            arrangeLayout();
        }
        if (mRootView != null) {
            mRootView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mBackground != null) {
            // The background shows only while the keypad is shown and not in multi-window UX.
            mBackground.setVisibility(!show || mMultiWindowUX ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopMargin = view.findViewById(R.id.top_margin_of_dialpad_view);
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null) {
            mBackground = inCallActivity.findViewById(R.id.dialpad_background);
        }
        setupLayout();
    }

    @Override
    public void setupLayout() {
        Log.i(this, "setupLayout");
        super.setupLayout();
        arrangeLayout();
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            addAnimationElement(inCallActivity.getAnimationCenter());
        }
        // showSoftInput always runs; hideSoftInput follows it unless isMobileKeyboardCovered
        // reports true.
        showSoftInput();
        if (!InCallUtils.isMobileKeyboardCovered()) {
            hideSoftInput();
        }
        if (mDtmfDialerField != null) {
            // The digits field is made non-focusable after each layout pass.
            mDtmfDialerField.setFocusable(false);
        }
    }
}
