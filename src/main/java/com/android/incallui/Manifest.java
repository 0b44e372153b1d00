/*
 * Holds permission names as string constants in a nested permission class, so other code can refer
 * to them by field instead of repeating the string literal.
 */
package com.android.incallui;

public final class Manifest {

    /**
     * The lower-case nested class follows the Manifest.permission layout Android uses, so
     * references read as Manifest.permission.NAME.
     */
    public static final class permission {

        /**
         * These values are permission identifiers only and hold no grant state; changing a value
         * changes which declared permission every caller of the field refers to.
         */
        public static final String RemoteCallIntentService =
                "com.android.incallui.remotecall.RemoteCallIntentService";

        public static final String MCIDService =
                "com.android.incallui.service.MCIDService";

        public static final String PERMISSION_TELECOMM_SALOGGING =
                "com.samsung.android.incallui.permission.PERMISSION_TELECOMM_SALOGGING";

        public static final String SEND_SA_LOGGING =
                "com.samsung.android.incallui.SEND_SA_LOGGING";

        public static final String SMART_CALL_FUNCTION =
                "com.android.incallui.permission.SMART_CALL_FUNCTION";

        public static final String SMART_CALL_ITEM =
                "com.samsung.smartcall.permission.SMART_CALL_ITEM";

        public static final String UPDATE_MUTE_STATUS =
                "com.sec.android.phone.permission.UPDATE_MUTE_STATUS";

        public static final String MAPS_RECEIVE =
                "com.android.incallui.permission.MAPS_RECEIVE";

        // AGIF
        public static final String READ_AGIFCALL_PROVIDER =
                "com.samsung.android.provider.agifcallprovider.permission.READ_AGIFCALL_PROVIDER";
        /**
         * Read and write access to the same provider are separate permissions, so code that both
         * reads and writes needs both.
         */
        public static final String WRITE_AGIFCALL_PROVIDER =
                "com.samsung.android.provider.agifcallprovider.permission.WRITE_AGIFCALL_PROVIDER";
        public static final String ACTION_AGIF_CALL_REGISTRATION =
                "com.android.incallui.permission.ACTION_AGIF_CALL_REGISTRATION";

        /**
         * This name sits in this app's own namespace, while the READ and WRITE history names below
         * belong to a separate provider namespace.
         */
        public static final String RTT_CHAT_HISTORY =
                "com.android.incallui.permission.RTT_CHAT_HISTORY";
        public static final String READ_RTT_HISTORY =
                "com.samsung.android.provider.rttcallprovider.permission.READ_RTT_HISTORY";
        public static final String WRITE_RTT_HISTORY =
                "com.samsung.android.provider.rttcallprovider.permission.WRITE_RTT_HISTORY";

        public static final String TRANSPORTING_CALLER_NAME =
                "com.sec.android.phone.permission.TRANSPORTING_CALLER_NAME";
    }
}
