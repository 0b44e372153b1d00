/*
 * Fades, slides and refocuses the voice call button views when a call is answered, when the
 * dialpad opens or closes, and when the manage view is shown or reverted. The host first hands in
 * views, layout type and a listener through the put methods. Each entry point null-checks the
 * views it needs and then builds a new AnimatorSet or sets final values directly. It reports
 * events to the listener with integer codes: 1 answer, 2 manage, 4 manage revert, 8 dialpad shown,
 * 16 dialpad hidden. The manage and revert runs exclude each other: starting one ends the other if
 * it is running, while calling the same one again during its own run is ignored.
 */
package com.android.incallui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.incallui.Call;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonFragment;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.util.CallAnimationUtils;
import com.samsung.android.view.interpolator.CubicEaseInOut;
import com.samsung.android.view.interpolator.SmoothEaseOut;

/**
 * The view fields stay null until the matching put call, and clear() nulls them again, so every
 * entry point checks the views it touches before using them.
 */
public class VoiceCallButtonElement extends AnimationElementAdapter {
    private View endCallButton;
    private View firstRowButtons;
    private View firstButton;
    private View secondButton;
    private View thirdButton;
    private View secondRowButtons;
    private View fourthButton;
    private View fifthButton;
    private View sixthButton;
    /**
     * Optional; only the dialpad paths use it, and each of them checks it for null.
     */
    private View pagerIndicator;

    /**
     * Picks the branch in the dialpad and manage paths; any value other than MULTI_WINDOW or
     * NORMAL_VERTICAL leaves the manage and revert sets without children and changes no focus.
     */
    private CallButtonFragment.LayoutType layoutType;
    /**
     * A new set is created for each run; the field is kept so later calls can tell whether a run
     * is still going and stop or skip it.
     */
    private AnimatorSet answerAnimatorSet;
    private AnimatorSet dialpadAnimatorSet;
    private AnimatorSet managerAnimatorSet;
    private AnimatorSet revertAnimatorSet;

    /**
     * Receives start, end and revert events tagged with the codes listed above; callbacks read
     * this field when they fire, so after clear() they report nothing.
     */
    private AnimationListener listener;

    public void putListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void putUpperButtons(View firstRowButtons, View firstButton, View secondButton,
            View thirdButton) {
        this.firstRowButtons = firstRowButtons;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    public void putUnderButtons(View secondRowButtons, View fourthButton, View fifthButton,
            View sixthButton) {
        this.secondRowButtons = secondRowButtons;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.sixthButton = sixthButton;
    }

    public void putEndCallButton(View endCallButton) {
        this.endCallButton = endCallButton;
    }

    public void putPagerIndicator(View pagerIndicator) {
        this.pagerIndicator = pagerIndicator;
    }

    public void putLayoutType(CallButtonFragment.LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public int getElementId() {
        return 1;
    }

    @Override
    public void animateForAnswer(int duration) {
        if (firstRowButtons == null || endCallButton == null) {
            Log.v(this, "animateForAnswer: view is null");
            return;
        }

        // if answer animation is running, please wait for completion
        if (answerAnimatorSet != null && answerAnimatorSet.isRunning()) {
            Log.v(this, "animateForAnswer: running");
            return;
        }

        // When the call was auto-answered, the method returns before any alpha is changed, so the
        // buttons keep their current look.
        if (InCallUIFeature.hasFeature("automatic_answering_machine")
                && AnswerMemoUtils.isAutoAnswered()) {
            Log.v(this, "animateForAnswer: isAutoAnswered", true);
            return;
        }

        Log.v(this, "animateForAnswer", true);

        Context context = InCallApp.getInstance().getApplicationContext();
        // Alphas are forced to 0 before the set is built, so the fade always starts from invisible
        // even if the views were showing.
        firstRowButtons.setAlpha(0);
        if (secondRowButtons != null) {
            secondRowButtons.setAlpha(0);
        }
        endCallButton.setAlpha(0);

        answerAnimatorSet = new AnimatorSet();
        // With a single value, ObjectAnimator animates from the current alpha, just set to 0, up
        // to 1.
        Animator alpha = ObjectAnimator.ofFloat(firstRowButtons, View.ALPHA, 1);
        answerAnimatorSet.play(alpha);
        if (secondRowButtons != null) {
            // play() without before/after puts both fades at the start of the set, so the two rows
            // appear together.
            Animator alpha2 = ObjectAnimator.ofFloat(secondRowButtons, View.ALPHA, 1);
            answerAnimatorSet.play(alpha2);
        }
        answerAnimatorSet.setInterpolator(new CubicEaseInOut());
        answerAnimatorSet.setDuration(context.getResources().getInteger(
                R.integer.answer_call_button_alpha_duration));
        // onAnimationEnd also fires on cancel; revertForAnswer removes this listener before
        // cancelling so the end call button stays hidden and no end event 1 is sent. The null
        // check covers clear() running before the set ends.
        answerAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.v(this, "animateForAnswer: onAnimationEnd");
                if (endCallButton != null) {
                    endCallButton.setAlpha(1);

                    if (listener != null) {
                        listener.onAnimationEnd(1);
                    }
                }
            }
        });

        answerAnimatorSet.start();

        // Unlike the other runs, the start event is sent here right after start() rather than from
        // an animator callback.
        if (listener != null) {
            listener.onAnimationStart(1);
        }
    }

    @Override
    public void animateForDialpad(final boolean show) {
        if (firstRowButtons == null || endCallButton == null) {
            Log.v(this, "animateForDialpad: view is null");
            return;
        }

        // if animation is running, complete it
        if (dialpadAnimatorSet != null && dialpadAnimatorSet.isRunning()) {
            Log.v(this, "animateForDialpad: is running");
            dialpadAnimatorSet.end();
        }

        Log.v(this, "animateForDialpad: " + show);
        Context context = InCallApp.getInstance().getApplicationContext();

        dialpadAnimatorSet = new AnimatorSet();

        // The start alpha is set explicitly, so each fade begins from the opposite fully shown or
        // hidden state, whatever the alpha was before.
        firstRowButtons.setAlpha(show ? 1.0f : 0.0f);
        dialpadAnimatorSet.play(ObjectAnimator.ofFloat(firstRowButtons, View.ALPHA, new float[] {
            show ? 0.0f : 1.0f
        }));

        // The end call button only takes part in the fade in multi-window layout; elsewhere it
        // stays as it is.
        if (layoutType == CallButtonFragment.LayoutType.MULTI_WINDOW) {
            endCallButton.setAlpha(show ? 1.0f : 0.0f);
            dialpadAnimatorSet.play(ObjectAnimator.ofFloat(endCallButton, View.ALPHA, new float[] {
                show ? 0.0f : 1.0f
            }));
        }

        if (pagerIndicator != null) {
            pagerIndicator.setAlpha(show ? 1.0f : 0.0f);
            dialpadAnimatorSet.play(ObjectAnimator.ofFloat(pagerIndicator, View.ALPHA, new float[] {
                show ? 0.0f : 1.0f
            }));
        }

        dialpadAnimatorSet.setDuration(context.getResources().getInteger(
                R.integer.dialpad_slide_alpha_duration));
        // A cubic Bezier with control points (0.33, 0) and (0.67, 1), which gives a symmetric
        // ease-in-out curve.
        dialpadAnimatorSet.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));

        dialpadAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.v(this, "animateForDialpad: onAnimationEnd");
                if (listener != null) {
                    listener.onAnimationEnd(show ? 8 : 16);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(show ? 8 : 16);
                }
            }
        });

        dialpadAnimatorSet.start();
    }

    @Override
    public void animateForManager(final boolean show) {
        if (firstRowButtons == null || fourthButton == null || fifthButton == null
                || sixthButton == null || endCallButton == null) {
            Log.v(this, "animateForManager: view is null");
            return;
        }

        // if manager animation is running, please wait for completion
        if (managerAnimatorSet != null && managerAnimatorSet.isRunning()) {
            Log.v(this, "animateForManager: running");
            return;
        }

        // Ending the revert first puts its final values in place, so the positions measured below
        // start from the unmoved layout.
        if (revertAnimatorSet != null && revertAnimatorSet.isRunning()) {
            Log.v(this, "animateForManager: end revert animation");
            revertAnimatorSet.end();
        }

        Log.v(this, "animateForManager: " + show, true);

        if (show) {
            Context context = InCallApp.getInstance().getApplicationContext();
            int duration = context.getResources().getInteger(
                    R.integer.move_buttons_for_manage_animation_duration);

            managerAnimatorSet = new AnimatorSet();

            // fade out the first row and end call button
            if (layoutType == CallButtonFragment.LayoutType.MULTI_WINDOW) {
                managerAnimatorSet.play(ObjectAnimator.ofFloat(firstRowButtons, View.ALPHA, 0))
                        .with(ObjectAnimator.ofFloat(endCallButton, View.ALPHA, 0));
            } else if (layoutType == CallButtonFragment.LayoutType.NORMAL_VERTICAL) {
                // The shift lines up vertical centers. For example, an end call top of 1500 with
                // height 200 gives 1600, and a second-row top of 1200 with height 160 gives 1280,
                // so translationY is 320. getHeight() / 2 is integer division, so an odd height
                // loses half a pixel.
                float yEnd = CallAnimationUtils.getAbsolutePositionTop(endCallButton)
                        + endCallButton.getHeight() / 2;
                float yStart = CallAnimationUtils.getAbsolutePositionTop(secondRowButtons)
                        + secondRowButtons.getHeight() / 2;
                float translationY = yEnd - yStart;
                // The horizontal shift is the left edge of the sixth button minus that of the
                // fifth. For example, 720 - 480 gives 240, which moves the fifth button exactly
                // onto the sixth's place.
                float translationX = CallAnimationUtils.getAbsolutePositionLeft(sixthButton)
                        - CallAnimationUtils.getAbsolutePositionLeft(fifthButton);

                // move the second row down to the end call button and the fifth button into the sixth's place
                managerAnimatorSet.play(ObjectAnimator.ofFloat(secondRowButtons,
                        View.TRANSLATION_Y, translationY))
                        .with(ObjectAnimator.ofFloat(fifthButton, View.TRANSLATION_X, translationX))
                        .with(ObjectAnimator.ofFloat(sixthButton, View.ALPHA, 0))
                        .with(ObjectAnimator.ofFloat(firstRowButtons, View.ALPHA, 0));
            }

            managerAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.v(this, "animateForManager: onAnimationEnd");
                    if (listener != null) {
                        listener.onAnimationEnd(2);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(2);
                    }
                }
            });

            // Setting the interpolator and duration on the set applies them to every child
            // animator.
            managerAnimatorSet.setInterpolator(new SmoothEaseOut());
            managerAnimatorSet.setDuration(duration);
            managerAnimatorSet.start();
        } else {
            // apply the final state without animation
            if (layoutType == CallButtonFragment.LayoutType.MULTI_WINDOW) {
                firstRowButtons.setAlpha(0f);
                endCallButton.setAlpha(0f);
            } else if (layoutType == CallButtonFragment.LayoutType.NORMAL_VERTICAL) {
                float yEnd = CallAnimationUtils.getAbsolutePositionTop(endCallButton)
                        + endCallButton.getHeight() / 2;
                float yStart = CallAnimationUtils.getAbsolutePositionTop(secondRowButtons)
                        + secondRowButtons.getHeight() / 2;
                float translationY = yEnd - yStart;
                float translationX = CallAnimationUtils.getAbsolutePositionLeft(sixthButton)
                        - CallAnimationUtils.getAbsolutePositionLeft(fifthButton);

                secondRowButtons.setTranslationY(translationY);
                firstRowButtons.setAlpha(0f);
                fifthButton.setTranslationX(translationX);
                sixthButton.setAlpha(0f);
            }
            if (listener != null) {
                listener.onAnimationStart(2);
                listener.onAnimationEnd(2);
            }
        }

        // Runs after either branch. The hidden first-row and sixth buttons leave the focus order,
        // and left/right focus from the fourth and fifth buttons goes to the end call button.
        if (layoutType == CallButtonFragment.LayoutType.NORMAL_VERTICAL) {
            firstButton.setFocusable(false);
            secondButton.setFocusable(false);
            thirdButton.setFocusable(false);
            fourthButton.setNextFocusRightId(endCallButton.getId());
            fifthButton.setNextFocusLeftId(endCallButton.getId());
            sixthButton.setFocusable(false);
        }
    }

    @Override
    public void revertForAnswer() {
        if (firstRowButtons == null || endCallButton == null) {
            Log.v(this, "revertForAnswer: view is null");
            return;
        }

        Log.v(this, "revertForAnswer", true);

        if (answerAnimatorSet != null && answerAnimatorSet.isRunning()) {
            // Listeners are removed before cancel(), because cancel() also triggers
            // onAnimationEnd, which would show the end call button and report end code 1.
            answerAnimatorSet.removeAllListeners();
            answerAnimatorSet.cancel();
        }

        firstRowButtons.setAlpha(0);
        if (secondRowButtons != null) {
            secondRowButtons.setAlpha(0);
        }
        endCallButton.setAlpha(0);

        if (listener != null) {
            listener.onRevert(1);
        }
    }

    @Override
    public void revertForManager(final boolean show) {
        if (firstRowButtons == null || fourthButton == null || fifthButton == null
                || sixthButton == null || endCallButton == null) {
            Log.v(this, "revertForManager: view is null");
            return;
        }

        // if revert animation is running, please wait for completion
        if (revertAnimatorSet != null && revertAnimatorSet.isRunning()) {
            Log.v(this, "revertForManager: running");
            return;
        }

        // Ending the manage set makes it land on its final values and report end 2, so the revert
        // animates back from the fully managed state.
        if (managerAnimatorSet != null && managerAnimatorSet.isRunning()) {
            Log.v(this, "revertForManager: end manager animation");
            managerAnimatorSet.end();
        }

        Log.v(this, "revertForManager: " + show);

        if (show) {
            Context context = InCallApp.getInstance().getApplicationContext();
            int duration = context.getResources().getInteger(
                    R.integer.move_buttons_for_manage_animation_duration);

            revertAnimatorSet = new AnimatorSet();

            // bring the buttons back to their original place and visibility
            if (layoutType == CallButtonFragment.LayoutType.MULTI_WINDOW) {
                revertAnimatorSet.play(
                        ObjectAnimator.ofFloat(firstRowButtons, View.ALPHA, 1)).with(
                        ObjectAnimator.ofFloat(endCallButton, View.ALPHA, 1));
            } else if (layoutType == CallButtonFragment.LayoutType.NORMAL_VERTICAL) {
                revertAnimatorSet.play(
                        ObjectAnimator.ofFloat(secondRowButtons, View.TRANSLATION_Y, 0))
                        .with(ObjectAnimator.ofFloat(fifthButton, View.TRANSLATION_X, 0))
                        .with(ObjectAnimator.ofFloat(sixthButton, View.ALPHA, 1))
                        .with(ObjectAnimator.ofFloat(firstRowButtons, View.ALPHA, 1));
            }

            revertAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.v(this, "revertForManager: onAnimationEnd");
                    if (listener != null) {
                        listener.onAnimationEnd(4);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationStart(4);
                    }
                }
            });

            revertAnimatorSet.setInterpolator(new SmoothEaseOut());
            revertAnimatorSet.setDuration(duration);
            revertAnimatorSet.start();
        } else {
            // apply the final state without animation
            if (layoutType == CallButtonFragment.LayoutType.MULTI_WINDOW) {
                firstRowButtons.setAlpha(1f);
                endCallButton.setAlpha(1f);
            } else if (layoutType == CallButtonFragment.LayoutType.NORMAL_VERTICAL) {
                secondRowButtons.setTranslationY(0f);
                firstRowButtons.setAlpha(1f);
                fifthButton.setTranslationX(0f);
                sixthButton.setAlpha(1f);
            }
            if (listener != null) {
                listener.onAnimationStart(4);
                listener.onAnimationEnd(4);
            }
        }

        // Restores the normal focus order: the buttons become focusable again, and the fourth and
        // fifth buttons point to each other for left/right focus.
        if (layoutType == CallButtonFragment.LayoutType.NORMAL_VERTICAL) {
            firstButton.setFocusable(true);
            secondButton.setFocusable(true);
            thirdButton.setFocusable(true);
            fourthButton.setNextFocusRightId(fifthButton.getId());
            fifthButton.setNextFocusLeftId(fourthButton.getId());
            sixthButton.setFocusable(true);
        }
    }

    @Override
    public void onDialpadVisibilityChange(boolean visible) {
        // A running dialpad set is ended before the null check, so it finishes and reports its end
        // event even when the views were cleared.
        if (dialpadAnimatorSet != null && dialpadAnimatorSet.isRunning()) {
            dialpadAnimatorSet.end();
        }

        if (firstRowButtons == null || endCallButton == null) {
            Log.v(this, "onDialpadVisibilityChange: view is null");
            return;
        }

        Log.v(this, "onDialpadVisibilityChange: " + visible);

        firstRowButtons.setAlpha(visible ? 0 : 1);

        if (layoutType == CallButtonFragment.LayoutType.MULTI_WINDOW) {
            endCallButton.setAlpha(visible ? 0 : 1);
        }

        if (pagerIndicator != null) {
            pagerIndicator.setAlpha(visible ? 0 : 1);
        }
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        if (Call.State.isIncoming(oldState) && Call.State.isInCall(newState)) {
            Log.v(this, "onStateChange: show buttons", true);

            if (firstRowButtons != null) {
                firstRowButtons.setAlpha(1);
            }

            if (secondRowButtons != null) {
                secondRowButtons.setAlpha(1);
            }

            if (endCallButton != null) {
                endCallButton.setAlpha(1);
            }
        }
    }

    @Override
    public void clear() {
        firstRowButtons = null;
        firstButton = null;
        secondButton = null;
        thirdButton = null;
        secondRowButtons = null;
        fourthButton = null;
        fifthButton = null;
        sixthButton = null;
        endCallButton = null;
        pagerIndicator = null;
        listener = null;
    }
}
