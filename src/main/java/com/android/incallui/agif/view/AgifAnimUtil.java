/*
 * Builds the show and hide animators for the sticker popup and its buttons. The popup-on set grows
 * the view to full scale with an elastic interpolator while fading it in. The popup-off set
 * shrinks it to 0.9 with a cubic ease-in while fading it out. Each animator takes its own duration
 * from an integer resource, so a set lasts as long as its longest member. Every animator gives
 * only an end value, so it starts from the view's current scale or alpha.
 */
package com.android.incallui.agif.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import android.view.View;

import com.android.incallui.R;
import com.samsung.android.view.interpolator.CubicEaseIn;
import com.samsung.android.view.interpolator.ElasticInterpolator;

public class AgifAnimUtil {
    static final float ANIM_ALPHA_HIDE = 0.0f;
    static final float ANIM_ALPHA_SHOW = 1.0f;
    static final float ANIM_POPUP_SCALE = 1.0f;
    static final float ANIM_POPUP_SCALE_DOWN = 0.9f;

    static AnimatorSet createPopupOffAnimator(Context context, View v) {
        ObjectAnimator scaleDownAnimator1 = getPopupScaleDownAnimator(context, v, View.SCALE_X);
        ObjectAnimator scaleDownAnimator2 = getPopupScaleDownAnimator(context, v, View.SCALE_Y);
        ObjectAnimator alphaHideAnimator = getPopupAlphaAnimator(context, v, false);
        AnimatorSet mAnimator = new AnimatorSet();
        // play().with() runs both scale animators and the alpha animator together; the set is
        // returned without being started.
        mAnimator.play(scaleDownAnimator1).with(scaleDownAnimator2).with(alphaHideAnimator);
        return mAnimator;
    }

    static AnimatorSet createPopupOnAnimator(Context context, View v) {
        ObjectAnimator scaleUpAnimator1 = getPopupScaleUpAnimator(context, v, View.SCALE_X);
        ObjectAnimator scaleUpAnimator2 = getPopupScaleUpAnimator(context, v, View.SCALE_Y);
        ObjectAnimator alphaShowAnimator = getPopupAlphaAnimator(context, v, true);
        AnimatorSet mAnimator = new AnimatorSet();
        mAnimator.play(scaleUpAnimator1).with(scaleUpAnimator2).with(alphaShowAnimator);
        return mAnimator;
    }

    /**
     * Works like getPopupAlphaAnimator but is timed by the button duration resources. It returns
     * null when context is null, because the durations come from resources.
     */
    static ObjectAnimator getButtonAlphaAnimator(Context context, View v, boolean show) {
        if (context == null) {
            return null;
        }
        float target;
        int animTime;
        if (show) {
            target = ANIM_ALPHA_SHOW;
            // animTime holds a resource ID, not milliseconds; it is resolved to a duration only
            // when the animator is built below.
            animTime = R.integer.agif_popup_on_button_alpha_anim_duration;
        } else {
            target = ANIM_ALPHA_HIDE;
            animTime = R.integer.agif_popup_off_button_alpha_anim_duration;
        }
        ObjectAnimator target2 = ObjectAnimator.ofFloat(v, View.ALPHA, new float[]{target});
        target2.setDuration((long) context.getResources().getInteger(animTime));
        return target2;
    }

    static ObjectAnimator getPopupAlphaAnimator(Context context, View v, boolean show) {
        if (context == null) {
            return null;
        }
        float target;
        int animTime;
        if (show) {
            target = ANIM_ALPHA_SHOW;
            animTime = R.integer.agif_popup_on_alpha_anim_duration;
        } else {
            target = ANIM_ALPHA_HIDE;
            animTime = R.integer.agif_popup_off_alpha_anim_duration;
        }
        ObjectAnimator target2 = ObjectAnimator.ofFloat(v, View.ALPHA, new float[]{target});
        target2.setDuration((long) context.getResources().getInteger(animTime));
        return target2;
    }

    static ObjectAnimator getPopupScaleDownAnimator(Context context, View target, Property<View, Float> type) {
        if (context == null) {
            return null;
        }
        // Scales the given property (SCALE_X or SCALE_Y) from its current value down to 0.9,
        // accelerating with the cubic ease-in.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(target, type, new float[]{ANIM_POPUP_SCALE_DOWN});
        mAnimator.setInterpolator(new CubicEaseIn());
        mAnimator.setDuration((long) context.getResources().getInteger(R.integer.agif_popup_off_scale_anim_duration));
        return mAnimator;
    }

    static ObjectAnimator getPopupScaleUpAnimator(Context context, View target, Property<View, Float> type) {
        if (context == null) {
            return null;
        }
        // Brings the property back to 1.0, undoing the 0.9 left by the off animation, and uses its
        // own on-scale duration resource.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(target, type, new float[]{ANIM_POPUP_SCALE});
        mAnimator.setInterpolator(new ElasticInterpolator());
        mAnimator.setDuration((long) context.getResources().getInteger(R.integer.agif_popup_on_scale_anim_duration));
        return mAnimator;
    }
}
