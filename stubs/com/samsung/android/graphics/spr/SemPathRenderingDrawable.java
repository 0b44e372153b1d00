/*
 * Stand-in for the device maker's framework class
 * com.samsung.android.graphics.spr.SemPathRenderingDrawable: a vector drawable of the device's own
 * format. getBitmap draws it into a bitmap of its intrinsic size.
 */
package com.samsung.android.graphics.spr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class SemPathRenderingDrawable extends Drawable {
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getIntrinsicWidth(), 1),
                Math.max(getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return bitmap;
    }
}
