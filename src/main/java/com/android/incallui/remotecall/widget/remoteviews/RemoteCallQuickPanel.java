/*
 * Builds the RemoteViews for a quick panel about a call held on another device, inflated from
 * remote_call_quick_panel. update picks the call to show from an active and a held call and fills
 * in name, status and call-type icon. When both calls exist, it adds a line naming the held call.
 * The pull button always gets a PendingIntent that starts RemoteCallIntentService with PULL_REMOTE
 * set.
 */
package com.android.incallui.remotecall.widget.remoteviews;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.incallui.R;
import com.android.incallui.remotecall.RemoteCallIntentService;
import com.android.incallui.remotecall.remotecall.RemoteCall;

public class RemoteCallQuickPanel extends RemoteViews {
    private static final String LOG_TAG = RemoteCallQuickPanel.class.getSimpleName();

    /**
     * Used for string resources and to build the PendingIntent.
     */
    private Context mContext;

    public RemoteCallQuickPanel(Context context) {
        super(context.getPackageName(), R.layout.remote_call_quick_panel);
        mContext = context;
    }

    /**
     * A conference title takes priority over the name, and an empty name falls back to the number.
     * For example, an empty name with number "123" gives "123 / " followed by the on-hold string.
     */
    private String getHoldInfo(RemoteCall remoteCall) {
        String name = remoteCall.getName();
        if (remoteCall.isConferenceCall()) {
            name = mContext.getResources().getString(R.string.card_title_conf_call);
        } else if (TextUtils.isEmpty(name)) {
            name = remoteCall.getNumber();
        }

        name = name + " / " + mContext.getResources().getString(R.string.onHold);
        return name;
    }

    /**
     * The number fallback runs first, but a conference call overrides it, so the result matches
     * getHoldInfo without its suffix.
     */
    private String getName(RemoteCall remoteCall) {
        String name = remoteCall.getName();
        if (TextUtils.isEmpty(name)) {
            name = remoteCall.getNumber();
        }

        if (remoteCall.isConferenceCall()) {
            name = mContext.getResources().getString(R.string.card_title_conf_call);
        }
        return name;
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent();
        intent.setClass(mContext, RemoteCallIntentService.class);
        intent.putExtra(RemoteCallIntentService.PULL_REMOTE, true);

        // Repeated calls build an equal intent (same component; extras are not part of the match),
        // so with flags 0 the system returns the existing PendingIntent if one is present.
        return PendingIntent.getService(mContext, 102, intent, 0);
    }

    private boolean hasRemoteCall(RemoteCall remoteCall) {
        return (remoteCall != null);
    }

    private void setHoldInfoVisibility(boolean visibility) {
        setHoldInfoVisibility(visibility, null);
    }

    private void setHoldInfoVisibility(boolean visibility, String info) {
        // Text is set only when showing; hiding leaves the old text in place behind GONE.
        if (visibility) {
            setTextViewText(R.id.remote_call_quick_panel_hold_info, info);
        }

        setViewVisibility(R.id.remote_call_quick_panel_hold_info, visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The pull buttons show only when isPullAvailable is true. active selects the normal or
     * on-hold title, and a video call selects the video icon.
     */
    private void setView(RemoteCall remoteCall, boolean active) {
        setViewVisibility(R.id.remote_call_quick_panel_buttons,
                remoteCall.isPullAvailable() ? View.VISIBLE : View.GONE);

        String name = getName(remoteCall);
        setTextViewText(R.id.remote_call_quick_panel_name, name);

        int statusResId = (active ? R.string.remotecall_title : R.string.remotecall_title_hold);
        setTextViewText(R.id.remote_call_quick_panel_status, mContext.getResources().getString(statusResId));

        int typeResId = remoteCall.isRemoteVideoCall() ? R.drawable.voicecall_mini_controller_videocall_no_lte :
                R.drawable.voicecall_mini_controller_voicecall;
        setImageViewResource(R.id.remote_call_quick_panel_type, typeResId);
    }

    public void update(RemoteCall activeRemoteCall, RemoteCall holdRemoteCall) {
        // The click intent is attached on every update, even when neither call is present.
        setOnClickPendingIntent(R.id.remote_call_quick_panel_push_button, getPendingIntent());

        boolean hasActiveCall = hasRemoteCall(activeRemoteCall);
        boolean hasHeldCall = hasRemoteCall(holdRemoteCall);

        if (hasActiveCall && hasHeldCall) {
            setView(activeRemoteCall, true);
            setHoldInfoVisibility(true, getHoldInfo(holdRemoteCall));
        } else if (hasActiveCall) {
            setView(activeRemoteCall, true);
            setHoldInfoVisibility(false);
        } else if (hasHeldCall) {
            setView(holdRemoteCall, false);
            setHoldInfoVisibility(false);
        }
    }
}
