package com.android.incallui.anim;

/**
 * Callbacks for an animation starting, ending or being reverted, each given an int id.
 */
public interface AnimationListener {

    void onAnimationEnd(final int whoListening);

    void onAnimationStart(final int whoListening);

    void onRevert(final int whoListening);

}
