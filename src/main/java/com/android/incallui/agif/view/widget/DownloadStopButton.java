/*
 * Image button whose cancel icon is reloaded from the same drawable resource each time setEnabled
 * is called. When the button is disabled, the fresh copy is tinted gray before it is set, so the
 * icon follows the enabled state.
 */
package com.android.incallui.agif.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.android.incallui.R;

public class DownloadStopButton extends ImageButton {

    private Context mContext;

    public DownloadStopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public DownloadStopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public DownloadStopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DownloadStopButton(Context context) {
        super(context);
        mContext = context;
    }

    private Drawable convertDrawableToGrayScale(Drawable drawable) {
        if(drawable == null){
            return null;
        }
        // mutate() gives this drawable its own state, so the gray filter does not reach other
        // drawables loaded from the same resource. SRC_IN recolours every opaque pixel gray and
        // keeps its alpha.
        Drawable res = drawable.mutate();
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A fresh drawable is loaded on every call, so re-enabling shows the untinted icon without
        // removing the filter.
        Drawable image = mContext.getDrawable(R.drawable.voicecall_gif_icon_cancel);
        if(!enabled){
            image = convertDrawableToGrayScale(image);
        }
        this.setImageDrawable(image);
    }
}
