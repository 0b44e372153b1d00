/*
 * Draggable circular handle for the incoming-call widget. A press inside the tab circle moves it
 * from NORMAL to ACTIVE. Each move event measures the distance from the target's center as a
 * fraction of the target's radius, and reaching the threshold triggers the handle and reports to
 * the parent widget. Every state change goes through setHandleState, which runs updateHandle to
 * animate the target circles and then updateArrowHandle to start or stop the hint arrows. A
 * Handler drives the arrow hints: it cycles frame images, replays the arrow animator sets and
 * returns air-motion sweep states to NORMAL. mIsAnswerAnimating is set by
 * animateTabCircleForAnswer and cleared by resetConversionAnimator, and while it is set most other
 * visual updates are suppressed.
 */
package com.android.incallui.widget.incomingwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telecom.CallAudioState;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.widget.SecClearCircleImageView;
import com.samsung.android.view.interpolator.EmphasizedEaseIn;
import com.samsung.android.view.interpolator.SmoothEaseOut;
import com.samsung.android.view.interpolator.SoftEaseInOut;

public class IncomingCallImageHandle extends FrameLayout {
    public final String LOG_TAG = "IncomingCallImageHandle";
    /**
     * Widget type tags. The REPEAT_ARROW_ANIMATION handler compares mTag against the redial and
     * in-call pairs to decide whether to replay the extra arrow sets along with the main one.
     */
    public static final String SVIEW_COVER_INCOMING_CALL = "sview_cover_incoming";
    public static final String SVIEW_COVER_INCALL = "sview_cover_incall";
    public static final String SVIEW_COVER_REDIAL_CALL = "sview_cover_redial_call";
    public static final String CLEAR_COVER_INCOMING_CALL = "clear_cover_incoming";
    public static final String CLEAR_COVER_REDIAL_CALL = "clear_cover_redial_call";
    public static final String CLEAR_COVER_INCALL = "clear_cover_incall";
    /**
     * Duration in milliseconds of the scale-and-fade animations built by animateForTargetCircle
     * and showTarget.
     */
    public static final int MAKE_TARGET_DURATION = 300;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Message codes handled by mHandler. REMOVE_AIRMOTION_SWEEP below is also a message code, not
     * a delay.
     */
    private static final int CHANGE_ARROW_MSG = 100;
    private static final int REPEAT_ARROW_ANIMATION = 101;
    /**
     * A sweep state returns to NORMAL after 300 × 4 = 1200 ms unless it is replaced first.
     */
    private static final int AIR_MOTION_SWING_REPEATCOUNT = 4;
    private static final int AIR_MOTION_SWING_DURATION = 300;
    /**
     * The first arrow replay comes 500 ms after it is scheduled, and each later replay comes 899
     * ms after the previous one.
     */
    private static final int REPEAT_ARROW_ANIMATION_RESET_DELAY = 500;
    private static final int REPEAT_ARROW_ANIMATION_DELAY = 899;
    private static final int REMOVE_AIRMOTION_SWEEP = 300;
    /**
     * Interval between frames of the mArrow frame loop. With three frames, one full cycle takes
     * 900 ms.
     */
    private static final int CHANGE_ARROW_DELAY = 300;
    private Context mContext = null;
    /**
     * Owning widget. It receives vibrate, setGrabbedState, dispatchTriggerEvent and the proximity
     * ratio. The handler ignores messages while it is null, but the process* methods dereference
     * it, so it must be set before any touch or focus event arrives.
     */
    private IncomingCallImageWidget mParent = null;
    private HandleImageViewLayout mHandleImageViewLayout = null;
    private ImageView mTabCircle = null;
    private ImageView mTargetCircle = null;
    private SecClearCircleImageView mClearTargetCircle = null;
    private ImageView mMovingCircle = null;
    private ImageView mHandleImageView = null;
    private ImageView mHandleImageViewForAnim = null;
    private ImageView mTabCircleForAnim = null;
    private ImageView mArrow = null;
    /**
     * Arrow hint containers and their image views. init fills in the main pair for the handle's
     * side, plus the in-call pair for types other than 1 and 3. The redial pair, and the in-call
     * pair for types 1 and 3, are looked up lazily on their first replay.
     */
    private View mArrowContainer = null;
    private ImageView mArrowList = null;
    private View mRedialArrowContainer = null;
    private ImageView mRedialArrowList = null;
    private View mInCallArrowContainer = null;
    private ImageView mInCallArrowList = null;
    /**
     * Created on first use by the matching animateFor* method and then reused, so their durations
     * and direction are read only once.
     */
    private AnimatorSet mArrowAnimatorSet = null;
    private AnimatorSet mRedialArrowAnimatorSet = null;
    private AnimatorSet mInCallArrowAnimatorSet = null;
    /**
     * Widget type tag set through setWidgetTypeTag and compared against the SVIEW/CLEAR constants.
     */
    private String mTag = null;
    /**
     * True from animateTabCircleForAnswer until resetConversionAnimator. While it is true,
     * updateHandle skips the target grow and alpha restore, updateArrowHandle hides all arrows,
     * and the moving circle and showTarget do nothing.
     */
    private boolean mIsAnswerAnimating = false;
    /**
     * When true, updateHandle does not call updateArrowHandle, so this handle never shows or
     * animates its own arrows.
     */
    private boolean mUseExternalArrowImage = false;
    /**
     * Checked at every tick of both handler loops. Clearing it lets each loop die at its next
     * message without rescheduling.
     */
    private boolean mEnableArrowAnimation = true;
    /**
     * Static, so the value is shared by every instance. Setting it on one handle enables or
     * disables easy-touch triggering for all of them.
     */
    private static boolean mEasyTouchModeEnabled = true;
    /**
     * Types 1 and 3 use the left resources, and type 3 uses a fixed video accept icon. Any other
     * value uses the right resources and the in-call arrows. Type 2 also flips the arrow margin
     * side and the movement direction.
     */
    private int mHandleType = 0;
    /**
     * When true, animateForArrowContainer enlarges the arrow margin by a fifth.
     */
    private boolean mIsMultiWindowChanged = false;
    private boolean mCoverMode = false;
    /**
     * Default tab, target, handle and arrow drawables for each side. init replaces them for cover
     * type 8 and for audio or call-type cases, and the set* methods replace them at run time.
     */
    private int mLeftTabNormalRes = R.drawable.jog_tab_left_bg_small;
    private int mLeftTabPressRes = R.drawable.jog_tab_left_bg_small;
    private int mLeftTargetNormalRes = R.drawable.jog_tab_left_bg_press;
    private int mLeftTargetMovinglRes = R.drawable.jog_tab_left_moving_bg_press;
    private int mLeftHandleImageRes = R.drawable.sec_voicecall_incoming_accept_icon;
    private int mRightTabNormalRes = R.drawable.unlock_right_small;
    private int mRightTabPressRes = R.drawable.unlock_right_small;
    private int mRightTargetNormalRes = R.drawable.unlock_right_press;
    private int mRightTargetMovinglRes = R.drawable.unlock_right_moving_press;
    private int mRightHandleImageRes = R.drawable.sec_voicecall_incoming_reject_icon;
    private int mLeftArrowRes = R.drawable.voicecall_incoming_arrow_accept;
    private int mRightArrowRes = R.drawable.voicecall_incoming_arrow_reject;
    private int mRedialArrowRes = R.drawable.voicecall_incoming_arrow_accept;
    private int mInCallArrowRes = R.drawable.call_incoming_arrow_reject;
    /**
     * Frame sequences cycled by CHANGE_ARROW_MSG, one per side. Both sides share
     * mArrowAnimationIndex.
     */
    private int[] mArrowLeftAnimation = { R.drawable.voicecall_incoming_right_01,
            R.drawable.voicecall_incoming_right_02,
            R.drawable.voicecall_incoming_right_03 };
    private int[] mArrowRightAnimation = { R.drawable.voicecall_incoming_left_01,
            R.drawable.voicecall_incoming_left_02,
            R.drawable.voicecall_incoming_left_03 };
    private int mArrowAnimationIndex = 0;
    /**
     * Extra pixels added to each side of the tab hit rectangle through addTouchArea. They add on
     * top of the automatic extra area and the touch-exploration boost.
     */
    private int mTouchAreaLeftExtra = 0;
    private int mTouchAreaTopExtra = 0;
    private int mTouchAreaRightExtra = 0;
    private int mTouchAreaBottomExtra = 0;
    /**
     * When set, isInTabCircle widens the hit rectangle by 2/5 of the handle width on every side.
     */
    private boolean mAddExtraTouchArea = false;
    /**
     * Pointer id recorded at ACTION_DOWN and the id seen at the latest move. A trigger happens
     * only when the two match.
     */
    private int mActivePointerId = -1;
    private int mCurrentPointerId = -1;

    /**
     * The drag triggers once the distance from the target center reaches 0.999 of the target
     * radius. With a 200 px target (radius 100), a finger 99.9 px from the center triggers it.
     */
    double mReachedRatio = 0.999;
    /**
     * Arrows are hidden once the finger passes 0.2 of the radius. addExtraTouchArea raises this to
     * 0.3, so with radius 100 the arrows stay until 30 px.
     */
    double mReachedRatioForArrow = 0.2;

    /**
     * Final scale of the target circle in showTarget for the first and second air-motion sweeps.
     */
    private static final float AIRMOTION_SCALE_SIZE_SWEEP1 = 0.65f;
    private static final float AIRMOTION_SCALE_SIZE_SWEEP2 = 0.81f;

    /**
     * IDLE is only the initial value. No branch of updateHandle or updateArrowHandle handles IDLE,
     * so it causes no visual change.
     */
    enum HandleState {
        IDLE, NORMAL, ACTIVE, DEACTIVE, TRIGGERED, AIRMOTION_SWEEP1, AIRMOTION_SWEEP2
    }

    /**
     * State at the end of the last updateHandle call. Each per-state block runs only when the
     * state actually changed, and animateForTargetCircle uses this value to decide whether to
     * animate.
     */
    private HandleState mPreviousHandleState = HandleState.IDLE;


    public HandleState getHandleState() {
        return mHandleState;
    }

    /**
     * Both getters return the same tab circle view.
     */
    public View getTabCircle() {
        return mTabCircle;
    }

    public View getTabCircleView() {
        return mTabCircle;
    }

    private HandleState mHandleState = HandleState.IDLE;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the view. The frame loop, the replay loop, the sweep reset and the delayed
     * grabbed-state reset all run here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Returning without rescheduling ends any loop that reaches this point.
            if (mParent == null)
                return;
            switch (msg.what) {
                case CHANGE_ARROW_MSG:
                    if (mArrow == null)
                        break;

                    // With no calls left, the frame loop stops instead of rescheduling itself.
                    if (InCallPresenter.getInstance().getInCallState() == InCallPresenter.InCallState.NO_CALLS) {
                        Log.i(LOG_TAG, "InCallState.NO_CALLS ");
                        break;
                    }

                    // The loop continues only while the parent and the arrow are visible and
                    // animation is enabled. Otherwise the message is dropped, and only
                    // updateArrowHandle in NORMAL starts the loop again.
                    if (mParent.getVisibility() == View.VISIBLE
                            && mArrow.getVisibility() == View.VISIBLE
                            && mEnableArrowAnimation) {
                        switch (mHandleType) {
                            case 1:
                            case 3:
                                // The index wraps before it is read. With three frames it goes 0,
                                // 1, 2, is reset to 0, and continues, one frame every 300 ms.
                                if (mArrowAnimationIndex == mArrowLeftAnimation.length)
                                    mArrowAnimationIndex = 0;

                                mArrow.setImageResource(mArrowLeftAnimation[mArrowAnimationIndex++]);
                                mHandler.sendEmptyMessageDelayed(CHANGE_ARROW_MSG, CHANGE_ARROW_DELAY);
                                break;

                            case 2:
                                if (mArrowAnimationIndex == mArrowRightAnimation.length)
                                    mArrowAnimationIndex = 0;

                                mArrow.setImageResource(mArrowRightAnimation[mArrowAnimationIndex++]);
                                mHandler.sendEmptyMessageDelayed(CHANGE_ARROW_MSG, CHANGE_ARROW_DELAY);
                                break;
                        }
                    }
                    break;
                case REPEAT_ARROW_ANIMATION:
                    // The replay loop also stops for good once no calls remain, until
                    // updateArrowHandle schedules it again.
                    if (InCallPresenter.getInstance().getInCallState() == InCallPresenter.InCallState.NO_CALLS) {
                        Log.i(LOG_TAG, "InCallState.NO_CALLS ");
                        break;
                    }
                    // Each pass replays the main arrow set and, depending on mTag, the redial or
                    // in-call set. The pass then reschedules itself 899 ms later, as long as the
                    // parent stays visible and animation stays enabled.
                    if (mParent.getVisibility() == View.VISIBLE && mEnableArrowAnimation) {
                        animateForArrowContainer();
                        if (IncomingCallImageHandle.SVIEW_COVER_REDIAL_CALL.equals(mTag)
                                || IncomingCallImageHandle.CLEAR_COVER_REDIAL_CALL.equals(mTag)) {
                            animateForRedialArrowContainer();
                        }
                        if (IncomingCallImageHandle.SVIEW_COVER_INCALL.equals(mTag)
                                || IncomingCallImageHandle.CLEAR_COVER_INCALL.equals(mTag)) {
                            animateForInCallArrowContainer();
                        }
                        mHandler.sendEmptyMessageDelayed(REPEAT_ARROW_ANIMATION, REPEAT_ARROW_ANIMATION_DELAY);
                    }
                    break;
                case REMOVE_AIRMOTION_SWEEP:
                    // The reset applies only if the handle is still sweeping. A sweep replaced by
                    // a grab (ACTIVE) or another state is left as it is.
                    if (mHandleState == HandleState.AIRMOTION_SWEEP1
                            || mHandleState == HandleState.AIRMOTION_SWEEP2) {
                        setHandleState(HandleState.NORMAL);
                    }
                    break;
            }
        }
    };

    /**
     * Hides every arrow view and stops both loops and all arrow animator sets. It is called once
     * the drag passes mReachedRatioForArrow and at the start of the answer animation.
     */
    public void hideArrowHandleInternal() {
        if (mArrow != null && mArrow.getVisibility() == View.VISIBLE) {
            mArrow.setVisibility(View.INVISIBLE);
        }

        if (mArrowContainer != null) {
            mArrowContainer.setVisibility(View.INVISIBLE);
        }

        if (mRedialArrowContainer != null) {
            mRedialArrowContainer.setVisibility(View.INVISIBLE);
        }

        if (mInCallArrowContainer != null) {
            mInCallArrowContainer.setVisibility(View.INVISIBLE);
        }

        removeArrowMsg();
    }

    /**
     * Cancels pending frame and replay messages and ends running arrow sets. end() jumps each set
     * to its end, so its listener resets translation and alpha to 0. Pending
     * REMOVE_AIRMOTION_SWEEP messages and the delayed grabbed-state reset are left in place.
     */
    public void removeArrowMsg() {
        log("removeArrowMsg");
        if (mHandler.hasMessages(CHANGE_ARROW_MSG)) {
            mHandler.removeMessages(CHANGE_ARROW_MSG);
        }

        if (mHandler.hasMessages(REPEAT_ARROW_ANIMATION)) {
            mHandler.removeMessages(REPEAT_ARROW_ANIMATION);
        }

        if (mArrowAnimatorSet != null && mArrowAnimatorSet.isRunning()) {
            mArrowAnimatorSet.end();
        }

        if (mRedialArrowAnimatorSet != null && mRedialArrowAnimatorSet.isRunning()) {
            mRedialArrowAnimatorSet.end();
        }

        if (mInCallArrowAnimatorSet != null && mInCallArrowAnimatorSet.isRunning()) {
            mInCallArrowAnimatorSet.end();
        }
    }

    /**
     * Drops the in-call arrow image. clearDrawable calls this.
     */
    private void clearInCallDrawable() {
        if (mInCallArrowList != null) {
            mInCallArrowList.setImageDrawable(null);
        }
    }

    private void clearRedialDrawable() {
        if (mRedialArrowList != null) {
            mRedialArrowList.setImageDrawable(null);
        }
    }

    /**
     * Handle without cover mode. handleType picks the side and resources, as described on
     * mHandleType.
     */
    public IncomingCallImageHandle(Context context, int handleType) {
        super(context);
        mContext = context;
        mHandleType = handleType;
        init();
    }

    /**
     * mCoverMode has to be set before init, because init reads it to choose the layout and the
     * cover-specific drawables.
     */
    public IncomingCallImageHandle(Context context, int handleType, boolean isCoverMode) {
        super(context);
        mContext = context;
        mHandleType = handleType;
        mCoverMode = isCoverMode;
        init();
    }

    /**
     * Builds the handle in a fixed order: inflate, find the circle views, choose resources,
     * install the focus, click and accessibility listeners, apply images for the handle type, then
     * call updateHandle. With the state still IDLE, that call only records IDLE as the previous
     * state.
     */
    private void init() {
        log("init()... incoming call widget image");
        // The cover type is read once here. A later cover change does not re-inflate or re-pick
        // resources.
        int coverType = AccessoryEventHandler.getInstance().getCoverType();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The cover-specific layout is used only in cover mode with cover type 1.
        if (mCoverMode && coverType == 1) {
            inflater.inflate(R.layout.sec_incomingcall_image_handle_cover, this, true);
        } else {
            inflater.inflate(R.layout.sec_incomingcall_image_handle, this, true);
        }

        mTabCircle = (ImageView) findViewById(R.id.tabCircle);
        mTargetCircle = (ImageView) findViewById(R.id.targetCircle);
        // The target and moving circles stay hidden until the handle is grabbed.
        mTargetCircle.setVisibility(View.INVISIBLE);
        mHandleImageViewLayout = (HandleImageViewLayout) findViewById(R.id.handleImageViewLayout);
        mHandleImageView = (ImageView) findViewById(R.id.handleImageView);
        mMovingCircle = (ImageView) findViewById(R.id.movingCircle);
        mMovingCircle.setVisibility(View.INVISIBLE);

        // When this feature is present, a single clear circle view takes the place of both
        // circles. They become GONE, and every later branch on this feature uses
        // mClearTargetCircle instead.
        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            mTargetCircle.setVisibility(View.GONE);
            mMovingCircle.setVisibility(View.GONE);
            mClearTargetCircle = (SecClearCircleImageView) findViewById(R.id.clearTargetCircle);
            mClearTargetCircle.setVisibility(View.INVISIBLE);
        }

        // Cover type 8 swaps every tab, target, handle and arrow drawable for its own set. The
        // moving-circle colour is then picked from the clear cover colour below.
        if (mCoverMode && coverType == 8) {
            mLeftTabNormalRes = R.drawable.clear_cover_tab_left_bg;
            mLeftTabPressRes = R.drawable.clear_cover_tab_left_bg_press;
            mLeftTargetNormalRes = R.drawable.clear_cover_target_left_bg;
            mLeftHandleImageRes = R.drawable.voicecall_incoming_ic_accept;

            mRightTabNormalRes = R.drawable.clear_cover_tab_right_bg;
            mRightTabPressRes = R.drawable.clear_cover_tab_right_bg_press;
            mRightTargetNormalRes = R.drawable.clear_cover_target_right_bg;
            mRightHandleImageRes = R.drawable.sec_voicecall_incoming_reject_icon;

            mLeftArrowRes = R.drawable.clear_ic_arrow_right;
            mRightArrowRes = R.drawable.clear_ic_arrow_left;

            mRedialArrowRes = R.drawable.clear_ic_arrow_right;
            mInCallArrowRes = R.drawable.clear_ic_arrow_left;

            mLeftTargetMovinglRes = R.drawable.clear_cover_target_left_moving_black_bg;
            mRightTargetMovinglRes = R.drawable.clear_cover_target_right_moving_black_bg;

            // Clear cover color codes: 1 black, 5 blue, 6 silver, 7 gold, 11 green
            switch (AccessoryEventHandler.getInstance().getClearCoverColor()) {
                // Code 1 and any code not listed keep the black moving background.
                case 1:
                default:
                    mLeftTargetMovinglRes = R.drawable.clear_cover_target_left_moving_black_bg;
                    mRightTargetMovinglRes = R.drawable.clear_cover_target_right_moving_black_bg;
                    break;
                case 6:
                    mLeftTargetMovinglRes = R.drawable.clear_cover_target_left_moving_silver_bg;
                    mRightTargetMovinglRes = R.drawable.clear_cover_target_right_moving_silver_bg;
                    break;
                case 7:
                    mLeftTargetMovinglRes = R.drawable.clear_cover_target_left_moving_gold_bg;
                    mRightTargetMovinglRes = R.drawable.clear_cover_target_right_moving_gold_bg;
                    break;
                case 5:
                    mLeftTargetMovinglRes = R.drawable.clear_cover_target_left_moving_blue_bg;
                    mRightTargetMovinglRes = R.drawable.clear_cover_target_right_moving_blue_bg;
                    break;
                case 11:
                    mLeftTargetMovinglRes = R.drawable.clear_cover_target_left_moving_green_bg;
                    mRightTargetMovinglRes = R.drawable.clear_cover_target_right_moving_green_bg;
                    break;
            }
        }

        // Accept-icon overrides run in order: Bluetooth route, then VoWiFi (ePDG), then RTT. When
        // several apply, the last match wins, so an RTT call over Bluetooth shows the RTT icon.
        if (AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_BLUETOOTH) {
            mLeftHandleImageRes = R.drawable.voicecall_incoming_ic_bluetooth;
        }

        if (InCallUIFeature.hasFeature("show_vowifi_incomingcall_button")) {
            log("init: delta_play_incoming_ic_wifi - isEpdgCall=" + CallTypeUtils.isEpdgCall());
            if (CallTypeUtils.isEpdgCall()) {
                mLeftHandleImageRes = R.drawable.delta_play_incoming_ic_wifi;
            }
        }

        // The RTT icon depends on the incoming call at construction time. Without an incoming
        // call, the earlier icon choice stays.
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Call call = CallList.getInstance().getIncomingCall();
            if (call != null) {
                log("init: rtt_incoming_accept_icon - isRTTCall=" + RTTUtil.isRTTCall(call));
                if (RTTUtil.isRTTCall(call)) {
                    mLeftHandleImageRes = R.drawable.rtt_incoming_accept_icon;
                }
            }
        }

        // The accessibility click triggers the handle directly, without any drag, but only when
        // easy interaction is on and easy touch mode is enabled. In every other case it reports
        // the action as not handled.
        mHandleImageViewLayout
                .setAccessibilityCallBack(new HandleImageViewLayout.AccessibilityCallBack() {

                    @Override
                    public boolean performAccessibilityActionInternal(int action, Bundle arguments) {
                        boolean handled = false;
                        if (action == AccessibilityNodeInfo.ACTION_CLICK
                                && InCallUISystemDB.isEasyInteraction() && mEasyTouchModeEnabled) {
                            IncomingCallImageHandle.this.log("performAccessibilityActionInternal: isEasyInteraction");
                            processForOnTriggered();
                            handled = true;
                        }
                        return handled;
                    }
                });

        // Keyboard or accessibility focus stands in for a press: gaining focus grabs the handle
        // (vibrate and grabbed state), and losing focus releases it.
        mHandleImageViewLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    processForActive();
                } else {
                    processForNormal();
                }
            }
        });

        // A click triggers only while the handle is ACTIVE. A focused handle (made ACTIVE by the
        // focus listener) can therefore be triggered with a click, while a click on an idle handle
        // is ignored.
        mHandleImageViewLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                if (mHandleState == HandleState.ACTIVE) {
                    processForOnTriggered();
                }
            }
        });

        // The left side is chosen for type 1. The flick-effect feature replaces the moving circle
        // image with the moving variant.
        if (mHandleType == 1) {
            mTabCircle.setImageResource(mLeftTabNormalRes);
            mTargetCircle.setImageResource(mLeftTargetNormalRes);
            mMovingCircle.setImageResource(mLeftTargetNormalRes);
            if (InCallUIFeature.hasFeature("support_incoming_call_widget_clear_flick_effect")) {
                mMovingCircle.setImageResource(mLeftTargetMovinglRes);
            }

            if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                // Resource 0 clears the images, so only the clear circle draws the target.
                mTargetCircle.setImageResource(0);
                mMovingCircle.setImageResource(0);
                mClearTargetCircle.setImageResource(mLeftTargetNormalRes);
            }

            mHandleImageView.setImageResource(mLeftHandleImageRes);
            mArrowContainer = findViewById(R.id.leftArrowContainer);
            mArrowList = (ImageView) findViewById(R.id.leftArrow1);
            mArrowList.setImageResource(mLeftArrowRes);
            mArrowList.setAlpha(0f);
        } else if (mHandleType == 3) {
            mTabCircle.setImageResource(mLeftTabNormalRes);
            mTargetCircle.setImageResource(mLeftTargetNormalRes);
            mMovingCircle.setImageResource(mLeftTargetNormalRes);
            if (InCallUIFeature.hasFeature("support_incoming_call_widget_clear_flick_effect")) {
                mMovingCircle.setImageResource(mLeftTargetMovinglRes);
            }

            if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                mTargetCircle.setImageResource(0);
                mMovingCircle.setImageResource(0);
                mClearTargetCircle.setImageResource(mLeftTargetNormalRes);
            }

            // The fixed video icon ignores the Bluetooth, VoWiFi and RTT overrides chosen above.
            mHandleImageView.setImageResource(R.drawable.sec_videocall_incoming_volte_accept_icon);
            mArrowContainer = findViewById(R.id.leftArrowContainer);
            mArrowList = (ImageView) findViewById(R.id.leftArrow1);
            mArrowList.setImageResource(mLeftArrowRes);
            mArrowList.setAlpha(0f);
        } else {
            mTabCircle.setImageResource(mRightTabNormalRes);
            mTargetCircle.setImageResource(mRightTargetNormalRes);
            mMovingCircle.setImageResource(mRightTargetNormalRes);
            if (InCallUIFeature.hasFeature("support_incoming_call_widget_clear_flick_effect")) {
                mMovingCircle.setImageResource(mRightTargetMovinglRes);
            }

            if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                mTargetCircle.setImageResource(0);
                mMovingCircle.setImageResource(0);
                mClearTargetCircle.setImageResource(mRightTargetNormalRes);
            }

            mHandleImageView.setImageResource(mRightHandleImageRes);
            mArrowContainer = findViewById(R.id.rightArrowContainer);
            mArrowList = (ImageView) findViewById(R.id.rightArrow1);
            mArrowList.setImageResource(mRightArrowRes);
            mArrowList.setAlpha(0f);

            mInCallArrowContainer = findViewById(R.id.inCallArrowContainer);
            mInCallArrowList = (ImageView) findViewById(R.id.inCallArrow1);
            mInCallArrowList.setImageResource(mInCallArrowRes);
            mInCallArrowList.setAlpha(0f);
        }
        // The state is still IDLE here, so this only sets mPreviousHandleState to IDLE.
        updateHandle();
    }

    /**
     * Enlarges the hit rectangle (see isInTabCircle) and raises the arrow-hide ratio from 0.2 to
     * 0.3, so arrows stay visible longer during a drag.
     */
    public void addExtraTouchArea() {
        mAddExtraTouchArea = true;
        mReachedRatioForArrow = 0.3;
    }

    /**
     * Values in pixels, added to the left, top, right and bottom of the tab hit rectangle. They
     * replace earlier values rather than adding to them.
     */
    public void addTouchArea(int left, int top, int right, int bottom) {
        mTouchAreaLeftExtra = left;
        mTouchAreaTopExtra = top;
        mTouchAreaRightExtra = right;
        mTouchAreaBottomExtra = bottom;
    }

    /**
     * Only stores the resources. The tab image changes at the next NORMAL or ACTIVE transition in
     * updateHandle.
     */
    public void setLeftTabImageResource(int normalResource, int pressResource) {
        mLeftTabNormalRes = normalResource;
        mLeftTabPressRes = pressResource;
    }

    /**
     * Applies the drawable at once to mArrowList, whichever side init picked for it, and to the
     * redial arrow if it has been looked up. Otherwise the redial arrow gets it when
     * initRedialArrow runs.
     */
    public void setLeftHandleArrowResource(int drawable) {
        mLeftArrowRes = drawable;
        mRedialArrowRes = drawable;
        if (mArrowList != null) {
            mArrowList.setImageResource(mLeftArrowRes);
        }
        if (mRedialArrowList != null) {
            mRedialArrowList.setImageResource(mRedialArrowRes);
        }
    }

    /**
     * Stored only, like the left setter. The next NORMAL or ACTIVE transition applies it.
     */
    public void setRightTabImageResource(int normalResource, int pressResource) {
        mRightTabNormalRes = normalResource;
        mRightTabPressRes = pressResource;
    }

    /**
     * Updates mArrowList at once, whichever side it was set up for.
     */
    public void setRightHandleArrowResource(int drawable) {
        mRightArrowRes = drawable;
        if (mArrowList != null) {
            mArrowList.setImageResource(mRightArrowRes);
        }
    }

    public void setParent(IncomingCallImageWidget parent) {
        mParent = parent;
    }

    /**
     * Always runs updateHandle, even when the state has not changed. Per-state visuals are guarded
     * by the previous state, but updateArrowHandle runs on every call.
     */
    public void setHandleState(HandleState state) {
        mHandleState = state;
        updateHandle();
    }

    /**
     * Applies the visuals for the state change and then updates the arrows. mPreviousHandleState
     * is written last, so every step here still sees the old state.
     */
    public void updateHandle() {
        log("updateHandle: " + mHandleState);
        switch (mHandleState) {
            case NORMAL:
                // Leaving a grab shrinks and fades the target. When animateForTargetCircle
                // declines (for example after IDLE, DEACTIVE or TRIGGERED), the target is hidden
                // at once.
                if (mPreviousHandleState != HandleState.NORMAL) {
                    boolean isAnimated = animateForTargetCircle(false);
                    if (!isAnimated) {
                        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                            mClearTargetCircle.clearAnimation();
                            mClearTargetCircle.setVisibility(View.INVISIBLE);
                        } else {
                            mTargetCircle.clearAnimation();
                            mTargetCircle.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                        // An inner radius of 0 empties the clear circle's progress fill.
                        mClearTargetCircle.clearInnerCircle(0f);
                    } else {
                        mMovingCircle.setVisibility(View.INVISIBLE);
                    }
                    // During the answer animation, the answer animators own these views' alpha, so
                    // they are left alone.
                    if (!mIsAnswerAnimating) {
                        setViewStatePostAnimation(mTabCircle, 1f);
                        setViewStatePostAnimation(mHandleImageView, 1f);
                    }
                    // Restores the unpressed tab image for the handle's side.
                    if (mHandleType == 1) {
                        if (mTabCircle != null) {
                            mTabCircle.setImageResource(mLeftTabNormalRes);
                        }
                    } else if (mHandleType == 3) {
                        if (mTabCircle != null) {
                            mTabCircle.setImageResource(mLeftTabNormalRes);
                        }
                    } else {
                        if (mTabCircle != null) {
                            mTabCircle.setImageResource(mRightTabNormalRes);
                        }
                    }
                }
                break;
            case ACTIVE:
                // A grab shows the pressed tab image and grows the target. The grow is skipped
                // during the answer animation.
                if (mPreviousHandleState != HandleState.ACTIVE) {
                    if (mHandleType == 1) {
                        if (mTabCircle != null) {
                            mTabCircle.setImageResource(mLeftTabPressRes);
                        }
                    } else if (mHandleType == 3) {
                        if (mTabCircle != null) {
                            mTabCircle.setImageResource(mLeftTabPressRes);
                        }
                    } else {
                        if (mTabCircle != null) {
                            mTabCircle.setImageResource(mRightTabPressRes);
                        }
                    }
                    if (!mIsAnswerAnimating) {
                        animateForTargetCircle(true);
                    }
                }
                break;

            case TRIGGERED:
                // On trigger the target disappears at once without animating. The parent gets a
                // ratio of 1.0 so it sees the target fully reached.
                if (mPreviousHandleState != HandleState.TRIGGERED) {
                    if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                        mClearTargetCircle.clearAnimation();
                        mClearTargetCircle.setVisibility(View.INVISIBLE);
                        mClearTargetCircle.clearInnerCircle(0f);
                    } else {
                        mTargetCircle.clearAnimation();
                        mTargetCircle.setVisibility(View.INVISIBLE);
                        mMovingCircle.setVisibility(View.INVISIBLE);
                    }

                    if (mParent != null) {
                        mParent.notifyTargetProximityRatio(1.0f);
                    }
                }
                break;

            case DEACTIVE:
                // setAlphaForDeactive checks for DEACTIVE, which mHandleState already holds, so
                // the tab and icon dim to half opacity. Only a later NORMAL restores them to 1.
                if (mPreviousHandleState != HandleState.DEACTIVE) {
                    setAlphaForDeactive(0.5f);
                    if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                        mClearTargetCircle.setVisibility(View.INVISIBLE);
                        mClearTargetCircle.clearInnerCircle(0f);
                    } else {
                        mTargetCircle.setVisibility(View.INVISIBLE);
                        mMovingCircle.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            case AIRMOTION_SWEEP1:
                // The first sweep grows the target to 0.65 and schedules the return to NORMAL
                // after 1200 ms.
                if (mPreviousHandleState != HandleState.AIRMOTION_SWEEP1) {
                    showTarget(AIRMOTION_SCALE_SIZE_SWEEP1);
                    mHandler.sendEmptyMessageDelayed(REMOVE_AIRMOTION_SWEEP,
                            (AIR_MOTION_SWING_DURATION * AIR_MOTION_SWING_REPEATCOUNT));
                }
                break;

            case AIRMOTION_SWEEP2:
                if (mPreviousHandleState != HandleState.AIRMOTION_SWEEP2) {
                    // Removing the pending reset first makes the 1200 ms count from the second
                    // sweep. The target then grows to 0.81.
                    mHandler.removeMessages(REMOVE_AIRMOTION_SWEEP);
                    showTarget(AIRMOTION_SCALE_SIZE_SWEEP2);
                    mHandler.sendEmptyMessageDelayed(REMOVE_AIRMOTION_SWEEP,
                            (AIR_MOTION_SWING_DURATION * AIR_MOTION_SWING_REPEATCOUNT));
                }
                break;
        }

        if (!mUseExternalArrowImage) {
            updateArrowHandle();
        }
        // From here on the new state counts as the previous one.
        mPreviousHandleState = mHandleState;
    }

    /**
     * Decides which arrow hints show for the current state. NORMAL restarts the hint cycle, ACTIVE
     * keeps the replay loop running while the handle is grabbed, DEACTIVE hides everything, and
     * other states leave the arrows as they are.
     */
    public void updateArrowHandle() {
        // During the answer animation, every arrow is hidden and its loops stopped, whatever the
        // state.
        if (mIsAnswerAnimating) {
            if (mArrow != null) {
                mArrow.setVisibility(View.INVISIBLE);
            }
            if (mArrowContainer != null) {
                mArrowContainer.setVisibility(View.INVISIBLE);
            }
            if (mRedialArrowContainer != null) {
                mRedialArrowContainer.setVisibility(View.INVISIBLE);
            }
            if (mInCallArrowContainer != null) {
                mInCallArrowContainer.setVisibility(View.INVISIBLE);
            }
            removeArrowMsg();
            return;
        }

        switch (mHandleState) {
            case NORMAL:
                if (mArrow != null) {
                    mArrow.setVisibility(View.VISIBLE);
                    // The frame loop is scheduled only when none is pending, so repeated NORMAL
                    // updates do not run two loops at double speed.
                    if (!mHandler.hasMessages(CHANGE_ARROW_MSG)) {
                        if (mEnableArrowAnimation) {
                            mHandler.sendEmptyMessageDelayed(CHANGE_ARROW_MSG, CHANGE_ARROW_DELAY);
                        }
                    }
                }

                // The arrow views are reset and all messages and sets cleared before the default
                // hint is shown again, so each return to NORMAL starts the hint from a clean
                // state.
                if (mArrowContainer != null) {
                    if (mArrowContainer != null) {
                        mArrowContainer.setVisibility(View.INVISIBLE);
                    }
                    if (mRedialArrowContainer != null) {
                        mRedialArrowContainer.setVisibility(View.INVISIBLE);
                    }
                    if (mInCallArrowContainer != null) {
                        mInCallArrowContainer.setVisibility(View.INVISIBLE);
                    }
                    removeArrowMsg();
                    if (mEnableArrowAnimation) {
                        showDefaultArrowHandleInternal();
                    }
                }
                break;

            case ACTIVE:
                // While grabbed, replays keep coming every 899 ms until the drag passes
                // mReachedRatioForArrow and hideArrowHandleInternal stops them.
                if (!mHandler.hasMessages(REPEAT_ARROW_ANIMATION)) {
                    mHandler.sendEmptyMessageDelayed(REPEAT_ARROW_ANIMATION,
                            REPEAT_ARROW_ANIMATION_RESET_DELAY);
                }
                break;

            case DEACTIVE:
                if (mArrow != null) {
                    mArrow.setVisibility(View.INVISIBLE);
                }
                if (mArrowContainer != null) {
                    mArrowContainer.setVisibility(View.INVISIBLE);
                }
                if (mRedialArrowContainer != null) {
                    mRedialArrowContainer.setVisibility(View.INVISIBLE);
                }
                if (mInCallArrowContainer != null) {
                    mInCallArrowContainer.setVisibility(View.INVISIBLE);
                }
                removeArrowMsg();
                break;

            default:
                break;
        }
    }

    /**
     * Starts the default arrow hint. Outside cover mode it always schedules the replay loop after
     * 500 ms. In cover mode it returns early when there is no call to display, or shows the arrows
     * at full opacity without animating them when the displayed call is in one of the listed
     * states.
     */
    private void showDefaultArrowHandleInternal() {
        if (mCoverMode) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            // With no call to display, neither arrows nor replay messages are produced.
            if (call == null) {
                return;
            }

            // Call states 3, 8 and 11 show the arrows statically instead of animating them
            if ((call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD || call.getState() == Call.State.CONFERENCED)
                    && !BikeModeUtils.isBikeCall()
                    && (!InCallUIFeature.hasFeature("automatic_answering_machine") || !AnswerMemoUtils
                            .isAutoAnswered())) {

                // Arrows are shown fully opaque and still. No replay is scheduled on this path.
                if (mArrowContainer != null && mArrowList != null) {
                    mArrowList.setAlpha(1f);
                    mArrowContainer.setAlpha(1f);
                    mArrowContainer.setVisibility(View.VISIBLE);
                }
                if (mInCallArrowContainer != null && mInCallArrowList != null) {
                    mInCallArrowList.setAlpha(1f);
                    mInCallArrowContainer.setAlpha(1f);
                    mInCallArrowContainer.setVisibility(View.VISIBLE);
                }

                if (InCallUIFeature.hasFeature("automatic_answering_machine")
                        && AnswerMemoUtils.isAutoAnswered()) {
                    mHandler.sendEmptyMessageDelayed(REPEAT_ARROW_ANIMATION, REPEAT_ARROW_ANIMATION_RESET_DELAY);
                }

                if (BikeModeUtils.isBikeCall()) {
                    mHandler.sendEmptyMessageDelayed(REPEAT_ARROW_ANIMATION, REPEAT_ARROW_ANIMATION_RESET_DELAY);
                }

                return;
            }
        }

        // This is the path for non-cover handles and for cover calls that did not match the static
        // case.
        mHandler.sendEmptyMessageDelayed(REPEAT_ARROW_ANIMATION, REPEAT_ARROW_ANIMATION_RESET_DELAY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        log("onFinishInflate");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        log("onInterceptTouchEvent");
        return true;
    }

    /**
     * Gives drag feedback: the moving circle, or the clear circle's inner radius, follows the
     * proximity ratio. This happens only while ACTIVE and outside the answer animation.
     */
    private void updateMovingCircle(float x, float y) {
        if (!mIsAnswerAnimating) {
            log("updateMovingCircle : " + mHandleState);
            if (mHandleState == HandleState.ACTIVE) {
                double ratio = getTargetProximityRatio(x, y);
                if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                    if (mClearTargetCircle.getVisibility() != View.VISIBLE) {
                        mClearTargetCircle.setVisibility(View.VISIBLE);
                    }
                    // The inner radius is half of ratio × width. A 200 px clear circle at ratio
                    // 0.5 gets an inner radius of 50.
                    float r = (float) ratio * mClearTargetCircle.getMeasuredWidth();
                    mClearTargetCircle.clearInnerCircle(r / 2);
                } else {
                    if (mMovingCircle.getVisibility() != View.VISIBLE) {
                        mMovingCircle.setVisibility(View.VISIBLE);
                    }
                    // Scaling by the ratio makes the moving circle reach the full target size as
                    // the finger reaches the edge. A ratio of 0.4 draws it at 40%.
                    mMovingCircle.setScaleX((float) ratio);
                    mMovingCircle.setScaleY((float) ratio);
                }
            }
        }
    }

    /**
     * Forwards the ratio to the parent only while ACTIVE. processMoveEvent calls it only below the
     * trigger threshold.
     */
    private void notifyTargetProximityRatio(float x, float y) {
        if (mHandleState == HandleState.ACTIVE) {
            float ratio = (float) getTargetProximityRatio(x, y);
            mParent.notifyTargetProximityRatio(ratio);
        }
    }

    /**
     * Grows the target (outer true: scale 0.2 to 1, alpha 0 to 1) or shrinks it (scale 1 to 0.2,
     * alpha 1 to 0) over 300 ms. It returns true only when an animation started, and updateHandle
     * hides the view itself when this returns false.
     */
    private boolean animateForTargetCircle(boolean outer) {
        log("mPreviousHandleState: " + mPreviousHandleState + ", mHandleState: " + mHandleState);
        boolean isAnimated = false;
        // No animation when there is no target view, during the answer animation, after IDLE,
        // DEACTIVE or TRIGGERED, when entering DEACTIVE, or when the state did not change.
        if (mTargetCircle == null || mIsAnswerAnimating) {
            return isAnimated;
        }
        if (mPreviousHandleState == HandleState.IDLE) {
            return isAnimated;
        } else if (mPreviousHandleState == HandleState.DEACTIVE) {
            return isAnimated;
        } else if (mPreviousHandleState == HandleState.TRIGGERED) {
            return isAnimated;
        } else if (mHandleState == HandleState.DEACTIVE) {
            return isAnimated;
        } else if (mPreviousHandleState == mHandleState) {
            return isAnimated;
        }

        int duration = MAKE_TARGET_DURATION;
        float startSize = (outer) ? 0.2f : 1f;
        float endSize = (outer) ? 1f : 0.2f;
        float alphaStart = (outer) ? 0f : 1f;
        float alphaEnd = (outer) ? 1f : 0f;
        // Half the width is used as the pivot on both axes, which assumes a square target. With
        // the clear-circle feature, the clear circle's width is used instead.
        float pivot = mTargetCircle.getWidth() / 2f;
        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            if (mClearTargetCircle == null) {
                return isAnimated;
            }
            pivot = mClearTargetCircle.getWidth() / 2f;
        }

        AnimationSet animSet = new AnimationSet(true);

        animSet.addAnimation(new ScaleAnimation(startSize, endSize, startSize, endSize, pivot,
                pivot));
        animSet.addAnimation(new AlphaAnimation(alphaStart, alphaEnd));

        animSet.setDuration(duration);
        animSet.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                android.R.anim.decelerate_interpolator));
        // Fill-after keeps the final frame. After a shrink the view stays VISIBLE but fully
        // transparent until clearAnimation runs.
        animSet.setFillAfter(true);

        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            mClearTargetCircle.clearAnimation();
            mClearTargetCircle.setVisibility(View.VISIBLE);
            mClearTargetCircle.startAnimation(animSet);
        } else {
            // Clearing first replaces any grow or shrink still running, so the new one starts from
            // its own start values.
            mTargetCircle.clearAnimation();
            mTargetCircle.setVisibility(View.VISIBLE);
            mTargetCircle.startAnimation(animSet);
        }
        isAnimated = true;
        return isAnimated;
    }

    /**
     * Ends any running animator stored in the view's tag by assignAlphaAnimation, clears the tag,
     * then sets the alpha. The explicit alpha wins over the animator's end value, and a later
     * assignAlphaAnimation is no longer blocked by the stale tag.
     */
    private void setViewStatePostAnimation(View v, float alpha) {
        if (v == null)
            return;
        if (v.getTag() != null && v.getTag() instanceof Animator) {
            Animator anim = (Animator) v.getTag();
            if (anim.isRunning()) {
                anim.end();
            }
            v.setTag(null);
        }
        v.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        log("onTouchEvent: " + event);

        boolean handled = false;
        // The raw action is compared directly against the MotionEvent constants.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records the first pointer's id. Later moves must report the same id at index 0
                // before they may trigger the handle.
                mActivePointerId = event.getPointerId(0);
                /* fall through */
            case MotionEvent.ACTION_POINTER_DOWN:
                // In easy interaction mode, a touch inside the tab triggers at once with no drag.
                // handled stays false.
                if (InCallUISystemDB.isEasyInteraction() && mEasyTouchModeEnabled
                        && isInTabCircle(event)) {
                    log("onTouchEvent: isEasyInteraction");
                    processForOnTriggered();
                    break;
                }
                /* fall through */
            case MotionEvent.ACTION_HOVER_ENTER:
                // A press or hover entry inside the tab grabs the handle only from NORMAL.
                // Returning false for an ACTION_DOWN outside the tab means this view does not
                // receive the rest of that gesture.
                if (mHandleState == HandleState.NORMAL && isInTabCircle(event)) {
                    processForActive();
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                // Stores the id at index 0 for processMoveEvent's pointer check.
                mCurrentPointerId = event.getPointerId(0);
                if (mHandleState == HandleState.ACTIVE) {
                    processMoveEvent(event);
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Any release, cancel or hover exit forgets both pointers and returns a grabbed
                // handle to NORMAL. A secondary finger lifting also releases the grab.
                mActivePointerId = INVALID_POINTER_ID;
                mCurrentPointerId = INVALID_POINTER_ID;
                if (mHandleState == HandleState.ACTIVE) {
                    processForNormal();
                    handled = true;
                }
                break;
        }
        return handled;
    }

    /**
     * Hit-tests against a rectangle centered on the target's center, with half-size equal to half
     * the handle plus all extras. For a 300 px target and a 120 px handle with no extras, the
     * rectangle is (90,90)-(210,210).
     */
    public boolean isInTabCircle(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean isExceptionArea = false;
        int boostHalfWidth = 0;
        int boostHalfHeight = 0;
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With touch exploration on, the rectangle grows by half the handle on each side. The 120
        // px handle example becomes (30,30)-(270,270). Touches inside the UiAdapter exception area
        // (raw screen coordinates) are then rejected.
        if (accessibilityManager.isTouchExplorationEnabled()) {
            boostHalfWidth = mHandleImageView.getMeasuredWidth() / 2;
            boostHalfHeight = mHandleImageView.getMeasuredHeight() / 2;
            isExceptionArea = UiAdapter.getInstance().isInExceptionArea((int) event.getRawX(),
                    (int) event.getRawY());
        }

        int extraAreaLeft = 0;
        int extraAreaTop = 0;
        int extraAreaRight = 0;
        int extraAreaBottom = 0;
        // All four extras use 2/5 of the handle width. A 120 px handle adds 48 px per side, so the
        // example becomes (42,42)-(258,258).
        if (mAddExtraTouchArea) {
            extraAreaLeft = 2 * mHandleImageView.getMeasuredWidth() / 5;
            extraAreaTop = 2 * mHandleImageView.getMeasuredWidth() / 5;
            extraAreaRight = 2 * mHandleImageView.getMeasuredWidth() / 5;
            extraAreaBottom = 2 * mHandleImageView.getMeasuredWidth() / 5;
        }

        // The center comes from the target view's measured size, or from the clear circle's size
        // when that feature is present.
        int targetHalfWidth = mTargetCircle.getMeasuredWidth() / 2;
        int targetHalfHeight = mTargetCircle.getMeasuredHeight() / 2;
        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            targetHalfWidth = mClearTargetCircle.getMeasuredWidth() / 2;
            targetHalfHeight = mClearTargetCircle.getMeasuredHeight() / 2;
        }
        int handleHalfWidth = mHandleImageView.getMeasuredWidth() / 2;
        int handleHalfHeight = mHandleImageView.getMeasuredHeight() / 2;

        Rect rect = new Rect(
                targetHalfWidth - handleHalfWidth - mTouchAreaLeftExtra - extraAreaLeft
                        - boostHalfWidth,
                targetHalfHeight - handleHalfHeight - mTouchAreaTopExtra - extraAreaTop
                        - boostHalfHeight,
                targetHalfWidth + handleHalfWidth + mTouchAreaRightExtra + extraAreaRight
                        + boostHalfWidth,
                targetHalfHeight + handleHalfHeight + mTouchAreaBottomExtra + extraAreaBottom
                        + boostHalfHeight);
        return rect.contains((int) x, (int) y) && !isExceptionArea;
    }

    /**
     * True once the ratio reaches mReachedRatioForArrow, that is 0.2 or 0.3 of the radius.
     */
    public boolean needToHideArrow(float x, float y) {
        double ratio = getTargetProximityRatio(x, y);
        return (ratio >= mReachedRatioForArrow) ? true : false;
    }

    /**
     * True once the ratio reaches mReachedRatio, 0.999 unless setReachedRatio changed it.
     */
    public boolean isThresholdReached(float x, float y) {
        double ratio = getTargetProximityRatio(x, y);
        return (ratio >= mReachedRatio) ? true : false;
    }

    /**
     * Returns the Euclidean distance of (x, y) from the target center divided by half the target
     * width. For a 200 px target, a touch at (160,100) is 60 px away, giving 0.6.
     */
    public double getTargetProximityRatio(float x, float y) {
        int targetHalfWidth = mTargetCircle.getMeasuredWidth() / 2;
        int targetHalfHeight = mTargetCircle.getMeasuredHeight() / 2;
        int radius = (mTargetCircle.getMeasuredWidth() / 2);
        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            targetHalfWidth = mClearTargetCircle.getMeasuredWidth() / 2;
            targetHalfHeight = mClearTargetCircle.getMeasuredHeight() / 2;
            radius = (mClearTargetCircle.getMeasuredWidth() / 2);
        }

        double xSquare = StrictMath.pow(Math.abs(x - targetHalfWidth), 2);
        double ySquare = StrictMath.pow(Math.abs(y - targetHalfHeight), 2);
        double distance = StrictMath.sqrt(xSquare + ySquare);
        // A target measured at 0 px wide gives a radius of 0, so the result is Infinity, or NaN
        // when the distance is also 0.
        return distance / radius;
    }

    /**
     * One move while ACTIVE either triggers the handle or updates the parent ratio, the arrow
     * visibility and the moving circle, in that order.
     */
    public void processMoveEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        if (isThresholdReached(x, y)) {
            // A move reported by a different pointer than the one that pressed is logged and
            // ignored, even past the threshold.
            if (mActivePointerId != mCurrentPointerId) {
                log("mCurrentPointerId different from mActivePointerId ==> return");
            } else {
                processForOnTriggered();
            }
        } else {
            notifyTargetProximityRatio(x, y);
            if (needToHideArrow(x, y)) {
                hideArrowHandleInternal();
            }
            updateMovingCircle(x, y);
        }
    }

    /**
     * Grabs the handle: ACTIVE visuals, a 30 ms vibration through the parent, and the grabbed
     * state set to this handle's type.
     */
    public void processForActive() {
        setHandleState(HandleState.ACTIVE);
        mParent.vibrate(30L);
        mParent.setGrabbedState(mHandleType);
    }

    /**
     * Releases the handle: NORMAL visuals and the grabbed state reset to 0.
     */
    public void processForNormal() {
        setHandleState(HandleState.NORMAL);
        mParent.setGrabbedState(0);
    }

    /**
     * Completes the handle. It fills the target, tells the parent which handle fired, switches to
     * TRIGGERED, and clears the grabbed state 500 ms later. The easy-touch and accessibility paths
     * call it from any state, not only ACTIVE.
     */
    public void processForOnTriggered() {
        log("processForOnTriggered");

        // Fills the target completely: the inner radius becomes half the width, or the moving
        // circle returns to full scale.
        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            mClearTargetCircle.clearInnerCircle(mClearTargetCircle.getMeasuredWidth() / 2f);
        } else {
            mMovingCircle.setScaleX(1f);
            mMovingCircle.setScaleY(1f);
        }

        // The parent is told before the state switches, so while this call runs, mHandleState
        // still holds the earlier state.
        mParent.dispatchTriggerEvent(mHandleType);

        setHandleState(HandleState.TRIGGERED);

        // The delayed reset goes through mHandler, but removeArrowMsg does not cancel it, so it
        // still runs after the arrows are hidden.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mParent.setGrabbedState(0);
            }
        }, 500);
    }

    /**
     * Replaces the trigger threshold compared by isThresholdReached.
     */
    public void setReachedRatio(double value) {
        mReachedRatio = value;
    }

    public void setHandleImageResource(int resId) {
        mHandleImageView.setImageResource(resId);
    }

    public void setTabImageResource(int resId) {
        mTabCircle.setImageResource(resId);
    }

    /**
     * With the clear-circle feature, only the clear circle is changed. Otherwise the target and
     * moving circles both get the image.
     */
    public void setTargetImageResource(int resId) {
        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            mClearTargetCircle.setImageResource(resId);
        } else {
            mTargetCircle.setImageResource(resId);
            mMovingCircle.setImageResource(resId);
        }
    }

    /**
     * Releases drawables and tags and detaches the focus, click and accessibility listeners. After
     * this, the handle cannot be triggered through focus, click or the accessibility action.
     */
    public void clearDrawable() {
        if (mTabCircle != null) {
            mTabCircle.setTag(null);
            mTabCircle.setImageDrawable(null);
        }
        if (mHandleImageViewLayout != null) {
            mHandleImageViewLayout.setAccessibilityCallBack(null);
            mHandleImageViewLayout.setOnFocusChangeListener(null);
            mHandleImageViewLayout.setOnClickListener(null);
        }
        if (mTargetCircle != null) {
            mTargetCircle.setImageDrawable(null);
        }
        if (mHandleImageView != null) {
            mHandleImageView.setTag(null);
            mHandleImageView.setImageDrawable(null);
        }
        if (mArrow != null) {
            mArrow.setImageDrawable(null);
        }
        if (mMovingCircle != null) {
            mMovingCircle.setImageDrawable(null);
        }
        if (mArrowList != null) {
            mArrowList.setImageDrawable(null);
        }
        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            if (mClearTargetCircle != null) {
                mClearTargetCircle.setImageDrawable(null);
            }
        }
        clearRedialDrawable();
        clearInCallDrawable();
    }

    /**
     * Takes effect only in DEACTIVE. In any other state the call does nothing.
     */
    public void setAlphaForDeactive(float alpha) {
        if (mHandleState == HandleState.DEACTIVE) {
            setViewStatePostAnimation(mTabCircle, alpha);
            setViewStatePostAnimation(mHandleImageView, alpha);
        }
    }

    /**
     * Disabling stops both loops at their next tick. Enabling does not restart them; the next
     * NORMAL update does.
     */
    public void enableArrowAnimation(boolean enable) {
        log("enableArrowAnimation: enable = " + enable);
        mEnableArrowAnimation = enable;
    }

    public void setEasyTouchModeEnabled(boolean easyTouch) {
        mEasyTouchModeEnabled = easyTouch;
    }

    /**
     * The description goes to the handle image rather than to this view. Making the layout
     * clickable and focusable lets the focus and click listeners from init receive events.
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        mHandleImageView.setContentDescription(contentDescription);
        mHandleImageViewLayout.setClickable(true);
        mHandleImageViewLayout.setFocusable(true);
    }

    /**
     * Reads the static flag shared by every handle.
     */
    public static boolean getEasyTouchModeEnabled() {
        return mEasyTouchModeEnabled;
    }

    /**
     * Selects which extra arrow sets the replay loop animates, as described on the SVIEW/CLEAR
     * constants.
     */
    public void setWidgetTypeTag(String tag) {
        mTag = tag;
    }

    /**
     * Turning this on hides all arrows and stops their loops. Turning it off shows nothing until
     * the next updateHandle.
     */
    public void setUseExternalArrowImage(boolean useExternalArrowImage) {
        mUseExternalArrowImage = useExternalArrowImage;
        if (mUseExternalArrowImage) {
            if (mArrow != null) {
                mArrow.setVisibility(View.INVISIBLE);
            }
            if (mArrowContainer != null) {
                mArrowContainer.setVisibility(View.INVISIBLE);
            }
            if (mRedialArrowContainer != null) {
                mRedialArrowContainer.setVisibility(View.INVISIBLE);
            }
            if (mInCallArrowContainer != null) {
                mInCallArrowContainer.setVisibility(View.INVISIBLE);
            }
            removeArrowMsg();
        }
    }

    public void setIsMultiwindowChanged(boolean isMultiwindowChanged) {
        mIsMultiWindowChanged = isMultiwindowChanged;
    }

    /**
     * Plays one hint cycle of the main arrows: fade in, slide by the move distance, fade out. The
     * margin is set on every call, while the animator set is built once and then restarted.
     */
    private synchronized void animateForArrowContainer() {
        if (mArrowContainer == null) {
            return;
        }
        log("animateForArrowContainer..." + mHandleType);

        if (mArrowAnimatorSet != null && mArrowAnimatorSet.isRunning()) {
            mArrowAnimatorSet.end();
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mArrowContainer
                .getLayoutParams();
        int arrowMargin = (int) mContext.getResources().getDimension(
                R.dimen.incoming_call_arrow_margin);
        // Adds a fifth in multi-window mode. A 50 px margin becomes 60 px, using integer division.
        if (mIsMultiWindowChanged) {
            arrowMargin += arrowMargin / 5;
        }

        // Type 2 arrows sit against the left margin, while every other type uses the right margin.
        if (mHandleType == 2) {
            lp.leftMargin = arrowMargin;
        } else {
            lp.rightMargin = arrowMargin;
        }
        mArrowContainer.setLayoutParams(lp);
        mArrowList.setAlpha(1f);
        // The container starts transparent, and the first animator fades it in.
        mArrowContainer.setAlpha(0f);
        mArrowContainer.setVisibility(View.VISIBLE);
        if (mArrowAnimatorSet == null) {
            mArrowAnimatorSet = new AnimatorSet();

            float arrowDistance = mContext.getResources().getDimension(
                    R.dimen.incoming_call_arrow_move_distance);
            int alphaStart = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_alpha_animation_start_duration);
            int alphaEnd = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_alpha_animation_end_duration);
            int translateXDuration = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_animation);

            // All three animators are added with play().with(), so they start together and the
            // delays set the order. The fade-in runs over alphaStart, the slide starts after
            // alphaStart, and the fade-out starts at translateXDuration.
            ObjectAnimator alphaStartAnimator = ObjectAnimator.ofFloat(mArrowContainer,
                    View.ALPHA, 1f);
            ObjectAnimator alphaEndAnimator = ObjectAnimator.ofFloat(mArrowContainer,
                    View.ALPHA, 0f);
            alphaStartAnimator.setDuration(alphaStart);
            alphaEndAnimator.setDuration(alphaEnd).setStartDelay(translateXDuration);

            // Type 2 slides left (negative X), and every other type slides right.
            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(mArrowContainer,
                    View.TRANSLATION_X, (mHandleType == 2) ? -arrowDistance
                            : arrowDistance);
            translateXAnimator.setDuration(translateXDuration).setStartDelay(alphaStart);

            mArrowAnimatorSet.setInterpolator(new SmoothEaseOut());
            mArrowAnimatorSet.play(alphaStartAnimator).with(translateXAnimator)
                    .with(alphaEndAnimator);

            // Each end, including one forced by end() in removeArrowMsg, puts the arrows back at
            // their origin and fully transparent, ready for the next replay.
            mArrowAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    log("animateForArrowContainer..." + mHandleType + " onAnimationEnd");
                    mArrowContainer.setTranslationX(0f);
                    mArrowContainer.setAlpha(0f);
                    mArrowList.setAlpha(0f);
                }
            });
        }
        mArrowAnimatorSet.start();
    }

    /**
     * Redial variant of the main hint. It slides opposite to the main arrows: right for type 2,
     * left for other types.
     */
    private void animateForRedialArrowContainer() {
        initRedialArrow();
        if (mRedialArrowContainer == null) {
            return;
        }
        log("animateForRedialArrowContainer..." + mHandleType);

        if (mRedialArrowAnimatorSet != null && mRedialArrowAnimatorSet.isRunning()) {
            mRedialArrowAnimatorSet.end();
        }

        // Unlike the main container, this one starts fully opaque, so the fade-in has no visible
        // effect.
        mRedialArrowList.setAlpha(1f);
        mRedialArrowContainer.setVisibility(View.VISIBLE);
        mRedialArrowContainer.setAlpha(1f);
        if (mRedialArrowAnimatorSet == null) {
            mRedialArrowAnimatorSet = new AnimatorSet();

            float arrowDistance = mContext.getResources().getDimension(
                    R.dimen.incoming_call_arrow_move_distance);
            int alphaStart = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_alpha_animation_start_duration);
            int alphaEnd = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_alpha_animation_end_duration);
            int translateXDuration = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_animation);

            ObjectAnimator alphaStartAnimator = ObjectAnimator.ofFloat(mRedialArrowContainer,
                    View.ALPHA, 1f);
            ObjectAnimator alphaEndAnimator = ObjectAnimator.ofFloat(mRedialArrowContainer,
                    View.ALPHA, 0f);
            alphaStartAnimator.setDuration(alphaStart);
            alphaEndAnimator.setDuration(alphaEnd).setStartDelay(translateXDuration);

            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(mRedialArrowContainer,
                    View.TRANSLATION_X, (mHandleType != 2) ? -arrowDistance
                            : arrowDistance);
            translateXAnimator.setDuration(translateXDuration).setStartDelay(alphaStart);

            mRedialArrowAnimatorSet.setInterpolator(new SmoothEaseOut());
            mRedialArrowAnimatorSet.play(alphaStartAnimator).with(translateXAnimator)
                    .with(alphaEndAnimator);

            mRedialArrowAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    log("animateForRedialArrowContainer..." + mHandleType + " onAnimationEnd");
                    mRedialArrowContainer.setTranslationX(0f);
                    mRedialArrowContainer.setAlpha(0f);
                    mRedialArrowList.setAlpha(0f);
                }
            });
        }
        mRedialArrowAnimatorSet.start();
    }

    /**
     * Looks up the redial views on first use and shows them transparent with the current redial
     * drawable.
     */
    private void initRedialArrow() {
        if (mRedialArrowContainer == null) {
            mRedialArrowContainer = findViewById(R.id.redialArrowContainer);
            mRedialArrowList = (ImageView) findViewById(R.id.redialArrow1);
            mRedialArrowList.setImageResource(mRedialArrowRes);
            mRedialArrowList.setAlpha(0f);
        }
    }

    /**
     * In-call variant. It slides right for type 2 and left otherwise, and starts transparent like
     * the main arrows.
     */
    private void animateForInCallArrowContainer() {
        initInCallArrow();
        if (mInCallArrowContainer == null) {
            return;
        }
        log("animateForRedialArrowContainer..." + mHandleType);

        if (mInCallArrowAnimatorSet != null && mInCallArrowAnimatorSet.isRunning()) {
            mInCallArrowAnimatorSet.end();
        }

        mInCallArrowList.setAlpha(1f);
        mInCallArrowContainer.setVisibility(View.VISIBLE);
        mInCallArrowContainer.setAlpha(0f);
        if (mInCallArrowAnimatorSet == null) {
            mInCallArrowAnimatorSet = new AnimatorSet();

            float arrowDistance = mContext.getResources().getDimension(
                    R.dimen.incoming_call_arrow_move_distance);
            int alphaStart = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_alpha_animation_start_duration);
            int alphaEnd = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_alpha_animation_end_duration);
            int translateXDuration = mContext.getResources().getInteger(
                    R.integer.incoming_call_arrow_animation);

            ObjectAnimator alphaStartAnimator = ObjectAnimator.ofFloat(mInCallArrowContainer,
                    View.ALPHA, 1f);
            ObjectAnimator alphaEndAnimator = ObjectAnimator.ofFloat(mInCallArrowContainer,
                    View.ALPHA, 0f);
            alphaStartAnimator.setDuration(alphaStart);
            alphaEndAnimator.setDuration(alphaEnd).setStartDelay(translateXDuration);

            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(mInCallArrowContainer,
                    View.TRANSLATION_X, (mHandleType != 2) ? -arrowDistance
                            : arrowDistance);
            translateXAnimator.setDuration(translateXDuration).setStartDelay(alphaStart);

            mInCallArrowAnimatorSet.setInterpolator(new SmoothEaseOut());
            mInCallArrowAnimatorSet.play(alphaStartAnimator).with(translateXAnimator)
                    .with(alphaEndAnimator);

            mInCallArrowAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    log("animateForRedialArrowContainer..." + mHandleType + " onAnimationEnd");
                    mInCallArrowContainer.setTranslationX(0f);
                    mInCallArrowContainer.setAlpha(0f);
                    mInCallArrowList.setAlpha(0f);
                }
            });
        }
        mInCallArrowAnimatorSet.start();
    }

    /**
     * Type 2 handles already hold these views from init. The other types look them up here with
     * the in-call drawable at full alpha.
     */
    private void initInCallArrow() {
        if (mInCallArrowContainer == null) {
            mInCallArrowContainer = findViewById(R.id.inCallArrowContainer);
            mInCallArrowList = (ImageView) findViewById(R.id.inCallArrow1);
            mInCallArrowList.setImageResource(mInCallArrowRes);
            mInCallArrowList.setAlpha(1f);
        }
    }

    public void log(String msg) {
        Log.i(LOG_TAG, msg);
    }

    /**
     * Adds cross-fade animators to the caller's AnimatorSet.Builder so they play with its anchor.
     * The tab and accept icon fade out while the end-call background and icon fade in on the
     * tabCircleForAnim and handleImageViewForAnim views. It sets mIsAnswerAnimating, which
     * resetConversionAnimator later clears.
     */
    public void animateTabCircleForAnswer(AnimatorSet.Builder builder) {
        mTabCircleForAnim = (ImageView) findViewById(R.id.tabCircleForAnim);
        mHandleImageViewForAnim = (ImageView) findViewById(R.id.handleImageViewForAnim);

        // If the layout lacks the animation views, nothing changes and the flag stays clear.
        if (mTabCircleForAnim == null || mHandleImageViewForAnim == null)
            return;

        // The flag is set before the arrows are hidden, so later updateHandle calls hide every
        // arrow instead of showing one.
        mIsAnswerAnimating = true;
        hideArrowHandleInternal();

        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            if (mClearTargetCircle != null) {
                mClearTargetCircle.clearAnimation();
                mClearTargetCircle.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mTargetCircle != null) {
                mTargetCircle.clearAnimation();
                mTargetCircle.setVisibility(View.INVISIBLE);
            }
            if (mMovingCircle != null) {
                mMovingCircle.setVisibility(View.INVISIBLE);
            }
        }

        // The circle fades use the colour duration, while both icon fades use the alpha duration.
        // The incoming icon appears after its start delay.
        int halfDuration = getResources().getInteger(R.integer.answer_incoming_handle_color_duration);
        int duration = getResources().getInteger(R.integer.answer_incoming_handle_alpha_duration);

        if (mTabCircle != null) {
            assignAlphaAnimation(builder, mTabCircle, halfDuration, 0, 0f, new EmphasizedEaseIn());
        }
        if (mHandleImageView != null) {
            assignAlphaAnimation(builder, mHandleImageView, duration, 0, 0f, new SoftEaseInOut());
        }

        mTabCircleForAnim.setImageResource(R.drawable.sec_endcall_button_background);

        // Both overlay views are sized to the tab circle and centered, so they draw over the tab
        // circle and handle icon.
        int masterCircleSize = (int) getResources().getDimension(R.dimen.incoming_call_tab_circle_size);
        mTabCircleForAnim.setAlpha(0f);
        mTabCircleForAnim.setVisibility(View.VISIBLE);
        mTabCircleForAnim.getLayoutParams().width = masterCircleSize;
        mTabCircleForAnim.getLayoutParams().height = masterCircleSize;
        mTabCircleForAnim.setScaleType(ImageView.ScaleType.CENTER);
        assignAlphaAnimation(builder, mTabCircleForAnim, halfDuration, 0, 1f, new EmphasizedEaseIn());

        // The VoWiFi end-call icon appears only with the feature and an ePDG call, and the second
        // feature picks its variant.
        if (InCallUIFeature.hasFeature("show_vowifi_endcall_button") && CallTypeUtils.isEpdgCall()) {
            int res = R.drawable.sec_voicecall_button_endcall_vowifi_icon_att;
            if (InCallUIFeature.hasFeature("spr_vowifi_ui")) {
                res = R.drawable.sec_voicecall_button_endcall_vowifi_icon_spr;
            }
            mHandleImageViewForAnim.setImageResource(res);
        } else {
            mHandleImageViewForAnim.setImageResource(R.drawable.sec_voicecall_button_endcall_icon);
        }
        mHandleImageViewForAnim.setAlpha(0f);
        mHandleImageViewForAnim.setVisibility(View.VISIBLE);
        mHandleImageViewForAnim.getLayoutParams().width = masterCircleSize;
        mHandleImageViewForAnim.getLayoutParams().height = masterCircleSize;
        mHandleImageViewForAnim.setScaleType(ImageView.ScaleType.CENTER);
        int handleImageBtnDelay = getResources().getInteger(R.integer.answer_incoming_handle_alpha_start_delay_duration);
        assignAlphaAnimation(builder, mHandleImageViewForAnim, duration, handleImageBtnDelay, 1f, new SoftEaseInOut());
    }

    /**
     * Adds one alpha animator to the builder and stores it in the view's tag. If the tag already
     * holds a running animator, the call does nothing, so repeated calls never stack fades on the
     * same view.
     */
    private void assignAlphaAnimation(AnimatorSet.Builder builder, View targetView, int duration,
            int delay, float alpha, Interpolator interpolator) {
        if (builder == null || targetView == null) {
            return;
        }

        if (targetView.getTag() != null && targetView.getTag() instanceof Animator) {
            Animator anim = (Animator) targetView.getTag();
            if (anim != null && anim.isRunning()) {
                return;
            }
        }
        ObjectAnimator opendAnimator = ObjectAnimator.ofFloat(targetView, View.ALPHA, alpha);
        opendAnimator.setInterpolator(interpolator);
        opendAnimator.setDuration(duration).setStartDelay(delay);
        // The tag is how setViewStatePostAnimation later finds and ends this animator.
        targetView.setTag(opendAnimator);
        builder.with(opendAnimator);
    }

    /**
     * Grows the target from 0.3 to the given sweep scale while fading it in, over 300 ms. Nothing
     * happens during the answer animation.
     */
    private void showTarget(float scale) {
        if (!mIsAnswerAnimating) {
            AnimationSet animSet = new AnimationSet(true);
            float pivot = mTargetCircle.getWidth() / 2f;
            if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                pivot = mClearTargetCircle.getWidth() / 2f;
            }
            animSet.addAnimation(new ScaleAnimation(0.3f, scale, 0.3f, scale, pivot, pivot));
            animSet.addAnimation(new AlphaAnimation(0f, 1f));
            animSet.setDuration(MAKE_TARGET_DURATION);
            animSet.setInterpolator(AnimationUtils.loadInterpolator(mContext,
                    android.R.anim.decelerate_interpolator));
            animSet.setFillAfter(true);

            if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
                mClearTargetCircle.startAnimation(animSet);
                mClearTargetCircle.setAlpha(97);
                mClearTargetCircle.setVisibility(View.VISIBLE);
            } else {
                mTargetCircle.startAnimation(animSet);
                mTargetCircle.setAlpha(97);
                mTargetCircle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Undoes the answer cross-fade: clears the flag, hides the target circles, restores the tab
     * and icon to full opacity, and hides the overlay views. The handle state and arrows stay as
     * they are until the next updateHandle.
     */
    public void resetConversionAnimator() {
        mIsAnswerAnimating = false;
        if (mArrow != null) {
            mArrow.setVisibility(View.VISIBLE);
        }

        if (InCallUIFeature.hasFeature("support_clear_inner_circle_widget")) {
            if (mClearTargetCircle != null) {
                mClearTargetCircle.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mTargetCircle != null) {
                mTargetCircle.setVisibility(View.INVISIBLE);
            }
            if (mMovingCircle != null) {
                mMovingCircle.setVisibility(View.INVISIBLE);
            }
        }

        // Ending the stored animators first keeps a running fade from overwriting the alpha set
        // here.
        if (mTabCircle != null) {
            setViewStatePostAnimation(mTabCircle, 1f);
            mTabCircle.setVisibility(View.VISIBLE);
        }
        if (mHandleImageView != null) {
            setViewStatePostAnimation(mHandleImageView, 1f);
            mHandleImageView.setVisibility(View.VISIBLE);
        }
        // Overlay views go back to transparent and GONE, so they take no space until the next
        // answer animation makes them visible.
        if (mTabCircleForAnim != null) {
            setViewStatePostAnimation(mTabCircleForAnim, 0f);
            mTabCircleForAnim.setVisibility(View.GONE);
        }
        if (mHandleImageViewForAnim != null) {
            setViewStatePostAnimation(mHandleImageViewForAnim, 0f);
            mHandleImageViewForAnim.setVisibility(View.GONE);
        }
    }
}
