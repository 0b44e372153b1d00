/*
 * Holds the parsed result of an enhanced-account user query: a status code and description, the
 * device type, a list of service entries, two package entries, and a list of child devices that
 * each carry their own services and device type. Every value is set once in a constructor and only
 * read through getters. Lists are stored and returned as the same objects, so a caller that
 * changes a returned list changes this response. The toString methods nest, so printing a response
 * prints every child, package and service entry inside it.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.ArrayList;

public class EnhancedAccountUserResponse {

    private int st;
    private String statusDesc;
    private String deviceType;
    private ArrayList<ServiceInfo> svc;
    private PackageInfo esu_pkg;
    private PackageInfo pkg;
    private ArrayList<Child> children;

    /**
     * Parameter order differs from field order: the child list comes before the two package
     * entries, and esu_pkg comes before pkg; swapping the last two still compiles because both are
     * PackageInfo.
     */
    public EnhancedAccountUserResponse(int status, String statusDescription, String deviceType, ArrayList<ServiceInfo> serviceInfo,
                                       ArrayList<Child> child, PackageInfo esu_pkg, PackageInfo pkg) {
        this.st = status;
        this.statusDesc = statusDescription;
        this.deviceType = deviceType;
        this.children = child;
        this.svc = serviceInfo;
        this.esu_pkg = esu_pkg;
        this.pkg = pkg;
    }

    public PackageInfo getApplicationPackageInfo() {
        return this.pkg;
    }

    public ArrayList<Child> getChildInfo() {
        return this.children;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public PackageInfo getEsuPackageInfo() {
        return this.esu_pkg;
    }

    public ArrayList<ServiceInfo> getServiceInfo() {
        return this.svc;
    }

    public int getStatus() {
        return this.st;
    }

    public String getStatusDescription() {
        return this.statusDesc;
    }

    @Override
    public String toString() {

        // Null fields print as "null", and lists print through ArrayList.toString with the nested
        // toString methods; for example, svc holding one entry with sid 1 and sc 2 prints as "[
        // [sid=1, sc=2]]".
        return "Response [status=" + st + ", Description of status=" + statusDesc + ", Device type value=" + deviceType
                + ", ServiceInfo =" + svc + ", child= " + children + ", esu pkg=" + esu_pkg + ", pkg=" + pkg + "]";
    }

    /**
     * The constructor's device_id argument is stored as device_index and is what getDeviceIdx
     * returns.
     */
    public static class Child {
        private String duid;
        private int device_index;
        private ArrayList<ServiceInfo> svc;
        private String deviceType;

        public Child(String duid, int device_id, ArrayList<ServiceInfo> services, String deviceType) {
            this.duid = duid;
            this.device_index = device_id;
            this.svc = services;
            this.deviceType = deviceType;
        }

        public String getDUID() {
            return this.duid;
        }

        public int getDeviceIdx() {
            return this.device_index;
        }

        public String getDeviceType() {
            return this.deviceType;
        }

        /**
         * Returns the child's whole service list, not one value, unlike
         * ServiceInfo.getServiceCondition, which returns an int.
         */
        public ArrayList<ServiceInfo> getServiceCondition() {
            return this.svc;
        }

        @Override
        public String toString() {

            return "Child [ Duid=" + duid + ", idx=" + device_index + ", Svc =" + svc + ", DeviceType=" + deviceType
                    + "]";
        }
    }





    /**
     * The version code is kept as a String, so comparing two versions needs parsing first; text
     * comparison orders "10" before "9".
     */
    public static class PackageInfo {
        private String appid;
        private String vc;

        public PackageInfo(String appId, String versionCode) {
            this.appid = appId;
            this.vc = versionCode;
        }

        public String getAppId() {
            return this.appid;
        }

        public String getVersionCode() {
            return this.vc;
        }

        @Override
        public String toString() {

            return "PackageInfo [ appid=" + appid + ", vc=" + vc + "]";
        }
    }


    public static class ServiceInfo {
        private int sid;
        private int sc;

        public ServiceInfo(int serviceId, int serviceCondition) {
            this.sid = serviceId;
            this.sc = serviceCondition;
        }

        public int getSerivceId() {
            return this.sid;
        }

        public int getServiceCondition() {
            return this.sc;
        }

        @Override
        public String toString() {

            return " [sid=" + sid + ", sc=" + sc + "]";
        }
    }
}
