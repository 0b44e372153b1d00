/*
 * Holds process-wide SDK state in static fields: the application context, the EnhancedFeatures
 * instance, a main-thread Handler, app credentials and one cached SsfClient per SIM id. The
 * constructor must run before the static accessors, because getContext, post and getSsfClient read
 * fields that it fills in. Construction loads preferences, CSC values, feature flags and utility
 * classes, then copies the app id, cid and secret for later clients. getSsfClient builds a client
 * the first time a SIM id is seen and returns the cached one afterwards. removeAllSsfClient
 * empties the cache so that the next call rebuilds.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ServerUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.FileUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.account.io.PackageInfo;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class CommonApplication {
    private static final String TAG = "CommonApplication";
    private static Context sApplicationContext = null;
    private static EnhancedFeatures mEnhancedFeatures = null;
    private static Handler sHandler = null;

    private static String appId;
    private static String appSecret;
    private static String cid;
    private static final HashMap<String, SsfClient> clients = new HashMap<String, SsfClient>();

    /**
     * The context is assigned before init() because makeFeature reads it back through getContext
     * to log the version code. The credentials are copied only after init(), so init must not
     * depend on them.
     */
    public CommonApplication(EnhancedFeatures enhancedFeatures) {
        mEnhancedFeatures = enhancedFeatures;
        sApplicationContext = enhancedFeatures.getContext();
        init();
        sHandler = new Handler(sApplicationContext.getMainLooper());

        appId = enhancedFeatures.getAppId();
        cid = enhancedFeatures.getCid();
        appSecret = enhancedFeatures.getAppSecret();

        CommonFeature.init(sApplicationContext);
    }

    public static Context getContext() {
        return sApplicationContext;
    }

    public static EnhancedFeatures getEnhancedFeaturesInstance() {
        return mEnhancedFeatures;
    }

    /**
     * Returns null until the constructor has set appId. The test package reports the version name
     * "0" in place of its real one; every other field is built the same way in both branches.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo packageinfo = null;
        if (appId == null) {
            SDKLog.d("App id was null", TAG);
            return null;
        }

        if ("com.samsung.android.sdk.enhancedfeatures.test".equals(getContext().getPackageName())) {
            packageinfo = new PackageInfo(
                appId,
                "0",
                Integer.toString(PackageUtils.getAppVersionCode()),
                "Android",
                Integer.toString(Build.VERSION.SDK_INT));
        } else {
            packageinfo = new PackageInfo(
                appId,
                PackageUtils.getAppVersionName(),
                Integer.toString(PackageUtils.getAppVersionCode()),
                "Android",
                Integer.toString(Build.VERSION.SDK_INT));
        }
        return packageinfo;
    }

    /**
     * A null or empty simID falls back to the current IMSI, which also serves as the cache key.
     * The sales code falls back to "aaa", and the model number to Build.MODEL, when the CSC values
     * are empty. Tokens and server URLs are loaded only if an access token is stored for that SIM.
     * A client cached before sign-in keeps lacking them until removeAllSsfClient clears the cache.
     */
    public static SsfClient getSsfClient(String simID) {
        if (TextUtils.isEmpty(simID)) {
            simID = SimUtil.getIMSI();
        }
        SsfClient client = clients.get(simID);
        if (client == null) {
            Log.i(TAG, "ssf client was null");
            client = new SsfClient(appId, appSecret);
            client.setCid(cid);
            client.setDeviceInfo(CommonPref.getDeviceId(), ServerUtil.getUniqueDeviceId(), simID);
            client.setUserAgent(getUserAgent());
            client.setServer(ServerInterface.getDPServer());
            client.setSAServer(ServerInterface.getSAServer());
            client.setCountryCode(DeviceUtils.getCountryCode());
            if (TextUtils.isEmpty(CscUtil.getCSC())) {
                client.setSalesCode("aaa");
            } else {
                client.setSalesCode(CscUtil.getCSC());
            }
            if (TextUtils.isEmpty(CscUtil.getProductCode())) {
                client.setModelNumber(Build.MODEL);
            } else {
                client.setModelNumber(CscUtil.getProductCode());
            }
            if (!TextUtils.isEmpty(AccountDBMgr.getAccessToken(simID))) {
                Log.d(TAG, "it is authenticated");
                initValues(getContext(), client, simID);
            }
            clients.put(simID, client);
            Log.i(TAG, "SSF initialization is done.");
        }

        return client;
    }

    /**
     * Builds a string such as model;radio;package=versionName;android sdk=21,sw=5.0;EFSDK/1.3.14;
     * with those parts separated by semicolons. versionName stays null, and prints as "null", if
     * the lookup fails or no PackageManager is returned.
     */
    private static String getUserAgent() {
        String versionName = null;
        Context context = getContext();
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                versionName =
                    pm.getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(Build.MODEL).append(";");
        sb.append(Build.getRadioVersion()).append(";");
        sb.append(context.getPackageName()).append("=").append(versionName).append(";");
        sb.append("android sdk=").append(Build.VERSION.SDK_INT).append(",");
        sb.append("sw=").append(Build.VERSION.RELEASE).append(";");
        sb.append("EFSDK").append("/").append("1.3.14").append(";");
        return sb.toString();
    }

    /**
     * Preferences and CSC values are loaded before makeFeature runs. Any result from the Play
     * services check other than success turns GCM support off.
     */
    private void init() {
        CommonPref.init(sApplicationContext);
        CscUtil.setCSCs(sApplicationContext);
        CommonFeature.makeFeature();
        // 0 means Google Play services are available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(sApplicationContext) != 0) {
            CommonFeature.SUPPORT_GCM = false;
        }
        DeviceUtils.init(sApplicationContext);
        FileUtils.init(sApplicationContext);
        NumberUtils.init(sApplicationContext);
        PackageUtils.init(sApplicationContext);
    }

    private static void initValues(Context context, SsfClient client, String simID) {
        boolean isAnonymous = CommonPref.getBoolean("is_anonymous", false);
        client.setConfigureInfo(
            AccountDBMgr.getDuid(simID),
            AccountDBMgr.getAccessToken(simID),
            AccountDBMgr.getRefreshToken(simID));

        client.setApiServerUrl(EasySignUpInterface.getUrl(context, "orca"));

        client.setFileServerUrl(isAnonymous ? "http://localhost/" : EasySignUpInterface
            .getUrl(context, "ors"));

        client.setQuotaServerUrl(isAnonymous ? "http://localhost/" : EasySignUpInterface
            .getUrl(context, "quota"));

        String url = EasySignUpInterface.getUrl(context, "msgproxy-primary");
        if (isAnonymous) {
            client.setPrimaryMessageProxy("http://localhost/");
        } else {
            if (!TextUtils.isEmpty(url)) {
                client
                    .setPrimaryMessageProxy(url.substring("tcp://".length()));
            }
            url = EasySignUpInterface.getUrl(context, "msgproxy-secondary");
            if (!TextUtils.isEmpty(url)) {
                client.setSecondaryMessageProxy(url.substring("tcp://"
                    .length()));
            }
        }
    }

    /**
     * Runs the task on the main looper, and works only after the constructor has created the
     * handler.
     */
    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void removeAllSsfClient() {
        clients.clear();
    }
}
