/*
 * Builds a list dialog of the call-capable accounts that accept tel: URIs and reports the user's
 * pick to InCallPresenter as an account handle. The shown names and mAccountHandles are filled in
 * the same loop, so the clicked position maps to the matching handle. sInstance points at the
 * fragment whose dialog was last built, so the static dismissDialog can close it from outside.
 * onDismiss clears that reference, cancels the selection unless an account was picked or the
 * caller asked not to cancel, and finishes the hosting activity.
 */
package com.android.incallui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.android.incallui.util.InCallUtilsMultiSIM;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the call-capable SIM accounts and hands the pick to InCallPresenter. Closing it without a
 * pick cancels the pending selection; the live instance is static so InCallPresenter can close it.
 */
public class SelectSimAccountDialogFragment extends DialogFragment {
    static final String TAG = SelectSimAccountDialogFragment.class.getSimpleName();
    private static SelectSimAccountDialogFragment sInstance;

    private final List<PhoneAccountHandle> mAccountHandles = new ArrayList<PhoneAccountHandle>();
    private boolean mIsSelected;
    /**
     * This starts true, so any dismissal that does not come through dismissDialog cancels the
     * pending selection. dismissDialog may set it to false first.
     */
    private boolean mCancelOnDismiss = true;

    /**
     * Closes the dialog if it shows; cancelSelection says whether an unpicked selection is
     * cancelled too.
     */
    public static void dismissDialog(boolean cancelSelection) {
        Log.d(TAG, "dismissDialog " + cancelSelection);
        if (sInstance != null) {
            sInstance.mCancelOnDismiss = cancelSelection;
            // dismissAllowingStateLoss still works after the activity has saved its state, where
            // dismiss would throw.
            sInstance.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sInstance = this;
        TelecomManager telecomManager =
                (TelecomManager) getActivity().getSystemService(Context.TELECOM_SERVICE);
        List<CharSequence> names = new ArrayList<CharSequence>();
        for (PhoneAccountHandle handle : telecomManager.getCallCapablePhoneAccounts()) {
            PhoneAccount account = telecomManager.getPhoneAccount(handle);
            if (account != null && account.supportsUriScheme(PhoneAccount.SCHEME_TEL)) {
                mAccountHandles.add(handle);
                // The label index is the count of accounts kept so far, not a property of the
                // handle. So if an earlier account was skipped, the second kept account still gets
                // getSimName(1).
                names.add(InCallUtilsMultiSIM.getSimName(names.size()));
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_sim)
                .setItems(names.toArray(new CharSequence[names.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is set before the handoff so that the dismissal that
                                // follows the click does not also cancel the selection.
                                mIsSelected = true;
                                InCallPresenter.getInstance().handleAccountSelection(
                                        mAccountHandles.get(which), false);
                            }
                        })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The static reference is cleared only if it still points here, so a newer instance is not
        // lost.
        if (sInstance == this) {
            sInstance = null;
        }
        if (!mIsSelected && mCancelOnDismiss) {
            InCallPresenter.getInstance().cancelAccountSelection();
        }
        // getActivity can return null once the fragment is detached, and then there is nothing to
        // finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
