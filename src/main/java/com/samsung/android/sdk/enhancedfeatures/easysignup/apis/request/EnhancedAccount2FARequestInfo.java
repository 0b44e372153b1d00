package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

/**
 * This class is to use the information to store account.
 */
public class EnhancedAccount2FARequestInfo {
    private  String authCode;
    private  long   requestTime;
    private  String modelNumber;
    private  String deviceType;
    private  String pushType;
    private  String authType;
    private  String appId;
    private  int authStatus;
    private  int numberConflict;
    private  long mDuid;
    private  int  mDevice_Idx;

    /**
     * Base overload that the deviceType, push and appId overloads chain to. It sets only authCode,
     * modelNumber and requestTime. Every other field keeps its Java default: null strings and zero
     * numbers.
     */
    public EnhancedAccount2FARequestInfo(String authCode, String modelNumber, long requestTime) {
        this.authCode = authCode;
        this.modelNumber = modelNumber;
        this.requestTime = requestTime;
    }

    public EnhancedAccount2FARequestInfo(String authCode, String modelNumber, long requestTime, long duid, int device_idx) {
        this.authCode = authCode;
        this.modelNumber = modelNumber;
        this.requestTime = requestTime;
        // This is the only overload that sets mDuid and mDevice_Idx. It does not chain to the base
        // constructor. It leaves deviceType, pushType, authType and appId null, and authStatus and
        // numberConflict at 0.
        this.mDuid = duid;
        this.mDevice_Idx = device_idx;
    }


    public EnhancedAccount2FARequestInfo(String authCode, String modelNumber, long requestTime, String deviceType) {
        this(authCode, modelNumber, requestTime);
        this.deviceType = deviceType;
    }

    public EnhancedAccount2FARequestInfo( String pushType, String authType, String authCode, String modelNumber, long requestTime, String deviceType) {
        this(authCode, modelNumber, requestTime);
        this.pushType = pushType;
        this.authType = authType;
        this.deviceType = deviceType;
    }
    /**
     * Fullest overload. Every other constructor leaves authStatus and numberConflict at 0, so a 0
     * from their getters can also mean the value was never passed.
     */
    public EnhancedAccount2FARequestInfo(String pushType, String authType, String authCode, String modelNumber, long requestTime, String deviceType, String appId, int authStatus, int numberConflict) {
       this(authCode, modelNumber, requestTime);
       this.pushType = pushType;
       this.authType = authType;
       this.deviceType = deviceType;
       this.appId = appId;
       this.authStatus = authStatus;
       this.numberConflict = numberConflict;
    }

    /**
     * Returns application ID.
     *
     * @return Application ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Returns authentication code.
     *
     * @return Authentication Code
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Returns authentication status.
     *
     * @return Authentication Status
     */
    public int getAuthStatus() {
        return authStatus;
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
     * Returns device type.
     *
     * @return Device Type
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Returns device model number.
     *
     * @return Device Model Number
     */
    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * Returns conflict number.
     *
     * @return Number Conflict
     */
    public int getNumberConflict() {
        return numberConflict;
    }

    /**
     * Returns push type.
     *
     * @return Push Type
     */
    public String getPushType() {
        return pushType;
    }

    /**
     * Returns request time.
     *
     * @return Request Time
     */
    public long getRequestTime() {
        return requestTime;
    }

}
