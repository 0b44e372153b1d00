/*
 * Resolves the caller info to display for the foreground (primary) call and the background
 * (secondary) call, and publishes each through its own LiveData. Each side runs at most one
 * asynchronous search at a time. An execute method builds a Maybe chain of helper sources in
 * priority order and keeps the first result. The completion then reads the finished data back from
 * the helper, publishes a clone and writes the data into the call's caller info model. A request
 * that arrives while a search for the same call id is running only sets a retry flag, which the
 * completion handles by running again. setUp and tearDown add and remove the contact and companion
 * listeners. standBy clears the published values and all search state.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.data.CompanionPrimaryCallerInfoData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.WearableClientState;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.callerinfo.CallerInfoModel;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.wearable.WearableDataLayerDataSource;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.CallerInfoPhotoData;
import com.android.incallui.viewmodel.executor.card.DisplayCallerInfoExecutor;
import com.android.incallui.viewmodel.ids.PhotoTypeIds;
import com.android.incallui.viewmodelimpl.executor.card.helper.CallerInfoDataHelper;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Resolves the caller info of the foreground and background calls and exposes it as LiveData.
 */
public class DisplayCallerInfoExecutorImpl implements DisplayCallerInfoExecutor,
        ContactDataSource.ContactChangeListener,
        WearableDataLayerDataSource.CompanionPrimaryCallerInfoChangeListener {
    private static final String TAG = "DisplayCallerInfoExecutor";
    private final MutableLiveData<CallerInfoData> mPrimaryCallerInfoLiveData
            = new NonRedundantMutableLiveData<>();
    private final MutableLiveData<CallerInfoData> mSecondaryCallerInfoLiveData
            = new NonRedundantMutableLiveData<>();
    private final CompositeDisposable mPrimaryCallerInfoDisposables = new CompositeDisposable();
    private final CompositeDisposable mSecondaryCallerInfoDisposables = new CompositeDisposable();
    /**
     * True from the start of a search until it completes, fails, or is reset by
     * clearPrimaryCallInfo.
     */
    private final AtomicBoolean mIsPrimaryCallerInfoSearching = new AtomicBoolean(false);
    private final AtomicBoolean mIsSecondaryCallerInfoSearching = new AtomicBoolean(false);
    /**
     * Set when a primary request arrives during a running search for the same call.
     * completeToSearchPrimaryCallerInfo reads it and runs once more.
     */
    private boolean mNeedToSearchPrimaryCallerInfo;
    private boolean mNeedToSearchSecondaryCallerInfo;
    /**
     * String id of the call the current or last primary search is for. It decides whether a new
     * request can be absorbed by the running search.
     */
    private String mCurrentPrimaryCallerInfoId;
    private String mCurrentSecondaryCallerInfoId;
    /**
     * Captured at construction and compared by reference in needToRefreshCallerInfoData to detect
     * a change of default locale.
     */
    private Locale mLocale = Locale.getDefault();
    /**
     * Holds the per-call caller info data that the source chain fills in and the completions read
     * back. It is cleared together with the search state.
     */
    protected CallerInfoDataHelper mCallerInfoDataHelper;
    // Dependencies
    protected CallDataSource mCallRepository;
    private final ContactDataSource mContactRepository;
    private final WearableDataLayerDataSource mWearableDataLayerRepository;
    private final CallerInfoDataSource mCallerInfoRepository;

    public DisplayCallerInfoExecutorImpl(@NonNull ModelsFactory factory) {
        // Set Dependencies
        mCallRepository = factory.provideCallRepository();
        mContactRepository = factory.provideContactRepository();
        mWearableDataLayerRepository = factory.provideWearableDataLayerRepository();
        mCallerInfoRepository = factory.provideCallerInfoRepository();
        mCallerInfoDataHelper = new CallerInfoDataHelper(factory);
    }

    @Override
    public void setUp() {
        // Both registrations must be paired with the removals in tearDown.
        mContactRepository.addContactChangeListener(this);
        mWearableDataLayerRepository.addCompanionPrimaryCallerInfoChangeListener(this);
    }

    @Override
    public void bringUp() {
        executeDisplayPrimaryCallerInfo();
        executeDisplaySecondaryCallerInfo();
    }

    @Override
    public void standBy() {
        // Publishes null first and then clears the ids, flags and subscriptions, so disposed
        // searches no longer deliver completions.
        setPrimaryCallerInfoLiveData(null);
        setSecondaryCallerInfoLiveData(null);
        clearCallerInfoList();
    }

    @Override
    public void tearDown() {
        mContactRepository.removeContactChangeListener(this);
        mWearableDataLayerRepository.removeCompanionPrimaryCallerInfoChangeListener(this);
    }

    private void refreshCallerInfo() {
        Logger.dbg(TAG, "refreshCallerInfo");

        // Clearing first resets the ids and flags, so the two execute calls below start fresh
        // searches instead of being skipped as duplicates. It also empties the helper, so the data
        // is rebuilt.
        clearCallerInfoList();
        executeDisplayPrimaryCallerInfo();
        executeDisplaySecondaryCallerInfo();
    }

    private void clearCallerInfoList() {
        clearPrimaryCallInfo();
        clearSecondaryCallInfo();

        mCallerInfoDataHelper.clear();
    }

    private void clearPrimaryCallInfo() {
        mCurrentPrimaryCallerInfoId = null;
        mNeedToSearchPrimaryCallerInfo = false;
        mIsPrimaryCallerInfoSearching.set(false);
        // clear() disposes the held subscription but keeps the container usable for later add
        // calls.
        mPrimaryCallerInfoDisposables.clear();
    }

    private void clearSecondaryCallInfo() {
        mCurrentSecondaryCallerInfoId = null;
        mNeedToSearchSecondaryCallerInfo = false;
        mIsSecondaryCallerInfoSearching.set(false);
        mSecondaryCallerInfoDisposables.clear();
    }

    @Override
    public void onContactChanged() {
        Logger.dbg(TAG, "onContactChanged");

        // Refreshes only when a foreground call exists and its state is alive; otherwise nothing
        // happens.
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelState)
                .filter(CallModelState::isAlive)
                .ifPresent(callModelState -> refreshCallerInfo());
    }

    @Override
    public void onPrimaryCallerInfoChanged(CompanionPrimaryCallerInfoData callerInfoData) {
        Logger.dbg(TAG, "onPrimaryCallerInfoChanged: " + callerInfoData);

        // Only the primary side reruns. If a search for the same call is running, the rerun is
        // deferred through the retry flag.
        executeDisplayPrimaryCallerInfo();
    }

    @Override
    public LiveData<CallerInfoData> getDisplayPrimaryCallerInfoLiveData() {
        return mPrimaryCallerInfoLiveData;
    }

    @Override
    public LiveData<CallerInfoData> getDisplaySecondaryCallerInfoLiveData() {
        return mSecondaryCallerInfoLiveData;
    }

    private boolean isPrimaryCallerInfoChanged(@NonNull CallModel callModel) {
        // Objects.equals accepts a null current id. After a clear, the first request sees null
        // against the call's id and counts as changed.
        if (!Objects.equals(mCurrentPrimaryCallerInfoId, callModel.getStringId())) {
            Logger.dbg(TAG, "isPrimaryCallerInfoChanged: " + mCurrentPrimaryCallerInfoId + " -> "
                    + callModel.getStringId());
            return true;
        }
        return false;
    }

    @Override
    public void executeDisplayPrimaryCallerInfo() {
        CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
        if (callModel == null) {
            Logger.dbg(TAG, "executeDisplayPrimaryCallerInfo: empty");
            setPrimaryCallerInfoLiveData(null);
            return;
        }

        // Example: while a search for call "A" runs, another request for "A" is skipped and sets
        // the retry flag, so "A" is searched once more after completion. A request for "B" goes
        // on, and clear() below disposes A's subscription.
        if (mIsPrimaryCallerInfoSearching.get() && !isPrimaryCallerInfoChanged(callModel)) {
            Logger.dbg(TAG, "executeDisplayPrimaryCallerInfo: skip");
            mNeedToSearchPrimaryCallerInfo = true;
            return;
        }
        Logger.dbg(TAG, "executeDisplayPrimaryCallerInfo");

        // Set before subscribing: if the chain finishes synchronously inside subscribe, the
        // completion's reset to false must come after this line.
        mIsPrimaryCallerInfoSearching.set(true);
        mCurrentPrimaryCallerInfoId = callModel.getStringId();
        // Requests made before this point are covered by the new search, so any pending retry is
        // dropped.
        mNeedToSearchPrimaryCallerInfo = false;
        mPrimaryCallerInfoDisposables.clear();
        // Both an emitted item and an empty completion end the search; the emitted value is
        // ignored because the result is read back from the helper. Errors are logged and end the
        // search.
        mPrimaryCallerInfoDisposables.add(getBasicCallerInfoData(callModel)
                .subscribe(ignored -> completeToSearchPrimaryCallerInfo(callModel),
                        error -> {
                            // On error nothing is published and a pending retry is not run. The
                            // retry flag stays set until the next execute resets it.
                            catchThrowable(error);
                            mIsPrimaryCallerInfoSearching.set(false);
                        },
                        () -> completeToSearchPrimaryCallerInfo(callModel)));
    }

    private void completeToSearchPrimaryCallerInfo(@NonNull CallModel callModel) {
        Logger.dbg(TAG, "completeToSearchPrimaryCallerInfo");

        // The emitted value is not passed in; the result comes from the helper's data for this
        // call, marked complete.
        CallerInfoData callerInfoData = getCallerInfoDataByCallModel(callModel).markAsComplete();
        setPrimaryCallerInfoLiveData(callerInfoData);
        setCallerInfoDataToRepository(callerInfoData, callModel);

        // Reset before the retry check so that the retried execute is not skipped as a duplicate.
        mIsPrimaryCallerInfoSearching.set(false);
        if (mNeedToSearchPrimaryCallerInfo) {
            Logger.dbg(TAG, "completeToSearchPrimaryCallerInfo: retry");
            executeDisplayPrimaryCallerInfo();
        }
    }

    private boolean isSecondaryCallerInfoChanged(@NonNull CallModel callModel) {
        if (!Objects.equals(mCurrentSecondaryCallerInfoId, callModel.getStringId())) {
            Logger.dbg(TAG, "isSecondaryCallerInfoChanged: " + mCurrentSecondaryCallerInfoId + " -> "
                    + callModel.getStringId());
            return true;
        }
        return false;
    }

    @Override
    public void executeDisplaySecondaryCallerInfo() {
        // Mirrors the primary path, using the background call, the secondary fields and the
        // secondary LiveData.
        CallModel callModel = CallRepositoryUtils.getBackgroundCallModel(mCallRepository);
        if (callModel == null) {
            Logger.dbg(TAG, "executeDisplaySecondaryCallerInfo: empty");
            setSecondaryCallerInfoLiveData(null);
            return;
        }

        // Same skip-and-retry rule as the primary side, keyed on the secondary call id.
        if (mIsSecondaryCallerInfoSearching.get() && !isSecondaryCallerInfoChanged(callModel)) {
            Logger.dbg(TAG, "executeDisplaySecondaryCallerInfo: skip");
            mNeedToSearchSecondaryCallerInfo = true;
            return;
        }
        Logger.dbg(TAG, "executeDisplaySecondaryCallerInfo");

        mIsSecondaryCallerInfoSearching.set(true);
        mCurrentSecondaryCallerInfoId = callModel.getStringId();
        mNeedToSearchSecondaryCallerInfo = false;
        mSecondaryCallerInfoDisposables.clear();
        mSecondaryCallerInfoDisposables.add(getBasicCallerInfoData(callModel)
                .subscribe(ignored -> completeToSearchSecondaryCallerInfo(callModel),
                        error -> {
                            catchThrowable(error);
                            mIsSecondaryCallerInfoSearching.set(false);
                        },
                        () -> completeToSearchSecondaryCallerInfo(callModel)));
    }

    @Override
    public void executeRequestCompanionPrimaryCallerInfo() {
        CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);

        // Standalone here means the wearable client state equals NOT_DEFINED, as tested by the
        // local isStandaloneConnection. It is not the CallModelUtils check used to pick a source
        // chain.
        if (callModel == null || isStandaloneConnection(callModel)) {
            return;
        }

        Logger.dbg(TAG, "executeRequestCompanionPrimaryCallerInfo");
        mWearableDataLayerRepository.requestCompanionPrimaryCallerInfo();
    }

    private void completeToSearchSecondaryCallerInfo(@NonNull CallModel callModel) {
        Logger.dbg(TAG, "completeToSearchSecondaryCallerInfo");

        // Same completion steps as the primary side, applied to the secondary LiveData and retry
        // flag.
        CallerInfoData callerInfoData = getCallerInfoDataByCallModel(callModel).markAsComplete();
        setSecondaryCallerInfoLiveData(callerInfoData);
        setCallerInfoDataToRepository(callerInfoData, callModel);

        mIsSecondaryCallerInfoSearching.set(false);
        if (mNeedToSearchSecondaryCallerInfo) {
            Logger.dbg(TAG, "completeToSearchSecondaryCallerInfo: retry");
            executeDisplaySecondaryCallerInfo();
        }
    }

    /**
     * Stores the resolved caller info in the caller info model of the call.
     */
    private void setCallerInfoDataToRepository(@NonNull CallerInfoData callerInfoData,
            @NonNull CallModel callModel) {
        // Copies number, name, caller info type, contact flag and photo fields into the model that
        // the repository returns for this call.
        CallerInfoModel callerInfoModel = mCallerInfoRepository.getCallerInfoModel(callModel);

        // Caller Info Photo Display
        int displayPhotoId = PhotoTypeIds.UNKNOWN.getId();
        Drawable displayPhotoDrawable = null;
        Uri displayPhotoUri = null;
        CallerInfoPhotoData callerInfoPhotoData = callerInfoData.getDisplayPhoto();
        // Without a display photo, the model gets the UNKNOWN photo type id with a null drawable
        // and a null uri.
        if (callerInfoPhotoData != null) {
            displayPhotoId = callerInfoPhotoData.getPhotoTypeId().getId();
            displayPhotoDrawable = callerInfoPhotoData.getPhotoDrawable();
            displayPhotoUri = callerInfoPhotoData.getPhotoUri();
        }

        callerInfoModel.setCallerInfo(
                // Number
                callerInfoData.getDisplayNumber(),
                // Main Title String
                callerInfoData.getDisplayName(),
                // Call Type
                callerInfoData.getCallerInfoType(),
                // Contact
                callerInfoData.isContact(),
                // Photo
                displayPhotoId, displayPhotoDrawable, displayPhotoUri);
    }

    private void catchThrowable(@NonNull Throwable error) {
        Logger.error(TAG, "catchThrowable: " + error);
    }

    private void setPrimaryCallerInfoLiveData(@Nullable CallerInfoData callerInfoData) {
        // Logs only on change, but setValue runs on every call and publishes the result of clone()
        // rather than the helper's instance; null publishes null.
        if (!Objects.equals(callerInfoData, mPrimaryCallerInfoLiveData.getValue())) {
            Logger.dbg(TAG, "setPrimaryCallerInfoLiveData: " + callerInfoData);
        }
        mPrimaryCallerInfoLiveData.setValue(Optional.ofNullable(callerInfoData)
                .map(CallerInfoData::clone)
                .orElse(null));
    }

    private void setSecondaryCallerInfoLiveData(@Nullable CallerInfoData callerInfoData) {
        if (!Objects.equals(callerInfoData, mSecondaryCallerInfoLiveData.getValue())) {
            Logger.dbg(TAG, "setSecondaryCallerInfoLiveData: " + callerInfoData);
        }
        mSecondaryCallerInfoLiveData.setValue(Optional.ofNullable(callerInfoData)
                .map(CallerInfoData::clone)
                .orElse(null));
    }

    private boolean needToRefreshCallerInfoData(@NonNull CallModel callModel) {
        // Calls that are not alive never trigger a rebuild, so their existing data is kept.
        if (!CallModelUtils.getCallModelState(callModel).isAlive()) {
            Logger.dbg(TAG, "needToRefreshCallerInfoData: skip");
            return false;
        }

        CallerInfoData callerInfoData = getCallerInfoDataByCallModel(callModel);

        // Checks run in order and the first difference returns true. Example: if the number
        // differs, the method returns before the locale check, so mLocale is not updated and the
        // next call may return true again for the locale.
        if (!Objects.equals(callModel.getNumber(), callerInfoData.getNumber())) {
            Logger.dbg(TAG, "needToRefreshCallerInfoData: number");
            return true;
        }
        Locale locale = Locale.getDefault();
        // Reference comparison; mLocale is updated here, so one locale change triggers one
        // refresh.
        if (mLocale != locale) {
            Logger.dbg(TAG, "needToRefreshCallerInfoData: locale");
            mLocale = locale;
            return true;
        }
        if (!Objects.equals(mCallerInfoDataHelper.getCallerDisplayName(callModel),
                callerInfoData.getCallerNamePresentation())) {
            Logger.dbg(TAG, "needToRefreshCallerInfoData: cnap");
            return true;
        }
        // Data marked as a conference while the helper no longer sees a conference call, for
        // example one left with a single party, needs a rebuild.
        if (callerInfoData.isConference() && !mCallerInfoDataHelper.isConferenceCall(callModel)) {
            Logger.dbg(TAG, "needToRefreshCallerInfoData: single conference");
            return true;
        }
        // A mismatch in either direction between the stored emergency flag and the call's
        // emergency number triggers a rebuild.
        if (callerInfoData.isEmergency() != callModel.isEmergencyNumber()) {
            Logger.dbg(TAG, "needToRefreshCallerInfoData: emergency");
            return true;
        }
        return false;
    }

    @NonNull
    private CallerInfoData getCallerInfoDataByCallModel(@NonNull CallModel callModel) {
        return mCallerInfoDataHelper.getCallerInfoDataByCallModel(callModel);
    }

    @NonNull
    private Maybe<CallerInfoData> getBasicCallerInfoData(@NonNull CallModel callModel) {

        // When a rebuild is needed, the helper recreates the data for this call before any source
        // is queried.
        if (needToRefreshCallerInfoData(callModel)) {
            mCallerInfoDataHelper.createCallerInfoData(callModel);
        }

        // Maybe.concat subscribes to the sources one after another, and firstElement keeps the
        // first item. A source that completes empty hands over to the next, and later sources are
        // not subscribed once one emits. If all complete empty, the Maybe completes empty, which
        // still runs the completion callback. Example: a non-conference, non-contact call without
        // CNAP falls through to the wearable data layer source, then to formatting.
        if (!CallModelUtils.isStandaloneConnection(callModel)) {
            // Phone Logic
            return Maybe.concat(Arrays.asList(
                    // PRIORITY-1: Conference
                    mCallerInfoDataHelper.getCallerInfoDataForConference(callModel),
                    // PRIORITY-2: Contact Info
                    mCallerInfoDataHelper.getCallerInfoDataForContact(callModel),
                    // PRIORITY-3: CNAP
                    mCallerInfoDataHelper.getCallerInfoDataForCnap(callModel),
                    // Priority-4: Get Display Number/ Name from Wearable Data Layer
                    mCallerInfoDataHelper.getCallerInfoDataForWearableDataLayer(callModel),
                    // PRIORITY-5: Get Formatted Number
                    mCallerInfoDataHelper.getCallerInfoDataForFormatting(callModel),
                    // PRIORITY-6: Unknown as the fallback
                    mCallerInfoDataHelper.getCallerInfoDataForUnknown(callModel)
            )).firstElement();
        }

        // Standalone Mode
        return Maybe.concat(Arrays.asList(
                // PRIORITY-1: Emergency Number
                mCallerInfoDataHelper.getCallerInfoDataForEmergency(callModel),
                // PRIORITY-2: Conference
                mCallerInfoDataHelper.getCallerInfoDataForConference(callModel),
                // PRIORITY-3: Group Call
                mCallerInfoDataHelper.getCallerInfoDataForGroupCall(callModel),
                // PRIORITY-4: Voice Mail
                mCallerInfoDataHelper.getCallerInfoDataForVoiceMail(callModel),
                // PRIORITY-5: Presentation
                mCallerInfoDataHelper.getCallerInfoDataForPresentation(callModel),
                // PRIORITY-6: Contact
                mCallerInfoDataHelper.getCallerInfoDataForContact(callModel),
                // PRIORITY-7: Roaming Center
                mCallerInfoDataHelper.getCallerInfoDataForRoamingCenter(callModel),
                // PRIORITY-8: CNAP
                mCallerInfoDataHelper.getCallerInfoDataForCnap(callModel),
                // PRIORITY-9: RAD
                mCallerInfoDataHelper.getCallerInfoDataForRAD(callModel),
                // PRIORITY-10: Get Formatted Number as the fallback
                mCallerInfoDataHelper.getCallerInfoDataForFormatting(callModel)
        )).firstElement();
    }

    private boolean isStandaloneConnection(@Nullable CallModel callModel) {
        // A null call model gives false; the result is true only when the wearable client state
        // equals NOT_DEFINED.
        return Optional.ofNullable(callModel)
                .map(CallModel::getWearableClientState)
                .map(WearableClientState.NOT_DEFINED::equals)
                .orElse(false);
    }
}
