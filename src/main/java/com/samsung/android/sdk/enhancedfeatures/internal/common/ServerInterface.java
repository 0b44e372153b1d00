package com.samsung.android.sdk.enhancedfeatures.internal.common;

/**
 * Where the SDK's servers are. The registration (DP) and sign-in (SA) hosts are a setting: the Java
 * system properties "enhancedfeatures.dp.server" and "enhancedfeatures.sa.server", by default the
 * replacement server on this machine. The other hosts (API, file, quota) come from the join reply.
 */
public class ServerInterface {
    public static final String KEY_DP_SERVER = "enhancedfeatures.dp.server";
    public static final String KEY_SA_SERVER = "enhancedfeatures.sa.server";
    public static final String KEY_SERVER_ENV = "enhancedfeatures.server.env";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:18080/";

    public static String getDPServer() {
        return System.getProperty(KEY_DP_SERVER, DEFAULT_SERVER);
    }

    public static String getSAServer() {
        return System.getProperty(KEY_SA_SERVER, getDPServer());
    }

    /** "PRD", "PREPRD" or "STG". */
    public static String getServerEnv() {
        return System.getProperty(KEY_SERVER_ENV, "PRD");
    }
}
