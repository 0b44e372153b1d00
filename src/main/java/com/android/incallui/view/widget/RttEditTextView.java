/*
 * Adds no behaviour to EditText; the three constructors forward unchanged so the editor can be
 * created in code or inflated from XML, with or without a default style attribute.
 */
package com.android.incallui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The message editor of the watch RTT conversation.
 */
public class RttEditTextView extends EditText {

    public RttEditTextView(Context context) {
        super(context);
    }

    public RttEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RttEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
