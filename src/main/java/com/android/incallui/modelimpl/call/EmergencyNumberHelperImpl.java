/*
 * Decides, off the main thread, whether the call's number is an emergency number, and caches the
 * answer as a three-state int. updateEmergencyNumberState starts a new check only when the account
 * handle id or the number has changed. The check runs on the io scheduler and its result is
 * delivered on the main thread to setEmergencyNumberStateValue. That method notifies the delegate
 * only when the cached state changes. clear disposes any check still in flight.
 */
package com.android.incallui.modelimpl.call;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.EmergencyNumberHelper;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.Optional;

class EmergencyNumberHelperImpl implements EmergencyNumberHelper {
    private static final String TAG = "EmergencyNumberHelperImpl";

    private CallModelDelegate mCallModelDelegate;
    private CompositeDisposable mDisposables = new CompositeDisposable();
    // -1: not checked yet, 0: not an emergency number, 1: emergency number
    private int mEmergencyNumberStateValue = -1;
    private String mPhoneNumber;
    private String mPhoneAccountHandleId;

    EmergencyNumberHelperImpl(CallModelDelegate callModelDelegate) {
        mCallModelDelegate = callModelDelegate;
    }

    @Override
    public void clear() {
        mDisposables.clear();
    }

    /**
     * The unchecked state (-1) and the non-emergency state (0) both return false.
     */
    @Override
    public boolean isEmergencyNumber() {
        return mEmergencyNumberStateValue == 1;
    }

    @Override
    public void updateEmergencyNumberState(CallModelDetails detail) {
        // A null account handle maps to a null id, and null compared with null counts as
        // unchanged.
        String phoneAccountHandleId = Optional.ofNullable(detail.getAccountHandle()).map(
                accountHandle -> accountHandle.getId()).orElse(null);
        boolean isChanged = !Objects.equals(
                mPhoneAccountHandleId, phoneAccountHandleId);
        if (isChanged) {
            Logger.i(TAG, "CallFlow: checkAndUpdate : PhoneAccountHandle ("
                    + Logger.makePrivateString(mPhoneAccountHandleId) + " -> "
                    + Logger.makePrivateString(phoneAccountHandleId) + ")");
            mPhoneAccountHandleId = phoneAccountHandleId;
        }
        String phoneNumber = mCallModelDelegate.getNumber();
        if (!Objects.equals(mPhoneNumber, phoneNumber)) {
            Logger.i(TAG, "CallFlow: checkAndUpdate : PhoneNumber ("
                    + Logger.makePrivateString(mPhoneNumber) + " -> "
                    + Logger.makePrivateString(phoneNumber) + ")");
            mPhoneNumber = phoneNumber;
            isChanged = true;
        }
        if (isChanged) {
            // Disposing the earlier subscription keeps a stale result for an old number or account
            // from arriving after the new check starts.
            mDisposables.clear();
            // A true or false result is applied on the main thread. An error is only logged and
            // leaves the cached state as it was. An empty completion is treated as not an
            // emergency number.
            mDisposables.add(Maybe.fromCallable(this::isEmergencyInternal)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setEmergencyNumberStateValue,
                            error -> Logger.w(TAG, "CallFlow: updateEmergencyNumberState: "
                                        + error),
                            () -> setEmergencyNumberStateValue(false)));
        }
    }

    @Override
    public void setEmergencyNumberStateValue(boolean isEmergency) {
        // For example, from -1, a false result becomes 0 and notifies the delegate. A second false
        // result leaves 0 and sends no notification.
        int emergencyNumberStateValue = isEmergency ? 1 : 0;
        if (mEmergencyNumberStateValue != emergencyNumberStateValue) {
            Logger.i(TAG, "CallFlow: setEmergencyNumberStateValue, " + isEmergency + ", "
                    + mEmergencyNumberStateValue + " -> " + emergencyNumberStateValue);
            mEmergencyNumberStateValue = emergencyNumberStateValue;
            mCallModelDelegate.onStateChangedForEmergencyNumber();
        }
    }

    /**
     * Runs on an io thread and reads the number again at that moment, so it may differ from
     * mPhoneNumber. An empty number gives false. A null subscription id becomes -1 and is only
     * logged.
     */
    private boolean isEmergencyInternal() {
        String number = mCallModelDelegate.getNumber();
        if (TextUtils.isEmpty(number)) {
            Logger.w(TAG, "isEmergencyInternal number is empty string so return false");
            return false;
        }
        Integer subId = Optional.ofNullable(mCallModelDelegate.getSubscriptionId()).orElse(-1);
        boolean semIsEmergencyNumber = PhoneNumberUtils.isEmergencyNumber(number);

        Logger.info(TAG, "isEmergencyInternal, subId:" + subId
                + ", semIsEmergencyNumber:" + semIsEmergencyNumber);
        return semIsEmergencyNumber;
    }
}
