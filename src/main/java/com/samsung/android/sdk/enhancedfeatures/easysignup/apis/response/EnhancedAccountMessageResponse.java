package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.Arrays;

/**
 * This class is to used to store the reciver information.
 */
public class EnhancedAccountMessageResponse {

    /**
     * This is a reciever info that takes the
     * information of ESU SMS Resceiver.
     */
    protected ReceiverInfo[] receiver_info;

    /**
     * This is a variable of left block hour.
     */
    protected int      left_blocking_hour;





    /**
     * This method is used to get the left
     * block hour.
     * @return left block hour
     */

    public int getLeftBlockingHour() {
        // Returns 0 unless setLeftBlockingHour has run. The field is protected, so subclasses and
        // classes in this package can also write it directly.
        return left_blocking_hour;
    }

    /**
     * This method is used to get the reciever info.
     * @return receiver_info
     */
    public ReceiverInfo[] getReciverInformation() {
        // Returns the stored array itself, not a copy, and null until it is set.
        return receiver_info;

    }

    /**
     * This method is used to set the left block hour.
     */
    public void setLeftBlockingHour(int leftBlockingHour) {
        this.left_blocking_hour = leftBlockingHour;
    }

    /**
     * This method is used to set the reciever info.
     */
    public void setReciverInformation(ReceiverInfo[] reciverInformation) {
        this.receiver_info = reciverInformation;
    }


    public String toString() {
        // Arrays.toString gives "null" for an unset array. Otherwise it lists each ReceiverInfo
        // through that class's own toString.
        return "EnhancedAccountMessageResponse [ ReceiverInfo: " + Arrays.toString(receiver_info) +", Blocking hours: "+ left_blocking_hour + " ]";
    }


    /**
     * This class is used to set the
     * reciever info.
     */
    public static class ReceiverInfo
    {


        /**
         * Country calling code variable of type String.
         */

        protected String ccc;

        /**
         * Phone Number variable of type String.
         */
        protected String phone_number;

        /**
         * Response message variable of type String.
         */
        protected String rmsg;

        /**
         * Status variable of type int.
         */
        protected int st;


        public ReceiverInfo(String ccc, String phoneNumber, int status, String rmsg)
        {
            // The constructor takes status before rmsg. ReceiverInfo has no setters, so only
            // subclasses or same-package code can change the protected fields afterwards.
            this.ccc = ccc;
            this.phone_number = phoneNumber;
            this.st = status;
            this.rmsg = rmsg;
        }


        /**
         * This is a public method used to get the
         * country calling code.
         * @return country code
         */
        public String getCcc()
        {
            return ccc;
        }

        /**
         * This is a public method used to get the
         * Phone Number.
         * @return phone number
         */
        public String getPhoneNumber()
        {
            return phone_number;
        }

        /**
         * This is a public method used to get the
         * Response Message.
         * @return response message
         */
        public String getResponseMessage()
        {
            return rmsg;
        }

        /**
         * This is a public method used to get the
         * status.
         * @return status
         */
        public int getStatus()
        {
            return st;
        }


        public String toString() {
            // String concatenation prints null fields as "null" rather than throwing.
            return "ReceiverInfo [ ccc: " +ccc+", phone_number: "+phone_number+" , st: " + st + ", rmsg: " + rmsg + " ]";
        }
    }
}
