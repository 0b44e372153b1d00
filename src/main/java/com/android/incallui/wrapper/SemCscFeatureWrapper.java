/*
 * Reads a boolean feature flag from a feature class loaded by name, with every step done through
 * reflection and any failure giving false.
 */
package com.android.incallui.wrapper;

import android.util.Log;

public class SemCscFeatureWrapper {

    public static final String CLASS_IMS = "com.sec.android.app.CscFeatureTagIMS";
    public static final String CLASS_RIL = "com.sec.android.app.CscFeatureTagRIL";
    private static final String LOG_TAG = "SemCscFeatureWrapper";

    /**
     * tag is the name of a constant declared on className, such as the classes named by CLASS_IMS
     * or CLASS_RIL. The value of that constant, as a String, becomes the lookup key, and type is
     * passed as the int first argument of getBoolean.
     */
    public static boolean getBoolean(int type, String tag, String className) {
        boolean result = false;
        try {
            Class<?> cSCSCFClass = Class.forName("com.samsung.android.feature.SemCscFeature");
            Class<?> cSCFClass = Class.forName(className);
            // getInstance is static, so it is invoked with a null receiver and no arguments.
            Object SCSCFInstance = cSCSCFClass.getMethod("getInstance",
                    new Class[0]).invoke(null, new Object[0]);

            // Resolve the feature tag constant name to its value
            tag = cSCFClass.getField(tag).get(SCSCFInstance).toString();

            // cast only checks the instance's type; the Boolean result is unboxed, so a null
            // return would also end in the catch below with result still false.
            result = (Boolean) cSCSCFClass.getMethod("getBoolean",
                    new Class[] {int.class, String.class}).invoke(cSCSCFClass.cast(SCSCFInstance),
                    new Object[] {Integer.valueOf(type), tag});
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to getBoolean invoke : " + e);
        }
        return result;
    }
}
