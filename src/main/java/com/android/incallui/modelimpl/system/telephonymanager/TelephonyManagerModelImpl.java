/*
 * Wraps a TelephonyManager to answer in-call questions about numbers, SIM, operator, voicemail and
 * network type. Number formatting first resolves a country code from the network, then the default
 * locale, then the country detector, and passes it to PhoneNumberUtils. The formatting, voicemail
 * and SMS lookups return Maybes that run on the shared executor's scheduler, or on the io
 * scheduler once that executor is shut down, and deliver on the Android main thread.
 * Per-subscription queries go through createForSubscriptionId and fall back to null, -1 or false
 * when it yields null. Phone and subscription ids come from PhoneAccount extras and default to -1.
 */
package com.android.incallui.modelimpl.system.telephonymanager;

import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.model.system.countrydetector.CountryDetectorModel;
import com.android.incallui.model.system.countrydetector.CountryModel;
import com.android.incallui.model.system.telephonymanager.TelephonyManagerModel;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

public class TelephonyManagerModelImpl implements TelephonyManagerModel {

    private static final String TAG = "TelephonyManagerModelImpl";

    /**
     * Bundle keys read from a PhoneAccount's extras by the phone id and subscription id lookups
     * below.
     */
    private static final String SEM_EXTRA_PHONE_ID = "com.samsung.telecom.extra.PHONE_ID";
    private static final String SEM_EXTRA_SUBSCRIPTION_ID =
            "com.samsung.telecom.extra.SUBSCRIPTION_ID";
    /**
     * Its shutdown state is checked every time a Maybe is built, to decide between mScheduler and
     * the io scheduler.
     */
    private ExecutorService mExecutorService;
    private Scheduler mScheduler;
    private CountryDetectorModel mCountryDetector;
    private TelephonyManager mTelephonyManager;

    TelephonyManagerModelImpl(TelephonyManager telephonyManager,
            CountryDetectorModel countryDetectorModel, ExecutorService executorService) {
        mTelephonyManager = telephonyManager;
        mCountryDetector = countryDetectorModel;
        mExecutorService = executorService;
        // Wrapping the executor once here lets every Maybe reuse one Scheduler, but it is used
        // only while the executor is still running.
        mScheduler = Schedulers.from(executorService);
    }

    /**
     * Emits the first non-empty ISO code found, checking network, then locale, then detector. If
     * all of them are empty, the callable returns null and the Maybe completes empty, so both
     * format methods emit nothing. Example: with no network code and a default locale of en_US, it
     * emits "US".
     */
    private Maybe<String> getCountryIso() {
        return Maybe.fromCallable(() -> {
            String countryIso = mTelephonyManager.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryIso)) {
                Logger.dbg(TAG, "getCountryIso: " + countryIso + "(network)");
                return countryIso;
            }
            countryIso = Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(countryIso)) {
                Logger.dbg(TAG, "getCountryIso: " + countryIso + "(locale)");
                return countryIso;
            }
            // A null detector or a null detected country gives null here instead of throwing.
            countryIso = Optional.ofNullable(mCountryDetector)
                    .map(CountryDetectorModel::detectCountry)
                    .map(CountryModel::getCountryIso)
                    .orElse(null);
            return countryIso;
        }).subscribeOn(getAvailableScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Maybe<String> formatNumber(String number) {
        // Formatting starts only after a country code is emitted. An empty country lookup makes
        // this result empty as well.
        return getCountryIso()
                .flatMap(countryIso -> formatNumber(number, countryIso));
    }

    /**
     * Runs on the thread that delivers the country code, which is the main thread because
     * getCountryIso observes there. An empty number returns at once without scheduling any work.
     */
    private Maybe<String> formatNumber(String number, String countryIso) {
        if (TextUtils.isEmpty(number)) {
            Logger.error(TAG, "formatNumber phoneNumber is empty string!!");
            return Maybe.empty();
        }

        return Maybe.fromCallable(() -> {
            Logger.dbg(TAG, "formatNumber(before): "
                    + Logger.makePrivateString(number)
                    + ", countryIso: " + countryIso.toUpperCase());
            // Upper-casing with Locale.ROOT turns a network code such as "us" into "US" whatever
            // the device locale. If the formatter returns null, the Maybe completes empty.
            String formattedNumber = PhoneNumberUtils.formatNumber(number, countryIso.toUpperCase(Locale.ROOT));
            Logger.dbg(TAG, "formatNumber(after): "
                    + Logger.makePrivateString(formattedNumber));
            return formattedNumber;
        }).subscribeOn(getAvailableScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Maybe<String> formatNumberToE164(String number) {
        // Same chain as formatNumber, but the result is in E.164 form.
        return getCountryIso()
                .flatMap(countryIso -> formatNumberToE164(number, countryIso));
    }

    private Maybe<String> formatNumberToE164(String number, String countryIso) {
        if (TextUtils.isEmpty(number)) {
            Logger.error(TAG, "formatNumberToE164 phoneNumber is empty string!!");
            return Maybe.empty();
        }
        // This log runs on the main thread at flatMap time; only the conversion itself moves to
        // the background scheduler.
        Logger.dbg(TAG, "countryIso = " + countryIso.toUpperCase());
        return Maybe.fromCallable(() ->
                PhoneNumberUtils.formatNumberToE164(number, countryIso.toUpperCase(Locale.ROOT)))
                .subscribeOn(getAvailableScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Maybe<Boolean> isSmsCapable() {
        // The capability query runs on the background scheduler, and the Boolean arrives on the
        // main thread.
        return Maybe.fromCallable(mTelephonyManager::isSmsCapable)
                .subscribeOn(getAvailableScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public int getPhoneIdByPhoneAccount(PhoneAccount phoneAccount) {
        // Stays -1 when the account has no extras or the phone id key is absent.
        int phoneId = -1;
        Bundle extras = phoneAccount.getExtras();
        if (extras != null && extras.containsKey(SEM_EXTRA_PHONE_ID)) {
            phoneId = extras.getInt(SEM_EXTRA_PHONE_ID);
            Logger.dbg(TAG, "getPhoneIdByPhoneAccount, phoneId id : " + phoneId);
        } else {
            Logger.dbg(TAG, "getPhoneIdByPhoneAccount: extra is empty");
        }
        return phoneId;
    }

    @Override
    public int getSubscriptionIdByPhoneAccount(PhoneAccount phoneAccount) {
        // Only SIM-subscription accounts are examined; any other account returns -1 without its
        // extras being read.
        if (phoneAccount.hasCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)) {
            Bundle extras = phoneAccount.getExtras();
            if (extras != null && extras.containsKey(SEM_EXTRA_SUBSCRIPTION_ID)) {
                int subId = extras.getInt(SEM_EXTRA_SUBSCRIPTION_ID);
                Logger.dbg(TAG, "getSubscriptionIdByPhoneAccount, subscription id : " + subId);
                return subId;
            }
            Logger.dbg(TAG, "getSubscriptionIdByPhoneAccount: extra is empty");
        }
        return -1;
    }

    @Override
    public int getSimState() {
        return  mTelephonyManager.getSimState();
    }

    @Override
    public String getNetworkOperatorName(int subscriptionId) {
        // If no per-subscription manager is returned, the result is null instead of an exception.
        return Optional.ofNullable(mTelephonyManager.createForSubscriptionId(subscriptionId))
                .map(TelephonyManager::getNetworkOperatorName)
                .orElse(null);
    }

    @Override
    public String getNetworkOperator() {
        return mTelephonyManager.getNetworkOperator();
    }

    @Override
    public int getPhoneCount() {
        // From API 30 (R) onward the active modem count is used; earlier releases use
        // getPhoneCount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return mTelephonyManager.getActiveModemCount();
        }
        return mTelephonyManager.getPhoneCount();
    }

    @Override
    public Maybe<String> getVoiceMailAlphaTag() throws SecurityException {
        // Deferred to the background scheduler. A null tag makes the Maybe complete empty instead
        // of emitting.
        return Maybe.fromCallable(() -> mTelephonyManager.getVoiceMailAlphaTag())
                .subscribeOn(getAvailableScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Maybe<String> getVoiceMailAlphaTag(int subId) {
        return Maybe.fromCallable(() -> getVoiceMailAlphaTagInternal(subId))
                .subscribeOn(getAvailableScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when no per-subscription manager exists; fromCallable then turns that null into
     * an empty Maybe.
     */
    private String getVoiceMailAlphaTagInternal(int subId) {
        return Optional.ofNullable(mTelephonyManager.createForSubscriptionId(subId))
                .map(TelephonyManager::getVoiceMailAlphaTag)
                .orElse(null);
    }

    @Override
    public Maybe<String> getVoiceMailNumber() throws SecurityException {
        // Runs like the alpha tag lookup: background work with a main-thread result, and empty if
        // the number is null.
        return Maybe.fromCallable(() -> mTelephonyManager.getVoiceMailNumber())
                .subscribeOn(getAvailableScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public String getSimOperator() {
        return mTelephonyManager.getSimOperator();
    }

    @Override
    public int getServiceState(int subscriptionId) {
        // Returns -1 when there is no per-subscription manager or no ServiceState; otherwise it
        // returns the ServiceState state constant.
        return Optional.ofNullable(mTelephonyManager.createForSubscriptionId(subscriptionId))
                .map(TelephonyManager::getServiceState)
                .map(ServiceState::getState)
                .orElse(-1);
    }

    @Override
    public String getOperatorAlpha(int subscriptionId) {
        // Gives null if the manager, the service state or the long operator name is missing.
        return Optional.ofNullable(mTelephonyManager.createForSubscriptionId(subscriptionId))
                .map(TelephonyManager::getServiceState)
                .map(ServiceState::getOperatorAlphaLong)
                .orElse(null);
    }

    @Override
    public int getPhoneType() {
        return mTelephonyManager.getPhoneType();
    }

    @Override
    public String getLine1Number() {
        return mTelephonyManager.getLine1Number();
    }

    @Override
    public boolean isNetworkRoaming(int subscriptionId) {
        // Returns false when no per-subscription manager exists.
        return Optional.ofNullable(mTelephonyManager.createForSubscriptionId(subscriptionId))
                .map(TelephonyManager::isNetworkRoaming)
                .orElse(false);
    }

    @Override
    public int getNetworkType() {
        // From R onward the data network type is read; earlier releases call getNetworkType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return mTelephonyManager.getDataNetworkType();
        }
        return mTelephonyManager.getNetworkType();
    }

    @Override
    public int getNetworkType(int subscriptionId) {
        // First calls semGetNetworkType(int) through reflection. Whenever that does not produce an
        // Integer, the public per-subscription getNetworkType is used instead.
        Object networkType = ReflectUtil.invoke(mTelephonyManager, ReflectUtil.getMethod(
                TelephonyManager.class, "semGetNetworkType", int.class), subscriptionId);
        return networkType instanceof Integer ? (Integer) networkType
                : mTelephonyManager.getNetworkType(subscriptionId);
    }

    @Override
    public boolean isDeviceOnLte() {
        // Uses the device-wide type from getNetworkType(), not a per-subscription one.
        return getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    @Override
    public boolean isNetworkTypeOnLte(int subscriptionId) {
        return getNetworkType(subscriptionId) == TelephonyManager.NETWORK_TYPE_LTE;
    }

    @Override
    public boolean isNetworkTypeOn5G(int subscriptionId) {
        return getNetworkType(subscriptionId) == TelephonyManager.NETWORK_TYPE_NR;
    }

    /**
     * 3G network type :
     * TelephonyManager.NETWORK_TYPE_HSDPA
     * TelephonyManager.NETWORK_TYPE_HSUPA
     * TelephonyManager.NETWORK_TYPE_HSPA
     * TelephonyManager.NETWORK_TYPE_UMTS
     * TelephonyManager.NETWORK_TYPE_HSPAP
     */
    @Override
    public boolean isNetworkTypeOn3G(int subscriptionId) {
        // Example: NETWORK_TYPE_HSPAP returns true, while NETWORK_TYPE_LTE or NETWORK_TYPE_NR
        // returns false.
        int networkType = getNetworkType(subscriptionId);
        return networkType == TelephonyManager.NETWORK_TYPE_UMTS
                || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSPAP;
    }

    @Override
    public boolean isDeviceOnUnknown() {
        return getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    @Override
    public boolean isDataEnabled() {
        return mTelephonyManager.isDataEnabled();
    }

    @Override
    public boolean isEmergencyNumber(String number) {
        // A null or empty number is never treated as an emergency number and skips the telephony
        // call.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return mTelephonyManager.isEmergencyNumber(number);
    }

    /**
     * Chosen when each Maybe is built, not when it is subscribed, so a Maybe built before shutdown
     * still targets mScheduler.
     */
    private Scheduler getAvailableScheduler() {
        if (mExecutorService.isShutdown()) {
            return Schedulers.io();
        }
        return mScheduler;
    }
}
