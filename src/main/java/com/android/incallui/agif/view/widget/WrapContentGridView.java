/*
 * Grid that, when its layout height is WRAP_CONTENT and it has children, measures against a very
 * large AT_MOST height. This lets the grid report its full content height instead of the parent's
 * limit. Any other height is measured with the spec it was given.
 */
package com.android.incallui.agif.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrapContentGridView extends GridView {

    public WrapContentGridView(Context context) {
        super(context);
    }

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children there is nothing to size, so normal measuring is used.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // True only for WRAP_CONTENT. Null layout params give false, so the incoming spec
            // passes through unchanged.
            boolean layoutHeightDefined = getLayoutParams() != null
                    && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
            int heightSpec;
            // The large size is shifted right by 2 because MeasureSpec keeps the mode in the top
            // two bits, so the size has to fit in the remaining 30.
            if (!layoutHeightDefined) {
                heightSpec = heightMeasureSpec;
            } else {
                // Let the grid grow as tall as its content needs
                heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightSpec);
        }
    }
}
