/*
 * Shows dialogs on behalf of a full-screen activity and acts as the DialogLauncher for the
 * waiting-call and RTT dialog views it wires up. One dialog is tracked at a time: showing a new
 * one dismisses the previous one, and nothing is shown once the activity is finishing or
 * destroyed. Before showing, each dialog window is made non-focusable until its show callback
 * runs. Its decor view also takes the activity's system UI visibility with the
 * layout-hide-navigation flag removed.
 */
package com.android.incallui.call.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.dialog.DialogLauncher;
import com.android.incallui.view.dialog.RttErrorDialogView;
import com.android.incallui.view.dialog.RttErrorDialogViewImpl;
import com.android.incallui.view.dialog.RttMessageDeletionGuideDialogView;
import com.android.incallui.view.dialog.RttMessageDeletionGuideDialogViewImpl;
import com.android.incallui.view.dialog.WaitingCallDialogView;
import com.android.incallui.view.dialog.WaitingCallDialogViewImpl;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.ui.DialogControlUi;

import java.util.Optional;

public class FullScreenDialogManager implements DialogLauncher {

    private static final String TAG = "FullScreenDialogManager";
    private FragmentActivity mActivity;
    private Dialog mDialog;

    public FullScreenDialogManager(@NonNull FragmentActivity activity) {
        mActivity = ViewUtils.checkNotNull(activity);
    }

    /**
     * Creates the three dialog views, giving each one this manager as its launcher and the same
     * control UI; each call builds a fresh set.
     */
    public void injectDialogViewForFullscreen(@NonNull DialogControlUi dialogControlUi) {
        final WaitingCallDialogView waitingCallDialog = new WaitingCallDialogViewImpl(mActivity, mActivity);
        waitingCallDialog.setDialogLauncher(this);
        waitingCallDialog.setDialogControlUi(dialogControlUi);

        final RttErrorDialogView rttErrorDialog = new RttErrorDialogViewImpl(mActivity, mActivity);
        rttErrorDialog.setDialogLauncher(this);
        rttErrorDialog.setDialogControlUi(dialogControlUi);

        final RttMessageDeletionGuideDialogView rttMessageDeletionGuideDialog = new RttMessageDeletionGuideDialogViewImpl(mActivity, mActivity);
        rttMessageDeletionGuideDialog.setDialogLauncher(this);
        rttMessageDeletionGuideDialog.setDialogControlUi(dialogControlUi);
    }

    @Override
    public void showDialog(Dialog dialog) {
        // The previous dialog is dismissed even when the new one is then rejected because the
        // activity is ending.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            Logger.warn(TAG, "showDialog: activity is not running");
            return;
        }

        Optional.ofNullable(dialog.getWindow())
                .ifPresent((window) -> {
                    // The window stays non-focusable until it is on screen, when the show listener
                    // clears the flag; setting this listener replaces any show listener the caller
                    // had put on the dialog.
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.setOnShowListener(
                            (dialogInterface) -> window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
                    // Copies the activity's visibility flags minus
                    // SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION; a dialog without a window skips all
                    // of this styling but is still shown.
                    window.getDecorView()
                            .setSystemUiVisibility(getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                });

        dialog.show();
        mDialog = dialog;
    }

    private int getSystemUiVisibility() {
        // Reads the activity decor view's flags, falling back to the fixed value 8 when the
        // activity has no window.
        return Optional.ofNullable(mActivity.getWindow())
                .map(Window::getDecorView)
                .map(View::getSystemUiVisibility)
                .orElse(8);
    }

    @Override
    public void onDialogDismiss(Dialog dialog) {
    }
}
