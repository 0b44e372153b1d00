/*
 * Fills the mini-controller remote views of the in-call quick panel: it wires tap targets to
 * pending intents, shows or hides a line icon, and sets the caller name with a spoken form. Each
 * method overrides a hook of InCallQuickPanel. setOnClickPendingIntent calls the base version
 * first, so the base wiring is in place before this view's own two targets are added.
 */
package com.android.incallui.widget.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.NameNumberUtils;

public class SecMiniController extends InCallQuickPanel {
	private static final String LOG_TAG = SecMiniController.class.getSimpleName();

	public SecMiniController(Context context, int subscription) {
		super(context, subscription);
	}

	@Override
	public void setOnClickPendingIntent() {
		super.setOnClickPendingIntent();

		// Tapping the controller body fires the show-call-screen action. The answer button gets
		// the video-answer action when the current call is a video call, and the plain answer
		// action otherwise.
		PendingIntent infoPendingIntent = getPendingIntent("com.samsung.incallui.ACTION_SHOW_CALL_SCREEN_ON_MINI_CONTROLLER");
		PendingIntent answerPendingIntent = CallTypeUtils.isVideoCall() ?
				getPendingIntent("com.android.incallui.ACTION_ANSWER_VIDEO_INCOMING_CALL") :
				getPendingIntent("com.android.incallui.ACTION_CALL_ANSWER");

		setOnClickPendingIntent(R.id.sec_mini_controller, infoPendingIntent);
		setOnClickPendingIntent(R.id.sec_mini_controller_answer_button, answerPendingIntent);
	}

	@Override
	protected void updateJanskyInfo() {
		// show starts false, so when the feature flag or the active-account check fails, the line
		// icon ends up hidden (GONE).
		boolean show = false;
		if (InCallUIFeature.hasFeature("jansky_info_for_tmo")
				&& JanskyCallerInfo.isActiveJanskyAccount()) {
			JanskyCallerInfo.JanskyCallerInfoEntry entry = JanskyCallerInfo.getInstance(mContext).getJanskyInfo(CallTypeUtils.getLineMSISDN());
			if (entry != null) {
				// The drawable is built from the entry's icon and color. A null drawable leaves
				// show false, so no bitmap is set and the view is hidden.
				Drawable d = GraphicResourceUtils.getJanskyLineIcon(mContext, entry.janskyMultiLineIcon, entry.janskyMultiLineColor);
				if (d != null) {
					show = true;
					setImageViewBitmap(R.id.sec_mini_controller_line_info, GraphicResourceUtils.getBitmapFromDrawable(d));
				} else {
					show = false;
				}
			} else {
				show = false;
			}
		}

		Log.d(LOG_TAG, "updateJanskyInfo - show : " + show);
		// Visibility is set on every call, so an icon shown earlier is hidden again once the
		// conditions stop holding.
		setViewVisibility(R.id.sec_mini_controller_line_info, show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void updateName(String name) {
		// A null name leaves both the current text and the content description untouched.
		if (name != null) {
			setTextViewText(R.id.sec_mini_controller_name, name);
			// When the name is a valid phone number, the content description uses its TTS form
			// instead of the raw text. Any other name is used as is.
			setContentDescription(R.id.sec_mini_controller_name, NameNumberUtils.isValidPhoneNumber(name) ?
					NameNumberUtils.getTtsPhoneNumber(name) : name);
		}
	}
}
