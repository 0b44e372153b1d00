package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

/**
 * This class is to use the information
 * to auth code.
 */
public class RegisterRequest {

    /**
     * This fields is used to have the authenticate code as string*/
    private String mAuthCode;


    /**
     * This fields is used to have the authenticate type as int*/
    private int mAuthType;


    /**
     * This is a variable used to build authorization
     * type MO.
     */
    public static final int AUTH_TYPE_MO = 0;


    /**
     * This is a variable used to build authenticate
     * type SMS.
     */
    public static final int AUTH_TYPE_MT_SMS = 1;


    /**
     * This is a variable used to build authenticate
     * type ACS.
     */
    public static final int AUTH_TYPE_MT_ACS = 2;


    /**
     * This is a variable used to build authenticate
     * type UI.
     */
    public static final int AUTH_TYPE_MT_UI = 3;


    /**
     * This constructor is used by the Builder class.
     * @param authType authenticate type
     * @param authCode authenticate code
     */
    private RegisterRequest(int authType, String authCode) {
        // The parameter order is type then code, the reverse of the field order. build() passes
        // its values in this order.
        mAuthCode = authCode;
        mAuthType = authType;
    }


    /**
     * This is a getter method for getting the authenticate code.
     */
    public String getAuthCode() {
        return mAuthCode;
    }


    /**
     * This is a getter method for getting the authenticate type.
     */
    public int getAuthType() {
        return mAuthType;
    }


    /**
     * This is a builder class used for building
     * the requirements of sdk.
     */
    public static class Builder {

        /**
         * This fields is used to have the authenticate code as string*/
        private String mAuthCode;


        /**
         * This fields is used to have the authenticate type as int*/
        private int mAuthType;

        /**
         * No check is made. A builder that never calls setAuthType yields type 0, which equals
         * AUTH_TYPE_MO, and an unset code stays null. Each call returns a new request.
         */
        public RegisterRequest build() {
            return new RegisterRequest(mAuthType, mAuthCode);
        }


        /**
         * This is a getter method used to get the authenticate code.
         */
        public String getAuthCode() {
            return mAuthCode;
        }


        /**
         * This is a getter method used to the authenticate type.
         */
        public int getAuthType() {
            return mAuthType;
        }


        /**
         * This is a setter method used to set the authenticate code.
         */
        public Builder setAuthCode(String authCode) {
            mAuthCode = authCode;
            return this;
        }


        /**
         * This is a setter method used to set the authenticate type.
         */
        public Builder setAuthType(int authType) {
            // Any int is stored; values outside 0 to 3 are not rejected.
            mAuthType = authType;
            return this;
        }
    };

}
