/*
 * Holds both sides of the version handshake: addSdkVersion and addService fill the request that
 * toRequestString writes, and the String constructor parses the agent's reply into the SEMS
 * version, the status, the supported API names and three numbers per service. The getters then
 * read the parsed reply, giving 0 or false for anything the reply lacked.
 */
package com.samsung.android.sdk.mobileservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The version exchange with the agent's CommonService, as "key=value" entries joined by ';'.
 * The SDK sends "sdk=N;services=A,B"; the agent answers "sems=N;status=S;apis=X,Y" and, for each
 * requested service, "service.NAME=version,status,error". A missing number reads as 0.
 */
public class VersionInfo {
    private int mSdkVersion;
    private final List<String> mServices = new ArrayList<String>();
    private int mSemsVersion;
    private int mStatus;
    private final HashSet<String> mApis = new HashSet<String>();
    private final HashMap<String, int[]> mServiceInfo = new HashMap<String, int[]>();

    public VersionInfo() {
    }

    public VersionInfo(String response) {
        if (response == null) {
            return;
        }
        // Entries without '=' are skipped and unknown keys ignored; a repeated key overwrites its
        // earlier value, except apis, which adds to the set.
        for (String entry : response.split(";")) {
            int eq = entry.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = entry.substring(0, eq);
            // Only the first '=' splits, so in "status=a=b" the value is "a=b", which toInt reads
            // as 0.
            String value = entry.substring(eq + 1);
            if ("sems".equals(key)) {
                mSemsVersion = toInt(value);
            } else if ("status".equals(key)) {
                mStatus = toInt(value);
            } else if ("apis".equals(key)) {
                for (String api : value.split(",")) {
                    mApis.add(api);
                }
            } else if (key.startsWith("service.")) {
                // Example: "service.AuthService=3,1" stores {3, 1, 0} under AuthService; missing
                // parts stay 0 and parts beyond the third are dropped.
                String[] parts = value.split(",");
                int[] info = new int[3];
                for (int i = 0; i < info.length && i < parts.length; i++) {
                    info[i] = toInt(parts[i]);
                }
                mServiceInfo.put(key.substring("service.".length()), info);
            }
        }
    }

    /**
     * Trims spaces before parsing, so " 5" reads as 5; non-numbers, empty text and values beyond
     * int range read as 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void addSdkVersion(int sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public void addService(String serviceName) {
        mServices.add(serviceName);
    }

    /**
     * Example: sdk version 7 with services AuthService and SocialService gives
     * "sdk=7;services=AuthService,SocialService"; with no services the string ends in "services=".
     */
    public String toRequestString() {
        StringBuilder services = new StringBuilder();
        for (String service : mServices) {
            if (services.length() > 0) {
                services.append(',');
            }
            services.append(service);
        }
        return "sdk=" + mSdkVersion + ";services=" + services;
    }

    public int getSemsVersion() {
        return mSemsVersion;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isSupportedApi(String apiName) {
        return mApis.contains(apiName);
    }

    private int getServiceInfo(String serviceName, int index) {
        int[] info = mServiceInfo.get(serviceName);
        // Index 0 is the version, 1 the status and 2 the error, in the order of the reply's comma
        // list; an unknown service gives 0.
        return info == null ? 0 : info[index];
    }

    public int getServiceVersion(String serviceName) {
        return getServiceInfo(serviceName, 0);
    }

    public int getServiceStatus(String serviceName) {
        return getServiceInfo(serviceName, 1);
    }

    public int getServiceError(String serviceName) {
        return getServiceInfo(serviceName, 2);
    }

    /** The error flags of each service the agent answered for. */
    public HashMap<String, Integer> getFlags() {
        HashMap<String, Integer> flags = new HashMap<String, Integer>();
        for (String serviceName : mServiceInfo.keySet()) {
            flags.put(serviceName, getServiceError(serviceName));
        }
        return flags;
    }
}
