/*
 * Sizes and places the in-call DTMF keypad for a video call from the host activity's
 * VideoCallMetrics. The layout is recomputed on every configuration change and every metrics
 * callback from InCallNotifier. onViewCreated registers the listener and onDestroyView removes it,
 * so callbacks arrive only while the view exists. setupLayout runs the superclass layout, rebinds
 * the hide button, then derives one keypad width. That width drives the key internals, the grid,
 * the digit field and the hide button margins. needToMultiWindowLayout chooses between the normal
 * layout and a compact one.
 */
package com.android.incallui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.InCallActivity;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.phone.common.dialpad.DialpadKeyButton;

public class VideoCallDialpadFragment extends DialpadFragment
        implements InCallNotifier.VideoCallMetricsListener {
    /**
     * Looks up the hide button in mRootView again and sets this fragment as its click listener.
     * setupLayout calls it on each pass, so the field follows whatever view is currently inflated.
     */
    public void getViewId() {
        View parent = mRootView;
        if (parent != null) {
            mHideButton = (ImageView) parent.findViewById(R.id.hideButton);
            if (mHideButton != null) {
                mHideButton.setOnClickListener(this);

            }
        } else {
            VideoCallLog.button("getViewId : parent view is null.");
        }
    }

    /**
     * In desktop mode the answer comes only from the metrics' multi-window UX flag. Otherwise it
     * is true when the activity is in multi-window mode or InCallUtils reports the mobile keyboard
     * covered. It returns false while the fragment is detached.
     */
    protected boolean needToMultiWindowLayout() {
        boolean needMultiWindowLayout = false;
        Activity activity = getActivity();
        if (activity == null) {
            Log.d(this, "needToMultiWindowLayout : Activity is null.",
                    true);
        } else if (DesktopModeManager.isDesktopMode()) {
            // The cast requires the host activity to be an InCallActivity.
            InCallActivity inCallActivity = (InCallActivity) activity;
            VideoCallMetrics videoCallMetrics = inCallActivity.getVideoCallMetrics();
            needMultiWindowLayout = videoCallMetrics != null && videoCallMetrics.isMultiWindowUX();
        } else {
            needMultiWindowLayout = activity.isInMultiWindowMode()
                    || InCallUtils.isMobileKeyboardCovered();
        }
        return needMultiWindowLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The sizes below depend on screen width, height and orientation, so they are recomputed
        // after the superclass handles the change.
        setupLayout();
    }

    /**
     * Intentionally empty: this fragment relayouts from metrics callbacks and configuration
     * changes instead.
     */
    @Override
    public void onContentViewChanged(Point state) {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(this, "onCreateView()...");
        // The same feature flag later sets the digits height and focus handling and skips digit
        // container sizing, so both layouts must keep the ids looked up there.
        if (InCallUIFeature.hasFeature("support_folder_single_lcd")) {
            mRootView = inflater.inflate(R.layout.sec_hwkey_dtmf_twelve_key_dialer_view,
                    container, false);
        } else {
            mRootView = inflater.inflate(R.layout.sec_video_dtmf_twelve_key_dialer_view,
                    container, false);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before teardown stops a later metrics change from running setupLayout
        // against views being destroyed.
        InCallNotifier.getInstance().removeVideoCallMetricsListener(this);
        super.onDestroyView();
    }

    @Override
    public void onVideoCallMetricsChanged(VideoCallMetrics videoCallMetrics) {
        setupLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On these devices the keypad view takes focus and the digits field does not.
        if (InCallUIFeature.hasFeature("support_folder_single_lcd")) {
            if (mDialpadView != null) {
                mDialpadView.setFocusable(true);
            }
            if (mDtmfDialerField != null) {
                mDtmfDialerField.setFocusable(false);
            }
        }
        // Pairs with the removal in onDestroyView; without it the layout would not follow later
        // metrics changes.
        InCallNotifier.getInstance().addVideoCallMetricsListener(this);
    }

    /**
     * Rearranges one key's spacer, number and letters for one of two modes. In vertical
     * single-hand mode the spacer becomes a full-width 1 px strip, the number sits top-centred and
     * the letters sit below it. Otherwise the number sits left of a spacer that is 5% of
     * dialpadWidth wide, and the letters sit to its right; for a width of 233 the spacer is
     * 5*233/100 = 11 px.
     */
    public void setupDialpadKeyButton(DialpadKeyButton dialpadKey,
            int dialpadWidth, boolean isVerticalSignleHand) {
        int centerLetterId = 0;
        View centerLetterView = dialpadKey.findViewById(R.id.dialpad_key_center);
        if (centerLetterView != null) {
            centerLetterId = centerLetterView.getId();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    centerLetterView.getLayoutParams();
            if (isVerticalSignleHand) {
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = 1;
            } else {
                params.width = (5 * dialpadWidth) / 100;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            centerLetterView.setLayoutParams(params);
        }

        int numberId = 0;
        TextView numberView = (TextView) dialpadKey.findViewById(R.id.dialpad_key_number);
        if (numberView != null) {
            numberId = numberView.getId();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    numberView.getLayoutParams();
            if (isVerticalSignleHand) {
                // The same LayoutParams objects are reused on every pass, so the other mode's
                // rules must be removed first. Otherwise switching modes would leave conflicting
                // alignment rules.
                params.removeRule(RelativeLayout.START_OF);
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                numberView.setGravity(Gravity.NO_GRAVITY);
            } else {
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.START_OF, centerLetterId);
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                numberView.setGravity(Gravity.CENTER);
            }
            numberView.setLayoutParams(params);
        }

        TextView alphabetView = (TextView) dialpadKey.findViewById(R.id.dialpad_key_letters);
        if (alphabetView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    alphabetView.getLayoutParams();
            if (isVerticalSignleHand) {
                // Only the vertical mode gets a top margin; the horizontal branch resets it to 0
                // for the same reuse reason.
                int topMargin = (int) getResources()
                        .getDimension(R.dimen.sec_video_dialpad_key_letters_margin_top);
                params.removeRule(RelativeLayout.END_OF);
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.BELOW, numberId);
                params.topMargin = topMargin;
            } else {
                params.removeRule(RelativeLayout.BELOW);
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.END_OF, centerLetterId);
                params.topMargin = 0;
            }
            alphabetView.setLayoutParams(params);
        }
    }

    @Override
    public void setupLayout() {
        // The superclass layout runs first, and the hide button is rebound before any sizing uses
        // it.
        super.setupLayout();

        getViewId();

        Activity activity = getActivity();
        // Nothing is resized when detached or when metrics are missing. The next metrics callback
        // or configuration change runs setupLayout again.
        if (activity == null) {
            VideoCallLog.button("setupLayout : Activity is null.");
            return;
        }

        InCallActivity inCallActivity = (InCallActivity) activity;
        VideoCallMetrics videoCallMetrics = inCallActivity.getVideoCallMetrics();
        if (videoCallMetrics == null) {
            VideoCallLog.button("setupLayout : VideoCallMetrics is null.");
            return;
        }

        boolean needMultiWindowLayout = needToMultiWindowLayout();
        boolean needToLandscape = videoCallMetrics.button.need_to_landscape_value;
        int dialpadWidth;
        // Weights are per mille and applied by multiplying before dividing. For example, 1080 px
        // wide with weight 800 gives 864, which the cap below lowers to the maximum width if that
        // is smaller.
        if (needToLandscape) {
            dialpadWidth = videoCallMetrics.widthPixels *
                    getResources().getInteger(R.integer.video_dialpad_width_weight_landscape)/1000;
        } else {
            dialpadWidth = videoCallMetrics.widthPixels *
                    getResources().getInteger(R.integer.video_dialpad_width_weight)/1000;
        }
        int maximumWidth = (int) getResources().getDimension(
                R.dimen.sec_video_dialpad_maximum_width);
        if (dialpadWidth > maximumWidth) {
            dialpadWidth = maximumWidth;
        }

        if (mDialpadView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    mDialpadView.getLayoutParams();
            if (InCallUIFeature.hasFeature("support_folder_single_lcd")) {
                layoutParams.height = (int)getResources().getDimension(
                        R.dimen.sec_hwkey_videocall_dialpad_digits_height);
            }
            // The compact layout drops the bottom margin; the normal one leaves height_with_offset
            // pixels below the keypad.
            if (needMultiWindowLayout) {
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.bottomMargin = videoCallMetrics.button.height_with_offset;
            }
            mDialpadView.setLayoutParams(layoutParams);

            // Only the phone UX in landscape gets a transparent keypad background.
            if (videoCallMetrics.isPhoneUX() && needToLandscape) {
                mDialpadView.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent, null));
            } else {
                mDialpadView.setBackgroundColor(getResources().getColor(
                        R.color.sec_video_call_dialpad_bg_color, null));
            }

            // Twelve keys: digits 0 to 9, star and pound.
            int[] ids = new int[] {
                    R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
                    R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound};
            // Vertical single-hand mode needs the phone UX, the non-compact layout and a portrait
            // screen (height greater than width).
            boolean isVerticalSignleHand = videoCallMetrics.isPhoneUX() &&
                    !needMultiWindowLayout && (videoCallMetrics.heightPixels >
                    videoCallMetrics.widthPixels);
            for (int i=0; i<ids.length; i++) {
                DialpadKeyButton dialpadKey = (DialpadKeyButton) mDialpadView.findViewById(ids[i]);
                if (i == 0) {
                    Log.d(this, "setupDialpadKeyButton " + ids.length);
                }
                // Each key is sized from a third of the keypad width; a 700 px keypad passes 233.
                setupDialpadKeyButton(dialpadKey, (dialpadWidth/3), isVerticalSignleHand);
            }
        }

        // The normal grid height is a per-mille share of screen height. The compact grid uses the
        // height left after the primary call card, so 1920 px minus 600 px at weight 500 gives
        // 660. Either result is then raised to the minimum dimension if it falls below it.
        int dialpadGridHeight = videoCallMetrics.heightPixels *
                getResources().getInteger(R.integer.video_dialpad_keys_height_weight)/1000;
        if (needMultiWindowLayout) {
            dialpadGridHeight = (videoCallMetrics.heightPixels
                    - videoCallMetrics.callcard.getPrimaryCallCardHeight())*
                    getResources().getInteger(
                    R.integer.video_dialpad_keys_height_weight_multiwindow)/1000;
        }
        int dialpadGridHeightMinimum = (int) getResources().getDimension(
                R.dimen.sec_video_dialpad_keys_height_multiwindow);
        if (dialpadGridHeight < dialpadGridHeightMinimum) {
            dialpadGridHeight = dialpadGridHeightMinimum;
        }
        if (mDialpad != null) {
            hideSoftInput();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    mDialpad.getLayoutParams();
            layoutParams.height = dialpadGridHeight;
            layoutParams.width = dialpadWidth;
            mDialpad.setLayoutParams(layoutParams);
        }

        // The fixed digits height applies in the normal layout. In the compact layout the
        // container spans full width and takes the height left after the call card and grid, for
        // example 1920 - 600 - 660 = 660.
        int digitContainerHeight = (int) getResources().getDimension(
                R.dimen.sec_video_dialpad_digits_height);
        if (mDigitContainer != null && !InCallUIFeature.hasFeature(
                "support_folder_single_lcd")) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    mDigitContainer.getLayoutParams();
            int digitContainerWidth;
            if (needMultiWindowLayout) {
                digitContainerWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                digitContainerHeight = videoCallMetrics.heightPixels
                        - videoCallMetrics.callcard.getPrimaryCallCardHeight()
                        - dialpadGridHeight;
            } else {
                digitContainerWidth = dialpadWidth;
            }
            layoutParams.height = digitContainerHeight;
            layoutParams.width = digitContainerWidth;
            mDigitContainer.setLayoutParams(layoutParams);
        }

        // leftMargin centres the keypad, and digitHideSpace is half of it: 1080 px wide with a 700
        // px keypad gives 190 and 95.
        int leftMargin = (videoCallMetrics.widthPixels - dialpadWidth) / 2;
        int digitHideSpace = leftMargin / 2;
        if (mDtmfDialerField != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    mDtmfDialerField.getLayoutParams();
            // In the compact layout the field starts at leftMargin and is narrowed by the hide
            // button size and digitHideSpace, leaving room for the button on its end side. For
            // example, 700 - 100 - 95 = 505.
            if (needMultiWindowLayout) {
                int digitRightMargin = (int) getResources()
                        .getDimension(R.dimen.sec_video_dialpad_hide_button_size);
                layoutParams.setMarginStart(leftMargin);
                layoutParams.width = dialpadWidth - digitRightMargin - digitHideSpace;
                layoutParams.gravity = Gravity.START;
            } else {
                layoutParams.setMarginStart(0);
                layoutParams.width = dialpadWidth;
                layoutParams.gravity = Gravity.CENTER;
            }
            mDtmfDialerField.setLayoutParams(layoutParams);
            // Focus is removed from the field on every pass, whichever layout applies.
            mDtmfDialerField.setFocusable(false);
        }

        if (mHideButton != null) {
            // The hide button is shown only in the compact layout.
            if (needMultiWindowLayout) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                        mHideButton.getLayoutParams();
                layoutParams.setMarginStart(digitHideSpace);
                layoutParams.setMarginEnd(leftMargin);
                mHideButton.setLayoutParams(layoutParams);
                mHideButton.setVisibility(View.VISIBLE);

                // Captured into final locals so the listener can reach both the button and the
                // observer that was live when it registered.
                final ImageView hideButton = mHideButton;
                final ViewTreeObserver observer = mHideButton.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on first call so the ripple is set once per setupLayout pass.
                        // The captured observer may be dead by then, so the button's current
                        // observer is used instead.
                        ViewTreeObserver liveObserver = observer.isAlive()
                                ? observer : hideButton.getViewTreeObserver();
                        if (liveObserver.isAlive()) {
                            liveObserver.removeOnGlobalLayoutListener(this);
                        }

                        // getResources also needs the fragment to be attached.
                        if (!isAdded()) {
                            return;
                        }

                        int rippleSize = getResources().getDimensionPixelSize(
                                R.dimen.sec_video_dialpad_hide_button_ripple_effect_size);
                        GraphicResourceUtils.setRippleSize(mHideButton,
                                rippleSize, rippleSize);
                    }
                });
            } else {
                // The normal layout has no hide button.
                mHideButton.setVisibility(View.GONE);
            }
        } else {
            // Logged rather than thrown so the remaining layout already applied stays in place.
            VideoCallLog.button("setupLayout : mHideButton is null.");
        }
    }
}
