package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import com.samsung.android.sdk.ssf.account.io.NoticeMessage;

/**
 * This class is used to get information
 * of NoticInfo from newMessage.
 */
public class EnhancedAccountNewMessage {


    /**
     * A String variable of description.
     */
    protected String desc;

    /**
     * A String variable of details.
     */
    protected String ext;

    /**
     * Variable of ImageURL.
     */
    protected String img;

    /**
     * Variable of type interger.
     */
    protected int ope;

    /**
     * Variable of package.
     */
    protected String pkg;

    /**
     * Variable of title.
     */
    protected String ti;

    /**
     * Variable for URL.
     */
    protected String url;


    /**
     * Constructor method.
     * @param msg notice message to copy the fields from
     */
    public EnhancedAccountNewMessage(NoticeMessage msg) {
        // With a null message, every string stays null and ope stays 0. The getters then return
        // those defaults, and the constructor does not throw.
        if(msg != null) {
            // Copies the field values once. Reassigning fields of msg later does not change this
            // object.
            ti = msg.ti;
            desc = msg.desc;
            pkg = msg.pkg;
            url = msg.url;
            img = msg.img;
            ext = msg.ext;
            ope = msg.ope;
        }

    }

    /**
     * This method returns the description.
     * @return description
     */
    public String getDescription() {
        return desc;
    }

    /**
     * This method returns the details.
     * @return details
     */
    public String getExternalFields() {
        return ext;
    }

    /**
     * This method returns the image.
     * @return image
     */
    public String getImageUrl() {
        return img;
    }

    /**
     * This method returns the open type.
     * @return open type
     */
    public int getOpenType() {
        return ope;
    }

    /**
     * This method returns the pakage.
     * @return package
     */
    public String getPackage() {
        return pkg;
    }

    /**
     * This method returns the title.
     * @return title
     */
    public String getTitle() {
        return ti;
    }

    /**
     * This method returns the URL.
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * This method returns the message fields as text.
     * @return text
     */
    public String toString() {
        // Concatenation prints unset fields as "null".
        return "EnhancedAccountNewMessage [ title: " +ti+", desc: "+desc+" , package: "+ pkg + ", url: "+ url + " , Opentype: " + ope+" , imageUrl: " + img +" externalFields: " + ext + " ]";
    }
}
