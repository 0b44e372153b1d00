/*
 * Stand-in for the contacts library's SelectPhoneAccountDialogFragment (AOSP app code that no
 * registry serves): a dialog listing the phone accounts to call with; the choice goes to the
 * listener, and so does a dismissal without a choice.
 */
package com.android.contacts.common.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.ArrayList;
import java.util.List;

public class SelectPhoneAccountDialogFragment extends DialogFragment {
    private static final String ARG_TITLE_RES_ID = "title_res_id";
    private static final String ARG_CAN_SET_DEFAULT = "can_set_default";
    private static final String ARG_ACCOUNT_HANDLES = "account_handles";

    public interface SelectPhoneAccountListener {
        void onPhoneAccountSelected(PhoneAccountHandle selectedAccountHandle, boolean setDefault);

        void onDialogDismissed();
    }

    private SelectPhoneAccountListener mListener;
    private boolean mIsSelected;

    public static SelectPhoneAccountDialogFragment newInstance(int titleResId,
            boolean canSetDefault, List<PhoneAccountHandle> accountHandles,
            SelectPhoneAccountListener listener) {
        SelectPhoneAccountDialogFragment fragment = new SelectPhoneAccountDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RES_ID, titleResId);
        args.putBoolean(ARG_CAN_SET_DEFAULT, canSetDefault);
        args.putParcelableArrayList(ARG_ACCOUNT_HANDLES, new ArrayList<>(accountHandles));
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(SelectPhoneAccountListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<PhoneAccountHandle> handles =
                getArguments().getParcelableArrayList(ARG_ACCOUNT_HANDLES);
        TelecomManager telecomManager =
                (TelecomManager) getActivity().getSystemService(Context.TELECOM_SERVICE);
        CharSequence[] labels = new CharSequence[handles.size()];
        for (int i = 0; i < handles.size(); i++) {
            PhoneAccount account = telecomManager == null ? null
                    : telecomManager.getPhoneAccount(handles.get(i));
            labels[i] = account != null ? account.getLabel() : handles.get(i).getId();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE_RES_ID))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsSelected = true;
                        if (mListener != null) {
                            // Always passes false for setDefault, since can_set_default is stored
                            // but never read and no set-as-default checkbox is shown; the library
                            // dialog offers that checkbox when it is allowed and reports its state
                            // here.
                            mListener.onPhoneAccountSelected(handles.get(which), false);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mIsSelected && mListener != null) {
            mListener.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }
}
