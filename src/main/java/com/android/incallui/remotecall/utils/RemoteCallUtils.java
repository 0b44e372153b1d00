/*
 * Static helpers that read shared singletons to decide how the remote call UI is shown and to push
 * a refresh. needToShowAsFullScreen checks the foreground activity, keyguard, screen and cover
 * state, in that order. needToShowMultiparty reads RemoteCallList, and updateRemoteCallUI feeds
 * MultiEndCallManagerIms6 its own adapter list.
 */
package com.android.incallui.remotecall.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.android.incallui.InCallApp;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.remotecall.MultiEndCallManagerIms6;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.SystemServiceUtils;

public class RemoteCallUtils {
    /**
     * Being a String, this selects Log's string-prefix overloads, so messages read
     * "RemoteCallUtils - ...".
     */
    private static String TAG = RemoteCallUtils.class.getSimpleName();

    /**
     * The checks run in order and the first that holds returns true; if none holds, the result is
     * the cover-closed state.
     */
    public static boolean needToShowAsFullScreen() {
        Context context = InCallApp.getInstance().getApplicationContext();
        String topActivity = PackageHelpers.getTopActivity();
        String homeActivity = PackageHelpers.getHomeActivity();

        // Both names must be non-null. Otherwise this check is skipped, even if the top activity
        // is the remote call activity.
        if (topActivity != null && homeActivity != null && (topActivity.equals(homeActivity)
                || topActivity.equals("com.android.incallui.remotecall.RemoteCallActivity"))) {
            Log.i(TAG, "Launcher is top");
            return true;
        }

        KeyguardManager km = (KeyguardManager) context.
                getSystemService(Context.KEYGUARD_SERVICE);
        // A null KeyguardManager is treated as unlocked and falls through.
        if (km != null && km.isKeyguardLocked()) {
            Log.d(TAG, "isKeyguardLocked");
            return  true;
        }

        if (!SystemServiceUtils.isScreenOn()) {
            Log.d(TAG, "!pm.isScreenOn()");
            return true;
        }

        return AccessoryEventHandler.getInstance().isCoverClosed();
    }

    /**
     * Multiparty or conference calls are shown only while there is no incoming, pending outgoing
     * or outgoing call.
     */
    public static boolean needToShowMultiparty() {
        boolean needToShow = RemoteCallList.getInstance().isMultipartyCall() ||
                RemoteCallList.getInstance().hasConferenceCall();
        boolean incomingCall = RemoteCallList.getInstance().getIncomingCall() != null;
        boolean pendingOutgoingCall = RemoteCallList.getInstance().getPendingOutgoingCall()
                != null;
        boolean outgoingCall = RemoteCallList.getInstance().getOutgoingCall() != null;

        if (incomingCall || pendingOutgoingCall || outgoingCall) {
            needToShow = false;
        }
        Log.d(TAG, "needToShowMultiparty: " + needToShow);
        return needToShow;
    }

    public static void updateRemoteCallUI() {
        if (RemoteCallList.getInstance() != null) {
            // Passing true writes at info level regardless of the INFO flag.
            Log.d(TAG, "updateRemoteCallUI", true);
            // The manager's current adapter list is handed back to its own state-change callback
            // to redraw the UI.
            MultiEndCallManagerIms6.getInstance().onNotifyRemoteCallStateChanged(
                    MultiEndCallManagerIms6.getInstance().getRemoteCallAdapterList());
        }
    }
}
