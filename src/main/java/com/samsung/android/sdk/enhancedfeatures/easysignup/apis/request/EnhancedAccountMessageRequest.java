package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

/**
 * This class is to use the information
 * to register the SMS message receivers
        * through Easy-Sign-Up.
 */
public class EnhancedAccountMessageRequest {

    /**
     * All three fields start at defaults: receiver_info and push_message are null and target_sid
     * is 0 until a setter runs.
     */
    private ReceiverInfo[] receiver_info;
    /**
     * This is a private variable of push message type.
     */
    private PushMessage push_message;
    private int target_sid;


    /**
     * This class is to use the information to sign up
     * the receiver for Easy Sign Up SMS.
     */
    public static class ReceiverInfo
    {
        private String ccc;
        private String phone_number;


        /**
         * This is a method to use ReceiverInfo.
         */
        public ReceiverInfo(String ccc, String phoneNumber) {
            // Both strings are stored as given, with no check for null, emptiness or format. The
            // setters can replace them later, so an instance is mutable.
            this.ccc = ccc;
            this.phone_number = phoneNumber;

        }

        /**
         * This method is used to get country calling code.
         * @return country calling code
         */
        public String getCcc() {
            return ccc;
        }


        /**
         * This method is used to get phone number.
         * @return phone number
         */
        public String getPhoneNumber() {
            return phone_number;
        }


        /**
         * This method is used to set country calling code.
         * @param ccc country calling code
         */
        public void setCcc(String ccc) {
            this.ccc = ccc;
        }


        /**
         * This method is used to set phone number.
         * @param phoneNumber phone number
         */
        public void setPhoneNumber(String phoneNumber) {
            this.phone_number = phoneNumber;
        }
    };


    /**
     * This class is used to set the push message.
     */
    public static class PushMessage {
        private String ti;    //Title
        private String desc;  //Description
        private String pkg;  //Package
        private String url; //URL
        private int ope;   // Open Type
        private String img; // Image URL
        private String ext;  // External fields


        /**
         * This method creates the push message.
         * @param description push message description
         */
        public PushMessage(String description) {
            // Only the description is taken here. ope is set to 0, the same as the int default, so
            // a new message starts with open type 0. The title, package, URL, image and external
            // fields stay null until set.
            this.desc = description;
            this.ope = 0;
        }


        /**
         * This method used to get the description
         * of the message.
         */
        public String getDescription() {
            return desc;
        }


        /**
         * This method used to get data
         * related to msg.
         */
        public String getExternalFields() {
            return ext;
        }


        /**
         * This method used to get Image's
         * URL.
         */
        public String getImageUrl() {
            return img;
        }


        /**
         * This method used to get Open Type.
         */
        public int getOpenType() {
            return ope;
        }


        /**
         * This method is used to get the package name.
         */
        public String getPackage() {
            return pkg;
        }


        /**
         * This method is used to get the title name.
         */
        public String getTitle() {
            return ti;
        }


        /**
         * This method is used to get the URL name.
         */
        public String getUrl() {
            return url;
        }


        /**
         * This method is used to set Push message.
         */
        public void setDescription(String description) {
            this.desc = description;
        }


        /**
         * This method is used to set the additional
         * data that is related to the push message.
         */
        public void setExternalFields(String externalFields) {
            this.ext = externalFields;
        }


        /**
         * This method is used to set the Image's URL.
         */
        public void setImageUrl(String imageUrl) {
            this.img = imageUrl;
        }


        /**
         * This method is used to set the Open Type.
         */
        public void setOpenType(int openType) {
            // Any int is stored; nothing limits the range. 0 is the value a message starts with.
            this.ope = openType;
        }


        /**
         * This method is used to set the product package
         * to get Easy-Sign-Up.
         */
        public void setPackage(String packageName) {
            this.pkg = packageName;
        }

        /**
         * This method is used to set the title of
         * the product that will use Easy-Sign-Up.
         */
        public void setTitle(String title) {
            this.ti = title;
        }


        /**
         * This method is used to set the URL of
         * the product to use Easy Sign Up.
         */
        public void setUrl(String url) {
            this.url = url;
        }
    };


    /**
     * This is a getter method of push message.
     */

    public PushMessage getPushMessage() {
        return push_message;
    }


    /**
     * This is a getter method of Reciver
     * Information.
     */

    public ReceiverInfo[] getReciverInformation() {
        // Returns the stored array itself, not a copy, so writing into it changes this request.
        return receiver_info;
    }

    /**
     * This is a getter method of getTargetSid.
     */

    public int getTargetSid() {
        return target_sid;
    }

    /**
     * This is a setter method of push message.
     */

    public void setPushMessage(PushMessage pushMessage) {
        // Keeps a reference to the caller's PushMessage. Later setter calls on that object show
        // through getPushMessage. Null is accepted.
        this.push_message = pushMessage;
    }

    /**
     * This is a setter method of reciever Information.
     */
    public void setReciverInformation(ReceiverInfo[] reciverInformation) {
        // Keeps the caller's array by reference. Later writes to its slots change this request,
        // and null leaves no receivers set.
        this.receiver_info = reciverInformation;
    }


    /**
     * This is a setter method of setTargetSid
     */
    public void setTargetSid(int target_sid) {
        // Any int is stored. An unset target_sid reads as 0.
        this.target_sid = target_sid;
    }

     }
