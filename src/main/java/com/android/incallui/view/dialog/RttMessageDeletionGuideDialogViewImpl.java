/*
 * Asks the user to confirm deleting an RTT chat message. A DialogDisplayData LiveData from the
 * DialogControlUi drives it. A showing state records the message index and shows the dialog, and
 * any other state dismisses it and clears the index. Delete and Cancel both report the index with
 * a true or false confirmation, and every close path reports RTT_CHAT_DELETION_GUIDE as dismissed
 * to the control UI.
 */
package com.android.incallui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.ids.DialogTypeIds;
import com.android.incallui.viewmodel.ui.DialogControlUi;

public class RttMessageDeletionGuideDialogViewImpl extends CallDialog implements
        RttMessageDeletionGuideDialogView {
    private static final String TAG = RttMessageDeletionGuideDialogViewImpl.class.getSimpleName();
    private DialogControlUi mDialogControlUi;
    /**
     * Index of the message awaiting confirmation; -1 stands for none and is also the fallback when
     * the display data carries no index.
     */
    private int mDeletedMessageIndex = -1;

    public RttMessageDeletionGuideDialogViewImpl(Context context, LifecycleOwner lifecycleOwner) {
        mContext = context;
        mLifecycleOwner = lifecycleOwner;
        setLoggerTag(TAG);
    }

    private void setRttMessageDeletionGuideDialogLiveData(LiveData<DialogDisplayData> liveData) {
        liveData.observe(mLifecycleOwner, data -> {
            Logger.dbg(TAG, "setRttMessageDeletionGuideDialogLiveData: " + data);

            if (data == null || !data.isShowing()) {
                if (isShowing()) {
                    dismiss();
                }
                mDeletedMessageIndex = -1;
            } else {
                // Read before show, so the buttons, which read this field when clicked, report the
                // index for this showing.
                mDeletedMessageIndex = data.getInt("rtt_deleted_msg_index", -1);
                if (data.isShowing() && !isShowing()) {
                    show();
                }
            }
        });
    }

    @Override
    public void setDialogControlUi(DialogControlUi dialogControlUi) {
        // On failure, any previously set control UI is kept and no observer is added.
        if (dialogControlUi == null
            || dialogControlUi.getRttMessageDeletionGuideDialogLiveData() == null) {
            Logger.dbg(TAG, "setDialogControlUi:failure");
            return;
        }

        mDialogControlUi = dialogControlUi;
        setRttMessageDeletionGuideDialogLiveData(
                dialogControlUi.getRttMessageDeletionGuideDialogLiveData());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.dbg(TAG, "onDismiss");

        // Lets the launcher learn of the dismissal before the control UI is told.
        super.onDismiss(dialog);

        if (mDialogControlUi != null) {
            mDialogControlUi.onDialogDismissed(DialogTypeIds.RTT_CHAT_DELETION_GUIDE);
        }
    }

    @Override
    protected AlertDialog createDialog() {
        AlertDialog.Builder alertBuilder =
                new AlertDialog.Builder(getContextTheme(mContext))
                .setTitle(R.string.rtt_msg_bubble_deletion_dialog_title)
                .setMessage(R.string.rtt_msg_bubble_deletion_dialog_message)
                .setPositiveButton(R.string.rtt_delete,
                        (dialog, which) -> {
                            if (mDialogControlUi != null) {
                                // The second argument tells the control UI whether deletion was
                                // confirmed: true here, false for Cancel.
                                mDialogControlUi.onRttMessageDeletionConfirmed(
                                        mDeletedMessageIndex, true);
                                mDialogControlUi.onDialogDismissed(
                                        DialogTypeIds.RTT_CHAT_DELETION_GUIDE);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            if (mDialogControlUi != null) {
                                mDialogControlUi.onRttMessageDeletionConfirmed(
                                        mDeletedMessageIndex, false);
                                mDialogControlUi.onDialogDismissed(
                                        DialogTypeIds.RTT_CHAT_DELETION_GUIDE);
                            }
                        })
                .setOnCancelListener(dialog -> {
                    if (mDialogControlUi != null) {
                        mDialogControlUi.onDialogDismissed(
                                DialogTypeIds.RTT_CHAT_DELETION_GUIDE);
                    }
                })
                .setOnDismissListener(this::onDismiss);
        mAlertDialog = alertBuilder.create();
        return mAlertDialog;
    }
}
