package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.ArrayList;

/**
 * This class is to combine all the information together for Easy-Sign-Up.
 */
public class EnhancedAccountRegisteredServiceInfo {
    private String authType ;
    private String tfa_msisdn;
    private ArrayList<Integer> service_ids;


    public EnhancedAccountRegisteredServiceInfo(String tfaMsisdn, ArrayList<Integer> serviceIds) {
        // The two-argument form leaves authType null, so getAuthType returns null for instances
        // built this way.
        this.service_ids = serviceIds;
        this.tfa_msisdn = tfaMsisdn;
    }
    public EnhancedAccountRegisteredServiceInfo(String tfaMsisdn, ArrayList<Integer> serviceIds, String authType) {
        this.authType = authType;
        this.service_ids = serviceIds;
        this.tfa_msisdn = tfaMsisdn;
    }


    /**
     * This method is used to get PhoneNumber.
     * @return 2FA Phone Number
     */
    public String get2faMsisdn() {
        return tfa_msisdn;
    }

    /**
     * This method is used to get Authenticate Type.
     * @return Authenticate Type
     */
    public String getAuthType() {
        return authType;
    }


    /**
     * This method is used to get Service IDs.
     * @return Service IDs
     */
    public ArrayList<Integer> getServiceIds() {
        // Returns the stored list itself; changes through it reach this object.
        return service_ids;
    }
}
