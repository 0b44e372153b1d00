/*
 * Provides an ImageSpan that sizes an icon by the system font scale, reserves a width for it plus
 * two side margins, and draws it centred in that width and in the font's top-to-bottom area.
 * getSize stores the width in spanWidth and draw reads it to centre the image, so draw needs
 * getSize to have run first for this span. The drawable is held through a weak reference and
 * fetched again from ImageSpan once that reference is cleared.
 */
package com.android.incallui.help;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Image span that scales its drawable with the font and centres it in the text line.
 */
final public class HelpHubImageSpan extends ImageSpan {
    private static final String TAG = "HelpHubImageSpan";
    private WeakReference<Drawable> mDrawableRef;
    public float fontScale = 1;
    public float imageSideMargin = 1;
    private float finalScale = 1;
    private float spanWidth = 0;

    public HelpHubImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * It calculates final icon size based on font size and relationship with font size.
     * @param textAreaHeight - Specifies height of the text line
     * @param drawable - Specifies Image(icon) Drawable
     * @param fm - Specifies font metrics
     */
    private void calculateFinalScale(float textAreaHeight, Drawable drawable, FontMetricsInt fm) {
        // The image is shrunk only when the metrics report a bottom above the descent or a top
        // below the ascent. Example: bounds bottom 40 and fontScale 1.5 give imageHeight 60; with
        // a text area of 45, finalScale is 1.5 * 45 / 60 = 1.125, so the drawn height is 40 *
        // 1.125 = 45.
        if (fm.bottom < fm.descent || fm.top > fm.ascent) {
            // The bottom bound is treated as the height, which is correct only when the bounds
            // start at 0. HelpHubTextView sets them that way.
            float imageHeight = drawable.getBounds().bottom * fontScale;
            if (imageHeight > textAreaHeight) {
                finalScale = fontScale * (textAreaHeight / imageHeight);
            } else {
                finalScale = fontScale;
            }
        } else {
            finalScale = fontScale;
        }
    }

    /**
     * Returns the drawable still held by the weak reference, or fetches it again and caches a new
     * reference. Returns null only if getDrawable does.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;

        Drawable d = null;

        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        FontMetricsInt fm = paint.getFontMetricsInt();

        Drawable drawable = getCachedDrawable();
        if (drawable != null) {
            // The vertical position starts at the top of the font area, measured from the baseline
            // y.
            float transY = y + fm.top;
            float textAreaHeight = 0.0f;
            float imageHeight = 0.0f;
            float imageWidth = 0.0f;
            float transX = x;

            textAreaHeight = fm.bottom - fm.top;
            calculateFinalScale(textAreaHeight, drawable, fm);

            imageHeight = drawable.getBounds().bottom * finalScale;
            imageWidth = drawable.getBounds().right * finalScale;
            // This centres the image in the width that getSize reserved. For example, spanWidth 60
            // and imageWidth 48 shift it right by 6.
            transX = transX + (spanWidth - imageWidth) / 2;

            // Saving and restoring the canvas keeps this translate and scale from affecting
            // anything drawn after the span.
            canvas.save();

            // This centres the image vertically. For example, a text area of 45 and an image
            // height of 30 move it down 7.5 from the font top.
            transY = transY + (textAreaHeight / 2f) - (imageHeight / 2f);
            canvas.translate(transX, transY);
            // Scaling after the translate enlarges the drawable's own bounds about the new origin,
            // not about the line origin.
            canvas.scale(finalScale, finalScale);
            drawable.draw(canvas);
            canvas.restore();
            Log.d(TAG, "fontScale : " + fontScale + ", finalScale : " + finalScale
                    + " , image height : " + imageHeight + " , text_area_height : "
                    + textAreaHeight);
            try {
                Log.d(TAG, fm.toString());
            } catch (Exception e) {
                // do nothing.
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       FontMetricsInt fm) {

        Drawable d = getCachedDrawable();

        if (d == null) {
            return 0;
        }

        // Width is fontScale * (intrinsic width + 0.5 + both margins). For example, width 40,
        // margin 4 and scale 1 give 48.5, returned as 48. fm is left untouched, so the span does
        // not change the line height.
        spanWidth = (fontScale * (d.getBounds().right + 0.5f + imageSideMargin + imageSideMargin));

        return (int) spanWidth;
    }
}
