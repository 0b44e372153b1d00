/*
 * Shows an RTT error message in an alert whose text comes from a LiveData on the DialogControlUi.
 * setDialogControlUi starts observing that LiveData. Each non-empty message is stored and shows
 * the dialog if it is not already up, and an empty or null message dismisses it. Pressing OK
 * dismisses the dialog and reports RTT_ERROR_MESSAGE as dismissed to the control UI.
 */
package com.android.incallui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ids.DialogTypeIds;
import com.android.incallui.viewmodel.ui.DialogControlUi;

import java.util.Optional;

public class RttErrorDialogViewImpl extends CallDialog implements
        RttErrorDialogView {
    private static final String TAG = RttErrorDialogViewImpl.class.getSimpleName();
    private DialogControlUi mDialogControlUi;
    private String mRttErrorMessage;

    public RttErrorDialogViewImpl(Context context, LifecycleOwner lifecycleOwner) {
        mContext = context;
        mLifecycleOwner = lifecycleOwner;
        setLoggerTag(TAG);
    }

    @Override
    protected AlertDialog createDialog() {
        // Not cancelable, so only the OK button closes it; the dismiss listener forwards each
        // close to the launcher through CallDialog.onDismiss.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContextTheme(mContext))
                .setCancelable(false)
                .setMessage(mRttErrorMessage)
                .setOnDismissListener(this)
                .setPositiveButton(android.R.string.ok, (DialogInterface dialog, int id) -> {
                    // The dialog is closed first, then the control UI is told, if one is set.
                    dialog.dismiss();
                    Optional.ofNullable(mDialogControlUi).ifPresent(dialogControlUi ->
                            dialogControlUi.onDialogDismissed(DialogTypeIds.RTT_ERROR_MESSAGE));
                });
        mAlertDialog = alertBuilder.create();
        return mAlertDialog;
    }

    private void setRttErrorMessageLiveData(LiveData<String> liveData) {
        // Observation is bound to mLifecycleOwner, so updates arrive only while that owner is
        // active.
        liveData.observe(mLifecycleOwner, data -> {
            Logger.dbg(TAG, "setRttErrorMessage: " + data);
            if (data == null || TextUtils.isEmpty(data)) {
                if (isShowing()) {
                    dismiss();
                }
                mRttErrorMessage = "";
            } else {
                mRttErrorMessage = data;
                if (!isShowing()) {
                    show();
                }
            }
        });
    }

    @Override
    public void setDialogControlUi(DialogControlUi dialogControlUi) {
        // Stored before the checks, so the OK button can still report to it even when it offers no
        // message LiveData and nothing is observed.
        mDialogControlUi = dialogControlUi;
        if (dialogControlUi == null || dialogControlUi.getRttErrorMessageLiveData() == null) {
            Logger.dbg(TAG, "setDialogControlUi:failure");
            return;
        }
        setRttErrorMessageLiveData(dialogControlUi.getRttErrorMessageLiveData());
    }

}
