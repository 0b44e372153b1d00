/*
 * Stand-in for the phone-common library's AnimationListenerAdapter (AOSP app code that no
 * registry serves): an Animation.AnimationListener whose callbacks do nothing until overridden.
 */
package com.android.phone.common.animation;

import android.view.animation.Animation;

public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
