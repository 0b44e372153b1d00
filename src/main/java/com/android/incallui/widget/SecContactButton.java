/*
 * Makes enabling a button visible as an animation. When the button turns from disabled to enabled,
 * alpha jumps to 0.4 and fades to 1 over a duration read from resources. Disabling applies at once
 * with no alpha change.
 */
package com.android.incallui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.incallui.R;

public class SecContactButton extends Button {

    private ObjectAnimator mAnimator;
    private boolean mIsAnimatorRunning;

    public SecContactButton(Context context) {
        super(context);
    }

    public SecContactButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecContactButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnabled(final boolean newEnabledValue) {
        // Every call, including disabling, is dropped until the fade ends and its listener clears
        // the flag.
        if (mIsAnimatorRunning) {
            return;
        }

        if (newEnabledValue) {
            // Enabling an already enabled button does nothing, so no fade restarts.
            if (newEnabledValue != isEnabled()) {
                mIsAnimatorRunning = true;
                mAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f);
                mAnimator.setDuration(getResources().getInteger(R.integer.enable_alpha_duration));
                mAnimator.addListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setAlpha(1f);
                        mIsAnimatorRunning = false;
                    }
                });
                // The button is enabled before the fade starts, so it accepts input while still
                // dimmed.
                super.setEnabled(newEnabledValue);
                setAlpha(0.4f);
                mAnimator.start();
            }
        } else {
            super.setEnabled(newEnabledValue);
        }
    }
}
