package com.android.incallui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.incallui.R;

/**
 * The dialpad: the digits field above the twelve keys. The digits field takes typed text only
 * where digits can be edited; in a call the keys alone fill it.
 */
public class DialpadView extends LinearLayout {
    public DialpadView(Context context) {
        this(context, null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanDigitsBeEdited(boolean canBeEdited) {
        EditText digits = (EditText) findViewById(R.id.digits);
        if (digits != null) {
            digits.setClickable(canBeEdited);
            digits.setLongClickable(canBeEdited);
            digits.setFocusableInTouchMode(canBeEdited);
            digits.setCursorVisible(false);
        }
    }
}
