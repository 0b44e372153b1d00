/*
 * Draws its image, then erases a centered circle of a chosen radius so whatever lies behind the
 * view shows through. clearInnerCircle validates and stores the radius and invalidates; onDraw
 * erases the circle after the image is drawn.
 */
package com.android.incallui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.incallui.Log;

public class SecClearCircleImageView extends ImageView {
    private static final String TAG = "SecClearCircleImageView";

    /**
     * Its CLEAR mode sets covered pixels to transparent instead of painting a color.
     */
    private Paint mInnerCircle = null;
    private float mRadius = 0f;

    public SecClearCircleImageView(Context context) {
        super(context);
        init();
    }

    public SecClearCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecClearCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Software layer so the CLEAR xfermode punches through the drawn image
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mInnerCircle = new Paint();
        mInnerCircle.setColor(Color.TRANSPARENT);
        mInnerCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mInnerCircle.setAntiAlias(true);

        mRadius = 0f;
    }

    public void clearInnerCircle(float radius) {
        // The radius must lie between 0 and half the measured width: for a 200px wide view, 0 to
        // 100. Before measurement the width is 0, so only 0 passes.
        if (radius < 0 || radius > (getMeasuredWidth() / 2f)) {
            Log.e(TAG, "clearInnerCircle: radius value is wrong");
        } else {
            Log.d(TAG, "clearInnerCircle: radius - " + radius);
            mRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A radius of 0 erases nothing, which restores the full image.
        if (mInnerCircle != null && mRadius > 0) {
            float cx = getMeasuredWidth() / 2f;
            float cy = getMeasuredHeight() / 2f;
            Log.d(TAG, "onDraw: cx(" + cx + ") cy(" + cy + ") radius(" + mRadius + ")");
            canvas.drawCircle(cx, cy, mRadius, mInnerCircle);
        }
    }
}
