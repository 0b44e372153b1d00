/*
 * Gives empty bodies to every AnimationElement hook except clear and getElementId, so a subclass
 * overrides only the animations it reacts to but must still supply its id and its clean-up.
 */
package com.android.incallui.anim;

abstract class AnimationElementAdapter implements AnimationElement {

    @Override
    public void animateForActive() {

    }

    @Override
    public void animateForAnswer(int toTopPadding) {

    }

    @Override
    public void animateForDialpad(boolean isShowDialpad) {

    }

    @Override
    public void animateForEnd() {

    }

    @Override
    public void animateForManager(boolean isUp) {

    }

    @Override
    public void onDialpadVisibilityChange(boolean isVisible) {

    }

    @Override
    public void onStateChange(int fromState, int newState) {

    }

    @Override
    public void revertForAnswer() {

    }

    @Override
    public void revertForEnd() {

    }

    @Override
    public void revertForManager(boolean isUp) {

    }
}
