package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

/**
 * This class is to use the information to store account.
 */
public class EnhancedAccount2FAConfirmInfo {
    private String authType;
    private String authDevice;
    private int authResult;
    private String deviceType;

    /**
     * All four values are fixed here; the class has no setters, so a different result needs a new
     * instance. Null strings and any int result are stored as given, without checks.
     */
    public EnhancedAccount2FAConfirmInfo(String authType,String authDevice, int authResult, String deviceType) {
        this.authType = authType;
        this.authDevice = authDevice;
        this.authResult = authResult;
        this.deviceType = deviceType;
    }

    /**
     * Returns authentication device.
     *
     * @return Authentication Device
     */
    public String getAuthDevice() {
        return authDevice;
    }

    /**
     * Returns authentication result.
     *
     * @return Authentication Result
     */
    public int getAuthResult() {
        return authResult;
    }

    /**
     * Returns authentication type.
     *
     * @return Authentication Type
     */
    public String getAuthType() {
        return authType;
    }

    /**
     * Returns device types.
     *
     * @return Device Types
     */
    public String getDeviceType() {
         return deviceType;
        }
}
