/*
 * Refreshes the user's server registration. update() reads the IMSI and checks authentication,
 * then asks for push tokens. When the tokens arrive, onPushRegCompleted() sends an update carrying
 * the stored GCM id, and onResponse() turns the server reply into a success or error callback on
 * the listener. mImsi and mListener are set by update() and read by the later callbacks, so
 * update() must run first on each instance.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.PushInfo;

import java.util.ArrayList;

/**
 * Refreshes the user's registration after fetching push tokens and reports the outcome to the
 * listener passed to update(). Request id TOKEN_UPDATE ties updateUser() to its handling in onResponse().
 */
public class UpdateTransaction extends BaseTransaction implements PushTokenClient.IPushTokenRegChangedListener, TokenValue  {
  private final String TAG = "UpdateTransaction";
  /**
   * Set in update(); it receives the success or error result of the token request and of the
   * server update.
   */
  private EnhancedAccountListener mListener;
  /**
   * IMSI sent with the update; it stays null when update() gets no intent.
   */
  private String mImsi = null;

  public UpdateTransaction(Context context) {
    super(context);
  }

  /**
   * Prefers the "imsi" extra; an empty or missing extra falls back to the SIM's IMSI from SimUtil.
   */
  private void obtainEventMessage(Intent intent) {
    if (null != intent) {
      mImsi = intent.getStringExtra("imsi");

      if (TextUtils.isEmpty(mImsi)) {
        mImsi = SimUtil.getIMSI();
      }
    }
  }

  private void reqPushToken() {
    PushTokenClient client = new PushTokenClient();
    // Passes this as the callback, so onPushRegCompleted() continues the flow once tokens are
    // ready.
    client.getPushToken(mContext, true, false, "background", this);
  }

  private void updateState() {
    PushInfo regiInfo;

    ArrayList<PushInfo> regiList = new ArrayList<>();

      // Only a non-empty GCM id is added, so the server can receive an empty array.
      if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
        regiInfo = new PushInfo(CommonPref.getGcmRegId(),
                "GCM");
        regiList.add(regiInfo);
      }

    PushInfo[] registerInfo = regiList.toArray(new PushInfo[0]);

    EasySignUpUserManager userManager = new EasySignUpUserManager();
    // TOKEN_UPDATE tags the request so onResponse() can match the reply, and this object receives
    // that reply.
    userManager.updateUser(mImsi, registerInfo,
            CommonApplication.getPackageInfo(), TOKEN_UPDATE, this);
  }

  @Override
  public void onPushRegCompleted() {
    ELog.i("Got push tokens..", TAG);
    updateState();
  }

  /**
   * Method to get callback for Update transaction.
   * <br>
   * This method gets a callback from SSF server for Update transaction
   * (update user)
   */
  @Override
  public void onResponse(int reqId, Object requestData, SsfResult result,
                         Object callbackData) {
    // Only HTTP 200 counts as a reply; every other status goes to the error branch.
    if (200 == result.httpStatusCode) {
      switch (reqId) {
      case TOKEN_UPDATE:
        // A 200 reply still fails when the stored GCM id disagrees with SUPPORT_GCM. Supported but
        // empty gives 300007; unsupported but present gives -1.
        if(CommonFeature.SUPPORT_GCM && TextUtils.isEmpty(CommonPref.getGcmRegId()))  {
          ELog.i("Failed to update GCM ID", TAG);
          notifyError(mListener, 300007);
        } else if(!CommonFeature.SUPPORT_GCM && !TextUtils.isEmpty(CommonPref.getGcmRegId()))  {
          ELog.i("GCM isn't supported. GCM reg id is not empty", TAG);
          notifyError(mListener, -1);
        } else {
          ELog.i("Successfully updated", TAG);
          // The current app version code is stored under "updated_app_version" only on success.
          CommonPref.putInt("updated_app_version", PackageUtils.getAppVersionCode());
          mListener.onSuccess(null);
        }
        break;
        default:
          ELog.i("Unknown token. " + String.valueOf(reqId), TAG);
          notifyError(mListener, -1);
          break;
      }
    } else {
      ELog.logErrorResponse(result, TAG);
      // A failed update for request TOKEN_UPDATE also undoes the GCM registration.
      if (reqId == TOKEN_UPDATE)
        JoinTransaction.unregisterGcm(mContext);

      // Server result code 90001 is reported as 100; any other code is passed through unchanged.
      if (result.resultCode == 90001) {
        notifyError(mListener, 100);
      } else {
        notifyError(mListener, result.resultCode);
      }
    }
  }

  public void update(Intent intent, EnhancedAccountListener listener) {
    mListener = listener;

    if (null != intent) {
      obtainEventMessage(intent);
    }

    // Zero means the IMSI passed the check. Any other value goes to the listener as the error, and
    // no token request is made.
    int errorCode = checkAuthentication(mImsi);

    if (errorCode == 0) {
      ELog.i("mI = " + SDKLog.debugStr(mImsi), TAG);
      reqPushToken();
    } else {
      ELog.e("AuthErrorCode: " + errorCode, TAG);
      notifyError(mListener, errorCode);
    }
  }
}
