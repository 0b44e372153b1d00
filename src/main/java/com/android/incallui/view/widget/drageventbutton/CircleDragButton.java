/*
 * Builds a drag-to-activate circular button: a target circle image centred behind a tab container
 * that holds the icon and, when a ripple drawable is set, a bounce ripple. Touches are measured as
 * distance from the layout centre. A press on the tab activates the button, dragging scales the
 * target circle and reports progress to listeners, and reaching the target circle's edge completes
 * the action with a vibration, listener callbacks and the action listener. Key presses, easy-mode
 * clicks and rotary ratio animations drive the same handlers, and all of them share
 * mDragEventState. As a DragEventListener the button also reacts to other buttons' drags by
 * dimming and blocking its own input.
 */
package com.android.incallui.view.widget.drageventbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.util.AnswerUtil;
import com.android.incallui.view.util.SingleClickListener;
import com.android.incallui.view.widget.drageventbutton.effectview.BounceImageView;
import com.android.incallui.view.widget.drageventbutton.effectview.ClearInnerCircleImageView;
import com.android.incallui.viewimpl.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CircleDragButton extends ConstraintLayout implements DragEventButton,
        DragEventListener<DragEventButton>, View.OnFocusChangeListener, View.OnKeyListener {

    private static final String TAG = "CircleDragButton";
    /**
     * When true, a new down event while a drag is already active cancels that drag instead of
     * starting another.
     */
    private static final boolean MULTI_TOUCH_BLOCKED = true;
    private String mTag = ""; // updated when the button ids are set
    private DragEventButtonIds mDragEventButtonIds = DragEventButtonIds.INVALID;

    /**
     * The touch-down hit area extends past the tab radius by this fraction; for example, a radius
     * of 50 accepts touches up to 70 from the centre.
     */
    private static final float EXTRA_TAB_AREA_RATIO = 0.4f;

    private FrameLayout mTabContainer;
    private ImageView mTabCircleIv;
    private BounceImageView mBounceTabCircleIv;

    private ClearInnerCircleImageView mTargetCircleIv;

    /**
     * Moves from IDLE to ACTIVATED on down, then ACTIVATING on move, then TARGETED on completion
     * or DEACTIVATING on release; only onClear sets it back to IDLE.
     */
    @Drag private int mDragEventState = Drag.IDLE;
    /**
     * Both radii are cached on each touch down and reused by moves and the rotary animations; they
     * stay 0 until the first down.
     */
    private float mTabCircleRadius;
    private float mTargetCircleRadius;
    private ObjectAnimator mFadeAnimator;

    private DragEventButtonActionListener<DragEventButton> mDragEventButtonActionListener;

    /**
     * Copy-on-write lets a listener add or remove listeners while a forEach dispatch is running
     * without a ConcurrentModificationException.
     */
    private final List<DragEventListener<DragEventButton>> mDragEventListenerList =
            new CopyOnWriteArrayList<>();

    /**
     * Set while a different button is being dragged; it blocks touches and rotary ratio changes on
     * this one.
     */
    private boolean mIsOtherButtonActivated;
    private boolean mIsEasyInteractionMode;
    private TargetRatio mTargetRatio = TargetRatio.IDLE;
    private AnimatorSet mRotaryAnimators;

    public CircleDragButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleDragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleDragButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public DragEventButtonIds getDragEventButtonIds() {
        return mDragEventButtonIds;
    }

    @Override
    public void setDragEventButtonIds(DragEventButtonIds dragEventButtonIds) {
        mDragEventButtonIds = dragEventButtonIds;
        // Adding the id name and hash to the log tag lets log lines from several buttons be told
        // apart.
        mTag = TAG + "_" + dragEventButtonIds.name() + "_" + Logger.hashCode(this);
    }

    public void setContentDescription(int resId) {
        if (mTabCircleIv == null) {
            return;
        }
        // The description goes on the focusable tab icon rather than on this layout, so focus
        // navigation announces it.
        mTabCircleIv.setContentDescription(getResources().getString(resId));
    }

    private void init(Context context, AttributeSet attrs) {
        // Lets children draw outside this layout's bounds.
        setClipChildren(false);
        mDragEventState = Drag.IDLE;

        Drawable targetCircleDrawable = null;
        Drawable tabCircleIconDrawable = null;
        Drawable tabCircleBgDrawable = null;
        Drawable tabCircleRippleDrawable = null;
        int tabCircleIconColor = 0;
        float bounceAlphaMax = 0;

        // Without attributes all drawables stay null and the colour and alpha stay 0.
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleDragButton);
            targetCircleDrawable = typedArray.getDrawable(
                    R.styleable.CircleDragButton_targetCircleImage);
            tabCircleIconDrawable = typedArray.getDrawable(
                    R.styleable.CircleDragButton_tabCircleIconImage);
            tabCircleBgDrawable = typedArray.getDrawable(
                    R.styleable.CircleDragButton_tabCircleBackgroundImage);
            tabCircleRippleDrawable = typedArray.getDrawable(
                    R.styleable.CircleDragButton_tabCircleRippleImage);
            tabCircleIconColor = typedArray.getColor(
                    R.styleable.CircleDragButton_tabCircleIconColor, 0);
            bounceAlphaMax = typedArray.getFloat(
                    R.styleable.CircleDragButton_tabCircleBounceAlpha, 0);
            // The TypedArray must be recycled after its values are read.
            typedArray.recycle();
        }

        mTargetCircleIv = createTargetCircle(context, targetCircleDrawable);
        // ConstraintSet connects views by id, so each child needs a generated id before
        // setConstraintAsParentCenter runs.
        mTargetCircleIv.setId(View.generateViewId());
        addView(mTargetCircleIv);
        setConstraintAsParentCenter(mTargetCircleIv);

        mTabCircleIv = createTabCircleBgView(context, tabCircleIconDrawable,
                tabCircleBgDrawable, tabCircleIconColor);
        mBounceTabCircleIv = createBounceImageView(context, tabCircleRippleDrawable,
                bounceAlphaMax);

        mTabContainer = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        // The ripple view exists only when a ripple drawable was given; it is added before the
        // icon so it draws behind it.
        if (mBounceTabCircleIv != null) {
            mTabContainer.addView(mBounceTabCircleIv, lp);
        }
        mTabContainer.addView(mTabCircleIv, lp);
        mTabContainer.setId(View.generateViewId());
        // The tab container is added after the target circle, so it draws on top of it.
        addView(mTabContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setConstraintAsParentCenter(mTabContainer);
    }

    private BounceImageView createBounceImageView(Context context, Drawable drawable,
            float bounceAlphaMax) {
        // A null return means no ripple, which is why every bounce helper checks for null.
        if (drawable == null) {
            return null;
        }
        BounceImageView bounceImageView = new BounceImageView(context);
        bounceImageView.setAlphaMax(bounceAlphaMax);
        bounceImageView.setImageDrawable(drawable);
        bounceImageView.setId(View.generateViewId());
        bounceImageView.init();
        return bounceImageView;
    }

    private ImageView createTabCircleBgView(Context context, Drawable drawable, Drawable bgDrawable,
            int iconColor) {
        ImageView view = new ImageView(context);
        view.setColorFilter(iconColor);
        view.setBackground(bgDrawable);
        view.setImageDrawable(drawable);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setId(View.generateViewId());
        // Focus and key listeners make the icon reachable by keyboard; focus grows the target
        // circle instead of showing the default highlight.
        view.setFocusable(true);
        view.setDefaultFocusHighlightEnabled(false);
        view.setOnFocusChangeListener(this);
        view.setOnKeyListener(this);
        return view;
    }

    private ClearInnerCircleImageView createTargetCircle(Context context,
            Drawable drawable) {
        ClearInnerCircleImageView targetCircleImageView = new ClearInnerCircleImageView(context);
        targetCircleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        targetCircleImageView.setImageDrawable(drawable);
        return targetCircleImageView;
    }

    public void setTabCircleIconRes(int resId) {
        if (mTabCircleIv != null) {
            mTabCircleIv.setImageResource(resId);
        }
    }

    private void setConstraintAsParentCenter(View view) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning keeps the constraints already applied to earlier children; joining all four
        // sides to the parent centres the view.
        constraintSet.clone(this);

        int parentId = ConstraintSet.PARENT_ID;
        constraintSet.connect(view.getId(), ConstraintSet.START, parentId, ConstraintSet.START, 0);
        constraintSet.connect(view.getId(), ConstraintSet.END, parentId, ConstraintSet.END, 0);
        constraintSet.connect(view.getId(), ConstraintSet.TOP, parentId, ConstraintSet.TOP, 0);
        constraintSet.connect(view.getId(), ConstraintSet.BOTTOM, parentId, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The ripple follows the button's own visibility.
        if (visibility == VISIBLE) {
            showBounceTabCircle();
        } else {
            hideBounceTabCircle();
        }
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        if (view == mTabCircleIv) {
            Logger.dbg(mTag, "onFocusChange - " + focused);
            // Gaining focus grows the target circle (no shrink), and losing focus shrinks it.
            startTargetCircleAnimation(!focused);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (view == mTabCircleIv && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Centre, Enter or Space completes the action at once, unless it is already TARGETED,
            // so a repeated key press does not fire it twice. Only these keys are consumed.
            boolean dragCompleteByKey = (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE) &&
                    mDragEventState != Drag.TARGETED;
            if (dragCompleteByKey) {
                handleOverDragged();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.dbg(mTag, "onInterceptTouchEvent");

        // Returning true sends every touch to this layout's onTouchEvent instead of to the
        // children. Easy mode returns false so the tab icon can receive its click.
        if (mIsEasyInteractionMode) {
            Logger.dbg(mTag, "onInterceptTouchEvent - mIsEasyInteractionMode is true");
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            Logger.dbg(mTag, "onTouchEvent - ignore, disabled button");
            return false;
        }
        if (mIsOtherButtonActivated) {
            Logger.dbg(mTag, "onTouchEvent - ignore, Other button is Activated");
            return false;
        }

        if (mIsEasyInteractionMode) {
            Logger.dbg(mTag, "onTouchEvent - ignore, Easy interaction mode is Activated");
            return false;
        }

        Logger.dbg(mTag, "onTouchEvent - getAction : " + event.getAction());

        // The distance is computed once and passed to whichever handler the action selects.
        float distance = getTouchDistanceFromCenter(event);

        // A second finger or down event during an active drag releases the drag and is not
        // consumed.
        if (MULTI_TOUCH_BLOCKED && (mDragEventState == Drag.ACTIVATED ||
                mDragEventState == Drag.ACTIVATING) && isActionDownEvent(event)) {
            Logger.d(mTag, "onTouchEvent - Multi touch is not supported");
            handleDeactivation();
            return false;
        }

        // Only the result for the down event decides whether this view keeps receiving the rest of
        // the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                return handleTouchDown(distance);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                return handleTouchMove(distance);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                return handleTouchUp();
            default:
                return false;
        }
    }

    /**
     * Accepts the touch only inside the tab radius plus 40%; for example, a 100×100 container
     * gives radius 50, so a down at distance 70 is accepted and one at 71 is rejected. On success
     * it grows the target circle, hides the ripple and tells listeners about the down.
     */
    private boolean handleTouchDown(float distance) {
        mTabCircleRadius = getTabCircleRadius();
        mTargetCircleRadius = getTargetCircleRadius();

        if (mTabCircleRadius + (mTabCircleRadius * EXTRA_TAB_AREA_RATIO) < distance) {
            return false;
        }
        mDragEventState = Drag.ACTIVATED;
        startTargetCircleAnimation(false);
        hideBounceTabCircle();
        mDragEventListenerList.forEach(listener -> listener.onActionDown(this));
        return true;
    }

    /**
     * Ignored unless a drag is active. Progress is distance over the target radius, capped at 1.
     * For example, with tab radius 50 and target radius 150, distance 100 gives 0.667 for the
     * circle and a corrected (100-50)/(150-50)=0.5 for listeners. Distance 150 completes the
     * action.
     */
    private boolean handleTouchMove(float distance) {
        if (mDragEventState == Drag.TARGETED) {
            Logger.dbg(mTag, "onTouchEvent - DragEventState is already targeted");
            return false;
        } else if (mDragEventState != Drag.ACTIVATED && mDragEventState != Drag.ACTIVATING) {
            Logger.dbg(mTag, "onTouchEvent - DragEventState is not activated");
            return false;
        }
        float progressRatio = Math.min(1, (distance / mTargetCircleRadius));
        if (progressRatio >= 1) {
            Logger.dbg(mTag, "onTouchEvent - DragEventState is targeted");
            handleOverDragged();
            return true;
        }
        Logger.dbg(mTag, "onTouchEvent - progressRatio : " + progressRatio);
        updateTargetCircleDragRatio(progressRatio);
        // Listeners only hear progress once the finger has left the tab, so the corrected ratio
        // starts at 0 at the tab edge.
        if (distance > mTabCircleRadius) {
            float correctedProgressRatio = Math.min(1,
                    (distance - mTabCircleRadius) / (mTargetCircleRadius - mTabCircleRadius));
            Logger.dbg(mTag,
                    "onTouchEvent - correctedProgressRatio : " + correctedProgressRatio);
            mDragEventListenerList.forEach(l -> l.onDragging(this, correctedProgressRatio));
        }
        hideBounceTabCircle();
        mDragEventState = Drag.ACTIVATING;
        // Returning false here does not stop later moves, because only the down result governs the
        // gesture stream.
        return false;
    }

    /**
     * Runs only for an active drag. After TARGETED the up is ignored and the state stays TARGETED
     * until onClear.
     */
    private boolean handleTouchUp() {
        if (mDragEventState == Drag.ACTIVATED || mDragEventState == Drag.ACTIVATING) {
            Logger.dbg(mTag, "onTouchEvent - deactivating");
            mDragEventState = Drag.DEACTIVATING;
            updateTargetCircleDragRatio(0);
            startTargetCircleAnimation(true);
            showBounceTabCircle();
            mDragEventListenerList.forEach(listener -> listener.onActionUp(this));
            return true;
        }
        return false;
    }

    private float getTouchDistanceFromCenter(MotionEvent event) {
        // Uses view-local coordinates; for example, a touch at (130, 100) in a 200×200 layout is
        // 30 from the centre.
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float distance = (float) Math.sqrt(Math.pow((event.getX() - centerX), 2) +
                (Math.pow((event.getY() - centerY), 2)));
        return distance;
    }

    private boolean isActionDownEvent(MotionEvent event) {
        // The masked action strips the pointer-index bits so that a secondary pointer's down is
        // still recognised.
        final int action = event.getActionMasked();
        return (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_DOWN ||
                action == MotionEvent.ACTION_HOVER_ENTER);
    }

    /**
     * Does the same reset as handleTouchUp, but without the state check, so it can cancel a drag
     * from any state.
     */
    private void handleDeactivation() {
        Logger.d(mTag, "handleDeactivation");
        mDragEventState = Drag.DEACTIVATING;
        updateTargetCircleDragRatio(0);
        startTargetCircleAnimation(true);
        showBounceTabCircle();
        mDragEventListenerList.forEach(listener -> listener.onActionUp(this));
    }

    /**
     * TARGETED blocks further moves, key completion and touch-up. Drag listeners are told before
     * the action listener's click.
     */
    private void handleOverDragged() {
        Logger.dbg(mTag, "handleOverDragged");
        mDragEventState = Drag.TARGETED;
        clearTargetCircle();

        vibrate();
        mDragEventListenerList.forEach(listener -> listener.onOverDragged(this));

        if (mDragEventButtonActionListener != null) {
            mDragEventButtonActionListener.onDragEventButtonClicked(this);
        }
    }

    private void vibrate() {
        AnswerUtil.vibrate(getContext());
    }

    @Override
    public void addDragEventListener(DragEventListener<DragEventButton> listener) {
        mDragEventListenerList.add(listener);
    }

    @Override
    public void removeDragEventListener(DragEventListener<DragEventButton> listener) {
        mDragEventListenerList.remove(listener);
    }

    @Override
    public void setDragEventButtonActionListener(
            DragEventButtonActionListener<DragEventButton> listener) {
        mDragEventButtonActionListener = listener;
    }

    /**
     * A press on another button dims this one to half alpha, drops focus from its icon, hides its
     * ripple and blocks its own touches. Events about this button itself are ignored.
     */
    @Override
    public void onActionDown(DragEventButton currentButton) {
        if (equals(currentButton)) {
            return;
        }
        mIsOtherButtonActivated = true;
        startFadeAnimation(false);
        clearTabCircleFocus();
        hideBounceTabCircle();
    }

    @Override
    public void onDragging(DragEventButton currentButton, float progressRatio) {
        if (equals(currentButton)) {
            return;
        }
        // Alpha falls from 0.5 at progress 0 to 0 at progress 1; for example, 0.4 gives 0.3. Any
        // running fade is ended first so it cannot overwrite the value.
        float updatedAlpha = (1 - progressRatio) * 0.5f;
        if (updatedAlpha <= 0.5f) {
            endFadeAnimation();
            setTabContainerAlpha(updatedAlpha);
        }
        hideBounceTabCircle();
    }

    private void setTabContainerAlpha(float alpha) {
        if (mTabContainer != null) {
            mTabContainer.setAlpha(alpha);
        }
    }

    @Override
    public void onOverDragged(DragEventButton currentButton) {
        if (equals(currentButton)) {
            return;
        }
        // When another button completes, this one is hidden entirely and unblocked.
        mIsOtherButtonActivated = false;
        setTabContainerAlpha(0f);
        hideBounceTabCircle();
    }

    @Override
    public void onActionUp(DragEventButton currentButton) {
        if (equals(currentButton)) {
            return;
        }
        // When another button is released, this one fades back to full alpha over 300 ms and shows
        // its ripple again.
        mIsOtherButtonActivated = false;
        startFadeAnimation(true);
        showBounceTabCircle();
    }

    @Override
    public void onClear() {
        clearTargetCircle();
        setTabContainerAlpha(1.0f);
        mDragEventState = Drag.IDLE;
        clearBounceTabCircle();
    }

    private void clearBounceTabCircle() {
        if (mBounceTabCircleIv != null) {
            mBounceTabCircleIv.onClear();
        }
    }

    private void startFadeAnimation(boolean fadeIn) {
        // Ending the previous fade jumps it to its final value, so two animators never fight over
        // alpha; fading out stops at 0.5.
        endFadeAnimation();
        mFadeAnimator = ObjectAnimator.ofFloat(mTabContainer, FrameLayout.ALPHA,
                fadeIn ? 1.0f : 0.5f);
        mFadeAnimator.setDuration(300);
        mFadeAnimator.start();
    }

    private void endFadeAnimation() {
        if (mFadeAnimator != null && mFadeAnimator.isRunning()) {
            mFadeAnimator.end();
        }
    }

    /**
     * In easy mode the drag logic ignores touches and intercept returns false, so a click on the
     * tab icon completes the action directly.
     */
    public void setEasyInteractionMode(boolean easyInteractionMode) {
        mIsEasyInteractionMode = easyInteractionMode;
        Logger.dbg(mTag, "setEasyInteractionMode - " + mIsEasyInteractionMode);

        if (mTabCircleIv == null) {
            return;
        }

        if (mIsEasyInteractionMode) {
            mTabCircleIv.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Logger.dbg(mTag, "setEasyInteractionMode - mTabCircleIv is clicked");
                    CircleDragButton.this.handleOverDragged();
                }
            });
        } else {
            mTabCircleIv.setOnClickListener(null);
        }
    }

    private void startTargetCircleAnimation(boolean haveToShrink) {
        if (mTargetCircleIv != null) {
            mTargetCircleIv.startScaleAnimation(haveToShrink);
        }
    }

    private void updateTargetCircleDragRatio(float dragRatio) {
        if (mTargetCircleIv != null) {
            mTargetCircleIv.setDragRatio(dragRatio);
        }
    }

    private void clearTargetCircle() {
        if (mTargetCircleIv != null) {
            mTargetCircleIv.clear();
        }
    }

    private void showBounceTabCircle() {
        if (mBounceTabCircleIv != null) {
            mBounceTabCircleIv.setVisibility(VISIBLE);
        }
    }

    private void hideBounceTabCircle() {
        if (mBounceTabCircleIv != null) {
            mBounceTabCircleIv.setVisibility(INVISIBLE);
            mBounceTabCircleIv.stopBounceAnimation();
        }
    }

    public void startBounceAnimation() {
        if (mBounceTabCircleIv != null) {
            mBounceTabCircleIv.startBounceAnimation();
        }
    }

    private void clearTabCircleFocus() {
        // findFocus looks for the focused view within the tab icon's own hierarchy, so focus
        // elsewhere on screen is left alone.
        View focusedView = (mTabCircleIv != null) ? mTabCircleIv.findFocus() : null;
        if (focusedView != null) {
            Logger.dbg(mTag, "clearTabCircleFocus");
            focusedView.clearFocus();
        }
    }

    /**
     * Half the larger side, so a 120×100 container gives 60; it is 0 before layout.
     */
    private float getTabCircleRadius() {
        return (mTabContainer != null) ?
                Math.max(mTabContainer.getWidth(), mTabContainer.getHeight()) / 2f : 0;
    }

    private float getTargetCircleRadius() {
        return (mTargetCircleIv != null) ?
                Math.max(mTargetCircleIv.getWidth(), mTargetCircleIv.getHeight()) / 2f : 0;
    }

    /**
     * Steps the rotary ratio IDLE→FOCUS→ACTIVATED; ignored while another button is active.
     */
    public void increaseTargetRatio() {
        if (mIsOtherButtonActivated) {
            return;
        }
        setTargetRatio(mTargetRatio.getNextRatio());
    }

    public void decreaseTargetRatio() {
        if (mIsOtherButtonActivated) {
            return;
        }
        setTargetRatio(mTargetRatio.getPrevRatio());
    }

    /**
     * Setting the same ratio again, such as increasing while at ACTIVATED, does nothing. IDLE
     * stops the rotary drag, and any other ratio restarts it.
     */
    private void setTargetRatio(TargetRatio targetRatio) {
        Logger.dbg(mTag, "setTargetRatio:" + targetRatio);
        if (mTargetRatio == targetRatio) {
            return;
        }

        mTargetRatio = targetRatio;
        if (mTargetRatio == TargetRatio.IDLE) {
            clearRotaryAnimation();
        } else {
            startRotaryAnimation();
        }
    }

    private void clearRotaryAnimation() {
        Logger.dbg(TAG, "clearRotaryAnimation");
        // Cancelling first makes the exit animator skip its own touch-up, so the release below
        // runs only once.
        if (mRotaryAnimators != null && mRotaryAnimators.isRunning()) {
            mRotaryAnimators.cancel();
        }
        handleTouchUp();
        mTargetRatio = TargetRatio.IDLE;
    }

    /**
     * Entry (300 ms) and exit (600 ms delay, then 300 ms) start together, so the circle moves to
     * the target ratio, holds until 600 ms, then returns to 0 by 900 ms. Each call builds new
     * animators.
     */
    private void startRotaryAnimation() {
        Logger.dbg(TAG, "startRotaryAnimation");
        if (mRotaryAnimators != null && mRotaryAnimators.isRunning()) {
            mRotaryAnimators.cancel();
        }

        ValueAnimator entryAnimator = createRotaryEntryAnimation();
        ValueAnimator exitAnimator = createRotaryExitAnimation();

        mRotaryAnimators = new AnimatorSet();
        mRotaryAnimators.playTogether(entryAnimator, exitAnimator);
        mRotaryAnimators.start();
    }

    /**
     * Animates from the circle's current scale ratio to the ratio's value. Each frame becomes a
     * simulated move at distance targetRadius × value; ACTIVATED (1) reaches the target radius and
     * completes the action, while FOCUS (0) stays at the centre.
     */
    private ValueAnimator createRotaryEntryAnimation() {
        final int ENTRY_ANIMATION_DURATION = 300;

        final ValueAnimator valueAnimator = new ValueAnimator();
        float startValue = (mTargetCircleIv != null) ? mTargetCircleIv.getScaleRatio() : 0f;
        float endValue = mTargetRatio.getValue();
        valueAnimator.setFloatValues(startValue, endValue);
        valueAnimator.setDuration(ENTRY_ANIMATION_DURATION);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.dbg(mTag, "RotaryEntryAnimation - onAnimationStart");
                if (mDragEventState != Drag.ACTIVATED && mDragEventState != Drag.ACTIVATING) {
                    // A simulated down at distance 0 always passes the hit-area check and caches
                    // the radii that the update listener needs.
                    handleTouchDown(0);
                }
            }
        });
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float correctedDistance = mTargetCircleRadius * value;
            handleTouchMove(correctedDistance);
        });
        return valueAnimator;
    }

    private ValueAnimator createRotaryExitAnimation() {
        final int EXIT_ANIMATION_DELAY = 600;
        final int EXIT_ANIMATION_DURATION = 300;

        // After the delay it drives the simulated distance back to 0. A natural end releases the
        // drag and resets the ratio to IDLE, so the next increase starts from FOCUS.
        final ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(mTargetRatio.getValue(), 0f);
        valueAnimator.setDuration(EXIT_ANIMATION_DURATION);
        valueAnimator.setStartDelay(EXIT_ANIMATION_DELAY);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after a cancel too, so this flag keeps a cancelled
            // exit from releasing the drag.
            boolean mIsCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.dbg(mTag, "RotaryExitAnimation - onAnimationCancel");
                mIsCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.dbg(mTag, "RotaryExitAnimation - onAnimationEnd");
                if (!mIsCanceled) {
                    handleTouchUp();
                    mTargetRatio = TargetRatio.IDLE;
                }
            }
        });
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float correctedDistance = mTargetCircleRadius * value;
            handleTouchMove(correctedDistance);
        });
        return valueAnimator;
    }

    /**
     * Values are fractions of the target radius fed to the rotary animators; IDLE's -1 marks that
     * no rotary drag is running and is never animated to.
     */
    private enum TargetRatio {
        IDLE(-1f), FOCUS(0f), ACTIVATED(1f);

        private final float mRatio;

        TargetRatio(float value) {
            mRatio = value;
        }

        /**
         * IDLE→FOCUS, FOCUS→ACTIVATED, ACTIVATED stays ACTIVATED; getPrevRatio mirrors this, and
         * IDLE stays IDLE.
         */
        public TargetRatio getNextRatio() {
            return (this == IDLE) ? FOCUS : ACTIVATED;
        }

        public TargetRatio getPrevRatio() {
            return (this == ACTIVATED) ? FOCUS : IDLE;
        }

        public float getValue() {
            return mRatio;
        }
    }
}
