/*
 * Cross-fades an ImageView from one drawable to another. startCrossFade skips the animation when
 * the two drawables are equal or wrap equal bitmaps. Otherwise it wraps both in a two-layer
 * CrossFadeDrawable, whose ObjectAnimator drives its crossFadeAlpha property from 255 down to 0
 * over ANIMATION_DURATION ms. When the animation ends, the plain target drawable replaces the
 * fader. The view's tag records the target so callers can read what the view is moving to.
 */
package com.android.incallui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * A class with static utility methods to manage UI animations.
 */
public class InCallAnimationUtils {
    private static final String LOG_TAG = InCallAnimationUtils.class.getSimpleName();

    private static final boolean FADE_DBG = false;

    /**
     * Cross-fade length in milliseconds, applied to every animator started by startCrossFade.
     */
    public static final int ANIMATION_DURATION = 250;

    // This class is never instantiated.
    private InCallAnimationUtils() {
    }

    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void startCrossFade(final ImageView imageView, Drawable from, Drawable to) {
        final boolean isSameDrawable = from != null && to != null && from.equals(to);
        final boolean isFromNonNullBitmapDrawable = from instanceof BitmapDrawable
                && ((BitmapDrawable) from).getBitmap() != null;
        final boolean isToNonNullBitmapDrawable = to instanceof BitmapDrawable
                && ((BitmapDrawable) to).getBitmap() != null;

        boolean areDrawablesIdentical = isSameDrawable;

        // Make sure both are bitmap and not null before comparing two bitmaps.
        if (!areDrawablesIdentical && isFromNonNullBitmapDrawable && isToNonNullBitmapDrawable) {
            final Bitmap fromBitmap = ((BitmapDrawable) from).getBitmap();
            final Bitmap toBitmap = ((BitmapDrawable) to).getBitmap();
            areDrawablesIdentical = fromBitmap.equals(toBitmap);
        }
        // No animation runs in this branch. The view changes only when from holds no bitmap but to
        // does, as when going from null to a loaded photo; in every other identical case the view
        // stays as it is.
        if (areDrawablesIdentical) {
            // cancel any fading, just set the final state
            if (!isFromNonNullBitmapDrawable && isToNonNullBitmapDrawable) {
                // no image in the imageView.  set the image immediately.
                imageView.setImageDrawable(to);
                imageView.setTag(to);
            }
            return;
        }

        final CrossFadeDrawable crossFader = newCrossFadeDrawable(from, to);
        final ObjectAnimator animator = crossFader.getAnimator();
        // During the fade the view shows the two-layer fader, with from as layer 0 and to as layer
        // 1.
        imageView.setImageDrawable(crossFader);
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Drops the listeners from the finished animator, then swaps the fader out for the
                // plain target so the two layers are no longer drawn.
                animation.removeAllListeners();
                imageView.setImageDrawable(to);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animator.start();
        // The tag is set as soon as the fade starts, so it already names the target while the
        // animation is still running.
        imageView.setTag(to);
    }

    /**
     * Layer order matters: draw fades index 0 out and index 1 in.
     */
    private static CrossFadeDrawable newCrossFadeDrawable(Drawable previous, Drawable current) {
        Drawable[] layers = {previous, current};
        return new CrossFadeDrawable(layers);
    }

    private static class CrossFadeDrawable extends LayerDrawable {
        private final ObjectAnimator mAnimator;
        /**
         * Alpha of layer 0; layer 1 is drawn at 255 minus this value. At 128, from is drawn at
         * alpha 128 and to at 127.
         */
        private int mCrossFadeAlpha;

        public CrossFadeDrawable(Drawable[] layers) {
            super(layers);
            // ObjectAnimator finds setCrossFadeAlpha by this property name, so renaming that
            // setter stops the fade.
            mAnimator = ObjectAnimator.ofInt(
                    this /* target */, "crossFadeAlpha" /* propertyName */, 255, 0);
        }

        @Override
        public void draw(Canvas canvas) {
            final Drawable drawableOne = getDrawable(0);
            final Drawable drawableTwo = getDrawable(1);

            // Skips a layer that is fully transparent. Each layer's alpha goes back to 255 after
            // drawing, because the layer drawables are the caller's own objects.
            if (mCrossFadeAlpha > 0) {
                drawableOne.setAlpha(mCrossFadeAlpha);
                drawableOne.draw(canvas);
                drawableOne.setAlpha(255);
            }
            if (mCrossFadeAlpha < 255) {
                drawableTwo.setAlpha(255 - mCrossFadeAlpha);
                drawableTwo.draw(canvas);
                drawableTwo.setAlpha(255);
            }
        }

        public ObjectAnimator getAnimator() {
            return mAnimator;
        }

        public void setCrossFadeAlpha(int alpha) {
            mCrossFadeAlpha = alpha;
            // Requests a redraw on every animator update so the new alpha shows up on screen.
            invalidateSelf();
        }
    }
}
