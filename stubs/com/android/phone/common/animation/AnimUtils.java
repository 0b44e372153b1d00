/*
 * Stand-in for the phone-common library's AnimUtils (AOSP app code that no registry serves):
 * fades a view in or out; a negative duration takes the default.
 */
package com.android.phone.common.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimUtils {
    public static final int DEFAULT_DURATION = 150;

    public static void fadeIn(final View view, int durationMs) {
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        view.animate().cancel();
        view.animate().alpha(1.0f).setDuration(durationMs < 0 ? DEFAULT_DURATION : durationMs)
                .setListener(null).start();
    }

    public static void fadeOut(final View view, int durationMs) {
        view.animate().cancel();
        view.animate().alpha(0.0f).setDuration(durationMs < 0 ? DEFAULT_DURATION : durationMs)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1.0f);
                    }
                }).start();
    }
}
