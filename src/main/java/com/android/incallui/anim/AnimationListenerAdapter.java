/*
 * Empty AnimationListener bodies, so a subclass overrides only the callbacks it needs.
 */
package com.android.incallui.anim;

public abstract class AnimationListenerAdapter implements AnimationListener {

    @Override
    public void onAnimationEnd(int whoListening) {

    }

    @Override
    public void onAnimationStart(int whoListening) {

    }

    @Override
    public void onRevert(int whoListening) {

    }
}
