/*
 * Keeps one caller info model per call id and publishes that same `SparseArray` through
 * `LiveData`. It publishes whenever a model is added, any model reports a change, or the list is
 * cleared. Models are created lazily on lookup by call. A call whose number no longer matches its
 * model gets a fresh model under the same id. `setUp` and `tearDown` both destroy every model and
 * empty the list.
 */
package com.android.incallui.modelimpl.callerinfo;

import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.callerinfo.CallerInfoModel;

import java.util.Objects;
import java.util.Optional;

public class CallerInfoRepository implements CallerInfoDataSource {
    private static final String TAG = "CallerInfoRepository";

    private final MutableLiveData<SparseArray<CallerInfoModel>> mCallerInfoModelListLiveData =
            new MutableLiveData<>();
    /**
     * The live array instance itself is what observers receive, not a copy, so later edits show
     * through it. `MutableLiveData.setValue` must run on the main thread, so every mutating method
     * here must too.
     */
    SparseArray<CallerInfoModel> mCallerInfoModelList = new SparseArray<>();

    private final CallerInfoModel.CallerInfoModelChangeListener mCallerInfoModelChangeListener =
            model -> mCallerInfoModelListLiveData.setValue(mCallerInfoModelList);

    @Override
    public void setUp() {
        Logger.dbg(TAG, "setUp");
        clearCallerInfoModelList();
    }

    @Override
    public void tearDown() {
        Logger.dbg(TAG, "tearDown");
        clearCallerInfoModelList();
    }

    private void clearCallerInfoModelList() {
        for (int i = 0; i < mCallerInfoModelList.size(); i++) {
            final int callId = mCallerInfoModelList.keyAt(i);
            // Destroying each model removes the repository's listener too, so a discarded model
            // can no longer trigger a republish.
            Optional.ofNullable(mCallerInfoModelList.get(callId))
                    .ifPresent(CallerInfoModel::destroy);
        }
        mCallerInfoModelList.clear();
        mCallerInfoModelListLiveData.setValue(mCallerInfoModelList);
    }

    @Override
    public LiveData<SparseArray<CallerInfoModel>> getCallerInfoModelListLiveData() {
        return mCallerInfoModelListLiveData;
    }

    @Override
    public CallerInfoModel getCallerInfoModel(final CallModel callModel) {
        CallerInfoModel callerInfoModel = mCallerInfoModelList.get(callModel.getId());
        if (callerInfoModel == null) {
            Logger.dbg(TAG, "getCallerInfoModel: created");
            callerInfoModel = new CallerInfoModelImpl(callModel);
            addToCallerInfoModelList(callModel.getId(), callerInfoModel);
        }

        final String callModelNumber = callModel.getNumber();
        // For example, if call id 3 changes from number A to B, the A model is destroyed and a
        // not-yet-ready B model replaces it, since `put` overwrites the key.
        if (!Objects.equals(callerInfoModel.getNumber(), callModelNumber)) {
            Logger.dbg(TAG, "getCallerInfoModel: number is changed");
            callerInfoModel.destroy();
            callerInfoModel = new CallerInfoModelImpl(callModel);
            addToCallerInfoModelList(callModel.getId(), callerInfoModel);
        }
        return callerInfoModel;
    }

    private void addToCallerInfoModelList(
            final int callId, final CallerInfoModel callerInfoModel) {
        // The listener is attached before the model is stored. A new model is not ready, so no
        // immediate callback fires.
        callerInfoModel.addCallerInfoModelChangeListener(mCallerInfoModelChangeListener);
        mCallerInfoModelList.put(callId, callerInfoModel);
        mCallerInfoModelListLiveData.setValue(mCallerInfoModelList);
    }

    @Override
    public CallerInfoModel getCallerInfoModel(final String number) {
        // `SparseArray` keeps keys in ascending order, so when two calls share a number the model
        // with the lowest call id is returned. A miss returns null.
        for (int i = 0; i < mCallerInfoModelList.size(); i++) {
            final int key = mCallerInfoModelList.keyAt(i);
            final CallerInfoModel model = mCallerInfoModelList.get(key);
            if (model != null && Objects.equals(model.getNumber(), number)) {
                return model;
            }
        }
        Logger.warn(TAG, "getCallerInfoModel: cannot find CallerInfoModel");
        return null;
    }
}
