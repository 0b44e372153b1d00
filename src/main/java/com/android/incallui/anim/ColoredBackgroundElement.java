/*
 * Manages the stacked in-call background layers: a streaming gradient view, a flat colored
 * background, a white background and an expanding feathered circle. updateBackgroundState picks
 * which layer shows from the first displayed call's state, with video calls hiding them all.
 * updateBackgroundColor feeds a drawable to the gradient view, whose callback runs
 * updateBackgroundState again. updateFeatheredCircle derives a radius from the call card pivot and
 * draws the circle bitmap on an AsyncTask, keeping it only if radius and color still match the
 * latest request; animateForFeatheredCircle then scales that bitmap up while fading the flat
 * background in. isViewSwitching keeps state updates from overriding a running transition, and
 * after clear() the view-touching methods return early because isViewAvailable is false.
 */
package com.android.incallui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.android.incallui.Call;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.widget.GradientAnimationView;

import java.util.concurrent.RejectedExecutionException;

import junit.framework.Assert;

public class ColoredBackgroundElement extends AnimationElementAdapter {
    /**
     * Ratio toward black for the flat background; blendARGB mixes channels linearly, so 0.4 keeps
     * 60% of the gradient start color and pure red 0xFFFF0000 becomes about 0xFF990000.
     */
    private static final float BACKGROUND_BLENDING_RATIO = 0.4f;
    // Final scale of the feathered circle animation
    private static final float FEATHERED_CIRCLE_SCALE_FACTOR = 4.0f;
    /**
     * Share of white mixed into the circle's center color; this value is used when the gradient
     * view reports its default colors, and the photo value below otherwise.
     */
    private static final float FEATHERED_BLENDING_RATIO_DEFAULT = 0.10f;
    private static final float FEATHERED_BLENDING_RATIO_PHOTO = 0.15f;
    /**
     * Largest radius for which a bitmap is built; the bitmap side is 2 * radius, so this cap means
     * 5120 x 5120 pixels at 4 bytes each in ARGB_8888.
     */
    private static final int MAX_RADIUS_SIZE_ARGB_8888 = 2560;
    private View coloredBackground;
    private ImageView featheredCircleView;
    private View whiteBackground;
    private GradientAnimationView gradientAnimationView;
    private AnimatorSet featheredCircleAnimatorSet;
    private AnimationListener listener;
    /**
     * Set by animateForAnswer; while true, incoming and waiting states do not bring the streaming
     * gradient back, and every other handled state except DISCONNECTING resets it to false.
     */
    private boolean isAlreadyAnswerAnimatorStared;
    /**
     * True only from a successful constructor lookup until clear(); every view access checks it
     * first.
     */
    private boolean isViewAvailable;

    /**
     * True while the white fade or the circle expansion runs; meanwhile updateBackgroundState
     * leaves the layers as they are and animateForFeatheredCircle refuses to start.
     */
    private boolean isViewSwitching;
    /**
     * Raw gradient start color last applied to coloredBackground, kept to skip redundant
     * recoloring; starts at 0.
     */
    private int backgroundColor;
    /**
     * Pivot, radius and color of the most recent circle request; the finished bitmap is stored
     * only if radius and color are still these values.
     */
    private int[] featheredCirclePivot;
    private int featheredCircleRadius;
    private int featheredCircleColor;
    private Bitmap featheredCircle;

    /**
     * Registered on the gradient view by updateBackgroundColor.
     */
    private GradientAnimationView.GradientCallback gradientCallback;

    /**
     * Any missing layer view fails the assertion; otherwise isViewAvailable is set and the rest of
     * the class works on these four views.
     */
    public ColoredBackgroundElement(View parent) {
        gradientAnimationView = (GradientAnimationView) parent
                .findViewById(R.id.gradient_animation_view);
        gradientAnimationView.setUp(true);
        coloredBackground = parent.findViewById(R.id.colored_background);
        featheredCircleView = (ImageView) parent.findViewById(R.id.feathered_circle_view);
        whiteBackground = parent.findViewById(R.id.white_background);
        if (gradientAnimationView == null || coloredBackground == null
                || featheredCircleView == null || whiteBackground == null) {
            Assert.fail();
        } else {
            isViewAvailable = true;
        }
        gradientCallback = new GradientAnimationView.GradientCallback() {
            @Override
            public void onGradientCreated() {
                Log.v(this, "onGradientCreated...", true);
                // The callback can arrive after clear(), so it checks the views are still held
                // before refreshing the layers.
                if (isViewAvailable) {
                    updateBackgroundState();
                }
            }
        };
    }

    /**
     * Video calls get no background animation; otherwise the circle expansion plays when the call
     * becomes active.
     */
    @Override
    public void animateForActive() {
        if (CallTypeUtils.hasVideoState()) {
            return;
        }
        Log.v(this, "animateForActive", true);
        animateForFeatheredCircle();
    }

    @Override
    public void animateForAnswer(int answerType) {
        if (CallTypeUtils.hasVideoState()) {
            return;
        }
        Log.v(this, "animateForAnswer", true);
        // Flagged before animating so state updates arriving during the expansion do not swap the
        // streaming gradient back in.
        isAlreadyAnswerAnimatorStared = true;
        animateForFeatheredCircle();
    }

    /**
     * Fades the white layer from alpha 0 to 1 over 300 ms on top of the others; isViewSwitching is
     * set just before start and cleared at the end, so state-driven layer changes wait for the
     * fade.
     */
    @Override
    public void animateForEnd() {
        if (!isViewAvailable || CallTypeUtils.hasVideoState()) {
            return;
        }
        Log.v(this, "animateForEnd", true);
        whiteBackground.setAlpha(0);
        whiteBackground.setVisibility(View.VISIBLE);
        final ObjectAnimator whiteFadeAnimator = ObjectAnimator.ofFloat(
                whiteBackground, View.ALPHA, 1);
        whiteFadeAnimator.setDuration(300);
        whiteFadeAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        whiteFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // clear() may have run during the fade, so the stream is stopped only if the views
                // remain.
                if (isViewAvailable) {
                    gradientAnimationView.stopStreamAnimation();
                }
                isViewSwitching = false;
            }
        });
        isViewSwitching = true;
        whiteFadeAnimator.start();

    }

    /**
     * Shares the instance lock with the circle-building and animation methods, so the bitmap is
     * not recycled while one of them holds it; afterwards isViewAvailable stays false.
     */
    @Override
    public synchronized void clear() {
        if (isViewAvailable) {
            isViewAvailable = false;
            gradientAnimationView.stopStreamAnimation();
            gradientAnimationView.tearDown();
            gradientAnimationView = null;
            coloredBackground = null;
            featheredCircleView = null;
            whiteBackground = null;

            if (featheredCircle != null) {
                featheredCircle.recycle();
                featheredCircle = null;
            }
        }
        listener = null;
    }

    @Override
    public int getElementId() {
        return 0;
    }

    /**
     * False before the first expansion and once it has ended.
     */
    public boolean isBackgroundAnimationRunning() {
        return featheredCircleAnimatorSet != null && featheredCircleAnimatorSet.isRunning();
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        updateBackgroundState();
    }

    /**
     * The listener receives onAnimationEnd(0) when the circle expansion finishes.
     */
    public void putListener(AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void revertForAnswer() {
        if (CallTypeUtils.hasVideoState()) {
            return;
        }
        Log.v(this, "revertForAnswer", true);
        // Clearing the flag lets updateBackgroundState show the streaming gradient again for an
        // incoming call.
        isAlreadyAnswerAnimatorStared = false;
        updateBackgroundState();
    }

    @Override
    public void revertForEnd() {
        if (!isViewAvailable || CallTypeUtils.hasVideoState()) {
            return;
        }
        Log.v(this, "revertForEnd", true);
        // Only hides the white layer; animateForEnd resets its alpha to 0 on its next run.
        whiteBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * The gradient always gets the new drawable; then outgoing and incoming calls rebuild the
     * circle bitmap, any other state recolors the flat layer, and with no call to display nothing
     * more happens.
     */
    public void updateBackgroundColor(Drawable drawable) {
        if (!isViewAvailable || CallTypeUtils.hasVideoState()) {
            return;
        }
        gradientAnimationView.setGradientCallback(gradientCallback);
        gradientAnimationView.updateGradientColor(drawable);
        Call call = CallList.getInstance().getFirstCallToDisplay(null /* restrictTo */);
        if (call != null) {
            int state = call.getState();
            if (Call.State.isOutgoing(state) || Call.State.isIncoming(state)) {
                updateFeatheredCircle();
            } else {
                updateBackgroundColorInternal();
            }
        }
    }

    /**
     * Guards run in this order: feature setting, views present, no switch in progress, no set
     * running, bitmap ready; when the bitmap is missing it only asks for a state refresh, which
     * may start building one, and plays nothing this time.
     */
    private synchronized void animateForFeatheredCircle() {
        if (!InCallUISystemDB.isVisualInteractionEnabled()) {
            return;
        }
        if (!isViewAvailable) {
            Log.v(this, "animateForFeatheredCircle: view is not available", true);
            return;
        }
        if (isViewSwitching) {
            Log.v(this, "animateForFeatheredCircle: view is switching", true);
            return;
        }
        if (featheredCircleAnimatorSet != null && featheredCircleAnimatorSet.isRunning()) {
            Log.v(this, "animateForFeatheredCircle: running", true);
            return;
        }
        if (featheredCircle == null) {
            Log.v(this, "animateForFeatheredCircle: featheredCircle is not exist", true);
            updateBackgroundState();
            return;
        }

        Log.v(this, "animateForFeatheredCircle", true);
        // Stays set until the set's end listener clears it, blocking updateBackgroundState and
        // repeat calls meanwhile.
        isViewSwitching = true;

        // layout the same view size for bitmap.
        ViewGroup.LayoutParams params = featheredCircleView.getLayoutParams();
        params.height = featheredCircleRadius * 2;
        params.width = featheredCircleRadius * 2;
        featheredCircleView.setLayoutParams(params);
        featheredCircleView.setImageBitmap(featheredCircle);
        // Shifts the view by pivot minus radius on each axis, e.g. radius 300 and pivot (540, 800)
        // give (240, 500); scaling uses the view's default pivot, its center.
        float translationX = -(featheredCircleRadius - featheredCirclePivot[0]);
        float translationY = -(featheredCircleRadius - featheredCirclePivot[1]);
        featheredCircleView.setTranslationX(translationX);
        featheredCircleView.setTranslationY(translationY);
        // Starting at scale 0 and alpha 0 makes the expansion grow out of a single point.
        featheredCircleView.setScaleX(0);
        featheredCircleView.setScaleY(0);
        featheredCircleView.setAlpha(0.0f);
        featheredCircleView.setVisibility(View.VISIBLE);

        // Colors the flat layer before it fades in underneath the circle.
        updateBackgroundColorInternal();
        coloredBackground.setAlpha(0.0f);
        coloredBackground.setVisibility(View.VISIBLE);

        featheredCircleAnimatorSet = new AnimatorSet();
        Context context = InCallApp.getInstance().getApplicationContext();
        // Scaling by FEATHERED_CIRCLE_SCALE_FACTOR undoes the division in updateFeatheredCircle,
        // so the drawn radius ends at the pivot's larger distance to the top-left or bottom-right
        // corner.
        ObjectAnimator featheredCirleScaleXAnimator = ObjectAnimator.ofFloat(
                featheredCircleView, View.SCALE_X, FEATHERED_CIRCLE_SCALE_FACTOR);
        featheredCirleScaleXAnimator.setInterpolator(new PathInterpolator(
                0.33f, 0f, 0.30f, 1f));
        featheredCirleScaleXAnimator.setDuration(context.getResources()
                .getInteger(R.integer.feathered_circle_scale_animation_duration));
        ObjectAnimator featheredCirleScaleYAnimator = ObjectAnimator.ofFloat(
                featheredCircleView, View.SCALE_Y, FEATHERED_CIRCLE_SCALE_FACTOR);
        featheredCirleScaleYAnimator.setInterpolator(new PathInterpolator(
                0.33f, 0f, 0.30f, 1f));
        featheredCirleScaleYAnimator.setDuration(context.getResources()
                .getInteger(R.integer.feathered_circle_scale_animation_duration));
        ObjectAnimator featheredCirleFadeInAnimator = ObjectAnimator.ofFloat(
                featheredCircleView, View.ALPHA, 1.0f);
        featheredCirleFadeInAnimator.setInterpolator(new PathInterpolator(
                0.80f, 0f, 0.83f, 0.83f));
        featheredCirleFadeInAnimator.setDuration(context.getResources()
                .getInteger(R.integer.feathered_circle_fade_in_animation_duration));
        // The fade-out waits for its resource start delay, so the circle first fades in and then
        // out while it keeps growing.
        ObjectAnimator featheredCirleFadeOutAnimator = ObjectAnimator.ofFloat(
                featheredCircleView, View.ALPHA, 0.0f);
        featheredCirleFadeOutAnimator.setInterpolator(new PathInterpolator(
                0.33f, 0f, 0.67f, 1f));
        featheredCirleFadeOutAnimator.setStartDelay(context.getResources()
              .getInteger(R.integer.feathered_circle_fade_out_animation_start_delay));
        featheredCirleFadeOutAnimator.setDuration(context.getResources()
                .getInteger(R.integer.feathered_circle_fade_out_animation_duration));
        ObjectAnimator backgroundFadeInAnimator = ObjectAnimator.ofFloat(
                coloredBackground, View.ALPHA, 1.0f);
        backgroundFadeInAnimator.setInterpolator(new PathInterpolator(
                0.33f, 0f, 0.67f, 1f));
        backgroundFadeInAnimator.setStartDelay(context.getResources().getInteger(
                R.integer.colored_background_fade_in_animation_start_delay));
        backgroundFadeInAnimator.setDuration(context.getResources()
                .getInteger(R.integer.colored_background_fade_in_animation_duration));

        // All five animators start together; only the start delays on the fade-out and background
        // fade-in stagger them.
        featheredCircleAnimatorSet.play(featheredCirleScaleXAnimator)
                .with(featheredCirleScaleYAnimator).with(featheredCirleFadeInAnimator)
                .with(featheredCirleFadeOutAnimator).with(backgroundFadeInAnimator);
        featheredCircleAnimatorSet.start();
        // On end, clears isViewSwitching, hides the circle and stops the stream if the views
        // remain, then notifies the listener with id 0.
        featheredCircleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.v(this, "animateForFeatheredCircle: onAnimationEnd",
                        true);
                isViewSwitching = false;
                if (isViewAvailable) {
                    gradientAnimationView.stopStreamAnimation();
                    featheredCircleView.setVisibility(View.INVISIBLE);
                    // drop the view's reference to the feathered circle bitmap
                    featheredCircleView.setImageBitmap(null);
                }
                if (listener != null) {
                    listener.onAnimationEnd(0);
                }
             }
        });
    }

    /**
     * Ratio 0 returns color0 and 1 returns color1; values between mix each ARGB channel linearly.
     */
    private int applyBlending(int color0, int color1, float ratio) {
        return ColorUtils.blendARGB(color0, color1, ratio);
    }

    /**
     * Euclidean distance truncated to int; note the argument order x0, x1, y0, y1, e.g. (0, 300,
     * 0, 400) gives 500.
     */
    private int distance(int x0, int x1, int y0, int y1) {
        return (int) Math.sqrt(
                Math.abs(x0 - x1) * Math.abs(x0 - x1) + Math.abs(y0 - y1) * Math.abs(y0 - y1));
    }

    /**
     * Hides the gradient, flat and white layers; the circle view is left as it is.
     */
    private void hideBackground() {
        if (isViewAvailable) {
            gradientAnimationView.stopStreamAnimation();
            gradientAnimationView.setVisibility(View.INVISIBLE);
            coloredBackground.setVisibility(View.INVISIBLE);
            whiteBackground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the AsyncTask worker and waits on the instance lock, so it returns null once clear()
     * has run. The gradient is the opaque center color out to 95% of the radius and then fades to
     * zero alpha at the edge, because masking with 0x00FFFFFF clears the alpha byte; radius 300
     * gives a solid disc to 285 px and a bitmap 600 px square.
     */
    private synchronized Bitmap makeFeatheredCircle(int radius, int color) {
        if (isViewAvailable) {
            int centralColor = applyBlending(color, 0xFFFFFFFF,
                    gradientAnimationView.isDefaultColorSet() ? FEATHERED_BLENDING_RATIO_DEFAULT : FEATHERED_BLENDING_RATIO_PHOTO);
            RadialGradient featheredCircleGradient = new RadialGradient(
                    radius, radius, radius,
                    new int[] {centralColor, centralColor, centralColor & 0x00FFFFFF},
                    new float[] {0.0f, 0.95f, 1.0f}, Shader.TileMode.CLAMP);
            Paint featheredCirclePaint = new Paint();
            featheredCirclePaint.setShader(featheredCircleGradient);
            Bitmap transparentBitmap = Bitmap.createBitmap(
                    radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transparentBitmap);
            canvas.drawCircle((float) radius, (float) radius,
                    (float) radius, featheredCirclePaint);
            return Bitmap.createScaledBitmap(
                    transparentBitmap, radius * 2, radius * 2, true);
        } else {
            return null;
        }
    }

    /**
     * Returns x1 when the two are equal.
     */
    private int max(int x0, int x1) {
        if (x0 > x1) {
            return x0;
        } else {
            return x1;
        }
    }

    /**
     * Compares the raw start color with backgroundColor but applies the blended one, so an
     * unchanged start color skips recoloring.
     */
    private void updateBackgroundColorInternal() {
        if (isViewAvailable && !CallTypeUtils.hasVideoState()) {
            int newColor = gradientAnimationView.getStartColor();
            if (backgroundColor != newColor) {
                Log.v(this, "updateBackgroundColorInternal", true);
                backgroundColor = newColor;
                coloredBackground.setBackgroundColor(
                        applyBlending(newColor, 0xFF000000, BACKGROUND_BLENDING_RATIO));
            }
        }
    }

    /**
     * Returns early with no views or no call, hides everything for video, and skips rejected or
     * missed incoming calls before looking at the state.
     */
    private void updateBackgroundState() {
        if (!isViewAvailable) {
            return;
        }
        Call firstCall = CallList.getInstance().getFirstCallToDisplay(null /* restrictTo */);
        if (firstCall == null) {
            return;
        }

        if (CallTypeUtils.hasVideoState()) {
            Log.v(this, "updateBackgroundState: video", true);
            hideBackground();
            return;
        }

        if (CallList.getInstance().isIncomingRejectedCall() ||
                CallList.getInstance().isIncomingMissedCall()) {
            Log.v(this, "updateBackgroundState: skip", true);
            return;
        }

        int callState = firstCall.getState();
        Log.v(this, "updateBackgroundState: " + Call.State.toString(callState));
        // IDLE and DISCONNECTED show white; incoming and waiting fall through to the gradient
        // keeping the answer flag; dialing states reset the flag and fall through; DISCONNECTING
        // leaves everything; any other state shows the flat color.
        switch (callState) {
            case Call.State.IDLE:
            case Call.State.DISCONNECTED:
                isAlreadyAnswerAnimatorStared = false;
                if (!isViewSwitching) {
                    Log.v(this, "updateBackgroundState: show whiteBackground", true);
                    gradientAnimationView.stopStreamAnimation();
                    featheredCircleView.setImageBitmap(null);
                    featheredCircleView.setVisibility(View.INVISIBLE);
                    coloredBackground.setVisibility(View.INVISIBLE);
                    whiteBackground.setVisibility(View.VISIBLE);
                }
                return;
            case Call.State.INCOMING:
            case Call.State.CALL_WAITING:
                break;
            case Call.State.DIALING:
            case Call.State.REDIALING:
            case Call.State.CONNECTING:
                isAlreadyAnswerAnimatorStared = false;
                break;
            case Call.State.DISCONNECTING:
                return;
            default:
                isAlreadyAnswerAnimatorStared = false;
                if (!isViewSwitching) {
                    Log.v(this, "updateBackgroundState: show coloredBackground", true);
                    gradientAnimationView.stopStreamAnimation();
                    featheredCircleView.setImageBitmap(null);
                    featheredCircleView.setVisibility(View.INVISIBLE);
                    whiteBackground.setVisibility(View.INVISIBLE);
                    updateBackgroundColorInternal();
                    coloredBackground.setVisibility(View.VISIBLE);
                }
                return;
        }

        // Remaining states show the streaming gradient.
        if (!isAlreadyAnswerAnimatorStared) {
            Log.v(this, "updateBackgroundState: show gradientAnimationView", true);
            coloredBackground.setVisibility(View.INVISIBLE);
            featheredCircleView.setImageBitmap(null);
            featheredCircleView.setVisibility(View.INVISIBLE);
            whiteBackground.setVisibility(View.INVISIBLE);
            gradientAnimationView.setVisibility(View.VISIBLE);
            // Avoids restarting a stream that is already running.
            if (!gradientAnimationView.isStreamAnimationRunning()) {
                gradientAnimationView.animateForStream();
            }
            // Builds the circle bitmap in the background so a later animateForFeatheredCircle
            // finds one ready.
            updateFeatheredCircle();
        }
    }

    /**
     * Bails out for video or invalid gradient colors. Radius is the pivot's larger distance to the
     * top-left or bottom-right corner, divided by the scale factor: on 1080 x 1920 with pivot
     * (540, 800) the distances are 965 and 1243, giving 1243 / 4 = 310.
     */
    private synchronized void updateFeatheredCircle() {
        if (!isViewAvailable || CallTypeUtils.hasVideoState() || !gradientAnimationView.isColorValid()) {
            return;
        }
        CallCardUi callCard = UiAdapter.getInstance().getCallCardUi();
        if (callCard == null) {
            return;
        }

        int[] newPivot;
        int width;
        int height;
        int newRadius;
        int newColor;

        newPivot = callCard.getPivot();
        width = gradientAnimationView.getDisplayWidth();
        height = gradientAnimationView.getDisplayHeight();
        newRadius = (int) (max(distance(0, newPivot[0], 0, newPivot[1]),
                distance(newPivot[0], width, newPivot[1], height)) / FEATHERED_CIRCLE_SCALE_FACTOR);
        if (newRadius > MAX_RADIUS_SIZE_ARGB_8888) {
            Log.v(this, "updateFeatheredCircle: trying to make too large bitmap.", true);
            return;
        }
        newColor = gradientAnimationView.getStartColor();
        // A start color of 0 is treated as unavailable and no bitmap is built.
        if (newColor == 0) {
            Log.v(this, "updateFeatheredCircle: can not get color", true);
            return;
        }
        // Rebuilds only when radius or color differ from the last request; the pivot is stored
        // along with them.
        if (featheredCircleRadius != newRadius || featheredCircleColor != newColor) {
            Log.v(this, "updateFeatheredCircle: radius["
                    + newRadius + "] color[" + String.format("#%06X", 0xFFFFFF & newColor) + "]", true);
            featheredCircleRadius = newRadius;
            featheredCircleColor = newColor;
            featheredCirclePivot = newPivot;
            // Dropping the old bitmap at once keeps animateForFeatheredCircle from playing a
            // circle of the previous size or color.
            featheredCircle = null;
            AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
                @Override
                protected Void doInBackground(Integer... params) {
                    Log.v(this, "updateFeatheredCircle: start makeFeatheredCircle", true);
                    Bitmap bitmap = makeFeatheredCircle(params[0], params[1]);
                    // Under the lock the unboxed parameters are compared with the current fields,
                    // so a result finished after a newer request is discarded.
                    synchronized (ColoredBackgroundElement.this) {
                        if (params[0] == featheredCircleRadius
                                && params[1] == featheredCircleColor) {
                            featheredCircle = bitmap;
                        }
                    }
                    Log.v(this, "updateFeatheredCircle: end makeFeatheredCircle", true);
                    return null;
                }
            };
            // If the executor rejects the task, it is logged and no bitmap is built for this
            // request.
            try {
                task.execute(newRadius, newColor);
            } catch (RejectedExecutionException e) {
                Log.v(this, "updateFeatheredCircle: " + e, true);
            }
        }
    }
}
