/*
 * Fades the text color of a line-name view from the accent color to the default accent color when
 * a call ends, and puts the accent color back on revert. Views and the listener come from putViews
 * and putListener. The animator from the latest end animation is kept so a revert can stop it.
 */
package com.android.incallui.anim;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.InCallApp;
import com.android.incallui.R;

public class CallCardJanskyViewElement extends AnimationElementAdapter {

    private ValueAnimator mColorAnimator;
    private AnimationListener listener;

    private ImageView mMultiLineIcon;
    private TextView mMultiLineName;

    /**
     * Returns only when both views are null. Each call starts a new animator.
     */
    @Override
    public void animateForEnd() {
        if (mMultiLineIcon == null && mMultiLineName == null) {
            return;
        }

        // Both colors and the duration are read from resources each time this runs.
        final Context context = InCallApp.getInstance().getApplicationContext();

        int startTextColor = context.getResources()
                .getColor(R.color.sec_incall_accent_color);
        int endTextColor = context.getResources()
                .getColor(R.color.sec_incall_accent_default_color);

        int whiteTabColorTime = context.getResources()
                .getInteger(R.integer.end_call_color_duration);

        // ArgbEvaluator interpolates each channel separately; halfway through, every ARGB channel
        // of the text color lies midway between its start and end values.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                startTextColor, endTextColor);
        colorAnimator.setDuration(whiteTabColorTime);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // clear() nulls the view without cancelling the animator, so frames that run after
                // a clear must skip the update.
                if (mMultiLineName != null) {
                    mMultiLineName.setTextColor(
                            (Integer) animator.getAnimatedValue());
                }
            }
        });
        colorAnimator.start();
        // Only the newest animator is kept, and it is the one revertForEnd cancels.
        mColorAnimator = colorAnimator;
    }

    @Override
    public void clear() {
        listener = null;
        mColorAnimator = null;
        mMultiLineName = null;
        mMultiLineIcon = null;
    }

    @Override
    public int getElementId() {
        return AnimationElementIds.VOICE_CALL_CARD_JANSKY_VIEW;
    }

    public void putListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void putViews(ImageView iconView, TextView lineView) {
        mMultiLineIcon = iconView;
        mMultiLineName = lineView;
    }

    @Override
    public void revertForEnd() {
        // Cancelled before the color is set, otherwise the next animation frame would overwrite
        // the restored accent color.
        if (mColorAnimator != null) {
            mColorAnimator.cancel();
            mColorAnimator = null;
        }
        if (mMultiLineIcon == null && mMultiLineName == null) {
            return;
        }
        final Context context = InCallApp.getInstance().getApplicationContext();
        final int startTextColor = context.getResources()
                .getColor(R.color.sec_incall_accent_color);

        // Only the name's text color is restored.
        if (mMultiLineName != null) {
            mMultiLineName.setTextColor(startTextColor);
        }
    }

}
