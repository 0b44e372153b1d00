/*
 * Stand-in for the device maker's fork of androidx appcompat, androidx.appcompat.util.SeslwRoundedCorner:
 * paints the chosen corners of a view in a colour outside a quarter circle, so the view looks
 * rounded.
 */
package androidx.appcompat.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class SeslwRoundedCorner {
    public static final int ROUNDED_CORNER_TOP_LEFT = 1;
    public static final int ROUNDED_CORNER_TOP_RIGHT = 2;
    public static final int ROUNDED_CORNER_BOTTOM_LEFT = 4;
    public static final int ROUNDED_CORNER_BOTTOM_RIGHT = 8;

    private static final int RADIUS_DP = 16;

    private final float mRadius;
    private final int[] mColors = new int[4];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRoundedCorners;

    public SeslwRoundedCorner(Context context, boolean isMutate) {
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setRoundedCorners(int corners) {
        mRoundedCorners = corners;
    }

    public void setRoundedCornerColor(int corners, int color) {
        for (int i = 0; i < 4; i++) {
            if ((corners & (1 << i)) != 0) {
                mColors[i] = color;
            }
        }
    }

    public void drawRoundedCorner(View view, Canvas canvas) {
        float left = view.getLeft() + view.getTranslationX();
        float top = view.getTop() + view.getTranslationY();
        float right = left + view.getWidth();
        float bottom = top + view.getHeight();
        drawCorner(canvas, 0, left, top, 1, 1);
        drawCorner(canvas, 1, right, top, -1, 1);
        drawCorner(canvas, 2, left, bottom, 1, -1);
        drawCorner(canvas, 3, right, bottom, -1, -1);
    }

    private void drawCorner(Canvas canvas, int index, float x, float y, int dx, int dy) {
        if ((mRoundedCorners & (1 << index)) == 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + dx * mRadius, y);
        path.quadTo(x, y, x, y + dy * mRadius);
        path.close();
        mPaint.setColor(mColors[index]);
        canvas.drawPath(path, mPaint);
    }
}
