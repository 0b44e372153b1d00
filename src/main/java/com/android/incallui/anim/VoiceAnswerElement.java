/*
 * Plays the answer animation for the incoming-call widget and slides the reject-with-message
 * handle alongside it. Views arrive through putWidgetViews and the listener through putListener
 * before animateForAnswer runs. That method skips when the widget is missing, an earlier answer is
 * still flagged or running, auto-answer applies, or no incoming or waiting call is shown outside
 * bike mode; otherwise it builds a fresh AnimatorSet and reports start and end with id 1.
 * revertForAnswer clears the flag and restores the views, and clear drops all references.
 */
package com.android.incallui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;

public class VoiceAnswerElement extends AnimationElementAdapter {
    private IncomingCallImageWidget incomingCallImageWidget;
    private View rejectCallWithMsgHandle;
    private AnimationListener listener;

    private AnimatorSet answerAnimatorSet;

    /**
     * Set when an animation starts and cleared only by revertForAnswer, not at animation end, so
     * after one answer further calls are ignored until a revert.
     */
    private boolean isAnswerAnimatorProcessing;

    @Override
    public void animateForAnswer(int answerType) {
        if (incomingCallImageWidget == null) {
            Log.v(this, "animateForAnswer: view is null", true);
            return;
        }
        if (isAnswerAnimatorProcessing) {
            Log.v(this, "animateForAnswer: processing", true);
            return;
        }
        if (answerAnimatorSet != null && answerAnimatorSet.isRunning()) {
            Log.v(this, "animateForAnswer: running", true);
            return;
        }
        // Automatically answered calls get no answer animation.
        if (InCallUIFeature.hasFeature("automatic_answering_machine")
                && AnswerMemoUtils.isAutoAnswered()) {
            Log.v(this, "animateForAnswer: AUTOMATIC_ANSWERING_MACHINE", true);
            return;
        }
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                true);
        if (call == null) {
            Log.v(this, "animateForAnswer: call is null", true);
            return;
        }
        // Only incoming calls are animated, except in bike mode.
        if (!BikeModeUtils.isBikeCall() && call.getState() != Call.State.INCOMING
                && call.getState() != Call.State.CALL_WAITING) {
            Log.v(this, "animateForAnswer: not incoming", true);
            return;
        }

        Log.v(this, "animateForAnswer", true);
        isAnswerAnimatorProcessing = true;
        // Re-generate answerAnimatorSet for each answerCall.
        answerAnimatorSet = null;
        Context context = InCallApp.getInstance().getApplicationContext();
        int durationForAnimation = context.getResources().getInteger(
                R.integer.answer_call_animation_duration);

        // The single-LCD folder variant takes the widget's hardkey animation at half the resource
        // duration, e.g. 400 becomes 200 ms; other devices use the answer type's animation at the
        // full duration.
        if (InCallUIFeature.hasFeature("support_folder_single_lcd")) {
            answerAnimatorSet = incomingCallImageWidget.getAnimatorForAnswerCallforWithHardkey();
            answerAnimatorSet.setDuration(durationForAnimation / 2);
        } else {
            answerAnimatorSet = incomingCallImageWidget.getAnimatorForAnswerCall(answerType);
            answerAnimatorSet.setDuration(durationForAnimation);
        }

        // The handle slides down by its own height; it is played in the same set, so it starts
        // together with the widget animation.
        if (rejectCallWithMsgHandle != null) {
            float handleHeight = context.getResources().getDimension(
                    R.dimen.reject_call_with_message_handle_height);
            ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(rejectCallWithMsgHandle,
                    View.TRANSLATION_Y, handleHeight);
            positionAnimator.setInterpolator(new LinearInterpolator());
            positionAnimator.setDuration(durationForAnimation / 2);
            // Falls back to a new set holding only the handle slide when the widget returned none.
            if (answerAnimatorSet == null) {
                answerAnimatorSet = new AnimatorSet();
            }
            answerAnimatorSet.play(positionAnimator);
        }

        // With neither a widget set nor a handle, nothing plays and only the failure is logged;
        // the processing flag stays set.
        if (answerAnimatorSet != null) {
            answerAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(1);
                    }
                }
            });
            answerAnimatorSet.start();
            if (listener != null) {
                listener.onAnimationStart(1);
            }
        } else {
            Log.v(this, "animateForAnswer: failed", true);
        }
    }

    /**
     * A set that is already running is not stopped here, and the processing flag is kept.
     */
    @Override
    public void clear() {
        incomingCallImageWidget = null;
        rejectCallWithMsgHandle = null;
        listener = null;
    }

    @Override
    public int getElementId() {
        return 256;
    }

    public void putListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Either view may be null: a null widget makes animateForAnswer return early, while a null
     * handle only skips its slide.
     */
    public void putWidgetViews(IncomingCallImageWidget widget, View rejectCallWithMsg) {
        incomingCallImageWidget = widget;
        rejectCallWithMsgHandle = rejectCallWithMsg;
    }

    /**
     * Restores the handle's alpha and position and the widget's own state, then notifies
     * onRevert(1).
     */
    @Override
    public void revertForAnswer() {
        Log.v(this, "revertForAnswer", true);
        isAnswerAnimatorProcessing = false;
        if (incomingCallImageWidget != null) {
            incomingCallImageWidget.revertForAnswer();
        }
        if (rejectCallWithMsgHandle != null) {
            rejectCallWithMsgHandle.setAlpha(1.0f);
            rejectCallWithMsgHandle.setTranslationY(0);
        }
        if (listener != null) {
            listener.onRevert(1);
        }
    }
}
