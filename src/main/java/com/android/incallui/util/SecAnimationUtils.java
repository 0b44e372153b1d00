/*
 * Static helpers that animate Android views: fading a view in or out, moving and scaling one view
 * between the bounds of two others, sliding views up or down, animating layout height or top
 * margin, scaling views while a container shrinks, and cross-fading an ImageView between two
 * drawables. Each helper starts its animation and returns at once, and applies final visibility or
 * layout values in listener callbacks on start, end or cancel. Fade keeps a marker in a view tag
 * so show() can interrupt a running hide(), and Move keeps the last up/down animator per view in a
 * weak map so a running one is not restarted. View mutations here must happen on the thread that
 * owns the views.
 */
package com.android.incallui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.WeakHashMap;

import com.android.incallui.Log;
import com.android.incallui.R;

/**
 * Only a namespace: the constructor is private, and the helpers are grouped into the nested Fade,
 * Move, Change and Scale classes plus the top-level cross-fade methods.
 */
public class SecAnimationUtils {
    /**
     * Durations in milliseconds. checkAndMove treats a duration of ANIMATION_IMMEDIATELY (0) as a
     * jump with no animation. Fade, Change, Scale and several Move helpers pass the literal 250
     * rather than ANIMATION_DURATION, so changing this constant alone only affects callers that
     * pass it, such as the three-argument move().
     */
    public static final int ANIMATION_IMMEDIATELY = 0;
    public static final int ANIMATION_DURATION_SHORT = 100;
    public static final int ANIMATION_DURATION = 250;
    public static final int ANIMATION_DURATION_LONG = 2500;
    public static final int ANIMATION_DURATION_USA = 500;
    /**
     * Read once when the class loads and true only on "eng" builds; every log call in this class
     * is guarded by it, so other builds also skip building the message strings.
     */
    private static final boolean ENG_DBG = "eng".equals(Build.TYPE);
    private static final boolean FADE_DBG = false;
    private static final String LOG_TAG = SecAnimationUtils.class.getSimpleName();

    /**
     * Records an in-progress hide in the view's tag under FADE_STATE_KEY, so show() can tell a
     * view that is still visible but fading out from one that is simply shown.
     */
    public static class Fade {
        /**
         * isFadingOut compares by reference, so only this exact String instance marks the state;
         * an equal string stored by other code would not count.
         */
        private static final String FADING_OUT = "fading_out";
        private static final int FADE_STATE_KEY = R.id.fadeState;

        /**
         * Fades a visible view to alpha 0 over 250 ms and then applies finalVisibility. It does
         * nothing when the view is not VISIBLE or when finalVisibility is neither INVISIBLE nor
         * GONE; for example hide(v, View.VISIBLE) returns without touching v.
         */
        public static void hide(View view, int finalVisibility) {
            if (view.getVisibility() != View.VISIBLE || (finalVisibility != View.INVISIBLE && finalVisibility != View.GONE)) {
                return;
            }
            // The tag is set before the animation starts so isFadingOut() reports true for the
            // whole fade, until the end callback clears it.
            view.setTag(FADE_STATE_KEY, FADING_OUT);
            // Stopping any running fade on the view first means the new fade starts from the
            // current alpha rather than racing a show().
            view.animate().cancel();
            view.animate().setDuration(250);
            // At the end, alpha is reset to 1 while the view becomes invisible or gone, so a later
            // plain setVisibility(VISIBLE) shows it opaque. The listener is then removed, because
            // view.animate() returns the same animator each time and the listener would otherwise
            // fire for later animations.
            view.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setAlpha(1.0f);
                    view.setVisibility(finalVisibility);
                    view.animate().setListener(null);
                    view.setTag(FADE_STATE_KEY, null);
                }
            });
        }

        /**
         * True only from the start of hide() until its end callback runs or show() clears the tag.
         */
        public static boolean isFadingOut(View view) {
            // The tag holds the same constant instance set in hide()
            return view.getTag(FADE_STATE_KEY) == FADING_OUT;
        }

        /**
         * Fades the view in only when it is not visible or is still fading out; a fully shown view
         * is left as is, so repeated calls do not restart it. Example: mid-hide at alpha 0.4,
         * show() cancels the hide, drops alpha to 0, makes the view visible and fades to 1 over
         * 250 ms.
         */
        public static void show(View view) {
            if (view.getVisibility() != View.VISIBLE || isFadingOut(view)) {
                view.animate().cancel();
                view.setTag(FADE_STATE_KEY, null);
                // Alpha is set to 0 before the view becomes visible so it never flashes at full
                // opacity for a frame.
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
                view.animate().setDuration(250);
                view.animate().alpha(1.0f);
            }
        }
    }

    /**
     * Places or animates views either by absolute x/y and scale, taken from the bounds of other
     * views, or by translation. Sizes are read from current layout, so the views involved must
     * already be laid out.
     */
    public static class Move {
        /**
         * Holds the animator most recently started by moveToUpDown for each view. Weak keys mean
         * an entry does not keep a discarded view alive.
         */
        private static final WeakHashMap<View, AnimatorSet> sUpDownAnims = new WeakHashMap<>();

        /**
         * Moves moveView from startView's bounds to targetView's bounds by animating x, y and
         * scale with a top-left pivot. The scale makes moveView match startView's visual size,
         * then grows or shrinks by the ratio of target to start size. It returns without change
         * when any view is null or any size is zero.
         */
        public static void checkAndMove(View moveView, View startView, View targetView, int duration) {
            if (moveView == null || startView == null || targetView == null) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("checkAndMove: no move: at least one view is null");
                }
                return;
            }
            // Made visible before the move so it can be seen travelling.
            if (moveView.getVisibility() != View.VISIBLE) {
                moveView.setVisibility(View.VISIBLE);
            }
            // moveView's own position and unscaled size are used only for the zero-size guard and
            // the same-location check below.
            float startX = moveView.getX();
            float startY = moveView.getY();
            float startH = (float) moveView.getHeight();
            float startW = (float) moveView.getWidth();
            float startPositionX = startView.getX();
            float targetPositionX = targetView.getX();
            float startPositionY = startView.getY();
            float targetPositionY = targetView.getY();
            // Visual sizes include each view's current scale, so a view already scaled to 0.5
            // counts as half its layout size.
            float startViewH = ((float) startView.getHeight()) * startView.getScaleY();
            float endViewH = ((float) targetView.getHeight()) * targetView.getScaleY();
            float startViewW = ((float) startView.getWidth()) * startView.getScaleX();
            float endViewW = ((float) targetView.getWidth()) * targetView.getScaleX();
            // Example: startView 200 px wide at scale 1 and moveView 100 px wide give scaleX 2;
            // with a 50 px target the end scale is (50 / 200) * 2 = 0.5, so moveView draws 50 px
            // wide.
            float scaleX = startViewW / ((float) moveView.getWidth());
            float scaleY = startViewH / ((float) moveView.getHeight());
            // Returning here means no scale is applied, so a zero size never turns into an
            // infinite or NaN scale on moveView.
            if (startViewH == 0.0f || startViewW == 0.0f || endViewH == 0.0f || endViewW == 0.0f || startW == 0.0f || startH == 0.0f) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("checkAndMove: no move: view's width or height is zero");
                }
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("checkAndMove: startW: " + startViewW + ", startH: " + startViewH + ", endW: " + endViewW + ", endH: " + endViewH);
                }
                return;
            }
            // Three independent checks below each force an instant jump; the animation runs only
            // when none of them holds.
            boolean moveImmediately = false;
            if (duration == 0) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("checkAndMove: move immediately: duration is zero");
                }
                moveImmediately = true;
            }
            // Compares moveView's current position with the target position, and its unscaled size
            // with the target's visual size.
            if (Float.compare(startX, targetPositionX) == 0 && Float.compare(startY, targetPositionY) == 0 && Float.compare(startW, endViewW) == 0 && Float.compare(startH, endViewH) == 0) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("checkAndMove: move immediately: it is same location");
                }
                moveImmediately = true;
            }
            // When start and target bounds are identical an animation would produce no motion, so
            // the final values are set directly.
            if (Float.compare(startPositionX, targetPositionX) == 0 && Float.compare(startPositionY, targetPositionY) == 0 && Float.compare(startViewW, endViewW) == 0 && Float.compare(startViewH, endViewH) == 0) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("checkAndMove: move immediately: maybe start view == end view");
                }
                moveImmediately = true;
            }
            // A top-left pivot keeps x/y as the drawn top-left corner while scaled, so the scaled
            // view lines up with the target's corner; a centre pivot would offset it.
            moveView.setPivotX(0.0f);
            moveView.setPivotY(0.0f);
            moveView.setScaleX(scaleX);
            moveView.setScaleY(scaleY);
            // The jump writes the same end values the animators would reach, then requests layout.
            if (moveImmediately) {
                moveView.setX(targetPositionX);
                moveView.setY(targetPositionY);
                moveView.setScaleX((endViewW / startViewW) * scaleX);
                moveView.setScaleY((endViewH / startViewH) * scaleY);
                moveView.requestLayout();
            } else {
                // Each animator starts from startView's bounds explicitly, so moveView snaps to
                // the start position first instead of moving from wherever it currently sits.
                ValueAnimator moveAnimationY = ObjectAnimator.ofFloat(moveView, "y", new float[]{startPositionY, targetPositionY});
                moveAnimationY.setDuration((long) duration);
                moveAnimationY.setInterpolator(new DecelerateInterpolator());
                ValueAnimator moveAnimationX = ObjectAnimator.ofFloat(moveView, "x", new float[]{startPositionX, targetPositionX});
                moveAnimationX.setDuration((long) duration);
                moveAnimationX.setInterpolator(new DecelerateInterpolator());
                ValueAnimator moveAnimationScaleX = ObjectAnimator.ofFloat(moveView, "scaleX", new float[]{scaleX, (endViewW / startViewW) * scaleX});
                moveAnimationScaleX.setDuration((long) duration);
                moveAnimationScaleX.setInterpolator(new DecelerateInterpolator());
                ValueAnimator moveAnimationScaleY = ObjectAnimator.ofFloat(moveView, "scaleY", new float[]{scaleY, (endViewH / startViewH) * scaleY});
                moveAnimationScaleY.setDuration((long) duration);
                moveAnimationScaleY.setInterpolator(new DecelerateInterpolator());
                // All three with() calls hang off the same Y animator, so the four animators start
                // together; equal durations and interpolators make them finish together.
                AnimatorSet as = new AnimatorSet();
                as.play(moveAnimationY).with(moveAnimationX);
                as.play(moveAnimationY).with(moveAnimationScaleY);
                as.play(moveAnimationY).with(moveAnimationScaleX);
                as.start();
            }
        }

        /**
         * Slides the view by translationY: up returns it to 0, down moves it by its height, or
         * twice its height when fullscreen. Only the end value is given, so the slide starts from
         * the current translation. Example: a 300 px view with isFullscreen true slides down to
         * translationY 600.
         */
        public static void moveToUpDown(View targetView, boolean isUp, boolean isFullscreen) {
            if (targetView == null) {
                return;
            }
            int height = targetView.getHeight();
            if (isFullscreen) {
                height = targetView.getHeight() * 2;
            }
            AnimatorSet moveAnim = new AnimatorSet();
            if (isUp) {
                moveAnim.play(ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, new float[]{0.0f}));
            } else {
                moveAnim.play(ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, new float[]{(float) height}));
            }
            moveAnim.setDuration(250);
            // While the previous animation for this view is running, the new request is dropped,
            // including one in the opposite direction; it is ignored rather than reversing the
            // slide.
            AnimatorSet runningAnim = sUpDownAnims.get(targetView);
            if (runningAnim != null && runningAnim.isRunning()) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("moveAnim is already running.");
                }
                return;
            }
            // Stored only when actually started, so the map always holds the latest started
            // animator for each view.
            sUpDownAnims.put(targetView, moveAnim);
            moveAnim.start();
        }

        /**
         * Animates translationY from its current value to toY over the given duration. It is not
         * recorded in sUpDownAnims, so moveToUpDown does not see it as running.
         */
        public static void moveToDown(View targetView, int toY, int duration) {
            if (targetView == null) {
                return;
            }
            AnimatorSet moveAnim = new AnimatorSet();
            moveAnim.play(ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, new float[]{(float) toY}));
            moveAnim.setDuration((long) duration);
            if (!moveAnim.isRunning()) {
                moveAnim.start();
            }
        }

        /**
         * Animates moveView between the bounds of startView and endView like checkAndMove, but
         * only when moveView is already visible; an invisible view is left untouched with no log.
         * It always animates, even for duration 0 or identical bounds, and its zero-size guard
         * covers only the start and end views.
         */
        public static void move(View moveView, View startView, View endView, int duration) {
            if (moveView == null || startView == null || endView == null) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("Move: no move: at least one view is null");
                }
            } else if (moveView.getVisibility() == View.VISIBLE) {
                float startPositionX = startView.getX();
                float targetPositionX = endView.getX();
                float startPositionY = startView.getY();
                float targetPositionY = endView.getY();
                float startViewH = ((float) startView.getHeight()) * startView.getScaleY();
                float endViewH = ((float) endView.getHeight()) * endView.getScaleY();
                float startViewW = ((float) startView.getWidth()) * startView.getScaleX();
                float endViewW = ((float) endView.getWidth()) * endView.getScaleX();
                // Same derivation as in checkAndMove: moveView is first scaled to startView's
                // visual size, then towards endView's size by the end/start ratio.
                float scaleX = startViewW / ((float) moveView.getWidth());
                float scaleY = startViewH / ((float) moveView.getHeight());
                if (startViewH == 0.0f || startViewW == 0.0f || endViewH == 0.0f || endViewW == 0.0f) {
                    if (SecAnimationUtils.ENG_DBG) {
                        SecAnimationUtils.log("Move: no move: view's width or height is zero ");
                    }
                    if (SecAnimationUtils.ENG_DBG) {
                        SecAnimationUtils.log("Move: startW: " + startViewW + ", startH: " + startViewH + ", endW: " + endViewW + ", endH: " + endViewH);
                    }
                    return;
                }
                moveView.setPivotX(0.0f);
                moveView.setPivotY(0.0f);
                moveView.setScaleX(scaleX);
                moveView.setScaleY(scaleY);
                ValueAnimator moveAnimationY = ObjectAnimator.ofFloat(moveView, "y", new float[]{startPositionY, targetPositionY});
                moveAnimationY.setDuration((long) duration);
                moveAnimationY.setInterpolator(new DecelerateInterpolator());
                ValueAnimator moveAnimationX = ObjectAnimator.ofFloat(moveView, "x", new float[]{startPositionX, targetPositionX});
                moveAnimationX.setDuration((long) duration);
                moveAnimationX.setInterpolator(new DecelerateInterpolator());
                ValueAnimator moveAnimationScaleX = ObjectAnimator.ofFloat(moveView, "scaleX", new float[]{scaleX, (endViewW / startViewW) * scaleX});
                moveAnimationScaleX.setDuration((long) duration);
                moveAnimationScaleX.setInterpolator(new DecelerateInterpolator());
                ValueAnimator moveAnimationScaleY = ObjectAnimator.ofFloat(moveView, "scaleY", new float[]{scaleY, (endViewH / startViewH) * scaleY});
                moveAnimationScaleY.setDuration((long) duration);
                moveAnimationScaleY.setInterpolator(new DecelerateInterpolator());
                AnimatorSet as = new AnimatorSet();
                as.play(moveAnimationY).with(moveAnimationX);
                as.play(moveAnimationY).with(moveAnimationScaleY);
                as.play(moveAnimationY).with(moveAnimationScaleX);
                as.start();
            }
        }

        /**
         * Uses ANIMATION_DURATION, 250 ms.
         */
        public static void move(View moveView, View startView, View targetView) {
            move(moveView, startView, targetView, SecAnimationUtils.ANIMATION_DURATION);
        }

        /**
         * Slides the view down by its own height, optionally fading it out, and marks it INVISIBLE
         * at the end. This uses view Animation, which changes only how the view is drawn, not its
         * position, alpha or layout, so the fill-after flags keep it drawn at the end state until
         * visibility changes.
         */
        public static void moveDownToHide(View targetView, boolean fadeOut) {
            if (targetView == null) {
                return;
            }
            AnimationSet moveAnim = new AnimationSet(true);
            // Moves from no offset to a Y offset equal to the view's current height.
            Animation goDownAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) targetView.getHeight());
            goDownAnim.setDuration(250);
            goDownAnim.setInterpolator(new DecelerateInterpolator());
            goDownAnim.setFillAfter(true);
            goDownAnim.setFillEnabled(true);
            moveAnim.addAnimation(goDownAnim);
            if (fadeOut) {
                Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
                fadeAnim.setDuration(250);
                fadeAnim.setInterpolator(new DecelerateInterpolator());
                fadeAnim.setFillAfter(true);
                fadeAnim.setFillEnabled(true);
                moveAnim.addAnimation(fadeAnim);
            }
            moveAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE keeps the view's layout space, unlike the GONE used by
                    // moveUpToHideForWave.
                    targetView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            targetView.startAnimation(moveAnim);
        }

        /**
         * Makes the view visible first so the slide is drawn, then moves it from one height below
         * its place up to its place, optionally fading in. No end listener is set; the fill-after
         * flags keep the final drawn state.
         */
        public static void moveUpToShow(View targetView, boolean fadeIn) {
            if (targetView == null) {
                return;
            }
            AnimationSet moveAnim = new AnimationSet(true);
            targetView.setVisibility(View.VISIBLE);
            Animation goDownAnim = new TranslateAnimation(0.0f, 0.0f, (float) targetView.getHeight(), 0.0f);
            goDownAnim.setDuration(250);
            goDownAnim.setInterpolator(new DecelerateInterpolator());
            goDownAnim.setFillAfter(true);
            goDownAnim.setFillEnabled(true);
            moveAnim.addAnimation(goDownAnim);
            if (fadeIn) {
                Animation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
                fadeAnim.setDuration(250);
                fadeAnim.setInterpolator(new DecelerateInterpolator());
                fadeAnim.setFillAfter(true);
                fadeAnim.setFillEnabled(true);
                moveAnim.addAnimation(fadeAnim);
            }
            targetView.startAnimation(moveAnim);
        }

        /**
         * Instantly places moveView at endView's x/y and scales it to endView's visual size. The
         * pivot is not set here, so the result matches endView's bounds only when the pivot is
         * already top-left, as checkAndMove and move() leave it. Example: moveView 100x50 onto
         * endView 200x100 at scale 1 gives scale 2 on both axes.
         */
        public static void movePosition(View moveView, View endView) {
            if (moveView == null || endView == null) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("movePosition: no move: at least one view is null");
                }
                return;
            }
            if (moveView.getVisibility() != View.VISIBLE) {
                moveView.setVisibility(View.VISIBLE);
            }
            float startH = (float) moveView.getHeight();
            float startW = (float) moveView.getWidth();
            float targetPositionX = endView.getX();
            float targetPositionY = endView.getY();
            float endViewH = ((float) endView.getHeight()) * endView.getScaleY();
            float endViewW = ((float) endView.getWidth()) * endView.getScaleX();
            float scaleX = endViewW / startW;
            float scaleY = endViewH / startH;
            if (endViewH == 0.0f || endViewW == 0.0f) {
                if (SecAnimationUtils.ENG_DBG) {
                    SecAnimationUtils.log("movePosition: no move - endW: " + endViewW + ", endH: " + endViewH);
                }
                return;
            }
            moveView.setX(targetPositionX);
            moveView.setY(targetPositionY);
            moveView.setScaleX(scaleX);
            moveView.setScaleY(scaleY);
            moveView.requestLayout();
        }

        /**
         * Slides the view up by its own height over 750 ms, then makes it GONE so its layout space
         * is released.
         */
        public static void moveUpToHideForWave(View targetView) {
            if (targetView == null) {
                return;
            }
            AnimationSet moveAnim = new AnimationSet(true);
            Animation goDownAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-targetView.getHeight()));
            goDownAnim.setDuration(750);
            goDownAnim.setInterpolator(new DecelerateInterpolator());
            goDownAnim.setFillAfter(true);
            goDownAnim.setFillEnabled(true);
            moveAnim.addAnimation(goDownAnim);
            moveAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    targetView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            targetView.startAnimation(moveAnim);
        }
    }

    /**
     * Animates layout values rather than view properties. view.animate() serves as a timer: the
     * update listeners read the underlying animator's value, which runs from 0 to 1 after
     * interpolation, and write start + value * diff into the layout params. Each method first
     * cancels the view's running ViewPropertyAnimator, which stops any earlier animate() work on
     * the same view.
     */
    public static class Change {

        /**
         * Measures the view's natural height with an unspecified size and shrinks its layout
         * height to 0 over 250 ms, then makes it GONE. Example: measured height 120 gives 60 at
         * value 0.5 and 0 at the end.
         */
        public static void changeToHide(View targetView) {
            if (targetView != null) {
                ViewPropertyAnimator animation = targetView.animate();
                animation.cancel();
                targetView.setAlpha(1.0f);
                targetView.measure(0, 0);
                int startHeight = targetView.getMeasuredHeight();
                // Negative, so the height shrinks as the animated value grows.
                int diffHeight = 0 - startHeight;
                // The animated fraction drives the height from the measured height down to zero
                animation.setInterpolator(new DecelerateInterpolator()).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float animatedValue = (Float) animator.getAnimatedValue();
                        targetView.getLayoutParams().height = (int) (animatedValue * diffHeight + startHeight);
                        targetView.requestLayout();
                    }
                }).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The height is restored after the view is gone, so the params are not
                        // left at 0 and a later changeToShow or plain show gets the real height.
                        targetView.setVisibility(View.GONE);
                        targetView.getLayoutParams().height = startHeight;
                        targetView.requestLayout();
                    }
                }).withLayer();
                animation.start();
            }
        }

        /**
         * Grows the layout height from 0 to the view's measured natural height over 250 ms.
         * Visibility is set in onAnimationStart so the view appears at height 0 rather than at
         * full size before the first update. Example: measured height 80 gives 20 at value 0.25.
         */
        public static void changeToShow(View targetView) {
            if (targetView != null) {
                ViewPropertyAnimator animation = targetView.animate();
                animation.cancel();
                targetView.setAlpha(1.0f);
                targetView.measure(0, 0);
                int endHeight = targetView.getMeasuredHeight();
                int diffHeight = endHeight;
                // The animated fraction drives the height from zero up to the measured height
                animation.setInterpolator(new DecelerateInterpolator()).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float animatedValue = (Float) animator.getAnimatedValue();
                        targetView.getLayoutParams().height = (int) (animatedValue * diffHeight + 0.0f);
                        targetView.requestLayout();
                    }
                }).setListener(new AnimatorListenerAdapter() {
                    // On cancel the height jumps to its full measured value so the view is not
                    // left half open. There is no end callback; the last update, at value 1,
                    // writes exactly endHeight.
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        targetView.getLayoutParams().height = endHeight;
                        targetView.requestLayout();
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        targetView.setVisibility(View.VISIBLE);
                    }
                }).withLayer();
                animation.start();
            }
        }

        /**
         * Animates the top margin from its current value to endTopMargin over 250 ms. The layout
         * params must be MarginLayoutParams, otherwise the cast throws ClassCastException.
         * Example: start 10, end 50, diff 40; at value 0.5 the margin is 30.
         */
        public static void changeTopMargin(View targetView, int endTopMargin) {
            if (targetView != null) {
                ViewPropertyAnimator anim = targetView.animate();
                anim.cancel();
                ViewGroup.MarginLayoutParams targetLp = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
                int startTopMargin = targetLp.topMargin;
                int diffTopMargin = endTopMargin - startTopMargin;
                anim.setInterpolator(new DecelerateInterpolator()).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float animatedValue = (Float) animator.getAnimatedValue();
                        targetLp.topMargin = (int) (animatedValue * diffTopMargin + startTopMargin);
                        // The same params object is changed in place and set again, which makes
                        // the view request a new layout.
                        targetView.setLayoutParams(targetLp);
                    }
                }).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Writes the exact end value, since the int cast in the updates truncates
                        // and could leave the margin one pixel short.
                        targetLp.topMargin = endTopMargin;
                        targetView.setLayoutParams(targetLp);
                    }
                }).withLayer();
                anim.start();
            }
        }

        /**
         * Animates the layout height from the current laid-out height, not a measured one, to
         * endHeight over the given duration. On cancel nothing is restored, so the height stays at
         * its last value. Example: 100 to 40 gives diff -60 and 70 at value 0.5.
         */
        public static void changeOnlyHeight(View targetView, int endHeight, int duration) {
            if (targetView != null) {
                ViewPropertyAnimator anim = targetView.animate();
                anim.cancel();
                int startHeight = targetView.getHeight();
                int diffHeight = endHeight - startHeight;
                anim.setInterpolator(new DecelerateInterpolator()).setDuration((long) duration).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float animatedValue = (Float) animator.getAnimatedValue();
                        targetView.getLayoutParams().height = (int) (animatedValue * diffHeight + startHeight);
                        targetView.requestLayout();
                    }
                }).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Sets the exact end height, since the truncating int cast in the updates
                        // could stop short of it.
                        targetView.getLayoutParams().height = endHeight;
                        targetView.requestLayout();
                    }
                }).withLayer();
                anim.start();
            }
        }

        /**
         * Like changeOnlyHeight with a fixed 250 ms, and also fades alpha from 0 to 1 when isShow
         * is true or from 1 to 0 otherwise. Visibility is never changed, so a hidden view stays
         * VISIBLE at alpha 0 with height endHeight.
         */
        public static void changeHeight(View targetView, int endHeight, boolean isShow) {
            float startAlpha = isShow ? 0.0f : 1.0f;
            float endAlpha = isShow ? 1.0f : 0.0f;
            if (targetView != null) {
                ViewPropertyAnimator anim = targetView.animate();
                anim.cancel();
                targetView.setAlpha(startAlpha);
                int startHeight = targetView.getHeight();
                int diffHeight = endHeight - startHeight;
                anim.setInterpolator(new DecelerateInterpolator()).alpha(endAlpha).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float animatedValue = (Float) animator.getAnimatedValue();
                        targetView.getLayoutParams().height = (int) (animatedValue * diffHeight + startHeight);
                        targetView.requestLayout();
                    }
                }).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        targetView.getLayoutParams().height = endHeight;
                        targetView.requestLayout();
                    }
                }).withLayer();
                anim.start();
            }
        }
    }

    /**
     * Two-layer drawable that draws layer 0 at alpha mCrossFadeAlpha and layer 1 at 255 minus
     * that. Its animator drives the value from 255 to 0, so drawing moves from only the first
     * layer to only the second. ObjectAnimator finds setCrossFadeAlpha by reflection from the
     * property name "crossFadeAlpha", so that method must keep its name and stay public.
     */
    private static class CrossFadeDrawable extends LayerDrawable {
        /**
         * Starts at 0, a value at which draw() shows only layer 1, until the animator writes its
         * first value.
         */
        private int mCrossFadeAlpha;
        private final ObjectAnimator mAnimator;

        public CrossFadeDrawable(Drawable[] layers) {
            super(layers);
            this.mAnimator = ObjectAnimator.ofInt(this, "crossFadeAlpha", new int[]{255, 0});
        }

        public ObjectAnimator getAnimator() {
            return this.mAnimator;
        }

        /**
         * Stores the new alpha and asks for a redraw, so each animator frame repaints the blend.
         */
        public void setCrossFadeAlpha(int alpha) {
            this.mCrossFadeAlpha = alpha;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Drawable drawable1 = getDrawable(0);
            Drawable drawable2 = getDrawable(1);
            // A layer is skipped when it would be fully transparent. Example: at alpha 100 layer 0
            // draws at 100 and layer 1 at 155.
            if (this.mCrossFadeAlpha > 0) {
                drawable1.setAlpha(this.mCrossFadeAlpha);
                drawable1.draw(canvas);
                // Each layer's alpha is set back to 255 after drawing because the layer drawables
                // are also used on their own; startCrossFade ends by showing the second layer
                // directly and must not find it left partly transparent.
                drawable1.setAlpha(255);
            }
            if (this.mCrossFadeAlpha < 255) {
                drawable2.setAlpha(255 - this.mCrossFadeAlpha);
                drawable2.draw(canvas);
                drawable2.setAlpha(255);
            }
        }
    }

    /**
     * Scales three views between full size and one tenth while the container firstView's height
     * moves to minHeight; indicator takes firstView's place once it is hidden. Each public method
     * does nothing unless all five views are non-null.
     */
    public static class Scale {

        public static void scaleToHide(View firstView, View secondView, View thirdView, View targetView, View indicator, int minHeight) {
            if (firstView != null && secondView != null && thirdView != null && targetView != null && indicator != null) {
                // All three calls read firstView's height before any layout pass, so their update
                // listeners write the same height at each fraction. The hide end callback then
                // runs once for each view, and repeating the visibility changes has no further
                // effect.
                scaleInternal(firstView, secondView, indicator, 1.0f, 0.1f, minHeight, false);
                scaleInternal(firstView, thirdView, indicator, 1.0f, 0.1f, minHeight, false);
                scaleInternal(firstView, targetView, indicator, 1.0f, 0.1f, minHeight, false);
            }
        }

        public static void scaleToShow(View firstView, View secondView, View thirdView, View targetView, View indicator, int minHeight) {
            if (firstView != null && secondView != null && thirdView != null && targetView != null && indicator != null) {
                scaleInternal(firstView, secondView, indicator, 0.1f, 1.0f, minHeight, true);
                scaleInternal(firstView, thirdView, indicator, 0.1f, 1.0f, minHeight, true);
                scaleInternal(firstView, targetView, indicator, 0.1f, 1.0f, minHeight, true);
            }
        }

        /**
         * Animates targetView's scale from startValue to endValue over 250 ms with a pivot at its
         * horizontal centre, one tenth of its height from the top, while firstView's layout height
         * moves from its current height towards minHeight in either direction. On scale-up
         * firstView is shown and indicator hidden at the start; on scale-down firstView becomes
         * GONE and indicator VISIBLE at the end.
         */
        private static void scaleInternal(View firstView, View targetView, View indicator, float startValue, float endValue, int minHeight, boolean isScaleUp) {
            if (firstView != null && targetView != null && indicator != null) {
                ViewPropertyAnimator anim = targetView.animate();
                anim.cancel();
                targetView.setScaleX(startValue);
                targetView.setScaleY(startValue);
                targetView.setPivotX(((float) targetView.getWidth()) / 2.0f);
                targetView.setPivotY(((float) targetView.getHeight()) / 10.0f);
                int startHeight = firstView.getHeight();
                int diffHeight = minHeight - startHeight;
                // Scales targetView while resizing firstView towards minHeight
                anim.setInterpolator(new DecelerateInterpolator()).scaleX(endValue).scaleY(endValue).setDuration(250).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float animatedValue = (Float) animation.getAnimatedValue();
                        firstView.getLayoutParams().height = (int) (animatedValue * diffHeight + startHeight);
                        firstView.requestLayout();
                    }
                }).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isScaleUp) {
                            firstView.setVisibility(View.GONE);
                            indicator.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // On cancel the scale snaps to its end value so the view is not left
                        // partly scaled.
                        targetView.setScaleX(endValue);
                        targetView.setScaleY(endValue);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (isScaleUp) {
                            firstView.setVisibility(View.VISIBLE);
                            indicator.setVisibility(View.GONE);
                        }
                    }
                }).withLayer();
                anim.start();
            }
        }
    }

    private SecAnimationUtils() {
    }

    /**
     * Debug output tagged with this class's simple name; callers check ENG_DBG before calling it.
     */
    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    /**
     * The order matters: from becomes layer 0, which draw() fades out, and to becomes layer 1,
     * which it fades in.
     */
    private static CrossFadeDrawable newCrossFadeDrawable(Drawable from, Drawable to) {
        return new CrossFadeDrawable(new Drawable[]{from, to});
    }

    /**
     * Cross-fades imageView from one drawable to another over 250 ms, then shows the target
     * drawable itself. Nothing animates when the two drawables are equal or wrap equal non-null
     * bitmaps. Every path that changes the image also stores to as the view's tag, at the start of
     * the fade rather than its end.
     */
    public static void startCrossFade(ImageView imageView, Drawable from, Drawable to) {
        boolean areDrawableSame = from != null && to != null && from.equals(to);
        boolean hasBitmap = from != null && (from instanceof BitmapDrawable) && ((BitmapDrawable) from).getBitmap() != null;
        boolean willHaveBitmap = to != null && (to instanceof BitmapDrawable) && ((BitmapDrawable) to).getBitmap() != null;
        boolean areBitmapsSame = hasBitmap && willHaveBitmap && ((BitmapDrawable) from).getBitmap().equals(((BitmapDrawable) to).getBitmap());
        if (areDrawableSame || areBitmapsSame) {
            // In the equal case the image is replaced, without animation, only when to carries a
            // bitmap and from does not; otherwise the current image is kept.
            if (!hasBitmap && willHaveBitmap) {
                imageView.setImageDrawable(to);
                imageView.setTag(to);
            }
            return;
        }
        CrossFadeDrawable crossFadeDrawable = newCrossFadeDrawable(from, to);
        ObjectAnimator animation = crossFadeDrawable.getAnimator();
        // The cross-fade drawable is installed before the animator starts, so the fade is drawn
        // from the first frame.
        imageView.setImageDrawable(crossFadeDrawable);
        animation.setDuration(250);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listeners are cleared from this drawable's animator, and the cross-fade
                // drawable is replaced by the plain target, so later draws no longer go through
                // the two-layer blend.
                animator.removeAllListeners();
                imageView.setImageDrawable(to);
            }
        });
        animation.start();
        imageView.setTag(to);
    }
}
