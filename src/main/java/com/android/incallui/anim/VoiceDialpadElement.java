/*
 * Animates a dialpad view and a background view as the dialpad opens or closes, and reports the
 * start and end of each run to one AnimationListener, passing 8 for opening and 16 for closing.
 * Callers hand over the views with putViews and the sizes with setHeight and setBottomMargin, then
 * call animateForDialpad, which picks one of two paths. With multi-window mode set or a zero
 * bottom margin it plays slide animations loaded from resources. Otherwise a ValueAnimator grows
 * or shrinks the background's height while moving the dialpad, and an ObjectAnimator fades the
 * dialpad's alpha at the same time. clear drops the views and the listener, and the animation
 * callbacks check for null before touching them.
 */
package com.android.incallui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.R;

public class VoiceDialpadElement extends AnimationElementAdapter {
    private Animation slideIn;
    private Animation slideOut;
    private View background;
    /**
     * Pixels; a value of zero sends animateForDialpad down the slide-animation path.
     */
    private int bottomMargin;
    private AnimationListener dialpadAnimationListener;
    private View dialpadView;
    /**
     * Target height of the background when open; the dialpad's closed translation is this minus
     * bottomMargin.
     */
    private int height;
    private boolean multiWindowUX;
    /**
     * Kept in a field so a later animateForDialpad or onDialpadVisibilityChange can end a run that
     * is still in progress.
     */
    private ValueAnimator shrinkAnimator;

    /**
     * Requires a non-null dialpadView, which animateForDialpad checks before calling. Both slide
     * animations and their listeners are built once on first use and reused on later calls; the
     * callbacks read dialpadAnimationListener each time, so a listener set later through
     * putListener still receives them.
     */
    private void animateForDialpadExceptBottomMargin(final boolean open) {
        Log.v(this, "animateForDialpadExceptBottomMargin: " + open, true);
        if (slideIn == null || slideOut == null) {
            Context context = InCallApp.getInstance().getApplicationContext();
            slideIn = AnimationUtils.loadAnimation(context, R.anim.dialpad_slide_in_bottom);
            slideOut = AnimationUtils.loadAnimation(context, R.anim.dialpad_slide_out_bottom);
            slideIn.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f));
            slideOut.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f));
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (VoiceDialpadElement.this.dialpadAnimationListener != null) {
                        VoiceDialpadElement.this.dialpadAnimationListener.onAnimationStart(8);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (VoiceDialpadElement.this.dialpadAnimationListener != null) {
                        VoiceDialpadElement.this.dialpadAnimationListener.onAnimationEnd(8);
                    }
                }
            });
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (VoiceDialpadElement.this.dialpadAnimationListener != null) {
                        VoiceDialpadElement.this.dialpadAnimationListener.onAnimationStart(16);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (VoiceDialpadElement.this.dialpadAnimationListener != null) {
                        VoiceDialpadElement.this.dialpadAnimationListener.onAnimationEnd(16);
                    }
                }
            });
        }
        // Stops any slide still running so the new one does not overlap it.
        this.dialpadView.clearAnimation();
        this.dialpadView.startAnimation(open ? slideIn : slideOut);
    }

    public int getElementId() {
        return 512;
    }

    public void putViews(View container, View backgroundView) {
        this.dialpadView = container;
        this.background = backgroundView;
    }

    public void onDialpadVisibilityChange(boolean open) {
        Log.v(this, "onDialpadVisibilityChange: " + open);
        // Ending rather than cancelling fires the end listener, which sets background visibility
        // and dialpad translation to the final state of that run.
        if (this.shrinkAnimator != null && this.shrinkAnimator.isRunning()) {
            this.shrinkAnimator.end();
        }
    }

    public void animateForDialpad(final boolean open) {
        if (this.background == null || this.dialpadView == null) {
            Log.v(this, "animateForDialpad: error", true);
        } else if (this.multiWindowUX || this.bottomMargin == 0) {
            animateForDialpadExceptBottomMargin(open);
        } else {
            // end() runs the old animator's end listener with its own open value, so the views
            // reach that final state before the new run starts from the fixed range below.
            if (this.shrinkAnimator != null && this.shrinkAnimator.isRunning()) {
                Log.v(this, "animateForDialpad: is running", true);
                this.shrinkAnimator.end();
            }
            Log.v(this, "animateForDialpad: " + open, true);
            if (open) {
                this.background.setVisibility(View.VISIBLE);
                // Starts the dialpad at its closed offset so it does not jump; with height 600 and
                // bottomMargin 100 it is placed at 500.
                this.dialpadView.setTranslationY(this.height - this.bottomMargin);
            }
            Context context = InCallApp.getInstance().getApplicationContext();
            int[] range = new int[2];
            // Opening animates the background height from 0 to height, closing from height to 0.
            range[0] = open ? 0 : this.height;
            range[1] = open ? this.height : 0;
            this.shrinkAnimator = ValueAnimator.ofInt(range);
            this.shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (VoiceDialpadElement.this.dialpadView != null && VoiceDialpadElement.this.background != null) {
                        int value = ((Integer) animation.getAnimatedValue()).intValue();
                        ViewGroup.LayoutParams params = VoiceDialpadElement.this.background.getLayoutParams();
                        params.height = value;
                        VoiceDialpadElement.this.background.setLayoutParams(params);
                        // The dialpad only moves once the background is at least bottomMargin
                        // tall. With height 600 and margin 100, values 0 to 99 leave it where it
                        // is, value 100 puts it at 500 and value 600 at 0, so it follows the
                        // background's growth.
                        if (value >= VoiceDialpadElement.this.bottomMargin) {
                            VoiceDialpadElement.this.dialpadView.setTranslationY(VoiceDialpadElement.this.height - value);
                        }
                    }
                }
            });
            this.shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animator) {
                    if (VoiceDialpadElement.this.dialpadAnimationListener != null) {
                        VoiceDialpadElement.this.dialpadAnimationListener.onAnimationStart(open ? 8 : 16);
                    }
                }

                public void onAnimationEnd(Animator animation) {
                    if (VoiceDialpadElement.this.dialpadAnimationListener != null) {
                        VoiceDialpadElement.this.dialpadAnimationListener.onAnimationEnd(open ? 8 : 16);
                    }
                    if (VoiceDialpadElement.this.background != null) {
                        // Final state: on open the background stays visible and the dialpad sits
                        // at translation 0; on close the background is hidden and the dialpad
                        // rests at height minus bottomMargin, the same offset used before opening.
                        VoiceDialpadElement.this.background.setVisibility(open ? View.VISIBLE : View.GONE);
                    }
                    if (VoiceDialpadElement.this.dialpadView != null) {
                        VoiceDialpadElement.this.dialpadView.setTranslationY(open ? 0.0f : VoiceDialpadElement.this.height - VoiceDialpadElement.this.bottomMargin);
                    }
                }
            });
            this.shrinkAnimator.setDuration(context.getResources().getInteger(R.integer.dialpad_slide_in_duration));
            this.shrinkAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.2f, 1.0f));
            this.shrinkAnimator.start();
            // The fade runs alongside with its own duration and is not kept in a field, so ending
            // shrinkAnimator does not stop it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.dialpadView, View.ALPHA, new float[]{open ? 0.0f : 1.0f, open ? 1.0f : 0.0f});
            animator.setDuration(context.getResources().getInteger(R.integer.dialpad_slide_alpha_duration));
            animator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            animator.start();
        }
    }

    public void setMultiWindowUX(boolean multiWindowUX) {
        this.multiWindowUX = multiWindowUX;
    }

    public void putListener(AnimationListener listener) {
        this.dialpadAnimationListener = listener;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Animations still running keep going, but their callbacks then skip the views and the
     * listener because of their null checks.
     */
    public void clear() {
        this.dialpadView = null;
        this.background = null;
        this.dialpadAnimationListener = null;
    }
}
