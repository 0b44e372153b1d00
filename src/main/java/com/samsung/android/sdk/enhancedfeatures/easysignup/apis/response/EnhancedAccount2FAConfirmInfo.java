package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

/**
 * This class is to use the information to confirm the account.
 */
public class EnhancedAccount2FAConfirmInfo {

    /**
     * duid is a long here, while EnhancedAccountAppInfo.DeviceInfo keeps its duid as a String.
     * Matching the two needs a conversion.
     */
    private long duid  ;
    private int device_idx  ;
    /**
     * This is a constructor method to use the
     * information of account.
     */
    public EnhancedAccount2FAConfirmInfo(long  duid, int device_idx) {
        this.duid = duid;
        this.device_idx = device_idx;
    }


    /**
     * This method is used to get the device index.
     */
    public int getDeviceIndex() {
        return device_idx;
    }

    /**
     * This method is used to get the duid.
     */
    public long getDuid() {
        return duid;
    }

}
