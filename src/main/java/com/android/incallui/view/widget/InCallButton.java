package com.android.incallui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.android.incallui.viewmodel.data.ButtonData;

/**
 * A call button that shows a ButtonData: its icon above its label, its enabled, checked and
 * visible states. The button's id is kept as the tag, which the click listeners read.
 */
public class InCallButton extends Button {

    public InCallButton(Context context) {
        super(context);
    }

    public InCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InCallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonData(ButtonData buttonData) {
        setTag(buttonData.getId());
        if (buttonData.getTextResId() != ButtonData.EMPTY_ID
                && buttonData.getTextResId() != ButtonData.INVALID_RES_ID) {
            setText(buttonData.getTextResId());
            setContentDescription(getText());
        }
        if (buttonData.getMainDrawableResId() != ButtonData.EMPTY_ID
                && buttonData.getMainDrawableResId() != ButtonData.INVALID_RES_ID) {
            setCompoundDrawablesWithIntrinsicBounds(0, buttonData.getMainDrawableResId(), 0, 0);
        }
        setEnabled(buttonData.isEnabled());
        setSelected(buttonData.isChecked());
        setVisibility(buttonData.getVisibility());
    }
}
