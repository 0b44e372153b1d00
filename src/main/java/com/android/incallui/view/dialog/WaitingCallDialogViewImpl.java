/*
 * Shows a list dialog of waiting calls and reports either the picked call or a dismissal to a
 * DialogControlUi. setDialogControlUi attaches two LiveData observers: one keeps
 * mWaitingCallDataList current, and the other shows or dismisses the dialog depending on whether
 * the emitted ViewModelType matches the UI's own type. createDialog copies the current list into
 * mShownWaitingCallDataList, so item positions keep pointing at the right data even if later
 * emissions change the live list. mIsSelectedOrDismissed limits each dialog to one report, and
 * createDialog resets it.
 */
package com.android.incallui.view.dialog;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.WaitingCallData;
import com.android.incallui.viewmodel.ui.DialogControlUi;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The dialog to select one of the waiting calls. */
public class WaitingCallDialogViewImpl extends CallDialog implements WaitingCallDialogView {

  /**
   * Base log tag; setDialogControlUi replaces the logger tag with this plus the bound view model
   * type.
   */
  protected static final String TAG = "WaitingCallDialogView";

  /**
   * Latest list from LiveData, cleared and refilled on each emission and never null; it only
   * affects dialogs created afterwards.
   */
  private List<WaitingCallData> mWaitingCallDataList = new ArrayList<>();
  /** The waiting calls whose labels the current dialog shows, in item order. */
  private List<WaitingCallData> mShownWaitingCallDataList = new ArrayList<>();
  /**
   * Stays null until setDialogControlUi accepts a UI with both LiveData sources; while null,
   * neither selection nor dismissal is reported.
   */
  protected DialogControlUi mDialogControlUi;
  /**
   * Set after the first report so a later dismissal of the same dialog, such as the close after an
   * item tap, is not reported a second time.
   */
  private boolean mIsSelectedOrDismissed;

  /**
   * Nothing is observed yet, and the dialog cannot show itself until setDialogControlUi succeeds.
   */
  public WaitingCallDialogViewImpl(Context context, LifecycleOwner lifecycleOwner) {
    super();
    mContext = context;
    mLifecycleOwner = lifecycleOwner;
    setLoggerTag(TAG);
  }

  /**
   * Here which is the tapped item's position. It indexes mShownWaitingCallDataList, whose labels
   * were turned into the items in the same order.
   */
  private DialogInterface.OnClickListener getOnClickListener() {
    // Example: if the labels are [A, B] and the user taps B, which is 1, and the second entry of
    // the snapshot is sent. The hook runs before the UI is told.
    return (dialog, which) ->
        Optional.ofNullable(mDialogControlUi)
            .filter(ui -> !mIsSelectedOrDismissed)
            .ifPresent(
                ui -> {
                  Logger.dbg(TAG, "onWaitingCallSelected() : " + which);
                  preprocessOnWaitingCallSelected();
                  ui.onWaitingCallSelected(mShownWaitingCallDataList.get(which));
                  mIsSelectedOrDismissed = true;
                });
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // A dismissal is reported only if no selection was reported first, so dismissing after a pick
    // stays silent.
    Optional.ofNullable(mDialogControlUi)
        .filter(ui -> !mIsSelectedOrDismissed)
        .ifPresent(
            ui -> {
              Logger.dbg(TAG, "onSelectPhoneAccountDismissed");
              ui.onWaitingCallDialogDismissed();
              mIsSelectedOrDismissed = true;
            });
  }

  /**
   * Empty by default; a subclass can override it to act just before the selection is forwarded.
   */
  protected void preprocessOnWaitingCallSelected() {}

  @Override
  protected AlertDialog createDialog() {
    Logger.dbg(TAG, "createDialog()");
    // Labels keep the order of the list captured here, so item position N maps to
    // mShownWaitingCallDataList.get(N).
    mShownWaitingCallDataList = new ArrayList<>(mWaitingCallDataList);
    CharSequence[] itemList =
        mShownWaitingCallDataList.stream()
            .map(data -> data.getLabel())
            .toArray(CharSequence[]::new);

    mAlertDialog =
        new AlertDialog.Builder(getContextTheme(mContext))
            .setTitle(R.string.waiting_call_dialog_message)
            .setItems(itemList, getOnClickListener())
            .setOnDismissListener(this)
            .create();

    // Dimming the content behind is always applied; the lock-screen settings below are added only
    // when the keyguard is locked.
    int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    KeyguardManager keyguardManager =
        (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
    // If the KeyguardManager is null, this is treated as unlocked and only the dim flag is set.
    if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
      Logger.dbg(TAG, "mAlertDialog TYPE_KEYGUARD_DIALOG");
      flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
      Optional.ofNullable(mAlertDialog.getWindow())
          .ifPresent(
                  window ->
                          window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG));
    }

    // Effectively final copy, so the lambda below can capture it.
    final int addedFlag = flags;
    Optional.ofNullable(mAlertDialog.getWindow())
        .ifPresent(
            (window) -> {
              window.addFlags(addedFlag);
            });
    // A new dialog starts unreported, so its own selection or dismissal is sent once.
    mIsSelectedOrDismissed = false;
    return mAlertDialog;
  }

  private void setWaitingCallLiveData(LiveData<List<WaitingCallData>> liveData) {
    liveData.observe(
        mLifecycleOwner,
        (list) -> {
          // Clearing first means a null emission leaves an empty list rather than stale entries.
          mWaitingCallDataList.clear();
          Optional.ofNullable(list).ifPresent((result) -> mWaitingCallDataList.addAll(result));
        });
  }

  private void setDialogVisibilityLiveData(LiveData<ViewModelType> liveData) {
    liveData.observe(
        mLifecycleOwner,
        viewModelType -> {
          // Example: with this UI's type X, an emission of X shows the dialog if it is hidden,
          // while any other type or null dismisses it if it is shown; otherwise nothing changes.
          boolean isDialogShowable =
                  (mDialogControlUi != null)
                          && (mDialogControlUi.getViewModelType().equals(viewModelType));
          boolean isShowing = isShowing();

          if (isDialogShowable && !isShowing) {
            show();
          } else if (!isDialogShowable && isShowing) {
            dismiss();
          }
        });
  }

  @Override
  public void setDialogControlUi(DialogControlUi dialogControlUi) {
    // A rejected UI leaves any previously bound mDialogControlUi and its observers in place.
    if (dialogControlUi == null
        || dialogControlUi.getWaitingCallDialogShowLiveData() == null
        || dialogControlUi.getWaitingCallDataLiveData() == null) {
      Logger.dbg(TAG,"setDialogControlUi:failure");
      return;
    }
    mDialogControlUi = dialogControlUi;
    setLoggerTag(TAG + "[" + mDialogControlUi.getViewModelType() + "]");
    // Each successful call registers a new pair of observers on the owner; this method does not
    // remove earlier ones.
    setWaitingCallLiveData(dialogControlUi.getWaitingCallDataLiveData());
    setDialogVisibilityLiveData(dialogControlUi.getWaitingCallDialogShowLiveData());
  }
}
