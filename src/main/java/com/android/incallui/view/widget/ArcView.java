package com.android.incallui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a growing arc around the screen centre from the accept button's angle while a call rings,
 * to hint the drag that answers it.
 */
public class ArcView extends View {
    private static final long ARC_ANIMATION_DURATION = 1000;
    private static final float ARC_SWEEP_ANGLE = 90f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private ValueAnimator mAnimator;
    private float mStartAngle;
    private float mSweepAngle;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF3DDC84);
    }

    /**
     * posX and posY are the centre of the arc, offsetX and offsetY the centre of the accept
     * button; the arc runs through the button.
     */
    public void setAnimationLayout(int posX, int posY, int offsetX, int offsetY) {
        float radius = (float) Math.hypot(offsetX - posX, offsetY - posY);
        mArcBounds.set(posX - radius, posY - radius, posX + radius, posY + radius);
        mStartAngle = (float) Math.toDegrees(Math.atan2(offsetY - posY, offsetX - posX));
        invalidate();
    }

    public void startArcAnimation() {
        stopArcAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, ARC_SWEEP_ANGLE);
        mAnimator.setDuration(ARC_ANIMATION_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mSweepAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopArcAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mSweepAngle = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSweepAngle > 0f && !mArcBounds.isEmpty()) {
            canvas.drawArc(mArcBounds, mStartAngle, mSweepAngle, false, mPaint);
        }
    }
}
