/*
 * Forwards telephony calls to one TelecomManager and times some of them against a threshold. The
 * voicemail check runs on a scheduler backed by the shared executor and reports back on the
 * Android main thread. The account list is sorted by a sort-order string read from each account's
 * extras.
 */
package com.android.incallui.modelimpl.system.telecommanager;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.system.telecommanager.TelecomManagerModel;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

/**
 * See the documentation of {@link TelecomManager} for the explanation of each function.
 */
public class TelecomManagerModelImpl implements TelecomManagerModel {

    private static final String TAG = "TelecomManagerModelImpl";

    /**
     * Threshold passed to Logger.badPerf with a start time from System.currentTimeMillis, so it is
     * in milliseconds.
     */
    private static final long BAD_RUNTIME = 50;
    private final TelecomManager mTelecomManager;
    private final ExecutorService mExecutorService;
    private final Scheduler mScheduler;

    TelecomManagerModelImpl(TelecomManager telecomManager, ExecutorService executorService) {
        mTelecomManager = telecomManager;
        mExecutorService = executorService;
        // Wraps the shared executor once; getAvailableScheduler returns this scheduler while the
        // executor is running.
        mScheduler = Schedulers.from(mExecutorService);
    }

    @Override
    public void placeCall(Uri address, Bundle extras) {
        try {
            Logger.dbg(TAG, "placeCall");
            // SecurityException and IllegalStateException are logged and swallowed, so the caller
            // gets no signal that the call failed.
            mTelecomManager.placeCall(address, extras);
        } catch (SecurityException | IllegalStateException e) {
            Logger.error(TAG, "placeCall: " + e);
        }
    }

    @Override
    public PhoneAccount getPhoneAccount(PhoneAccountHandle handle) {
        long startTime = System.currentTimeMillis();
        PhoneAccount phoneAccount = mTelecomManager.getPhoneAccount(handle);
        Logger.badPerf(TAG, BAD_RUNTIME, "getPhoneAccount", startTime);
        return phoneAccount;
    }

    @Override
    public List<PhoneAccount> getPhoneAccountList() {
        try {
            long startTime = System.currentTimeMillis();
            // Each call-capable handle is resolved to its PhoneAccount and sorted in ascending
            // order. Accounts with no sort order rank as 2, so one marked "1" comes before them
            // and one marked "3" comes after.
            List<PhoneAccount> phoneAccountList = mTelecomManager.getCallCapablePhoneAccounts()
                    .stream()
                    .map(this::getPhoneAccount)
                    .sorted(Comparator.comparingInt(this::getSortOrderOfPhoneAccount))
                    .collect(Collectors.toList());
            Logger.badPerf(TAG, BAD_RUNTIME, "getPhoneAccountList", startTime);
            return phoneAccountList;
        } catch (SecurityException | IndexOutOfBoundsException e) {
            return Collections.emptyList();
        }
    }

    private int getSortOrderOfPhoneAccount(PhoneAccount phoneAccount) {
        // A null account, null extras or a missing key gives the default of 2; otherwise the
        // string is parsed, so "0" gives 0.
        return Optional.ofNullable(phoneAccount)
                .map(PhoneAccount::getExtras)
                .map(bundle -> bundle.getString("android.telecom.extra.SORT_ORDER"))
                .map(orderString -> Integer.valueOf(orderString))
                .orElse(2);
    }

    private boolean isSimSubscription(final PhoneAccount account) {
        return account != null && account.hasCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION);
    }

    @Override
    public PhoneAccountHandle getUserSelectedOutgoingPhoneAccount() {
        long startTime = System.currentTimeMillis();
        PhoneAccountHandle handle = mTelecomManager.getUserSelectedOutgoingPhoneAccount();
        Logger.badPerf(TAG, BAD_RUNTIME, "getUserSelectedOutgoingPhoneAccount", startTime);
        return handle;
    }

    @Override
    public Maybe<Boolean> isVoiceMailNumber(PhoneAccountHandle accountHandle, String number,
                                            Uri handle) {
        // A voicemail-scheme URI is answered at once on the caller's thread, without a telecom
        // query.
        if (isVoiceMailScheme(handle)) {
            Logger.d(TAG, "has VoiceMail Scheme");
            return Maybe.just(true);
        }

        // The telecom query runs off the main thread, and its result is delivered on the Android
        // main thread.
        return Maybe
                .fromCallable(() -> isVoiceMailNumberInternal(accountHandle, number))
                .subscribeOn(getAvailableScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private boolean isVoiceMailScheme(Uri handle) {
        return Optional.ofNullable(handle)
                .map(Uri::getScheme)
                .map(scheme -> PhoneAccount.SCHEME_VOICEMAIL.equals(scheme))
                .orElse(false);
    }

    private boolean isVoiceMailNumberInternal(PhoneAccountHandle accountHandle, String number)
            throws SecurityException {
        // A null account handle gives false without asking telecom.
        return Optional.ofNullable(accountHandle)
                .map(handle -> mTelecomManager.isVoiceMailNumber(handle, number))
                .orElse(false);
    }

    @Override
    public void silenceRinger() {
        mTelecomManager.silenceRinger();
    }

    @Override
    public boolean isDefaultDialer3rdPartyApp() {
        String defaultDialerName = mTelecomManager.getDefaultDialerPackage();
        Logger.dbg(TAG, "defaultDialerPackage: " + defaultDialerName);
        // Gives true only for a non-empty default dialer package whose name does not contain the
        // vendor prefix checked here; an empty or null name gives false.
        return !TextUtils.isEmpty(defaultDialerName)
            && !defaultDialerName.contains("com.samsung.android");
    }

    private Scheduler getAvailableScheduler() {
        // After the shared executor is shut down, work moves to RxJava's io scheduler, so
        // voicemail checks still run.
        if (mExecutorService.isShutdown()) {
            return Schedulers.io();
        }
        return mScheduler;
    }
}
