/*
 * Draws its text twice, so the glyphs get an outline. The first pass strokes them in a fixed
 * stroke colour and width read from resources. The second pass fills them in the view's own text
 * colours, which are restored before that pass.
 */
package com.android.incallui.agif.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.incallui.R;

public class AgifRandomSendTextView extends TextView {

    private int mStrokeColor;
    private float mStrokeWidth = 0;
    private Context mContext;

    public AgifRandomSendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AgifRandomSendTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * This constructor skips initView, so the stroke width stays 0 and the stroke colour stays 0.
     */
    public AgifRandomSendTextView(Context context) {
        super(context);
        mContext = context;
    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        mStrokeWidth = mContext.getResources().getDimension(R.dimen.agif_random_send_text_stroke_width);
        mStrokeColor = mContext.getResources().getColor(R.color.agif_random_send_text_stroke_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour list is saved first because setTextColor(mStrokeColor) replaces it for the
        // stroke pass.
        ColorStateList states = getTextColors();
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(mStrokeWidth);

        setTextColor(mStrokeColor);
        super.onDraw(canvas);

        // The style goes back to FILL before the second pass, so the paint is left in fill mode
        // for the next draw.
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(states);
        super.onDraw(canvas);
    }

}
