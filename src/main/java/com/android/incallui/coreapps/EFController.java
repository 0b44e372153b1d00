/*
 * Builds and caches one shared set of Enhanced Features SDK handles (features, account, share,
 * shop) and routes registration, deregistration, capability lookup, file downloads and
 * phone-number parsing through them. getEnhancedFeatures is the root: the account, share, shop and
 * profile handles are all obtained from its result, and a handle is rebuilt on a later call only
 * while its cached field is still null. Registration starts only after a runtime permission grant.
 * Register and deregister results go to CoreAppsManager, and a successful outcome is also written
 * to a system setting. updateGeoDescriptionAsync parses an incoming number on a background thread
 * and writes its country code and national number into the contact cache entry for that call.
 */
package com.android.incallui.coreapps;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.contacts.common.GeoUtil;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.coreapps.eftools.PermissionInterface;
import com.android.incallui.coreapps.eftools.PermissionUtils;
import com.android.incallui.coreapps.eftools.Sample2FAPushListener;
import com.android.incallui.coreapps.eftools.SampleSharePushListener;
import com.android.incallui.coreapps.eftools.ShareDBhelper;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.SystemServiceUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetProfileAndCapabilityListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShare;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShop;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/*
 * Access point to the Enhanced Features SDK (account, profile, share and shop).
 */
public class EFController {

    private static final String LOG_TAG = "Agifflow-EFController";

    /**
     * Settings.System key that holds one of the AGIF_SERVICE_* values; setAgifEnableState and
     * getAgifEnableState are the only readers and writers here.
     */
    private static final String SYSTEM_SETTING_AGIF_ENABLE_STATE = "system_setting_agif_enable_state";

    /**
     * General service states; SERVICE_SESSION_NOT_CONNECTED (-3) lies outside the -1..1 range used
     * by the other three.
     */
    public static final int SERVICE_NOT_DECIDED = -1;
    public static final int SERVICE_OFF = 0;
    public static final int SERVICE_ON = 1;
    public static final int SERVICE_SESSION_NOT_CONNECTED = -3;


    /**
     * Values stored under SYSTEM_SETTING_AGIF_ENABLE_STATE: ON is written after a successful
     * register, OFF after a successful deregister, and OFF is also returned when nothing has been
     * stored.
     */
    public static final int AGIF_SERVICE_NOT_DECIDED = -1;
    public static final int AGIF_SERVICE_OFF = 0;
    public static final int AGIF_SERVICE_ON = 1;
    public static final int AGIF_SERVICE_NEED_DEREGISTER = -2;

    /**
     * Process-wide handles filled lazily by the getters below with no locking; a field left null
     * after a failed attempt causes the next getter call to try again.
     */
    private static EnhancedFeatures mEnhancedFeatures;
    private static EnhancedAccount mEnhancedAccount;
    private static EnhancedShare mEnhancedShare;
    private static EnhancedShop mEnhancedShop;

    /**
     * Values read only when the features object is first built, so changing them after
     * getEnhancedFeatures has succeeded has no effect on the cached instance.
     */
    public static String APP_ID = "YOUR_APP_ID";  // app id assigned by Service provider
    public static String APP_SECRET = "YOUR_APP_SECRET";   // app secret assigned by Service provider
    public static String GCM_ID = "YOUR_GCM_SENDER_ID";   // Google Cloud Messaging Sender Id
    public static String SPP_ID = "YOUR_SPP_ID";   // Samsung Push Sender Id
    public static String CID = "YOUR_APP_ID";

    /**
     * The service name selects the shop instance in getEnhancedShop(); the content type and file
     * type are the defaults that downloadFile sends.
     */
    public static String SHOP_SERVICE_NAME = "stickeragent";   // shop service name
    public static String SHOP_CONTENT_TYPE = "sticker";   // shop content type
    public static String SHOP_FILE_TYPE = "gif";       // shop file type

    /**
     * Get EnhancedFeatures.
     */
    public static EnhancedFeatures getEnhancedFeatures() {
        // The builder enables the profile, share and shop modules in a single build. A
        // SecurityException (the log names READ_PHONE_STATE) or a full disk returns null and
        // leaves the field unset, so a later call retries the build.
        try {
            if (mEnhancedFeatures == null) {
                mEnhancedFeatures = new EnhancedFeatures.Builder(getContext())
                        .addAppId(APP_ID)
                        .addAppSecret(APP_SECRET)
                        .addCid(CID)
                        .addAnonymous(false)
                        .addSppId(SPP_ID)
                        .addGcmId(GCM_ID)
                        .addEnhancedProfile(1)
                        .addEnhancedShare()
                        .addEnhancedShop(SHOP_SERVICE_NAME)
                        .enableEnhancedModule()
                        .build();
            }
        } catch (SecurityException e) {
            Log.i(LOG_TAG, "need READ_PHONE_STATE permission.", true);
            return null;
        } catch (SQLiteFullException e) {
            Log.i(LOG_TAG, "No available space in disk", true);
            return null;
        }
        return mEnhancedFeatures;
    }

    /**
     * The push listener is attached only when the account is first created, so repeated calls do
     * not stack listeners. A null result from getInstance is not cached, and the next call tries
     * again.
     */
    public static EnhancedAccount getEnhancedAccount() {
        if (mEnhancedAccount == null) {
            mEnhancedAccount = EnhancedAccount.getInstance(getEnhancedFeatures());
            if (mEnhancedAccount != null) {
                mEnhancedAccount.addAccountPushListener(new Sample2FAPushListener());
            }
        }

        if (mEnhancedAccount == null)
            Log.i(LOG_TAG, "getEnhancedAccount() mEnhancedAccount = null", true);

        return mEnhancedAccount;
    }


    /**
     * serviceName only matters on the call that first creates the shop; after that the cached
     * instance is returned whatever name is passed.
     */
    public static EnhancedShop getEnhancedShop(String serviceName) {
        if (mEnhancedShop == null) {
            mEnhancedShop = EnhancedShop.getInstance(EFController.getEnhancedFeatures(), serviceName);
        }
        return mEnhancedShop;
    }

    public static EnhancedShop getEnhancedShop() {
        return getEnhancedShop(SHOP_SERVICE_NAME);
    }


    /**
     * Get EnhancedShare.
     */
    public static EnhancedShare getEnhancedShare() {
        // The null check reads the field that getEnhancedFeatures() sets during getInstance's
        // argument evaluation. If the features object exists, ShareDBhelper.init runs even when
        // the share handle itself came back null.
        if (mEnhancedShare == null) {
            mEnhancedShare = EnhancedShare.getInstance(getEnhancedFeatures());
            if (mEnhancedFeatures != null) {
                if (mEnhancedShare != null) {
                    mEnhancedShare.addPushListener(new SampleSharePushListener());
                }
                ShareDBhelper.init(getContext());
            }
        }
        if (mEnhancedShare == null)
            Log.i(LOG_TAG, "getEnhancedShare() mEnhancedShare = null", true);

        return mEnhancedShare;
    }


    /**
     * Register.
     */
    public static void register(final boolean isNeedShowAuthPopup) {
        Log.i(LOG_TAG, "register()...", true);

        // All six permissions are requested together, and account work starts only in
        // onPermissionGranted.
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS
        };

        // The account listener is a field of this permission callback, so register and join report
        // through the same handler.
        PermissionInterface permissionListener = new PermissionInterface() {
            EnhancedAccountListener listener = new EnhancedAccountListener() {
                @Override
                public void onError(EnhancedAccountErrorResponse error) {
                    Log.i(LOG_TAG, "register() - onError - code : " + error.getErrorCode() + ", message : " + error.getErrorMessage(), true);
                    // A failure changes no stored state; it is only logged and forwarded.
                    CoreAppsManager.getInstance().onFailRegister(error);
                }

                @Override
                public void onSuccess(EnhancedAccountResponseInfo info) {
                    Log.i(LOG_TAG, "register() - onSuccess", true);
                    // The ON state is stored before CoreAppsManager is notified, so
                    // getAgifEnableState already returns ON inside onSuccessRegister.
                    setAgifEnableState(InCallApp.getInstance().getApplicationContext(), AGIF_SERVICE_ON);
                    CoreAppsManager.getInstance().onSuccessRegister(info);
                }
            };

            @Override
            public void onPermissionGranted() {
                Log.i(LOG_TAG, "register() - onPermissionGranted", true);

                EnhancedAccount account = getEnhancedAccount();
                if (account == null) {
                    Log.i(LOG_TAG, "register() - account is null", true);
                    return;
                }
                // true calls register (the flag's name ties it to an auth popup); false calls
                // join. Both report through the listener above.
                if (isNeedShowAuthPopup) {
                    account.register(listener);
                } else {
                    account.join(listener);
                }
            }

            @Override
            public void onPermissionDenied() {
                Log.i(LOG_TAG, "register() - onPermissionDenied", true);
            }
        };

        PermissionUtils.permissionRequest(getContext(), permissions, permissionListener);
    }


    /**
     * Deregister.
     */
    public static void deRegister() {
        Log.i(LOG_TAG, "deRegister()", true);
        // Mirrors the register listener: success stores AGIF_SERVICE_OFF before notifying
        // CoreAppsManager, and failure stores nothing.
        EnhancedAccountListener listener = new EnhancedAccountListener() {
            @Override
            public void onError(EnhancedAccountErrorResponse error) {
                Log.i(LOG_TAG, "deRegister() - onError - code : " + error.getErrorCode() + ", message : " + error.getErrorMessage(), true);
                CoreAppsManager.getInstance().onFailDeregister(error);
            }

            @Override
            public void onSuccess(EnhancedAccountResponseInfo info) {
                Log.i(LOG_TAG, "deRegister() - onSuccess", true);
                setAgifEnableState(InCallApp.getInstance().getApplicationContext(), AGIF_SERVICE_OFF);
                CoreAppsManager.getInstance().onSuccessDeregister(info);
            }
        };

        // The second getEnhancedAccount() call returns the cached handle. If no account can be
        // built, unregister is skipped and no listener callback ever fires.
        if (getEnhancedAccount() != null) {
            getEnhancedAccount().unregister(listener);
        }
    }

    /**
     * Get profile and capability.
     */
    public static void getCapabilityfromEFServer(int countryCode, String remoteNumber,
                                                 GetProfileAndCapabilityListener getProfileAndCapabilityListener) {

        // Every exception is caught and only logged. The listener is not called when the profile
        // is null or when the exception is thrown before the request is issued.
        try {
            EnhancedProfile profile = EnhancedProfile.getInstance(getEnhancedFeatures());

            if (profile != null) {
                String countryCodeStr = null;

                // -1 means the country code is unknown and is sent as null; any other value is
                // sent as its decimal text, for example 44 becomes "44".
                if (countryCode != -1) {
                    countryCodeStr = countryCode + "";
                    Log.i(LOG_TAG, "getCapabilityfromEFServer countryCode is " + countryCodeStr, true);
                }
                profile.getProfileAndCapability(countryCodeStr, remoteNumber, getProfileAndCapabilityListener);
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "getCapabilityfromEFServer exception occured", true);
        }
    }


    public static void downloadFile(String url, final DownloadListener downloadListener) {

        // url must be non-null, because split is called on it. The file type comes from the text
        // after the last dot: "a/b/sticker.png" splits into ["a/b/sticker", "png"] and gives
        // "png", while "x.jpg", "x.GIF" or a url with no dot keeps the default "gif".
        if (getEnhancedShop() != null) {
            String contentType = SHOP_CONTENT_TYPE;
            String fileType = SHOP_FILE_TYPE;

            String[] splitStr = url.split("\\.");

            // split drops trailing empty strings, so only a url made up entirely of dots yields
            // zero parts and skips the download.
            if (splitStr.length < 1) {
                Log.i(LOG_TAG, "downloadFile splitStr is under 1", true);
            } else {
                int lastStringLoc = splitStr.length - 1;

                String type = splitStr[lastStringLoc];

                if (type.equals("png") || type.equals("gif")) {
                    fileType = type;
                    Log.i(LOG_TAG, "downloadFile fileType = " + fileType, true);
                }
                EFController.getEnhancedShop().downloadFilesByFileName(url, contentType, fileType, downloadListener);
            }
        }
    }

    /**
     * Returns null for an empty number or on a parse failure. Otherwise the number is parsed
     * against a region found by a fallback chain: the locale-based ISO, then the network ISO of
     * the call's SIM slot, then that slot's SIM ISO, then GeoUtil, and finally null. At every step
     * "0" counts as empty.
     */
    public static Phonenumber.PhoneNumber getPhoneNumberInfo(Context context, String number, String id) {
        Phonenumber.PhoneNumber phoneNumberInfo = null;

        if (TextUtils.isEmpty(number)) {
            return phoneNumberInfo;
        }

        PhoneNumberUtil slashUtil = PhoneNumberUtil.getInstance();

        Locale locale = context.getResources().getConfiguration().locale;

        String countryIso = SystemServiceUtils.getCountryIso(context, locale);
        Log.d(LOG_TAG, "getPhonenumberInfo: first locale : " + locale + ", countryIso : " + countryIso, true);

        if (TextUtils.isEmpty(countryIso) || "0".equals(countryIso)) {
            // The call is looked up by id to find its SIM slot; -1 skips the slot-based lookup and
            // leaves the fallback to GeoUtil.
            int phoneId = InCallUtilsMultiSIM.getPhoneId(CallList.getInstance().getCallById(id));
            String networkisoCapital = null;
            String simiso = null;
            if (phoneId != -1) {
                networkisoCapital = getNetworkCountryIso(phoneId);
                simiso = getSimCountryIso(phoneId);
                Log.i(LOG_TAG, "networkiso = " + networkisoCapital + ", simiso = " + simiso);

                // The network ISO is preferred; the SIM ISO replaces it when it is empty or "0".
                // The result may still be empty, and the next check catches that.
                if (TextUtils.isEmpty(networkisoCapital) || "0".equals(networkisoCapital)) {
                    networkisoCapital = simiso;
                }
                countryIso = networkisoCapital;
            }
        }

        if (TextUtils.isEmpty(countryIso) || "0".equals(countryIso)) {
            try {
                // GeoUtil failures are swallowed so parsing can continue with the remaining
                // fallback.
                countryIso = GeoUtil.getCurrentCountryIso(context);
                Log.d(LOG_TAG, "GeoUtil.getCurrentCountryIso : " + countryIso, true);
            } catch (Exception e) {
                Log.w(LOG_TAG, "getPhonenumberInfo - exception occured, GeoUtil.getCurrentCountryIso", true);
            }
        }

        // Empty or "0" becomes null. With no region, PhoneNumberUtil can only parse numbers
        // written in international "+" form and throws NumberParseException for the rest.
        if (TextUtils.isEmpty(countryIso) || "0".equals(countryIso)) {
            Log.d(LOG_TAG, "last country iso check, countryiso = " + countryIso, true);
            countryIso = null;
        }
        if (countryIso != null) {
            try {
                // Upper-casing uses a fixed locale so the result does not depend on the device
                // language, for example "gb" becomes "GB".
                countryIso = countryIso.toUpperCase(Locale.US);
            } catch (Exception e) {
                Log.w(LOG_TAG, "getPhonenumberInfo - exception occured, toUpperCase", true);
            }
        }

        Log.d(LOG_TAG, "last country iso = " + countryIso, true);

        try {
            phoneNumberInfo = slashUtil.parse(number, countryIso);

            if (phoneNumberInfo != null) {
                Log.d(LOG_TAG, "isInternational targetIso " + PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumberInfo), true);
            }
        } catch (NumberParseException e) {
            // The number is masked through AgifFlowUtils before logging, and the method returns
            // null.
            Log.w(LOG_TAG, "getPhoneNumberInfo: NumberParseException for incoming number '" + AgifFlowUtils.toLogSafePhoneNumberforAgif(number) + "'", true);
        }

        return phoneNumberInfo;
    }

    /**
     * Only slots 0 and 1 are mapped; any other phoneId returns null.
     */
    public static String getNetworkCountryIso(int phoneId) {
        String isocode = null;
        if (phoneId == 0) {
            isocode = InCallUtilsMultiSIM.getNetworkCountryIso(0);
        } else if (phoneId == 1) {
            isocode = InCallUtilsMultiSIM.getNetworkCountryIso(1);
        }
        return isocode;
    }

    /**
     * Same slot mapping as getNetworkCountryIso, reading the SIM's ISO instead of the network's.
     */
    public static String getSimCountryIso(int phoneId) {
        String isocode = null;
        if (phoneId == 0) {
            isocode = InCallUtilsMultiSIM.getSimCountryIso(0);
        } else if (phoneId == 1) {
            isocode = InCallUtilsMultiSIM.getSimCountryIso(1);
        }
        return isocode;
    }

    public static void updateGeoDescriptionAsync(final Context context, final String id, final String incomingNumber) {
        Log.i(LOG_TAG, "updateGeoDescriptionAsync: " + AgifFlowUtils.toLogSafePhoneNumberforAgif(incomingNumber), true);
        // Both id and number are required; if either is null, no task is started.
        if (id == null || incomingNumber == null) {
            Log.i(LOG_TAG, "updateGeoDescriptionAsync: return", true);
            return;
        }

        // doInBackground reads its inputs by position, so the arguments passed to execute must
        // stay in the order context, id, number.
        AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object[] objects) {
                // The gate is evaluated on the background thread, each time the task runs.
                if (CoreAppsManager.getInstance().isNeedtoCheckGeoDescription()) {
                    Context mContext = (Context) objects[0];
                    String mId = (String) objects[1];
                    String mIncomingNumber = (String) objects[2];
                    Phonenumber.PhoneNumber phoneNumber = EFController.getPhoneNumberInfo(mContext, mIncomingNumber, mId);

                    if (phoneNumber != null) {
                        // The cache is fetched with the application context from getContext(), not
                        // with the context passed in.
                        ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getContext())
                                .getInfo(mId);
                        if (entry != null) {
                            entry.countryCode = phoneNumber.getCountryCode();
                            entry.nationalNumber = phoneNumber.getNationalNumber();
                            // The country code and national number are joined with no "+" or
                            // separator, for example 44 and 2071234567 give "442071234567".
                            // checkOpponentState runs only after the entry holds these fields.
                            entry.agifNumber = entry.countryCode + "" + entry.nationalNumber;
                            Log.i(LOG_TAG, "updateGeoDescriptionAsync: entry.countryCode = " + entry.countryCode, true);

                            CoreAppsManager.getInstance().checkOpponentState(mId);
                        } else {
                            Log.i(LOG_TAG, "updateGeoDescriptionAsync: entry = null", true);
                        }
                    } else {
                        Log.i(LOG_TAG, "updateGeoDescriptionAsync: phoneNumber = null", true);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

        };

        try {
            // A rejected execution is logged and dropped, so the entry is not updated for that
            // call.
            task.execute(context, id, incomingNumber);
        } catch (RejectedExecutionException e) {
            Log.i(LOG_TAG, "updateGeoDescriptionAsync - exception occured", true);
        }
    }

    /**
     * Get the application context.
     */
    public static Context getContext() {
        // This application context is used by the SDK builder, ShareDBhelper.init, the permission
        // request and the contact cache.
        return InCallApp.getInstance().getApplicationContext();
    }

    /**
     * initialize EnhancedFeatures.
     */
    public static void initEnhancedFeatures() {
        // Calling any of these getters builds the features object on demand, so this one call
        // constructs the account, share and shop handles and their listeners; the profile handle
        // is not created here.
        EFController.getEnhancedAccount();
        EFController.getEnhancedShare();
        EFController.getEnhancedShop();
    }

    public static void setAgifEnableState(Context context, int state) {
        Settings.System.putInt(context.getContentResolver(),
                SYSTEM_SETTING_AGIF_ENABLE_STATE, state);
    }

    public static int getAgifEnableState(Context context) {
        // Returns AGIF_SERVICE_OFF when the setting has never been written.
        return Settings.System.getInt(context.getContentResolver(),
                SYSTEM_SETTING_AGIF_ENABLE_STATE, AGIF_SERVICE_OFF);
    }

    /**
     * Maps an SDK error code to fixed text, for example 11001 gives "Network timeout error.".
     * Codes 300002 and 300005 share the same text, and any unlisted code such as 999 gives "Error
     * code: 999", built from the original long value rather than the int cast.
     */
    public static String getErrorMessage(long errorCode) {
        String errorMessage = null;
        int code = (int) errorCode;

        if (code == 12001) {
            errorMessage = "Bad access token error.";
        } else if (code == 12002) {
            errorMessage = "Server response error.";
        } else if (code == 11000) {
            errorMessage = "Network error.";
        } else if (code == 11001) {
            errorMessage = "Network timeout error.";
        } else if (code == 11002) {
            errorMessage = "Network connection error.";
        } else if (code == 11003) {
            errorMessage = "Network IO error.";
        } else if (code == 12000) {
            errorMessage = "Server error.";
        } else if (code == 100) {
            errorMessage = "Device was not authenticated.";
        } else if (code == 102) {
            errorMessage = "Getting push token error.";
        } else if (code == 20031) {
            errorMessage = "Invalid phone number.";
        } else if (code == 20010) {
            errorMessage = "Invalid access token";
        } else if (code == 20032) {
            errorMessage = "Un authorized model.";
        } else if (code == 20033) {
            errorMessage = "Invalid service id.";
        } else if (code == 103) {
            errorMessage = "Its already authenticated.";
        } else if (code == 104) {
            errorMessage = "Some permissions are not granted.";
        } else if (code == 101) {
            errorMessage = "SIM card not present.";
        } else if (code == 300001) {
            errorMessage = "Not able to send push";
        } else if (code == 300002) {
            errorMessage = "user was not joined with your service";
        } else if (code == 300003) {
            errorMessage = "Dormant user";
        } else if (code == 300004) {
            errorMessage = "This service is off";
        } else if (code == 300005) {
            errorMessage = "user was not joined with your service";
        } else if (code == 300006) {
            errorMessage = "This service is restricted";
        } else {
            errorMessage = "Error code: " + errorCode;
        }

        Log.i(LOG_TAG, "getErrorMessage() - " + errorMessage, true);
        return errorMessage;
    }

}
