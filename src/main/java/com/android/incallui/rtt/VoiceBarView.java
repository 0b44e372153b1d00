/*
 * Draws a horizontal center line and 90 vertical bars from the byte array passed to updateWave,
 * which stores the array and invalidates the view so onDraw runs again. Nothing is drawn until the
 * array holds at least 90 bytes. Each bar samples one byte, with samples spread evenly across the
 * array, and extends equally above and below the center.
 */
package com.android.incallui.rtt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.incallui.Log;

public class VoiceBarView extends View {

    private Paint mForePaint = new Paint();

    /**
     * Pixels taken off each bar's slot width to leave space between bars.
     */
    private static final float gap = 6;
    private static final float density = 90;

    private byte[] mBytes;
    private static final int barColor = 0x80fafafa;

    public VoiceBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mBytes = null;
        mForePaint.setColor(barColor);
        mForePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d(this, "width: " + getWidth());
        float barWidth = getWidth() / density;
        if (mBytes == null || mBytes.length < density) {
            return;
        }

        Log.d(this, "mBytes.length: " + mBytes.length);

        // Step through the array per bar; with at least 90 bytes, ceil(i * x) for i up to 89 never
        // exceeds length - 1, which is why shorter arrays are rejected above.
        float x = mBytes.length / density;

        canvas.drawLine(0, getHeight() / 2.0F, getWidth(), getHeight() / 2.0F, mForePaint);
        // With a view 900 px wide each slot is 10 px, so bars are drawn 4 px wide.
        mForePaint.setStrokeWidth(barWidth - gap);

        for (int i = 0; i < density; i++) {

            int index = (int) Math.ceil(i * x );
            int nextVal;

            // Bar length grows as the byte's magnitude shrinks: at height 200 a byte of 64 gives
            // 100 + 64 * 100 / 128 = 150 and 50 below, so the bar spans 50 to 150, while 0 fills
            // the full height and -128 draws nothing.
            nextVal = canvas.getHeight()/2 + (128 - Math.abs(mBytes[index]))*(canvas.getHeight()/2)/128;
            int prevVal = canvas.getHeight()/2 - (128 - Math.abs(mBytes[index]))*(canvas.getHeight()/2)/128;

            canvas.drawLine (i*barWidth, prevVal, i*barWidth, getHeight() / 2.0F, mForePaint);
            canvas.drawLine(i* barWidth, nextVal, i * barWidth, getHeight() / 2.0F, mForePaint);

        }

    }

    /**
     * The array is kept by reference, not copied.
     */
    public void updateWave(byte[] bytes) {
        this.mBytes = bytes;
        invalidate();
    }
}
