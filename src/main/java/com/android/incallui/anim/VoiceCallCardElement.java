/*
 * Runs the property animations of a voice call card for three events: answering a call, showing or
 * hiding the dialpad, and ending a call. It can also undo the end-call colours. Callers first hand
 * in views through the put setters, then trigger animateForAnswer, animateForDialpad or
 * animateForEnd. Each animation step checks its own views for null and silently skips when they
 * were not supplied. The dialpad, end-call and colour animators are kept in fields so a later call
 * can end a running animation or skip a repeat, and so revertForEnd can stop them before restoring
 * the base colours. clear() drops every view, animator and listener reference.
 */
package com.android.incallui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.CallCardUi;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.widget.SecCallTextView;
import com.samsung.android.view.interpolator.CubicEaseInOut;

import java.util.ArrayList;
import java.util.Iterator;

public class VoiceCallCardElement extends AnimationElementAdapter {
    private View photoContainerUnderView;
    private View agifName;
    private View primaryCallInfo;
    private View callCardBelowWeight;
    private View dummyPrimaryCallBanner;
    private View callerInfoCardView;
    private View callInfoContainer;
    private View callInfoContainerForCrbt;
    private View belowButtonLayout;
    /**
     * Receives event code 1 when the answer animation starts and again when it is reverted.
     */
    private AnimationListener listener;
    /**
     * Kept so a new dialpad transition, or a visibility change, can end a still-running one before
     * its alpha is changed again.
     */
    private AnimatorSet dialpadAnimatorSet;
    private AnimatorSet dialpadAnimatorSetForCRBT;
    /**
     * Stays non-null after starting, so animateForEndCallBelowButtonLayout can tell when a fade is
     * still running and skip starting a second one.
     */
    private AnimatorSet endAnimatorSet;
    private final String LOG_TAG = "VoiceCallCardElement";
    /**
     * The three colour animators are kept only so revertForEnd can end them and detach their
     * listeners.
     */
    private ValueAnimator nameColorAnimator;
    private ValueAnimator labelColorAnimator;
    private ValueAnimator numberAndLabelColorAnimator;
    private TextView recordText;
    private TextView recordTime;
    private ImageView profileIcon;
    private ImageView rttCallIcon;
    private Button endCallContactBtn;
    private Button resumeCallBtn;
    /**
     * Only entries that are SecCallTextView instances are used; their end-call state is switched
     * on by startTextColorEndCallAnimation and off by revertForEnd.
     */
    private ArrayList<TextView> textViews = null;

    public VoiceCallCardElement() {
    }

    /**
     * Fades the photo view out, then restores alpha 1 and makes it INVISIBLE, so the view keeps
     * its layout space and is at full opacity whenever it is shown again.
     */
    private void animateAgifInfoForAnswer() {
        if (this.photoContainerUnderView != null) {
            Log.v("VoiceCallCardElement", "animateAgifInfoForAnswer", true);
            Context context = InCallApp.getInstance().getApplicationContext();
            // With a single target value, the animator starts from the view's current alpha.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.photoContainerUnderView, View.ALPHA, new float[]{0.0F});
            objectAnimator.setDuration(context.getResources().getInteger(R.integer.answer_agif_caller_info_alpha_duration));
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (VoiceCallCardElement.this.photoContainerUnderView != null) {
                        VoiceCallCardElement.this.photoContainerUnderView.setAlpha(1.0F);
                        VoiceCallCardElement.this.photoContainerUnderView.setVisibility(View.INVISIBLE);
                    }

                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Fades the animated-image name in from transparent to opaque over the same duration used for
     * the photo fade-out.
     */
    private void animateAgifNameForAnswer() {
        if (this.agifName != null) {
            Log.v("VoiceCallCardElement", "animateAgifNameForAnswer", true);
            Context context = InCallApp.getInstance().getApplicationContext();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.agifName, View.ALPHA, new float[]{1.0F});
            objectAnimator.setDuration(context.getResources().getInteger(R.integer.answer_agif_caller_info_alpha_duration));
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (VoiceCallCardElement.this.agifName != null) {
                        VoiceCallCardElement.this.agifName.setAlpha(1.0F);
                        VoiceCallCardElement.this.agifName.setVisibility(View.VISIBLE);
                    }
                }

                // Forcing alpha 0 and VISIBLE at the start keeps the fade from jumping when the
                // view was hidden or still had an old alpha.
                public void onAnimationStart(Animator animator) {
                    VoiceCallCardElement.this.agifName.setAlpha(0.0F);
                    VoiceCallCardElement.this.agifName.setVisibility(View.VISIBLE);
                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Shrinks the primary call info from its current measured height to the measured height of the
     * dummy banner, and gives the view below a layout weight of 2 so it takes the freed space.
     * Both heights come from the last measure pass, so the views must already have been laid out.
     */
    private void animateBannerForAnswer() {
        if (this.dummyPrimaryCallBanner != null && this.callCardBelowWeight != null && this.primaryCallInfo != null) {
            Log.v(this, "animateBannerForAnswer", true);
            Context context = InCallApp.getInstance().getApplicationContext();
            // The cast requires the parent to be a LinearLayout; other layout params would throw
            // ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.callCardBelowWeight.getLayoutParams();
            layoutParams.weight = 2.0F;
            this.callCardBelowWeight.setLayoutParams(layoutParams);
            int targetHeight = this.dummyPrimaryCallBanner.getMeasuredHeight();
            // For example, a measured 600 px shrinking to a 200 px banner writes a new height of
            // between 600 and 200 on every frame.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{this.primaryCallInfo.getMeasuredHeight(), targetHeight});
            valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (VoiceCallCardElement.this.primaryCallInfo != null) {
                        // This local shadows the outer targetHeight and holds the current frame's
                        // height, not the final one.
                        int targetHeight = (Integer)animation.getAnimatedValue();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)VoiceCallCardElement.this.primaryCallInfo.getLayoutParams();
                        layoutParams.height = targetHeight;
                        VoiceCallCardElement.this.primaryCallInfo.setLayoutParams(layoutParams);
                    }

                }
            });
            valueAnimator.setDuration(context.getResources().getInteger(R.integer.answer_primary_call_info_shrink_duration));
            valueAnimator.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.0F, 1.0F));
            valueAnimator.start();
        } else {
            Log.v(this, "animateBannerForAnswer: view is null");
        }
    }

    /**
     * Fades the below-button layout from 0 to 1 when a call ends. A second call made while the
     * fade is still running only logs and returns.
     */
    private void animateForEndCallBelowButtonLayout() {
        if (this.endAnimatorSet != null && this.endAnimatorSet.isRunning()) {
            Log.d("VoiceCallCardElement", "animateForEndCallBelowButtonLayout: running");
        } else {
            Context context = InCallApp.getInstance().getApplicationContext();
            Log.i("VoiceCallCardElement", "animateForEndCallBelowButtonLayout...");
            this.endAnimatorSet = new AnimatorSet();
            int animDuration = context.getResources().getInteger(R.integer.end_call_alpha_duration);
            if (this.belowButtonLayout != null) {
                // Setting alpha 0 before starting prevents one frame at full opacity before the
                // animator's first update.
                this.belowButtonLayout.setAlpha(0.0F);
                ObjectAnimator objAnimator = ObjectAnimator.ofFloat(this.belowButtonLayout, View.ALPHA, new float[]{0.0F, 1.0F});
                objAnimator.setDuration(animDuration);
                this.endAnimatorSet.play(objAnimator);
            }

            // If the layout was never supplied, an empty set is started; it only marks
            // endAnimatorSet as used.
            this.endAnimatorSet.start();
        }
    }

    /**
     * Fades the caller info card out with a cubic ease-in-out curve. When the fade ends, the card
     * becomes GONE and its alpha is put back to 1, so it shows fully if it is made visible later.
     */
    private void animateInfoCardForAnswer() {
        if (this.callerInfoCardView != null) {
            Log.v("VoiceCallCardElement", "animateInfoCardForAnswer", true);
            Context context = InCallApp.getInstance().getApplicationContext();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.callerInfoCardView, View.ALPHA, new float[]{0.0F});
            objectAnimator.setDuration(context.getResources().getInteger(R.integer.answer_caller_info_card_alpha_duration));
            objectAnimator.setInterpolator(new CubicEaseInOut());
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (VoiceCallCardElement.this.callerInfoCardView != null) {
                        VoiceCallCardElement.this.callerInfoCardView.setAlpha(1.0F);
                        VoiceCallCardElement.this.callerInfoCardView.setVisibility(View.GONE);
                    }

                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Switches every SecCallTextView into its end-call state, then starts three colour animators
     * of equal length. The record text and time move from nameColor to labelEndColor. The profile
     * icon tint moves from nameColor to nameEndColor. The RTT icon tint moves from
     * secondaryLabelColor to numberEndColor.
     */
    private void startTextColorEndCallAnimation(int nameColor, int secondaryLabelColor, int labelEndColor, int nameEndColor, int numberEndColor) {
        Log.d("VoiceCallCardElement", "start text color of end call animation...");
        Context context = InCallApp.getInstance().getApplicationContext();
        int animDuration = context.getResources().getInteger(R.integer.end_call_color_duration);
        if (this.textViews != null && this.textViews.size() > 0) {
            if (this.textViews == null) {
                return;
            }

            Iterator<TextView> iterator = this.textViews.iterator();

            while(iterator.hasNext()) {
                TextView textView = iterator.next();
                // The instanceof test also rejects null, and plain TextViews in the list are
                // skipped.
                if (textView != null && textView instanceof SecCallTextView) {
                    SecCallTextView callTextView = (SecCallTextView)textView;
                    callTextView.setEndCallState(true);
                }
            }
        }

        // ArgbEvaluator blends the start and end colours channel by channel, alpha included, as
        // the animation runs.
        this.labelColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{nameColor, labelEndColor});
        this.labelColorAnimator.setDuration(animDuration);
        // One update listener sets both record views, so they always show the same colour on every
        // frame.
        this.labelColorAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (VoiceCallCardElement.this.recordText != null) {
                    VoiceCallCardElement.this.recordText.setTextColor((Integer)animation.getAnimatedValue());
                }

                if (VoiceCallCardElement.this.recordTime != null) {
                    VoiceCallCardElement.this.recordTime.setTextColor((Integer)animation.getAnimatedValue());
                }

            }
        });
        this.labelColorAnimator.start();
        this.nameColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{nameColor, nameEndColor});
        this.nameColorAnimator.setDuration(animDuration);
        this.nameColorAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (VoiceCallCardElement.this.profileIcon != null) {
                    VoiceCallCardElement.this.profileIcon.setColorFilter((Integer)animation.getAnimatedValue());
                }

            }
        });
        this.nameColorAnimator.start();
        this.numberAndLabelColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{secondaryLabelColor, numberEndColor});
        this.numberAndLabelColorAnimator.setDuration(animDuration);
        this.numberAndLabelColorAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (VoiceCallCardElement.this.rttCallIcon != null) {
                    VoiceCallCardElement.this.rttCallIcon.setColorFilter((Integer)animation.getAnimatedValue());
                }

            }
        });
        this.numberAndLabelColorAnimator.start();
    }

    /**
     * When an animated caller image is showing, it fades the image name in and the photo out;
     * otherwise it shrinks the banner. The info card fades out in both cases and the listener is
     * told with code 1. Nothing happens when no call card UI is available.
     */
    public void animateForAnswer(int type) {
        CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();
        if (callCardUi != null) {
            if (callCardUi.isDisplayingAgif()) {
                this.animateAgifNameForAnswer();
                this.animateAgifInfoForAnswer();
            } else {
                this.animateBannerForAnswer();
            }

            this.animateInfoCardForAnswer();
            if (this.listener != null) {
                this.listener.onAnimationStart(1);
            }
        }

    }

    public void animateForDialpad(boolean dialpadVisibility) {
        if (this.callInfoContainer == null) {
            Log.v(this, "animateForDialpad: view is null");
        } else {
            // Calling end() jumps the previous animation to its final alpha, so the new one does
            // not fight it for the same property.
            if (this.dialpadAnimatorSet != null && this.dialpadAnimatorSet.isRunning()) {
                Log.v(this, "animateForDialpad: is running");
                this.dialpadAnimatorSet.end();
            }

            if (this.dialpadAnimatorSetForCRBT != null && this.dialpadAnimatorSetForCRBT.isRunning()) {
                this.dialpadAnimatorSetForCRBT.end();
            }

            Log.v(this, "animateForDialpad: " + dialpadVisibility);
            Context context = InCallApp.getInstance().getApplicationContext();
            this.dialpadAnimatorSet = new AnimatorSet();
            // Showing the dialpad fades the call info from 1 to 0; hiding it fades the call info
            // from 0 to 1. The start value is forced, not read from the view.
            ObjectAnimator callInfoAlphaAnimation = ObjectAnimator.ofFloat(this.callInfoContainer, View.ALPHA, new float[]{dialpadVisibility ? 1.0F : 0.0F, dialpadVisibility ? 0.0F : 1.0F});
            this.dialpadAnimatorSet.play(callInfoAlphaAnimation);
            // A duration and interpolator set on the AnimatorSet override those of its child
            // animator.
            this.dialpadAnimatorSet.setDuration(context.getResources().getInteger(R.integer.dialpad_slide_alpha_duration));
            this.dialpadAnimatorSet.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
            this.dialpadAnimatorSet.start();
            // The second container, when supplied, gets an identical and separately tracked fade
            // so both stay in step.
            if (this.callInfoContainerForCrbt != null) {
                this.dialpadAnimatorSetForCRBT = new AnimatorSet();
                ObjectAnimator callInfoAlphaAnimationf = ObjectAnimator.ofFloat(this.callInfoContainerForCrbt, View.ALPHA, new float[]{dialpadVisibility ? 1.0F : 0.0F, dialpadVisibility ? 0.0F : 1.0F});
                this.dialpadAnimatorSetForCRBT.play(callInfoAlphaAnimationf);
                this.dialpadAnimatorSetForCRBT.setDuration(context.getResources().getInteger(R.integer.dialpad_slide_alpha_duration));
                this.dialpadAnimatorSetForCRBT.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F));
                this.dialpadAnimatorSetForCRBT.start();
            }
        }

    }

    /**
     * Resolves the base and end-call colours on each call. The colour fade and the below-button
     * fade run only for calls without a video state. The end-call contact button text colour is
     * set in both cases: the banner name colour for video calls and the plain below-button text
     * colour otherwise.
     */
    public void animateForEnd() {
        Context context = InCallApp.getInstance().getApplicationContext();
        int nameColor = context.getResources().getColor(R.color.sec_incall_call_banner_text_color);
        int secondaryLabelColor = context.getResources().getColor(R.color.sec_incall_call_banner_subtext_color);
        int labelEndColor = context.getResources().getColor(R.color.sec_endcall_state_label_color);
        int nameEndColor = context.getResources().getColor(R.color.sec_incall_call_banner_end_text_color);
        int numberEndColor = context.getResources().getColor(R.color.sec_incall_call_banner_default_subtext_color);
        int textColor = context.getResources().getColor(R.color.sec_below_btn_text_color_no_bg);
        if (!CallTypeUtils.hasVideoState()) {
            this.startTextColorEndCallAnimation(nameColor, secondaryLabelColor, labelEndColor, nameEndColor, numberEndColor);
            this.animateForEndCallBelowButtonLayout();
        }

        if (this.endCallContactBtn != null) {
            this.endCallContactBtn.setTextColor(CallTypeUtils.hasVideoState() ? nameColor : textColor);
        }

    }

    /**
     * Only nulls the references; animators that are still running are not ended here.
     */
    public void clear() {
        this.agifName = null;
        this.photoContainerUnderView = null;
        this.primaryCallInfo = null;
        this.callCardBelowWeight = null;
        this.dummyPrimaryCallBanner = null;
        this.callerInfoCardView = null;
        this.callInfoContainer = null;
        this.callInfoContainerForCrbt = null;
        this.listener = null;
        this.dialpadAnimatorSet = null;
        this.dialpadAnimatorSetForCRBT = null;
        this.endAnimatorSet = null;
        this.nameColorAnimator = null;
        this.labelColorAnimator = null;
        this.numberAndLabelColorAnimator = null;
        this.rttCallIcon = null;
        this.recordText = null;
        this.recordTime = null;
        this.profileIcon = null;
        this.belowButtonLayout = null;
        this.endCallContactBtn = null;
        this.resumeCallBtn = null;
        // putTextView stores the caller's list itself, so this also empties the list the caller
        // still holds.
        if (this.textViews != null) {
            this.textViews.clear();
            this.textViews = null;
        }

    }

    public int getElementId() {
        return 2;
    }

    /**
     * Ends any running dialpad fade at once, which leaves each container at that fade's final
     * alpha, and starts nothing new.
     */
    public void onDialpadVisibilityChange(boolean visible) {
        Log.v(this, "onDialpadVisibilityChange: " + visible);
        if (this.dialpadAnimatorSet != null && this.dialpadAnimatorSet.isRunning()) {
            this.dialpadAnimatorSet.end();
        }

        if (this.dialpadAnimatorSetForCRBT != null && this.dialpadAnimatorSetForCRBT.isRunning()) {
            this.dialpadAnimatorSetForCRBT.end();
        }

    }

    /**
     * The name view is faded in and the photo view faded out during an answer on a card showing an
     * animated image.
     */
    public void putAgifViews(View agifName, View photo) {
        this.agifName = agifName;
        this.photoContainerUnderView = photo;
    }

    /**
     * The second button is stored but not used by any animation here.
     */
    public void putBelowButton(View layout, Button btn, Button btnSecond) {
        this.belowButtonLayout = layout;
        this.endCallContactBtn = btn;
        this.resumeCallBtn = btnSecond;
    }

    /**
     * All three views must be set for the banner shrink to run; if any is null, only a log line is
     * written.
     */
    public void putCardViews(View primaryCallInfo, View callCardBelowWeight, View dummyPrimaryCallBanner) {
        this.primaryCallInfo = primaryCallInfo;
        this.callCardBelowWeight = callCardBelowWeight;
        this.dummyPrimaryCallBanner = dummyPrimaryCallBanner;
    }

    public void putContainer(View callInfoContainer) {
        this.callInfoContainer = callInfoContainer;
    }

    public void putCrbtContainer(View callInfoContainerForCrbt) {
        this.callInfoContainerForCrbt = callInfoContainerForCrbt;
    }

    public void putInfoViews(View callerInfoCardView) {
        this.callerInfoCardView = callerInfoCardView;
    }

    public void putListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void putProfileIcon(ImageView profileIcon) {
        this.profileIcon = profileIcon;
    }

    /**
     * A Chronometer is a TextView, so it takes the same colour updates as the record text.
     */
    public void putRecordInfo(TextView recordText, Chronometer recordTime) {
        this.recordText = recordText;
        this.recordTime = recordTime;
    }

    public void putRttIcon(ImageView rttCallIcon) {
        this.rttCallIcon = rttCallIcon;
    }

    public void putTextView(ArrayList<TextView> textViews) {
        this.textViews = textViews;
    }

    /**
     * Only notifies the listener; alphas, visibility and heights changed by the answer animations
     * are not restored here.
     */
    public void revertForAnswer() {
        if (this.listener != null) {
            this.listener.onRevert(1);
        }

    }

    /**
     * Ends every end-call animator before resetting colours. Calling end() first applies each
     * animator's final value, and removing its listeners afterwards stops any later frame from
     * overwriting the colours set below.
     */
    public void revertForEnd() {
        if (this.labelColorAnimator != null) {
            this.labelColorAnimator.end();
            this.labelColorAnimator.removeAllUpdateListeners();
            this.labelColorAnimator = null;
        }

        if (this.nameColorAnimator != null) {
            this.nameColorAnimator.end();
            this.nameColorAnimator.removeAllUpdateListeners();
            this.nameColorAnimator = null;
        }

        if (this.numberAndLabelColorAnimator != null) {
            this.numberAndLabelColorAnimator.end();
            this.numberAndLabelColorAnimator.removeAllUpdateListeners();
            this.numberAndLabelColorAnimator = null;
        }

        // Ending the set leaves the below-button layout at its final alpha of 1.
        if (this.endAnimatorSet != null) {
            this.endAnimatorSet.end();
            this.endAnimatorSet = null;
        }

        Context context = InCallApp.getInstance().getApplicationContext();
        int nameColor = context.getResources().getColor(R.color.sec_incall_call_banner_text_color);
        int secondaryLabelColor = context.getResources().getColor(R.color.sec_incall_call_banner_subtext_color);
        // The record views go back to the banner text colour, matching the start value used by the
        // label colour animator.
        if (this.recordText != null) {
            this.recordText.setTextColor(nameColor);
        }

        if (this.recordTime != null) {
            this.recordTime.setTextColor(nameColor);
        }

        // The profile icon is reset to the subtext colour, not to the name colour its end-call
        // animation started from.
        if (this.profileIcon != null) {
            this.profileIcon.setColorFilter(secondaryLabelColor);
        }

        if (this.rttCallIcon != null) {
            this.rttCallIcon.setColorFilter(secondaryLabelColor);
        }

        // Clears the end-call state that startTextColorEndCallAnimation set on each
        // SecCallTextView.
        if (this.textViews != null && this.textViews.size() > 0) {
            if (this.textViews == null) {
                return;
            }

            Iterator<TextView> iterator = this.textViews.iterator();

            while(iterator.hasNext()) {
                TextView textView = iterator.next();
                if (textView != null && textView instanceof SecCallTextView) {
                    SecCallTextView callTextView = (SecCallTextView)textView;
                    callTextView.setEndCallState(false);
                }
            }
        }

    }
}
