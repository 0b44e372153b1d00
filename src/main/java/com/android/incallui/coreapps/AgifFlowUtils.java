/*
 * Static helpers for the Agif call flow: they rename a downloaded file, decide whether the
 * profile-sharing service is available, check whether the contacts package is the default dialer,
 * and mask phone numbers for logs. getProfilSharingServiceStatus uses SemsManager when its agent
 * is installed. Otherwise it queries a content provider for a bracketed list of service ids and
 * reports 1 when the contact service id 0 appears in that list. No state is kept between calls.
 */
package com.android.incallui.coreapps;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.android.contacts.common.compat.telecom.TelecomManagerCompat;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;

public class AgifFlowUtils {

    private static final String LOG_TAG = "Agifflow-AgifFlowUtils";

    /**
     * Root of the provider queried for service ids; the "sids" path is appended on each query.
     */
    private static final Uri BASE_CONTENT_URI_PUBLIC = Uri.parse("content://com.samsung.android.coreapps.easysignup.public");
    /**
     * Service id whose presence in the provider's list counts as profile sharing being available.
     */
    private static final int SERVICE_ID_CONTACT = 0;

    /**
     * Example: "a_b_c_d.png" becomes "a_lg_gif_d.gif". Only the last dot-separated part is treated
     * as the extension and only the part before it is edited, so "x.y_b_c.jpg" becomes
     * "x.lg_gif_c.gif".
     */
    public static String changeDownloadAgifFileName(String fileName) {
        Log.i(LOG_TAG, "changeDownloadAgifFileName before fileName = "+fileName, true);
        // Sets the extension to "gif" and, in the name, the second to last "_" part to "gif"
        // and the third to last "_" part to "lg".
        if (!TextUtils.isEmpty(fileName)) {
            String ext = "gif";
            String[] split = fileName.split("\\.");
            if (split.length >= 2) {
                split[split.length - 1] = ext;
                String[] fileNameCandies = split[split.length - 2].split("_");

                // With fewer than three "_" parts the edited split array is discarded, so
                // "photo_1.png" comes back as "photo_1.png", not with a gif extension; a name with
                // no dot is also returned unchanged.
                if (fileNameCandies.length >= 3) {
                    fileNameCandies[fileNameCandies.length - 2] = ext;
                    fileNameCandies[fileNameCandies.length - 3] = "lg";

                    String processedName = fileNameCandies[0];
                    for (int i = 1; i < fileNameCandies.length; i++) {
                        processedName += "_" + fileNameCandies[i];
                    }

                    split[split.length - 2] = processedName;

                    String returnName = split[0];
                    for (int i = 1; i < split.length; i++) {
                        returnName += "." + split[i];
                    }
                    Log.i(LOG_TAG,
                            "changeDownloadAgifFileName after fileName = " + returnName, true);
                    return returnName;
                }
            }
        }
        return fileName;
    }

    /**
     * convert string to int array
     */
    private static int[] convertToIntArray(String listString) {
        // Returns null for null, empty or "[]" input, so callers must null-check the result. "[0,
        // 3]" yields {0, 3}; an entry that isn't an integer, such as "a" in "[0,a]", becomes
        // Integer.MIN_VALUE, so it does not equal service id 0.
        int[] ret = null;
        if (!TextUtils.isEmpty(listString) && !listString.equals("[]")) {
            listString = listString.replaceAll("\\[", "");
            listString = listString.replaceAll("\\]", "");
            String[] stringArray = listString.split(",");
            ret = new int[stringArray.length];
            for (int i = 0; i < stringArray.length; i++) {
                try {
                    ret[i] = Integer.parseInt(stringArray[i].trim());
                } catch (NumberFormatException nfe) {
                    ret[i] = Integer.MIN_VALUE;
                    nfe.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Check service status
     *
     * @return profile sharing service status (without the SEMS agent: 1 if the
     *         profile sharing service id is listed, otherwise 0)
     */
    public static int getProfilSharingServiceStatus() {
        int serviceStatus = 0;
        // When the agent is installed, its own status is returned as is and the provider is not
        // consulted.
        if (SemsManager.isAgentInstalled()) {
            // sems application is already installed
            serviceStatus = SemsManager.getInstance().getProfilSharingStatus();
        } else {
            Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("sids")
                    .build();

            // Only the "sids" column is requested; a null cursor or an empty result leaves
            // jsonSids as "", which converts to null and keeps the status at 0.
            Cursor cursor = InCallApp.getInstance().getContentResolver()
                    .query(uri, new String[] {
                            "sids"
                    }, null, null, null);

            String jsonSids = "";

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("sids");
                    jsonSids = cursor.getString(columnIndex);
                }
                // The cursor is closed once the string is read; only the first row is used.
                cursor.close();
            }

            int[] sids = convertToIntArray(jsonSids);

            if (sids != null) {
                for (int i = 0; i < sids.length; i++) {
                    if (SERVICE_ID_CONTACT == sids[i]) {
                        serviceStatus = 1;
                        break;
                    }
                }
            }
        }
        Log.i(LOG_TAG, "getServiceStatus is " + serviceStatus, true);
        return serviceStatus;
    }

    /**
     * TextUtils.equals treats two nulls as equal and a single null as different, so a missing
     * default dialer package counts as not default unless the contacts package name is also null.
     */
    public static boolean isDefaultDialer(final Context context) {
        final String defaultDialerPackageName
                = TelecomManagerCompat.getDefaultDialerPackage(getTelecomManager(context));

        final boolean bResult = TextUtils.equals(InCallUIFeature.getContactsPackageName(),
                defaultDialerPackageName);
        if (!bResult) Log.i(LOG_TAG,
                "Dialer is not default dialer contactpackage : "
                + InCallUIFeature.getContactsPackageName()
                + ", current : "+defaultDialerPackageName, true);
        return bResult;
    }

    private static TelecomManager getTelecomManager(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    /**
     * If DCM, KDI, SBM, return ‘false’. otherwise return ‘true’. Other cases, always return ‘true’.
     */
    public static boolean isNeedCheckDefaultDialer() {
        return !(InCallUIFeature.hasFeature(
                "feature_dcm")
                ||
                InCallUIFeature.hasFeature(
                        "feature_kdi")
                ||
                InCallUIFeature.hasFeature(
                        "feature_sbm")

        );
    }

    /**
     * Masks a number for logging: the separators - @ . & + are kept wherever they appear, index 3
     * becomes 'z', every index above 6 becomes 'x', and indices 0–2 and 4–6 stay readable. For
     * "5551234567" the result is "555z234xxx"; null gives an empty string.
     */
    public static String toLogSafePhoneNumberforAgif(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            final char c = number.charAt(i);
            if (c == '-' || c == '@' || c == '.' || c == '&' || c == '+') {
                builder.append(c);
            } else if (i > 6) {
                // we can not see visibled numbers
                builder.append('x');
            } else if (i == 3) {
                // we can not see visibled numbers
                builder.append('z');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
