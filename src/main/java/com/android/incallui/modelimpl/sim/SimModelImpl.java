/*
 * Wraps one telecom phone account together with the phone id and subscription id that were
 * resolved for it when the model was created. The ids are fixed at construction, while the handle
 * and both account flags are read from the account on every call. Each flag comes from a boolean
 * extra in the account's bundle, and a missing bundle or key gives false. The constructor is
 * package-private, so only code in this package, such as SimRepository, creates instances.
 */
package com.android.incallui.modelimpl.sim;

import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.NonNull;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.sim.SimModel;

import java.util.Optional;

public class SimModelImpl implements SimModel {

    @NonNull
    private final PhoneAccount mPhoneAccount;
    /**
     * The creator passes -1 for an id it could not resolve; getTag prints UNKNOWN for a phone id
     * of -1.
     */
    private final int mPhoneId, mSubscriptionId;

    SimModelImpl(@NonNull PhoneAccount phoneAccount, int phoneId,
            int subscriptionId) {
        mPhoneAccount = phoneAccount;
        mPhoneId = phoneId;
        mSubscriptionId = subscriptionId;

        Logger.info(getTag()  , "SimFlow: Created.. ");
    }

    @Override
    public int getPhoneId() {
        return mPhoneId;
    }

    @Override
    public int getSubscriptionId() {
        return mSubscriptionId;
    }

    @Override
    public PhoneAccountHandle getPhoneAccountHandle() {
        return mPhoneAccount.getAccountHandle();
    }

    @Override
    public boolean isSimPhoneAccount() {
        // getExtras may return null, so the Optional turns a missing bundle into false instead of
        // throwing.
        return Optional.ofNullable(mPhoneAccount.getExtras())
                .map(bundle -> bundle.getBoolean(
                        "com.samsung.telecom.extra.SIM_PHONE_ACCOUNT", false))
                .orElse(false);
    }

    @Override
    public boolean isCmcPhoneAccount() {
        return Optional.ofNullable(mPhoneAccount.getExtras())
                .map(bundle -> bundle.getBoolean(
                        "com.samsung.telecom.extra.CMC_PHONE_ACCOUNT", false))
                .orElse(false);
    }

    private String getTag() {
        // Phone id 0 gives "SimModel@0", and -1 gives "SimModel@UNKNOWN".
        return "SimModel@" + (mPhoneId == -1 ? "UNKNOWN" : mPhoneId);
    }

    @Override
    public String toString() {
        // Both flags are read again here; the handle id goes through Logger.makePrivateString
        // before it is logged, and a null handle prints "unknown".
        return getTag() + "{"
                + "isSimPhoneAccount:" + isSimPhoneAccount()
                + ", isCmcPhoneAccount:" + isCmcPhoneAccount()
                + ", sub_id:" + mSubscriptionId
                + ", phone_account_handle_id:" + Logger.makePrivateString(
                Optional.ofNullable(mPhoneAccount.getAccountHandle())
                        .map(PhoneAccountHandle::getId)
                        .orElse("unknown"))
                + "}";
    }
}
