package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

/**
 * This class is to  gives the response.
 */
public class EnhancedAccountResponseInfo {

    /**
     * Private variable of of type integer.
     */
    private int mSuccessCount;


    /**
     * Private variable of type int.
     */
    private int mToken;


    /**
     * Private vriable of type int.
     */
    private int mServiceId ;


    /**
     * Private boolean variable.
     */
    private boolean mRemoveSettingAccount;


    /**
     * Private variable of type String.
     */
    private String mDuid;




    /**
     * constructor.
     */
    public EnhancedAccountResponseInfo(int token, int successCount) {
        // Each constructor sets the token plus one group of extra fields. Skipped fields keep
        // their defaults: mServiceId 0, mRemoveSettingAccount false and mDuid null.
        this.mToken = token ;
        this.mSuccessCount = successCount;
    }




    /**
     * constructor.
     */
    public EnhancedAccountResponseInfo(int token, int successCount, int serviceId) {
        this.mToken = token ;
        this.mSuccessCount = successCount;
        this.mServiceId = serviceId;
    }





    /**
     * constructor.
     */
    public EnhancedAccountResponseInfo(int token, int successCount, boolean removeSettingAccount) {
        this.mToken = token ;
        this.mSuccessCount = successCount;
        this.mRemoveSettingAccount = removeSettingAccount;
    }


    /**
     * constructor.
     */
    public EnhancedAccountResponseInfo(int token, String duid) {
        // This form leaves mSuccessCount at 0.
        this.mToken = token ;
        this.mDuid = duid;
    }




    /**
     * This method is used to get the duid.
     * @return duid
     */
    public String getDuid() {
        return mDuid;
    }



    /**
     * This method is used to get the removeSettingAccount.
     * @return removeSettingAccount
     */
    public boolean getRemoveSettingAccount()    {
        return mRemoveSettingAccount;
    }



    /**
     * This method is used to get the serviceId.
     * @return serviceId
     */
    public int getServiceId() {
        return mServiceId;
    }



    /**
     * This method is used to get the getSuccessCount.
     * @return getSuccessCount
     */
    public int getSuccessCount() {
        return mSuccessCount;
    }



    /**
     * This method is used to get the token.
     * @return token
     */
    public int getToken() {
        return mToken;
    }
}
