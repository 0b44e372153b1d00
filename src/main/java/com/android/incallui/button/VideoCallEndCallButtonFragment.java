/*
 * Video-call variant of the end-call button fragment. It inflates the multi-window layout when the
 * mobile keyboard cover is on or multi-window mode is active, and the regular layout otherwise. It
 * runs onFinishInflate on the new view before returning it. It also swaps the block button's
 * drawable for the video unblock icon. After the base navigation bar update, it shows the
 * navigation bar again on devices that have one, skipping this when no activity is attached.
 */
package com.android.incallui.button;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ScreenControlUtils;

public class VideoCallEndCallButtonFragment extends EndCallButtonFragment {

    private static final String LOG_TAG = "VideoCallEndCallButtonFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View parent;

        if (!InCallUtils.isMobileKeyboardCovered()
            && !UiAdapter.getInstance().isShowMultiWindowMode()) {
            parent = inflater.inflate(R.layout.sec_video_call_end_call_button_fragment, container, false);
        } else {
            parent = inflater.inflate(R.layout.sec_video_call_end_call_button_mw_fragment, container, false);
        }

        // Runs before onCreateView returns, so at this point getView() does not yet return this
        // view.
        onFinishInflate(parent);

        return parent;
    }

    @Override
    protected void updateBlockButtonDrawable() {
        if (mSmartCallBlockButton != null) {
            mSmartCallBlockButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sec_videocall_end_unblock_icon, null), null, null);
        }
    }

    @Override
    public void updateNavigationBar() {
        super.updateNavigationBar();

        if (ScreenControlUtils.hasNavigationBar(getContext())) {
            Activity activity = getActivity();

            if (activity == null) {
                Log.i(LOG_TAG, "updateNavigationBar : Activity is null.", true);
            } else {
                ScreenControlUtils.showNavigationBar(activity, true);
            }
        }
    }
}
