/*
 * Tints two image views through color filters. When a call ends, each non-null view gets its own
 * animator that fades between two banner colors over a duration taken from resources. Revert
 * cancels those animators and sets each view back to its start color. putViews supplies both
 * views, the first as mSubIconLabel and the second as mSubIconLabelStub; the two are handled
 * independently, so either may be null.
 */
package com.android.incallui.anim;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.ImageView;

import com.android.incallui.InCallApp;
import com.android.incallui.R;

public class CallCardMultiSimViewElement extends AnimationElementAdapter {

    /**
     * One animator per view, kept so revertForEnd can cancel them.
     */
    private ValueAnimator mColorAnimator;
    private ValueAnimator mColorAnimatorStub;
    private AnimationListener listener;

    private ImageView mSubIconLabel;
    private ImageView mSubIconLabelStub;

    @Override
    public void animateForEnd() {
        if (mSubIconLabel == null && mSubIconLabelStub == null) {
            return;
        }

        final Context context = InCallApp.getInstance().getApplicationContext();

        int whiteTabColorTime = context.getResources()
                .getInteger(R.integer.end_call_color_duration);

        // mSubIconLabel fades from the subtext color to the default subtext color.
        if (mSubIconLabel != null) {
            int startTextColor = context.getResources()
                    .getColor(R.color.sec_incall_call_banner_subtext_color);
            int endTextColor = context.getResources()
                    .getColor(R.color.sec_incall_call_banner_default_subtext_color);

            ValueAnimator colorAnimator = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    startTextColor, endTextColor);
            colorAnimator.setDuration(whiteTabColorTime);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // clear() nulls the view without cancelling the animator, so later frames must
                    // skip the update.
                    if (mSubIconLabel != null) {
                        mSubIconLabel.setColorFilter(
                                (Integer) animator.getAnimatedValue());
                    }
                }
            });
            mColorAnimator = colorAnimator;
            colorAnimator.start();
        }

        // mSubIconLabelStub fades from the banner text color to the banner end text color over the
        // same duration.
        if (mSubIconLabelStub != null) {
            int startTextColor = context.getResources()
                    .getColor(R.color.sec_incall_call_banner_text_color);
            int endTextColor = context.getResources()
                    .getColor(R.color.sec_incall_call_banner_end_text_color);

            ValueAnimator colorAnimator = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    startTextColor, endTextColor);
            colorAnimator.setDuration(whiteTabColorTime);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (mSubIconLabelStub != null) {
                        mSubIconLabelStub.setColorFilter(
                                (Integer) animator.getAnimatedValue());
                    }
                }
            });
            mColorAnimatorStub = colorAnimator;
            colorAnimator.start();
        }
    }

    @Override
    public void clear() {
        // Drops references without cancelling any running animator; the update listeners' null
        // checks keep such an animator from touching a cleared view.
        listener = null;
        mColorAnimator = null;
        mSubIconLabel = null;
        mSubIconLabelStub = null;
    }

    @Override
    public int getElementId() {
        return AnimationElementIds.VOICE_CALL_CARD_MULTI_SIM_VIEW;
    }

    public void putListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Argument order decides which color pair each view animates with in animateForEnd.
     */
    public void putViews(ImageView subScriptionView, ImageView subIconLevel) {
        mSubIconLabel = subScriptionView;
        mSubIconLabelStub = subIconLevel;
    }

    /**
     * Each view returns to the color its end animation starts from, despite the local names:
     * mSubIconLabel gets the subtext color held in endTextColor, and mSubIconLabelStub gets the
     * banner text color held in startTextColor.
     */
    @Override
    public void revertForEnd() {
        if (mSubIconLabel == null && mSubIconLabelStub == null) {
            return;
        }
        final Context context = InCallApp.getInstance().getApplicationContext();
        final int startTextColor = context.getResources()
                .getColor(R.color.sec_incall_call_banner_text_color);
        final int endTextColor = context.getResources()
                .getColor(R.color.sec_incall_call_banner_subtext_color);

        // Cancelled before the filters are set, so no pending animation frame overwrites them.
        if (mColorAnimator != null) {
            mColorAnimator.cancel();
        }
        if (mColorAnimatorStub != null) {
            mColorAnimatorStub.cancel();
        }

        if (mSubIconLabel != null) {
            mSubIconLabel.setColorFilter(endTextColor);
        }

        if (mSubIconLabelStub != null) {
            mSubIconLabelStub.setColorFilter(startTextColor);
        }

    }

}
