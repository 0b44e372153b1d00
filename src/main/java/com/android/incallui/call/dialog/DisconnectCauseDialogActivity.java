/*
 * Shows one alert that cannot be cancelled, built from the launching intent's "message" extra,
 * with a custom title view when the "display_type" extra asks for one, and finishes the activity
 * when the dialog is acknowledged or dismissed. onCreate and onNewIntent only prepare a builder.
 * The dialog is created and shown the next time the window gains focus, and the builder is then
 * cleared so later focus changes do not show it again. A new intent replaces any dialog already
 * showing, and an intent with an empty message finishes the activity instead.
 */
package com.android.incallui.call.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.incallui.R;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;

public class DisconnectCauseDialogActivity extends FragmentActivity {

    private static final String TAG = "DisconnectCauseDialogActivity";

    /**
     * Dialog waiting for the next window focus; null when nothing is queued or once it has been
     * shown.
     */
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        final Intent intent = getIntent();
        Logger.dbg(tag(), "onCreate");
        mBuilder = createDialogBuilder(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.dbg(tag(), "onNewIntent");
        mBuilder = createDialogBuilder(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.dbg(tag(), "onWindowFocusChanged, " + hasFocus);
        // Showing waits until the window has focus, and clearing the builder afterwards makes any
        // later focus gain a no-op.
        if (mBuilder != null && hasFocus) {
            mDialog = mBuilder.create();
            mDialog.show();
            mBuilder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final boolean isDialogShowing = (mDialog != null && mDialog.isShowing());
        Logger.dbg(tag(), "onDestroy, isDialogShowing: " + isDialogShowing);
        dismissIfNecessary();
    }

    private AlertDialog.Builder createDialogBuilder(@NonNull Intent intent) {
        final String message = intent.getStringExtra("message");
        // A null or empty message finishes the activity and returns null, so nothing is queued; on
        // a new intent, finish also dismisses the dialog that was showing.
        if (message == null || message.length() == 0) {
            Logger.warn(TAG, "createDialogBuilder fail, message is empty");
            finish();
            return null;
        }
        // Removes the previous dialog before a replacement is built; its dismiss listener is
        // detached first, so this does not finish the activity.
        dismissIfNecessary();

        return new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert)
                .setMessage(message)
                .setCustomTitle(getCustomTitleView(intent))
                .setNeutralButton(getString(android.R.string.ok),
                        (dialog, which) -> finishIfNecessary())
                .setOnDismissListener(dialog -> finishIfNecessary())
                .setCancelable(false);
    }

    /**
     * Returns null unless the display type is CONNECT_TO_PHONE_ICON, and with null no custom title
     * view is set on the builder.
     */
    private View getCustomTitleView(@NonNull Intent intent) {
        View customTitleView = null;
        final CallDisconnectCause.DisplayType displayType = findDisplayType(intent);

        if (displayType == CallDisconnectCause.DisplayType.CONNECT_TO_PHONE_ICON) {
            Logger.dbg(tag(), "getCustomTitleView, display type: " + displayType);
            customTitleView = LayoutInflater.from(this)
                    .inflate(R.layout.disconnect_cause_bt_connect_error_dialog, null);
        }

        return customTitleView;
    }

    private CallDisconnectCause.DisplayType findDisplayType(@NonNull Intent intent) {
        return CallDisconnectCause.DisplayType.find(
                intent.getIntExtra("display_type", CallDisconnectCause.DisplayType.NONE.ordinal()));
    }

    @Override
    public void finish() {
        dismissIfNecessary();
        Logger.dbg(tag(), "finish");
        super.finish();
    }

    private void finishIfNecessary() {
        if (!isFinishing()) {
            finish();
        }
    }

    private void dismissIfNecessary() {
        if (mDialog != null && mDialog.isShowing()) {
            Logger.dbg(tag(), "dismissIfNecessary - dismissed");
            // Detaching the listener keeps this programmatic dismiss from reaching
            // finishIfNecessary, so replacing a dialog does not end the activity.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private String tag() {
        // Appends the instance hash so log lines from overlapping instances of this activity can
        // be told apart.
        return TAG + "@" + hashCode();
    }
}
