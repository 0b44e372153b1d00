package com.samsung.android.sdk.enhancedfeatures;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.EasySignUp;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.RecentPushList;
import com.samsung.android.sdk.enhancedfeatures.internal.common.transaction.SppAckJob;
import com.samsung.android.sdk.enhancedfeatures.internal.common.transaction.SppAckService;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.Dimensions;
import com.samsung.android.sdk.ssf.common.CommonServerInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * EnhancedFeatures SDK's entry class. <br> Application need to instantiate this class at 1st place
 * by using this class' getInstance(). <br> getInstance() returns the EnhancedFeatures object, and
 * other EnhancedFeatures SDK classes hold this object for be used.
 */
public class EnhancedFeatures {

    private static final String TAG = EnhancedFeatures.class.getSimpleName();

    public static final int ENHANCED_PROFILE_API_VER1 = 1;
    public static final int ENHANCED_PROFILE_API_VER2 = 2;
    private static EnhancedFeatures sInstance;
    /**
     * This map is static, so registered features are shared across every EnhancedFeatures object
     * and outlive a rebuilt singleton. It is written and iterated without locking.
     */
    private static HashMap<Integer, EnhancedFeatureInterface> mEnhancedFeatureMap = new HashMap<>();

    private Context mContext;
    private String mAppId;
    private String mAppSecret;
    private String mCid;
    private String mSppId;
    private String mGcmId;
    private boolean mIsAnonymous;
    private boolean mIsMessageSupport;
    private boolean mIsProfileSync;
    private int mServiceId;

    private EnhancedFeatures(Context context, String appId, String appSecret, boolean isAnonymous,
            int serviceId, String cid, String sppId, String gcmId, boolean isProfileSync,
            boolean isMessageSupport) {
        mAppId = appId;
        mAppSecret = appSecret;
        mIsAnonymous = isAnonymous;
        mServiceId = serviceId;
        mContext = context;
        mCid = cid;
        mSppId = sppId;
        mGcmId = gcmId;
        mIsProfileSync = isProfileSync;
        mIsMessageSupport = isMessageSupport;

        // All fields are assigned before this is handed to CommonApplication, so anything it reads
        // from this object is already set.
        new CommonApplication(this);
        EasySignUp.init(context);
    }

    private EnhancedFeatureInterface getEnhancedFeature(int serviceId) {

        EnhancedFeatureInterface ehancedFeatureClass = null;

        if (mEnhancedFeatureMap.containsKey(serviceId)) {

            ehancedFeatureClass = mEnhancedFeatureMap.get(serviceId);
            SDKLog.i("getEnhancedFeature : " + serviceId + " class : " + ehancedFeatureClass,
                    TAG);
        } else if ((CommonPref.getInt("em_feature_class", 0) & 1 << serviceId) != 0) {

            restoreEnhancedClasses(mContext);
            // The map is read again after restoring, so a value is returned only if loading put an
            // entry under this code. Otherwise the result is still null.
            ehancedFeatureClass = mEnhancedFeatureMap.get(serviceId);
            SDKLog.i("getEnhancedFeature : restore" + serviceId + " class : " + ehancedFeatureClass
                    , TAG);
        } else {
            SDKLog.i("can not get the server : " + serviceId, TAG);
        }
        return ehancedFeatureClass;
    }

    /**
     * To get {@link EnhancedFeatures} object <br> Application should call this method before using
     * {@link EnhancedFeatures} object. <br> Application should set valid Context parameter.
     *
     * @param context valid Context of Application
     * @return {@link EnhancedFeatures} object, or null if the phone state permission is missing or
     * the mandatory parameters are not set properly
     * @throws IllegalArgumentException if context is null
     */
    synchronized public static EnhancedFeatures getInstance(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // The permission check runs on every call, even once the singleton exists. Losing the
        // permission later makes this return null despite a built instance.
        if (!hasPhoneStatePermission(context)) {
            SDKLog.e("Phone state permission  not available.", TAG);

            return null;
        }

        // If build() returned null, sInstance stays null and the next call tries to build again
        // from stored preferences.
        if (sInstance == null) {
            Builder builder = new Builder(context.getApplicationContext());
            sInstance = builder.build();
        }
        return sInstance;
    }

    private static boolean hasPhoneStatePermission(Context context) {
        boolean ret = true;
        // Below API 23 permissions are granted at install time, so the check always passes there.
        // From 23 on, either of the two phone state permissions is enough.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionUtils.checkPermission(context,
                    new String[]{"android.permission.READ_PHONE_STATE"}) &&
                    !PermissionUtils.checkPermission(context,
                            new String[]{"android.permission.READ_PRIVILEGED_PHONE_STATE"})) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * To check whether the stored SDK AppID is the core apps agent's one <br>
     *
     * @return <code>true</code> if the stored appId is the core apps agent's appId
     */
    public static boolean isCoreAppsAgent(Context context) {
        String appId = CommonPref.getString("app_id", null);
        // TextUtils.equals treats null safely, so no stored app id simply gives false.
        return TextUtils.equals(appId, "YOUR_CORE_APPS_APP_ID");
    }

    /**
     * To get whether <i>isAnonymous</i> field was set by client
     *
     * @return <code>true</code> if Anonymous True
     */
    public boolean isAnonymous() {
        return mIsAnonymous;
    }

    /**
     * To get a context
     *
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * To get a service ID
     *
     * @return serviceID
     */
    public int getServiceId() {
        return mServiceId;
    }

    /**
     * To get a App ID
     *
     * @return A Application ID
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * To get a App secret
     *
     * @return A Application side key
     */
    public String getAppSecret() {
        return mAppSecret;
    }

    /**
     * To get a Client ID in which identifies the client uniquely.
     *
     * @return cid
     */
    public String getCid() {
        return mCid;
    }

    /**
     * To get a SPP ID in which identifies the push
     *
     * @return sppId
     */
    public String getSppId() {
        return mSppId;
    }

    /**
     * To get a GCM ID in which identifies the push
     *
     * @return gcmId
     */
    public String getGcmId() {
        return mGcmId;
    }

    /**
     * To get <i>isProfileSync</i> field
     *
     * @return <code>true</code> if profile Sync is enabled
     */
    public boolean getIsProfileSync() {
        return mIsProfileSync;
    }

    /**
     * To get <i>isMessageSupport</i> field
     *
     * @return <code>true</code> if message support is enabled
     */
    public boolean getIsMessageSupport() {
        return mIsMessageSupport;
    }

    /**
     * This method should be called when the GCM or SPP deregistration is executed.
     */
    public void notifyDeregister() {
        SDKLog.i("notifyDeregister", TAG);
        // Features are restored first, so every module whose bit is stored has a chance to load
        // before the callbacks go out. Only features present in the map are notified.
        restoreEnhancedClasses(mContext);
        for (Map.Entry<Integer, EnhancedFeatureInterface> entry : mEnhancedFeatureMap.entrySet()) {
            entry.getValue().onDeregister();
        }
    }

    /**
     * This method should be called when the GCM or SPP registration is executed.
     */
    public void notifyRegister() {

        SDKLog.i("notifyRegister", TAG);
        // Features are restored before the fan-out, as in notifyDeregister, so registration
        // reaches modules that were not loaded yet.
        restoreEnhancedClasses(mContext);
        for (Map.Entry<Integer, EnhancedFeatureInterface> entry : mEnhancedFeatureMap.entrySet()) {

            entry.getValue().onRegister();
        }
    }

    /**
     * This API is convenience method for application to delegate SPP/GCM push receive event which
     * the application received. <br> This method receives intent and process based on the service
     * in its session info
     *
     * @param context Application's context
     * @param intent Received data from GCM/SPP
     * @param pushType Push source type
     */
    public void processReceivedPush(Context context, Intent intent, int pushType) {

        SDKLog.i("processReceivedPush : " + pushType, TAG);

        // send ack for SPP pushes
        if (pushType == 0) {
            String notificationId = intent.getStringExtra("notificationId");

            // The ack is sent before the duplicate check, so a repeated SPP push is still
            // acknowledged even though it is not delivered again.
            if (intent.getBooleanExtra("ack", false)) {
                SDKLog.i("send ack for SPP", TAG);

                // From Android O on, starting a background service is restricted, so the ack goes
                // through a job instead of startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    SppAckJob.startJobService(context, notificationId);
                } else {
                    Intent serviceintent = new Intent(context, SppAckService.class);
                    serviceintent.putExtra("notificationId", notificationId);
                    context.startService(serviceintent);
                }
            }
        }
        // skip pushes that were already handled
        if (RecentPushList.isDuplicated(intent))
            return;

        String sessionInfo = intent.getStringExtra("sessionInfo");
        if (sessionInfo == null) {
            return;
        }

        // Integer.valueOf throws NumberFormatException for a non-numeric sessionInfo, and this
        // method does not catch it.
        int sessionInfoInt = Integer.valueOf(sessionInfo);

        // the service code is the part above 100000, or the value itself when it is smaller
        int service = sessionInfoInt / 100000;
        // For example, 600045 / 100000 gives service 6. A value below 100000 such as 45 gives 0,
        // so the service becomes 45 % 100000 = 45. A negative value also falls back to the
        // remainder, which stays negative.
        if (service <= 0) {
            service = sessionInfoInt % 100000;
        }

        SDKLog.i("sessionInfoInt : " + sessionInfo +
                "server : " + service, TAG);

        EnhancedFeatureInterface enhancedFeatureClass = null;

        //it will have only supported service in the map

        try {
            enhancedFeatureClass = getEnhancedFeature(service);
        } catch (NullPointerException ex) {
            SDKLog.i("serviceID is not available id is : " + sessionInfo +
                    "server : " + service, TAG);
            for (int key : mEnhancedFeatureMap.keySet()) {
                SDKLog.i("mEnhancedFeatureMap server is : " + key, TAG);
            }

            ex.printStackTrace();
        }

        // Pushes for a service with no loaded feature are dropped silently.
        if (enhancedFeatureClass != null) {
            enhancedFeatureClass.onPushReceive(context, intent, pushType);
        }
    }

    public void registerFeature(int server_code, EnhancedFeatureInterface service) {
        // HashMap.put replaces any feature already registered under the same code, so the last
        // registration for a code wins.
        mEnhancedFeatureMap.put(server_code, service);
        SDKLog.i("registerFeature : " + server_code + service, TAG);
    }

    private void loadEnhancedProfile(Context mContext, String className) {

        ClassLoader classLoader = mContext.getClassLoader();
        int profileApiVerison =
                CommonPref.getInt("em_profile_api_version", ENHANCED_PROFILE_API_VER1);

        try {
            Class<?> c = classLoader.loadClass(className);
            Method getInstanceMethod = null;
            try {
                getInstanceMethod =
                        c.getMethod("getInstance", EnhancedFeatures.class,
                                int.class);
            } catch (NoSuchMethodException e) {
                // A missing class or method is logged and skipped, so that module simply stays out
                // of the map. The closing info log below is written either way.
                SDKLog.e("loadEnhancedProfile : " + className + ", can not find method getInstance",
                        TAG);
                e.printStackTrace();
            }

            if (getInstanceMethod != null) {
                try {
                    // The singleton field is passed, not this. It is assigned only after the
                    // constructor returns in build(), so loading must not run from inside the
                    // constructor or null is passed.
                    getInstanceMethod
                            .invoke(c, EnhancedFeatures.sInstance, profileApiVerison);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e("loadEnhancedProfile : " + className +
                            ", can not execute getInstance", TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedProfile : " + className + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedProfile : " + className, TAG);
    }

    private void loadEnhancedGroup(Context mContext, String className) {

        ClassLoader classLoader = mContext.getClassLoader();
        // Both values are null unless the two-argument addEnhancedGroup stored them, possibly on
        // an earlier run.
        String customSignature =
                CommonPref.getString("em_group_custom_id", null);
        String optionalID = CommonPref.getString(
                "em_group_optional_id", null);
        try {
            Class<?> c = classLoader.loadClass(className);
            Method getInstanceMethod = null;
            try {
                getInstanceMethod =
                        c.getMethod("getInstance", EnhancedFeatures.class,
                                String.class, String.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedGroup : " + className + ", can not find method getInstance",
                        TAG);
                e.printStackTrace();
            }

            if (getInstanceMethod != null) {
                try {
                    getInstanceMethod
                            .invoke(c, EnhancedFeatures.sInstance, customSignature, optionalID);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog
                            .e("loadEnhancedGroup : " + className +
                                            ", can not execute getInstance",
                                    TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedGroup : " + className + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedGroup : " + className, TAG);
    }

    private void loadEnhancedChat(Context mContext, String className) {

        ClassLoader classLoader = mContext.getClassLoader();
        try {
            Class<?> c = classLoader.loadClass(className);
            Method getInstanceMethod = null;
            try {
                getInstanceMethod =
                        c.getMethod("getInstance", EnhancedFeatures.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedClass : " + className + ", can not find method getInstance",
                        TAG);
                e.printStackTrace();
            }

            if (getInstanceMethod != null) {
                try {
                    getInstanceMethod
                            .invoke(c, EnhancedFeatures.sInstance);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e(
                            "loadEnhancedClass : " + className + ", can not execute getInstance",
                            TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedClass : " + className + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedClass : " + className, TAG);
    }

    private void loadEnhancedClass(Context mContext, String className) {

        ClassLoader classLoader = mContext.getClassLoader();
        try {
            Class<?> c = classLoader.loadClass(className);
            Method getInstanceMethod = null;
            try {
                getInstanceMethod =
                        c.getMethod("getInstance", EnhancedFeatures.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedClass : " + className + ", can not find method getInstance",
                        TAG);
                e.printStackTrace();
            }

            if (getInstanceMethod != null) {
                try {
                    getInstanceMethod
                            .invoke(c, EnhancedFeatures.sInstance);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e(
                            "loadEnhancedClass : " + className + ", can not execute getInstance",
                            TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedClass : " + className + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedClass : " + className, TAG);
    }

    private void loadEnhancedShop(Context mContext, String className) {

        ClassLoader classLoader = mContext.getClassLoader();
        String serviceName = CommonPref.getString(
                "em_shop_servicename", null);
        // Each dimension falls back to its CommonServerInterface default when the two-argument
        // addEnhancedShop never stored one.
        Dimensions dimensions = new Dimensions(CommonPref.getInt("em_shop_dimen_1",
                CommonServerInterface.CONTENT_WIDTH_VALUE), CommonPref.getInt(
                "em_shop_dimen_2", CommonServerInterface.CONTENT_HEIGHT_VALUE), CommonPref.getInt(
                "em_shop_dimen_3", CommonServerInterface.PANEL_WIDTH_VALUE), CommonPref.getInt(
                "em_shop_dimen_4", CommonServerInterface.PANEL_HEIGHT_VALUE), CommonPref.getInt(
                "em_shop_dimen_5", CommonServerInterface.THUMBNAIL_WIDTH_VALUE), CommonPref.getInt(
                "em_shop_dimen_6", CommonServerInterface.THUMBNAIL_HEIGHT_VALUE), CommonPref.getInt(
                "em_shop_dimen_7", CommonServerInterface.PREVIEW_WIDTH_VALUE), CommonPref.getInt(
                "em_shop_dimen_8", CommonServerInterface.PREVIEW_HEIGHT_VALUE));
        try {
            Class<?> c = classLoader.loadClass(className);
            Method getInstanceMethod = null;
            try {
                getInstanceMethod =
                        c.getMethod("getInstance", EnhancedFeatures.class,
                                String.class, Dimensions.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedShop : " + className + ", can not find method getInstance",
                        TAG);
                e.printStackTrace();
            }

            if (getInstanceMethod != null) {
                try {
                    getInstanceMethod
                            .invoke(c, EnhancedFeatures.sInstance, serviceName, dimensions);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e("loadEnhancedShop : " + className +
                            ", can not execute getInstance", TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedShop : " + className + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedShop : " + className, TAG);
    }

    private void restoreEnhancedClasses(Context mContext) {
        // Each set bit loads one module by class name through the app's class loader. Bits with no
        // branch here load nothing.
        int usingEnhancedClass = CommonPref.getInt("em_feature_class", 0);
        SDKLog.i("build usingClass : " + usingEnhancedClass, TAG);
        if ((usingEnhancedClass & 1) != 0) {
            loadEnhancedProfile(mContext,
                    "com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile");
        }

        if ((usingEnhancedClass & 0x40) != 0) {
            loadEnhancedChat(mContext,
                    "com.samsung.android.sdk.enhancedfeatures.chat.apis.EnhancedChat");
        }

        if ((usingEnhancedClass & 4) != 0) {
            loadEnhancedClass(mContext,
                    "com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShare");
        }

        if ((usingEnhancedClass & 8) != 0) {
            loadEnhancedShop(mContext,
                    "com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShop");
        }

        if ((usingEnhancedClass & 0x80) != 0) {
            loadEnhancedGroup(mContext,
                    "com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup");
        }

        if ((usingEnhancedClass & 0x800) != 0) {
            loadEnhancedClass(mContext,
                    "com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial");
        }
    }

    public static class Builder {
        private static final String TAG = Builder.class.getSimpleName();

        String mAppId;
        String mAppSecret;
        String mCid;
        String mSppId;
        String mGcmId;
        boolean mIsAnonymous;
        boolean mIsMessageSupport;
        boolean mIsProfileSync;
        int mServiceId;
        Context mContext;
        /**
         * Module bits gathered by the add* module methods. They are not saved until
         * enableEnhancedModule() is called.
         */
        int mUsingClass = 0;

        /**
         * @param context context
         */
        public Builder(Context context) {
            mContext = context.getApplicationContext();
            // CommonPref is initialised here, so a Builder must exist before any CommonPref read
            // or write. getInstance() guarantees this by creating one on first use.
            CommonPref.init(mContext);
        }

        /**
         * To set the flag of Anonymous
         *
         * @param isAnonymous If this flag is True, the application doesn't need to set cID, SPP ID
         * and GCM ID.
         * @return A editor for Builder
         */
        public Builder addAnonymous(boolean isAnonymous) {
            mIsAnonymous = isAnonymous;
            CommonPref.putBoolean("is_anonymous", isAnonymous);
            // Changing the anonymous flag also clears the stored crypto seed password.
            AESCryptoV02.clearCryptoSeedPassword();
            return this;
        }

        /**
         * To set Application ID
         *
         * @param appId appId
         * @return A editor for Builder
         */
        public Builder addAppId(String appId) {
            mAppId = appId;
            CommonPref.putString("app_id", appId);
            return this;
        }

        /**
         * To set Application Secret key. This is mandatory value
         *
         * @param appSecret appSecret
         * @return A editor for Builder
         */
        public Builder addAppSecret(String appSecret) {
            mAppSecret = appSecret;
            CommonPref.putString("app_secret", appSecret);
            return this;
        }

        /**
         * To set Client ID. This is mandatory value unless anonymous
         *
         * @param cid cid
         * @return A editor for Builder
         */
        public Builder addCid(String cid) {
            mCid = cid;
            CommonPref.putString("cid", cid);
            return this;
        }

        /**
         * To set {@link com.samsung.android.sdk.enhancedfeatures.chat.apis.EnhancedChat}
         *
         * @return A editor for Builder
         */
        public Builder addEnhancedChat() {
            mUsingClass |= 0x40;
            return this;
        }

        /**
         * To set {@link com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup}
         *
         * @param mGroupCustomSignature group's custom signature
         * @param mGroupOptionalID The optional ID of the group
         * @return A editor for Builder
         */
        public Builder addEnhancedGroup(String mGroupCustomSignature, String mGroupOptionalID) {
            // These values are read back only when the group module loads, not at build().
            CommonPref.putString("em_group_custom_id", mGroupCustomSignature);
            CommonPref.putString("em_group_optional_id", mGroupOptionalID);
            mUsingClass |= 0x80;
            return this;
        }

        /**
         * To set {@link com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup}
         *
         * @return A editor for Builder
         */
        public Builder addEnhancedGroup() {
            mUsingClass |= 0x80;
            return this;
        }

        /**
         * To set {@link com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile}
         *
         * @return A editor for Builder
         */
        public Builder addEnhancedProfile(int profileApiVersion) {
            CommonPref.putInt("em_profile_api_version", profileApiVersion);
            mUsingClass |= 1;
            return this;
        }

        /**
         * To set {@link com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShare}
         *
         * @return A editor for Builder
         */
        public Builder addEnhancedShare() {
            mUsingClass |= 4;
            return this;
        }

        /**
         * To set {@link com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShop}.
         *
         * @param appId service name of the shop
         * @return A editor for Builder
         */
        public Builder addEnhancedShop(String appId) {
            // Only the service name is stored here, so the shop dimensions keep any earlier stored
            // values or fall back to defaults.
            CommonPref.putString("em_shop_servicename", appId);
            mUsingClass |= 8;
            return this;
        }

        /**
         * To set {@link com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShop}.
         *
         * @param appId service name of the shop
         * @param configuration dimensions of the shop items
         * @return A editor for Builder
         */
        public Builder addEnhancedShop(String appId, Dimensions configuration) {

            CommonPref.putString("em_shop_servicename", appId);
            // Each dimension goes to its own numbered key, and loadEnhancedShop reads them back in
            // the same order. Renumbering one side without the other swaps dimensions.
            CommonPref.putInt("em_shop_dimen_1", configuration.contentWidth);
            CommonPref.putInt("em_shop_dimen_2", configuration.contentHeight);
            CommonPref.putInt("em_shop_dimen_3", configuration.panelWidth);
            CommonPref.putInt("em_shop_dimen_4", configuration.panelHeight);
            CommonPref.putInt("em_shop_dimen_5", configuration.thumbnailWidth);
            CommonPref.putInt("em_shop_dimen_6", configuration.thumbnailHeight);
            CommonPref.putInt("em_shop_dimen_7", configuration.previewWidth);
            CommonPref.putInt("em_shop_dimen_8", configuration.previewHeight);

            mUsingClass |= 8;

            return this;
        }

        /**
         * To set the EnhancedSocial option
         *
         * @return A editor for Builder
         */
        public Builder addEnhancedSocial() {
            mUsingClass |= 0x800;
            return this;
        }

        /**
         * To set GCM ID {@link EnhancedFeatures}. This is mandatory value unless anonymous
         *
         * @param gcmId gcmId
         * @return A editor for Builder
         */
        public Builder addGcmId(String gcmId) {
            mGcmId = gcmId;
            CommonPref.putString("gcm_id", gcmId);
            return this;
        }

        /**
         * To set the flag of message support
         *
         * @param isMessageSupport message support flag
         * @return A editor for Builder
         */
        public Builder addMessageSupport(boolean isMessageSupport) {
            mIsMessageSupport = isMessageSupport;
            CommonPref.putBoolean("is_message_support", isMessageSupport);
            return this;
        }

        /**
         * To set the flag of Profile Sync
         *
         * @param isProfileSync profile sync flag
         * @return A editor for Builder
         */
        public Builder addProfileSync(boolean isProfileSync) {
            mIsProfileSync = isProfileSync;
            CommonPref.putBoolean("profile_sync", isProfileSync);
            return this;
        }

        /**
         * To set SPP ID. This is mandatory value unless anonymous
         *
         * @param sppId sppId
         * @return A editor for Builder
         */
        public Builder addSppId(String sppId) {
            mSppId = sppId;
            CommonPref.putString("spp_id", sppId);
            return this;
        }

        /**
         * To build EnhancedFeature object.
         *
         * @return {@link EnhancedFeatures} object instance
         */
        public EnhancedFeatures build() {

            // All values are re-read from CommonPref rather than taken from the setters, so
            // build() also works with no setters by using what an earlier run stored. A value set
            // once stays in effect until it is overwritten.
            mAppId = CommonPref.getString("app_id", null);
            mAppSecret = CommonPref.getString("app_secret", null);
            mCid = CommonPref.getString("cid", null);
            mSppId = CommonPref.getString("spp_id", null);
            mGcmId = CommonPref.getString("gcm_id", null);
            mIsProfileSync = CommonPref.getBoolean("profile_sync", false);
            mIsMessageSupport = CommonPref.getBoolean("is_message_support", false);
            mIsAnonymous = CommonPref.getBoolean("is_anonymous", false);

            // appId and appSecret are always required. cid, sppId and gcmId are required only when
            // not anonymous. Any missing value makes build() return null without touching
            // sInstance.
            if (mAppId != null && mAppSecret != null) {
                //If not anonymous, cID, sppID and gcmID should be defined.
                if ((!mIsAnonymous) && (mCid == null || mSppId == null || mGcmId == null)) {

                    SDKLog.e("Some of mandatory parameters are invalid. cId = " + mCid +
                            ", sppId = " + mSppId + ", gcmId = " + mGcmId, TAG);
                    return null;
                }
            } else {
                SDKLog.e("Some of mandatory parameters are invalid. AppId = " + mAppId +
                        ", AppSecret = " + (mAppSecret == null ? "null" : "***"), TAG);
                return null;
            }

                // Get service ID.
            mServiceId = PackageUtils.getServiceId(mContext);

            try {
                // Each successful build() replaces the shared singleton, even if getInstance()
                // already returned an earlier one.
                sInstance = new EnhancedFeatures(mContext, mAppId, mAppSecret, mIsAnonymous,
                        mServiceId, mCid, mSppId, mGcmId, mIsProfileSync, mIsMessageSupport);
            } catch (SecurityException e) {
                SDKLog.e("Security  exception: " + e.getMessage(), TAG);
                return null;
            }
            return sInstance;
        }

        /**
         * If enable the other enhanced class such as EnhancedProfile, etc. Application should call
         * this API for the proper class working.
         */
        public Builder enableEnhancedModule() {
            // Only this call persists the module mask. The add* module methods change it only in
            // memory. It overwrites the whole stored mask, so modules not added on this Builder
            // are dropped from it.
            CommonPref.putInt("em_feature_class", mUsingClass);
            return this;
        }
    }
}
