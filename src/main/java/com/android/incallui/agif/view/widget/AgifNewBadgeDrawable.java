/*
 * Draws a small filled circle near the top-right corner of its bounds, with one character of a
 * string resource centred in it. The constructor resolves the text, colours, text size and
 * typeface once into two paints. draw() reads the badge size and margin dimensions again on every
 * call and positions the circle from the canvas origin, using only the width of the bounds.
 */
package com.android.incallui.agif.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.incallui.R;

public class AgifNewBadgeDrawable extends Drawable {
    
    private Context mContext;
    private Paint mBgPaint;
    private Paint mTextPaint;
    private String mText;
    
    public AgifNewBadgeDrawable(Context context) {
        mContext = context;
        Resources res = mContext.getResources();
        mText = res.getString(R.string.agif_recommended_sticker_new_badge_text);
        
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(res.getColor(R.color.agif_tab_selected_badge_color));
        mBgPaint.setStyle(Paint.Style.FILL);
        
        // The typeface is looked up by family name; Typeface.create falls back to a default face
        // when that family is not installed.
        Typeface typeface = Typeface.create("sec-roboto-light", Typeface.NORMAL);
        
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(res.getColor(R.color.agif_send_text_color));
        mTextPaint.setTextSize(res.getDimension(R.dimen.agif_indicator_badge_text_size));
        mTextPaint.setTypeface(typeface);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the corners around the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        final int badgeSize = (int) mContext.getResources()
                .getDimension(R.dimen.agif_indicator_badge_size);
        final int badgeMargin = (int) mContext.getResources()
                .getDimension(R.dimen.agif_indicator_badge_margin);
        // The circle's right edge sits one margin in from the right of the bounds. For example,
        // width 100, size 20 and margin 4 give left 76, right 96, top 4 and bottom 24.
        final int badgeLeft = rect.width() - badgeSize - badgeMargin;
        final int badgeRight = badgeLeft + badgeSize;
        final int badgeTop = badgeMargin;
        final int badgeBottom = badgeTop + badgeSize;
        canvas.drawOval(badgeLeft, badgeTop, badgeRight, badgeBottom, mBgPaint);
        // Only the first character of the badge text is drawn
        canvas.drawText(mText, 0, 1, badgeLeft+(badgeSize/2), (badgeSize*3/4)+badgeTop, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the background paint takes the alpha, so the badge character keeps its own opacity.
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // As with setAlpha, only the circle is filtered, not the text.
        mBgPaint.setColorFilter(cf);
    }

}
