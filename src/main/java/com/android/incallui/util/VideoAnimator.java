/*
 * Places one target view at the size and position given by a VideoTemplate, either at once through
 * change or over time through fadeIn and move, and offers static helpers that animate other views
 * on their own. The instance methods share two fields: mAnimatorSet, the running animation, and
 * mRequested, the last template asked for. A request equal to mRequested is ignored while a set
 * runs; any other request ends the running set first. fadeIn and move call change first to commit
 * the final layout, then animate the view's look from the start state to it. After destroy, only
 * end and isRunning check for the cleared set.
 */
package com.android.incallui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.android.incallui.Log;

////////////////////////////////////////////////////////////////////////////////////////////////////
// VideoAnimator - Supports video related animations
////////////////////////////////////////////////////////////////////////////////////////////////////
public class VideoAnimator {
    private static final String TAG = "VideoAnimator";

    public static final int DURATION_NONE = 0;
    public static final int DURATION_100MS = 200;
    public static final int DURATION_200MS = 200;
    public static final int DURATION_250MS = 250;
    public static final int DURATION_300MS = 300;
    public static final int DURATION_500MS = 500;

    ///////////////////////////////////////////////
    // private members
    ///////////////////////////////////////////////
    private View mTarget = null;

    /**
     * Last template passed to change, fadeIn or move. It lets repeated requests for the same
     * geometry be dropped while an animation is still running.
     */
    VideoTemplate mRequested = null;

    /**
     * fadeIn and move replace this with a new set each time they animate. destroy sets it to null.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor & change & destroy & end
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public VideoAnimator(View target) {
        mTarget = target;
    }

    /**
     * Cancels any running set and drops its listeners so no callback touches the view later.
     * Clearing both references means this must be the last call on the instance.
     */
    public void destroy() {
        if (mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet.removeAllListeners();
        mAnimatorSet = null;
        mTarget = null;
    }

    public void end() {
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
        }
    }

    /**
     * Animates translationY from its current value to distance over 300 ms. The set is not stored
     * in mAnimatorSet, so end, destroy and isRunning never see it.
     */
    public static void moveVertical(View view, int distance) {
        if (view == null) {
            return;
        }
        AnimatorSet anim = new AnimatorSet();
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationY", distance);
        if (anim != null && moveAnim != null) {
            anim.playTogether(moveAnim);
            anim.setDuration(300);
            anim.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.2f, 0.1f));
            anim.start();
        }
    }

    public static class Scale {

        public static void setScale(final View destView, final View targetView, final View etc,
                                    int destHeight, final boolean show) {
            if (destView == null || targetView == null || etc == null) {
                return;
            }

            // When showing, targetView grows from 0.1 to 1.0. When hiding, it shrinks from 1.0 to
            // 0.1. etcScale is always the start value and targetScale the end value.
            final float targetScale = show ? 1.0f : 0.1f;
            final float etcScale = show ? 0.1f : 1.0f;
            final ViewPropertyAnimator et = targetView.animate();
            // Cancelling first stops any earlier scale on the same view, so the start scale set
            // just below is not overwritten by an old animation.
            et.cancel();
            targetView.setScaleX(etcScale);
            targetView.setScaleY(etcScale);
            targetView.setPivotX(targetView.getWidth() / 2.0f);
            // The pivot is horizontally centred and a tenth of the way down, so the view grows and
            // shrinks mostly toward its top edge.
            targetView.setPivotY(targetView.getHeight() / 10.0f);

            // destView's height follows the scale animation from its current height to destHeight
            final int oldHeight = destView.getHeight();
            final int deltaHeight = destHeight - oldHeight;

            et.setInterpolator(new DecelerateInterpolator()).scaleX(targetScale).scaleY(targetScale)
                    .setDuration(DURATION_250MS)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animator behind a ViewPropertyAnimator runs a fraction from 0 to
                            // 1, so t is the progress, not a scale. For example, with oldHeight
                            // 100, destHeight 300 and t 0.5, the height becomes 100 + 200 × 0.5 =
                            // 200.
                            Float t = (Float) animation.getAnimatedValue();
                            destView.getLayoutParams().height = (int) (oldHeight + deltaHeight * t);
                            destView.requestLayout();
                        }
                    })
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Visibility is swapped at the start when showing and at the end when
                            // hiding, so destView stays visible for as long as it is being
                            // resized.
                            if (show) {
                                destView.setVisibility(View.VISIBLE);
                                etc.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!show) {
                                destView.setVisibility(View.GONE);
                                etc.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // On cancel the view jumps to its final scale, so it is never left
                            // half scaled. The height of destView stays at its last animated
                            // value.
                            targetView.setScaleX(targetScale);
                            targetView.setScaleY(targetScale);
                        }
                    })
                    .withLayer();

            et.start();
        }
    }

    public static void setButtonFullScreen(View bg, int keypadMoveY,
                                           boolean isFullScreen, boolean isEntering) {
        if (bg == null) {
            Log.i(TAG, "setButtonFullScreen : bg or button is null.");
            return;
        }

        // The view's real height replaces the passed keypadMoveY once it has been laid out. A
        // height of 0 means it has not been measured yet, and then the caller's value is used.
        int realHeight = bg.getHeight();
        if (realHeight > 0) {
            keypadMoveY = realHeight;
        }

        AnimatorSet moveAnim = new AnimatorSet();

        final ObjectAnimator bgAnim;

        if (isFullScreen) {
            // Entering full screen slides bg down by its height plus 50 px. For example, a height
            // of 180 gives translationY 230. Leaving slides it back to 0.
            bgAnim = ObjectAnimator.ofFloat(bg, "translationY", keypadMoveY + 50);
        } else {
            bgAnim = ObjectAnimator.ofFloat(bg, "translationY", 0);
        }

        final ObjectAnimator buttonAlphaAnim;
        if (isFullScreen) {
            buttonAlphaAnim = ObjectAnimator.ofFloat(bg, "alpha", 1.0f, 0.0f);
        } else {
            buttonAlphaAnim = ObjectAnimator.ofFloat(bg, "alpha", 0.0f, 1.0f);
        }

        if (moveAnim != null && buttonAlphaAnim != null && bgAnim != null) {

            moveAnim.playTogether(bgAnim);
            // When isEntering is false both animations get zero duration, so bg moves at once. The
            // alpha change still waits for the 200 ms start delay set below.
            moveAnim.setDuration(isEntering ? DURATION_300MS : DURATION_NONE);
            moveAnim.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.2f, 0.1f));

            if (moveAnim.isRunning()) {
                Log.i(TAG, "setButtonFullScreen : moveAnim is already running.");
                return;
            }

            moveAnim.start();

            // The fade starts 200 ms after the slide begins and runs on its own, not as part of
            // moveAnim.
            buttonAlphaAnim.setStartDelay(DURATION_200MS);
            buttonAlphaAnim.setDuration(isEntering ? DURATION_200MS : DURATION_NONE);
            buttonAlphaAnim.start();

            VideoCallAppLogging.cleanViewEnter(isFullScreen);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Exported methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void change(VideoTemplate targetTemplate) {
        // An invalid template is ignored, and the view keeps its current geometry.
        if (targetTemplate == null || !targetTemplate.isValid()) {
            Log.d(TAG, "[change] - return, invalid");
            return;
        }

        // A different request ends the running set, which snaps its views to their end values
        // before the new geometry is applied.
        if (mAnimatorSet.isRunning()) {
            if (targetTemplate.areSame(mRequested)) {
                Log.d(TAG, "[change] - same animation is running");
                return;
            } else {
                Log.d(TAG, "[change] - animation is running");
                mAnimatorSet.end();
            }

        }

        mRequested = targetTemplate;

        int requestedWidth = targetTemplate.getWidth();
        int requestedHeight = targetTemplate.getHeight();
        // The cast requires mTarget's parent to be a RelativeLayout. Any other parent type throws
        // ClassCastException here.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mTarget.getLayoutParams();

        // Layout params are reassigned only when the size changes, which avoids a layout pass when
        // only the position differs.
        if (layoutParams.width != requestedWidth || layoutParams.height != requestedHeight) {
            layoutParams.width = requestedWidth;
            layoutParams.height = requestedHeight;
            mTarget.setLayoutParams(layoutParams);
        }

        // it should be done after requestedWidth & requestedHeight
        Log.d(TAG, "[change] start" + targetTemplate.toString());
        // A top-left pivot and unit scale make setX and setY place the view's visible top-left
        // corner exactly at the template's point.
        mTarget.setPivotX(0);
        mTarget.setPivotY(0);
        mTarget.setX(targetTemplate.getX());
        mTarget.setY(targetTemplate.getY());
        mTarget.setScaleX(1);
        mTarget.setScaleY(1);
        mTarget.requestLayout();
    }

    /**
     * Checks for null so the method still works after destroy, returning false then.
     */
    public boolean isRunning() {
        boolean isRunning = false;
        if (mAnimatorSet != null) {
            isRunning = mAnimatorSet.isRunning();
        }
        return isRunning;
    }

    public void fadeIn(VideoTemplate requestedTemplate, int duration) {
        if (mTarget == null) {
            return;
        }

        if (requestedTemplate == null || !requestedTemplate.isValid()) {
            return;
        }

        VideoTemplate startedTemplate = new VideoTemplate(mTarget);
        // If the view's current geometry is invalid, or no duration is given, there is nothing to
        // fade from, so the view jumps straight to the template.
        if (!startedTemplate.isValid() || duration == DURATION_NONE) {
            change(requestedTemplate);
            return;
        }

        if (mAnimatorSet.isRunning()) {
            if (requestedTemplate.areSame(mRequested)) {
                Log.d(TAG, "same animation is running");
                return;
            } else {
                Log.d(TAG, "forcely end animation for new animation");
                mAnimatorSet.end();
            }
        }

        mRequested = requestedTemplate;

        // change commits the final size and position before the set is built, so the set only
        // animates the view's look from there.
        change(requestedTemplate);

        float requestedX = requestedTemplate.getX();
        float requestedY = requestedTemplate.getY();

        // Position and scale run from the requested value to the same value, so they hold still.
        // The only visible effect is alpha rising from 0.5 to 1.0.
        ValueAnimator moveY = ObjectAnimator.ofFloat(mTarget, "y", new float[] {requestedY, requestedY});
        moveY.setInterpolator(new DecelerateInterpolator());

        ValueAnimator moveX = ObjectAnimator.ofFloat(mTarget, "x", new float[] {requestedX, requestedX});
        moveX.setInterpolator(new DecelerateInterpolator());

        ValueAnimator scaleX = ObjectAnimator.ofFloat(mTarget, "scaleX", new float[] {1, 1});
        scaleX.setInterpolator(new DecelerateInterpolator());

        ValueAnimator scaleY = ObjectAnimator.ofFloat(mTarget, "scaleY", new float[] {1, 1});
        scaleY.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator adaptLayout = ObjectAnimator.ofFloat(mTarget, "alpha", new float[] {0.5f, 1.0f});

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(moveY, moveX, adaptLayout, scaleX, scaleY);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.start();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Exported #2 - Video Related
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void move(VideoTemplate startedTemplate,
                     VideoTemplate requestedTemplate,
                     int duration) {
        if (mTarget == null || startedTemplate == null ||
                !startedTemplate.isValid() || requestedTemplate == null ||
                !requestedTemplate.isValid()) {
            Log.d(TAG, "[move] - return, invalid");
            return;
        }

        // Equal start and end templates animate nothing. If mTarget already matches, the call
        // returns. Otherwise a zero duration makes it jump to the requested geometry.
        if (startedTemplate.areSame(requestedTemplate)) {
            if (requestedTemplate.areSame(mTarget)) {
                Log.d(TAG, "[move] - return, same");
                return;
            } else {
                duration = DURATION_NONE;
            }
        }

        if (duration == DURATION_NONE) {
            change(requestedTemplate);
            return;
        }

        // A view that is not visible is resized at once, since an animation would not be seen.
        if (mTarget.getVisibility() != View.VISIBLE) {
            change(requestedTemplate);
            return;
        }

        if (mAnimatorSet.isRunning()) {
            if (requestedTemplate.areSame(mRequested)) {
                Log.d(TAG, "[move] - same animation is running");
                return;
            } else {
                Log.d(TAG, "[move] - forcely end animation for new animation");
                mAnimatorSet.end();
            }
        }

        mRequested = requestedTemplate;

        // The layout is set to the requested size first. The scale below then makes the view look
        // like its started size again before it animates back.
        change(requestedTemplate);

        float startedX = startedTemplate.getX();
        float startedY = startedTemplate.getY();
        float startedHeight = startedTemplate.getHeight();
        float startedWidth = startedTemplate.getWidth();

        float requestedX = requestedTemplate.getX();
        float requestedY = requestedTemplate.getY();
        float requestedHeight = requestedTemplate.getHeight();
        float requestedWidth = requestedTemplate.getWidth();

        // For example, a started width of 360 and a requested width of 720 give scaleXRatio 0.5.
        // The view first shows at half width and grows to scale 1. A requested width or height of
        // 0 would make the ratio infinite.
        float scaleXRatio = startedWidth / requestedWidth;
        float scaleYRatio = startedHeight / requestedHeight;

        Log.d(TAG, "[move] - start, duration : " + duration + ", "+ requestedTemplate.toString());
        // The pivot is set to 0 so scaling is anchored at the top-left corner. That corner is
        // where the x and y animations place the view, so the scaled view does not drift.
        mTarget.setPivotX(0);
        mTarget.setPivotY(0);
        mTarget.setScaleX(scaleXRatio);
        mTarget.setScaleY(scaleYRatio);

        ValueAnimator moveY = ObjectAnimator.ofFloat(mTarget, "y", new float[] {startedY, requestedY});
        moveY.setInterpolator(new DecelerateInterpolator());

        ValueAnimator moveX = ObjectAnimator.ofFloat(mTarget, "x", new float[] {startedX, requestedX});
        moveX.setInterpolator(new DecelerateInterpolator());

        ValueAnimator scaleX = ObjectAnimator.ofFloat(mTarget, "scaleX", new float[] {scaleXRatio, 1});
        scaleX.setInterpolator(new DecelerateInterpolator());

        ValueAnimator scaleY = ObjectAnimator.ofFloat(mTarget, "scaleY", new float[] {scaleYRatio, 1});
        scaleY.setInterpolator(new DecelerateInterpolator());

        // Alpha stays at 1.0 the whole time. This animator only adds a fifth, fixed value to the
        // set.
        ObjectAnimator adaptLayout = ObjectAnimator.ofFloat(mTarget, "alpha", new float[] {1.0f, 1.0f});

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(moveY, moveX, adaptLayout, scaleX, scaleY);
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.start();
    }
}
