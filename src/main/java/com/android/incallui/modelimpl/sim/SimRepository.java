/*
 * Keeps an in-memory list of SimModel objects, one for each phone account reported by the telecom
 * manager model, and answers lookups by call, handle or phone id from that list. The constructor
 * fills the list, tearDown empties it, and setUp refills it only when it is empty, so setUp after
 * tearDown rebuilds it from the current accounts. The id queries check the list first and fall
 * back to asking the telephony manager model directly, logging which path gave the answer. Either
 * system model may be absent; methods then return null, -1 or false instead of throwing.
 */
package com.android.incallui.modelimpl.sim;

import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.sim.SimDataSource;
import com.android.incallui.model.sim.SimModel;
import com.android.incallui.model.system.telecommanager.TelecomManagerModel;
import com.android.incallui.model.system.telephonymanager.TelephonyManagerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class SimRepository implements SimDataSource {

    private static final String TAG = "SimRepository";
    /**
     * Null when the system repository has none; every use goes through Optional.
     */
    @Nullable
    private TelecomManagerModel mTelecomManagerModel;
    @Nullable
    private TelephonyManagerModel mTelephonyManagerModel;
    /**
     * Kept in the order of the telecom account list, so when two entries match a lookup, the
     * earlier one is returned.
     */
    @NonNull
    private List<SimModel> mSimModelList = new ArrayList<>();

    public SimRepository(ModelDelegate modelDelegate) {
        // Both system models are looked up once here; a model that becomes available later is not
        // picked up.
        mTelecomManagerModel = modelDelegate.getSystemRepository()
                .getTelecomManagerModel().orElse(null);
        mTelephonyManagerModel = modelDelegate.getSystemRepository()
                .getTelephonyManagerModel().orElse(null);

        // Filled at once so lookups work even before setUp is called.
        createSimModelList();
    }

    @Override
    public void setUp() {
        Logger.dbg(TAG, "CallUIPerf: setUp");
        // Needed because createSimModelList appends without clearing; without this guard a second
        // setUp would add every account twice.
        if (mSimModelList.isEmpty()) {
            createSimModelList();
        }
    }

    @Override
    public void tearDown() {
        Logger.dbg(TAG, "SimFlow: SimRepository:tearDown, " + mSimModelList.size());
        // Until the next setUp, the getSimModel lookups return null and the id queries go through
        // the telephony fallback.
        mSimModelList.clear();
    }

    private void createSimModelList() {
        // A missing telecom model or a null account list both give an empty list, so nothing is
        // added.
        Optional.ofNullable(mTelecomManagerModel)
                .map(TelecomManagerModel::getPhoneAccountList)
                .orElse(Collections.emptyList())
                .forEach(this::createSimModel);

        Logger.dbg(TAG, "CallUIPerf: createSimModelList: " + mSimModelList.size());
    }

    @Override
    public SimModel getSimModel(CallModel callModel) {
        // A null call, null details or null handle all become null here.
        PhoneAccountHandle phoneAccountHandle = Optional.ofNullable(callModel)
                .map(CallModel::getCallModelDetails)
                .map(CallModelDetails::getAccountHandle)
                .orElse(null);

        if (phoneAccountHandle == null) {
            return null;
        }

        // Matches by PhoneAccountHandle.equals and returns null when no account has that handle.
        return mSimModelList.stream()
                .filter(simModel ->
                        Objects.equals(simModel.getPhoneAccountHandle(), phoneAccountHandle))
                .findFirst().orElse(null);
    }

    @Override
    public SimModel getSimModel(PhoneAccountHandle phoneAccountHandle) {
        // The same search as the call-based lookup, starting from a handle the caller already has.
        return phoneAccountHandle == null
                ? null
                : mSimModelList.stream()
                        .filter(simModel ->
                                Objects.equals(simModel.getPhoneAccountHandle(),
                                        phoneAccountHandle)
                        )
                        .findFirst()
                        .orElse(null);
    }

    @Override
    public SimModel getSimModel(int phoneId) {
        // A phoneId of -1 matches the first model whose phone id could not be resolved.
        return mSimModelList.stream()
                .filter(simModel -> simModel.getPhoneId() == phoneId)
                .findFirst()
                .orElse(null);
    }

    private void createSimModel(@NonNull PhoneAccount phoneAccount) {
        // Without a telephony model both ids come back null and are stored as -1.
        int phoneId = Optional.ofNullable(getPhoneId(phoneAccount)).orElse(-1);
        int subId = Optional.ofNullable(getSubscriptionId(phoneAccount)).orElse(-1);

        SimModelImpl simModel = new SimModelImpl(phoneAccount, phoneId, subId);

        Logger.dbg(TAG, "SimFlow: inserted:success, " + simModel);

        mSimModelList.add(simModel);
    }

    @Override
    @Nullable
    public Integer getSubscriptionId(PhoneAccountHandle phoneAccountHandle) {
        // A cached -1 is not null, so it is returned as it is and logged as cached; the fallback
        // runs only when no model matches the handle.
        Integer subId = Optional.ofNullable(getSimModel(phoneAccountHandle))
                .map(SimModel::getSubscriptionId)
                .orElse(null);

        if (subId == null) {
            // The fallback goes from handle to account through telecom, then from account to
            // subscription id through telephony; a null at any step gives null.
            subId = Optional.ofNullable(phoneAccountHandle)
                    .map(this::getPhoneAccount)
                    .map(this::getSubscriptionId)
                    .orElse(null);
            // The handle id is passed through makePrivateString before it is logged, and a null
            // handle prints "unknown".
            Logger.info(TAG, "- subscriptionId: " + subId + ", phoneAccountHandle: "
                    + Logger.makePrivateString(
                    Optional.ofNullable(phoneAccountHandle)
                            .map(PhoneAccountHandle::getId)
                            .orElse("unknown"))
            );
        } else {
            Logger.info(TAG, "- subscriptionId(cached): " + subId + ", phoneAccountHandle: "
                    + Logger.makePrivateString(
                    Optional.ofNullable(phoneAccountHandle)
                            .map(PhoneAccountHandle::getId)
                            .orElse("unknown"))
            );
        }

        return subId;
    }

    @Nullable
    private Integer getSubscriptionId(@NonNull PhoneAccount phoneAccount) {
        // Null when there is no telephony model; otherwise it is the model's answer.
        return Optional.ofNullable(mTelephonyManagerModel)
                .map(telephonyManagerModel ->
                        telephonyManagerModel.getSubscriptionIdByPhoneAccount(phoneAccount)
                )
                .orElse(null);
    }

    @Override
    @Nullable
    public Integer getPhoneId(PhoneAccountHandle phoneAccountHandle) {
        // The same cache-first order as getSubscriptionId: a matching model wins, including one
        // whose phone id is -1.
        Integer phoneId = Optional.ofNullable(getSimModel(phoneAccountHandle))
                .map(SimModel::getPhoneId).orElse(null);
        if (phoneId == null) {
            // Used only when no SimModel matches; it resolves the account through telecom and the
            // phone id through telephony.
            phoneId = Optional.ofNullable(phoneAccountHandle)
                    .map(this::getPhoneAccount)
                    .map(this::getPhoneId)
                    .orElse(null);
            Logger.info(TAG, "- phoneId: " + phoneId + ", phoneAccountHandle: "
                    + Logger.makePrivateString(
                            Optional.ofNullable(phoneAccountHandle)
                                    .map(PhoneAccountHandle::getId)
                                    .orElse("unknown"))
                    );
        } else {
            Logger.info(TAG, "- phoneId(cached): " + phoneId + ", phoneAccountHandle: "
                    + Logger.makePrivateString(
                        Optional.ofNullable(phoneAccountHandle)
                                .map(PhoneAccountHandle::getId)
                                .orElse("unknown"))
            );
        }
        return phoneId;
    }

    @Nullable
    private Integer getPhoneId(@Nullable PhoneAccount phoneAccount) {
        // Returns null when there is no telephony model.
        return Optional.ofNullable(mTelephonyManagerModel)
                .map(telephonyManagerModel ->
                        telephonyManagerModel.getPhoneIdByPhoneAccount(phoneAccount)
                )
                .orElse(null);
    }

    @Override
    @Nullable
    public PhoneAccount getPhoneAccount(CallModel callModel) {
        // A call with no account handle gives null without consulting telecom.
        return Optional.ofNullable(getPhoneAccountHandle(callModel))
                .map(this::getPhoneAccount)
                .orElse(null);
    }

    @Nullable
    private PhoneAccountHandle getPhoneAccountHandle(@Nullable CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(model -> model.getCallModelDetails().getAccountHandle())
                .orElse(null);
    }

    @Override
    @Nullable
    public PhoneAccount getPhoneAccount(PhoneAccountHandle phoneAccountHandle) {
        // Goes straight to the telecom model without checking the cached list; it returns null
        // when that model is absent.
        return Optional.ofNullable(mTelecomManagerModel)
                .map(telecomManagerModel -> telecomManagerModel.getPhoneAccount(phoneAccountHandle))
                .orElse(null);
    }

    @Override
    public boolean isRoamingNetwork(@Nullable PhoneAccountHandle phoneAccountHandle) {
        // Returns false when there is no telephony model, without resolving any id. An unresolved
        // subscription id is passed as -1, so the answer for that case comes from the telephony
        // model.
        return Optional.ofNullable(mTelephonyManagerModel)
                .map(telephonyManagerModel -> {
                    int subscriptionId = Optional.ofNullable(getSubscriptionId(phoneAccountHandle))
                            .orElse(-1);
                    boolean isRoamingNetwork =
                            telephonyManagerModel.isNetworkRoaming(subscriptionId);
                    Logger.dbg(TAG, "isRoamingNetwork: " + isRoamingNetwork);
                    return isRoamingNetwork;
                })
                .orElse(false);
    }

    @Override
    public String toString() {
        // Lists each SimModel through its own toString, which masks handle ids.
        return "SimRepository{" + mSimModelList + "}";
    }
}
