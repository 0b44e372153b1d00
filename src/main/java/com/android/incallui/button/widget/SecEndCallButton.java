/*
 * Builds an end-call button by inflating one of six layouts into itself and then applying XML
 * attributes to the Button inside it. The layout is chosen by whether the call is a voice call, by
 * multi-window or a covering keyboard, and by orientation. After inflation the inner button is
 * looked up by id, and setTypeArray copies content description, top drawable, text and tag onto
 * it. Only constructors that receive an AttributeSet apply these attributes; the context-only
 * constructor keeps the inflated layout's own values.
 */
package com.android.incallui.button.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;

@Deprecated
public class SecEndCallButton extends LinearLayout {
    private Button mEndCallButton;

    public SecEndCallButton(Context context) {
        super(context);
        init();
    }

    public SecEndCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        getAttrs(attrs);
    }

    public SecEndCallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        getAttrs(attrs, defStyle);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Multi-window or a covering mobile keyboard comes before orientation. Portrait uses the
        // static layout and any other orientation uses the landscape one. Example: a video call in
        // landscape without multi-window gets sec_video_call_end_call_button_land.
        if (CallTypeUtils.isVoiceCall()) {
            if (InCallUtils.isMobileKeyboardCovered() ||
                UiAdapter.getInstance().isShowMultiWindowMode()) {
                // Inflating with attachToRoot false and then calling addView gives the inflated
                // root layout params from this view as parent, without attaching it twice.
                addView(inflater.inflate(R.layout.sec_end_call_button_mw, this, false));
            } else if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                addView(inflater.inflate(R.layout.sec_end_call_button_static, this, false));
            } else {
                addView(inflater.inflate(R.layout.sec_end_call_button_land, this, false));
            }
        } else if (InCallUtils.isMobileKeyboardCovered() ||
                UiAdapter.getInstance().isShowMultiWindowMode()) {
            addView(inflater.inflate(R.layout.sec_video_call_end_call_button_mw, this, false));
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            addView(inflater.inflate(R.layout.sec_video_call_end_call_button_static, this, false));
        } else {
            addView(inflater.inflate(R.layout.sec_video_call_end_call_button_land, this, false));
        }
        // All six layouts need a view with id endCallButtonStatic, because setTypeArray uses this
        // field without a null check.
        mEndCallButton = (Button)findViewById(R.id.endCallButtonStatic);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.EndCallButtonStatic);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.EndCallButtonStatic, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        // Indices follow the declaration order of the EndCallButtonStatic styleable: description,
        // drawable, text, then tag.
        String contentDescription = typedArray.getString(0);
        mEndCallButton.setContentDescription(contentDescription);
        int drawableId = typedArray.getResourceId(1, 0);
        mEndCallButton.setCompoundDrawablesWithIntrinsicBounds(
                null, getResources().getDrawable(drawableId, null), null, null);
        String endCallString = typedArray.getString(2);
        mEndCallButton.setText(endCallString);
        String tag = typedArray.getString(3);
        mEndCallButton.setTag(tag);
        // Recycled only after all four reads, because the typed array must not be used once
        // recycled.
        typedArray.recycle();
    }
}
