/*
 * Deregisters easy sign-up for the current SIM's IMSI. deleteAccount(int, listener) resets the
 * per-run fields and then takes one of three paths. An anonymous or LDU device only clears local
 * auth data. A caller that is not the core apps agent sends a delete-service request. The core
 * apps agent deletes the user by DUID. onResponse branches on the token, updates mServiceCount,
 * mRemoveSettingAccount and mErrorCode, and then calls notifyResult. notifyResult chooses the
 * outcome by whether AccountDBMgr still holds a DUID for the IMSI.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.DeleteServiceResponse;

import java.util.ArrayList;

public class DeleteAccountTransaction extends BaseTransaction implements TokenValue {
	private static final String TAG = "DeleteAccountTransaction";
	private EnhancedAccountListener mListner;
	/**
	 * Remaining service count taken from a delete-service reply; stays 0 until one arrives and is
	 * reported when the account survives.
	 */
	private int mServiceCount = 0;
	/**
	 * Turns true once removeAuthData runs, and is passed to the listener in every success
	 * response.
	 */
	private boolean mRemoveSettingAccount = false;
	private String mImsi;
    private int mServiceId;
    /**
     * -1 unless a failed reply or an empty OK reply sets it; it is sent to the agent's onError
     * when the account survives.
     */
    private int mErrorCode = -1;

	public DeleteAccountTransaction(Context context) {
		super(context);
	}

	private void deleteService() {
        // The agency status flag is sent to the server along with the service id being removed.
        int agencyStatus = getAgentStatus();

		// TOKEN_DELETE_SERVICE routes the reply to the service branch of onResponse.
		new EasySignUpUserManager().deleteService( 
				agencyStatus, mServiceId,
				TOKEN_DELETE_SERVICE, this);
	}

	/**
	 * Returns 1 as soon as any joined service id is below 4, otherwise 0, and also 0 when the list
	 * is null. For [5, 2, 7] the loop stops at 2 and returns 1; for [5, 7] it returns 0.
	 */
	private int getAgentStatus() {
		int agentStatus = 0;
		
		EasySignUpInterface.getJoinServices(mContext);
		int[]  allList = EasySignUpInterface.getJoinServices(mContext);
		if(allList != null) {
			for(int i=0; i<allList.length; i++) {
				if(allList[i] < 4) {
					agentStatus = 1;
					ELog.i("getAgentStatus true service id : " + allList[i], TAG);
					break;
				}
			}
		}
		else {
			ELog.i("error no join service list", TAG);
		}
		
		return agentStatus;
	}
	
	/**
	 * Removes a single service unless this app is the core apps agent, which deletes the whole
	 * user instead.
	 */
	private boolean isDeleteService(){
		return !EnhancedFeatures.isCoreAppsAgent(mContext);
	}
	
	/**
	 * When true, reports full deregistration: it notifies EnhancedFeatures, answers with service
	 * count -1 and broadcasts the result. When false, a non-agent caller still gets success with
	 * the remaining count, and the agent gets an error with mErrorCode.
	 */
	private void notifyDeAuthResult(boolean result) {
		ELog.i("notifyDeAuthResult : result = "+ result, TAG);
		if (result) {
			CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();

			mListner.onSuccess(new EnhancedAccountResponseInfo(
					0, -1, mRemoveSettingAccount));
			BroadcasterToCoreapps.sendBroadcastDeregisterResult(mContext);
		} else {
			if(isDeleteService()) {
				mListner.onSuccess(new EnhancedAccountResponseInfo(0, mServiceCount, mRemoveSettingAccount));
			}
			else {
				mListner.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
			}

		}
	}

	/**
	 * Drops the stored account for mImsi and records that, so the success response can say so.
	 */
	private void removeAuthData() {
		AccountDBMgr.removeAccount(mImsi);
		mRemoveSettingAccount = true;
	}
	
	/**
	 * Sends a one-element DUID list read for mImsi, so mImsi must be set before this is called.
	 */
	protected void deleteAccount() {
		ArrayList<String> duids = new ArrayList<String>();
		duids.add(AccountDBMgr.getDuid(mImsi));
		// TOKEN_DELETE_ACCOUNT routes the reply to the account branch of onResponse.
		new EasySignUpUserManager().deleteUser(duids, TOKEN_DELETE_ACCOUNT, DeleteAccountTransaction.this);
	}
	
	public void deleteAccount(int serviceId, EnhancedAccountListener listner) {
		this.mListner = listner;
        // Resets the per-run fields so that a reused instance does not report values from an
        // earlier deletion.
        mErrorCode = -1;
        mServiceCount = 0;
        mRemoveSettingAccount = false;

		if (!SimUtil.isImsiAvailable(mContext)) {
			// Without an IMSI the listener gets error 101 and no request is made.
			notifyError(mListner, 101);
		} else {
			mImsi = SimUtil.getIMSI();
			mServiceId = serviceId; 
			// Anonymous or LDU devices make no server call: local data is cleared and the result
			// is reported on this thread before the method returns.
			if (CommonApplication.getEnhancedFeaturesInstance().isAnonymous() || CommonFeature.isLduDevice(mContext)) {
				removeAuthData();
				notifyResult();
			} else {
				if(isDeleteService()) {
					deleteService();
				}
				else {
					deleteAccount();
				}
			}
		}
	}

	public void notifyResult() {
		// Success is judged only by whether a DUID is still stored for mImsi, not by which branch
		// ran before.
		if (AccountDBMgr.getDuid(mImsi) == null) {
			notifyDeAuthResult(true);
		} else {
			notifyDeAuthResult(false);
		}
	}

    @Override
    public void onResponse(int token, Object data, SsfResult result, Object userData) {
        // A 200 reply with a token other than these two falls through the switch and notifies no
        // one.
        if (200 == result.httpStatusCode) {
            switch (token) {
                case TOKEN_DELETE_ACCOUNT: {
                    removeAuthData();
                    notifyResult();
                    break;
                }
                case TOKEN_DELETE_SERVICE: {
                    if (data != null && data instanceof DeleteServiceResponse) {
                        DeleteServiceResponse response = (DeleteServiceResponse) data;
                        ELog.d("Remaining services: " + response.app_count, TAG);
                        mServiceCount = response.app_count;
                        // If no services remain, or the caller is not the core apps agent, the
                        // local account is dropped. Otherwise the agent keeps the account and
                        // stores the service ids the server says remain.
                        if (mServiceCount == 0 || !EnhancedFeatures.isCoreAppsAgent(mContext)) {
                        	removeAuthData();
                        } else if (mServiceCount > 0) {
                            AccountDBMgr.setJoinSIDs(mImsi, response.services);
                        }
                    } else {
                        ELog.i("get OK but no response", TAG);
                        // An OK reply with no body is recorded as error 11000; whether it reaches
                        // the listener as an error or as success depends on notifyDeAuthResult.
                        mErrorCode = 11000;
                    }
                    notifyResult();
                    break;
                }
            }
        } else {
            ELog.logErrorResponse(result, TAG);
            // These two result codes are treated as the account already being gone, so local data
            // is removed and notifyResult reports full deregistration.
            if (result.resultCode == 20008
                    || result.resultCode == 20001) {
                ELog.i("account is already deleted", TAG);
                removeAuthData();
            } else {
                // Any other failure keeps the account and saves the server's code for
                // notifyDeAuthResult.
                mErrorCode = result.resultCode;
            }
            notifyResult();
        }
    }
}
