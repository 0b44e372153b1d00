/*
 * Runs an interactive tutorial that mimics an incoming-call popup over an app, filled with a
 * sample caller, and walks the user through answering, ending and rejecting a call. onCreate picks
 * a layout, looks up the views, builds the popup and the in-call screen behind it, loads the
 * animations and enters the first step. From there, clicks on the popup buttons move
 * setIncomingCallTutorialMode through INIT, ACCEPT_CALL, END_CALL and REJECT_CALL. Each step shows
 * one tap marker with a tip bubble, and the shared animation listeners chain show, fading and
 * flashing on whichever marker is visible. A Handler drives a one-second fake call clock between
 * accepting and ending, and closes the activity two seconds after the reject step; taps out of
 * sequence show one reused toast instead of advancing.
 */
package com.android.incallui.help;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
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

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;

/**
 * Acts as the click listener for the popup accept, reject, speaker and reject-with-message buttons
 * and the in-call end button, so onClick is where every routed tap is judged against the current
 * step.
 */
public class IncomingCallWhileUsingApp extends Activity implements View.OnClickListener {
    private static final String TAG = "IncomingCallWhileUsingApp";
    // how many times the fading/flashing cycle of a tap point is shown
    private static final int BUBBLE_ANIMATIOT_DISPLAY_TIME = 2;
    /**
     * Static so one toast instance is reused across calls and activity instances; showToast
     * creates it once from the application context.
     */
    private static Toast mToast;
    private RelativeLayout mTutorialLayout;
    /**
     * The three tap markers for answer, reject and end call hold the tutorial's state: whichever
     * one is VISIBLE tells onClick, the touch listeners and the animation listeners which step is
     * current.
     */
    private ImageView mTutorialPopupCallAnswerTap;
    private FrameLayout mTutorialTipAnswerMsg;
    private View mTutorialPopupCallAnswer;
    private ImageView mTutorialPopupCallRejectTap;
    private FrameLayout mTutorialTipRejectMsg;
    private View mTutorialPopupCallReject;
    private ImageView mTutorialPopupCallEndcallTap;
    private FrameLayout mTutorialTipEndcallMsg;
    /**
     * Completion bubble shown in the REJECT_CALL step, just before the queued finish closes the
     * activity.
     */
    private FrameLayout mTipComplete;
    private RelativeLayout mIncomingCallPopup;
    private ImageButton mDrageModeBtn;
    private ToggleButton mMuteButton;
    private ToggleButton mSpeakerButton;
    private Button mAddButton;
    private Button mRecordButton;
    private View mOutgoingPager;
    private Button mRejectMsgBtn;
    private TextView mPrimaryName;
    private TextView mPhoneNumber;
    private ImageButton mEndButton;
    private RelativeLayout mCallCard;
    private TextView mCallState;
    private TextView mCallStateLabel;
    private TextView mPopupCallStateLabel;
    private Button mOnScreenMenuBtn;
    private ToggleButton mAnswerViaSpeakerBtn;
    private TextView mPopupCallerName;
    private TextView mPopupCallerNumberOrLocation;
    private ImageView mPopupCallerPhoto;
    private View mPhotoContainer;
    private View mPagerIndicator;
    private ViewGroup mPrimaryCallStateContainer;
    private ViewGroup mPrimaryCallBanner;
    private ViewGroup mIndicatorArea;
    /**
     * Ringing buttons and the reject-with-message container are hidden while the fake call runs
     * and shown again for the reject step.
     */
    private View mTutorialPopupRingingCallButtons;
    private RelativeLayout mTutorialPopupRejectWithMsgContainer;
    private Animation mShowAnimation;
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;
    /**
     * Seconds elapsed on the fake call; reset to 0 in ACCEPT_CALL and increased by one on each
     * CALL_TIMER message.
     */
    private int callTimerCount = 0;
    /**
     * Handler message codes: CALL_TIMER ticks the fake call clock every 1000 ms, and
     * TUTORIAL_FINISH closes the activity TUTORIAL_FINISH_TIME ms after the reject tap.
     */
    private static final int CALL_TIMER = 100;
    private static final int TUTORIAL_FINISH = 1;
    private static final int TUTORIAL_FINISH_TIME = 2000;
    /**
     * Both load the same resource, but only the first gets a 500 ms start offset, so step tip
     * bubbles appear after a delay while the completion bubble starts at once.
     */
    private Animation mBubbleAnimation1;
    private Animation mBubbleAnimation2;
    /**
     * Counts flashing passes of the current marker; reset to 0 at every step change and compared
     * with BUBBLE_ANIMATIOT_DISPLAY_TIME.
     */
    private int mBubbleCount = 0;
    /*
     * animation listener for fading animation
     *
     * start flashing animation at the end of fading animation
     */
    private Animation.AnimationListener mFadingAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            // Checks run answer, reject, end call and act on the first visible marker; the step
            // handler keeps only one of them visible at a time, so the current marker is the one
            // that keeps animating.
            if (mTutorialPopupCallAnswerTap != null
                    && mTutorialPopupCallAnswerTap.getVisibility() == View.VISIBLE) {
                mTutorialPopupCallAnswerTap.startAnimation(mFlashingAnimation);
                // Counted when flashing starts, so with a limit of 2 the cycle runs show, fade,
                // flash (count 1), fade, flash (count 2) and then stops.
                mBubbleCount++; // bubble animation count increase
            } else if (mTutorialPopupCallRejectTap != null
                    && mTutorialPopupCallRejectTap.getVisibility() == View.VISIBLE) {
                mTutorialPopupCallRejectTap.startAnimation(mFlashingAnimation);
                mBubbleCount++; // bubble animation count increase
            } else if (mTutorialPopupCallEndcallTap != null
                    && mTutorialPopupCallEndcallTap.getVisibility() == View.VISIBLE) {
                mTutorialPopupCallEndcallTap.startAnimation(mFlashingAnimation);
                mBubbleCount++; // bubble animation count increase
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    /*
     * animation listener for flashing animation
     *
     * start fading animation again if bubble animation does not display two time
     * or more.
     */
    private Animation.AnimationListener mFlashingAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mTutorialPopupCallAnswerTap != null
                    && mTutorialPopupCallAnswerTap.getVisibility() == View.VISIBLE) {
                // After the second flash the count is 2, no new fade starts, and the marker rests
                // until the next step resets the count.
                if (mBubbleCount < BUBBLE_ANIMATIOT_DISPLAY_TIME) {
                    mTutorialPopupCallAnswerTap.startAnimation(mFadingAnimation);
                }
            } else if (mTutorialPopupCallRejectTap != null
                    && mTutorialPopupCallRejectTap.getVisibility() == View.VISIBLE) {
                if (mBubbleCount < BUBBLE_ANIMATIOT_DISPLAY_TIME) {
                    mTutorialPopupCallRejectTap.startAnimation(mFadingAnimation);
                }
            } else if (mTutorialPopupCallEndcallTap != null
                    && mTutorialPopupCallEndcallTap.getVisibility() == View.VISIBLE) {
                if (mBubbleCount < BUBBLE_ANIMATIOT_DISPLAY_TIME) {
                    mTutorialPopupCallEndcallTap.startAnimation(mFadingAnimation);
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
    /*
     * animation listener for show animation
     *
     * start fading animation at the end of show animation
     */
    private Animation.AnimationListener mShowAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            // The show animation only starts at a step change, so this begins the fade and flash
            // cycle once per step.
            if (mTutorialPopupCallAnswerTap != null
                    && mTutorialPopupCallAnswerTap.getVisibility() == View.VISIBLE) {
                mTutorialPopupCallAnswerTap.startAnimation(mFadingAnimation);
            } else if (mTutorialPopupCallRejectTap != null
                    && mTutorialPopupCallRejectTap.getVisibility() == View.VISIBLE) {
                mTutorialPopupCallRejectTap.startAnimation(mFadingAnimation);
            } else if (mTutorialPopupCallEndcallTap != null
                    && mTutorialPopupCallEndcallTap.getVisibility() == View.VISIBLE) {
                mTutorialPopupCallEndcallTap.startAnimation(mFadingAnimation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    private AnimationDrawable textAnimation;

    /**
     * Must run before setIncomingCallTutorialMode, which starts these animations. Each Animation
     * object is shared by all three markers, which works because the listeners only drive the
     * visible one.
     */
    private void animationInit(Context context) {
        mShowAnimation = AnimationUtils.loadAnimation(context, R.anim.point_animation_show);
        mShowAnimation.setAnimationListener(mShowAnimationListener);
        mFadingAnimation = AnimationUtils.loadAnimation(context, R.anim.point_animation_fading);
        mFadingAnimation.setAnimationListener(mFadingAnimationListener);
        mFlashingAnimation = AnimationUtils.loadAnimation(context,
                R.anim.point_animation_flashing);
        mFlashingAnimation.setAnimationListener(mFlashingAnimationListener);

        mBubbleAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bubble_animation_1);
        // The 500 ms offset delays each step's tip bubble; mBubbleAnimation2 loads the same
        // resource without it and is used for the completion bubble.
        mBubbleAnimation1
                .setStartOffset(500L);
        mBubbleAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bubble_animation_1);
    }

    /**
     * Formats callTimerCount seconds as minutes:seconds, padding each part to two digits: 75 gives
     * 01:15 and 605 gives 10:05, while minutes of 100 or more print in full, so 6000 gives 100:00.
     * Writes to whichever of the two state labels was found.
     */
    private void dispCallDuration() {
        String durationTime = null;
        if ((callTimerCount / 60) < 10) {
            durationTime = "0" + callTimerCount / 60;
        } else {
            durationTime = "" + callTimerCount / 60;
        }
        if ((callTimerCount % 60) < 10) {
            durationTime = durationTime + ":" + "0" + callTimerCount % 60;
        } else {
            durationTime = durationTime + ":" + callTimerCount % 60;
        }
        if (mCallStateLabel != null) {
            mCallStateLabel.setText(durationTime);
            mCallStateLabel.setVisibility(View.VISIBLE);
        }
        if (mPopupCallStateLabel != null) {
            mPopupCallStateLabel.setText(durationTime);
            mPopupCallStateLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Prepares the in-call screen behind the popup: the call card is hidden but filled with the
     * sample caller, photo and banner are sized for the keyboard-covered layout, the on-screen
     * menu is disabled, and only the end button is routed to onClick. mCallStateLabel is taken
     * from inside the call card so dispCallDuration can update it next to the popup label.
     */
    private void duringCallFullScreen() {
        mCallCard = (RelativeLayout) findViewById(R.id.call_card);
        if (mCallCard != null) {
            mCallCard.setVisibility(View.GONE);
            mPrimaryName = (TextView) mCallCard.findViewById(R.id.name);
            if (mPrimaryName != null) {
                mPrimaryName.setText("Alex Example");
            }
            mPhoneNumber = (TextView) mCallCard.findViewById(R.id.phoneNumber);
            if (mPhoneNumber != null) {
                mPhoneNumber.setText("012-345-6789");
            }
            mPhotoContainer = mCallCard.findViewById(R.id.photoContainer);
            if (mPhotoContainer != null) {
                // GONE drops the photo from layout to free room on the keyboard-covered screen;
                // INVISIBLE keeps its space.
                if (InCallUtils.isMobileKeyboardCovered()) {
                    // Mobile keyboard covered
                    mPhotoContainer.setVisibility(View.GONE);
                } else {
                    mPhotoContainer.setVisibility(View.INVISIBLE);
                }
            }
            mCallStateLabel = (TextView) mCallCard.findViewById(R.id.callStateLabel);
        }
        mIndicatorArea = (ViewGroup) findViewById(R.id.indicator_area);

        mPrimaryCallBanner = (ViewGroup) findViewById(R.id.primary_call_banner);
        // Only the keyboard-covered layout overrides the banner height; the cast requires the
        // banner's parent to be a LinearLayout.
        if (mPrimaryCallBanner != null && InCallUtils.isMobileKeyboardCovered()) {
            // Mobile keyboard covered
            int callBannerHeight =
                    (int) getResources().getDimension(R.dimen.sec_mkeyboard_call_banner_height);
            LinearLayout.LayoutParams callBannerLayoutParams =
                    (LinearLayout.LayoutParams) mPrimaryCallBanner.getLayoutParams();
            callBannerLayoutParams.height = callBannerHeight;
            mPrimaryCallBanner.setLayoutParams(callBannerLayoutParams);
        }
        mOnScreenMenuBtn = (Button) findViewById(R.id.onScreenMenuBtn);
        if (mOnScreenMenuBtn != null) {
            // With clickable off, the menu button does not react to taps.
            mOnScreenMenuBtn.setClickable(false);
        }
        // in call button(incall dialpad)
        mOutgoingPager = findViewById(R.id.inCallButtonLayout);
        if (mOutgoingPager != null) {
            mOutgoingPager.setVisibility(View.VISIBLE);
        }
        mAddButton = (Button) findViewById(R.id.addCallButton);
        mRecordButton = (Button) findViewById(R.id.recordButton);
        mEndButton = (ImageButton) findViewById(R.id.endCallButton);
        /*
         * Check there is add call button or record button
         */
        if (InCallUIFeature.hasFeature("voice_call_recording_button")) {
            // Add call button : Hide, Record button : Show
            if (mAddButton != null) {
                mAddButton.setVisibility(View.GONE);
            }
            if (mRecordButton != null) {
                mRecordButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Add call button : Show, Record button : Hide
            if (mAddButton != null) {
                mAddButton.setVisibility(View.VISIBLE);
            }
            if (mRecordButton != null) {
                mRecordButton.setVisibility(View.GONE);
            }
        }
        // The end button only advances the tutorial while the end-call marker is visible;
        // otherwise onClick ignores it.
        if (mEndButton != null) {
            mEndButton.setOnClickListener(this);
        }
        mPagerIndicator = findViewById(R.id.pagerIndicatorContainer);
        if (mPagerIndicator != null) {
            mPagerIndicator.setVisibility(View.VISIBLE);
            mPagerIndicator.bringToFront();
        }

    }

    /**
     * Fills the popup with the sample caller, the wallpaper background and a circled default
     * photo, positions the tap markers and picks the accept/reject button row. It relies on the
     * markers and reject-with-message container already being looked up in onCreate, and it
     * assigns mTutorialPopupCallAnswer and mTutorialPopupCallReject, which the touch listeners in
     * onCreate use afterwards.
     */
    private void initIncomingCallPopup() {
        mIncomingCallPopup = (RelativeLayout) findViewById(R.id.incoming_call_popup);
        // Without the popup nothing below runs, so the remaining popup fields stay null.
        if (mIncomingCallPopup == null) {
            Log.d(this, "mIncomingCallPopup null return");
            return;
        }
        // The current wallpaper drawable, when there is one, replaces the popup's background;
        // otherwise the layout's own background stays.
        WallpaperManager wallManagers = WallpaperManager.getInstance(this);
        if (wallManagers != null) {
            Drawable mWallpaper = wallManagers.getDrawable();
            if (mWallpaper != null) {
                mIncomingCallPopup.setBackground(mWallpaper);
            }
        }
        mIncomingCallPopup.setVisibility(View.VISIBLE);
        // These are searched from the activity root, so they match the first views with these ids
        // in the whole hierarchy, whereas duringCallFullScreen searches only inside the call card.
        mPopupCallerName = (TextView) findViewById(R.id.name);
        mPopupCallerNumberOrLocation = (TextView) findViewById(R.id.phoneNumber);
        mPopupCallerPhoto = (ImageView) findViewById(R.id.photo);
        mPopupCallStateLabel = (TextView) findViewById(R.id.callStateLabel);
        mRejectMsgBtn = (Button) findViewById(R.id.reject_with_message_button);
        /*
         * Set popup call info. 1. Caller name 2. Caller number 3. Caller Photo
         * 4. Call status
         */
        if (mPopupCallerName != null) {
            mPopupCallerName.setText("Alex Example");
            mPopupCallerName.setVisibility(View.VISIBLE);
        }
        if (mPopupCallerNumberOrLocation != null) {
            mPopupCallerNumberOrLocation.setText("012-345-6789");
            mPopupCallerNumberOrLocation.setVisibility(View.VISIBLE);
        }
        if (mPopupCallerPhoto != null) {
            int circleViewSize = (int) getResources()
                    .getDimension(R.dimen.sec_call_popup_photo_size);
            Drawable circleDrawable =
                    GraphicResourceUtils.getCircledDrawable(getResources().getDrawable(
                            R.drawable.contacts_default_img), circleViewSize);
            mPopupCallerPhoto.setImageDrawable(circleDrawable);
            mPopupCallerPhoto.setVisibility(View.VISIBLE);
        }
        if (mPopupCallStateLabel != null) {
            mPopupCallStateLabel.setText(getApplicationContext().getResources().getString(
                    R.string.card_title_incoming_call));
        }

        mAnswerViaSpeakerBtn = (ToggleButton) mIncomingCallPopup.findViewById(R.id.popup_call_speaker);
        if (mAnswerViaSpeakerBtn != null) {
            mAnswerViaSpeakerBtn.setClickable(false);
            // setOnClickListener makes the view clickable again, so a tap reaches onClick's
            // default branch and shows the toast.
            mAnswerViaSpeakerBtn.setOnClickListener(this);
        }
        if (mRejectMsgBtn != null) {
            mRejectMsgBtn.setOnClickListener(this);
        }
        RelativeLayout.LayoutParams lpAnswerTap =
                (RelativeLayout.LayoutParams) mTutorialPopupCallAnswerTap.getLayoutParams();
        RelativeLayout.LayoutParams lpRejectTap =
                (RelativeLayout.LayoutParams) mTutorialPopupCallRejectTap.getLayoutParams();
        RelativeLayout.LayoutParams lpEndTap =
                (RelativeLayout.LayoutParams) mTutorialPopupCallEndcallTap.getLayoutParams();
        /*
         * Set ringing button height
         */
        int ringingCallPopupButtonHeight =
                (int) getResources().getDimension(R.dimen.sec_call_popup_button_height);
        int answerTapHeight =
                (int) getResources().getDimension(R.dimen.tutorial_popup_call_answer_tap_margin_top_no_wave);
        int rejectTapHeight =
                (int) getResources().getDimension(R.dimen.tutorial_popup_call_reject_tap_margin_top_no_wave);

        // Uses the no-wave margins; the end-call marker shares the reject marker's top margin.
        lpAnswerTap.topMargin = answerTapHeight;
        lpRejectTap.topMargin = rejectTapHeight;
        lpEndTap.topMargin = rejectTapHeight;
        mTutorialPopupCallAnswerTap.setLayoutParams(lpAnswerTap);
        mTutorialPopupCallRejectTap.setLayoutParams(lpRejectTap);
        mTutorialPopupCallEndcallTap.setLayoutParams(lpEndTap);

        View callAcceptRejectBtn =
                mIncomingCallPopup.findViewById(R.id.ringing_call_popup_accept_reject_button);
        // With this feature the default accept/reject row is hidden and an alternative row is
        // inflated from its stub; accept and reject are then taken from whichever row is active,
        // so listeners bind to the visible buttons.
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon")) {
            callAcceptRejectBtn.setVisibility(View.GONE);

            ViewStub immStub =
                    (ViewStub) mIncomingCallPopup.findViewById(R.id.ringing_call_popup_accept_reject_button_usa_stub);
            immStub.inflate();
            callAcceptRejectBtn =
                    mIncomingCallPopup.findViewById(R.id.ringing_call_popup_accept_reject_button_usa);
        }

        mTutorialPopupCallAnswer = callAcceptRejectBtn.findViewById(R.id.popup_call_accept);
        mTutorialPopupCallReject = callAcceptRejectBtn.findViewById(R.id.popup_call_reject);

        RelativeLayout.LayoutParams lpRingingPopupButton =
                (RelativeLayout.LayoutParams) callAcceptRejectBtn.getLayoutParams();

        // Applied to whichever row was chosen above.
        lpRingingPopupButton.height = ringingCallPopupButtonHeight;
        callAcceptRejectBtn.setLayoutParams(lpRingingPopupButton);

        // Places the reject-with-message container below the inflated alternative row.
        if (InCallUIFeature.hasFeature("popup_call_service_has_icon") == true) {
            RelativeLayout.LayoutParams rejectWithMessageButtonContainer =
                    (RelativeLayout.LayoutParams) mTutorialPopupRejectWithMsgContainer.getLayoutParams();
            rejectWithMessageButtonContainer.addRule(RelativeLayout.BELOW,
                    R.id.ringing_call_popup_accept_reject_button_usa);
            mTutorialPopupRejectWithMsgContainer.setLayoutParams(rejectWithMessageButtonContainer);
        }

        mTutorialPopupCallAnswer.setOnClickListener(this);
        mTutorialPopupCallReject.setOnClickListener(this);
    }

    /**
     * Steps in the order the tutorial walks them; onClick only moves INIT to ACCEPT_CALL to
     * END_CALL to REJECT_CALL, each move gated on the marker the previous step made visible.
     */
    private enum IncomingCallTutorialStep {
        INIT,
        ACCEPT_CALL,
        END_CALL,
        REJECT_CALL
    }

    /**
     * Applies one step's view changes; mBubbleCount is reset first so the new marker gets its full
     * flash cycle.
     */
    private void setIncomingCallTutorialMode(IncomingCallTutorialStep callAcceptState) {
        Log.d(TAG, "setIncomingCallTutorialMode() state : " + callAcceptState);
        mBubbleCount = 0;
        switch (callAcceptState) {
            case INIT:
                // Accept Tap
                mTutorialPopupCallAnswerTap.setVisibility(View.VISIBLE);
                mTutorialTipAnswerMsg.setVisibility(View.VISIBLE);
                mTutorialTipAnswerMsg.startAnimation(mBubbleAnimation1);
                // Starting the show animation on the marker kicks off the listener chain; the tip
                // bubble uses the delayed bubble animation.
                mTutorialPopupCallAnswerTap.startAnimation(mShowAnimation);
                break;
            case ACCEPT_CALL:
                mTutorialPopupCallAnswerTap.setVisibility(View.GONE);
                mTutorialTipAnswerMsg.setVisibility(View.GONE);
                mTutorialTipAnswerMsg.clearAnimation();
                mTutorialPopupCallAnswerTap.clearAnimation();
                // End Tap
                if (mTutorialPopupRingingCallButtons != null) {
                    mTutorialPopupRingingCallButtons.setVisibility(View.GONE);
                }
                if (mTutorialPopupRejectWithMsgContainer != null) {
                    mTutorialPopupRejectWithMsgContainer.setVisibility(View.GONE);
                }
                if (mPopupCallStateLabel != null) {
                    // The clock only starts if the popup label exists; the first tick arrives
                    // after 1000 ms and shows 00:01.
                    callTimerCount = 0; // set time to 00:00
                    String zeroString = "00:00";
                    mPopupCallStateLabel.setText(zeroString);
                    mPopupCallStateLabel.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(CALL_TIMER, 1000);
                }
                mTutorialPopupCallEndcallTap.setVisibility(View.VISIBLE);
                mTutorialTipEndcallMsg.setVisibility(View.VISIBLE);
                mTutorialTipEndcallMsg.startAnimation(mBubbleAnimation1);
                mTutorialPopupCallEndcallTap.startAnimation(mShowAnimation);
                break;
            case END_CALL:
                mTutorialPopupCallEndcallTap.setVisibility(View.GONE);
                mTutorialTipEndcallMsg.setVisibility(View.GONE);
                mTutorialTipEndcallMsg.clearAnimation();
                mTutorialPopupCallEndcallTap.clearAnimation();

                // Reject Tap
                mTutorialTipRejectMsg.setVisibility(View.VISIBLE);
                mTutorialTipRejectMsg.startAnimation(mBubbleAnimation1);
                mTutorialPopupCallRejectTap.setVisibility(View.VISIBLE);
                mTutorialPopupCallRejectTap.startAnimation(mShowAnimation);

                if (mPopupCallStateLabel != null) {
                    mPopupCallStateLabel.setText(getApplicationContext().getResources().getString(
                            R.string.card_title_incoming_call));
                }
                // Removes the self-reposting tick so the label keeps the incoming-call text set
                // just above.
                mHandler.removeMessages(CALL_TIMER); // timer remove

                if (mTutorialPopupRingingCallButtons != null) {
                    mTutorialPopupRingingCallButtons.setVisibility(View.VISIBLE);
                }
                if (mTutorialPopupRejectWithMsgContainer != null) {
                    mTutorialPopupRejectWithMsgContainer.setVisibility(View.VISIBLE);
                }
                break;
            case REJECT_CALL:
                mTutorialPopupCallRejectTap.setVisibility(View.GONE);
                mTutorialTipRejectMsg.setVisibility(View.GONE);
                mTutorialPopupCallRejectTap.clearAnimation();
                mTutorialTipRejectMsg.clearAnimation();
                // No step follows this one; onClick has already queued TUTORIAL_FINISH to close
                // the activity.
                mTipComplete.setVisibility(View.VISIBLE);
                mTipComplete.startAnimation(mBubbleAnimation2);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses one toast: it is created on first use and afterwards only has its text set again
     * before being shown, so repeated wrong taps do not build new toasts.
     */
    private void showToast() {
        if (mToast == null) {
            mToast =
                    Toast.makeText(getApplicationContext(),
                            R.string.interactive_tutorial_invaild_action, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(R.string.interactive_tutorial_invaild_action);
        }
        mToast.show();
    }

    /**
     * Accept and reject advance only while their own marker is visible and otherwise show the
     * toast; an out-of-step end tap is ignored without a toast, and any other routed control, such
     * as speaker or reject-with-message, shows the toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_call_accept:
                if (mTutorialPopupCallAnswerTap.getVisibility() == View.VISIBLE) {
                    setIncomingCallTutorialMode(IncomingCallTutorialStep.ACCEPT_CALL);
                } else {
                    showToast();
                }
                break;
            case R.id.popup_call_reject:
                if (mTutorialPopupCallRejectTap.getVisibility() == View.VISIBLE) {
                    setIncomingCallTutorialMode(IncomingCallTutorialStep.REJECT_CALL);
                    // The 2000 ms delay lets the completion bubble play before the activity
                    // closes.
                    mHandler.sendEmptyMessageDelayed(TUTORIAL_FINISH, TUTORIAL_FINISH_TIME);
                } else {
                    showToast();
                }
                break;
            case R.id.popup_call_end:
            case R.id.endCallButton:
                if (mTutorialPopupCallEndcallTap.getVisibility() == View.VISIBLE) {
                    setIncomingCallTutorialMode(IncomingCallTutorialStep.END_CALL);
                }
                break;
            default:
                showToast();
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so ticks and the finish run on
     * the UI thread; CALL_TIMER re-posts itself every 1000 ms until END_CALL or onDestroy removes
     * it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_TIMER:
                    callTimerCount++;
                    dispCallDuration();
                    sendEmptyMessageDelayed(CALL_TIMER, 1000);
                    break;

                case TUTORIAL_FINISH:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // Keyboard-covered devices get their own layout; the same check is repeated in
        // duringCallFullScreen for the photo and banner.
        if (InCallUtils.isMobileKeyboardCovered()) {
            // Mobile keyboard covered
            setContentView(R.layout.incoming_call_while_using_an_app_mobile_keyboard);
        } else {
            setContentView(R.layout.incoming_call_while_using_an_app);
        }
        // All three markers share the same default tap image.
        mTutorialPopupCallAnswerTap =
                (ImageView) findViewById(R.id.tutorial_popup_call_answer_tap);
        mTutorialPopupCallAnswerTap.setBackgroundResource(R.drawable.help_tap_1_default);
        mTutorialPopupCallRejectTap =
                (ImageView) findViewById(R.id.tutorial_popup_call_reject_tap);
        mTutorialPopupCallRejectTap.setBackgroundResource(R.drawable.help_tap_1_default);
        mTutorialPopupCallEndcallTap = (ImageView) findViewById(R.id.tutorial_popup_call_endcall_tap);
        mTutorialPopupCallEndcallTap.setBackgroundResource(R.drawable.help_tap_1_default);

        mTutorialTipAnswerMsg = (FrameLayout) findViewById(R.id.tutorial_tip_answer_msg);
        mTutorialTipRejectMsg = (FrameLayout) findViewById(R.id.tutorial_tip_reject_msg);
        mTutorialTipEndcallMsg = (FrameLayout) findViewById(R.id.tutorial_tip_endcall_msg);
        mTipComplete = (FrameLayout) findViewById(R.id.help_tip_accept_reject_complete);
        mTutorialPopupRingingCallButtons =
                (RelativeLayout) findViewById(R.id.ringing_call_popup_buttons);
        mTutorialPopupRejectWithMsgContainer = (RelativeLayout) findViewById(R.id.reject_with_message_button_container);
        // Hide status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Order matters: the popup needs the markers looked up above, the animations must be
        // loaded before INIT starts them, and the touch listeners below use buttons that
        // initIncomingCallPopup assigns.
        initIncomingCallPopup();
        duringCallFullScreen();
        animationInit(getApplicationContext());
        // initial building of tutorial
        setIncomingCallTutorialMode(IncomingCallTutorialStep.INIT);

        mTutorialLayout =
                (RelativeLayout) findViewById(R.id.incoming_call_while_using_an_app_layout);
        mTutorialLayout
                .setBackgroundColor(getResources().getColor(R.color.incall_dialpad_background));
        // These touch listeners return false, so they only add a toast and leave normal click
        // handling to go on.
        mTutorialLayout.setOnTouchListener(new View.OnTouchListener() {
            // Limited Touch
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() != R.id.endCallButton 
                		&& view.getId() != R.id.popup_call_accept
                		&& view.getId() != R.id.popup_call_reject) {
                    showToast();
                }
                return false;
            }
        });
        // Touching reject while the answer or end-call marker shows brings up the toast; the click
        // still reaches onClick, which shows the same toast again because the reject marker is
        // hidden.
        mTutorialPopupCallReject.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mTutorialPopupCallAnswerTap.getVisibility() == View.VISIBLE
                        || mTutorialPopupCallEndcallTap.getVisibility() == View.VISIBLE) {
                    showToast();
                }
                return false;
            }
        });
        // Same rule for accept: a touch while the reject or end-call marker shows brings up the
        // toast.
        mTutorialPopupCallAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mTutorialPopupCallRejectTap.getVisibility() == View.VISIBLE
                        || mTutorialPopupCallEndcallTap.getVisibility() == View.VISIBLE) {
                    showToast();
                }
                return false;
            }
        });

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()...");
        super.onPause();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Drops pending timer ticks and any queued finish so none arrive after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only logs; focus changes do not pause the tutorial or its timer.
        Log.d(TAG, "onWindowFocusChanged(" + hasFocus + ")...");
    }
}
