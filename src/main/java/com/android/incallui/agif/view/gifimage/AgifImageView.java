/*
 * Square ImageView used for GIF thumbnails, with a foreground frame and a rounded clipping
 * outline. onMeasure forces the height to equal the measured width and reapplies the foreground
 * and outline on every measure pass. The outline's corner radius is the list button radius plus
 * the stroke offset that every constructor reads.
 */
package com.android.incallui.agif.view.gifimage;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.android.incallui.R;

public class AgifImageView extends ImageView {
    protected Context mContext;
    /**
     * Stroke dimension that is added to the corner radius of the outline.
     */
    protected float mOffset;

    public AgifImageView(Context context) {
        super(context);

        mContext = context;
        mOffset = getResources().getDimension(R.dimen.agif_list_button_bg_stroke);
    }

    public AgifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mOffset = getResources().getDimension(R.dimen.agif_list_button_bg_stroke);
    }

    public AgifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        mOffset = getResources().getDimension(R.dimen.agif_list_button_bg_stroke);
    }

    private void setGifDrawableBackground() {
        setForeground(getResources().getDrawable(R.drawable.agif_list_image_bg));
        setClipToOutline(true);
        ViewOutlineProvider viewOutline = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is built from the current view size, so it follows the square size
                // set in onMeasure.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        mContext.getResources().getDimension(R.dimen.agif_list_button_bg_radius)
                                + mOffset);
            }
        };
        setOutlineProvider(viewOutline);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height too, and the height is then set to the measured
        // width: a cell 240 px wide becomes 240x240.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        setGifDrawableBackground();
    }
}
