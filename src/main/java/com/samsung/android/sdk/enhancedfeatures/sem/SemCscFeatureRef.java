/*
 * Answers three carrier configuration questions by reading CSC feature values from SemCscFeature
 * and caching each answer in static fields. Each public query checks its Inited flag; on the first
 * call it reads a string or boolean through a private helper, converts it, stores it and sets the
 * flag. Later calls return the stored value without reading again. The helpers return the caller's
 * default unchanged when the SemCscFeature class could not be loaded, and they fetch the
 * SemCscFeature instance lazily on first real use.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.sdk.enhancedfeatures.apiinterface.CscFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SemLog;

public class SemCscFeatureRef implements CscFeatureInterface {
    private static final String CLASS_NAME = "com.samsung.android.feature.SemCscFeature";
    private static final String TAG = SemCscFeatureRef.class.getSimpleName();

    private static SemCscFeatureRef mSemCscFeatureRef = null;
    private static SemCscFeature sCscFeatureInstance = null;

    private static boolean isSupported = false;

    private static boolean sIsCscFreeMessageInited = false;
    private static boolean sIsCscFreeMessageOn = false;

    private static boolean sIsCscProfileShareInited = false;
    private static boolean sIsCscProfileShareSupported = false;

    private static boolean sIsJpnGalaxyFeatureInited = false;
    private static boolean sIsJpnGalaxyFeature = false;


    static {
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            SemLog.i("unsupported", TAG);
        }
    }

    private SemCscFeatureRef() {
    }

    /**
     * Returns bResult itself when unsupported, so the default passed in doubles as the fallback
     * answer.
     */
    private boolean getBoolean(String tag, boolean bResult) {
        SemLog.d("getBoolean: " + tag + ", " + bResult, TAG);
        if (isSupported) {
            if (sCscFeatureInstance == null) {
                sCscFeatureInstance = SemCscFeature.getInstance();
            }

            bResult = sCscFeatureInstance.getBoolean(tag, bResult);
        }

        return bResult;
    }

    public static SemCscFeatureRef getInstance() {
        if (mSemCscFeatureRef == null) {
            mSemCscFeatureRef = new SemCscFeatureRef();
        }

        return mSemCscFeatureRef;
    }

    private String getString(String tag, String value) {
        SemLog.d("getString: " + tag + ", " + value, TAG);
        if (isSupported) {
            if (sCscFeatureInstance == null) {
                sCscFeatureInstance = SemCscFeature.getInstance();
            }

            value = sCscFeatureInstance.getString(tag, value);
        }

        return value;
    }

    @Override
    public boolean isCscFreeMessageOn() {
        if (sIsCscFreeMessageInited) {
            return sIsCscFreeMessageOn;
        }

        // The default is "on", so an unsupported device or an absent key yields true. The
        // comparison is case-sensitive, so a stored value of "ON" or "off" yields false.
        sIsCscFreeMessageOn = "on".equals(getString("CscFeature_Message_ConfigFreeMessage", "on"));

        sIsCscFreeMessageInited = true;
        return sIsCscFreeMessageOn;
    }

    @Override
    public boolean isCscProfileShareSupported() {
        if (sIsCscProfileShareInited) {
            return sIsCscProfileShareSupported;
        }

        // Defaults to true, so profile sharing counts as supported unless the feature value says
        // otherwise.
        sIsCscProfileShareSupported = getBoolean("CscFeature_Contact_SupportProfileShare", true);

        sIsCscProfileShareInited = true;
        return sIsCscProfileShareSupported;

    }

    @Override
    public boolean isJpnGalaxyFeature() {
        if (sIsJpnGalaxyFeatureInited) {
            return sIsJpnGalaxyFeature;
        }

        // Only the exact string "TRUE" turns this on; the default "FALSE", "true" or any other
        // value gives false.
        sIsJpnGalaxyFeature = "TRUE".equals(getString("CscFeature_Common_ReplaceSecBrandAsGalaxy", "FALSE"));
        sIsJpnGalaxyFeatureInited = true;

        SemLog.i("isJpnGalaxyFeature ? " + sIsJpnGalaxyFeature, TAG);
        return sIsJpnGalaxyFeature;
    }
}
