package com.android.incallui.anim;

/**
 * Hooks that an in-call screen part implements so AnimationCenter can drive it; getElementId is
 * its registry key, and clear releases it when it is removed or replaced.
 */
public interface AnimationElement {

    void animateForActive();

    void animateForAnswer(final int toTopPadding);

    void animateForDialpad(final boolean isShowDialpad);

    void animateForEnd();

    void animateForManager(final boolean isUp);

    void clear();

    int getElementId();

    void onDialpadVisibilityChange(boolean isVisible);

    void onStateChange(int fromState, int newState);

    void revertForAnswer();

    void revertForEnd();

    void revertForManager(final boolean isUp);
}
