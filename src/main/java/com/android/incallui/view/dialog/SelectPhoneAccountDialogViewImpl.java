/*
 * Lets the user pick the phone account for a call from a list dialog. setControlUiManager takes
 * the ActionCommandUi and observes two LiveData streams: one keeps a copy of the account list, and
 * the other supplies the title and message and shows or dismisses the dialog. Each showing builds
 * a new adapter over the stored list. Tapping an enabled row reports the chosen account and
 * dismisses; any other dismissal reports that no account was chosen. mIsSelectedOrDismissed lets
 * only the first of those two reports through per showing.
 */
package com.android.incallui.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.PhoneAccountData;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SelectPhoneAccountDialogViewImpl extends CallDialog
        implements SelectPhoneAccountDialogView {
    private static final String TAG = SelectPhoneAccountDialogViewImpl.class.getSimpleName();
    /**
     * Latest account list from LiveData, kept even while no dialog exists so the next createDialog
     * starts from it.
     */
    private List<PhoneAccountData> mPhoneAccountDataList = new ArrayList<>();
    private ActionCommandUi mActionCommandUi;
    private ContextThemeWrapper mContextThemeWrapper;
    private View mContentView;
    private String mTitle;
    private String mMessage;
    private SelectAccountListAdapter mSelectAccountListAdapter;
    /**
     * Reset when a dialog is built and set by whichever of selection or dismissal reports first,
     * so the dismissal that follows a selection sends nothing more.
     */
    private boolean mIsSelectedOrDismissed;

    public SelectPhoneAccountDialogViewImpl(Context context, LifecycleOwner lifecycleOwner) {
        mContext = context;
        mLifecycleOwner = lifecycleOwner;
        mContextThemeWrapper = new ContextThemeWrapper(mContext, R.style.AlertDialogCustom);
        setLoggerTag(TAG);
    }

    @Override
    protected AlertDialog createDialog() {
        Logger.dbg(TAG, "createDialog()");

        // Each new dialog gets a new adapter seeded with the stored list; later list updates reach
        // it through mSelectAccountListAdapter.
        mSelectAccountListAdapter = new SelectAccountListAdapter();
        mSelectAccountListAdapter.updateAccountList(mPhoneAccountDataList);
        mIsSelectedOrDismissed = false;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContextThemeWrapper);
        // A null or empty title from the display data falls back to the default string.
        if (!TextUtils.isEmpty(mTitle)) {
            alertBuilder.setTitle(mTitle);
        } else {
            alertBuilder.setTitle(R.string.select_phone_account_for_calls);
        }
        mContentView = getContentView();
        alertBuilder.setView(mContentView);
        alertBuilder.setOnDismissListener(this);
        mAlertDialog = alertBuilder.create();
        // Gives the inflated content focus once the dialog appears.
        mAlertDialog.setOnShowListener((dialog) -> {
            if (mContentView != null) {
                mContentView.requestFocus();
            }
        });

        return mAlertDialog;
    }

    private View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(mContextThemeWrapper);
        View dialogView = inflater.inflate(R.layout.select_account_dialog_content,
                /* viewGroup= */ null);

        // Load account list.
        ListView list = dialogView.findViewById(R.id.items);
        list.setAdapter(mSelectAccountListAdapter);
        // The selection is reported before dismiss, so the flag is already set when onDismiss runs
        // and no dismissal is reported as well.
        list.setOnItemClickListener((parent, view, position, id) -> {
            onPhoneAccountClickListener((PhoneAccountData) parent.getItemAtPosition(position));
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
        });

        // Check message for null or empty string
        TextView messageView = dialogView.findViewById(R.id.message);
        // The message row is hidden when there is no message, so null and an empty string look the
        // same.
        if (!TextUtils.isEmpty(mMessage)) {
            messageView.setText(mMessage);
            messageView.setTextColor(
                    mContext.getResources().getColor(
                            R.color.custom_alert_dialog_message_text_color, null));
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        return dialogView;
    }

    private void onPhoneAccountClickListener(PhoneAccountData phoneAccountData) {
        // Does nothing if no ActionCommandUi is set or this showing has already reported, so a
        // second tap before the dialog closes sends nothing.
        Optional.ofNullable(mActionCommandUi).filter(actionCommandUi -> !mIsSelectedOrDismissed)
                .ifPresent(actionCommandUi -> {
                    Logger.dbg(TAG, "onPhoneAccountClickListener, data: " + phoneAccountData);

                    String account = Optional.ofNullable(phoneAccountData).map(accountData ->
                        accountData.getLabel()).orElse("");
                    actionCommandUi.onPhoneAccountSelected(phoneAccountData, false);
                    mIsSelectedOrDismissed = true;
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports a dismissal only if no account was selected, for example after a back press or a
        // tap outside the dialog.
        Optional.ofNullable(mActionCommandUi).filter(actionCommandUi -> !mIsSelectedOrDismissed)
                .ifPresent(actionCommandUi -> {
                    Logger.dbg(TAG, "onSelectPhoneAccountDismissed");

                    actionCommandUi.onSelectPhoneAccountDismissed();
                    mIsSelectedOrDismissed = true;
                });
    }

    @Override
    public void setControlUiManager(ControlUiManager controlUiManager) {
        // getActionCommandUi is used as returned, while the two LiveData sources are optional and
        // observed only when present.
        mActionCommandUi = controlUiManager.getActionCommandUi();
        controlUiManager.getLiveDataUi().getPhoneAccountListLiveData()
                .ifPresent(liveData -> setPhoneAccountListLiveData(liveData));
        controlUiManager.getLiveDataUi().getSelectPhoneAccountDialogDisplayLiveData()
                .ifPresent(liveData -> setSelectPhoneAccountDialogDisplayLiveData(liveData));
    }

    private void setPhoneAccountListLiveData(LiveData<List<PhoneAccountData>> listLiveData) {
        listLiveData.observe(mLifecycleOwner, phoneAccountDataList -> {
            // Each emission replaces the stored list; a null emission leaves it empty.
            mPhoneAccountDataList.clear();
            Optional.ofNullable(phoneAccountDataList).ifPresent(nonnullPhoneAccountDataList -> {
                Logger.d(TAG, "setPhoneAccountListLiveData - "
                        + nonnullPhoneAccountDataList.size());
                mPhoneAccountDataList.addAll(nonnullPhoneAccountDataList);
                // Refreshes a dialog that is already open; before the first createDialog there is
                // no adapter, and only the stored list changes.
                Optional.ofNullable(mSelectAccountListAdapter).ifPresent(adapter ->
                        adapter.updateAccountList(mPhoneAccountDataList));
            });
        });
    }

    private void setSelectPhoneAccountDialogDisplayLiveData(
            LiveData<DialogDisplayData> liveData) {
        liveData.observe(mLifecycleOwner, data -> {
            Logger.dbg(TAG, "setSelectPhoneAccountDialogDisplayLiveData: " + data);

            if (data == null || !data.isShowing()) {
                // Works even before any dialog exists, since dismiss skips a null mAlertDialog.
                dismiss();
            } else {
                // Stored before show because createDialog reads them; if the dialog is already
                // showing, a new title and message wait for the next showing.
                mTitle = data.getTitle();
                mMessage = data.getMessage();
                if (!isShowing() && data.isShowing()) {
                    show();
                }
            }
        });
    }

    /**
     * Backs the account ListView with its own copy of the list, so later changes to the caller's
     * list reach it only when updateAccountList runs again.
     */
    private static class SelectAccountListAdapter extends BaseAdapter {
        private final List<PhoneAccountData> mAccountList = new ArrayList<>();

        void updateAccountList(List<PhoneAccountData> list) {
            if (list != null) {
                Logger.dbg(TAG, "updateAccountList: " + list.size());
            }
            mAccountList.clear();
            if (list != null && !list.isEmpty()) {
                mAccountList.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAccountList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAccountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0L;
        }

        @Override
        public boolean isEnabled(int position) {
            // ListView does not deliver clicks for disabled rows, so accounts that are not
            // selectable cannot be chosen.
            return mAccountList.get(position).isSelectable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContextThemeWrapper contextThemeWrapper =
                    new ContextThemeWrapper(parent.getContext(), R.style.AlertDialogCustom);
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, and keeps the label lookup in
            // a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(contextThemeWrapper)
                        .inflate(R.layout.select_account_dialog_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder != null) {
                PhoneAccountData account = mAccountList.get(position);
                viewHolder.label.setEnabled(account.isSelectable());
                int textColor = parent.getResources()
                        .getColor(R.color.custom_alert_dialog_list_item_main_text, null);
                if (!account.isSelectable()) {
                    // Keeps the RGB bits and sets alpha to 0x66, about 40 percent opacity; for
                    // example, 0xFF202020 becomes 0x66202020.
                    textColor &= 0xffffff;
                    textColor |= 0x66000000;
                }
                viewHolder.label.setTextColor(textColor);
                // Wraps the label so its direction comes from its first strong character,
                // defaulting to left-to-right, and it does not reorder the text around it.
                String label = BidiFormatter.getInstance().unicodeWrap(account.getLabel(),
                        TextDirectionHeuristics.FIRSTSTRONG_LTR);
                viewHolder.label.setText(label);
            } else {
                Logger.e(TAG, "viewHolder shouldn't be null");
            }
            return convertView;
        }

        private static final class ViewHolder {
            private final TextView label;

            private ViewHolder(View view) {
                label = (TextView) view.findViewById(R.id.account_label);
            }
        }
    }
}
