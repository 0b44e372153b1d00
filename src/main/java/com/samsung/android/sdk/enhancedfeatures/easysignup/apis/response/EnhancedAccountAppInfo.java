package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.ArrayList;

/**
 * This class is used to get the device,
 * application and service information.*/
public class EnhancedAccountAppInfo {
    /**
     * This is a tree: each DeviceInfo holds AppInfo entries, and each AppInfo holds ServiceInfo
     * entries and one PkgInfo. The empty list made here is always replaced by the constructor, so
     * the held list is the one passed in, even if that is null.
     */
    private ArrayList<DeviceInfo> mDeviceInfoList = new ArrayList<>();

    public EnhancedAccountAppInfo(ArrayList<DeviceInfo> deviceInfoList)
    {
        mDeviceInfoList = deviceInfoList;
    }

    //DeviceInfoList
    public ArrayList<DeviceInfo> getDeviceInfoList()
    {
        // Returns the live list, not a copy. Adding or removing devices through it changes this
        // object.
        return mDeviceInfoList;
    }
    public void setDeviceInfoList(ArrayList<DeviceInfo> deviceInfoList)
    {
        // Stores the caller's list by reference; null is accepted.
        this.mDeviceInfoList = deviceInfoList;
    }

    /**
     * This class is used to get the device information.
     */
    public static class DeviceInfo
    {
        /**
         * mDuid is a String here, while the response EnhancedAccount2FAConfirmInfo holds duid as a
         * long.
         */
        private String mDuid;
        private int mStatus;
        private String mDeviceTypeValue;
        private String mModelNumber;
        private int mDeviceIndex;
        private ArrayList<AppInfo> mAppInfoList;

        public DeviceInfo(String duid, int status, String deviceTypeValue, String modelNumber, int deviceIndex,
                          ArrayList<AppInfo> appInfoList)
        {
            // Every value is stored as given. appInfoList is kept by reference, so later changes
            // to that list show through getAppInfoList.
            this.mDuid = duid;
            this.mStatus = status;
            this.mDeviceTypeValue = deviceTypeValue;
            this.mModelNumber = modelNumber;
            this.mDeviceIndex = deviceIndex;
            this.mAppInfoList = appInfoList;

        }

        /**
         * This method used to get Application Information.
         */
        public ArrayList<AppInfo> getAppInfoList()
        {
            // Returns the stored list itself, so callers can change this device's apps through it.
            return mAppInfoList;
        }

        /**
         * This method used to get Device Index.
         */
        public int getDeviceIndex()
        {
            return mDeviceIndex;
        }

        /**
         * This method used to get DeviceTypeValue.
         */
        public String getDeviceTypeValue()
        {
            return mDeviceTypeValue;
        }

        /**
         * This method used to get DuidValue.
         */
        public String getDuid()
        {
            return mDuid;
        }

        /**
         * This method used to get ModelNumber.
         */
        public String getModelNumber()
        {
            return mModelNumber;
        }

        /**
         * This method used to get Status.
         */
        public int getStatus()
        {
            return mStatus;
        }

        /**
         * This method used to set AppInfoList.
         */
        public void setAppInfoList(ArrayList<AppInfo> appInfoList)
        {
            this.mAppInfoList = appInfoList;
        }

        /**
         * This method used to set DeviceIndex.
         */
        public void setDeviceIndex(int deviceIndex)
        {
            this.mDeviceIndex = deviceIndex;
        }

        /**
         * This method used to set DeviceTypeValue.
         */
        public void setDeviceTypeValue(String deviceTypeValue)
        {
            this.mDeviceTypeValue = deviceTypeValue;
        }

        /**
         * This method used to set DuidValue.
         */
        public void setDuid(String duid)
        {
            this.mDuid = duid;
        }

        /**
         * This method used to set ModelNumber.
         */
        public void setModelNumber(String modelNumber)
        {
            this.mModelNumber = modelNumber;
        }

        /**
         * This method used to set Status.
         */
        public void setStatus(int status)
        {
            this.mStatus = status;
        }
    }

    /**
     * This class is used to get the package information.
     */
    public static class PkgInfo
    {
        private String pv;
        private String vc;
        private String os;
        private String ov;

        public PkgInfo(String pv, String vc, String os, String ov)
        {
            // The four strings are set only here. PkgInfo has no setters, so its values stay fixed
            // after construction.
            this.pv = pv;
            this.vc = vc;
            this.os = os;
            this.ov = ov;
        }

        /**
         * This method is used to get the OS.
         * @return OS
         */
        public String getOs()
        {
            return os;
        }

        /**
         * This method is used to get the OS version.
         * @return OV version
         */
        public String getOv()
        {
            return ov;
        }

        /**
         * This method is used to get the pv value.
         * @return pv value
         */
        public String getPv()
        {
            return pv;
        }

        /**
         * This method is used to get the VC version.
         * @return VC version
         */
        public String getVc()
        {
            return vc;
        }
    }

    /**
     * This class is used to get the application information.
     */
    public static class AppInfo
    {
        private String mAppid;
        private ArrayList<ServiceInfo> mServiceInfoList;
        private ArrayList<String> mResourceList;
        private PkgInfo mPackageInfo;

        public AppInfo(String appid, ArrayList<ServiceInfo> serviceInfoList, ArrayList<String> resourceList,
                       PkgInfo packageInfo)
        {
            // All three list and package references are stored, not copied. The setters below do
            // the same, so an AppInfo shares its lists with whoever passed them.
            this.mAppid = appid;
            this.mServiceInfoList = serviceInfoList;
            this.mResourceList = resourceList;
            this.mPackageInfo = packageInfo;
        }

        /**
         * This method is used to get the application id.
         */
        public String getAppid()
        {
            return mAppid;
        }

        /**
         * This method is used to get the package information.
         */
        public PkgInfo getPackageInfo()
        {
            return mPackageInfo;
        }

        /**
         * This method is used to get the resource id list.
         */
        public ArrayList<String> getResourceList()
        {
            // Returns the live list; null if none was given.
            return mResourceList;
        }

        /**
         * This method is used to get the service information.
         */
        public ArrayList<ServiceInfo> getServiceInfoList()
        {
            return mServiceInfoList;
        }

        /**
         * This method is used to set the application id.
         */
        public void setAppid(String appid)
        {
            this.mAppid = appid;
        }

        /**
         * This method is used to set the package information.
         */
        public void setPackageInfo(PkgInfo packageInfo)
        {
            this.mPackageInfo = packageInfo;
        }

        /**
         * This method is used to set the resource id list.
         */
        public void setResourceList(ArrayList<String> resourceList)
        {
            this.mResourceList = resourceList;
        }

        /**
         * This method is used to set the service information.
         */
        public void setServiceInfoList(ArrayList<ServiceInfo> serviceInfoList)
        {
            this.mServiceInfoList = serviceInfoList;
        }
    }

    /**
     * This class is used to get the service information.
     */
    public static class ServiceInfo
    {
        private int mServiceId;
        private int mStatus;

        public ServiceInfo(int serviceId, int status)
        {
            // A service is an id plus a status int. Both are stored as given and can be replaced
            // through the setters.
            this.mServiceId = serviceId;
            this.mStatus = status;
        }

        /**
         * This method is used to get service id.
         */
        public int getServiceId()
        {
            return mServiceId;
        }

        /**
         * This method is used to get status of service.
         */
        public int getStatus()
        {
            return mStatus;
        }

        /**
         * This method is used to set the service id.
         */
        public void setServiceId(int serviceId)
        {
            this.mServiceId = serviceId;
        }

        /**
         * This method is used to set the status of service.
         */
        public void setStatus(int status)
        {
            this.mStatus = status;
        }
    }
}
