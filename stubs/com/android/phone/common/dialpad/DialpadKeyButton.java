/*
 * Stand-in for the phone-common library's DialpadKeyButton (AOSP app code that no registry
 * serves): a dialpad key layout that reports its pressed state to a listener.
 */
package com.android.phone.common.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DialpadKeyButton extends FrameLayout {
    public interface OnPressedListener {
        void onPressed(View view, boolean pressed);
    }

    private OnPressedListener mOnPressedListener;

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public void setOnPressedListener(OnPressedListener onPressedListener) {
        mOnPressedListener = onPressedListener;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mOnPressedListener != null) {
            mOnPressedListener.onPressed(this, pressed);
        }
    }
}
