/*
 * Drives the phone-account chooser dialog for a call waiting in the SELECT_PHONE_ACCOUNT state.
 * executeShowSelectPhoneAccountDialog reads the call's candidate handles. When there are at least
 * two, it builds one PhoneAccountData per handle through a chain of Rx Maybe steps, publishes that
 * list, then marks the shared DialogDisplayData as showing and posts a copy. The user's pick
 * returns through executeResultFromSelectPhoneAccountDialog, which matches it to a handle by id
 * and passes it to the call; a dismissal disconnects the call unless a pick was just handed over.
 * Callback mode changes title, message and address text, and is on when the call carries a
 * callback handle and the system reports a user-selected outgoing account.
 */
package com.android.incallui.viewmodelimpl.executor.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.sim.SimDataSource;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.telecommanager.TelecomManagerModel;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.PhoneAccountData;
import com.android.incallui.viewmodel.executor.common.SelectPhoneAccountExecutor;
import com.android.incallui.viewmodel.ids.DialogTypeIds;
import com.android.incallui.viewmodelimpl.R;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class SelectPhoneAccountExecutorImpl implements SelectPhoneAccountExecutor {
    private static final String TAG = "SelectPhoneAccountExecutor";
    /**
     * Candidate handles of the current dialog; replaced on each show that finds two or more,
     * cleared when a show closes the dialog.
     */
    private final List<PhoneAccountHandle> mPhoneAccountHandleList = new ArrayList<>();
    /**
     * Read-only view over mPhoneAccountHandleList, so it reflects every clear and addAll made to
     * the backing list.
     */
    private final List<PhoneAccountHandle> mUnmodifiablePhoneAccountHandleList =
            Collections.unmodifiableList(mPhoneAccountHandleList);
    /**
     * Scratch list filled item by item while a build runs; only a copy of it is ever published.
     */
    private final List<PhoneAccountData> mPhoneAccountDataList = new ArrayList<>();
    private final MutableLiveData<List<PhoneAccountData>> mPhoneAccountDataListLiveData =
            new NonRedundantMutableLiveData<>();
    /**
     * Package-visible so the subclass can add its own subscriptions; tearDown clears all of them,
     * and a new list build clears any earlier ones.
     */
    CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Single mutable dialog state; each publish posts its clone() rather than this object.
     */
    private final DialogDisplayData mDialogDisplayData =
            new DialogDisplayData(DialogTypeIds.SELECT_PHONE_ACCOUNT);
    private final MutableLiveData<DialogDisplayData> mSelectPhoneAccountDialogDisplayLiveData =
            new MutableLiveData<>();
    private final CallDataSource mCallRepository;
    protected SystemDataSource mSystemRepository;
    private final SimDataSource mSimRepository;
    /**
     * Captured at each show; together with the call's callback handle it switches callback mode
     * on.
     */
    private PhoneAccountHandle mUserSelectedOutgoingPhoneAccount;
    /**
     * Set when a selection is handed to the call so the dismiss that follows keeps the call
     * instead of disconnecting it; every dismiss resets it.
     */
    private boolean mIsProgressingCall = false;

    public SelectPhoneAccountExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
        mSimRepository = modelsFactory.provideSimRepository();
    }

    @Override
    public void tearDown() {
        // Only a showing dialog is dismissed and republished, so tearing down with no dialog open
        // posts nothing.
        if (mDialogDisplayData.isShowing()) {
            mDialogDisplayData.dismiss();
            setSelectPhoneAccountDialogDisplayLiveData(mDialogDisplayData.clone());
        }
        // Cancels any list build still in flight, so its completion cannot mark the dialog as
        // showing afterwards.
        mDisposables.clear();
    }

    @Override
    public LiveData<List<PhoneAccountData>> getPhoneAccountDataListLiveData() {
        return mPhoneAccountDataListLiveData;
    }

    @Override
    public LiveData<DialogDisplayData> getSelectPhoneAccountDialogDisplayLiveData() {
        return mSelectPhoneAccountDialogDisplayLiveData;
    }

    private void setSelectPhoneAccountDialogDisplayLiveData(DialogDisplayData newValue) {
        // Skips the post when the new value equals the current one by DialogDisplayData's equals,
        // so repeated identical states don't notify observers again.
        if (!Objects.equals(newValue, mSelectPhoneAccountDialogDisplayLiveData.getValue())) {
            Logger.dbg(TAG, "setSelectPhoneAccountDialogDisplayLiveData, " + newValue);
            mSelectPhoneAccountDialogDisplayLiveData.setValue(newValue);
        }
    }

    @Override
    public void executeResultFromSelectPhoneAccountDialog(
            PhoneAccountData phoneAccountData, boolean isSetDefault) {
        Logger.dbg(TAG, "executeResultFromSelectPhoneAccountDialog, setDefault:" + isSetDefault);

        // The call is looked up anew rather than remembered, so if no call is in
        // SELECT_PHONE_ACCOUNT any more the match below finds nothing and no selection is sent.
        CallModel callModel = getSelectPhoneAccountCallModel();
        PhoneAccountHandle matchedPhoneAccountHandle =
                getMatchedPhoneAccountHandle(callModel, phoneAccountData);

        // A pick whose id matches none of the call's handles is ignored, leaving the call waiting.
        if (matchedPhoneAccountHandle != null) {
            Logger.dbg(TAG,
                    "- matchedPhoneAccountHandleId: " + Logger.makePrivateString(
                            matchedPhoneAccountHandle.getId()));
            Optional.ofNullable(callModel).ifPresent(model -> {
                // Set before the selection is passed on so the dismissal that follows does not
                // disconnect this call.
                mIsProgressingCall = true;
                model.phoneAccountSelected(matchedPhoneAccountHandle, isSetDefault);
            });
        }
    }

    /**
     * First call whose state is SELECT_PHONE_ACCOUNT, or null; several helpers re-query it on each
     * use instead of caching it.
     */
    CallModel getSelectPhoneAccountCallModel() {
        return mCallRepository.getCallModels().stream().filter(
                callModel -> callModel.getCallModelState() == CallModelState.SELECT_PHONE_ACCOUNT).findFirst()
                .orElse(null);
    }

    private PhoneAccountHandle getMatchedPhoneAccountHandle(
            CallModel callModel, PhoneAccountData phoneAccountData) {
        // A null call, a call whose state fails isSelectPhoneAccount, or a null handle list all
        // fall back to an empty list, which makes the result null.
        final List<PhoneAccountHandle> phoneAccountHandleList = Optional.ofNullable(callModel)
                .filter(model -> model.getCallModelState().isSelectPhoneAccount()).map(
                        model -> model.getCallModelExtras().getPhoneAccountHandleList())
                .orElseGet(ArrayList::new);
        // Matches on id alone through equals below; for example handles with ids "a" and "b" and
        // data with id "b" yield the second handle.
        return !phoneAccountHandleList.isEmpty() ? phoneAccountHandleList.stream().filter(handle -> equals(
                handle, phoneAccountData)).findFirst().orElse(null) : null;
    }

    @Override
    public void executeSelectPhoneAccountDialogDismissed() {
        Logger.dbg(TAG, "executeSelectPhoneAccountDialogDismissed");
        // Disconnects the waiting call only when no selection is in progress; the flag is then
        // cleared so a later dismiss acts normally.
        Optional.ofNullable(getSelectPhoneAccountCallModel()).filter(
                        callModel -> !mIsProgressingCall)
                .ifPresent(CallModel::disconnect);
        mIsProgressingCall = false;
    }

    @Override
    public void executeShowSelectPhoneAccountDialog() {
        // Must be read before title and message, since needToShowCallBackDialog depends on it.
        mUserSelectedOutgoingPhoneAccount = getUserSelectedOutgoingPhoneAccount();
        // Outside callback mode both title and message are set to null.
        mDialogDisplayData.setTitle(getTitle()).setMessage(getMessage());

        CallModel callModel = getSelectPhoneAccountCallModel();
        Optional<CallModelExtras> callModelExtras =
                Optional.ofNullable(callModel).map(CallModel::getCallModelExtras);

        List<PhoneAccountHandle> phoneAccountHandleList =
                callModelExtras.map(CallModelExtras::getPhoneAccountHandleList)
                        .orElse(Collections.emptyList());

        // With zero or one candidate there is nothing to choose: an open dialog is closed and its
        // handles cleared, otherwise the call returns without posting.
        if (phoneAccountHandleList.isEmpty() || phoneAccountHandleList.size() <= 1) {
            if (mDialogDisplayData.isShowing()) {
                Logger.dbg(TAG, "executeShowSelectPhoneAccountDialog:dismiss");
                mDialogDisplayData.dismiss();
                mPhoneAccountHandleList.clear();
                setSelectPhoneAccountDialogDisplayLiveData(mDialogDisplayData.clone());
            }
            return;
        }
        // The stored handles are refreshed even while the dialog is showing, but a showing dialog
        // is not rebuilt.
        mPhoneAccountHandleList.clear();
        mPhoneAccountHandleList.addAll(phoneAccountHandleList);
        Logger.dbg(TAG, "executeShowSelectPhoneAccountDialog:show, " + callModel);
        // Example: two handles and no open dialog start a build; the same call made while the
        // dialog shows only replaces the stored handles.
        if (!mUnmodifiablePhoneAccountHandleList.isEmpty()
                && mUnmodifiablePhoneAccountHandleList.size() > 1
                && !mDialogDisplayData.isShowing()) {
            internalShowSelectPhoneAccountDialog(mUnmodifiablePhoneAccountHandleList);
        }
    }

    private void internalShowSelectPhoneAccountDialog(
            List<PhoneAccountHandle> phoneAccountHandleList) {
        // One Maybe per handle, kept in handle order.
        List<Maybe<PhoneAccountData>> maybeList = new ArrayList<>();
        phoneAccountHandleList.forEach(
                phoneAccountHandle -> maybeList.add(getMaybePhoneAccountData(phoneAccountHandle)));

        if (!maybeList.isEmpty()) {
            // Cancels an unfinished earlier build and empties the scratch list so items from two
            // builds never mix.
            mDisposables.clear();
            mPhoneAccountDataList.clear();
            // concat subscribes to each Maybe in turn, so items arrive in handle order; an error
            // is logged and ends the build without completion, so the dialog is not shown.
            mDisposables.add(
                    Maybe.concat(maybeList).subscribe(this::addToPhoneAccountDataList, throwable ->
                            Logger.error(TAG,
                                    "internalShowSelectPhoneAccountDialog: " + throwable),
                            this::onCompleteMakingPhoneAccountDataList));
        }
    }

    private void addToPhoneAccountDataList(PhoneAccountData phoneAccountData) {
        Logger.dbg(TAG, "addPhoneAccountDataList, " + phoneAccountData);
        mPhoneAccountDataList.add(phoneAccountData);
    }

    private void onCompleteMakingPhoneAccountDataList() {
        Logger.dbg(TAG, "onCompleteMakingPhoneAccountDataList");
        // A copy is published so later clears of the scratch list don't change the value observers
        // hold; the list is set before the dialog is marked as showing.
        mPhoneAccountDataListLiveData.setValue(new ArrayList<>(mPhoneAccountDataList));
        mDialogDisplayData.show();
        setSelectPhoneAccountDialogDisplayLiveData(mDialogDisplayData.clone());
    }

    /**
     * Builds one item as label, then address, then icon, then flags; steps with no value pass the
     * data on unchanged, so an unknown account yields only the id and is not selectable.
     */
    private Maybe<PhoneAccountData> getMaybePhoneAccountData(PhoneAccountHandle handle) {
        PhoneAccount phoneAccount = getPhoneAccount(handle);
        return setPhoneAccountLabel(new PhoneAccountData(handle.getId()), phoneAccount).concatMap(
                data -> setPhoneAccountAddress(data, phoneAccount)).concatMap(
                data -> setPhoneAccountIconDrawable(data, phoneAccount)).concatMap(
                data -> setPhoneAccountExtra(data, phoneAccount));
    }

    private Maybe<PhoneAccountData> setPhoneAccountLabel(
            PhoneAccountData phoneAccountData, PhoneAccount phoneAccount) {
        return Optional.ofNullable(getPhoneAccountLabel(phoneAccount)).map(
                phoneAccountData::setLabel).map(Maybe::just).orElse(Maybe.just(phoneAccountData));
    }

    private String getPhoneAccountLabel(PhoneAccount phoneAccount) {
        return Optional.ofNullable(phoneAccount).map(PhoneAccount::getLabel)
                .map(CharSequence::toString).orElse(null);
    }

    private Maybe<PhoneAccountData> setPhoneAccountAddress(
            PhoneAccountData phoneAccountData, PhoneAccount phoneAccount) {
        return Optional.ofNullable(getPhoneAccountAddress(phoneAccount)).map(
                        phoneAccountData::setAddress).map(Maybe::just)
                .orElse(Maybe.just(phoneAccountData));
    }

    private String getPhoneAccountAddress(PhoneAccount phoneAccount) {
        if (phoneAccount == null) {
            return null;
        }

        // In callback mode the number is replaced by text saying whether this account is the
        // call's callback account.
        if (needToShowCallBackDialog()) {
            return getLabelForCallBack(isCallBackPhoneAccount(phoneAccount));
        }
        // Otherwise shows the address URI's scheme-specific part, such as the number of a tel:
        // URI.
        return Optional.ofNullable(phoneAccount.getAddress()).map(uri -> uri.getSchemeSpecificPart())
                .orElse(null);
    }

    private boolean isCallBackPhoneAccount(PhoneAccount phoneAccount) {
        return Objects.equals(phoneAccount.getAccountHandle(), getCallBackPhoneAccountHandle());
    }

    /**
     * Overridden by the multi-SIM subclass with SIM wording.
     */
    protected String getLabelForCallBack(boolean isCallBackPhoneAccount) {
        return isCallBackPhoneAccount
                ? getString(R.string.recently_used_number)
                : getString(R.string.set_number_for_calls);
    }

    private Maybe<PhoneAccountData> setPhoneAccountExtra(
            PhoneAccountData phoneAccountData, PhoneAccount phoneAccount) {
        return Maybe.just(
                phoneAccountData.setTintRequired(isPhoneAccountIconTintRequired(phoneAccount))
                        .setCmcPhoneAccount(isCmcPhoneAccount(phoneAccount))
                        .setSelectable(isSelectable(phoneAccount)));
    }

    /**
     * Reads a boolean from the account extras; a null account, null extras or a missing key all
     * give false.
     */
    private boolean isPhoneAccountIconTintRequired(PhoneAccount phoneAccount) {
        return Optional.ofNullable(phoneAccount).map(PhoneAccount::getExtras)
                .map(en -> en.getBoolean("com.samsung.telecom.extra.ICON_REQUIRE_TINT", false))
                .orElse(false);
    }

    private boolean isCmcPhoneAccount(PhoneAccount phoneAccount) {
        return Optional.ofNullable(phoneAccount).map(PhoneAccount::getExtras)
                .map(en -> en.getBoolean("com.samsung.telecom.extra.CMC_PHONE_ACCOUNT", false))
                .orElse(false);
    }

    private Maybe<PhoneAccountData> setPhoneAccountIconDrawable(
            PhoneAccountData phoneAccountData, PhoneAccount phoneAccount) {
        return Optional.ofNullable(getPhoneAccountIconDrawable(phoneAccount)).map(
                phoneAccountData::setIconDrawable).map(Maybe::just).orElse(
                Maybe.just(phoneAccountData));
    }

    private Drawable getPhoneAccountIconDrawable(PhoneAccount phoneAccount) {
        return Optional.ofNullable(phoneAccount).map(PhoneAccount::getIcon).map(
                this::createIconDrawable).orElse(null);
    }

    private Drawable createIconDrawable(Icon icon) {
        return mSystemRepository.loadDrawable(icon);
    }

    private PhoneAccount getPhoneAccount(PhoneAccountHandle handle) {
        return mSimRepository.getPhoneAccount(handle);
    }

    /**
     * Compares ids only; null data is compared as a null id.
     */
    private boolean equals(PhoneAccountHandle handle, PhoneAccountData data) {
        return Objects.equals(handle.getId(), Optional.ofNullable(data).map(PhoneAccountData::getId).orElse(
                null));
    }

    /**
     * Never returns null: a missing string becomes the empty string.
     */
    protected String getString(int resId) {
        return Optional.ofNullable(mSystemRepository.getString(resId)).orElse("");
    }

    protected String getTitle() {
        return needToShowCallBackDialog() ? getString(R.string.select_callback_number) : null;
    }

    protected String getMessage() {
        return needToShowCallBackDialog() ? getString(R.string.select_callback_number_content) :
                null;
    }

    private PhoneAccountHandle getCallBackPhoneAccountHandle() {
        return Optional.ofNullable(getSelectPhoneAccountCallModel()).map(CallModel::getCallModelExtras)
                .map(CallModelExtras::getCallBackPhoneAccountHandle).orElse(null);
    }

    private PhoneAccountHandle getUserSelectedOutgoingPhoneAccount() {
        return mSystemRepository.getTelecomManagerModel().map(
                TelecomManagerModel::getUserSelectedOutgoingPhoneAccount).orElse(null);
    }

    /**
     * Both must be present; a callback handle with no user-selected outgoing account leaves
     * callback mode off.
     */
    protected boolean needToShowCallBackDialog() {
        return Objects.nonNull(getCallBackPhoneAccountHandle())
                && Objects.nonNull(mUserSelectedOutgoingPhoneAccount);
    }

    /**
     * A null account is never selectable. One whose extras allow coexistence always is; otherwise,
     * with a call in progress only that call's account is. Example: with an active call on account
     * A, account B is disabled unless it carries the coexist flag.
     */
    private boolean isSelectable(PhoneAccount phoneAccount) {
        if (phoneAccount == null) {
            return false;
        }

        if (canCoexistAccount(phoneAccount)) {
            Logger.dbg(TAG, "[" + phoneAccount + "] is coexistence account");
            return true;
        }

        if (hasActiveCall()) {
            return getPhoneAccountHandleForActiveCall().map(
                    phoneAccountHandle -> Objects.equals(phoneAccountHandle,
                            phoneAccount.getAccountHandle())).orElse(false);
        }

        return true;
    }

    private boolean hasActiveCall() {
        return getActiveCall().isPresent();
    }

    private Optional<PhoneAccountHandle> getPhoneAccountHandleForActiveCall() {
        return getActiveCall().map(CallModel::getCallModelDetails)
                .map(CallModelDetails::getAccountHandle);
    }

    /**
     * First call, in repository order, whose state reports isInCall.
     */
    private Optional<CallModel> getActiveCall() {
        return mCallRepository.getCallModels().stream()
                .filter(callModel -> callModel.getCallModelState().isInCall()).findFirst();
    }

    private boolean canCoexistAccount(PhoneAccount phoneAccount) {
        return Optional.ofNullable(phoneAccount).map(PhoneAccount::getExtras).map(
                en -> en.getBoolean("com.samsung.telecom.extra.CAN_COEXIST_ACCOUNT", false)).orElse(
                false);
    }
}
