/*
 * Paints the in-call background as a two-colour gradient that can drift slowly and fade or stretch
 * in and out. A colour pair is chosen from the current call's state and stored in mStartColor and
 * mEndColor. updateGradient then sets a solid background and starts a MakeGradient task that
 * renders a narrow bitmap off the UI thread. onDraw tiles that bitmap over a rotated grid sized by
 * updateGradientSize, and the looping stream animator shifts the tiles through mStreamFactor.
 * setUp must run before colours can render, and tearDown stops everything, frees the bitmap and
 * clears the colours.
 */
package com.android.incallui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.SpamCallUtils;
import com.samsung.android.view.interpolator.CubicEaseInOut;
import com.samsung.android.view.interpolator.SoftEaseInOut;
import com.sec.android.gradient_color_extractor.GradientRenderer;
import com.galvanor.nameid.NameIdHelper;

import java.util.concurrent.RejectedExecutionException;

public class GradientAnimationView extends View implements InCallNotifier.InCallContentViewListener {
    private static final int ANIMATION_DURATION = 3000;
    private static final float GRADIENT_ANGLE = 30.0f;
    private static final float GRADIENT_HEIGHT_SCALE = 1.3f;
    private static final String ID_PREFIX = "GradientAnimationView";
    private static final int RISK_RATING_THRESHOLD = 3;
    /**
     * Shared by all instances; each constructor takes the next value, so every view gets its own
     * log tag, such as GradientAnimationView0 and then GradientAnimationView1.
     */
    private static int sIdCounter = 0;
    private int mDisplayHeight;
    private int mDisplayWidth;
    private int mEndColor;
    private ObjectAnimator mFadeInAnimator;
    private ObjectAnimator mFadeOutAnimator;
    private Bitmap mGradientBitmap;
    private GradientCallback mGradientCallback;
    /**
     * Number of 256-pixel bands in mGradientHeight. It is also the divisor that narrows the bitmap
     * width and the number of columns onDraw draws in each row.
     */
    private int mGradientDividedNumber;
    private int mGradientHeight;
    private int mGradientWidth;
    /**
     * Set once updateGradient has painted the solid start colour, and cleared by tearDown.
     */
    private boolean mIsBackgroundColorSet;
    private boolean mIsColorValid;
    /**
     * True when the current colours came from a default palette or a contact entry marked as
     * default, rather than from a picture; each colour update starts by clearing it.
     */
    private boolean mIsDefaultColorSet;
    /**
     * Set and cleared only by the scale animator's own listener, not by the caller.
     */
    private boolean mIsScaleAnimationRunning;
    private ScaleAnimationCallback mScaleAnimationCallBack;
    private ObjectAnimator mScaleAnimator;
    private int mStartColor;
    private ValueAnimator mStreamAnimator;
    /**
     * Stream animation progress from 0 to 1; onDraw turns it into an upward shift of the tiled
     * bitmap.
     */
    private float mStreamFactor;
    private String TAG;
    private Matrix mMatrixA;
    private Matrix mMatrixB;
    private Paint mPaint;
    /**
     * The last task started, kept so tearDown can cancel it.
     */
    private MakeGradient mMakeGradientTask;

    /**
     * Builds the gradient bitmap off the UI thread. Colours and sizes are read when the task is
     * queued, and the bitmap is stored on the UI thread.
     */
    private class MakeGradient extends AsyncTask<Void, Void, Bitmap> {
        /**
         * These initialisers run when updateGradient constructs the task, so a colour or size
         * change made while it renders does not alter this bitmap; only the next task picks it up.
         */
        private final int mTaskStartColor = mStartColor;
        private final int mTaskEndColor = mEndColor;
        private final int mTaskWidth = mGradientWidth;
        private final int mTaskHeight = mGradientHeight;

        @Override
        protected Bitmap doInBackground(final Void... voids) {
            final Bitmap gradientBitmap = GradientRenderer.createGradientBitmap(mTaskStartColor,
                    mTaskEndColor, mTaskWidth, mTaskHeight);
            Log.d(TAG, "updateGradient: " + gradientBitmap);
            return gradientBitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap gradientBitmap) {
            // Runs on the UI thread and sets the bitmap field first, so the redraw and the
            // callback already see the new bitmap.
            super.onPostExecute(gradientBitmap);
            mGradientBitmap = gradientBitmap;
            invalidate();
            if (mGradientCallback != null) {
                mGradientCallback.onGradientCreated();
            }
        }
    }

    /**
     * Colour sources checkCallCondition can choose from. The order in which it tests them, not the
     * order listed here, decides which one wins.
     */
    private enum ColorType {
        AGIF,
        CALLPROTECT_FLAGGED,
        CALLPROTECT_UNFLAGGED,
        CONTACTCACHEENTRY,
        EMERGENCY_CALL,
        INVALID,
        LOCKSCREEN,
        PHOTOID,
        SPAM_CALL;
    }

    public interface GradientCallback {
        void onGradientCreated();
    }

    public interface ScaleAnimationCallback {
        void onScaleAnimationEnd();
    }

    public GradientAnimationView(final Context context) {
        super(context);
        this.TAG = "GradientAnimationView";
        this.mMatrixA = new Matrix();
        this.mMatrixB = new Matrix();
        this.mPaint = new Paint();
        // Appends the shared counter, replacing the plain tag set above, so log lines from several
        // views can be told apart.
        this.TAG = "GradientAnimationView" + Integer.toString(GradientAnimationView.sIdCounter++);
    }

    public GradientAnimationView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.TAG = "GradientAnimationView";
        this.mMatrixA = new Matrix();
        this.mMatrixB = new Matrix();
        this.mPaint = new Paint();
        this.TAG = "GradientAnimationView" + Integer.toString(GradientAnimationView.sIdCounter++);
    }

    public GradientAnimationView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.TAG = "GradientAnimationView";
        this.mMatrixA = new Matrix();
        this.mMatrixB = new Matrix();
        this.mPaint = new Paint();
        this.TAG = "GradientAnimationView" + Integer.toString(GradientAnimationView.sIdCounter++);
    }

    /**
     * Tests in a fixed priority: no call gives INVALID, then emergency, spam or risk, the
     * call-protect value, an animated sticker, the given drawable, cached contact colours, and
     * LOCKSCREEN last. A null call or entry falls back to the call CallList would display and that
     * call's cache entry, so updateGradientColorExceptCall still gets a decision when it passes
     * nulls.
     */
    private ColorType checkCallCondition(final Drawable drawable, final Call call,
            final ContactInfoCache.ContactCacheEntry contactCacheEntry) {
        Call targetCall;
        if ((targetCall = call) == null) {
            targetCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        }
        ContactInfoCache.ContactCacheEntry info;
        // The cache lookup happens only when a call exists, so with no call info stays null and
        // the INVALID return below is reached first.
        if ((info = contactCacheEntry) == null && targetCall != null) {
            info = ContactInfoCache
                    .getInstance(InCallApp.getInstance().getApplicationContext()).getInfo(targetCall
                    .getId());
        }
        if (targetCall == null) {
            return ColorType.INVALID;
        }
        if (targetCall.isEmergencyCall()) {
            return ColorType.EMERGENCY_CALL;
        }
        // Spam applies when the call is registered as spam or risk, or when the spam check passes
        // for a number with no contact after its contact query has completed. It is suppressed in
        // emergency mode, in ultra power saving mode and while the animated image view is showing.
        if ((SmartCallUtil.isSpamOrRiskRegister(targetCall) || (SpamCallUtils
                .isSpamButNotTexiAndDeliveries() && info != null && !info.contactExists && info
                .queryCompleted)) && !PhoneModeUtils.isEmergencyMode() && !PhoneModeUtils
                .isUltraPowerSavingMode() && !UiAdapter.getInstance().isShowAgifImageView
                ()) {
            return ColorType.SPAM_CALL;
        }
        // A per-call value of -1 or lower means no call-protect rating. Values 0 to 2 give the
        // unflagged colours and 3 or higher the flagged ones; for example, 4 returns
        // CALLPROTECT_FLAGGED.
        if (InCallUIFeature.hasFeature("callprotect_enable") && NameIdHelper
                .getGradientColor(targetCall.getId()) > -1) {
            if (NameIdHelper.getGradientColor(targetCall.getId()) >= 3) {
                return ColorType.CALLPROTECT_FLAGGED;
            }
            return ColorType.CALLPROTECT_UNFLAGGED;
        } else if (InCallUIFeature.hasFeature("agif_call_service") && targetCall.getAgifUri() != null
                && !MultiCallUtils.needToShowMultiParty() && !RTTUtil.isRTTCall(targetCall) && !targetCall
                .getRttCall()) {
            // Sticker colours are used only when no multi-party display is needed and the call is
            // not RTT by either check.
            return ColorType.AGIF;
        } else if (drawable != null) {
            // A drawable counts only after all the call-state checks above, so an emergency or
            // spam call ignores the photo.
            return ColorType.PHOTOID;
        } else if (info != null && info.isGradientColorExists) {
            return ColorType.CONTACTCACHEENTRY;
        } else {
            return ColorType.LOCKSCREEN;
        }
    }

    // Rounds up to the next multiple of 256.
    private int getApproximateHeight(final int height) {
        int approximateHeight;
        if ((approximateHeight = height - height % 256) < height) {
            approximateHeight += 256;
        }
        return approximateHeight;
    }

    /**
     * Returns without rendering until a non-zero start colour is marked valid and the size is
     * positive. A colour set before setUp is therefore stored, but no bitmap is made for it here.
     */
    private synchronized void updateGradient() {
        Log.i(this.TAG, "updateGradient...");
        if (!this.mIsColorValid || this.mStartColor == 0) {
            Log.i(this.TAG, "updateGradient: color is not valid");
            return;
        }
        if (this.mGradientWidth <= 0 || this.mGradientHeight <= 0) {
            Log.i(this.TAG, "updateGradient: width and height must be > 0");
            return;
        }
        // The solid start colour fills the view while the bitmap is still rendering.
        this.setBackgroundColor(this.mStartColor);
        this.mIsBackgroundColorSet = true;
        // Creating the task can run out of memory, and execute can be refused by the executor.
        // Either error is logged, the solid background stays, and mGradientBitmap keeps its
        // previous value.
        try {
            this.mMakeGradientTask = new MakeGradient();
            this.mMakeGradientTask.execute(new Void[0]);
        } catch (OutOfMemoryError | RejectedExecutionException e) {
            Log.d(this.TAG, "updateGradient : " + e);
        }
    }

    /**
     * Measures the whole screen and adds the navigation bar height when the device has no hardware
     * home key; for example, 2280 plus a 120-pixel bar gives 2400. setUp ignores the returned
     * change flag.
     */
    private boolean updateGradientSize() {
        final Context applicationContext = InCallApp.getInstance().getApplicationContext();
        final WindowManager windowManager = (WindowManager) applicationContext
                .getSystemService("window");
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final int widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;
        int displayHeight = heightPixels;
        if (!InCallUIFeature.hasFeature("hw_home_key")) {
            displayHeight = heightPixels + ScreenControlUtils.getNavigationBarHeight(applicationContext);
        }
        return this.updateGradientSize(widthPixels, displayHeight);
    }

    /**
     * Returns false for an unchanged size so callers can skip regenerating. For 1080 by 2400 this
     * gives a gradient height of 2560, a divided number of 10 and a gradient width of 108, so
     * onDraw lays ten 108-pixel copies side by side.
     */
    private boolean updateGradientSize(final int displayWidth, final int displayHeight) {
        if (displayWidth == this.mDisplayWidth && displayHeight == this.mDisplayHeight) {
            return false;
        }
        this.mDisplayWidth = displayWidth;
        this.mDisplayHeight = displayHeight;
        this.mGradientHeight = this.getApproximateHeight(this.mDisplayHeight);
        this.mGradientDividedNumber = this.mGradientHeight / 256;
        this.mGradientWidth = this.mDisplayWidth / this.mGradientDividedNumber;
        Log.d(this.TAG, "updateGradientSize: " + displayWidth + ", " + displayHeight + ", " +
                this.mGradientWidth + ", " + this.mGradientHeight + ", " + this
                .mGradientDividedNumber);
        return true;
    }

    /**
     * Starts a fade-out only when getAnimatorForHide returns one; a fade-out already running is
     * left alone.
     */
    public void animateForHide(final int duration) {
        final Animator animatorForHide = this.getAnimatorForHide(duration);
        if (animatorForHide != null) {
            Log.i(this.TAG, "animateForHide");
            animatorForHide.start();
        }
    }

    public void animateForShow(final int duration) {
        final Animator animatorForShow = this.getAnimatorForShow(duration);
        if (animatorForShow != null) {
            Log.i(this.TAG, "animateForShow");
            animatorForShow.start();
        }
    }

    /**
     * Starts an endless linear loop that moves mStreamFactor from 0 to 1 every 3000 ms and redraws
     * on each frame. It needs the visual interaction setting turned on and a rendered bitmap. A
     * second call while the loop runs does nothing.
     */
    public synchronized void animateForStream() {
        if (!InCallUISystemDB.isVisualInteractionEnabled()) {
            return;
        }
        if (this.mGradientBitmap != null) {
            if (this.mStreamAnimator != null && this.mStreamAnimator.isRunning()) {
                Log.i(this.TAG, "animateForStream: already running");
                return;
            }
            this.mStreamAnimator = new ValueAnimator();
            this.mStreamAnimator.setInterpolator(new LinearInterpolator());
            // -1 is ValueAnimator.INFINITE, so the loop runs until stopStreamAnimation or tearDown
            // cancels it.
            this.mStreamAnimator.setRepeatCount(-1);
            this.mStreamAnimator.setFloatValues(0.0f, 1.0f);
            this.mStreamAnimator.setDuration(3000L);
            this.mStreamAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                            GradientAnimationView.this.mStreamFactor = (float)
                                    valueAnimator.getAnimatedValue();
                            GradientAnimationView.this.invalidate();
                        }
                    });
            this.mStreamAnimator.start();
            Log.i(this.TAG, "animateForStream: run!!!");
            return;
        }
        Log.i(this.TAG, "animateForStream: bitmap is null");
    }

    /**
     * end() jumps the fade-out to its final alpha of 0 and fires its end callbacks, whereas cancel
     * would leave alpha wherever it stopped.
     */
    public void endHideAnimationImmediately() {
        if (this.mFadeOutAnimator != null && this.mFadeOutAnimator.isRunning()) {
            Log.w(this.TAG, "endHideAnimationImmediately");
            this.mFadeOutAnimator.end();
        }
    }

    /**
     * Jumps a running fade-in straight to alpha 1.
     */
    public void endShowAnimationImmediately() {
        if (this.mFadeInAnimator != null && this.mFadeInAnimator.isRunning()) {
            Log.w(this.TAG, "endShowAnimationImmediately");
            this.mFadeInAnimator.end();
        }
    }

    @Deprecated
    public void forceToUpdateGradientColor(final int startColor, final int endColor) {
        if (startColor == 0 || endColor == 0) {
            Log.d(this.TAG, "updateGradientColor: skip");
            return;
        }
        if (this.mStartColor == startColor && this.mEndColor == endColor) {
            Log.i(this.TAG, "updateGradientColor: duplicated");
            return;
        }
        Log.i(this.TAG, "updateGradientColor: set color");
        this.mStartColor = startColor;
        this.mEndColor = endColor;
        this.mIsColorValid = true;
        this.updateGradient();
    }

    /**
     * With a single value, the animator runs from the view's alpha at start time down to 0. It
     * returns null while a fade-out runs, so callers must check for null. The new animator
     * replaces mFadeOutAnimator before it starts, so endHideAnimationImmediately acts on it.
     */
    public Animator getAnimatorForHide(final int duration) {
        if (this.mFadeOutAnimator != null && this.mFadeOutAnimator.isRunning()) {
            Log.w(this.TAG, "getAnimatorForHide: already running");
            return null;
        }
        (this.mFadeOutAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{0.0f}))
                .setDuration(duration);
        this.mFadeOutAnimator.setInterpolator(new SoftEaseInOut());
        return this.mFadeOutAnimator;
    }

    /**
     * Returns null when there is no bitmap or while a scale runs. Because setUp puts the pivot at
     * y 0, the view stretches or shrinks from its top edge.
     */
    @Deprecated
    public Animator getAnimatorForScale(final float scaleY, final int duration, final ScaleAnimationCallback
            scaleAnimationCallBack) {
        if (this.mGradientBitmap == null) {
            Log.w(this.TAG, "getAnimatorForScale: mGradientBitmap is null");
            return null;
        }
        if (this.isScaleAnimationRunning()) {
            Log.i(this.TAG, "getAnimatorForScale: already running");
            return null;
        }
        (this.mScaleAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, new float[]{scaleY}))
                .setDuration(duration);
        this.mScaleAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
        this.mScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                Log.i(GradientAnimationView.this.TAG, "animateForScale: onScaleAnimationEnd");
                GradientAnimationView.this.mIsScaleAnimationRunning = false;
                if (GradientAnimationView.this.mScaleAnimationCallBack != null) {
                    GradientAnimationView.this.mScaleAnimationCallBack.onScaleAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(final Animator animator) {
                super.onAnimationStart(animator);
                Log.i(GradientAnimationView.this.TAG, "animateForScale: onScaleAnimationStart");
                GradientAnimationView.this.mIsScaleAnimationRunning = true;
            }
        });
        // The callback is stored before the caller can start the animator, so the end listener
        // sees it.
        this.mScaleAnimationCallBack = scaleAnimationCallBack;
        return this.mScaleAnimator;
    }

    /**
     * Mirrors getAnimatorForHide, fading up to alpha 1 with a different easing curve.
     */
    public Animator getAnimatorForShow(final int duration) {
        if (this.mFadeInAnimator != null && this.mFadeInAnimator.isRunning()) {
            Log.w(this.TAG, "getAnimatorForShow: already running");
            return null;
        }
        (this.mFadeInAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{1.0f}))
                .setDuration(duration);
        this.mFadeInAnimator.setInterpolator(new CubicEaseInOut());
        return this.mFadeInAnimator;
    }

    public int getDisplayHeight() {
        return this.mDisplayHeight;
    }

    public int getDisplayWidth() {
        return this.mDisplayWidth;
    }

    public int getEndColor() {
        return this.mEndColor;
    }

    public int getStartColor() {
        return this.mStartColor;
    }

    /**
     * Acts only when a stream animator exists but has not been started. It first ends any running
     * fade-in, which jumps alpha to 1, so the fade cannot raise alpha again after it is set to 0.
     */
    public void hide() {
        if (this.mStreamAnimator == null || this.mStreamAnimator
                .isStarted()) {
            return;
        }
        Log.d(this.TAG, "hide");
        this.endShowAnimationImmediately();
        this.setAlpha(0.0f);
    }

    public boolean isBackgroundColorSet() {
        return this.mIsBackgroundColorSet;
    }

    public boolean isColorValid() {
        return this.mIsColorValid;
    }

    public boolean isDefaultColorSet() {
        return this.mIsDefaultColorSet;
    }

    /**
     * True once a bitmap has been delivered, even while the view is faded out.
     */
    public boolean isGradientShowing() {
        return this.mGradientBitmap != null;
    }

    @Deprecated
    public boolean isScaleAnimationRunning() {
        return this.mIsScaleAnimationRunning;
    }

    public boolean isStreamAnimationRunning() {
        return this.mStreamAnimator != null && this.mStreamAnimator.isRunning();
    }

    // Tiles the gradient bitmap (every other row flipped), scrolls it by the stream factor
    // and rotates it by 30 degrees to cover the display.
    @Override
    protected void onDraw(final Canvas canvas) {
        if (this.mGradientBitmap != null) {
            final int displayHeight = this.mDisplayHeight;
            final int displayWidth = this.mDisplayWidth;
            final int height = this.mGradientBitmap.getHeight();
            final int width = this.mGradientBitmap.getWidth();
            this.mMatrixA.reset();
            this.mMatrixB.reset();
            final float radians = (float) Math.toRadians(30.0);
            final float cos30 = (float) Math.cos(radians);
            final float negSin30 = (float) -Math.sin(radians);
            final float cornerX = displayWidth;
            final float cornerY = -displayHeight;
            // scaleX and scaleY are the extents of the screen box after a 30-degree turn, divided
            // by the screen size. For 1080 by 2400 they are about (935 + 1200) / 1080 ≈ 1.98 and
            // (540 + 2078) / 2400 ≈ 1.09.
            final float scaleX = Math.abs((cos30 * cornerX + negSin30 * cornerY) / displayWidth);
            final float cosMinus120 = (float) Math.cos(-1.5707963267948966 - radians);
            final float negSinMinus120 = (float) -Math.sin(-1.5707963267948966 - radians);
            final float negCornerX = -cornerX;
            final float scaleY = Math.abs((cosMinus120 * negCornerX + -cornerY * negSinMinus120) / displayHeight);
            final float cos60 = (float) Math.cos(1.5707963267948966 - radians);
            final float shiftWidth = displayWidth;
            // Stretches one bitmap row to 1.3 times the display height; with a 2560-pixel bitmap
            // on a 2400-pixel screen this is 2400 × 1.3 / 2560 ≈ 1.22.
            final float rowScaleY = displayHeight * 1.3f / height;
            final float negStreamFactor = -this.mStreamFactor;
            // A full cycle shifts the grid by just under two rows (5119 pixels for a 2560 bitmap).
            // That brings row 2, which has the same orientation as row 0, close to where row 0
            // began, so wrapping from 1 back to 0 shows nearly the same picture.
            final float streamRange = height * 2 - 1.0f;
            for (int i = 0; i < 4; ++i) {
                final float rowTop = (float) (i * height);
                for (int j = 0; j < this.mGradientDividedNumber; ++j) {
                    // Odd rows are turned 180 degrees about the bitmap centre, so neighbouring
                    // rows meet edge to mirrored edge rather than bottom to top.
                    if (i % 2 == 1) {
                        this.mMatrixA.setRotate(180.0f, width / 2.0f, height / 2.0f);
                    } else {
                        this.mMatrixA.setRotate(0.0f, width / 2.0f, height / 2.0f);
                    }
                    this.mMatrixB.setTranslate((float) (j * width), rowTop);
                    // setConcat(B, A) stores B × A, so each step applies B after what is already
                    // in A. The chain runs: flip, place the tile at column j and row i, shift by
                    // the stream, stretch, scale to the rotated extents, lift, then rotate 30
                    // degrees about the origin.
                    this.mMatrixA.setConcat(this.mMatrixB, this.mMatrixA);

                    this.mMatrixB.setTranslate(0.0f, negStreamFactor * streamRange);
                    this.mMatrixA.setConcat(this.mMatrixB, this.mMatrixA);
                    // 1.05 stretches the whole grid sideways, column positions included, so ten
                    // 108-pixel columns span about 1134 pixels.
                    this.mMatrixB.setScale(1.05f, rowScaleY);
                    this.mMatrixA.setConcat(this.mMatrixB, this.mMatrixA);
                    this.mMatrixB.setScale(scaleX, scaleY);
                    this.mMatrixA.setConcat(this.mMatrixB, this.mMatrixA);
                    // Moves the grid up by cos 60° times the width before the turn, which is 540
                    // pixels on a 1080-wide screen.
                    this.mMatrixB.setTranslate(0.0f, -(cos60 * shiftWidth));
                    this.mMatrixA.setConcat(this.mMatrixB, this.mMatrixA);
                    this.mMatrixB.setRotate(30.0f);
                    this.mMatrixA.setConcat(this.mMatrixB, this.mMatrixA);
                    // setMatrix replaces the canvas transform rather than adding to it, so each
                    // tile is drawn with only its own matrix.
                    canvas.setMatrix(this.mMatrixA);
                    canvas.drawBitmap(this.mGradientBitmap, 0.0f, 0.0f, this.mPaint);
                    this.mMatrixA.reset();
                    this.mMatrixB.reset();
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onInCallContentViewChange(final int widthPixels, final int heightPixels) {
        if (this.updateGradientSize(widthPixels, heightPixels)) {
            this.updateGradient();
        }
    }

    /**
     * Snaps the tiles back to their starting offset; a running stream animator overwrites this on
     * its next frame.
     */
    public void resetGradientFactor() {
        this.mStreamFactor = 0.0f;
        this.invalidate();
    }

    public void setGradientCallback(final GradientCallback gradientCallback) {
        this.mGradientCallback = gradientCallback;
    }

    /**
     * Sizes the gradient without registering for content view size changes.
     */
    public void setUp() {
        this.setUp(false);
    }

    /**
     * Must run before any colours can render, because updateGradient refuses a zero size.
     * Registering the listener lets onInCallContentViewChange resize and re-render later, and
     * tearDown removes it.
     */
    public void setUp(final boolean listenToContentViewChange) {
        Log.d(this.TAG, "setUp");
        this.updateGradientSize();
        this.setPivotY(0.0f);
        if (listenToContentViewChange) {
            InCallNotifier.getInstance().addInCallContentViewListener(this);
        }
    }

    /**
     * Mirrors hide: it acts only when a stream animator exists but has not been started, and ends
     * a fade-out first so it cannot drop alpha after it is set to 1.
     */
    public void show() {
        if (this.mStreamAnimator == null || this.mStreamAnimator
                .isStarted()) {
            return;
        }
        Log.d(this.TAG, "show");
        this.endHideAnimationImmediately();
        this.setAlpha(1.0f);
    }

    /**
     * cancel leaves mStreamFactor at its last value, so the tiles stay where they stopped until
     * resetGradientFactor runs.
     */
    public synchronized void stopStreamAnimation() {
        if (this.mStreamAnimator != null && this.mStreamAnimator.isRunning()) {
            Log.i(this.TAG, "stopStreamAnimation");
            this.mStreamAnimator.cancel();
        }
    }

    /**
     * Cancels animators first, then the task, then recycles the bitmap. A task cancelled with
     * false may finish rendering, but AsyncTask skips onPostExecute for it, so the cleared bitmap
     * is not replaced. Zeroing the colours means the next update is never treated as a duplicate,
     * and updateGradient refuses to run until new colours arrive.
     */
    public void tearDown() {
        Log.d(this.TAG, "tearDown");
        if (this.mStreamAnimator != null && this.mStreamAnimator.isRunning()) {
            this.mStreamAnimator.cancel();
        }
        if (this.mScaleAnimator != null && this.mScaleAnimator.isRunning()) {
            this.mScaleAnimator.cancel();
        }
        if (this.mFadeInAnimator != null && this.mFadeInAnimator.isRunning()) {
            this.mFadeInAnimator.cancel();
        }
        if (this.mFadeOutAnimator != null && this.mFadeOutAnimator.isRunning()) {
            this.mFadeOutAnimator.cancel();
        }
        if (this.mMakeGradientTask != null) {
            this.mMakeGradientTask.cancel(false);
            this.mMakeGradientTask = null;
        }
        if (this.mGradientBitmap != null) {
            this.mGradientBitmap.recycle();
            this.mGradientBitmap = null;
        }
        this.mStartColor = 0;
        this.mEndColor = 0;
        this.mIsColorValid = false;
        this.mIsBackgroundColorSet = false;
        this.mStreamAnimator = null;
        this.mScaleAnimator = null;
        this.mScaleAnimationCallBack = null;
        this.mIsScaleAnimationRunning = false;
        this.mGradientCallback = null;
        InCallNotifier.getInstance().removeInCallContentViewListener(this);
    }

    public void updateGradientColor() {
        this.updateGradientColor(null);
    }

    /**
     * Uses the call CallList would show first. With no call, or a call that is disconnecting or
     * disconnected, nothing changes, so the last gradient stays while the call ends. The entry
     * fetched here is passed on so checkCallCondition does not look it up again.
     */
    public void updateGradientColor(final Drawable drawable) {
        final Call firstCallToDisplay = CallList.getInstance().getFirstCallToDisplay(null);
        if (firstCallToDisplay == null) {
            Log.d(this.TAG, "updateGradientColor: call is null");
            return;
        }
        if (Call.State.isDisconnectingOrDisconnected(firstCallToDisplay.getState())) {
            Log.d(this.TAG, "updateGradientColor: isDisconnectingOrDisconnected");
            return;
        }
        final ContactInfoCache.ContactCacheEntry info = ContactInfoCache
                .getInstance(InCallApp.getInstance().getApplicationContext()).getInfo
                        (firstCallToDisplay.getId());
        // Cleared here; only the fallback branches below, or a contact entry marked as default,
        // set it again.
        this.mIsDefaultColorSet = false;
        int startColor;
        int endColor;
        switch (this.checkCallCondition(drawable, firstCallToDisplay, info)) {
            case EMERGENCY_CALL: {
                Log.d(this.TAG, "updateGradientColor: emergency call");
                startColor = this.getResources().getColor(R.color
                .background_gradient_emergency_color_start, null);
                endColor = this.getResources().getColor(R.color.background_gradient_emergency_color_end,
                        null);
                break;
            }
            case SPAM_CALL: {
                Log.d(this.TAG, "updateGradientColor: spam call");
                startColor = this.getResources().getColor(R.color.background_gradient_spam_color_start,
                        null);
                endColor = this.getResources().getColor(R.color.background_gradient_spam_color_end,
                        null);
                break;
            }
            case PHOTOID: {
                Log.d(this.TAG, "updateGradientColor: extract color from drawable");
                // If no colours can be taken from the drawable, the default pair for this call id
                // is used and marked as default.
                int[] gradientColors;
                if ((gradientColors = GraphicResourceUtils.getGradientColors(drawable)) ==
                        null) {
                    gradientColors = GraphicResourceUtils.getGradientDefaultColors
                            (firstCallToDisplay.getId());
                    this.mIsDefaultColorSet = true;
                }
                startColor = gradientColors[0];
                endColor = gradientColors[1];
                break;
            }
            case CALLPROTECT_FLAGGED: {
                Log.d(this.TAG, "updateGradientColor: call protect flagged");
                startColor = this.getResources().getColor(R.color
                .background_gradient_attcallprotect_flag_color_start, null);
                endColor = this.getResources().getColor(R.color
                .background_gradient_attcallprotect_flag_color_end, null);
                break;
            }
            case CALLPROTECT_UNFLAGGED: {
                Log.d(this.TAG, "updateGradientColor: call protect non flagged");
                startColor = this.getResources().getColor(R.color
                .background_gradient_attcallprotect_non_flag_color_start, null);
                endColor = this.getResources().getColor(R.color
                .background_gradient_attcallprotect_non_flag_color_end, null);
                break;
            }
            case AGIF: {
                // This source needs the sticker picture itself. Without one the colours stay as
                // they are instead of falling through to another source.
                if (drawable == null) {
                    Log.d(this.TAG, "updateGradientColor: extract color from AGIF sticker but " +
                            "ignored.");
                    return;
                }
                Log.d(this.TAG, "updateGradientColor: extract color from AGIF sticker");
                int[] gradientColors;
                if ((gradientColors = GraphicResourceUtils.getGradientColors(drawable)) ==
                        null) {
                    gradientColors = GraphicResourceUtils.getGradientDefaultColors
                            (firstCallToDisplay.getId());
                    this.mIsDefaultColorSet = true;
                }
                startColor = gradientColors[0];
                endColor = gradientColors[1];
                break;
            }
            case CONTACTCACHEENTRY: {
                Log.d(this.TAG, "updateGradientColor: ContactCacheEntry color exists");
                // The cache entry itself records whether its colours count as default.
                this.mIsDefaultColorSet = info.isDefaultGradientColor;
                startColor = info.gradientStartColor;
                endColor = info.gradientEndColor;
                break;
            }
            // Reached for LOCKSCREEN and INVALID and uses the default pair chosen for this call
            // id.
            default: {
                Log.d(this.TAG, "updateGradientColor: default");
                final int[] gradientDefaultColors = GraphicResourceUtils
                        .getGradientDefaultColors(firstCallToDisplay.getId());
                this.mIsDefaultColorSet = true;
                startColor = gradientDefaultColors[0];
                endColor = gradientDefaultColors[1];
                break;
            }
        }
        // Zero is what tearDown resets the colours to and what updateGradient treats as no colour,
        // so a zero at either end abandons the update.
        if (startColor == 0 || endColor == 0) {
            Log.i(this.TAG, "updateGradientColor: skip");
            return;
        }
        // A pair equal to the one already stored skips regeneration, for example a second photo
        // that yields the same colours; mIsDefaultColorSet has still been updated above.
        if (this.mStartColor == startColor && this.mEndColor == endColor) {
            Log.i(this.TAG, "updateGradientColor: duplicated");
            return;
        }
        this.mStartColor = startColor;
        this.mEndColor = endColor;
        this.mIsColorValid = true;
        this.updateGradient();
    }

    /**
     * Decides from the drawable with no call passed in. Only PHOTOID keeps picture colours; every
     * other outcome, emergency and spam included, takes the generic default pair instead of a
     * per-call one.
     */
    public void updateGradientColorExceptCall(final Drawable drawable) {
        this.mIsDefaultColorSet = false;
        int startColor;
        int endColor;
        switch (this.checkCallCondition(drawable, null, null)) {
            case PHOTOID: {
                Log.d(this.TAG, "updateGradientColorExceptCall: extract color from " + "drawable");
                int[] gradientColors;
                if ((gradientColors = GraphicResourceUtils.getGradientColors(drawable)) ==
                        null) {
                    // Falls back to the default pair when no colours can be taken from the
                    // drawable.
                    gradientColors = GraphicResourceUtils.getGradientDefaultColors();
                    this.mIsDefaultColorSet = true;
                }
                startColor = gradientColors[0];
                endColor = gradientColors[1];
                break;
            }
            default: {
                Log.d(this.TAG, "updateGradientColorExceptCall: default");
                final int[] gradientDefaultColors = GraphicResourceUtils
                        .getGradientDefaultColors();
                this.mIsDefaultColorSet = true;
                startColor = gradientDefaultColors[0];
                endColor = gradientDefaultColors[1];
                break;
            }
        }
        // Applies the same zero and duplicate guards as updateGradientColor before storing the
        // pair and rendering.
        if (startColor == 0 || endColor == 0) {
            Log.d(this.TAG, "updateGradientColorExceptCall: skip");
            return;
        }
        if (this.mStartColor == startColor && this.mEndColor == endColor) {
            Log.d(this.TAG, "updateGradientColorExceptCall: duplicated");
            return;
        }
        this.mStartColor = startColor;
        this.mEndColor = endColor;
        this.mIsColorValid = true;
        this.updateGradient();
    }
}
