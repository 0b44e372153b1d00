/*
 * Mini-controller variant that never shows who is calling: the name slot always gets a generic
 * voice or video call title. Only the answer button gets its own tap action on top of the base
 * wiring.
 */
package com.android.incallui.widget.remoteviews;

import android.app.PendingIntent;
import android.content.Context;

import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;

public class SecMiniControllerHidden extends InCallQuickPanel {
	private static final String LOG_TAG = SecMiniControllerHidden.class.getSimpleName();

	public SecMiniControllerHidden(Context context, int subscription) {
		super(context, subscription);
	}

	private String getHiddenName() {
		return CallTypeUtils.isVideoCall() ? mContext.getString(
					R.string.quick_panel_title_video_call) : mContext.getString(R.string.quick_panel_title_voice_call);
	}

	@Override
	public void setOnClickPendingIntent() {
		super.setOnClickPendingIntent();

		// Unlike SecMiniController, this always uses the plain answer action, even for video
		// calls.
		PendingIntent answerPendingIntent = getPendingIntent("com.android.incallui.ACTION_CALL_ANSWER");
		setOnClickPendingIntent(R.id.sec_mini_controller_answer_button, answerPendingIntent);
	}

	@Override
	protected void updateName(String name) {
		// The name argument is ignored, so no caller identity reaches the view.
		setTextViewText(R.id.sec_mini_controller_name, getHiddenName());
	}
}
