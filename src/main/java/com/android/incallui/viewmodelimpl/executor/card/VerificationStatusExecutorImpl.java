/*
 * Publishes the caller-number verification text and an animate flag for the foreground call while
 * it rings unanswered. setUp and standBy reset the value to empty text without animation, and
 * standBy also clears the disposables. executeVerificationStatus clears the value when the call is
 * not ringing unanswered, and sets an animated text only when verification passed, using one
 * string for AT&T networks or MVNOs and another for the rest. A ringing call that has not passed
 * verification leaves the value as it was.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.CallerNumberVerificationStatus;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.data.VerificationStatusData;
import com.android.incallui.viewmodel.executor.card.VerificationStatusExecutor;
import com.android.incallui.viewmodelimpl.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;
import java.util.Optional;

/**
 * {@link VerificationStatusExecutorImpl} shows the caller number verification status of the
 * ringing call.
 */
public class VerificationStatusExecutorImpl implements VerificationStatusExecutor {

  private static final String TAG = "VerificationStatusExecutorImpl";


  private CallDataSource mCallRepository;
  private SystemDataSource mSystemRepository;
  private VendorConfiguration mVendorConfiguration;

  protected MutableLiveData<VerificationStatusData> mLiveData = new NonRedundantMutableLiveData<>();

  private CompositeDisposable mDisposable = new CompositeDisposable();

  public VerificationStatusExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
    mSystemRepository = modelsFactory.provideSystemRepository();
    mVendorConfiguration = modelsFactory.provideFeatureRepository().getVendorConfiguration();
  }

  @Override
  public void setUp() {
    mLiveData.setValue(new VerificationStatusData("", false));
  }

  @Override
  public void bringUp() {
    executeVerificationStatus();
  }

  @Override
  public void standBy() {
    mLiveData.setValue(new VerificationStatusData("", false));
    mDisposable.clear();
  }

  @Override
  public LiveData<VerificationStatusData> getLiveData() {
    return mLiveData;
  }

  @Override
  public void executeVerificationStatus() {
    CallModel callModel = mCallRepository.getCallFlow().getForegroundCallModel();
    boolean isRingingNotAnswered = isRingingNotAnswered(callModel);
    Logger.dbg(TAG,
        "executeVerificationStatusInternal, isRingingNotAnswered:" + isRingingNotAnswered);
    if (!isRingingNotAnswered) {
      // This covers a null foreground call too, since the ringing check then returns false.
      setVerificationStatus("", false);
      return;
    }
    // There is no else branch: a ringing call that has not passed keeps whatever value was set
    // before.
    if (isPassed(callModel)) {
      if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.ATT)) {
        setVerificationStatus(mSystemRepository.getString(R.string.verstat_valid), true);
      } else {
        setVerificationStatus(mSystemRepository.getString(R.string.verstat_verified), true);
      }
    }
  }

  private void setVerificationStatus(String status, boolean isAnimated) {
    VerificationStatusData newData = new VerificationStatusData(status, isAnimated);
    // The comparison only gates the log line; the value is set on every call.
    if (!Objects.equals(newData, mLiveData.getValue())) {
      Logger.dbg(TAG, "setVerificationStatus " + newData);
    }
    mLiveData.setValue(newData);

  }

  private boolean isPassed(CallModel callModel) {
    // Below Android R this always returns false, so no verified text is shown on older releases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      final boolean isVerificationPassed =
          Optional.ofNullable(callModel)
              .map(CallModel::getCallModelDetails)
              .map(CallModelDetails::getVerificationStatus)
              .map(CallerNumberVerificationStatus::isPassed)
              .orElse(false);
      Logger.dbg(TAG, "isPassed, isVerificationPassed: " + isVerificationPassed);
      return isVerificationPassed;
    }
    return false;
  }

  private boolean isRingingNotAnswered(CallModel callModel) {
    // A null call or call state counts as not ringing.
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelState)
        .map(CallModelState::isRingingNotAnswered)
        .orElse(false);
  }
}
