/*
 * Runs an interactive practice of answering, ending and rejecting an incoming call on a mock call
 * screen. Setup inflates one of two layouts, binds its views and fills the call card with fixed
 * text. The user then drags the incoming widget to answer, taps the end button, and drags the
 * widget again to reject. Each of these steps goes through setIncomingCallTutorialMode, which
 * swaps the visible tips, hint images and controls. Three animation listeners chain show, fade and
 * flash effects on whichever hint image is visible, while a handler drives a one-second call timer
 * and closes the activity two seconds after rejection; forward-only boolean flags let a
 * configuration change rebuild the screen at the step reached.
 */
package com.android.incallui.help;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;

public class AcceptingAndRejectingCalls extends Activity implements View.OnClickListener,
        IncomingCallImageWidget.OnTriggerListener {
    /**
     * Handle ids reported by the incoming widget through onTrigger: 1 is the answer drag and 2 is
     * the decline drag.
     */
    private static final int ANSWER_CALL_ID = 1;
    private static final int DECLINE_CALL_ID = 2;
    /**
     * Message code for the call timer. It must differ from TUTORIAL_FINISH because both messages
     * go through mHandler.
     */
    private static final int CALL_TIMER = 100;
    private static final String TAG = "AcceptingAndRejectingCalls";

    private ImageButton mEndButton;
    private TextView mCallStateLabel;
    private TextView mPrimaryName;
    private TextView mPhoneNumber;
    private IncomingCallImageWidget mIncomingCallWidget;
    private FrameLayout mTutorialLayout;
    private FrameLayout mTipEndCall;
    private FrameLayout mTipAccept;
    private FrameLayout mTipReject;
    private FrameLayout mTipComplete;
    private LinearLayout mRejectHandle;
    private ToggleButton mExtraVolBtn;
    private View mPagerIndicator;
    private ImageView mHelpTabView;
    private ImageView mHelpTapAccept;
    private ImageView mHelpTapReject;
    private View mInCallControls;
    private View mPhotoContainer;
    private View mOutgoingPager;
    private Animation mShowAnimation;
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;
    private Animation mBubbleAnimation1;
    private Animation mBubbleAnimation2;
    /**
     * Progress flags that are only ever set to true, and onConfigurationChanged reads them to
     * restore the step reached. answer_passed also blocks a second answer and is required before a
     * decline is accepted.
     */
    private boolean answer_passed = false;
    private boolean reject_passed = false;
    private boolean endbutton_clicked = false;
    /**
     * When false, the next touch that reaches the tutorial layout listener skips the
     * invalid-action toast. The listener then sets it back to true, so clearing it suppresses one
     * touch only.
     */
    private boolean show_toast = true;
    /**
     * Counts completed fade-to-flash cycles of the current hint image and is reset to 0 on each
     * step change.
     */
    private int mBubbleCount = 0;
    /**
     * Elapsed seconds shown by the call timer; dispCallDuration formats it.
     */
    private int callTimerCount = 0;
    private Button mOnScreenMenuBtn;
    private ViewGroup mPrimaryCallBanner;
    /**
     * Layout resource chosen in initIncomingTutorial and inflated again by onConfigurationChanged.
     */
    private int mLayoutID;
    private static final int TUTORIAL_FINISH = 1;
    private static final int TUTORIAL_FINISH_TIME = 2000;
    /**
     * Number of fade-and-flash cycles a hint image plays before its animation chain stops.
     */
    private static final int BUBBLE_ANIMATIOT_DISPLAY_TIME = 2;
    /**
     * Static, so it is created once and then only updated and shown again by showToast.
     */
    private static Toast mToast;
    /**
     * Last step passed to setIncomingCallTutorialMode. It stays null until the first step change,
     * because the INIT setup does not assign it.
     */
    private IncomingCallTutorialStep mCurrentState;

    /**
     * Steps in order: INIT waits for the answer drag, and ACCEPT_CALL shows the active call until
     * the end button is tapped. END_CALL shows the incoming widget again for the decline drag, and
     * REJECT_CALL shows the completion tip.
     */
    private enum IncomingCallTutorialStep {
        INIT,
        ACCEPT_CALL,
        END_CALL,
        REJECT_CALL
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so finish
     * and the label updates run on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TUTORIAL_FINISH:
                    finish();
                    break;
                // Each tick adds one second, redraws the label and posts the next tick 1000 ms
                // later. The timer therefore runs until END_CALL or onDestroy removes the pending
                // CALL_TIMER message.
                case CALL_TIMER:
                    callTimerCount++;
                    dispCallDuration();
                    sendEmptyMessageDelayed(CALL_TIMER, 1000);
                    break;
            }
        }
    };

    /**
     * When a fade ends, a flash starts on the first visible hint and one cycle is counted. Hints
     * are checked in the order end-call tab, accept hint, reject hint.
     */
    private Animation.AnimationListener mFadingAnimationListener =
            new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mHelpTabView != null && mHelpTabView.getVisibility() == View.VISIBLE) {
                        mHelpTabView.startAnimation(mFlashingAnimation);
                        mBubbleCount += 1;
                    } else if (mHelpTapAccept != null
                            && mHelpTapAccept.getVisibility() == View.VISIBLE) {
                        mHelpTapAccept.startAnimation(mFlashingAnimation);
                        mBubbleCount += 1;
                    } else if (mHelpTapReject != null
                            && mHelpTapReject.getVisibility() == View.VISIBLE) {
                        mHelpTapReject.startAnimation(mFlashingAnimation);
                        mBubbleCount += 1;
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };

    /**
     * When a flash ends, the same visible hint fades again only while mBubbleCount is below the
     * limit. With a limit of 2 the chain runs show, fade, flash (count 1), fade, flash (count 2),
     * then stops.
     */
    private Animation.AnimationListener mFlashingAnimationListener =
            new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mHelpTabView != null && mHelpTabView.getVisibility() == View.VISIBLE) {
                        if (mBubbleCount < BUBBLE_ANIMATIOT_DISPLAY_TIME) {
                            mHelpTabView.startAnimation(mFadingAnimation);
                        }
                    } else if (mHelpTapAccept != null
                            && mHelpTapAccept.getVisibility() == View.VISIBLE) {
                        if (mBubbleCount < BUBBLE_ANIMATIOT_DISPLAY_TIME) {
                            mHelpTapAccept.startAnimation(mFadingAnimation);
                        }
                    } else if (mHelpTapReject != null
                            && mHelpTapReject.getVisibility() == View.VISIBLE) {
                        if (mBubbleCount < BUBBLE_ANIMATIOT_DISPLAY_TIME) {
                            mHelpTapReject.startAnimation(mFadingAnimation);
                        }
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };

    /**
     * When the show animation ends, the first visible hint, checked in the same order, is handed
     * to the fading animation, which starts the fade and flash loop.
     */
    private Animation.AnimationListener mShowAnimationListener =
            new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mHelpTabView != null && mHelpTabView.getVisibility() == View.VISIBLE) {
                        mHelpTabView.startAnimation(mFadingAnimation);
                    } else if (mHelpTapAccept != null
                            && mHelpTapAccept.getVisibility() == View.VISIBLE) {
                        mHelpTapAccept.startAnimation(mFadingAnimation);
                    } else if (mHelpTapReject != null
                            && mHelpTapReject.getVisibility() == View.VISIBLE) {
                        mHelpTapReject.startAnimation(mFadingAnimation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d(TAG, "onCreate()");

        // initIncomingTutorial must run first because it binds mTipAccept and mHelpTapAccept,
        // which the animation starts below use.
        initIncomingTutorial();
        animationInit(getApplicationContext());
        mTipAccept.startAnimation(mBubbleAnimation1);
        updateCallCard();
        // Starts the show, fade and flash chain on the accept hint for the INIT step.
        mHelpTapAccept.startAnimation(mShowAnimation);
    }

    /**
     * Each animation is loaded once and gets its listener here. Show leads to fade, and fade and
     * flash lead to each other, so a step only needs to start mShowAnimation on its hint.
     */
    private void animationInit(Context context) {
        mShowAnimation = AnimationUtils.loadAnimation(context, R.anim.point_animation_show);
        mShowAnimation.setAnimationListener(mShowAnimationListener);
        mFadingAnimation = AnimationUtils.loadAnimation(context, R.anim.point_animation_fading);
        mFadingAnimation.setAnimationListener(mFadingAnimationListener);
        mFlashingAnimation = AnimationUtils.loadAnimation(context, R.anim.point_animation_flashing);
        mFlashingAnimation.setAnimationListener(mFlashingAnimationListener);
        mBubbleAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bubble_animation_1);
        // Only the first accept bubble gets a 500 ms start offset. mBubbleAnimation2 is loaded
        // from the same resource with no offset set here and is reused for each later tip.
        mBubbleAnimation1.setStartOffset(500);
        mBubbleAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bubble_animation_1);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timer tick; without this the self-reposting CALL_TIMER message keeps
        // running after the activity is destroyed.
        if (mHandler.hasMessages(CALL_TIMER)) {
            mHandler.removeMessages(CALL_TIMER);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");

        super.onResume();
        if (mCurrentState != IncomingCallTutorialStep.ACCEPT_CALL) {
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()...");
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged(" + hasFocus + ")...");
    }

    /**
     * Formats callTimerCount as two-digit minutes and seconds. Minutes are not wrapped into hours,
     * so 75 gives 01:15, 605 gives 10:05 and 3600 gives 60:00. Nothing is shown when the layout
     * has no state label.
     */
    private void dispCallDuration() {
        String timertext = "";
        if (callTimerCount / 60 < 10) {
            timertext = "0" + (callTimerCount / 60);
        } else {
            timertext = "" + (callTimerCount / 60);
        }

        if (callTimerCount % 60 < 10) {
            timertext += ":0" + (callTimerCount % 60);
        } else {
            timertext += ":" + (callTimerCount % 60);
        }
        if (mCallStateLabel != null) {
            mCallStateLabel.setText(timertext);
            mCallStateLabel.setVisibility(View.VISIBLE);
        }
    }

    private void initIncomingTutorial() {
        // The keyboard-covered check picks the layout here and the banner heights further down.
        // The same result is kept in mLayoutID so later reinflation uses the same layout.
        if (InCallUtils.isMobileKeyboardCovered()) {
            mLayoutID = R.layout.accepting_and_rejecting_calls_mobile_keyboard;
        } else {
            mLayoutID = R.layout.accepting_and_rejecting_calls;
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.incall_call_state_active_bg_theme));
        // setContentView replaces the whole view tree, so every view field below is bound again.
        // onConfigurationChanged relies on this.
        setContentView(mLayoutID);

        mPrimaryCallBanner = (ViewGroup)findViewById(R.id.primary_call_banner);
        // Keyboard layout only: applies the keyboard banner height. updatePanelForCallState at the
        // end of this method then sets the banner height again for the INIT step.
        if (mPrimaryCallBanner != null && InCallUtils.isMobileKeyboardCovered()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPrimaryCallBanner.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.sec_mkeyboard_call_banner_height);
            mPrimaryCallBanner.setLayoutParams(params);
        }

        RelativeLayout callerInfo = (RelativeLayout) findViewById(R.id.callInfoContainer);
        // The cast requires the caller info container's parent to be a LinearLayout. The container
        // is stretched to full height and its content is centred.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callerInfo.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        callerInfo.setLayoutParams(params);
        callerInfo.setGravity(Gravity.CENTER);

        mCallStateLabel = (TextView) findViewById(R.id.callStateLabel);
        mPrimaryName = (TextView) findViewById(R.id.name);
        mPhoneNumber = (TextView) findViewById(R.id.phoneNumber);
        mPhotoContainer = findViewById(R.id.photoContainer);
        mOutgoingPager = findViewById(R.id.inCallButtonLayout);

        // The menu and extra volume buttons are set unclickable here and get no click listener, so
        // they are only displayed.
        mOnScreenMenuBtn = (Button) findViewById(R.id.onScreenMenuBtn);
        if (mOnScreenMenuBtn != null) {
            mOnScreenMenuBtn.setClickable(false);
        }
        mExtraVolBtn = (ToggleButton) findViewById(R.id.extraVolumeButton);
        if (mExtraVolBtn != null) {
            mExtraVolBtn.setClickable(false);
        }

        mIncomingCallWidget = (IncomingCallImageWidget)
                findViewById(R.id.incomingcall_tutorial_incomingCallWidget);
        // This activity receives the widget's answer and decline drags through onTrigger.
        mIncomingCallWidget.setOnTriggerListener(this);
        mIncomingCallWidget.setVisibility(View.VISIBLE);

        mTipAccept = (FrameLayout) findViewById(R.id.help_tip_accept);
        mTipEndCall = (FrameLayout) findViewById(R.id.help_tip_endcall);
        mTipReject = (FrameLayout) findViewById(R.id.help_tip_reject);
        mTipComplete = (FrameLayout) findViewById(R.id.help_tip_accept_reject_complete);

        mRejectHandle = (LinearLayout) findViewById(R.id.reject_call_with_message_handle);

        mInCallControls = findViewById(R.id.inCallControls);
        mHelpTabView = (ImageView) findViewById(R.id.help_tab_endcall);
        mHelpTabView.setBackgroundResource(R.drawable.help_tap_1_default);

        mPagerIndicator = findViewById(R.id.pagerIndicatorContainer);
        if (mPagerIndicator != null) {
            mPagerIndicator.setVisibility(View.VISIBLE);
            // bringToFront draws the pager indicator above its sibling views.
            mPagerIndicator.bringToFront();
        }

        mHelpTapAccept = (ImageView) findViewById(R.id.help_tap_accept);
        mHelpTapReject = (ImageView) findViewById(R.id.help_tap_reject);
        mHelpTapReject.setBackgroundResource(R.drawable.help_cue_drag_left);

        mEndButton = (ImageButton) findViewById(R.id.endCallButton);
        // The end button is the only view bound here with this click listener.
        mEndButton.setOnClickListener(this);

        mTutorialLayout = (FrameLayout) findViewById(R.id.incomingcall_incallscreen_main_layout);
        // A touch that reaches the root layout listener is treated as an invalid action and shows
        // the toast, unless a step just completed cleared show_toast. Returning false leaves the
        // event to normal handling.
        mTutorialLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() != R.id.endCallButton) {
                    if (show_toast == true) {
                        showToast();
                    }
                }
                show_toast = true;
                return false;
            }
        });

        // Gives the banner the incoming height for the first step without setting mCurrentState.
        updatePanelForCallState(IncomingCallTutorialStep.INIT);
    }

    /**
     * Resets the hint cycle count, records the step and resizes the banner, then toggles views for
     * the step. Each branch stops or hides the previous hints before starting the show animation,
     * so the listeners, which act on the first visible hint, continue with the new one.
     */
    private void setIncomingCallTutorialMode(IncomingCallTutorialStep state) {
        Log.d(TAG, "setIncomingCallTutorialMode() state : " + state);

        mBubbleCount = 0;
        mCurrentState = state;
        updatePanelForCallState(mCurrentState);
        switch (state) {
            case INIT:
                break;
            // Answered: the incoming widget and accept cues give way to the in-call controls, the
            // end button and the end-call cue.
            case ACCEPT_CALL:
                mIncomingCallWidget.setVisibility(View.GONE);
                mInCallControls.setVisibility(View.VISIBLE);

                mTipAccept.clearAnimation();
                mTipAccept.setVisibility(View.GONE);
                mTipEndCall.setVisibility(View.VISIBLE);
                mTipEndCall.startAnimation(mBubbleAnimation2);
                mEndButton.setVisibility(View.VISIBLE);
                mHelpTabView.setVisibility(View.VISIBLE);
                mRejectHandle.setVisibility(View.GONE);

                // The accept hint is stopped and hidden before the show animation starts on the
                // end-call tab, so the tab is the visible hint the listeners pick.
                mHelpTapAccept.clearAnimation();
                mHelpTapAccept.setVisibility(View.GONE);
                mHelpTabView.startAnimation(mShowAnimation);
                if (mPhotoContainer != null) {
                    mPhotoContainer.setVisibility(View.GONE);
                }
                if (mOnScreenMenuBtn != null) {
                    mOnScreenMenuBtn.setVisibility(View.VISIBLE);
                }
                if (mExtraVolBtn != null) {
                    mExtraVolBtn.setVisibility(View.VISIBLE);
                }
                // The timer starts at 00:00 unless it is already running. Its first tick after
                // 1000 ms shows 00:01. It runs only when the layout has a call state label.
                if (mCallStateLabel != null) {
                    if (!mHandler.hasMessages(CALL_TIMER)) {
                        callTimerCount = 0;
                        mHandler.sendEmptyMessageDelayed(CALL_TIMER, 1000);
                    }
                    dispCallDuration();
                }
                break;
            // Call ended: the incoming widget returns for the decline drag, the timer stops, and
            // the label goes back to the incoming-call text.
            case END_CALL:
                mIncomingCallWidget.setVisibility(View.VISIBLE);
                mInCallControls.setVisibility(View.GONE);
                mTipEndCall.setVisibility(View.GONE);
                mTipReject.setVisibility(View.VISIBLE);
                mTipReject.startAnimation(mBubbleAnimation2);
                mHelpTabView.setVisibility(View.GONE);
                mRejectHandle.setVisibility(View.VISIBLE);
                mHelpTabView.clearAnimation();
                mTipAccept.clearAnimation();
                mTipAccept.setVisibility(View.GONE);
                mHelpTapReject.setVisibility(View.VISIBLE);
                mHelpTapReject.startAnimation(mShowAnimation);

                mHelpTapAccept.setVisibility(View.GONE);
                if (mPhotoContainer != null) {
                    mPhotoContainer.setVisibility(View.GONE);
                }
                if (mHandler.hasMessages(CALL_TIMER)) {
                    mHandler.removeMessages(CALL_TIMER);
                }
                if (mOnScreenMenuBtn != null) {
                    mOnScreenMenuBtn.setVisibility(View.GONE);
                }
                if (mExtraVolBtn != null) {
                    mExtraVolBtn.setVisibility(View.GONE);
                }
                if (mCallStateLabel != null) {
                    mCallStateLabel.setText(getApplicationContext().getResources().getString(
                            R.string.card_title_incoming_call));
                    mCallStateLabel.setVisibility(View.VISIBLE);
                }
                break;
            // Rejected: the reject cues are hidden and the completion tip is shown. onTrigger
            // schedules finish two seconds later.
            case REJECT_CALL:
                mTipAccept.clearAnimation();
                mTipAccept.setVisibility(View.GONE);
                mTipReject.setVisibility(View.GONE);
                mTipComplete.setVisibility(View.VISIBLE);
                mTipComplete.startAnimation(mBubbleAnimation2);

                mHelpTapAccept.setVisibility(View.GONE);
                mHelpTapReject.clearAnimation();
                mHelpTapReject.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The first call creates the toast with the application context. Later calls only reset its
     * text before showing it again.
     */
    private void showToast() {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(),
                    R.string.interactive_tutorial_invaild_action, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(R.string.interactive_tutorial_invaild_action);
        }
        mToast.show();
    }

    /**
     * Puts the call card in its incoming state, with fixed name and number text and a
     * dialpad-coloured background. It is called again after reinflation in onConfigurationChanged.
     */
    private void updateCallCard() {
        if (mCallStateLabel != null) {
            mCallStateLabel.setText(getApplicationContext().getResources().getString(
                    R.string.card_title_incoming_call));
            mCallStateLabel.setVisibility(View.VISIBLE);
        }
        if (mPrimaryName != null) {
            mPrimaryName.setText("Jordan Sample");
        }

        if (mPhoneNumber != null) {
            mPhoneNumber.setText("012-345-6789");
        }
        if (mPhotoContainer != null) {
            mPhotoContainer.setVisibility(View.GONE);
        }
        if (mOutgoingPager != null) {
            mOutgoingPager.setVisibility(View.VISIBLE);
            mOutgoingPager.setBackgroundColor(getResources().getColor(R.color.incall_dialpad_background));
        }
        if (mTutorialLayout != null) {
            mTutorialLayout.setBackgroundColor(getResources().getColor(R.color.incall_dialpad_background));
        }
        if (mOnScreenMenuBtn != null) {
            mOnScreenMenuBtn.setVisibility(View.GONE);
        }
        if (mExtraVolBtn != null) {
            mExtraVolBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Only the end-call button changes the step. It moves to END_CALL and sets endbutton_clicked,
     * which configuration restores rely on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endCallButton:
                endbutton_clicked = true;
                setIncomingCallTutorialMode(IncomingCallTutorialStep.END_CALL);
                break;
            // Any other clicked view reports an invalid action.
            default:
                showToast();
                break;
        }
    }

    /**
     * Sets only the banner height. For example, ACCEPT_CALL without the keyboard uses
     * sec_call_banner_height, while INIT, END_CALL and REJECT_CALL use the incoming height
     * resource for the current keyboard state.
     */
    private void updatePanelForCallState(IncomingCallTutorialStep state) {
        // When the layout has no banner, the step change leaves all sizes unchanged.
        if (mPrimaryCallBanner == null) {
            Log.d(TAG, "mPrimaryCallBanner null return");
            return;
        }

        int callBannerNormalHeight = (int) getResources().getDimension(R.dimen.sec_call_banner_height);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPrimaryCallBanner.getLayoutParams();
        int bannerHeight = callBannerNormalHeight;

        if (InCallUtils.isMobileKeyboardCovered()) {
            bannerHeight = (int) getResources().getDimension(R.dimen.sec_mkeyboard_call_banner_height);
        }

        // Adjust the call banner height:
        switch (state) {
            case ACCEPT_CALL:
                // Use the normal banner height during the active call.
                params.height = bannerHeight;

                break;
            default:
                // Use the incoming call banner height.
                if (InCallUtils.isMobileKeyboardCovered()) {
                    params.height = (int) getResources().getDimension(R.dimen.sec_mkeyboard_call_banner_incoming_height);
                } else {
                    params.height = (int) getResources().getDimension(R.dimen.sec_call_banner_incoming_height);
                }

                break;
        }

        mPrimaryCallBanner.setLayoutParams(params);
    }

    /**
     * Receives drag results from the incoming widget. An answer succeeds once and moves to
     * ACCEPT_CALL. A repeated answer, or a decline before any answer, shows the invalid-action
     * toast.
     */
    @Override
    public void onTrigger(View v, int whichHandle) {
        switch (whichHandle) {
            case ANSWER_CALL_ID:
                if (!answer_passed) {
                    answer_passed = true;
                    setIncomingCallTutorialMode(IncomingCallTutorialStep.ACCEPT_CALL);
                    // Cleared after a valid drag, so the next touch reaching the layout listener
                    // does not show the toast.
                    show_toast = false;
                } else {
                    showToast();
                }
                break;
            case DECLINE_CALL_ID:
                if (answer_passed) {
                    setIncomingCallTutorialMode(IncomingCallTutorialStep.REJECT_CALL);
                    // finish is delayed by TUTORIAL_FINISH_TIME, 2000 ms, so the completion tip
                    // stays visible first.
                    mHandler.sendEmptyMessageDelayed(TUTORIAL_FINISH, TUTORIAL_FINISH_TIME);
                    reject_passed = true;
                    show_toast = false;
                } else {
                    showToast();
                }
                break;
        }
    }

    @Override
    public void onGrabbedStateChange(View v, int grabbedState) {
    }

    /**
     * Handles the change in place: the stored layout is inflated again, views and the call card
     * are rebound, and the furthest step is replayed from the flags. For example, answered but end
     * not tapped restores ACCEPT_CALL, and the timer keeps its count because its message is still
     * pending. With no answer yet the screen stays at the INIT setup, and the hint animations are
     * not restarted.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        setContentView(mLayoutID);
        initIncomingTutorial();
        updateCallCard();

        if (answer_passed && !endbutton_clicked) {
            setIncomingCallTutorialMode(IncomingCallTutorialStep.ACCEPT_CALL);
        } else if (endbutton_clicked && !reject_passed) {
            setIncomingCallTutorialMode(IncomingCallTutorialStep.END_CALL);
        } else if (endbutton_clicked && reject_passed) {
            setIncomingCallTutorialMode(IncomingCallTutorialStep.REJECT_CALL);
        }
    }
}
