/*
 * Declares a caller-info source with DataSourceLifecycle hooks, exposing all models as LiveData of
 * a SparseArray plus single lookups by CallModel or call id.
 */
package com.android.incallui.model.callerinfo;

import android.util.SparseArray;

import androidx.lifecycle.LiveData;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.lifecycle.DataSourceLifecycle;

public interface CallerInfoDataSource extends DataSourceLifecycle {

  LiveData<SparseArray<CallerInfoModel>> getCallerInfoModelListLiveData();

  CallerInfoModel getCallerInfoModel(CallModel callModel);

  CallerInfoModel getCallerInfoModel(String callId);
}
