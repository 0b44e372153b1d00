package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import android.graphics.drawable.Drawable;

/**
 * This class is used to get the services information.
 */
public class EnhancedAccountServiceInfo {
    private int sid;
    private Drawable service_ic;
    private String service_name;


    public EnhancedAccountServiceInfo(int sid,String service_name, Drawable service_ic) {
        // The parameter order is sid, name, icon, which differs from the field order. The Drawable
        // is kept by reference.
        this.sid=sid;
        this.service_ic = service_ic;
        this.service_name = service_name;
    }


    /**
     * This is a getter method to get the service_ic.
     * @return service_ic
     */
    public Drawable getServiceIcon() {
        return service_ic;
    }


    /**
     * This is a getter method to get the service_name.
     * @return service_name
     */
    public String getServiceName() {
        return service_name;
    }


    /**
     * This is a getter method to get the sid.
     * @return sid
     */
    public int getSid() {
        return sid;
    }



    public String toString() {
        // The icon is left out of the text; only sid and name are printed.
        return "EnhancedAccountServiceInfo[ sid=" + sid+ ", name=" + service_name + "]";
    }
}
