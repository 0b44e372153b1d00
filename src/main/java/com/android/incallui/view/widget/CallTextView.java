/*
 * Adds nothing to TextView; its three constructors pass their arguments straight through so the
 * view can be built in code or inflated from a layout, with or without a style.
 */
package com.android.incallui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the watch call screens.
 */
public class CallTextView extends TextView {

    public CallTextView(Context context) {
        super(context);
    }

    public CallTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
