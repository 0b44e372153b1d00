package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

/**
 * This class is to use the information to get
 * authorization code.
 */
public class MtAuthCodeRequest {


    /**
     * This is a variable of authenticate type.*/
    public static final int AUTH_TYPE_MT_ACS = 2;

    /**
     * This is a variable of authenticate type.*/
    public static final int AUTH_TYPE_MT_SMS = 1;


    /**
     * Private variable as type string.
     */
    private String mPhoneNumber;

    /**
     * Private variable as type string.
     */
    private String mCcc;


    /**
     * Private variable type int.
     */
    private int mType;


    /**
     * This constructor is used by the builder to create the request.
     */
     private MtAuthCodeRequest(String phoneNumber, String ccc, int type) {
        // The constructor is private, so instances come only from Builder.build(). The three
        // values never change after construction.
        mPhoneNumber = phoneNumber;
        mCcc = ccc;
        mType = type;
    }


    /**
     * This is a public getter methods.
     */
     public String getCoutryCallingCode() {
        return mCcc;
    }


    /**
     *This method is used to get the phone number.
     */


    public String getPhoneNumber() {
        return mPhoneNumber;
    }


    /**
     *This method is used to get the type
     */

    public int getType() {
        return mType;
    }


    /**
     * This class is a builder class
     * and used to build authorization.
     */
    public static class Builder {


        /**
         * The authenticate type.
         */
        private int mType;


        /**
         * The phone number.
         */
        private String mPhoneNumber;


        /**
         * The country code.
         */
        private String mCcc;


        /**
         * This method is used to build the request.
         */

        public MtAuthCodeRequest build() {
            // No validation. An unset phone number or country code passes through as null, and an
            // unset type becomes 0, which is neither AUTH_TYPE_MT_SMS (1) nor AUTH_TYPE_MT_ACS
            // (2). Each call makes a new request from the builder's current values.
            return new MtAuthCodeRequest(mPhoneNumber, mCcc, mType);
        }


        /**
         * This is a getter method to get country code.
         */
        public String getCoutryCallingCode() {
            return mCcc;
        }


        /**
         * This is a getter method to get phone number.
         */
        public String getPhoneNumber() {
            return mPhoneNumber;
        }


        /**
         * This is a getter method to get type.
         */
        public int getType() {
            return mType;
        }

        /**
         * This is a setter method to set
         * the country code.
         */
        public Builder setCoutryCallingCode(String ccc) {
            mCcc = ccc;
            return this;
        }


        /**
         * This is a setter to set the phone number.
         */
        public Builder setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
            return this;
        }


        /**
         * This is a setter method to set
         * the authenticate type.
         */
            public Builder setType(int type) {
            // Any int is accepted; the constants above are not enforced here.
            mType = type;
            return this;
        }
    };
}
