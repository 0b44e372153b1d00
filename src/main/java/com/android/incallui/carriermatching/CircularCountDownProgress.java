/*
 * Draws a circular countdown: a filled disc, an arc whose sweep shrinks from a full circle toward
 * nothing as time runs out, and the remaining whole seconds in the middle. startCountDown records
 * an end time and posts a runnable on a Handler. Every 10 ms that runnable recomputes the
 * remaining milliseconds and the fraction left, then invalidates so onDraw repaints from those
 * fields. Once the end time has passed, the runnable stops rescheduling and calls the
 * OnFinishListener, if one is set, with true. stopCountDown cancels the loop without calling the
 * listener.
 */
package com.android.incallui.carriermatching;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.android.incallui.R;

public class CircularCountDownProgress extends ImageView {
    private static final String TAG = "CircularCountDownProgress";

    private Paint mProgressPaint;
    private Paint mTextPaint;
    private Paint mBackgroundPaint;

    /**
     * Square bounds of the progress arc, refilled on every draw from the view centre and mRadius.
     */
    private RectF mCircleBounds;

    /**
     * Radius of the arc's stroke centre line; 0 means not yet measured, and onDraw then computes
     * it from the view width.
     */
    private float mRadius;
    private float mStrokeProgress;
    private float mTextOffset;
    /**
     * Fraction of the countdown still remaining, about 1 at the start and falling toward 0; it
     * sets the arc sweep.
     */
    private double mProgress; // progress to update
    /**
     * Milliseconds left until mEndTime, as of the latest tick.
     */
    private long mProgressMillisecond;

    private long mMaxTime = 0;
    private long mEndTime;
    private long mCurrentTime;

    public interface OnFinishListener {
        void onFinish(boolean isFinished);
    }

    private OnFinishListener onFinishListener;
    private Handler mViewHandler;
    private Runnable mUpdateView;

    public CircularCountDownProgress(Context context) {
        super(context);
        Log.d(TAG, "CircularCountdown");
        initCountDownView();
    }

    public CircularCountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "CircularCountdown");
        initCountDownView();
    }

    public CircularCountDownProgress(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "CircularCountdown");
        initCountDownView();
    }

    /**
     * Builds the three paints once, with colours and stroke width from resources; the text size is
     * left for onDraw because it depends on the measured radius.
     */
    private void initCountDownView() {
        Log.d(TAG, "initCountDownView()");
        mCircleBounds = new RectF();

        mStrokeProgress = getResources().getDimension(R.dimen.carrier_matching_dialog_progress_stroke);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(getResources().getColor(R.color.carrier_matching_progress_background_color));

        mProgressPaint = new Paint();
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(mStrokeProgress);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(getResources().getColor(R.color.carrier_matching_progress_color));

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.carrier_matching_progress_color));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = ((float) canvas.getWidth()) / 2;
        float centerY = ((float) canvas.getHeight()) / 2;

        // The radius is cached after the first draw that yields a non-zero value, so later size
        // changes don't rescale the circle. Subtracting the stroke width keeps the stroke inside
        // the view: a 200 px wide view with a 10 px stroke gives radius 90, and the background
        // disc of radius 100 exactly fills the width.
        if (mRadius == 0) {
            mRadius = (float) getWidth() / 2 - mStrokeProgress;
            Log.d(TAG, "mRadius = " + mRadius);
            mTextPaint.setTextSize(mRadius * 1.3f);
            // Shift from the centre to the text baseline that centres the glyph box vertically:
            // half the text height, (descent − ascent)/2, minus the descent.
            mTextOffset = ((mTextPaint.descent() - mTextPaint.ascent()) / 2) - mTextPaint.descent();
        }

        // RectF.set parameters
        // left, top, right, bottom
        mCircleBounds.set(centerX - mRadius, centerY - mRadius,
                mRadius + centerX, mRadius + centerY);

        canvas.drawCircle(centerX, centerY, mRadius + mStrokeProgress, mBackgroundPaint);

        // canvas.drawArc parameters
        // oval, start, sweep, useCenter, paint
        canvas.drawArc(mCircleBounds, 270 - 360, (float) (mProgress * 360),
                false, mProgressPaint);

        // Rounds the remaining time up to a whole second for display: 2500 ms gives 2 + 1 = 3, and
        // 900 ms gives 1. At 100 ms or less the label shows 0 instead.
        int displaySecond = (int) (mProgressMillisecond / 1000) + 1;
        canvas.drawText("" +(mProgressMillisecond > 100 ? displaySecond : 0), centerX,
                mTextOffset + centerY, mTextPaint);
    }

    // countdown timer listener
    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * looper and the ticks then run there; the first tick is posted at once, not after a delay.
     */
    public void startCountDown(int timeMillis) {
        Log.d(TAG, "startCountDown");

        mMaxTime = timeMillis;
        mEndTime = System.currentTimeMillis() + timeMillis;
        mCurrentTime = mEndTime;

        mViewHandler = new Handler();
        mUpdateView = new Runnable() {
            @Override
            public void run() {
                mCurrentTime = System.currentTimeMillis();
                mProgressMillisecond = mEndTime - mCurrentTime;

                // When exactly 0 ms remain, the division is skipped and the previous fraction
                // stays in place.
                if (mProgressMillisecond != 0) {
                    mProgress = ((double) mProgressMillisecond) / mMaxTime;
                }

                // Finishes only once the remaining time is negative; the finishing tick neither
                // invalidates nor reposts, so the last drawn frame stays on screen.
                if (mEndTime - mCurrentTime < 0) {
                    Log.d(TAG, "finish");
                    mViewHandler.removeCallbacks(this);
                    if (onFinishListener != null) {
                        onFinishListener.onFinish(true);
                    }
                } else {
                    invalidate();
                    mViewHandler.postDelayed(mUpdateView, 10);
                }
            }
        };
        mViewHandler.post(mUpdateView);
    }

    public void stopCountDown() {
        // Both operands are evaluated because the non-short-circuit & is used; the check matters
        // for a call made before startCountDown, when neither object exists yet.
        Boolean result = (mViewHandler != null) & (mUpdateView != null);
        if (result) {
            // Clears the maximum and removes pending ticks, but leaves the last frame drawn and
            // does not notify the listener.
            mMaxTime = 0;
            mViewHandler.removeCallbacks(mUpdateView);
        }
    }
}
