/*
 * Rebuilds the buttons in a video call modify container for a given modify type. Incoming request
 * types get Decline and Accept, a sent request gets Cancel, and any other type leaves the
 * container empty. The type is kept so that updateModifyButtonLayout can rebuild the same buttons
 * later. After destroy drops the container, calls only record the type.
 */
package com.android.incallui.fragment.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.VideoCallModifyButtonChooser;
import com.android.incallui.vt.VideoCallButtonControl;

/**
 * The buttons of the video call modify container: accept or decline a received request to change
 * the call type, or cancel a sent one. Other types leave the container empty.
 */
public class VideoCallModifyButtonView {
    private static final String LOG_TAG = "VideoCallModifyButtonView";
    private final Context mContext;
    private LinearLayout mContainer;
    /**
     * Starts as MODIFY_NONE, so a rebuild before any setModifyButtons call adds no buttons.
     */
    private int mModifyType = VideoCallModifyButtonChooser.MODIFY_NONE;

    public VideoCallModifyButtonView(Context context, LinearLayout container) {
        mContext = context;
        mContainer = container;
    }

    public void setModifyButtons(int modifyType) {
        Log.d(LOG_TAG, "setModifyButtons " + modifyType);
        // The type is saved before the null check, so it is kept even after destroy has dropped
        // the container.
        mModifyType = modifyType;
        if (mContainer == null) {
            return;
        }
        // Clearing first stops a repeated call with the same type from adding a second set of
        // buttons.
        mContainer.removeAllViews();
        switch (modifyType) {
            case VideoCallModifyButtonChooser.VOICE_TO_VIDEO:
            case VideoCallModifyButtonChooser.VOICE_TO_VS:
            case VideoCallModifyButtonChooser.VS_TO_VIDEO:
                // Decline is added before Accept, so it sits at the start of the row, and all
                // three incoming types share the same two handlers.
                addButton(R.string.decline, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoCallButtonControl.handleModifyDeclineButton();
                    }
                });
                addButton(R.string.accept, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoCallButtonControl.handleModifyAcceptVideoButton();
                    }
                });
                break;
            case VideoCallModifyButtonChooser.REQUEST_CANCEL:
                addButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no active call, the button does nothing.
                        Call call = CallList.getInstance().getActiveCall();
                        if (call != null) {
                            call.cancelModifyRequestDummy();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public void updateModifyButtonLayout() {
        setModifyButtons(mModifyType);
    }

    public void destroy() {
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer = null;
        }
    }

    /**
     * Only called after setModifyButtons has checked the container for null. A width of 0 with
     * weight 1 splits the row evenly, so two buttons each take half.
     */
    private void addButton(int textResId, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(textResId);
        button.setOnClickListener(listener);
        mContainer.addView(button, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }
}
