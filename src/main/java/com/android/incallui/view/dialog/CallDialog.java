/*
 * Base for the in-call alert dialogs. A subclass builds its AlertDialog in createDialog and stores
 * it in mAlertDialog. show hands each newly built dialog to the DialogLauncher set through
 * setDialogLauncher, and dismiss, isShowing and onDismiss all act on the stored dialog. Subclasses
 * register this class as the dialog's dismiss listener so the launcher hears of each dismissal.
 */
package com.android.incallui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.LifecycleOwner;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewimpl.R;

import java.util.Optional;

public abstract class CallDialog implements DialogViewBase,
        DialogInterface.OnDismissListener {
    private static final String TAG = CallDialog.class.getSimpleName();
    protected AlertDialog mAlertDialog;
    protected Context mContext;
    protected LifecycleOwner mLifecycleOwner;
    protected DialogLauncher mDialogLauncher;
    private String mTag = TAG;

    protected abstract AlertDialog createDialog();

    /**
     * Wraps the context in the AlertDialogCustom style so builders created from it get the custom
     * dialog theme.
     */
    protected Context getContextTheme(Context context) {
        ContextThemeWrapper themeContext =
                new ContextThemeWrapper(context, R.style.AlertDialogCustom);
        return themeContext;
    }

    protected void setLoggerTag(String tag) {
        // For example, a tag of "Foo" logs as "CallDialog-Foo".
        mTag = TAG + "-" + tag;
    }

    @Override
    public void setDialogLauncher(DialogLauncher dialogLauncher) {
        mDialogLauncher = ViewUtils.checkNotNull(dialogLauncher);
    }

    @Override
    public void show() {
        // A fresh dialog is built on every call; if no launcher has been set, the dialog is
        // created but nothing shows it.
        AlertDialog alertDialog = createDialog();
        if (alertDialog == null) {
            Logger.e(mTag, "show, failure");
            return;
        }
        Logger.dbg(mTag, "show");
        Optional.ofNullable(mDialogLauncher).ifPresent(dialogLauncher ->
                dialogLauncher.showDialog(alertDialog));
    }

    @Override
    public void dismiss() {
        Logger.dbg(mTag, "dismiss");
        Optional.ofNullable(mAlertDialog).ifPresent(alertDialog ->
                alertDialog.dismiss());
    }

    @Override
    public boolean isShowing() {
        // False before the first createDialog, while mAlertDialog is still null.
        boolean isShowing = Optional.ofNullable(mAlertDialog)
                .map(alertDialog -> alertDialog.isShowing()).orElse(false);
        Logger.d(mTag, "isShowing - " + isShowing);
        return isShowing;
    }

    // should override the method onDismiss and handle onDismiss action here
    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.d(mTag, "onDismiss");
        if (mDialogLauncher != null) {
            // Passes the stored dialog, which is the last one createDialog built.
            mDialogLauncher.onDialogDismiss(mAlertDialog);
        }
    }
}
